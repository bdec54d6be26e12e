/*
 * Plain holder of one saved video's values, filled in through setters.
 */
package com.lanrimex.photo.video.maker.video;

/** One saved video of the frame folder; duration in milliseconds. */
public class VideoItem {

    private long id;
    private long date;
    private String path;
    private String name;
    /**
     * Milliseconds; VideoAdapter divides it by 1000 to get the seconds it displays.
     */
    private long duration;

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
