/*
 * Draws one dot per page of the bound ViewPager's adapter and fills the dot at mCurrentPage.
 * setViewPager needs a pager that already has an adapter, and must come before setCurrentItem; the
 * view then registers itself as the pager's page-change listener, updates mCurrentPage in
 * onPageSelected, redraws, and passes every page callback on to the optional listener from
 * setOnPageChangeListener. Sizes come from the fixed dp radius and stroke scaled by screen
 * density; onMeasure asks for the width of all dots plus padding and the height of one dot.
 */
package com.calravel.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a {@link ViewPager}, with the current page's dot filled
 * (the circle indicator of the ViewPagerIndicator library, with its default look).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int DEFAULT_PAGE_COLOR = Color.TRANSPARENT;
    private static final int DEFAULT_FILL_COLOR = Color.WHITE;
    private static final int DEFAULT_STROKE_COLOR = 0xFFDDDDDD;
    private static final float DEFAULT_RADIUS_DP = 3;
    private static final float DEFAULT_STROKE_WIDTH_DP = 1;

    /**
     * Fills the inside of each dot; its color is transparent, so onDraw's alpha check skips these
     * circles.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 3 dp times density, e.g. 9 px at density 3.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled dot; it can exceed the page count after the adapter shrinks, which
     * onDraw corrects.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mRadius = DEFAULT_RADIUS_DP * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(DEFAULT_PAGE_COLOR);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(DEFAULT_STROKE_COLOR);
        mPaintStroke.setStrokeWidth(DEFAULT_STROKE_WIDTH_DP * density);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(DEFAULT_FILL_COLOR);
    }

    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so this view is never added twice as its
        // listener.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Unregisters from the previous pager so its page changes no longer move this view's
            // dot.
            mViewPager.removeOnPageChangeListener(this);
        }
        // The dot count comes from the adapter, so a pager without one is rejected.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Call after the adapter's count changes; it only redraws, so the measured width is not
     * recomputed.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    private int getPageCount() {
        final PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        // After the adapter shrinks, selects the last page; setCurrentItem invalidates, so the
        // next draw uses the corrected index.
        if (mCurrentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final float threeRadius = mRadius * 3;
        final float centerY = getPaddingTop() + mRadius;
        final float longSize = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centers the row, with dot centers 3 radii apart: radius 9, 4 dots and a content width of
        // 300 put the first center at left padding + 9 + 150 - 54 = left padding + 105.
        final float startX = getPaddingLeft() + mRadius + (longSize / 2.0f) - ((count * threeRadius) / 2.0f);

        float pageFillRadius = mRadius;
        // Shrinks the inside by half the stroke width so it does not cover the ring drawn on the
        // dot's edge; a zero stroke leaves it equal to mRadius, which also turns off the ring
        // below.
        if (mPaintStroke.getStrokeWidth() > 0) {
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }

        for (int i = 0; i < count; i++) {
            final float dx = startX + i * threeRadius;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(dx, centerY, pageFillRadius, mPaintPageFill);
            }
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(dx, centerY, mRadius, mPaintStroke);
            }
        }

        // The selected dot is drawn last, at full radius, over its ring.
        canvas.drawCircle(startX + mCurrentPage * threeRadius, centerY, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    private int measureLong(int measureSpec) {
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        // A view with no pager bound takes whatever size the spec offers.
        if (specMode == MeasureSpec.EXACTLY || mViewPager == null) {
            return specSize;
        }
        final int count = getPageCount();
        // Width is count diameters plus count - 1 gaps of one radius, plus 1 against truncation:
        // radius 9 and 4 dots give 72 + 27 + 1 = 100 plus padding.
        int result = (int) (getPaddingLeft() + getPaddingRight()
                + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureShort(int measureSpec) {
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        // Height of one dot plus padding, plus 1 against truncation by the int cast.
        int result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the filled dot in step with swipes and with page changes made on the pager
        // directly.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
