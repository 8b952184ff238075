/*
 * Shows one image full-screen without a title bar: onCreate reads the "ImageUrl" Intent extra,
 * Picasso loads it into the TouchImageView, and tapping the close icon finishes the activity.
 * Window features come first, then layout, then view binding, then the image load.
 */
package com.norrino.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.util.TouchImageView;
import com.squareup.picasso.Picasso;

public class ViewImageActivity extends AppCompatActivity implements View.OnClickListener {
    private TouchImageView tim;
    private ImageView im_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_view_img);
        // extract image url from Intent
        String image_url = getIntent().getExtras().getString("ImageUrl");
        // initialize GUI components
        initViews();
        // load image into TouchImageView
        Picasso.get().load(image_url).into(tim);
    }

    /**
     * Must run after setContentView so findViewById finds the layout's views, and before the
     * Picasso load, which needs tim set.
     */
    private void initViews() {
        tim = (TouchImageView) findViewById(R.id.act_view_img_tim);
        im_close = (ImageView) findViewById(R.id.act_view_im_close);
        im_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon has this listener, so any other id does nothing.
        if(v.getId() == R.id.act_view_im_close){
            finish();
        }
    }
}
