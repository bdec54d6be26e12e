package com.lanrimex.photo.video.maker.video;

import java.util.ArrayList;

/** Holds the last loaded list of saved videos. */
public class VideoStore {

    private static ArrayList<VideoItem> videos = new ArrayList<>();

    public static void setVideos(ArrayList<VideoItem> list) {
        videos = list;
    }
}
