/*
 * Draws a background ring and, over it, an arc for the progress, both with the same density-scaled
 * stroke. setProgress clamps into 0..1 and redraws only when the value changes; onDraw fits the
 * largest square inside the padding, centers it, and insets it by half the stroke so the ring
 * stays inside the view.
 */
package com.calravel.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0..1), in the style of the Holo progress
 * indicators: the buffering progress around the player's play button.
 */
public class HoloCircularProgressBar extends View {
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;
    private static final float DEFAULT_STROKE_WIDTH_DP = 3;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = DEFAULT_STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(DEFAULT_PROGRESS_COLOR);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(DEFAULT_BACKGROUND_COLOR);
    }

    /** @param progress from 0 (empty) to 1 (full); values out of range are clamped */
    public void setProgress(float progress) {
        // Example: 1.4 becomes 1 and -0.2 becomes 0.
        float clamped = Math.max(0f, Math.min(1f, progress));
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so without this inset half its width would fall
        // outside the square.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centers the square along the longer side: a 200 by 120 content area gives size 120 and a
        // left offset of 40.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // The background color is transparent, so this ring shows nothing unless the paint's color
        // is changed.
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        // Starts at -90 degrees, the top; angles grow clockwise on screen, so a progress of 0.25
        // sweeps 90 degrees to the right side.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
    }
}
