package com.lanrimex.photo.video.maker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on a layer-sized view: a bitmap placed through a matrix, moved with one finger and
 * scaled and turned with two. While in edit it is framed and shows a delete control (a circle with
 * an X) at its top left corner. Touches that miss the sticker (and its delete control while in
 * edit) are not taken, so stacked sticker views and the views below get them.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float controlRadius;
    private final boolean shrinkToHalf;
    private Bitmap bitmap;
    private boolean placed;
    private boolean inEdit;
    private boolean deletePressed;
    private StickerOperationListener listener;
    private float lastX, lastY, lastDistance, lastAngle;
    private int lastCount;

    public StickerView(Context context) {
        this(context, true);
    }

    /**
     * @param shrinkToHalf how the bitmap is first placed (centred): true shrinks it to fit half the
     *                     view's shorter side, false keeps its own size unless it is larger than the
     *                     view (asset stickers come scaled to the screen width; text stickers come at
     *                     their preview size)
     */
    public StickerView(Context context, boolean shrinkToHalf) {
        super(context);
        this.shrinkToHalf = shrinkToHalf;
        float density = getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        controlPaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Centres the bitmap once both it and the view size are known. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float room = Math.min(getWidth(), getHeight()) * (shrinkToHalf ? 0.5f : 1f);
        float scale = Math.min(1f, room / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /** The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        for (int i = 2; i < 8; i += 2) {
            frame.lineTo(c[i], c[i + 1]);
        }
        frame.close();
        canvas.drawPath(frame, framePaint);
        float r = controlRadius, d = r * 0.4f;
        controlPaint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], r, controlPaint);
        controlPaint.setColor(Color.WHITE);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, controlPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, controlPaint);
    }

    private boolean onDeleteControl(float x, float y) {
        float[] c = corners();
        return inEdit && Math.hypot(x - c[0], y - c[1]) <= controlRadius;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                deletePressed = onDeleteControl(event.getX(), event.getY());
                if (!deletePressed && !onSticker(event.getX(), event.getY())) {
                    return false;
                }
                track(event);
                if (listener != null) {
                    listener.onEdit(this);
                    listener.onTop(this);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                deletePressed = false;
                lastCount = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (deletePressed) {
                    return true;
                }
                if (event.getPointerCount() != lastCount) {
                    track(event);
                    return true;
                }
                float x = lastX, y = lastY, distance = lastDistance, angle = lastAngle;
                track(event);
                matrix.postTranslate(lastX - x, lastY - y);
                if (lastCount > 1) {
                    matrix.postScale(lastDistance / distance, lastDistance / distance, lastX, lastY);
                    matrix.postRotate(lastAngle - angle, lastX, lastY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (deletePressed && onDeleteControl(event.getX(), event.getY()) && listener != null) {
                    listener.onDelete();
                }
                deletePressed = false;
                return true;
            default:
                deletePressed = false;
                return true;
        }
    }

    /**
     * Stores the pointer count and the point the sticker follows: the finger, or with two or more
     * fingers the midpoint of the first two with their distance and angle (degrees).
     */
    private void track(MotionEvent event) {
        lastCount = event.getPointerCount();
        if (lastCount == 1) {
            lastX = event.getX();
            lastY = event.getY();
            return;
        }
        float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
        lastX = (event.getX(0) + event.getX(1)) / 2f;
        lastY = (event.getY(0) + event.getY(1)) / 2f;
        lastDistance = Math.max(1f, (float) Math.hypot(dx, dy));
        lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
