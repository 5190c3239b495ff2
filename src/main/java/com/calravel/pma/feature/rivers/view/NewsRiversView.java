/*
 * A vertical container that shows a station's static layouts above a RecyclerView of news-river
 * article cards. It obtains the activity-scoped NewsRiversViewModel and observes its three
 * LiveData streams. Segment state drives the progress bar, the error text or a new ArticleAdapter;
 * the scroll position scrolls the list; and layout updates rebuild the static views through a
 * StationLayoutAdapter. updateWith passes a station to the view model, which triggers those
 * updates. The StationLayoutAdapter is resumed and paused with window visibility.
 */
package com.calravel.pma.feature.rivers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.ViewNewsRiversBinding;
import com.calravel.pma.app.navigation.OnSegmentClickHelper;
import com.calravel.pma.core.view.StationLayoutAdapter;
import com.calravel.pma.feature.rivers.presenter.NewsRiversViewModel;
import com.calravel.rbm.data.AiringState;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import java.util.List;

public class NewsRiversView extends LinearLayout {

    public NewsRiversView(Context context) {
        this(context, null);
    }

    public NewsRiversView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRiversView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.binding = ViewNewsRiversBinding.inflate(LayoutInflater.from(context), this);
        setOrientation(LinearLayout.VERTICAL);

        binding.content.setLayoutManager(new LinearLayoutManager(getContext()));
        setBackgroundColor(getResources().getColor(R.color.river_view_background));

        FragmentActivity activity = Ctx.fragmentActivity(context);
        // Scoped to the activity, so views in the same activity share one instance and its loads.
        // The observers are tied to the activity's lifecycle, not to this view's attachment.
        final NewsRiversViewModel viewModel = new ViewModelProvider(activity).get(NewsRiversViewModel.class);
        viewModel.getSegments().observe(
                activity,
                computation -> computation
                        .doForRunning(this::showProgress)
                        .doIfFailure(this::showError)
                        .doIfSuccess(this::setNewsRiverItems));
        viewModel.getScrollPos().observe(activity, binding.content::scrollToPosition);
        viewModel.getLayouts()
                .observe(activity, tuple -> showStaticStationLayouts(tuple.first, tuple.second));
        this.viewModel = viewModel;
    }

    public void updateWith(Station station) {
        viewModel.loadScreen(station);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE and GONE are acted on; INVISIBLE leaves the adapter in its current state.
        switch (visibility) {
            case VISIBLE:
                if (mStationLayoutAdapter != null) {
                    mStationLayoutAdapter.onResume();
                }
                break;

            case GONE:
                if (mStationLayoutAdapter != null) {
                    mStationLayoutAdapter.onPause();
                }
                break;
        }
    }

    private void showProgress(boolean value) {
        Ui.setDisplaying(binding.progressBar, value);
    }

    private void setNewsRiverItems(NewsRiversViewModel.Segments riverItems) {
        final Context context = getContext();
        // A success hides the error text, while showError leaves the list as it is, so an earlier
        // list can stay visible under a later error.
        binding.empty.setVisibility(View.GONE);
        binding.content.setVisibility(View.VISIBLE);

        final ArticleAdapter articleAdapter = getArticleAdapter(context, riverItems.getStationLayout(), riverItems.getShortInfos());
        // Every success, including each periodic reload, installs a fresh adapter instead of
        // updating the existing one.
        binding.content.setAdapter(articleAdapter);
    }

    private void showError(String errorMsg) {
        binding.empty.setVisibility(View.VISIBLE);
        binding.empty.setText(errorMsg);
    }

    private void showStaticStationLayouts(Station station, List<StationLayout> layouts) {
        // Removes all children except the last one, clearing the views added by the previous
        // populateAtopOf before new ones are added.
        removeViews(0, getChildCount() - 1);
        // The previous adapter is paused before it is replaced, balancing the onResume it received
        // when it was created.
        if (mStationLayoutAdapter != null) {
            mStationLayoutAdapter.onPause();
        }
        mStationLayoutAdapter = new StationLayoutAdapter(getContext(), station,
                layouts);
        mStationLayoutAdapter.onResume();
        mStationLayoutAdapter.populateAtopOf(NewsRiversView.this);
    }

    private final ViewNewsRiversBinding binding;
    private final NewsRiversViewModel viewModel;
    private StationLayoutAdapter mStationLayoutAdapter;

    public static ArticleAdapter getArticleAdapter(Context context, StationLayout stationLayout, List<Segment.ShortInfo> segments) {
        final ArticleAdapter.OnItemClickListener listener = info -> {
            // filterNot drops ENABLED, so a present result means the item has some other airing
            // state: a toast is shown and the click stops there. Items with no airing state, or
            // with ENABLED, go on to the segment click handler.
            if (AiringState.now(info)
                    .filterNot(AiringState.ENABLED::equals)
                    .executeIfPresent(x -> App.toast(R.string.river_card_not_enabled_message))
                    .isPresent()) {
                return;
            }
            OnSegmentClickHelper.handleSegmentClick(context, stationLayout, info);
        };
        // One aspect ratio from the layout's display style is shared by every card in the adapter.
        StationLayout.DisplayStyle.AspectRatio aspectRatio = stationLayout.getDisplayStyle().getDisplayStyle().aspectRatio;
        return  new ArticleAdapter(segments, aspectRatio, listener);
    }
}
