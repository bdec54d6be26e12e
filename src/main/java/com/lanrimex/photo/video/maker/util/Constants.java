/*
 * Holds string constants used across the app: intent extra keys, folder name segments, the concat
 * list's file name and four application package names.
 */
package com.lanrimex.photo.video.maker.util;

public class Constants {
    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    /**
     * StorageUtils joins these with no separator, so each carries its own leading slash.
     */
    public static final String ROOT_FOLDER = "/PhotoVideoMaker";
    /**
     * Names that start with a dot are hidden by many file listings; FRAME_FOLDER has no dot, so
     * only it shows up there.
     */
    public static final String IMAGE_FOLDER = "/.images";
    public static final String CACHE_FOLDER = "/.cache";
    public static final String THUMB_FOLDER = "/.thumb";
    public static final String VIDEO_FOLDER = "/.video";
    public static final String FRAME_FOLDER = "/Videos";

    /**
     * Unlike the folder names, this one has no leading slash.
     */
    public static final String CONCAT_LIST_FILE = "concat_list.txt";

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
}
