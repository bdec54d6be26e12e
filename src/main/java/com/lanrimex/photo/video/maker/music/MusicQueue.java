/*
 * Holds the current track and the playlists in static fields shared across the process. Each save
 * method writes its own keys to one private preferences file and stores them with apply.
 */
package com.lanrimex.photo.video.maker.music;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/** The play queue MusicPlayer works on, and its last state kept in one preferences file. */
public class MusicQueue {

    /**
     * Static, so every caller reads and changes the same queue.
     */
    public static MusicTrack currentTrack;
    public static ArrayList<MusicTrack> playlist = new ArrayList<>();
    public static ArrayList<MusicTrack> shuffledPlaylist = new ArrayList<>();

    private static SharedPreferences prefs(Context context) {
        // The same file for every save, visible only to this app.
        return context.getSharedPreferences("music_queue", Context.MODE_PRIVATE);
    }

    /** Keeps the track's id and path; a null track removes both. */
    public static void saveCurrentTrack(Context context, MusicTrack track) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (track == null) {
            // Both keys are removed together so id and path stay paired.
            e.remove("track_id").remove("track_path");
        } else {
            e.putInt("track_id", track.getTrackId()).putString("track_path", track.getPath());
        }
        // apply writes in the background and reports no failure.
        e.apply();
    }

    public static void saveSourceType(Context context, int type) {
        prefs(context).edit().putInt("source_type", type).apply();
    }

    public static void saveSourceId(Context context, int id) {
        prefs(context).edit().putInt("source_id", id).apply();
    }

    public static void saveCurrentIndex(Context context, int index) {
        prefs(context).edit().putInt("current_index", index).apply();
    }

    public static void saveSourceName(Context context, String name) {
        prefs(context).edit().putString("source_name", name).apply();
    }
}
