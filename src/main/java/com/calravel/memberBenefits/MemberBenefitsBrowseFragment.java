/*
 * Shows the member-card benefits for one category and one tab, loaded through a MemberCardFeed
 * that reports back through onMemberCardFeedLoadingFinished. onActivityCreated reads the tab and
 * the category code from the fragment arguments. onStart starts a load, and onStop clears the
 * pending permission and location subscriptions held in mRequests. The All tab loads at once.
 * Nearby first asks for location permission, then loads with the first location fix, and every
 * other tab shows the empty message. The search action swaps in a new query-based feed on each
 * submit or text change.
 */
package com.calravel.memberBenefits;

import solvevia.android.location.LocationProvider;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.solvevia.android.app.Permissions;
import com.solvevia.android.util.Ui;
import com.solvevia.lang.LangUtils;
import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.memberBenefits.adapters.MemberCardAdapter;
import com.calravel.pra.memberbenefits.api.MemberCardBenefit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class MemberBenefitsBrowseFragment extends BaseFragment implements MemberBenefitsFeedListener {

	public static final String EXTRA_TAB = "tab";
	private static final String TAG = MemberBenefitsBrowseFragment.class.getSimpleName();
	/**
	 * Holds the permission and location subscriptions. onStop uses clear(), not dispose(), so the
	 * container stays usable and a later onStart can add to it again.
	 */
	private final CompositeDisposable mRequests = new CompositeDisposable();

	public enum Tabs {All, Promotion, Nearby, MostLiked}

	/**
	 * This is the current feed, replaced on every load or search. Its isFirst() decides whether
	 * the adapter is rebuilt or appended to.
	 */
	@Nullable private MemberCardFeed memberCardFeed;

	private String mCategoryCode;

	private Tabs mTab;

	@Nullable private MemberCardAdapter memberCardAdapter;

	private ListView listView;
	private ProgressBar progressBar;
	private View footer;
	private final SearchQueryTextListener onQueryTextListener = new SearchQueryTextListener();
	private final SearchQueryExpandListener onSearchExpandListener = new SearchQueryExpandListener();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_member_benefits_browse, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getArguments();
		// valueOf throws if the argument is missing or is not a Tabs constant name, so the host
		// must always put a Tabs name under EXTRA_TAB.
		mTab = Tabs.valueOf(extras.getString(EXTRA_TAB));
		// The key matches MemberBenefitsBrowseTabActivity.EXTRA_CATEGORY_CODE, which reaches these
		// arguments because the activity copies its intent extras.
		mCategoryCode = extras.getString("categoryCode");
		progressBar = findView(R.id.progress_bar);
		listView = findView(R.id.memberBenefitsList);

		// The footer is inflated once with no parent and reused, so the add and remove calls below
		// always refer to the same instance.
		footer = View.inflate(getContext(), R.layout.video_footer, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list reloads on every start, including when a detached tab is shown again.
		loadListViewData();
	}

	@Override public void onStop() {
		super.onStop();
		mRequests.clear();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves the search item as the only entry this fragment adds.
		menu.clear();
		addSearch(menu, getString(R.string.search_hint), onQueryTextListener, onSearchExpandListener);
	}

	private void addSearch(final Menu menu, final CharSequence text, SearchView.OnQueryTextListener listener, MenuItemCompat.OnActionExpandListener expandListener) {
		SearchView searchView = new SearchView(getActionBar().getThemedContext());
		searchView.setQueryHint(text);
		searchView.setOnQueryTextListener(listener);

		MenuItem searchItem = menu.add(getString(R.string.member_benefits_search));
		searchItem.setIcon(R.drawable.abc_ic_search_api_material);
		searchItem.setActionView(searchView);
		// With collapse-action-view set, the item expands into the SearchView, and collapsing it
		// fires onMenuItemActionCollapse.
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);
	}

	private class SearchQueryTextListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// An empty submit returns false and starts no search.
			if(LangUtils.isEmpty(query))
				return false;
			performSearchBenefits(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Every non-empty keystroke starts a new search. Deleting all text returns false and
			// triggers no reload.
			if (newText.length() > 0) {
				performSearchBenefits(newText);
				return true;
			} else {
				return false;
			}
		}
	}

	private class SearchQueryExpandListener implements MenuItemCompat.OnActionExpandListener {
		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			// Collapsing the search view reruns the search with an empty query string.
			performSearchBenefits("");
			return true;
		}
	}

	void performSearchBenefits(String query) {
		try {
			// Only the newest search's feed stays in memberCardFeed. Searches pass empty latitude
			// and longitude strings, unlike the Nearby path.
			if(memberCardFeed != null){
				memberCardFeed.cancel();
			}
			memberCardFeed = new MemberCardFeed(this);
			memberCardFeed.loadBusiness("", "", mCategoryCode, query);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Unable to perform search", e);
		}
	}

	public void loadListViewData() {
		// Existing rows are dropped before a reload begins.
		if (memberCardAdapter != null)
			memberCardAdapter.clear();
		try {
			showProgress();
			// The feed is created before branching because the Nearby path uses it later in
			// onLocationFound, after the asynchronous permission and location steps.
			memberCardFeed = new MemberCardFeed(this);
			if (mTab == Tabs.All) {
				memberCardFeed.loadBusiness("", "", mCategoryCode);
			} else if (mTab == Tabs.Nearby) {
				loadNearbyBenefits();
			} else {
				// Tabs other than All and Nearby have no loader, so they end with the progress bar
				// hidden and the no-businesses message.
				hideProgress();
				showEmptyView();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to get business url", e);
		}
	}

	private void loadNearbyBenefits() {
		// A granted permission leads to requestLocation. A refusal leads to the
		// location-not-available message.
		mRequests.add(
				Permissions.locations().on(requireActivity()).subscribe(this::onPermissionGranted, this::onPermissionFail)
		);
	}

	private void onPermissionGranted() {
		requestLocation();
	}

	private void onPermissionFail(Throwable error) {
		hideProgress();
		showEmptyMessageOrGone(getString(R.string.member_benefits_location_not_available));
	}

	private void requestLocation() {
		// firstElement takes just one fix and then completes, so each request triggers at most one
		// load.
		Disposable disposable = LocationProvider.locations(getActivity())
									  .firstElement()
									  .subscribe(this::onLocationFound, this::onLocationError);
		mRequests.add(disposable);
	}

	private void onLocationFound(Location location) {
		// Coordinates are passed as decimal strings; for example, a latitude of 1.3521 becomes
		// "1.3521".
		memberCardFeed.loadBusiness(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), mCategoryCode);
	}

	private void onLocationError(Throwable error) {
		hideProgress();
		showEmptyMessageOrGone(getString(R.string.member_benefits_location_not_available));
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMemberCardFeedLoadingFinished(ArrayList<MemberCardBenefit> list) {
		// Feed results can arrive after the fragment has left its activity, so they are dropped in
		// that case.
		if (getActivity() == null)
			return;

		// The scroll position is saved here and restored by setSelection at the end, because
		// resetting the adapter moves the list.
		int index = listView.getFirstVisiblePosition();
		// The adapter is detached before the footer changes, since older Android versions only
		// accept addFooterView before setAdapter.
		listView.setAdapter(null);
		// A batch of 50 or more gets the footer; for example, 50 items add it and 49 remove it.
		// The count check keeps it from being added twice.
		if (list.size() >= 50) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footer);
			}
		} else {
			if (listView.getFooterViewsCount() > 0)
				listView.removeFooterView(footer);
		}

		// A new adapter is built for the feed's first batch or when none exists. Later batches are
		// appended to the existing one.
		if (memberCardAdapter == null || memberCardFeed.isFirst()) {
			memberCardAdapter = new MemberCardAdapter(getActivity(), list);
		} else {
			memberCardAdapter.addBusiness(list);
		}

		// Nearby results are re-sorted after every batch, including appended ones.
		if (mTab == Tabs.Nearby)
			memberCardAdapter.sortByDistance();
		listView.setAdapter(memberCardAdapter);
		listView.setOnItemClickListener(new OnBenefitClickListener(memberCardFeed, "MemberCard Browse Business View"));
		hideProgress();
		// If the first item's status is "FAILED" (any case), the list is treated as failed even
		// when the adapter holds that one row.
		boolean emptyOrFailed = memberCardAdapter.getCount() == 0 || (LangUtils.isNotEmpty(list) && list.get(0).status.equalsIgnoreCase("failed"));
		if (emptyOrFailed) {
			listView.setVisibility(View.GONE);
			showEmptyView();
		} else {
			listView.setVisibility(View.VISIBLE);
			hideEmptyView();
		}
		listView.setSelection(index);
	}

	private void hideEmptyView() {
		showEmptyMessageOrGone(null);
	}

	private void showEmptyView() {
		showEmptyMessageOrGone(getString(R.string.member_benefits_no_businesses_found));
	}

	/**
	 * hideEmptyView passes null and showEmptyView passes the message. Nothing happens before the
	 * view exists.
	 */
	private void showEmptyMessageOrGone(@Nullable CharSequence msg) {
		View view = getView();
		if (view != null) {
			Ui.setTextOrGone(view, R.id.noBusinessTextView, msg);
		}
	}

	protected int getMenuRes() {
		return R.menu.blank_menu;
	}
}
