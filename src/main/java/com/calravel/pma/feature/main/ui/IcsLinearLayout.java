/*
 * A LinearLayout that draws its own dividers using the divider, showDividers and dividerPadding
 * attributes of a theme style. The constructor reads those attributes and installs the divider
 * only when drawDividers is true. Measuring reserves room for each divider by writing it into a
 * child margin, and onDraw then paints the dividers into those margins. hasDividerAt decides, for
 * each index, whether a divider goes before that child, where an index equal to the child count
 * means after the last child.
 */
package com.calravel.pma.feature.main.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab strip of the tab indicators: a horizontal {@link LinearLayout} that draws the divider,
 * divider padding and "show dividers" of the given theme style between its children, as Android 4
 * (ICS) does, when dividers are wanted.
 */
public class IcsLinearLayout extends LinearLayout {
    /**
     * Attributes read from the style; the LL_ constants below are positions in this array and must
     * follow its order.
     */
    private static final int[] LL = new int[] {
            android.R.attr.divider,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding,
    };
    private static final int LL_DIVIDER = 0;
    private static final int LL_SHOW_DIVIDER = 1;
    private static final int LL_DIVIDER_PADDING = 2;

    /**
     * Null means no dividers: no margins are reserved, nothing is drawn and the view is marked as
     * not drawing.
     */
    private Drawable mDivider;
    private int mDividerWidth;
    private int mDividerHeight;
    /**
     * A bit mask of SHOW_DIVIDER_BEGINNING, MIDDLE and END, read from the style and defaulting to
     * SHOW_DIVIDER_NONE.
     */
    private final int mShowDividers;
    private final int mDividerPadding;

    public IcsLinearLayout(Context context, int themeAttr, boolean drawDividers) {
        super(context);

        // Attrs are null, so the values come only from the style that themeAttr points to; the
        // TypedArray is recycled once read.
        final TypedArray a = context.obtainStyledAttributes(null, LL, themeAttr, 0);
        setDividerDrawable(drawDividers ? a.getDrawable(LL_DIVIDER) : null);
        mDividerPadding = a.getDimensionPixelSize(LL_DIVIDER_PADDING, 0);
        mShowDividers = a.getInteger(LL_SHOW_DIVIDER, SHOW_DIVIDER_NONE);
        a.recycle();
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again is a no-op and triggers no relayout.
        if (divider == mDivider) {
            return;
        }
        mDivider = divider;
        if (divider != null) {
            // The intrinsic width and height become the margin reserved for, and the size drawn
            // for, each divider.
            mDividerWidth = divider.getIntrinsicWidth();
            mDividerHeight = divider.getIntrinsicHeight();
        } else {
            mDividerWidth = 0;
            mDividerHeight = 0;
        }
        // With no divider, the view skips onDraw, since there is nothing of its own to draw.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        // The divider before this child is reserved as its top margin (vertical) or left margin
        // (horizontal), overwriting that margin. Example: horizontal, a 2px-wide divider and only
        // MIDDLE set with three visible children, so children 1 and 2 get leftMargin 2 and child 0
        // keeps its own.
        if (hasDividerAt(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = mDividerHeight;
            } else {
                params.leftMargin = mDividerWidth;
            }
        }

        final int count = getChildCount();
        // The end divider, when shown, is carried by the last child as its bottom margin
        // (vertical) or right margin (horizontal).
        if (index == count - 1 && hasDividerAt(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = mDividerHeight;
            } else {
                params.rightMargin = mDividerWidth;
            }
        }
        // The margins must be written before super measures the child, because that measurement
        // uses them.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDivider != null) {
            if (getOrientation() == VERTICAL) {
                drawDividersVertical(canvas);
            } else {
                drawDividersHorizontal(canvas);
            }
        }
        super.onDraw(canvas);
    }

    private void drawDividersVertical(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Gone children get no divider; the divider is drawn in the margin just above the
            // child, at its top minus topMargin.
            if (child != null && child.getVisibility() != GONE && hasDividerAt(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                drawHorizontalDivider(canvas, child.getTop() - lp.topMargin);
            }
        }

        // The end divider goes at the last child's bottom, inside its bottomMargin; if getChildAt
        // gives null, it is placed one divider height above the bottom padding edge.
        if (hasDividerAt(count)) {
            final View child = getChildAt(count - 1);
            final int bottom = child == null
                    ? getHeight() - getPaddingBottom() - mDividerHeight
                    : child.getBottom();
            drawHorizontalDivider(canvas, bottom);
        }
    }

    private void drawDividersHorizontal(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE && hasDividerAt(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Same as the vertical case, turned sideways: the divider fills the leftMargin,
                // starting at the child's left minus that margin.
                drawVerticalDivider(canvas, child.getLeft() - lp.leftMargin);
            }
        }

        // The end divider goes at the last child's right edge, inside its rightMargin, or one
        // divider width left of the right padding edge when there is no child.
        if (hasDividerAt(count)) {
            final View child = getChildAt(count - 1);
            final int right = child == null
                    ? getWidth() - getPaddingRight() - mDividerWidth
                    : child.getRight();
            drawVerticalDivider(canvas, right);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // Spans the width inside the padding, inset by dividerPadding at both ends. Example: width
        // 300, side padding 10 each, dividerPadding 8, divider height 2 and top 50 give bounds
        // (18, 50) to (282, 52).
        mDivider.setBounds(getPaddingLeft() + mDividerPadding, top,
                getWidth() - getPaddingRight() - mDividerPadding, top + mDividerHeight);
        mDivider.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // The vertical counterpart: one divider width wide, spanning the height inside the
        // padding, inset by dividerPadding at top and bottom.
        mDivider.setBounds(left, getPaddingTop() + mDividerPadding,
                left + mDividerWidth, getHeight() - getPaddingBottom() - mDividerPadding);
        mDivider.draw(canvas);
    }

    private boolean hasDividerAt(int childIndex) {
        if (mDivider == null) {
            return false;
        }
        // Index 0 follows the BEGINNING bit and index count follows END; index 0 is tested first,
        // so with no children BEGINNING decides. Any other index gets a divider only with MIDDLE
        // set and some earlier child not GONE. Example: children [GONE, visible] with only MIDDLE
        // set give index 1 no divider, because its only predecessor is gone.
        if (childIndex == 0) {
            return (mShowDividers & SHOW_DIVIDER_BEGINNING) != 0;
        } else if (childIndex == getChildCount()) {
            return (mShowDividers & SHOW_DIVIDER_END) != 0;
        } else if ((mShowDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            for (int i = childIndex - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    return true;
                }
            }
        }
        return false;
    }
}
