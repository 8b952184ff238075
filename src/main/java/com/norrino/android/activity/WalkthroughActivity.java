/*
 * Runs the onboarding screen: a paged set of images with a title and a description below that
 * follow the current page, and two buttons that open the sign-in and sign-up screens. onCreate
 * loads the image, title and description lists from WalkthroughPresenter before initViews, because
 * the pager adapter and the page listener read them. Titles and descriptions are looked up by page
 * position, so they need at least as many items as there are images.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.norrino.android.R;
import com.norrino.android.adapter.WalkthroughAdapter;
import com.norrino.android.presenter.WalkthroughPresenter;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private WalkthroughPresenter mPresenter;
    private Button bt_sign_up, bt_sign_in;
    private ViewPager vp;
    private CircleIndicator cir_ind;
    private TextView tv_title, tv_desc;
    private List<Integer> imageList;
    private List<String> titleList;
    private List<String> descriptionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_walkthrough);
        mActivity = this;
        // The presenter is given no view; only its list getters are used here.
        mPresenter = new WalkthroughPresenter(null, mActivity);
        imageList = mPresenter.getImageList();
        titleList = mPresenter.getTitleList();
        descriptionList = mPresenter.getDescriptionList();

        initViews();

        // Page 0 is shown without onPageSelected firing, so its text is set directly here, which
        // needs both lists to be non-empty.
        tv_title.setText(titleList.get(0));
        tv_desc.setText(descriptionList.get(0));
    }

    private void initViews() {

        bt_sign_up = findViewById(R.id.act_walkthrough_bt_sign_up);
        bt_sign_in = findViewById(R.id.act_walkthrough_bt_sign_in);

        bt_sign_in.setOnClickListener(this);
        bt_sign_up.setOnClickListener(this);

        vp = findViewById(R.id.act_walkthrough_vp);
        cir_ind = findViewById(R.id.act_walkthrough_cir_ind);
        tv_title = findViewById(R.id.act_walkthrough_tv_title);
        tv_desc = findViewById(R.id.act_walkthrough_tv_desc);

        vp.setAdapter(new WalkthroughAdapter(mActivity, imageList));
        // The indicator is bound after the adapter is set, so it can read the page count.
        cir_ind.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_title.setText(titleList.get(position));
                tv_desc.setText(descriptionList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_walkthrough_bt_sign_in:
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;

            case R.id.act_walkthrough_bt_sign_up:
                startActivity(new Intent(mActivity, SignUpOneActivity.class));
                break;
        }
    }
}
