/*
 * Draws the time line of a Table and maps times to x positions for it. Table passes in the adapter
 * and pixels per minute through setRange. From then on, xOf maps a Date to pixels from the
 * adapter's start of day, onMeasure sizes the view to the whole day, and onDraw paints scale
 * marks, half-hour labels, a base line and a triangle at the current time. Table reads the colors
 * back so that its cells and current-time line match.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calravel.R;
import com.calravel.rbm.impl.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The time line above the programs of a {@link Table}: a scale with a mark every quarter of an hour, the time
 * every half hour, and a pointer at the current time.
 */
public class TableHeader extends View {

    private static final int SCALE_STEP_MINUTES = 15;
    private static final int LABEL_STEP_MINUTES = 30;

    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    private final SimpleDateFormat timeFormat = TimeUtils.getTableHeaderTimeFormat();
    /**
     * 4 dp, used both as the label offset and as the unit of the pointer's size.
     */
    private final float padding;

    private TableAdapter adapter;
    private float minuteWidth;

    public TableHeader(Context context) {
        super(context);
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        scalePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // The pointer stroke is twice the scale stroke.
        pointerPaint.setStrokeWidth(scalePaint.getStrokeWidth() * 2);

        setBackgroundColor(ContextCompat.getColor(context, R.color.schedule_timeline_background));
        setScaleColor(ContextCompat.getColor(context, R.color.schedule_timeline_scale_color));
        setTextColor(ContextCompat.getColor(context, R.color.schedule_timeline_text_color));
        setPointerColor(ContextCompat.getColor(context, R.color.schedule_timeline_current_time_marker));
    }

    public void setScaleColor(int color) {
        scalePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    int getScaleColor() {
        return scalePaint.getColor();
    }

    int getTextColor() {
        return textPaint.getColor();
    }

    int getPointerColor() {
        return pointerPaint.getColor();
    }

    /** The day to show, {@code minuteWidth} pixels a minute. */
    void setRange(TableAdapter adapter, float minuteWidth) {
        this.adapter = adapter;
        this.minuteWidth = minuteWidth;
        requestLayout();
        invalidate();
    }

    /** The place of a time on the time line, in pixels from its start. */
    float xOf(Date time) {
        // Minutes since the start of day, times minuteWidth. Example: 01:30 at 2 px a minute gives
        // 90 × 2 = 180 px. Times before the start give negative values, and every time maps to 0
        // while no adapter is set.
        return adapter == null ? 0
                : (time.getTime() - adapter.getStartTime().getTime()) / (float) TimeUnit.MINUTES.toMillis(1) * minuteWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As wide as the whole day, or 0 without an adapter. resolveSize still applies the width
        // spec, and the height comes from the spec, which Table sets to a fixed value.
        final int width = adapter == null ? 0 : (int) Math.ceil(xOf(adapter.getEndTime()));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        final float height = getHeight();
        final long start = adapter.getStartTime().getTime();
        final long end = adapter.getEndTime().getTime();
        final long step = TimeUnit.MINUTES.toMillis(SCALE_STEP_MINUTES);

        // The loop includes the end, so a mark is also drawn at the day's last instant. A 24-hour
        // day at 15-minute steps gives 97 marks.
        for (long time = start; time <= end; time += step) {
            final float x = xOf(new Date(time));
            final long minute = TimeUnit.MILLISECONDS.toMinutes(time - start);
            // Hour marks are half the height, half-hour marks a third and quarter-hour marks a
            // fifth. Example: minute 90 is not a multiple of 60 but is a multiple of 30, so its
            // mark is a third of the height.
            final float mark = minute % 60 == 0 ? height / 2 : minute % LABEL_STEP_MINUTES == 0 ? height / 3 : height / 5;
            canvas.drawLine(x, height - mark, x, height, scalePaint);
            // No label at the end, since text drawn there would start past the right edge.
            if (minute % LABEL_STEP_MINUTES == 0 && time < end) {
                // The ascent is negative, so a baseline at padding minus the ascent puts the top
                // of the text one padding below the top of the view.
                canvas.drawText(timeFormat.format(new Date(time)).toLowerCase(), x + padding,
                        padding - textPaint.ascent(), textPaint);
            }
        }
        canvas.drawLine(0, height, xOf(adapter.getEndTime()), height, scalePaint);

        final float now = xOf(adapter.getCurrentTime());
        pointer.reset();
        // A triangle 3 paddings wide and 2 paddings high, with its tip touching the base line at
        // the current time.
        pointer.moveTo(now - padding * 1.5f, height - padding * 2);
        pointer.lineTo(now + padding * 1.5f, height - padding * 2);
        pointer.lineTo(now, height);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
