/*
 * Holds one audio item's ids, title, artist, album, file path and duration, plus the mutable
 * playback position and count that MusicPlayer reads and resets.
 */
package com.lanrimex.photo.video.maker.music;

import android.text.TextUtils;

public class MusicTrack {

    public String path;
    /**
     * Fraction of the track already played; MusicPlayer seeks to it on start and zeroes it when a
     * track ends.
     */
    public float playbackProgress;
    public int playCount;

    public String getRawDuration() {
        return rawDuration;
    }

    private String rawDuration;
    public int trackId;
    private int albumId;
    private String title, album;
    public String artist, durationSeconds;

    MusicTrack(int trackId, int albumId,
               String title, String artist, String path, String album, String duration) {
        this.trackId = trackId;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.album = album;
        playbackProgress = 0;
        playCount = 0;
        // Duration text is divided by 1000 with integer truncation, so "215900" becomes "215";
        // null or empty gives "0".
        this.durationSeconds = TextUtils.isEmpty(duration) ? "0" : String.valueOf(Long.valueOf(duration) / 1000);
        this.rawDuration = duration;
    }

    public int getTrackId() {
        return trackId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDurationSeconds() { return durationSeconds; }

    public String getPath() {
        return path;
    }

}
