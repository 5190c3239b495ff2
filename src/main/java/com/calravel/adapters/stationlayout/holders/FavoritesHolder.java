/*
 * Shows a station's favorite programs as one horizontally scrolling row with a button beside it.
 * The constructor reads a display-style resource string and turns it into a tile Size, and that
 * Size fixes both the row's height and the tile size handed to the grid adapter. Each bind pulls
 * the current favorites from the app model for this station. Clicks come back through two paths:
 * the button's OnClickListener and the adapter's selection callbacks, which start a selection
 * screen or the program's page.
 */
package com.calravel.adapters.stationlayout.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.FavoriteSelectActivity;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.adapters.stationlayout.FavoriteGridAdapter;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.util.Ui;
import com.calravel.model.FavoriteItem;
import com.calravel.pma.core.view.Holder;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.utils.LogUtils;
import com.calravel.utils.Size;
import com.calravel.utils.UiUtils;

public class FavoritesHolder extends Holder implements View.OnClickListener, FavoriteGridAdapter.OnFavoriteItemSelectedListener {

    private static final String TAG = "FavoritesHolder";

    private final Station mStation;

    /**
     * Opens the favorites selection screen through onClick; the holder registers itself as its
     * listener.
     */
    private final TextView mButton;
    private final RecyclerView mGridView;

    public FavoritesHolder(
            ViewGroup parent, HolderContext context) {
        super(R.layout.station_layout_favorites, parent);
        mStation = context.station;
        final Context ctx = parent.getContext();
        final Resources r = parent.getResources();

        TextView tv;
        tv = (TextView) Ui.findView(itemView, R.id.title);
        mButton = (TextView) Ui.findView(itemView, R.id.button);
        mGridView = (RecyclerView) Ui.findView(itemView, R.id.grid);

        tv.setText(ctx.getString(R.string.favorites_holder_title));

        mButton.setWidth(UiUtils.dp2px(75));
        mButton.setOnClickListener(this);
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        mGridView.setLayoutManager(new GridLayoutManager(ctx, 1, GridLayoutManager.HORIZONTAL, false));

        String style = r.getString(R.string.favorites_display_style);
        StationLayout.DisplayStyle sizes = StationLayout.DisplayStyle.parse(style);
        final Size currentSize = calculateSize(ctx, sizes);
        // The row height is set to exactly one tile's height, so the tiles fill the row with no
        // extra vertical space.
        mGridView.getLayoutParams().height = currentSize.height;

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The holder passes itself as the selection listener, which routes item taps and the add
        // tile back to onFavoriteItemSelected and onAddFavoriteSelected.
        mGridView.setAdapter(new FavoriteGridAdapter(inflater, mStation, currentSize, this));

    }

    /**
     * Replaces the whole adapter list on every bind instead of diffing, so favorites added or
     * removed elsewhere show up the next time the row is bound; the data argument is not used.
     */
    @Override
    public void update(ListItem<StationLayout> data) {
        FavoriteGridAdapter adapter = (FavoriteGridAdapter) mGridView.getAdapter();
        adapter.setItems(App.ctx().model().getFavoriteManger(mStation).getFavorites());
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the height from dimension resources for the style's ratio and size, then derives the
     * width from that height through the aspect ratio, so the tile keeps its shape at any size.
     */
    private static Size calculateSize(Context ctx, StationLayout.DisplayStyle modeConfig) {
        Resources r = ctx.getResources();
        int height = getHeightForDisplayStyle(r, modeConfig);
        int width = modeConfig.aspectRatio.widthByHeight(height);
        return new Size(width, height);
    }

    /**
     * RATIO_1x1 and RATIO_16x9 have their own dimension sets; the default branch sends 4x3 and any
     * other ratio to the 4x3 heights.
     */
    private static int getHeightForDisplayStyle(Resources r, StationLayout.DisplayStyle modeConfig) {
        switch (modeConfig.aspectRatio) {
            case RATIO_1x1:
                return getHeightForBox(r, modeConfig.size);
            case RATIO_16x9:
                return getHeightFor16x9(r, modeConfig.size);
            default:
                return getHeightFor4x3(r, modeConfig.size);
        }
    }

    /**
     * The three size-mapping methods share one pattern: a relative size that matches none of the
     * cases falls out of the switch, is logged, and gets the medium value, so a value never falls
     * through without a height.
     */
    private static int getHeightFor4x3(Resources r, StationLayout.DisplayStyle.RelativeSize config) {
        switch (config) {
            case SMALL:
                return r.getDimensionPixelSize(R.dimen.small_4x3_height);
            case MEDIUM:
                return r.getDimensionPixelSize(R.dimen.medium_4x3_height);
            case LARGE:
                return r.getDimensionPixelSize(R.dimen.big_4x3_height);
        }
        LogUtils.i(TAG, "Unknown size: Medium 4x3 height used instead.");
        return r.getDimensionPixelSize(R.dimen.medium_4x3_height);
    }

    private static int getHeightFor16x9(Resources r, StationLayout.DisplayStyle.RelativeSize config) {
        switch (config) {
            case SMALL:
                return r.getDimensionPixelSize(R.dimen.small_16x9_height);
            case MEDIUM:
                return r.getDimensionPixelSize(R.dimen.medium_16x9_height);
            case LARGE:
                return r.getDimensionPixelSize(R.dimen.big_16x9_height);
        }
        LogUtils.i(TAG, "Unknown size: Medium 16x9 height used instead.");
        return r.getDimensionPixelSize(R.dimen.medium_16x9_height);
    }

    /**
     * For the square ratio the box size is used as the height, and widthByHeight then yields the
     * matching width.
     */
    private static int getHeightForBox(Resources r, StationLayout.DisplayStyle.RelativeSize config) {
        switch (config) {
            case SMALL:
                return r.getDimensionPixelSize(R.dimen.small_box_size);
            case MEDIUM:
                return r.getDimensionPixelSize(R.dimen.medium_box_size);
            case LARGE:
                return r.getDimensionPixelSize(R.dimen.big_box_size);
        }
        LogUtils.i(TAG, "Unknown size: Medium box height used instead.");
        return r.getDimensionPixelSize(R.dimen.medium_box_size);
    }

    @Override
    public void onClick(View v) {
        final Context ctx = v.getContext();
        FavoriteSelectActivity.startWithList(ctx, mStation);
    }

    @Override
    public void onFavoriteItemSelected(FavoriteItem item) {
        openListOfEpisodes(itemView.getContext(), item.program);
    }

    @Override
    public void onAddFavoriteSelected() {
        Context ctx = itemView.getContext();
        FavoriteSelectActivity.start(ctx, mStation);
    }

    /**
     * Programs that report isShow open the show screen by show id, and all other programs open the
     * generic program details screen.
     */
    private static void openListOfEpisodes(Context ctx, Program program) {
        if (program.isShow()) {
            ShowActivity.starter(program.getShowId()).start(ctx);
        } else {
            ProgramDetailsActivity.start(ctx, program);
        }
    }

}
