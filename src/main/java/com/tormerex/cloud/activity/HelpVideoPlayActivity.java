/*
 * Plays one help video, passed as the serializable "video" extra, with its title in a transparent
 * head bar that appears for a short time after each tap. onCreate hides the video controls, sets
 * the source and starts playback. onPause pauses it. The tap listener and hideHeadBarTask share
 * the head bar's visibility.
 */
package com.tormerex.cloud.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.HelpVideo;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.view.HeadBar;

public class HelpVideoPlayActivity extends BaseActivity {
    private HeadBar headBar;
    private DefaultVideoView videoView;
    private HelpVideo video;

    @Override
    protected boolean showHeadBar() {return false;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_video_play_layout);
        // This must not be null, because video.Title and video.Video are read right after.
        video = (HelpVideo)getIntent().getSerializableExtra("video");

        headBar = (HeadBar)findViewById(R.id.headBar);
        videoView = (DefaultVideoView)findViewById(R.id.videoView);
        // A transparent background with white foreground colors lets the bar sit over the video.
        headBar.applyColors(Color.TRANSPARENT, Color.WHITE, Color.WHITE,Color.WHITE,false);
        headBar.setTitleText(video.Title);
        // The head bar stays hidden until the video surface is tapped. Each tap shows it and posts
        // another hide task 5 s later; an earlier pending task is removed first.
        headBar.setVisibility(View.INVISIBLE);
        videoView.postHideControl(0);
        videoView.setZoomVisible(false);
        videoView.setOnSurfaceClickListener(new DefaultVideoView.OnSurfaceClickListener() {

            @Override
            public void onSurfaceClick() {
                headBar.setVisibility(View.VISIBLE);
                removeCallbacks(hideHeadBarTask);
                post(hideHeadBarTask, 5000);
            }
        });
        videoView.setVideoSource(null, video.Video, 0);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only if the view was found, so pausing before the layout is set up does nothing.
        if (null != videoView)
            videoView.pause();
    }

    private Runnable hideHeadBarTask = new Runnable() {

        @Override
        public void run() {
            headBar.setVisibility(View.INVISIBLE);
        }
    };
}
