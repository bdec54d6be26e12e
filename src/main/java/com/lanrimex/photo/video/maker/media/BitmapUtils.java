package com.lanrimex.photo.video.maker.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers. Every transform returns a new ARGB_8888 bitmap and leaves its source untouched.
 */
public class BitmapUtils {

    /** Side of the square that createPattern fills with the tile. */
    private static final int PATTERN_SIZE = 1024;

    private BitmapUtils() {
    }

    /** Both sides divided by factor (at least 1 px); null stays null. */
    public static Bitmap scaleDown(Bitmap bitmap, int factor) {
        if (bitmap == null) {
            return null;
        }
        return scale(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor));
    }

    /** Note the order: height first, then width, as EditPhotoActivity passes them. */
    public static Bitmap resize(Bitmap bitmap, int height, int width) {
        return scale(bitmap, width, height);
    }

    /** A mutable copy. */
    public static Bitmap duplicate(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Scales so the longer side becomes max, keeping the aspect; null stays null. */
    public static Bitmap scaleToMax(Bitmap bitmap, int max) {
        if (bitmap == null) {
            return null;
        }
        float f = max / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)), Math.max(1, Math.round(bitmap.getHeight() * f)));
    }

    /** A PATTERN_SIZE square filled by repeating the tile from its top left corner; null stays null. */
    public static Bitmap createPattern(Bitmap tile) {
        if (tile == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(PATTERN_SIZE, PATTERN_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(out).drawPaint(paint);
        return out;
    }

    /** Turns clockwise by degrees; the result is sized to the turned bounds. */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return transform(bitmap, m);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.setScale(-1f, 1f);
        return transform(bitmap, m);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.setScale(1f, -1f);
        return transform(bitmap, m);
    }

    /**
     * Writes PNG when the path ends in ".png" (any case), JPEG at quality 95 otherwise.
     * Returns the path, or null when the file could not be written.
     */
    public static String saveBitmap(String path, Bitmap bitmap) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 95, out) ? path : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least width wide,
     * then scales it to exactly width, keeping the aspect. Null when the file does not decode.
     */
    public static Bitmap decodeSampled(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int height = Math.max(1, Math.round(decoded.getHeight() * width / (float) decoded.getWidth()));
        return scale(decoded, width, height);
    }

    private static Bitmap scale(Bitmap src, int width, int height) {
        Matrix m = new Matrix();
        m.setScale(width / (float) src.getWidth(), height / (float) src.getHeight());
        return draw(src, width, height, m);
    }

    /** Applies m and moves the result so its bounds start at 0,0. */
    private static Bitmap transform(Bitmap src, Matrix m) {
        RectF bounds = new RectF(0, 0, src.getWidth(), src.getHeight());
        m.mapRect(bounds);
        m.postTranslate(-bounds.left, -bounds.top);
        return draw(src, Math.round(bounds.width()), Math.round(bounds.height()), m);
    }

    private static Bitmap draw(Bitmap src, int width, int height, Matrix m) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
