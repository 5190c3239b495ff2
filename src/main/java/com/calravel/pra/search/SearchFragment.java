/*
 * Runs a keyword search whose paged results come from SearchViewModel and are listed through
 * SearchResultAdapter. Submitting the action-bar SearchView passes keywords to the view model,
 * whose results and loading flag are observed to refresh the list and a progress dialog. A toggle
 * group mirrors the view model's station filter: filter changes set the checked button, and user
 * checks are written back, with the listener detached during programmatic updates. Clicking a
 * result hands its segment to OnSegmentClickHelper.
 */
package com.calravel.pra.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.base.MoreObjects;
import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.util.Ui;
import com.calravel.pma.app.navigation.OnSegmentClickHelper;
import com.calravel.pra.metrics.MetricsHelper;
import com.calravel.pra.search.SearchViewModel.Toggles;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.utils.DialogUtils;

/**
 * Search fragment.
 */
public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    private static final String TAG = "SearchFragment";

    private MaterialButtonToggleGroup toggleGroup;
    private SearchViewModel vm;
    private ProgressDialog progressDialog;
    private final SearchResultAdapter adapter = new SearchResultAdapter();
    private SearchView searchView;
    /** Callback for {@link MaterialButtonToggleGroup.OnButtonCheckedListener} */
    private final MaterialButtonToggleGroup.OnButtonCheckedListener toggleListener = (group, checkedId, isChecked) -> setStationToggle(checkedId, isChecked);

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Scoped to this fragment; these two observers need no views and use the fragment
        // lifecycle, while the filter observer waits for onActivityCreated because it touches the
        // toggle group.
        vm = new ViewModelProvider(this).get(SearchViewModel.class);

        vm.getSearchResults().observe(this, this::updateList);
        vm.getLoading().observe(this, this::displayProgress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);

        RecyclerView recyclerView = root.findViewById(R.id.list);
        DividerItemDecoration divider = new DividerItemDecoration(inflater.getContext(), RecyclerView.VERTICAL);
        Drawable drawable = divider.getDrawable();
        // SRC mode replaces the divider drawable's pixels with the configured color.
        drawable.setColorFilter(Res.color(R.color.search_item_divider), PorterDuff.Mode.SRC);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        final StationLayout search = new StationLayout();
        search.setHeaderTitle(Res.str(R.string.menu_search_title));

        final Station fakeSearchStation = MetricsHelper.createFakeSearchStation();
        // Each clicked segment is handled with a search-titled StationLayout and the station from
        // MetricsHelper.createFakeSearchStation.
        adapter.setOnItemClickListener(it -> OnSegmentClickHelper.handleSegmentClick(getContext(), search, it, fakeSearchStation));
        toggleGroup = root.findViewById(R.id.toggles);
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observed with the view lifecycle after onCreateView has set toggleGroup, so updates stop
        // when the view is destroyed.
        vm.stationFilter().observe(getViewLifecycleOwner(), this::updateToggleGroup);
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.menu_search_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from other menus do not remain next to the search item.
        menu.clear();

        inflater.inflate(R.menu.search_menu, menu);

        ActionBar actionBar = getActionBar();
        // The action bar's themed context makes the SearchView match the bar; without an action
        // bar the fragment's context is used.
        Context context = actionBar == null ? requireContext() : actionBar.getThemedContext();
        searchView = new SearchView(context);
        searchView.setQueryHint(getString(R.string.enter_keywords_hint));
        searchView.setOnQueryTextListener(this);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setIcon(R.drawable.abc_ic_search_api_material);
        searchItem.setActionView(searchView);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Expanded at once so the search field is open as soon as the menu is built.
        searchItem.expandActionView();

        View searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(v -> {
            if (vm != null) {
                // Clears the text without submitting it and lets the view model handle the reset.
                searchView.setQuery("", false);
                vm.onSearchClearClicked();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onSearchSubmit(query);
        // Returning true marks the submit as handled so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text changes are not handled; a search runs only on submit.
        return false;
    }

    /**
     * Unchecks are ignored so a switch between buttons, reported as the old one unchecked and the
     * new one checked, sets the filter once; any button other than the station toggle means ALL.
     */
    private void setStationToggle(int checkedId, boolean isChecked) {
        if (isChecked) {
            vm.setStationFilter(checkedId == R.id.toggle_search_station ? Toggles.THIS_STATION : Toggles.ALL);
        }
    }

    private void updateToggleGroup(Toggles toggle) {
        if (toggleGroup == null) return;

        // HIDE hides the group and removes all its checked listeners; any later non-HIDE value
        // adds toggleListener back.
        if (toggle == Toggles.HIDE) {
            Ui.setDisplaying(toggleGroup, false);

            toggleGroup.clearOnButtonCheckedListeners();
        } else {
            Ui.setDisplaying(toggleGroup, true);

            // unsubscribing so we won't get infinite loop.
            toggleGroup.removeOnButtonCheckedListener(toggleListener);
            // check() notifies attached listeners, which would write the filter back and fire this
            // observer again.
            toggleGroup.check(toggle == Toggles.THIS_STATION? R.id.toggle_search_station : R.id.toggle_search_all);
            toggleGroup.addOnButtonCheckedListener(toggleListener);
        }
    }

    private void updateList(PagedList<Segment> segments) {
        adapter.submitList(segments);
    }

    private void displayProgress(boolean load) {
        if(load) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    private void onSearchSubmit(String query) {
        vm.setKeywords(query);
        // Focus leaves the search field after the keywords are handed over.
        searchView.clearFocus();
    }

    private void showProgress() {
        hideProgress();
        progressDialog = DialogUtils.showProgressDialog(getActivity());
    }

    private void hideProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment.
        hideProgress();
        super.onDestroy();
    }

    @Override
    public String toString() {
        // No fields are added, so this prints only the class name with empty braces.
        return MoreObjects.toStringHelper(this).toString();
    }
}
