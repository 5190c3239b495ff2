/*
 * Shows one news feed as a plain list. start() puts the feed index and the tab index into the
 * intent. onCreate finds the tab's station and that feed, fetches its segments on an io thread and
 * fills the list on the main thread. Tapping a row opens the segment's detail screen. The fetch is
 * disposed in onDestroy so a late result cannot reach a destroyed activity.
 */
package com.calravel.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.calravel.App;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.app.BaseActivity;
import com.calravel.model.LiveFeeds;
import com.calravel.pma.feature.main.ui.StreamPickerAdapter;
import com.calravel.rbm.data.NewsFeed;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * All segments of one news feed (a category of the News screen) of the station of a news tab.
 */
public class NewsCategoryActivity extends BaseActivity {
    private static final String EXTRA_CATEGORY = key(NewsCategoryActivity.class, "CATEGORY");
    private static final String EXTRA_TAB = key(NewsCategoryActivity.class, "TAB");

    private Disposable request;

    /**
     * categoryIdx indexes the station's news feeds; tab indexes StreamPickerAdapter's news
     * stations.
     */
    public static void start(Context context, int categoryIdx, int tab) {
        context.startActivity(new Intent(context, NewsCategoryActivity.class)
                .putExtra(EXTRA_CATEGORY, categoryIdx)
                .putExtra(EXTRA_TAB, tab));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        // A missing tab extra defaults to 0, the first news station.
        Station station = StreamPickerAdapter.getNewsInstance().get(getIntent().getIntExtra(EXTRA_TAB, 0));
        List<NewsFeed> feeds = station.getNewsFeeds();
        int category = getIntent().getIntExtra(EXTRA_CATEGORY, 0);
        // If the category index is past the end of the feed list, for example because the feeds
        // shrank after the intent was built, the activity closes; the return keeps the code below
        // from running on a finished activity.
        if (category >= feeds.size()) {
            finish();
            return;
        }
        NewsFeed feed = feeds.get(category);
        // Whether there is an action bar depends on the theme, so it is checked for null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(feed.getTitle());
        }

        // An invalid feed url makes new URL throw, and that error, like any fetch error, reaches
        // the second subscribe callback and is shown as a toast with its message.
        request = Single.fromCallable(() -> {
                    List<Segment> segments = LiveFeeds.fetchNews(new URL(feed.getUrl()), null, 0, null, null, null);
                    // A null result becomes an empty list, so the adapter and the click handler
                    // always get a list.
                    return segments == null ? new ArrayList<Segment>() : segments;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(segments -> {
                    listView.setAdapter(new SegmentsAdapter(this, segments));
                    // The handler reads from the same list the adapter shows, so a row's position
                    // maps to its segment.
                    listView.setOnItemClickListener((parent, view, position, id) ->
                            SegmentDetailsActivity.start(view.getContext(), segments.get(position)));
                }, e -> App.toast(e.getMessage()));
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            // request stays null when onCreate finished early, so it is checked before disposing.
            request.dispose();
        }
        super.onDestroy();
    }

    private static class SegmentsAdapter extends ArrayAdapter<Segment> {
        SegmentsAdapter(Context context, List<Segment> segments) {
            super(context, com.calravel.R.layout.item_segment, segments);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused and only rebound through the shared bindSegment.
            View row = convertView != null ? convertView
                    : android.view.LayoutInflater.from(getContext()).inflate(com.calravel.R.layout.item_segment, parent, false);
            ExpandedNewsAdapter.bindSegment(row, getItem(position));
            return row;
        }
    }
}
