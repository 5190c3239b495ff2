/*
 * Shows one tab per adapter position in a horizontal strip and keeps the selected tab scrolled to
 * the centre. Setting or refreshing the adapter rebuilds every tab view, tagging each with its
 * position; clicks read that tag to select the tab and notify the listener. Scrolling is done by a
 * posted runnable, which is cancelled and reposted as the view detaches and attaches. A finger
 * lift schedules the strip to scroll back to the selected tab five seconds later, and a new touch
 * cancels that.
 */
package com.calravel.pma.feature.main.ui;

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

	private static final int AUTOSCROLL_TIME = 5000;

	private final IcsLinearLayout mTabLayout;
	/**
	 * Pending centring runnable, or null once it has run; kept so a newer request or a detach can
	 * cancel it.
	 */
	private Runnable mTabSelector;
	private OnTabChangedListener mListener;
	private TabPageAdapter adapter;
	private int mSelectedTabIndex;
	private Context mContext;

	private Handler mHandler;

	public interface OnTabChangedListener {
		void onTabChanged(int i);
	}

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The old index is read before setCurrentItem overwrites it, so the listener fires
			// only when the tab actually changes.
			final int oldTabIndex = mSelectedTabIndex;
			final int newTabIndex = ((Integer) view.getTag()).intValue();
			setCurrentItem(newTabIndex);
			if (mListener != null && oldTabIndex != newTabIndex)
				mListener.onTabChanged(newTabIndex);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
		mContext = context;
	}

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mListener = listener;
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHandler = new Handler();
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new IcsLinearLayout(context,
				R.attr.vpiTabPageIndicatorStyle, true);
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact width makes the strip fill the viewport; when that width changes, the selected
		// tab is centred again.
		final boolean lockExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		setFillViewport(lockExpanded);
		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();
		if (lockExpanded && oldWidth != newWidth) {
			setCurrentItem(mSelectedTabIndex);
		}
	}

	private void animateToTab(final int tabIndex) {
		final View tabView = mTabLayout.getChildAt(tabIndex);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				// Centres the tab: with tab left 400, tab width 100 and strip width 300, the
				// scroll position is 400 - (300 - 100) / 2 = 300.
				final int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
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
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View indicatorView = inflater.inflate(R.layout.view_tab_indicator, null);
		indicatorView.setTag(index);
		indicatorView.setFocusable(true);
		indicatorView.setOnClickListener(mTabClickListener);

        final TextView textView = indicatorView.findViewById(R.id.textView);
        if(text != null) {
            textView.setText(text.toString());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Zero width with weight 1 gives each tab an equal share when the strip fills the
        // viewport.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

		mTabLayout.addView(indicatorView, params);
	}

	public void setDataAdapter(TabPageAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/**
	 * Requires an adapter to have been set. A stored index past the end is clamped, so with 3 tabs
	 * index 5 becomes 2; with no tabs it is left unchanged.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		int N = adapter.getCount();

		for (int i = 0; i < N; i++) {
			addTab(i, this.adapter.getPageTitle(i));
		}

		if (N > 0 && mSelectedTabIndex >= N) {
			mSelectedTabIndex = N - 1;
		}

		setCurrentItem(mSelectedTabIndex);

		requestLayout();
	}

	/**
	 * Set the current tab.
	 * */
	public void setCurrentItem(int item) {
		// An index with no matching tab still gets stored, but no tab is marked selected and no
		// scroll happens.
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
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Clears every pending callback on this handler, which here only carries the
			// autoscroll runnable.
			mHandler.removeCallbacksAndMessages(null);
			break;
		case MotionEvent.ACTION_UP:
			mHandler.postDelayed(autoscrollRunnable, AUTOSCROLL_TIME);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private Runnable autoscrollRunnable = new Runnable() {

		@Override
		public void run() {
			// Skips the scroll when the stored index has no tab view.
			if (mTabLayout.getChildAt(mSelectedTabIndex) != null) {
				animateToTab(mSelectedTabIndex);
			}
		}
	};

}
