/*
 * Shows a PlayPauseDrawable over an optional filled circle and animates between the play and pause
 * states. The view's size sets the drawable's bounds, and on API 21 and later an oval outline
 * clips everything to a circle. animateToPause and animateToPlay each cancel any running
 * animation, set the drawable's direction, and run a 200 ms decelerated colour tween together with
 * the drawable's morph.
 */
package com.lanrimex.photo.video.maker.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lanrimex.photo.video.maker.R;

public class PlayPauseView extends FrameLayout {

    private final PlayPauseDrawable drawable;
    private final Paint paint = new Paint();
    public boolean showBackground = false;
    private int color;
    private AnimatorSet animatorSet;
    private int width, height;

    private boolean isPlaying;


    @SuppressLint("CustomViewStyleable")
    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this neither the circle nor the icon would
        // appear.
        setWillNotDraw(false);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, data holds the final colour value, which seeds color, accentColor
        // and secondaryColor.
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);

        color = typedValue.data;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        drawable = new PlayPauseDrawable(context);
        // Routes the drawable's invalidateSelf calls to this view, which verifyDrawable must also
        // accept.
        drawable.setCallback(this);

        accentColor = typedValue.data;
        secondaryColor = typedValue.data;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayPause);
        // The background flag stays false when the attribute is absent.
        showBackground = a.getBoolean(R.styleable.PlayPause_showBackground, showBackground);
        // The TypedArray must not be read after recycle.
        a.recycle();

    }

    private final int accentColor;
    private final int secondaryColor;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizing the drawable triggers its onBoundsChange, which recomputes the bar sizes.
        drawable.setBounds(0, 0, w, h);
        width = w;
        height = h;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            });
            // Clips drawing to the oval outline.
            setClipToOutline(true);
        }
    }

    private void setColor(int color) {
        this.color = color;
        // Each animated colour step redraws the circle.
        invalidate();
    }

    private int getColor() {
        return color;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // invalidateDrawable only redraws for drawables this returns true for, and the icon is not
        // the background.
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        // Half the shorter side: a 120x80 view gets a radius 40 circle centred at (60, 40).
        float radius = Math.min(width, height) / 2.0f;
        if (showBackground) {
            canvas.drawCircle(width / 2.0f, height / 2.0f, radius, paint);
        }
        // Drawn after the circle so the icon sits on top, whether or not the background shows.
        drawable.draw(canvas);

    }

    public void animateToPause() {
        // Cancelling also fires the drawable animator's end callback, which flips its isPlayed;
        // the setPlayed call below overrides that flip.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // Given one value, the animator reads its start colour through colorProperty's getter.
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, colorProperty, secondaryColor);
        isPlaying = true;
        // ArgbEvaluator blends each channel; plain int interpolation would pass through unrelated
        // colours.
        colorAnimator.setEvaluator(new ArgbEvaluator());
        drawable.setPlayed(isPlaying);
        Animator drawableAnimator = drawable.createAnimator();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // Duration and interpolator set on the set apply to both child animators.
        animatorSet.setDuration(200);
        animatorSet.playTogether(colorAnimator, drawableAnimator);
        animatorSet.start();

    }

    public void animateToPlay() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, colorProperty, accentColor);
        // False makes the drawable animate from bars to triangle.
        isPlaying = false;
        colorAnimator.setEvaluator(new ArgbEvaluator());
        drawable.setPlayed(isPlaying);
        Animator drawableAnimator = drawable.createAnimator();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(colorAnimator, drawableAnimator);
        animatorSet.start();

    }

    /**
     * Lets ObjectAnimator reach the private colour accessors; each set invalidates the view.
     */
    private static final Property<PlayPauseView, Integer> colorProperty = new Property<PlayPauseView, Integer>(Integer.class, "color") {

        @Override
        public Integer get(PlayPauseView view) {
            return view.getColor();
        }

        @Override
        public void set(PlayPauseView view, Integer object) {
            view.setColor(object);
        }
    };

}
