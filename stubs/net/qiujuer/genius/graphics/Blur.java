// Stand-in for net.qiujuer.genius.graphics.Blur, written for this project: a blur in plain Java.
package net.qiujuer.genius.graphics;

import android.graphics.Bitmap;

public class Blur {

    private Blur() {
    }

    /**
     * Blurs the bitmap by the radius and returns the result as a new mutable ARGB_8888 bitmap; the
     * original is left as it is. A radius below 1 returns the original itself. Two box passes of
     * half the radius per direction give the tent-shaped weights of a stack blur.
     */
    public static Bitmap onStackBlur(Bitmap original, int radius) {
        if (radius < 1) {
            return original;
        }
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        int[] swap = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        int half = (radius + 1) / 2;
        for (int pass = 0; pass < 2; pass++) {
            // Each call blurs rows and writes them transposed, so two calls cover both directions.
            boxBlur(pixels, swap, w, h, half);
            boxBlur(swap, pixels, h, w, half);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel of each row of src (w by h) with the r pixels on either side (edge
     * pixels repeated) and writes the row as a column of dst (h by w).
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | blue / div;
                int in = src[row + Math.min(x + r + 1, w - 1)];
                int out = src[row + Math.max(x - r, 0)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
