/*
 * Shows a horizontally scrolling row of stream tabs built from a TabPageAdapter. Each tab is sized
 * so that a resource-chosen number of tabs fills the display width, with optional separators
 * between tabs. A tab click goes first to an OnTabClickListener, and only clicks it leaves
 * unclaimed change the selection, restyle every tab and notify the OnTabSelectListener. Selecting
 * a tab, or letting five seconds pass after any scroll, smoothly centres the selected tab. Scroll
 * offsets drive an optional CirclePageIndicator, and a timer refreshes program-name labels every
 * three seconds until the view is detached.
 */
package com.calravel.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import com.solvevia.common.MathUtils;
import com.solvevia.lang.LangUtils;
import com.solvevia.lang.Rational;
import com.calravel.R;
import com.calravel.adapters.StreamPickerAdapter;
import com.calravel.utils.DrawableCache;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.utils.UiUtils;
import com.calravel.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PagedTabsView extends HorizontalScrollView implements View.OnClickListener,
		ViewTreeObserver.OnScrollChangedListener {

	/**
	 * Only the initial capacity of mTabViews; more tabs still fit.
	 */
	private static final int PRESUMPTIVE_AVERAGE_MAXIMUM_NUMBER_OF_TABS = 6;
	/**
	 * Delay after the last scroll before the view snaps back to the selected tab.
	 */
	private static final long AUTOSCROLL_TIME = TimeUtils.seconds(5);
	/**
	 * Initial delay and period of the program-name refresh timer.
	 */
	private static final long UPDATE_DATA_TIME = TimeUtils.seconds(3);

	/**
	 * Bound to the looper of the thread that constructs the view; runs the autoscroll and brings
	 * timer ticks back onto that thread.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mAutoscrollRunnable = new Runnable() {
		public void run() {
			scrollToTab(mSelectedTabIndex);
		}
	};
	/**
	 * Holds only tab views in adapter order, so index i here is adapter position i, while
	 * mTabLayout also contains separator views.
	 */
	private final List<View> mTabViews = new ArrayList<View>(PRESUMPTIVE_AVERAGE_MAXIMUM_NUMBER_OF_TABS);

	/**
	 * Becomes -1 after notifyDataSetChanged() with an empty adapter.
	 */
	private int mSelectedTabIndex;
	/**
	 * Pending centring scroll, kept so detach can cancel it and attach can re-post it; cleared
	 * once it runs.
	 */
	private Runnable mTabSelector;
	private final IcsLinearLayout mTabLayout;
	private OnTabSelectListener mOnTabSelectListener;
	private OnTabClickListener mOnTabClickListener;
	
	/**
	 * Both are set by validatePageIndicatorScrollParameters() and used as divisors when mapping
	 * scroll offsets to indicator pages; mDisplayWidthDpi holds the value from
	 * UiUtils.getDisplayWidthPx.
	 */
	private int mMaxScrollLength;
	private int mDisplayWidthDpi;
	
	private CirclePageIndicator mPageIndicator;
	private IndicatorAdapter mIndicatorAdapter;
	/**
	 * Non-null only while the refresh timer runs; onAttachedToWindow() starts a new timer only
	 * when this is null.
	 */
	private Timer mProgramNameUpdater;

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		mOnTabClickListener = onTabClickListener;
	}

	/**
	 * Starts the program-name timer here as well as on attach, when the
	 * showProgramNameInStreamPicker flag is set.
	 */
	public PagedTabsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);

		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle, false);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		boolean showStreamPickerProgramNames = getResources().getBoolean(R.bool.showProgramNameInStreamPicker);
		if (showStreamPickerProgramNames) {
			runProgramNameUpdater();
		}
	}

	public PagedTabsView(Context context) {
		this(context, null, 0);
	}

	public PagedTabsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int measuredWidth0;
		final boolean lockedExpanded;
		{
			// An exact width makes the tab row fill the viewport; otherwise the row keeps its own
			// wrapped width.
			lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
			setFillViewport(lockedExpanded);

			// Width from the previous pass, compared after measuring to detect a size change.
			measuredWidth0 = getMeasuredWidth();
		}
		final int measuredWidthDefault;
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			measuredWidthDefault = getMeasuredWidth();
		}
		final boolean layoutChanged = measuredWidth0 != measuredWidthDefault;
		// When an exact width changed, reselecting re-centres the current tab and recomputes
		// indicator scroll parameters for the new width.
		if (lockedExpanded && layoutChanged) {
			setCurrentItem(mSelectedTabIndex);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-posts a centring scroll that an earlier detach cancelled.
		if (mTabSelector != null) {
			post(mTabSelector);
		}
		if (mProgramNameUpdater == null && getResources().getBoolean(R.bool.showProgramNameInStreamPicker)) {
			runProgramNameUpdater();
		}
		// Hooks onScrollChanged() to the tree observer so any scroll restarts the autoscroll
		// delay; detach unhooks it.
		getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		if (mProgramNameUpdater != null) {
			mProgramNameUpdater.cancel();
			mProgramNameUpdater = null;
		}
		getViewTreeObserver().removeOnScrollChangedListener(this);
	}

	@Override
	public void onScrollChanged() {
		// Removing first keeps one pending autoscroll, so the snap-back comes five seconds after
		// the last scroll rather than the first.
		mHandler.removeCallbacks(mAutoscrollRunnable);
		mHandler.postDelayed(mAutoscrollRunnable, AUTOSCROLL_TIME);
	}

	public interface OnTabSelectListener {
		void onTabSelect(int index);
	}
	
	public interface OnTabClickListener {
		boolean onTabClick(int index);
	}

	public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
		mOnTabSelectListener = onTabSelectListener;
	}

	/**
	 * Posts the scroll so tab positions are read after pending layout, cancelling any older
	 * pending target. The offset centres the tab: in a 1080 px wide view, a 180 px tab at left 720
	 * gives 720 - (1080 - 180) / 2 = 270.
	 */
	private void scrollToTab(int tabIndex) {
		final View tabView = getTabView(tabIndex);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				if (tabView != null) {
					final int scrollX = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
					smoothScrollTo(scrollX, 0);
					mTabSelector = null;
				}
			}
		};
		post(mTabSelector);
	}

	/**
	 * Tags the view with its adapter position for onClick(). Shows the title, or the image instead
	 * when the title is null, and gives every tab the same calcTabWidth() width.
	 */
	private void addTab(int index) {
		CharSequence pageTitle = mAdapter.getPageTitle(index);

		View tabView = View.inflate(getContext(), R.layout.stream_picker_view, null);
		tabView.setTag(Integer.valueOf(index));
		tabView.setFocusable(true);
		tabView.setOnClickListener(this);

		TextView tabTextView = (TextView) tabView.findViewById(R.id.textView);
		ImageView tabImageView = (ImageView) tabView.findViewById(R.id.image);

		if (pageTitle != null) {
			tabTextView.setText(pageTitle.toString());
			tabTextView.setVisibility(View.VISIBLE);
			tabImageView.setVisibility(View.GONE);
		}
		else {
			tabTextView.setVisibility(View.GONE);
			tabImageView.setVisibility(View.VISIBLE);
		}
		
		updateTabViewWithProgramName(index, tabView);
		
		// Width is the display width over the configured tabs per screen, e.g. 1080 / 6 = 180 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(calcTabWidth().intValue(), LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mTabLayout.addView(tabView, params);
		mTabViews.add(tabView);
	}

	private void addSeparator() {
		View separator = new View(getContext());
		Resources resources = getResources();
		separator.setBackgroundColor(resources.getColor(R.color.stream_tab_divider));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				resources.getDimensionPixelSize(R.dimen.streamTabSeparatorWidth),
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = params.bottomMargin = resources
				.getDimensionPixelSize(R.dimen.streamTabSeparatorTobBottomMarging);
		mTabLayout.addView(separator, params);
	}

	/**
	 * Returns an exact Rational so callers can multiply before rounding, as
	 * IndicatorAdapter.getCount() does.
	 */
	private Rational calcTabWidth() {
		int displayWidth = (int) UiUtils.getDisplayWidthPx(getContext());
		int tabsNumber =  getTabsNumber();
		return new Rational(displayWidth, tabsNumber);
	}

	/**
	 * Picks tabs per screen from integer resources by device kind and, on tablets, by orientation;
	 * phones use one value for both orientations.
	 */
	private int getTabsNumber() {

		Resources res = getResources();
		boolean isTablet = res.getBoolean(R.bool.isTablet);
		boolean isPortraitOrientation = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int tabsNumber = res.getInteger(isTablet ? isPortraitOrientation ? R.integer.tabletPortraitNumberOfPickerItems
				: R.integer.tabletLandscapeNumberOfPickerItems : R.integer.phoneNumberOfPickerItems);
		return tabsNumber;

	}

	private TabPageAdapter mAdapter;

	/**
	 * Must run before notifyDataSetChanged(), which reads both mAdapter and mIndicatorAdapter. The
	 * throwaway ViewPager is never shown; it only carries IndicatorAdapter's page count to the
	 * indicator.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void setDataAdapter(TabPageAdapter adapter, CirclePageIndicator pageIndicator) {
		mPageIndicator = pageIndicator;
		mAdapter = adapter;
		mIndicatorAdapter = new IndicatorAdapter();
		final ViewPager tmp = new ViewPager(getContext());
		tmp.setAdapter(mIndicatorAdapter);

		if (mPageIndicator != null) {
			// Consuming every touch means the user can't page the indicator; it only follows
			// scrolling.
			mPageIndicator.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			mPageIndicator.setViewPager(tmp);
		}

		notifyDataSetChanged();
	}

	/**
	 * Rebuilds all tabs, placing a separator only between adjacent tabs and never after the last.
	 * A selection past the new end moves to the last tab; with zero tabs it becomes -1 and no
	 * selection is applied. Ends by refreshing the indicator page count, which also sets the
	 * indicator's visibility.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		mTabViews.clear();
		boolean showSeparator = getResources().getBoolean(R.bool.showStreamTabSeparator);
		int count = mAdapter.getCount();
		for (int i = 0; i < count - 1; i++) {
			addTab(i);
			if (showSeparator) {
				addSeparator();
			}
		}
		if (count > 0) {
			addTab(count - 1);
		}

		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		if (count > 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();

		mIndicatorAdapter.notifyDataSetChanged();
	}

	/**
	 * Restyles every tab against item, then centres the selected tab after 200 ms so freshly added
	 * tabs have had time to be laid out. Refreshes indicator scroll parameters when an indicator
	 * is set.
	 */
	public void setCurrentItem(int item) {
		final int count = mTabViews.size();
		mSelectedTabIndex = MathUtils.opt(item, 0, count - 1);
		for (int i = 0; i < count; i++) {
			View tabView = getTabView(i);
			updateTabView(item, i, tabView);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollToTab(mSelectedTabIndex);
			}
		}, 200);
		
		if (mPageIndicator != null) {
			validatePageIndicatorScrollParameters();
		}

	}

	/**
	 * Requires the adapter to be a StreamPickerAdapter, whose item name becomes the content
	 * description. Selected tabs get black title text and the active icon; other tabs get red text
	 * and the inactive icon. An icon whose lowercased file name matches a bundled drawable is set
	 * directly.
	 */
	private void updateTabView(long selectedIndex, int tabIndex, final View tabView) {
		TabPageAdapter adapter = mAdapter;
		StreamPickerAdapter streamAdapter = (StreamPickerAdapter) adapter;

		tabView.setContentDescription(streamAdapter.get(tabIndex).getName());

		final ImageView imageView = (ImageView) tabView.findViewById(R.id.image);
		final TextView textView = (TextView) tabView.findViewById(R.id.textView);

		boolean isSelected = tabIndex == selectedIndex;
		tabView.setSelected(isSelected);

		if (adapter.getPageTitle(tabIndex) != null) {
			textView.setTextColor(getResources().getColor(isSelected ? R.color.black : R.color.red));
		}

		String url = isSelected ? adapter.getActiveIcon(tabIndex) : adapter.getInactiveIcon(tabIndex);

		if (url != null) {
			String imageName = UrlUtils.getImageName(url).toLowerCase(Locale.getDefault());
			Context context = getContext();
			Resources resources = getResources();
			final int resId = resources.getIdentifier(imageName, "drawable", context.getPackageName());
			// No bundled drawable with this name, so load the icon from its URL
			if (resId == 0) {
				DrawableCache.fetchDrawble(url, new DrawableCache.DrawableHandler() {
					public void handle(Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
			else {
				final int imageResourceId = resId;
				imageView.setImageResource(imageResourceId);
			}
		}
	
	}

	private View getTabView(int tabIndex) {
		return mTabViews.get(tabIndex);
	}

	/**
	 * Counts every child of mTabLayout, separators included, as one tab width. Example: a 1080 px
	 * display with six tabs per screen and eight tabs without separators gives 8 × 180 = 1440 px,
	 * so mMaxScrollLength is 360.
	 */
	private void validatePageIndicatorScrollParameters() {
		final int childCount = mTabLayout.getChildCount();
		final int tabContainerWidth = calcTabWidth().intValue() * childCount;
		final int displayWidth = (int)UiUtils.getDisplayWidthPx(getContext());
		mDisplayWidthDpi = displayWidth;
		mMaxScrollLength = Math.abs(displayWidth - tabContainerWidth);
	}

	/**
	 * Rounds the offset to the nearest display width. In the first half of a page, it adds scrollX
	 * / mMaxScrollLength, so full scroll selects the next page. With width 1080 and max 360: 300
	 * gives 0 + 0 = 0, 360 gives 0 + 1 = 1, and 600 takes the else branch, (600 + 540) / 1080 = 1.
	 */
	private void validatePageIndicator(int scrollX) { 
		if ((mPageIndicator != null) && (mPageIndicator.getVisibility() == View.VISIBLE)) {
			if (scrollX % mDisplayWidthDpi + (mDisplayWidthDpi / 2) < mDisplayWidthDpi && (scrollX % mDisplayWidthDpi != 0)) {
				mPageIndicator.setCurrentItem(((mDisplayWidthDpi / 2) + scrollX) / mDisplayWidthDpi
						+ scrollX / mMaxScrollLength);
			}
			else {
				mPageIndicator.setCurrentItem((scrollX + (mDisplayWidthDpi / 2)) / mDisplayWidthDpi);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The absolute value keeps the page arithmetic non-negative.
		final int scrollX = Math.abs(l);
		validatePageIndicator(scrollX);

		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Every tab view must carry its Integer index tag from addTab(). A click listener returning
	 * true consumes the click and leaves the selection unchanged.
	 */
	public void onClick(View view) {
		Integer tag;
		{
			tag = (Integer) view.getTag();
			LangUtils.assertion(tag != null, "The tab view is not initialized properly");
		}
		
		final int index = tag;
		if (!performUserClick(index)) {
			switchTab(index);
		}
	}

	private void switchTab(int index) {
		// Returns early when the tab is already selected, so a repeat tap neither restyles nor
		// notifies.
		boolean indexChanged = mSelectedTabIndex == index;
		if (indexChanged) {
			return;
		}

		setCurrentItem(index);
		if (mOnTabSelectListener != null) {
			mOnTabSelectListener.onTabSelect(index);
		}
	}

	private boolean performUserClick(int tabIndex) {
		OnTabClickListener listener = mOnTabClickListener;
		if (listener != null) {
			return listener.onTabClick(tabIndex);
		}
		return false;
	}

	/**
	 * Provides no page views; only its count is used, read by the indicator through the throwaway
	 * ViewPager.
	 */
	private class IndicatorAdapter extends PagerAdapter {

		/**
		 * Pages are total tab width over display width, rounded up: eight tabs of 1080 / 6 px on a
		 * 1080 px display give 8/6, so 2 pages. The indicator is shown only when there is more
		 * than one page and showStreamPickerIndicator is set.
		 */
		@Override
		public int getCount() {
			final int displayWidth = (int) UiUtils.getDisplayWidthPx(getContext());
			int pagesCount = (int) Math.ceil(calcTabWidth().multiply(mAdapter.getCount())
					.divide(displayWidth).floatValue());
			boolean showPageIndicator = getResources().getBoolean(R.bool.showStreamPickerIndicator);
			if (mPageIndicator != null) {
				boolean visible = pagesCount > 1 && showPageIndicator;
				mPageIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			return pagesCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}

	}
	
	/**
	 * Shows the adapter's program name when showProgramNameInStreamPicker is set, scrolling as a
	 * marquee or ending with an ellipsis according to programScrollingMarquee; otherwise hides the
	 * label.
	 */
	private void updateTabViewWithProgramName(int position, View tabView) {
		TextView programNameTextView = (TextView) tabView.findViewById(R.id.programNameTextView);
		boolean showProgramNameInStreamPicker = getResources().getBoolean(R.bool.showProgramNameInStreamPicker);
		if (showProgramNameInStreamPicker) {
			programNameTextView.setVisibility(View.VISIBLE);
			programNameTextView.setText(mAdapter.getProgramName(position));
			
			boolean scrollText = getResources().getBoolean(R.bool.programScrollingMarquee);
			if (scrollText) {
				programNameTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}
			else {
				programNameTextView.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
		else {
			programNameTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ticks run on the timer's own thread, so each tick posts updatePrograms() through mHandler to
	 * touch views on the handler's thread. The first run comes after 3 s, then every 3 s until
	 * onDetachedFromWindow() cancels the timer.
	 */
	private void runProgramNameUpdater() {
		mProgramNameUpdater = new Timer();
		
		mProgramNameUpdater.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						updatePrograms();
					}
				});
			}
		}, UPDATE_DATA_TIME, UPDATE_DATA_TIME);
		
	}
	
	private void updatePrograms() {
		int count = mTabViews.size();
		for (int i = 0; i < count; i++) {
			updateProgramName(i);
		}
	}
	
	/**
	 * Only the label text is refreshed; visibility and ellipsis stay as addTab() set them.
	 */
	private void updateProgramName(int position) {
		View tabView = getTabView(position);
		TextView programNameTextView = (TextView) tabView.findViewById(R.id.programNameTextView);
		programNameTextView.setText(mAdapter.getProgramName(position));
	}

	/**
	 * Stores the index only; styling and scrolling follow on the next setCurrentItem() or
	 * notifyDataSetChanged().
	 */
	public void setSelectedTabIndex(int item) {
		mSelectedTabIndex = item;
	}

}
