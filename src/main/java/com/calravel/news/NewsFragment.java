/*
 * Shows news for the selected stream as an expandable list: each group is one of the station's
 * news feeds and each child is one of that feed's segments. Choosing a tab, including the initial
 * choice made in onActivityCreated, calls reloadNews, which clears the list when the station
 * changes and starts updateNewsFeeds. Feeds are fetched one at a time: downloadNextNewsFeed starts
 * a DownloadNewsSegmentsTask for the next index, and that task's onPostExecute adds the result and
 * calls downloadNextNewsFeed again. When every feed is done, the finishing step saves a timestamp
 * in the "news" preferences, so unforced updates within fifteen minutes are skipped, and the
 * refresh menu item is shown again.
 */
package com.calravel.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.app.BaseFragment;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.FragmentNewsBinding;
import com.calravel.model.LiveFeeds;
import com.calravel.pma.feature.main.ui.PagedTabsView;
import com.calravel.pma.feature.main.ui.StreamPickerAdapter;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class NewsFragment extends BaseFragment
		implements PagedTabsView.OnTabSelectListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	public static final String TAG = "NewsActivity";
	/**
	 * Minimum age of the stored download time before an unforced updateNewsFeeds fetches again.
	 */
	public static final long DOWNLOAD_INTERVAL_MILLIS = TimeUtils.minutes(15);
	/**
	 * Preferences key for the time the last full pass finished; it is one value shared by all
	 * stations.
	 */
	public static final String LAST_NEWS_DOWNLOAD = "lastNewsDownload";

	private PauseOnScrollListener mPauseListener;
	/**
	 * Feeds collected by the current download pass, in feed order; updateNewsFeeds swaps in a
	 * fresh list instead of clearing this one.
	 */
	private ArrayList<NewsFeedModel> newsFeeds = new ArrayList<NewsFeedModel>();
	private ExpandedNewsAdapter expandedNewsAdapter;
	/**
	 * False from a station switch until that station's last feed is done. While it is false, each
	 * finished feed goes to the adapter at once, and it also decides whether a newly built menu
	 * shows the refresh item.
	 */
	private boolean mIsListDataAvailable;
	private MenuItem mRefreshMenuItem;
	private Station mCurrentStation;
	private SharedPreferences mSharedPreferences;
	/**
	 * The single in-flight feed download. A new pass cancels it first, which stops the old chain,
	 * because a cancelled AsyncTask runs onCancelled instead of onPostExecute.
	 */
	private AsyncTask<Void, Void, ?> downloadTask;
	/**
	 * Index into the current station's feed list of the next feed to download.
	 */
	private int mCurrentUpdatingNewsFeedPosition;

	/**
	 * Set in onCreateView and nulled in onDestroyView, so later callbacks check it before touching
	 * views.
	 */
	private FragmentNewsBinding vb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vb = FragmentNewsBinding.inflate(inflater, container, false);
		return vb.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ActionBar actionBar = getActionBar();
		LangUtils.assertion(actionBar != null, "action bar is null");
		actionBar.setTitle(R.string.menu_news_title);

		// Image loading pauses during flings but not during ordinary scrolls.
		mPauseListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
		expandedNewsAdapter = new ExpandedNewsAdapter(requireContext(), newsFeeds);
		LangUtils.assertion(vb != null, "What a terrible failure! Called in onActivityCreated");
		vb.newsList.setOnScrollListener(mPauseListener);
		vb.newsList.setAdapter(expandedNewsAdapter);
		vb.newsList.setOnChildClickListener(this);
		vb.newsList.setOnGroupClickListener(this);
		vb.newsList.setVisibility(View.VISIBLE);
		vb.indicator.setDataAdapter(StreamPickerAdapter.getNewsInstance(), vb.pageIndicator);
		vb.indicator.setOnTabSelectListener(this);
		vb.indicator.setCurrentItem(StreamPickerAdapter.getNewsInstance().getSelectedIndex());
		// The tab strip is shown only when there is more than one news stream to pick.
		Ui.setDisplaying(vb.indicator, StreamPickerAdapter.getNewsInstance().getCount() > 1);

		// Must be set before the onTabSelect call below, because that call reaches
		// updateNewsFeeds, which reads the stored download time.
		mSharedPreferences = requireContext().getSharedPreferences("news", Context.MODE_PRIVATE);

		onTabSelect(StreamPickerAdapter.getNewsInstance().getSelectedIndex());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		vb = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.news_menu, menu);
		mRefreshMenuItem = menu.findItem(R.id.menu_refresh);
		final Drawable icon = mRefreshMenuItem.getIcon();
		// mutate gives this item its own drawable state, so the tint does not carry over to other
		// users of the same icon resource.
		icon.mutate();
		icon.setColorFilter(getResources().getColor(R.color.actionbar_icons), PorterDuff.Mode.MULTIPLY);
		mRefreshMenuItem.setIcon(icon);
		if (mIsListDataAvailable) {
			if (mRefreshMenuItem != null) {
				mRefreshMenuItem.setVisible(true);
			}
		} else {
			mRefreshMenuItem.setVisible(false);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A forced update fetches every feed again, even within the fifteen-minute interval.
			updateNewsFeeds(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (vb != null) {
			vb.indicator.notifyDataSetChanged();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides the refresh item so it cannot be tapped during a download; hideRefreshIndicator below
	 * makes it visible again.
	 */
	private void showRefreshIndicator() {
		if (getActivity() != null) {
			if (mRefreshMenuItem != null) {
				mRefreshMenuItem.setVisible(false);
			}
		}
	}

	private void hideRefreshIndicator() {
		if (getActivity() != null) {
			if (mRefreshMenuItem != null) {
				mRefreshMenuItem.setVisible(true);
			}
		}
	}

	/**
	 * Acts only when the station's id differs from the one shown, or when none is shown yet, so
	 * picking the same tab again does not fetch again.
	 */
	private void reloadNews(final Station station) {
		if (mCurrentStation == null || mCurrentStation.getId() != station.getId()) {
			if (vb != null) {
				vb.progressBar.setVisibility(View.VISIBLE);
			}
			mCurrentStation = station;
			if (mCurrentStation != null) {
				// Empties the list at once so the previous station's news is not shown while the
				// new station loads.
				expandedNewsAdapter.setNewsFeeds(new ArrayList<NewsFeedModel>());
				expandedNewsAdapter.notifyDataSetChanged();
				// With fewer than 25 segments per feed, the groups show an arrow and open a
				// category screen when clicked (see onGroupClick).
				if (mCurrentStation.getNewsFeedsSegmentsToDisplay() < 25) {
					expandedNewsAdapter.setArrowShowed(true);
				}
			}
			showRefreshIndicator();
			updateNewsFeeds(true);
			mIsListDataAvailable = false;
		}
	}

	/**
	 * force skips the interval check; otherwise a fetch happens only when more than fifteen
	 * minutes have passed since the stored time. Example: with a stored time 10 minutes ago and
	 * force false, this only hides the progress bar and keeps the current list.
	 */
	private void updateNewsFeeds(boolean force) {
		if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
			downloadTask.cancel(true);
		}

		// 0 when nothing is stored, so the first unforced call always downloads.
		Long lastTimeUpdated = mSharedPreferences.getLong(LAST_NEWS_DOWNLOAD, 0);
		if (System.currentTimeMillis() - lastTimeUpdated > DOWNLOAD_INTERVAL_MILLIS || force) {
			newsFeeds = new ArrayList<NewsFeedModel>();
			showRefreshIndicator();
			if (mRefreshMenuItem != null) {
				mRefreshMenuItem.setVisible(false);
			}
			mCurrentUpdatingNewsFeedPosition = 0;
			downloadNextNewsFeed();
		} else {
			if (vb != null) {
				vb.progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each call either starts the task for the feed at mCurrentUpdatingNewsFeedPosition and moves
	 * the index forward, or, once the index reaches the feed count, finishes the pass. Example:
	 * with 3 feeds, the calls start tasks for 0, 1 and 2, and the fourth call finishes.
	 */
	private void downloadNextNewsFeed() {
		// Once the fragment is detached, the chain stops and no download time is saved.
		if (getActivity() != null) {
			if (mCurrentUpdatingNewsFeedPosition < mCurrentStation.getNewsFeeds().size()) {
				final NewsFeedModel newsFeedModel = new NewsFeedModel();
				newsFeedModel.title = mCurrentStation.getNewsFeeds().get(mCurrentUpdatingNewsFeedPosition).getTitle();
				newsFeedModel.url = mCurrentStation.getNewsFeeds().get(mCurrentUpdatingNewsFeedPosition).getUrl();
				downloadTask = new DownloadNewsSegmentsTask(newsFeedModel, mCurrentStation);
				downloadTask.execute();
				mCurrentUpdatingNewsFeedPosition++;
			} else {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putLong(LAST_NEWS_DOWNLOAD, System.currentTimeMillis());
				editor.commit();
				expandedNewsAdapter.setNewsFeeds(newsFeeds);
				mIsListDataAvailable = true;
				hideRefreshIndicator();
				if (vb != null) {
					vb.progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Positions map straight into the adapter's data: group to feed, child to segment.
		final Segment segment = expandedNewsAdapter.getData().get(groupPosition).segments.get(childPosition);
		SegmentDetailsActivity.start(v.getContext(), segment);
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Same threshold that turned on the group arrow; the group position is passed as the
		// category id, along with the current tab.
		if (mCurrentStation.getNewsFeedsSegmentsToDisplay() < 25) {
			Integer idCategory = groupPosition;
			int tabNumber = StreamPickerAdapter.getNewsInstance().getSelectedIndex();
			NewsCategoryActivity.start(v.getContext(), idCategory, tabNumber);
		}
		// Returning false lets the list still expand or collapse the group.
		return false;
	}

	/**
	 * Fetches one feed's segments off the main thread, then adds the feed to newsFeeds and
	 * triggers the next download.
	 */
	private class DownloadNewsSegmentsTask extends AsyncTask<Void, Void, NewsFeedModel> {
		private final NewsFeedModel newsFeedModel;
		private final Integer limit;

		public DownloadNewsSegmentsTask(NewsFeedModel newsFeedModel, Station station) {
			this.newsFeedModel = newsFeedModel;
			this.limit = station.getNewsFeedsSegmentsToDisplay();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NewsFeedModel doInBackground(Void... params) {
			String feedUrl = newsFeedModel.url;
			if (LangUtils.isNotEmpty(feedUrl)) {
				try {
					// A malformed URL only logs a warning and leaves segments unchanged; an empty
					// URL sets segments to null.
					newsFeedModel.segments = LiveFeeds.fetchNews(new URL(feedUrl), null, 0, limit, null, null);
				} catch (MalformedURLException e) {
					Log.w(TAG, "Invalid feedUrl format " + feedUrl, e);
				}
			} else {
				newsFeedModel.segments = null;
			}
			// The result is unused; onPostExecute works on the task's own newsFeedModel.
			return null;
		}

		@Override
		protected void onPostExecute(NewsFeedModel result) {
			if (vb != null) {
				// Shown when this feed has no segments; each finished feed sets it again, so the
				// last feed of a pass decides its final state.
				Ui.setDisplaying(vb.connectionProblemLayout, newsFeedModel.segments == null);
			}

			// Builds the adapter here if none exists yet, using the same arrow rule as reloadNews.
			if (expandedNewsAdapter == null) {
				expandedNewsAdapter = new ExpandedNewsAdapter(requireContext(), newsFeeds);
				if (mCurrentStation.getNewsFeedsSegmentsToDisplay() < 25) {
					expandedNewsAdapter.setArrowShowed(true);
				}
				if (vb != null) {
					vb.newsList.setAdapter(expandedNewsAdapter);
				}
			}
			newsFeeds.add(newsFeedModel);
			// During the first pass after a station switch, the list grows as each feed arrives;
			// during a later refresh, the adapter gets nothing until downloadNextNewsFeed hands
			// over the whole new list.
			if (!mIsListDataAvailable) {
				expandedNewsAdapter.setNewsFeeds(newsFeeds);
				expandedNewsAdapter.notifyDataSetChanged();
			}

			downloadNextNewsFeed();
		}

	}

	@Override
	public void onTabSelect(int position) {
		// Stores the choice in the shared picker before loading that stream's station.
		StreamPickerAdapter.getNewsInstance().setSelectedIndex(position);
		reloadNews(StreamPickerAdapter.getNewsInstance().get(position));
	}

}
