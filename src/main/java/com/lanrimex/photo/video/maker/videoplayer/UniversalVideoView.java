/*
 * Extends the platform VideoView so that every start, pause, completion and release sends the
 * playing state to the attached UniversalMediaController. The controller then shows the matching
 * icon and calls start or pause back on this view.
 */
package com.lanrimex.photo.video.maker.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The platform video view, with a play/pause controller and release(). */
public class UniversalVideoView extends VideoView {

    private UniversalMediaController controller;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback reached the end by itself, so the icon goes back to play.
                showPlaying(false);
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
        controller.attach(this);
        // Updates the icon right away in case playback began before the controller was attached.
        showPlaying(isPlaying());
    }

    @Override
    public void start() {
        super.start();
        showPlaying(true);
    }

    @Override
    public void pause() {
        super.pause();
        showPlaying(false);
    }

    /** Stops playback and frees the player. */
    public void release() {
        stopPlayback();
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        // Stays null until setMediaController, so state changes before then are not shown.
        if (controller != null) controller.showPlaying(playing);
    }
}
