/*
 * Callback that receives the newly chosen colour as an int.
 */
package com.lanrimex.photo.video.maker.color;

public interface OnColorChangedListener {
    void onColorChanged(int c);
}
