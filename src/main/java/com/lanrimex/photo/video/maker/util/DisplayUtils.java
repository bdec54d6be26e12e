package com.lanrimex.photo.video.maker.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.lanrimex.photo.video.maker.R;

public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The type of the videos the app shares.
     */
    public static String mimeType = "video/mp4";

    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    /**
     * Reads the screen size in pixels; callers run it before they size their views.
     */
    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
