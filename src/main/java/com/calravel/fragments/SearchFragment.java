/*
 * Runs keyword searches for segments and shows the results page by page in a list. Submitting a
 * query resets the offset and starts a background SearchTask. When a trailing "more" row is
 * present, tapping it advances the offset by PORTION_SIZE and starts another task that appends
 * results. Results, the no-result message and the "more" row share one ArrayAdapter of Object, so
 * rows are told apart by type and by string comparison with mMoreItem. The fields mLoadedSize and
 * mSearchText carry paging state from one task to the next.
 */
package com.calravel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.app.BaseFragment;
import com.calravel.dao.DAOException;
import com.calravel.exception.ExceptionHandler;
import com.calravel.model.rbm.data.Segment;
import com.calravel.pra.metrics.Metrics;
import com.calravel.utils.DialogUtils;
import com.calravel.rbm.impl.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {

    /**
     * Page size used both for the service request and for the number of rows added per result.
     */
    private static final int PORTION_SIZE = 20;
    private static final String TAG = "SearchActivity";
    private SearchView mSearchView;
    private ListView mListView;
    /**
     * Offset of the next page to request; zero for a new search.
     */
    private int mLoadedSize;
    /**
     * Text of the trailing "more" row, compared by value to recognise that row.
     */
    private String mMoreItem;
    private MenuItem mSearchMenuItem;
    private String mSearchText;
    private SearchResultAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records one search-selected user action each time the activity is created.
        Metrics.getInstance().sendMetrics(getActivity(), Metrics.Action.Type.UserAction, Metrics.Action.User.SelectSearch, 1);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        getActionBar().setTitle(R.string.menu_search_title);

        initList();
    }

    @Override
    protected int getMenuRes() {
        return R.menu.search_menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // A new SearchView is built and attached on every menu preparation, replacing the previous
        // action view.
        mSearchView = new SearchView(getActionBar().getThemedContext());
        mSearchView.setQueryHint(getString(R.string.enter_keywords_hint));
        mSearchView.setOnQueryTextListener(onQueryTextListener);

        mSearchMenuItem = menu.findItem(R.id.menu_search);
        mSearchMenuItem.setIcon(R.drawable.abc_ic_search_api_material);
        mSearchMenuItem.setActionView(mSearchView);
        mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Open expanded search panel after 700ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchMenuItem.expandActionView();
            }
        }, 700);
    }

    private void initList() {
        mListView = (ListView) getActivity().findViewById(R.id.list);

        // An existing adapter is reattached, so earlier results stay in the list.
        if (mAdapter == null) {
            mAdapter = new SearchResultAdapter(getActivity(), R.layout.program_list_item, new ArrayList<Object>());
        }

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A Segment opens its details screen. Any other item is a String, and only the
                // "more" text loads the next page, so tapping the no-result row does nothing.
                Object item = mListView.getAdapter().getItem(position);
                if (item instanceof Segment) {
                    SegmentDetailsActivity.start(getActivity(), (Segment) item);
                }
                else if (mMoreItem.equals(item.toString())) {
                    loadMore();
                }
            }

        });

        // Assigned after the click listener is attached but before any click can reach it.
        mMoreItem = getResources().getString(R.string.search_more);
    }

    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {

        // Typing alone does not search; returning false leaves the default handling in place.
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            // An empty query is ignored and reported as not handled. A non-empty query is kept for
            // later loadMore calls.
            if (query.length() > 0) {
                mSearchText = query;
                performSearch(query);
                mSearchView.clearFocus();
                return true;
            }
            return false;
        }
    };

    private void loadMore() {
        // The offset is advanced before the task starts, so the task reads the next page's offset.
        // Example: after a first page at offset 0, this requests offset 20.
        mLoadedSize += PORTION_SIZE;
        new SearchTask(true).execute(mSearchText);
    }

    private void performSearch(String query) {
        mLoadedSize = 0;
        new SearchTask(false).execute(query);
    }

    /**
     * Adds at most PORTION_SIZE segments, and adds a "more" row only when the list held more than
     * that. Example: 25 segments add 20 rows plus "more"; exactly 20 segments add 20 rows and no
     * "more" row.
     */
    private void addToAdapter(List<Segment> list) {
        int listSize = PORTION_SIZE;
        int fullSize = list.size();
        boolean addMore = false;
        if (fullSize > PORTION_SIZE) {
            addMore = true;
            listSize = PORTION_SIZE;
        }
        else {
            listSize = fullSize;
        }
        for (int i = 0; i < listSize; i++) {
            mAdapter.add(list.get(i));
        }
        if (addMore) {
            // The added marker is the same String stored in mMoreItem, so a later
            // remove(mMoreItem) finds it.
            mAdapter.add(mMoreItem);
        }
    }

    public class SearchResultAdapter extends ArrayAdapter<Object> {

        protected LayoutInflater inflater;

        public SearchResultAdapter(Context context, int textViewResourceId, List<Object> objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            Object programOrMore = getItem(position);
            // Each row is inflated fresh, and the item's type picks the layout.
            if (programOrMore instanceof Segment) {
                view = inflater.inflate(R.layout.segment_item, null);

                Segment p = (Segment) programOrMore;
                TextView segmentTitle = (TextView) view.findViewById(R.id.segment_title);
                segmentTitle.setText(p.getTitle());

                TextView description = (TextView) view.findViewById(R.id.segment_description);
                // The description is the air date in the search format, two spaces, then the
                // program title.
                String searchDate = TimeUtils.getSearchDateFormat().format(p.getAirDate());
                String result = searchDate + "  " + p.getProgram().getTitle();
                description.setText(result);
            }
            else if (programOrMore.equals(mMoreItem)) {
                view = inflater.inflate(R.layout.segment_item, null);
                TextView segmentTitle = (TextView) view.findViewById(R.id.segment_title);
                segmentTitle.setText(mMoreItem);
            }
            else {
                // Remaining strings, such as the no-result message, use program_list_item, whose
                // root view is cast to TextView.
                view = inflater.inflate(R.layout.program_list_item, null);
                TextView programName = (TextView) view;
                programName.setText(programOrMore.toString());
            }

            return view;
        }

    }

    /**
     * One task is created per search or page load; isLoadMore chooses whether its results replace
     * or extend the list.
     */
    private class SearchTask extends AsyncTask<String, Void, List<Segment>> {

        private DAOException exception;
        private final boolean isLoadMore;
        private ProgressDialog progressDialog;

        public SearchTask(boolean isMoreRequested) {
            isLoadMore = isMoreRequested;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected List<Segment> doInBackground(String... params) {
            String query = params[0];

            try {
                Log.i(TAG, "search by keywords: " + query);
                // Asks for PORTION_SIZE segments starting at offset mLoadedSize. On a
                // DAOException, the exception is kept for onPostExecute and the method returns
                // null.
                return App.getStationsService().searchSegments(query, mLoadedSize, PORTION_SIZE);
            }
            catch (DAOException e) {
                exception = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Segment> result) {
            // Exceptions raised by dismiss are printed and ignored, so the results are still
            // applied.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (result != null) {
                if (isLoadMore) {
                    // The old "more" row is removed before appending, so at most one "more" row
                    // sits at the end.
                    mAdapter.remove(mMoreItem);
                    addToAdapter(result);
                }
                else {
                    mAdapter.clear();
                    // A new search with no hits shows a single message row instead of segments.
                    if (result.size() == 0) {
                        mAdapter.add(getResources().getString(R.string.no_search_result));
                    }
                    else
                        addToAdapter(result);
                }
            }
            else {
                // A null result with no stored exception leaves the list unchanged.
                if (exception != null) {
                    ExceptionHandler.handle(getActivity(), exception);
                }
            }
            super.onPostExecute(result);
        }

    }

}
