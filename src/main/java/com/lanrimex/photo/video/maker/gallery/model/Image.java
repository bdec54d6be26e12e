package com.lanrimex.photo.video.maker.gallery.model;

/**
 * A photo by its MediaStore id and file path; id -1 marks an image that is not from the gallery.
 * Equal images are the same photo: same id and same path.
 */
public class Image {
    private final long id;
    private final String path;

    public Image(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Image)) return false;
        Image other = (Image) o;
        return id == other.id && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * Long.valueOf(id).hashCode() + (path == null ? 0 : path.hashCode());
    }
}
