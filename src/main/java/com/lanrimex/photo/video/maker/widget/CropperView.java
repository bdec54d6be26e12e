package com.lanrimex.photo.video.maker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The photo in a GestureImageView with a thirds grid over it. fitImage and fillImage choose how
 * the photo is placed (whole photo inside the view, or covering it, centred); the choice is kept
 * and applied again whenever a bitmap is set or the view changes size.
 */
public class CropperView extends FrameLayout {

    private final GestureImageView imageView;
    private final CropGridView gridView;
    private boolean fill;

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new GestureImageView(context);
        gridView = new CropGridView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureImageView getImageView() {
        return imageView;
    }

    public CropGridView getGridView() {
        return gridView;
    }

    public void fitImage() {
        fill = false;
        placeImage();
    }

    public void fillImage() {
        fill = true;
        placeImage();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        placeImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    /** Scales the image to fit or fill the view and centres it; waits while size or image is missing. */
    private void placeImage() {
        Drawable d = imageView.getDrawable();
        int w = getWidth(), h = getHeight();
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float sx = w / (float) d.getIntrinsicWidth(), sy = h / (float) d.getIntrinsicHeight();
        float scale = fill ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((w - d.getIntrinsicWidth() * scale) / 2f, (h - d.getIntrinsicHeight() * scale) / 2f);
        imageView.setImageMatrix(m);
    }

    /** Draws lines at the thirds of its area while shown. */
    public static class CropGridView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean showGrid;

        public CropGridView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        }

        public void setShowGrid(boolean show) {
            showGrid = show;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!showGrid) {
                return;
            }
            float w = getWidth(), h = getHeight();
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
                canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
            }
        }
    }
}
