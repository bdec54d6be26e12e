/*
 * Draws a white icon that morphs between two bars and a triangle as progress runs from 0 to 1. At
 * 0 each path is a rectangle with a gap between them; at 1 the gap closes and each path's top edge
 * shrinks to a point, so together they form a triangle that the canvas rotation turns to point
 * right. createAnimator tweens progress through progressProperty in the direction set by isPlayed
 * and flips isPlayed when it ends.
 */
package com.lanrimex.photo.video.maker.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

public class PlayPauseDrawable extends Drawable {
    private final RectF bounds = new RectF();
    private final Path leftPath = new Path();
    private final Paint paint = new Paint();
    private final Path rightPath = new Path();
    /**
     * Direction of the next animation: true animates progress from 1 to 0, false from 0 to 1.
     */
    private boolean isPlayed;
    private float progress;
    private float viewWidth;
    private float viewHeight;
    private float barWidth;
    private float barStart;
    private float barHeight;


    PlayPauseDrawable(Context context) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    private float getProgress() {
        return progress;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        this.viewWidth = this.bounds.width();
        this.viewHeight = this.bounds.height();
        // For 80x80 bounds: bars 10 wide, gap 10, height 32.
        this.barWidth = this.viewWidth / 8.0f;
        this.barHeight = this.viewHeight * 0.4f;
        this.barStart = this.barWidth;

    }

    public Animator createAnimator() {
        Animator progressAnimator = ObjectAnimator.ofFloat(this, progressProperty, (isPlayed ? 1f : 0f), (isPlayed ? 0f : 1f));
        progressAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Flipping here makes the next createAnimator run the opposite way; cancelling the
                // animator also reaches this callback.
                isPlayed = !isPlayed;
            }
        });
        return progressAnimator;
    }

    public void setPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }

    @Override
    public void draw(Canvas canvas) {
        leftPath.rewind();
        rightPath.rewind();

        float gapWidth = lerp(this.barStart, 0.0f, this.progress);
        float currentBarWidth = lerp(this.barWidth, this.barHeight / 2.0f, this.progress);
        // Trace at progress 1 with barHeight 32: gap 0, bar width 16, firstX 16, total 32, secondX
        // 16, so both top edges meet at the apex (16, -32).
        float firstX = lerp(0.0f, currentBarWidth, this.progress);
        // total width of both bars including the gap between them
        float totalWidth = currentBarWidth * 2.0f + gapWidth;
        float secondX = lerp(totalWidth, gapWidth + currentBarWidth, this.progress);


        // Paths are built upward from y = 0 to -barHeight and placed by the later translations.
        leftPath.moveTo(0.0f, 0.0f);
        leftPath.lineTo(firstX, -this.barHeight);
        leftPath.lineTo(currentBarWidth, -this.barHeight);
        leftPath.lineTo(currentBarWidth, 0.0f);
        leftPath.close();

        rightPath.moveTo(gapWidth + currentBarWidth, 0.0f);
        rightPath.lineTo(gapWidth + currentBarWidth, -this.barHeight);
        rightPath.lineTo(secondX, -this.barHeight);
        rightPath.lineTo(totalWidth, 0.0f);
        rightPath.close();
        canvas.save();

        // Shifts the drawing right by up to barHeight/8 as it becomes a triangle.
        canvas.translate(lerp(0.0f, this.barHeight / 8.0f, this.progress), 0.0f);

        // Not played: 0 to 90 degrees as progress rises; played: 180 back to 90 as progress falls,
        // so the triangle always sits at 90.
        float rotation = this.isPlayed ? 1f - this.progress : this.progress;
        float start = this.isPlayed ? 90f : 0f;
        float end = 90f + start;

        float pivotX = this.viewWidth / 2.0f;
        float pivotY = (this.viewHeight / 2.0f);
        float translateX = (pivotX - totalWidth / 2.0f);
        // Centres the shape on the pivot, half the total width to the left and half the height
        // below, since the paths extend upward.
        float translateY = pivotY + this.barHeight / 2.0f;
        canvas.rotate(lerp(start, end, rotation), pivotX, pivotY);
        canvas.translate(translateX, translateY);

        canvas.drawPath(this.leftPath, this.paint);
        canvas.drawPath(this.rightPath, this.paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the shapes leave most of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Lets ObjectAnimator reach the private progress accessors; each set redraws via
     * invalidateSelf.
     */
    private static final Property<PlayPauseDrawable, Float> progressProperty = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(PlayPauseDrawable object) {
            return object.getProgress();
        }

        @Override
        public void set(PlayPauseDrawable object, Float value) {
            object.setProgress(value);
        }
    };

    /**
     * t = 0 gives a and t = 1 gives b; lerp(10, 16, 0.5) is 13.
     */
    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
