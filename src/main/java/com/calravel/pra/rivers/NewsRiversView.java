/*
 * Station view that shows static station layouts above a list of news river articles, plus a
 * progress bar and an empty/error text. It builds its own Presenter, and updateWith forwards each
 * station to it. The presenter calls back through the Rivers.View methods to swap adapters and
 * toggle visibility. A StationLayoutAdapter, once created, adds its views to this layout and is
 * paused and resumed as window visibility changes.
 */
package com.calravel.pra.rivers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevia.android.util.Ui;
import com.solvevia.android.view.UpdatableWith;
import com.calravel.R;
import com.calravel.adapters.stationlayout.StationLayoutAdapter;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;

import java.util.List;

public class NewsRiversView extends LinearLayout implements Rivers.View, UpdatableWith<Station> {

    private final ProgressBar mProgress;
    private final TextView mEmpty;
    private final RecyclerView mRecyclerView;
    /**
     * loadScreen returns early once mLoaded is set, so only the first station passed to updateWith
     * is loaded unless that flag is cleared.
     */
    public final Presenter mPresenter;
    /**
     * Null until showStaticStationLayouts first runs; both visibility branches check for that.
     */
    @Nullable private StationLayoutAdapter mStationLayoutAdapter;

    public NewsRiversView(Context context) {
        this(context, null);
    }

    public NewsRiversView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRiversView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The three lookups below depend on the inflated layout providing the progress, empty and
        // content ids.
        inflate(context, R.layout.view_news_rivers, this);
        setOrientation(VERTICAL);
        mProgress = (ProgressBar) findView(android.R.id.progress);
        mEmpty = (TextView) findView(android.R.id.empty);
        mRecyclerView = (RecyclerView) findView(android.R.id.content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setBackgroundColor(getResources().getColor(R.color.river_view_background));
        mPresenter = new Presenter(this);
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE and VISIBLE are handled; INVISIBLE leaves the adapter in its current state.
        switch (visibility) {
            case GONE:
                if (mStationLayoutAdapter != null) {
                    mStationLayoutAdapter.onPause();
                }
                break;
            case VISIBLE:
                if (mStationLayoutAdapter != null) {
                    mStationLayoutAdapter.onResume();
                }
                break;
        }
    }

    @Override public void setRiverItems(StationLayout stationLayout, List<Segment.ShortInfo> items) {
        mEmpty.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);
        // A fresh adapter is set on each call, so the presenter's first call with an empty list
        // clears any earlier items.
        mRecyclerView.setAdapter(new ArticleAdapter(stationLayout, items));
    }

    @Override public void showError(String errorMessage) {
        // Only the text is shown; the list keeps its visibility, so the error appears alongside
        // whatever is listed.
        mEmpty.setVisibility(VISIBLE);
        mEmpty.setText(errorMessage);
    }

    @Override public void showStaticStationLayouts(Station station, List<StationLayout> stationLayouts) {
        // Removes every child except the last, clearing views added by an earlier call; with a
        // single child it removes nothing.
        removeViews(0, getChildCount() - 1);
        if (mStationLayoutAdapter != null) {
            // The old adapter is paused before being replaced so it does not stay resumed after
            // losing its views.
            mStationLayoutAdapter.onPause();
        }
        mStationLayoutAdapter = new StationLayoutAdapter(getContext(), station, stationLayouts);
        mStationLayoutAdapter.onResume();
        mStationLayoutAdapter.populateAtopOf(this);
    }

    @Override public void showProgress() {
        mProgress.setVisibility(VISIBLE);
    }

    @Override public void hideProgress() {
        mProgress.setVisibility(GONE);
    }

    @Override public void updateWith(Station station) {
        mPresenter.loadScreen(station);
    }

    //region private
    @CheckResult private <T extends View> T findView(@IdRes int id) {
        return Ui.findView(this, id);
    }
    //endregion
}
