package com.lanrimex.photo.video.maker.sticker;

import android.graphics.Bitmap;

/** A sticker view on the sticker layer with the bitmap it shows. */
public class StickerEntry {

    public StickerView stickerView;
    public Bitmap bitmap;

    public StickerEntry(StickerView stickerView, Bitmap bitmap) {
        this.stickerView = stickerView;
        this.bitmap = bitmap;
    }
}
