/*
 * Places one square play/pause button in the bottom-start corner and forwards taps on it to the
 * attached UniversalVideoView. The playing flag changes only through showPlaying, which the video
 * view calls after start, pause, completion and release, so the icon and the tap action stay in
 * step.
 */
package com.lanrimex.photo.video.maker.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/** A play/pause button that drives the UniversalVideoView it is attached to. */
public class UniversalMediaController extends FrameLayout {

    private final ImageButton button;
    private UniversalVideoView videoView;
    private boolean playing;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new ImageButton(context);
        // Alpha 102 of 255 gives a 40% black backing behind the icon.
        button.setBackgroundColor(Color.argb(102, 0, 0, 0));
        // Converts 48 dp to pixels: at density 2 (xhdpi) this is 96 px.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        addView(button, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.START));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before attach do nothing.
                if (videoView == null) return;
                if (playing) videoView.pause();
                else videoView.start();
            }
        });
        // The play icon shows until the video view reports that playback started.
        showPlaying(false);
    }

    void attach(UniversalVideoView videoView) {
        this.videoView = videoView;
    }

    /** Shows pause while the video plays (or is starting), play otherwise. */
    void showPlaying(boolean playing) {
        this.playing = playing;
        button.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
