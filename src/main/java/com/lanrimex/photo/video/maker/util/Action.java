package com.lanrimex.photo.video.maker.util;

/**
 * A piece of UI work that BaseActivity.postAction runs on the main thread.
 */
public interface Action {
    void run();
}
