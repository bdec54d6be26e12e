package com.lanrimex.photo.video.maker.util;

import android.app.Activity;

/**
 * Made by BaseActivity for the screen it belongs to.
 */
public class LifecycleHelper {
    private final Activity activity;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }
}
