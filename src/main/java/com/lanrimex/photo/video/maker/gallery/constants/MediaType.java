/*
 * Three fixed media kinds, compared as enum constants by identity.
 */
package com.lanrimex.photo.video.maker.gallery.constants;

public enum MediaType {
    Gallery, Photo, Video
}
