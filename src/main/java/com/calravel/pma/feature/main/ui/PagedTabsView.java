/*
 * A horizontally scrolling strip of station tabs built from a TabPageAdapter, with an optional
 * CirclePageIndicator showing which screen-width page is in view. setDataAdapter stores the
 * adapter and indicator, connects the indicator to a ViewPager backed by IndicatorAdapter, and
 * then calls notifyDataSetChanged. That call rebuilds one tab per adapter item, clamps the
 * selection and calls setCurrentItem, which restyles every tab, centres the selected one and
 * recomputes the indicator's scroll bounds. A tab click goes first to OnTabClickListener; if it is
 * not consumed, switchTab changes the selection and fires OnTabSelectListener. After scrolling has
 * been idle for five seconds the selected tab is re-centred, and while program names are enabled a
 * Timer refreshes them every three seconds on the handler's thread.
 */
package com.calravel.pma.feature.main.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.MathUtils;
import com.calravel.commons.lang.Rational;
import com.calravel.component.CirclePageIndicator;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.utils.DrawableCache;
import com.calravel.utils.UiUtils;
import com.calravel.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PagedTabsView extends HorizontalScrollView
        implements View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {
    private static final String TAG = "PagedTabsView";
    private static final long AUTOSCROLL_TIME = TimeUtils.seconds(5);
    private static final long UPDATE_DATA_TIME = TimeUtils.seconds(3);
    /**
     * Only the initial capacity of the tab list; more tabs are still accepted.
     */
    private static final int PRESUMPTIVE_AVERAGE_MAXIMUM_NUMBER_OF_TABS = 6;
    /**
     * Lowest value the selection is clamped to, meaning no tab is selected; scrollToTab ignores
     * it.
     */
    public static final int NO_ITEM_SELECTED = -1;

    /**
     * Created on the thread that constructs the view; timer ticks and the idle re-centring are
     * posted through it.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mAutoscrollRunnable = new Runnable() {
        public void run() {
            // With no tabs there is nothing to scroll to, and getTabView would fail on the empty
            // list.
            if (checkEmptinessAndLogTrace()) return;

            scrollToTab(mSelectedTabIndex);
        }
    };

    private TabPageAdapter mAdapter;
    /**
     * Holds only tab views, never separators, so list positions match adapter indices; mTabLayout
     * also contains the separators.
     */
    private final List<View> mTabViews = new ArrayList<>(PRESUMPTIVE_AVERAGE_MAXIMUM_NUMBER_OF_TABS);
    private final IcsLinearLayout mTabLayout;
    private OnTabClickListener mOnTabClickListener;
    private OnTabSelectListener mOnTabSelectListener;
    /**
     * The pending centring runnable. It is kept so a newer scroll can replace it, detaching can
     * cancel it and attaching can post it again.
     */
    private Runnable mTabSelector;
    private CirclePageIndicator mPageIndicator;

    /**
     * Display width in pixels, set in validatePageIndicatorScrollParameters and used as the page
     * size when mapping scroll offsets to indicator pages.
     */
    private int mDisplayWidthDpi;
    /**
     * Distance between the display width and the width of the tab row, used to push the indicator
     * to a later page near the end of the scroll.
     */
    private int mMaxScrollLength;
    private IndicatorAdapter mIndicatorAdapter;

    private int mSelectedTabIndex;

    /**
     * Null whenever no program-name timer is running; onAttachedToWindow starts one only in that
     * case, so timers are not stacked.
     */
    private Timer mProgramNameTimer;

    public PagedTabsView(final Context ctx) {
        this(ctx, null);
    }

    public PagedTabsView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public PagedTabsView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);

        mTabLayout = new IcsLinearLayout(ctx, R.attr.vpiTabPageIndicatorStyle, false);
        // The row wraps its content, so it can grow wider than the screen and scroll.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Resources resources = getResources();
        // The timer is started here as well as on attach; the null check on attach prevents a
        // second one.
        if (resources.getBoolean(R.bool.showProgramNameInStreamPicker)) {
            runProgramNameUpdater();
        }
    }

    public void setOnTabClickListener(final OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    public void setOnTabSelectListener(final OnTabSelectListener onTabSelectListener) {
        mOnTabSelectListener = onTabSelectListener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width the row is stretched to the viewport, so weighted tabs share the
        // space when they are narrower than the screen.
        final boolean canShareSpace = specMode == MeasureSpec.EXACTLY;
        setFillViewport(canShareSpace);

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (canShareSpace && oldWidth != newWidth && getTabCount() > 0) {
            // Since we're throwing away the original measurement by forcing a re-measure...
            // keep the current selected index centered in the adjusted bounds
            setCurrentItem(mSelectedTabIndex);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reposts a centring that was cancelled when the view was detached.
        if (mTabSelector != null) {
            post(mTabSelector);
        }

        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnScrollChangedListener(this);

        // Restarts the updater that onDetachedFromWindow cancelled.
        if (mProgramNameTimer == null && getResources().getBoolean(R.bool.showProgramNameInStreamPicker)) {
            runProgramNameUpdater();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }

        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.removeOnScrollChangedListener(this);

        if (mProgramNameTimer != null) {
            mProgramNameTimer.cancel();
            mProgramNameTimer = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The absolute horizontal offset drives the page indicator before the default handling
        // runs.
        validatePageIndicator(Math.abs(l));
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onScrollChanged() {
        // Re-center the selected tab once scrolling has been idle for a while
        mHandler.removeCallbacks(mAutoscrollRunnable);
        mHandler.postDelayed(mAutoscrollRunnable, AUTOSCROLL_TIME);
    }

    @Override
    public void onClick(final View v) {
        // The tag is set to the adapter index in addTab.
        final Integer index = (Integer) v.getTag();
        LangUtils.assertion(index != null, "The tab view is not initialized properly");
        // The click listener gets the first chance; only an unconsumed click switches tabs.
        if (!performUserClick(index)) {
            switchTab(index);
        }
    }

    /**
     * The scroll is posted instead of done at once, so the tab's position is read after layout.
     * Any pending scroll is cancelled and replaced, so only the latest target applies.
     */
    private void scrollToTab(int tabIndex) {

        if (tabIndex == NO_ITEM_SELECTED) {
            return;
        }

        final View tabView = getTabView(tabIndex);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = () -> {
            if (tabView != null) {
                // Centres the tab in the view: for a tab at left 600 with width 200 in a 1000-wide
                // view, scrollPos = 600 - (1000 - 200) / 2 = 200.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };

        post(mTabSelector);
    }

    /**
     * Each tab is tagged with its adapter index for onClick. A tab with a null title shows only
     * its image.
     */
    private void addTab(int i) {
        final CharSequence title = mAdapter.getPageTitle(i);

        View tabView = inflate(getContext(), R.layout.stream_picker_view, null);
        tabView.setTag(i);
        tabView.setFocusable(true);
        tabView.setOnClickListener(this);

        final TextView textView = (TextView) tabView.findViewById(R.id.textView);
        final ImageView imageView = (ImageView) tabView.findViewById(R.id.image);

        if (title != null) {
            textView.setText(title.toString());
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        updateTabViewWithProgramName(i, tabView);

        // Every tab gets the display width divided by the tabs per page, for example 1080 / 4 =
        // 270 px, plus weight 1 for when the viewport is stretched.
        mTabLayout.addView(tabView, new LinearLayout.LayoutParams(calcTabWidth().intValue(),
                LayoutParams.MATCH_PARENT, 1));

        mTabViews.add(tabView);
    }

    private void addSeparator() {
        View separator = new View(getContext());
        final Resources resources = getResources();
        separator.setBackgroundColor(resources.getColor(R.color.stream_tab_divider));

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.streamTabSeparatorWidth),
                LayoutParams.MATCH_PARENT
        );
        params.bottomMargin = params.topMargin =
                resources.getDimensionPixelSize(R.dimen.streamTabSeparatorTobBottomMarging);

        mTabLayout.addView(separator, params);
    }

    /**
     * Returned as a Rational so IndicatorAdapter can multiply and divide it before rounding.
     */
    private Rational calcTabWidth() {
        final int displayWidth = (int) UiUtils.getDisplayWidthPx(getContext());
        final int tabPerView = getTabsPerPage();
        return new Rational(displayWidth, tabPerView);
    }

    /**
     * The tab count per page comes from integer resources chosen by tablet or phone and, on
     * tablets, by orientation.
     */
    private int getTabsPerPage() {
        final Resources resources = getResources();
        final boolean portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        return resources.getInteger(resources.getBoolean(R.bool.isTablet) ?
                portrait ?
                        R.integer.tabletPortraitNumberOfPickerItems :
                        R.integer.tabletLandscapeNumberOfPickerItems :
                R.integer.phoneNumberOfPickerItems
        );
    }

    public void setDataAdapter(TabPageAdapter streamAdapter, CirclePageIndicator circlePageIndicator) {
        mPageIndicator = circlePageIndicator;

        mAdapter = streamAdapter;
        mIndicatorAdapter = new IndicatorAdapter();

        final ViewPager viewPager = new ViewPager(this.getContext());
        viewPager.setAdapter(mIndicatorAdapter);

        // The indicator consumes every touch, so the user cannot drive it. The ViewPager is not
        // added to the view hierarchy here; it only supplies IndicatorAdapter's page count to the
        // indicator.
        if (mPageIndicator != null) {
            mPageIndicator.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mPageIndicator.setViewPager(viewPager);
        }

        notifyDataSetChanged();
    }

    /**
     * When adapter changes its data need to notify view before it display changed data
     */
    public void notifyDataSetChanged() {
        // Clears the tabs and separators before rebuilding; with no adapter the strip stays empty.
        mTabLayout.removeAllViews();
        mTabViews.clear();

        if (mAdapter == null) {
            return;
        }

        final boolean showSeparator = getResources().getBoolean(R.bool.showStreamTabSeparator);

        final int count = mAdapter.getCount();
        // Separators go only between tabs: for 3 items the row becomes tab0, separator, tab1,
        // separator, tab2.
        for (int i = 0; i < count - 1; i++) {
            addTab(i);
            if (showSeparator) {
                addSeparator();
            }
        }

        if (count > 0) {
            addTab(count - 1);
        }

        // Keeps the selection inside the new range; with 0 items it becomes -1, which is
        // NO_ITEM_SELECTED.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }

        setCurrentItem(mSelectedTabIndex);
        requestLayout();

        // Recomputes the page count, which also updates whether the indicator is visible.
        mIndicatorAdapter.notifyDataSetChanged();
    }

    public int getTabCount() {
        return mTabViews.size();
    }


    /**
     * An out-of-range index is logged and then clamped to between -1 and the last tab; 7 with 5
     * tabs becomes 4. Every tab is restyled, because the previously selected one must lose its
     * state.
     */
    public void setCurrentItem(int selectedItemIndex) {
        final int size = mTabViews.size();

        if (selectedItemIndex < NO_ITEM_SELECTED || selectedItemIndex >= size) {
            Log.e(TAG, "There are no such view with such index:" + selectedItemIndex + "; size: " + size);
        }

        selectedItemIndex = MathUtils.clamp(selectedItemIndex, NO_ITEM_SELECTED, size - 1);
        mSelectedTabIndex = selectedItemIndex;

        for (int indexItem = 0; indexItem < size; ++indexItem) {
            updateTabView(indexItem);
        }
        scrollToTab(selectedItemIndex);

        if (mPageIndicator != null) {
            // Refreshes the bounds that validatePageIndicator divides by.
            validatePageIndicatorScrollParameters();
        }
    }

    private void updateTabView(final int pos) {
        final View tabView = getTabView(pos);
        // The adapter must also be a StreamPickerAdapter, because the tab's description is read
        // from its station name.
        tabView.setContentDescription(((StreamPickerAdapter) mAdapter).get(pos).getName());
        final ImageView imageView = (ImageView) tabView.findViewById(R.id.image);
        final TextView textView = (TextView) tabView.findViewById(R.id.textView);
        final boolean selected = pos == mSelectedTabIndex;

        tabView.setSelected(selected);
        textView.setSelected(selected);

        // The selected tab shows the active icon and the others show the inactive one. A bundled
        // drawable named after the image is preferred; otherwise the bitmap is fetched through
        // DrawableCache.
        final String imageUrl = (selected) ?
                mAdapter.getActiveIcon(pos) :
                mAdapter.getInactiveIcon(pos);

        if (imageUrl != null) {
            final String imgName = UrlUtils.getImageName(imageUrl).toLowerCase(Locale.getDefault());
            final Integer id = getResources().getIdentifier(imgName, "drawable", getContext().getPackageName());
            if (id == 0) {
                DrawableCache.fetchDrawble(imageUrl, imageView::setImageBitmap);
            } else {
                imageView.setImageResource(id);
            }
        }
    }

    private View getTabView(int i) {
        return mTabViews.get(i);
    }

    private void validatePageIndicatorScrollParameters() {
        // Counts every child of the row, separators included. For a 1080 px display, a 270 px tab
        // width and 6 children, the total is 1620 and the maximum scroll length is 540.
        final int numberOfTabs = mTabLayout.getChildCount();
        final int totalWidth = calcTabWidth().intValue() * numberOfTabs;
        mDisplayWidthDpi = (int) UiUtils.getDisplayWidthPx(getContext());
        mMaxScrollLength = Math.abs(mDisplayWidthDpi - totalWidth);
    }

    private void validatePageIndicator(final int scrollX) {
        if (mPageIndicator != null && mPageIndicator.getVisibility() == View.VISIBLE) {
            // Normally the indicator shows the page nearest to the offset. For offsets in the
            // first half of a page, scrollX / mMaxScrollLength adds one once the end of the scroll
            // range is reached: with 1080 and 540, scrollX 300 gives 0 + 0 = page 0.
            if ((scrollX % mDisplayWidthDpi + mDisplayWidthDpi / 2) < mDisplayWidthDpi
                    && scrollX % mDisplayWidthDpi != 0) {
                final int indicatorPosition = (scrollX + mDisplayWidthDpi / 2) / mDisplayWidthDpi
                        + scrollX / mMaxScrollLength;
                mPageIndicator.setCurrentItem(indicatorPosition);
            } else {
                // At a page boundary or past a half page, the offset is rounded to the nearest
                // page: scrollX 540 gives (540 + 540) / 1080 = page 1.
                mPageIndicator.setCurrentItem((scrollX + mDisplayWidthDpi / 2) / mDisplayWidthDpi);
            }
        }
    }

    private void switchTab(int newTabIndex) {
        // Reselecting the current tab does nothing, so the listener fires only on a real change.
        if (mSelectedTabIndex == newTabIndex) {
            return;
        }

        setCurrentItem(newTabIndex);

        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelect(newTabIndex);
        }
    }

    private boolean performUserClick(int index) {
        return mOnTabClickListener != null && mOnTabClickListener.onTabClick(index);
    }

    private void updateTabViewWithProgramName(final int i, final View tabView) {
        final TextView programNameTextView = (TextView) tabView.findViewById(R.id.programNameTextView);
        final Resources resources = getResources();
        if (resources.getBoolean(R.bool.showProgramNameInStreamPicker)) {
            programNameTextView.setVisibility(View.VISIBLE);
            programNameTextView.setText(mAdapter.getProgramName(i));

            // A resource flag chooses between scrolling the program name as a marquee and cutting
            // it off with an ellipsis.
            if (resources.getBoolean(R.bool.programScrollingMarquee)) {
                programNameTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                programNameTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            programNameTextView.setVisibility(View.GONE);
        }
    }

    private void runProgramNameUpdater() {
        final Timer timer = new Timer();
        mProgramNameTimer = timer;
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the update is posted to
                // mHandler before it touches any views.
                PagedTabsView.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePrograms();
                    }
                });
            }
        };

        // The first refresh comes three seconds after scheduling, and later ones every three
        // seconds.
        timer.schedule(timerTask, UPDATE_DATA_TIME, UPDATE_DATA_TIME);
    }

    /**
     * Updates only the program-name text of existing tabs; it does not rebuild them.
     */
    private void updatePrograms() {
        final int tabsCount = getTabCount();
        for (int i = 0; i < tabsCount; ++i) {
            final View tabView = getTabView(i);
            final TextView programNameTextView = (TextView) tabView.findViewById(R.id.programNameTextView);
            programNameTextView.setText(mAdapter.getProgramName(i));
        }
    }

    /**
     * Only stores the index; styling and scrolling wait for the next setCurrentItem, for example
     * through notifyDataSetChanged.
     */
    public void setSelectedTabIndex(int selectedTabIndex) {
        mSelectedTabIndex = selectedTabIndex;
    }

    /**
     * Only feeds the page count to the indicator; isViewFromObject never matches a view.
     */
    private class IndicatorAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int displayWidth = (int) UiUtils.getDisplayWidthPx(getContext());
            // Pages are the total tab width over the display width, rounded up: 270 × 6 / 1080 =
            // 1.5 gives 2 pages.
            int pageCount = (int) Math.ceil(calcTabWidth().multiply(mAdapter.getCount()).divide(displayWidth).floatValue());
            final boolean showStreamPickerIndicator = getResources().getBoolean(R.bool.showStreamPickerIndicator);
            if (mPageIndicator != null) {
                // Getting the count also hides the indicator when there is at most one page or the
                // resource flag turns it off.
                final boolean makeSetGone = pageCount <= 1 || !showStreamPickerIndicator;
                mPageIndicator.setVisibility(makeSetGone ? GONE : VISIBLE);
            }
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return false;
        }


    }

    /**
     * True when there are no tabs, which lets the idle re-centring skip its scroll.
     */
    private boolean checkEmptinessAndLogTrace() {
        if (mTabViews.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Returning true consumes the click, and the view then does not switch tabs.
     */
    public interface OnTabClickListener {
        boolean onTabClick(int index);
    }

    /**
     * Fired after the selection changes because of a click; setCurrentItem alone does not fire it.
     */
    public interface OnTabSelectListener {
        void onTabSelect(int index);
    }
}
