/*
 * Plays one video full screen from the URL passed in the VideoUrl extra, with the standard media
 * controls. A progress dialog appears as soon as the screen is created. Preparation, completion,
 * an error or destruction each dismiss it, whichever comes first. Preparation also starts
 * playback, and completion closes the screen.
 */
package com.norrino.android.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.util.AppAlertDialogs;

public class VideoViewActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the VideoUrl extra before it is parsed into a URI.
     */
    private String VIDEO_URL = "";

    // GUI components
    private VideoView simpleVideoView;
    private MediaController mediaControls;
    private View mVideoLayout;
    private int cachedHeight;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_video_view);
        // display progressbar
        if(mDialog == null){
            // On a new instance mDialog is always null at this point, so this branch creates the
            // dialog. The else branch only re-shows an existing one.
            mDialog = AppAlertDialogs.showDialog(VideoViewActivity.this, true);
            mDialog.show();
        } else if(!mDialog.isShowing()){
            mDialog.show();
        }
        // extract video url from Intent
        VIDEO_URL = getIntent().getExtras().get("VideoUrl").toString();
        // initialize GUI components
        simpleVideoView = (VideoView) findViewById(R.id.simpleVideoView);
        mVideoLayout = findViewById(R.id.video_layout);
        // The controller is built once and anchored to the video view, so its control bar appears
        // over the video.
        if (mediaControls == null) {
            // creating an object of media controller class
            mediaControls = new MediaController(VideoViewActivity.this);
            // set the anchor view for the video view
            mediaControls.setAnchorView(simpleVideoView);
        }
        // set the media controller for video view
        simpleVideoView.setMediaController(mediaControls);
        // set the uri for the video view
        simpleVideoView.setVideoURI(Uri.parse(VIDEO_URL));
        // implement listeners on video view
        simpleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // setVideoURI prepares the player asynchronously. This callback runs once playback can
            // begin, so the loader stays up until then.
            @Override
            public void onPrepared(MediaPlayer mp) {
                // dismiss progressbar
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                // Looping is off so that playback ends and triggers the completion listener, which
                // closes the screen.
                mp.setLooping(false);
                // start a video
                simpleVideoView.start();
            }
        });
        simpleVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // if video is completed
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                // Closes the screen as soon as the video ends, with no replay.
                finish();
            }
        });
        simpleVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                // Returning false leaves the error unhandled here, so VideoView goes on with its
                // own error handling.
                return false;
            }
        });
    }

    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int)(width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before preparation finishes, so the dialog does not outlive the activity.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }
}
