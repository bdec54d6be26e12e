package com.lanrimex.photo.video.maker.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView drawn through its image matrix: one finger pans the image, two fingers zoom it
 * about their midpoint (and pan it with the midpoint). The callback hears when a touch gesture
 * starts (first finger down) and ends (last finger up, or cancel).
 */
public class GestureImageView extends ImageView {

    public interface GestureCallback {
        void onGestureStarted();

        void onGestureCompleted();
    }

    private GestureCallback callback;
    private float lastX, lastY, lastSpan;

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                track(event, -1);
                if (callback != null) {
                    callback.onGestureStarted();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                track(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                track(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                float x = lastX, y = lastY, span = lastSpan;
                track(event, -1);
                Matrix m = new Matrix(getImageMatrix());
                m.postTranslate(lastX - x, lastY - y);
                if (event.getPointerCount() > 1 && span > 0 && lastSpan > 0) {
                    m.postScale(lastSpan / span, lastSpan / span, lastX, lastY);
                }
                setImageMatrix(m);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onGestureCompleted();
                }
                break;
        }
        return true;
    }

    /** Stores the midpoint and mean distance to it of the pointers, leaving out the one at skip. */
    private void track(MotionEvent event, int skip) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sx += event.getX(i);
                sy += event.getY(i);
                n++;
            }
        }
        lastX = sx / n;
        lastY = sy / n;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += (float) Math.hypot(event.getX(i) - lastX, event.getY(i) - lastY);
            }
        }
        lastSpan = span / n;
    }
}
