/*
 * Gets the video path from the launching intent and plays it in a UniversalVideoView driven by a
 * UniversalMediaController. Each share button hands that path to a BaseActivity share helper with
 * its own target package. onPause saves the position of a playing video and onResume seeks back
 * and restarts it. The player is released on back and on destroy. videoView is set only inside
 * playVideo, so every lifecycle method checks it for null.
 */
package com.lanrimex.photo.video.maker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.util.Constants;
import com.lanrimex.photo.video.maker.util.DisplayUtils;
import com.lanrimex.photo.video.maker.videoplayer.UniversalMediaController;
import com.lanrimex.photo.video.maker.videoplayer.UniversalVideoView;

/**
 * Plays the video at EXTRA_VIDEO_PATH and offers share targets for it.
 */
public class PreviewVideoActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    ImageView homeButton;
    private UniversalVideoView videoView;
    private String videoPath;
    private int savedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before everything else so DisplayUtils.screenWidth is ready for the player height
        // below.
        DisplayUtils.init(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_video);
        // The player area is made as tall as the screen is wide.
        findViewById(R.id.rlPlayerVideo).getLayoutParams().height = DisplayUtils.screenWidth;
        Intent intent = getIntent();
        // Without an intent playVideo never runs, so videoView and videoPath stay null and the
        // share buttons do nothing.
        if (intent != null) {
            videoPath = intent.getStringExtra(Constants.EXTRA_VIDEO_PATH);
            playVideo(videoPath);
        }
        findViewById(R.id.btnShareFace).setOnClickListener(this);
        findViewById(R.id.btnShareWhatsapp).setOnClickListener(this);
        findViewById(R.id.btnShareInsta).setOnClickListener(this);
        findViewById(R.id.btnShareYoutube).setOnClickListener(this);
        findViewById(R.id.btnShareMore).setOnClickListener(this);
        backButton = findViewById(R.id.imageBack);
        backButton.setOnClickListener(this);
        homeButton = findViewById(R.id.imageHome);
        homeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A position is saved only if the video was playing at pause, and is used once. Zero
        // means nothing was saved, so playback is not restarted.
        if (videoView != null && savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
            savedPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null)
            videoView.release();
        super.onDestroy();
    }

    /**
     * Attaches the controller before the path is set, then starts playback at once.
     */
    private void playVideo(String videoPath) {
        videoView = findViewById(R.id.videoView);
        UniversalMediaController mediaController = findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void onClick(View view) {
        // Each share button needs a non-null path; the named buttons pass one app package, while
        // More calls shareFile without a package.
        switch (view.getId()) {
            case R.id.btnShareFace:
                if (videoPath != null)
                    shareFileToPackage(videoPath, getString(R.string.app_name), DisplayUtils.mimeType, Constants.FACEBOOK_PACKAGE);
                break;
            case R.id.btnShareInsta:
                if (videoPath != null)
                    shareFileToPackage(videoPath, getString(R.string.app_name), DisplayUtils.mimeType, Constants.INSTAGRAM_PACKAGE);
                break;
            case R.id.btnShareMore:
                if (videoPath != null)
                    shareFile(videoPath, getString(R.string.app_name), DisplayUtils.mimeType);
                break;
            case R.id.btnShareWhatsapp:
                if (videoPath != null)
                    shareFileToPackage(videoPath, getString(R.string.app_name), DisplayUtils.mimeType, Constants.WHATSAPP_PACKAGE);
                break;
            case R.id.btnShareYoutube:
                if (videoPath != null)
                    shareFileToPackage(videoPath, getString(R.string.app_name), DisplayUtils.mimeType, Constants.YOUTUBE_PACKAGE);
                break;
            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.imageHome:
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and clears the
                // activities above it from the task; finish() closes this screen as well.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The player is released before the default back handling closes the activity.
        if (videoView != null)
            videoView.release();
        super.onBackPressed();
    }
}
