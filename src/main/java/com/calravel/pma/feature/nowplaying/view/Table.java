/*
 * Lays out one station day as a horizontally scrolling view: a vertical LinearLayout holding the
 * TableHeader, with a horizontal row of program cells below it. Cell widths come from header.xOf
 * at minuteWidth pixels per minute. A TableAdapter supplies the day bounds, the current time and
 * the cells. invalidateTable rebuilds the row from it, and scrollToCurrentPosition centres the
 * current time, deferring to onLayout until the view has been laid out. dispatchDraw draws the
 * current-time line over the cells, and a runnable redraws the header and the table once a minute
 * while attached.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The live schedule of a station as a table scrolling sideways: the {@link TableHeader} time line on top and
 * below it one cell per program, as wide as the program is long. A line marks the current time.
 */
public class Table extends HorizontalScrollView {

    /**
     * At 2 dp a minute, a 24-hour day is 2880 dp wide.
     */
    private static final float MINUTE_WIDTH_DP = 2;
    private static final float HEADER_HEIGHT_DP = 32;
    private static final long REFRESH_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private final TableHeader header;
    private final LinearLayout row;
    private final Paint pointerPaint = new Paint();
    /**
     * Posts itself again after each run, so it repeats every minute until it is removed in
     * onDetachedFromWindow.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            header.invalidate();
            invalidate();
            postDelayed(this, REFRESH_MILLIS);
        }
    };
    private final float minuteWidth;
    private TableAdapter adapter;
    /**
     * Set by the first invalidateTable. Until then, setAdapter only stores the adapter and does
     * not build the row.
     */
    private boolean initialized;
    /**
     * Set when a scroll was asked for before layout. onLayout checks it and scrolls again.
     */
    private boolean scrollPending;

    public Table(Context context) {
        this(context, null);
    }

    public Table(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Table(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        minuteWidth = dp(MINUTE_WIDTH_DP);

        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new TableHeader(context);
        content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) dp(HEADER_HEIGHT_DP)));
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // With a height of 0 and a weight of 1, the row takes all the height below the header.
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pointerPaint.setStrokeWidth(dp(1));
    }

    public TableHeader getHeader() {
        return header;
    }

    public void setAdapter(TableAdapter adapter) {
        this.adapter = adapter;
        if (initialized) {
            invalidateTable();
        }
    }

    /** Whether the table was made from an adapter at least once. */
    public boolean isInitialized() {
        return initialized;
    }

    /** Makes the time line and the program cells again from the adapter. */
    public void invalidateTable() {
        row.removeAllViews();
        // The header gets the adapter and scale first, because every xOf call below depends on
        // them.
        header.setRange(adapter, minuteWidth);
        if (adapter != null) {
            final Date dayStart = adapter.getStartTime();
            final Date dayEnd = adapter.getEndTime();
            final Date now = adapter.getCurrentTime();
            // The right edge, in pixels, of the last cell placed. Cells never start before it.
            float x = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                final TableAdapter.Cell cell = adapter.getCell(i);
                // Clamps the start to the day start and to the previous cell's end. Example: the
                // previous cell ends at 200 px and this one starts at 180 px, so it is drawn from
                // 200 px and overlapping programs do not overlap on screen.
                final float start = Math.max(Math.max(header.xOf(cell.start), header.xOf(dayStart)), x);
                final float end = Math.min(header.xOf(cell.end), header.xOf(dayEnd));
                // Skips programs that lie wholly outside the day or are fully covered by earlier
                // ones.
                if (end <= start) {
                    continue;
                }
                // A gap between programs is filled with an empty Space, so later cells keep their
                // place on the time line.
                if (start > x) {
                    // Widths are differences of rounded edges, so rounding errors do not add up
                    // along the row. Example: start 100.4 and end 250.6 give a width of 251 - 100
                    // = 151.
                    row.addView(new Space(getContext()), new LinearLayout.LayoutParams(Math.round(start) - Math.round(x),
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // A program is on air from its start, inclusive, to its end, exclusive. A program
                // ending exactly now is not bold.
                final boolean onAir = !now.before(cell.start) && now.before(cell.end);
                row.addView(createCell(cell.title, onAir), new LinearLayout.LayoutParams(Math.round(end) - Math.round(start),
                        ViewGroup.LayoutParams.MATCH_PARENT));
                x = end;
            }
        }
        initialized = true;
        requestLayout();
        invalidate();
    }

    /** Scrolls the table so that the current time is in the middle (once the table is laid out). */
    public void scrollToCurrentPosition() {
        if (adapter == null) {
            return;
        }
        // A width of 0 or a pending layout means the view has not been measured yet, so the scroll
        // is deferred.
        if (getWidth() == 0 || isLayoutRequested()) {
            scrollPending = true;
            return;
        }
        scrollPending = false;
        // Example: the current time is at 1200 px and the view is 800 px wide, so the scroll is
        // 800 px. Early in the day the value is clamped to 0.
        scrollTo(Math.max(0, Math.round(header.xOf(adapter.getCurrentTime())) - getWidth() / 2), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollToCurrentPosition();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (adapter != null) {
            // Drawn after the children so that the line lies on top of the cells, from the bottom
            // of the header to the bottom of the table.
            final float now = header.xOf(adapter.getCurrentTime());
            pointerPaint.setColor(header.getPointerColor());
            canvas.drawLine(now, header.getHeight(), now, getHeight(), pointerPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first refresh runs one minute after attach, not at once.
        postDelayed(refresh, REFRESH_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }

    private TextView createCell(String title, boolean onAir) {
        final TextView cell = new TextView(getContext());
        final int padding = (int) dp(4);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setMaxLines(2);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        cell.setText(title);
        cell.setTextColor(header.getTextColor());
        cell.setTypeface(null, onAir ? Typeface.BOLD : Typeface.NORMAL);
        final GradientDrawable border = new GradientDrawable();
        // At least one pixel: on low-density screens dp(1) can be below 1, and the int cast would
        // give a border of 0.
        border.setStroke((int) Math.max(1, dp(1)), header.getScaleColor());
        cell.setBackground(border);
        return cell;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
