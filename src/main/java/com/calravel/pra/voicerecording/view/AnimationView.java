/*
 * A frame layout that creates its own centred 96 dp microphone button and, while a looping
 * animator runs, draws two filled rings around it that grow and fade. Each animation frame stores
 * the animator's value in phase and invalidates the view, and onDraw turns phase into ring radii
 * and alphas. setAnimate starts or cancels the loop, and detaching from the window cancels it.
 */
package com.calravel.pra.voicerecording.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calravel.R;

/**
 * The record button of the voice recording screen (its child with id {@code button}), with rings that
 * spread from it while recording.
 */
public class AnimationView extends FrameLayout {
    /**
     * The time one ring takes to grow from half the radius to the full radius.
     */
    private static final long PULSE_MILLIS = 1500;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator pulse = ValueAnimator.ofFloat(0f, 1f);
    /**
     * The position in the current cycle, from 0 to 1, written by the update listener and read by
     * onDraw.
     */
    private float phase;

    public AnimationView(Context context) {
        this(context, null);
    }

    public AnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this line the rings would never be drawn.
        setWillNotDraw(false);

        ImageView button = new ImageView(context);
        button.setId(R.id.button);
        button.setImageResource(R.drawable.voicerecording__mic);
        button.setContentDescription(context.getString(R.string.voicerecording__voice_recording_start));
        // Converts 96 dp to pixels, e.g. 288 px at density 3.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        addView(button, new LayoutParams(size, size, Gravity.CENTER));

        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.voicerecording__textPrimary));

        pulse.setDuration(PULSE_MILLIS);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setInterpolator(new LinearInterpolator());
        pulse.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void setAnimate(boolean animate) {
        if (animate) {
            pulse.start();
        } else {
            pulse.cancel();
            // Resetting phase makes the next start begin with the rings at their smallest, not at
            // the point where they stopped.
            phase = 0f;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator so it no longer invalidates a view that has left the window.
        pulse.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the rings sit behind the button; nothing
        // is drawn while the animator is stopped.
        if (!pulse.isRunning()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half of the smaller side, so the largest ring fits inside the view.
        float maxRadius = Math.min(cx, cy);
        // two rings half a period apart, fading as they grow
        for (float offset : new float[] {0f, 0.5f}) {
            // The rings are half a cycle apart: at phase 0.7, t is 0.7 and 0.2; the first ring is
            // drawn at 0.85 of maxRadius with alpha 28 (96 × 0.3, truncated).
            float t = (phase + offset) % 1f;
            ringPaint.setAlpha((int) (96 * (1f - t)));
            canvas.drawCircle(cx, cy, maxRadius * (0.5f + 0.5f * t), ringPaint);
        }
    }
}
