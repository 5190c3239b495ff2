/*
 * Shows a scrollable row of equal-width text tabs built from a TabPageAdapter, centring the
 * selected tab with a smooth scroll. A tab click selects that tab and tells the
 * OnTabChangedListener only if the index changed. Touching the row cancels pending autoscroll, and
 * lifting the finger schedules a return to the selected tab five seconds later.
 */
package com.calravel.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.R;

public class TabPageIndicator extends HorizontalScrollView {

	/**
	 * Milliseconds from finger lift to the snap-back to the selected tab.
	 */
	private static final int AUTOSCROLL_TIME = 5000;
	private int mSelectedTabIndex;
	private Runnable mTabSelector;

	private final IcsLinearLayout mTabLayout;
	private Handler mHandler = new Handler();
	private Context mContext;

	private OnTabChangedListener mListener;

	private TabPageAdapter adapter;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			// Read before setCurrentItem() overwrites mSelectedTabIndex, so the listener fires
			// only on a real change.
			int oldIndex = mSelectedTabIndex;
			int newIndex = (Integer) view.getTag();
			setCurrentItem(newIndex);
			if (mListener != null && oldIndex != newIndex) {
				mListener.onTabChanged(newIndex);
			}
		}
	};
	private Runnable autoscrollRunnable = new Runnable() {
		public void run() {
			// Skips an index with no child, such as -1 after an empty data set.
			if (mTabLayout.getChildAt(mSelectedTabIndex) != null) {
				animateToTab(mSelectedTabIndex);
			}
		}
	};

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mListener = listener;
	}

	public TabPageIndicator(Context context) {
		this(context, null);
		mContext = context;
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setHorizontalScrollBarEnabled(false);

		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle, true);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final boolean lockedExpanded = widthMeasureSpecMode == MeasureSpec.EXACTLY;
		// An exact width stretches the tab row to the viewport; if the measured width changed, the
		// selected tab is re-centred.
		setFillViewport(lockedExpanded);

		final int oldWidthMeasured = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidthMeasured = getMeasuredWidth();

		final boolean layoutChanged = oldWidthMeasured != newWidthMeasured;

		if (lockedExpanded && layoutChanged) {
			setCurrentItem(mSelectedTabIndex);
		}
	}

	/**
	 * Posted so the tab's position is read after layout; the offset centres the tab, and a newer
	 * request cancels an older pending one.
	 */
	private void animateToTab(int tabIndex) {
		final View tabView = mTabLayout.getChildAt(tabIndex);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				final int scrollX = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollX, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	private void addTab(int index, CharSequence text) {
		View tabView = LayoutInflater.from(mContext).inflate(R.layout.view_tab_indicator, null);
		tabView.setTag(Integer.valueOf(index));
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);

		TextView tabTextView = (TextView) tabView.findViewById(R.id.textView);

		if (text != null) {
			tabTextView.setText(text.toString());
			tabTextView.setVisibility(View.VISIBLE);
		}
		else {
			tabTextView.setVisibility(View.GONE);
		}
		// Zero width with weight 1 splits the row equally among all tabs.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setDataAdapter(TabPageAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/**
	 * setDataAdapter() must come first. A selection past the end moves to the last tab, or to -1
	 * when empty, where no tab is selected.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}

		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	/**
	 * Stores item as given; only the matching child, if any, is marked selected and scrolled to.
	 */
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = i == item;
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Clears every pending task on mHandler, which only carries the autoscroll.
			mHandler.removeCallbacksAndMessages(null);
			break;

		case MotionEvent.ACTION_UP:
			mHandler.postDelayed(autoscrollRunnable, AUTOSCROLL_TIME);
			break;
		}

		return super.onTouchEvent(event);
	}

	public interface OnTabChangedListener {
		/**
		 * Callback interface invoked when a tab is selected.
		 * 
		 * @param position - Position index of the newly selected tab.
		 */
		void onTabChanged(int position);
	}

}
