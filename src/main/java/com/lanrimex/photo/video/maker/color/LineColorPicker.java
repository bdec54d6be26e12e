package com.lanrimex.photo.video.maker.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal line of equal colour cells. The selected cell is drawn at full height, the others
 * inset by a quarter of the height top and bottom. Lifting a finger on a cell selects it and
 * reports its colour.
 */
public class LineColorPicker extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private int selected = -1;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** Marks the first cell of this colour; a colour not in the line leaves none marked. */
    public void setSelectedColor(int color) {
        selected = -1;
        for (int i = 0; i < colors.length && selected < 0; i++) {
            if (colors[i] == color) {
                selected = i;
            }
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) Math.max(1, colors.length);
        float inset = getHeight() / 4f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float pad = i == selected ? 0 : inset;
            canvas.drawRect(i * cell, pad, (i + 1) * cell, getHeight() - pad, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && colors.length > 0) {
            int index = (int) (event.getX() * colors.length / getWidth());
            if (index >= 0 && index < colors.length && event.getX() >= 0
                    && event.getY() >= 0 && event.getY() <= getHeight()) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colors[index]);
                }
            }
        }
        return true;
    }
}
