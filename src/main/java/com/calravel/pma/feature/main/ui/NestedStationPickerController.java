/*
 * Binds a PagedTabsView of first-level stations to a StationGroup and turns tab events into
 * station selections. The constructor finds the parent of the station at the initial index,
 * preselects that parent's tab, and registers itself for both tab clicks and tab selections.
 * Clicking a tab whose station has more than one child opens a dialog listing those children;
 * picking one marks the parent tab as selected and reports the child. Both paths end in
 * performSelectStation, which notifies the listener, remembers the id for highlighting in later
 * dialogs, and stores it in the SelectedChannelIdRepo reached through the Hilt entry point.
 */
package com.calravel.pma.feature.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;
import com.calravel.rbm.data.Station;
import com.calravel.utils.UrlUtils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.util.List;
import java.util.Locale;

public class NestedStationPickerController implements PagedTabsView.OnTabClickListener, PagedTabsView.OnTabSelectListener {
    private final PagedTabsView mStationIndicator;
    private final StationGroup mStationGroup;

    private OnStationSelectListener mListener;
    private int mSelectedId;

    public NestedStationPickerController(PagedTabsView stationIndicator, StationGroup stationGroup, int initialStationIndex) {
        // The initial index addresses the whole group, so a nested station is mapped to its
        // first-level parent before its tab is chosen.
        final Station selectedStation = stationGroup.searchParent(stationGroup.get(initialStationIndex));

        // If the parent is not a first-level station, indexOf returns -1, which equals
        // PagedTabsView.NO_ITEM_SELECTED. This call only stores the index; styling and scrolling
        // happen when the view next runs setCurrentItem.
        stationIndicator.setSelectedTabIndex(stationGroup.getFirstLevelStations().indexOf(selectedStation));
        stationIndicator.setOnTabClickListener(this);
        stationIndicator.setOnTabSelectListener(this);

        mStationIndicator = stationIndicator;
        mStationGroup = stationGroup;
    }

    public void setListener(OnStationSelectListener l) {
        mListener = l;
    }

    @Override
    public boolean onTabClick(int position) {
        // Returning true consumes the click, so PagedTabsView skips switchTab. With zero or one
        // child it returns false, the click falls through to a normal tab switch, and onTabSelect
        // reports the first-level station.
        final Station first = mStationGroup.getFirstLevelStations().get(position);
        final List<Station> children = mStationGroup.getChildStationsFor(first);
        if (children.size() > 1) {
            showChildrenPicker(position, children);
            return true;
        }

        return false;
    }

    @Override
    public void onTabSelect(int position) {
        // Reports the first-level station itself, never one of its children.
        performSelectStation(mStationGroup.getFirstLevelStations().get(position));
    }

    /**
     * The dialog is stacked as a 72dp title, a 1dp divider and a list filling the rest. Passing
     * mSelectedId lets the adapter highlight the child that was picked last.
     */
    private void showChildrenPicker(final int tabPosition, final List<Station> children) {
        final Context ctx = mStationIndicator.getContext();
        final LinearLayout vg = new LinearLayout(ctx);
        vg.setOrientation(LinearLayout.VERTICAL);
        vg.addView(createTitle(ctx), ViewGroup.LayoutParams.MATCH_PARENT, Ui.dp2px(ctx, 72));
        vg.addView(createDivider(ctx), ViewGroup.LayoutParams.MATCH_PARENT, Ui.dp2px(ctx, 1));
        final ListView lv = createListView(ctx);
        vg.addView(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final StationPopupAdapter stationAdapter = new StationPopupAdapter(ctx, mSelectedId, children);
        lv.setAdapter(stationAdapter);

        final AlertDialog ad = new AlertDialog.Builder(ctx).setView(vg).create();
        lv.setOnItemClickListener((parent, view, position, id) -> {
            final Station ci = stationAdapter.getItem(position);
            // The tab index is stored and the tabs are rebuilt directly rather than through
            // switchTab. switchTab would fire onTabSelect and report the parent station instead of
            // the chosen child.
            mStationIndicator.setSelectedTabIndex(tabPosition);
            mStationIndicator.notifyDataSetChanged();
            performSelectStation(ci);
            ad.dismiss();
        });

        ad.show();
        // The window is resized after show(): its width comes from a dimension resource and its
        // height wraps the content.
        ad.getWindow().setLayout(ctx.getResources().getDimensionPixelOffset(R.dimen.stream_popup_width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The listener is called before the id is stored. The repository is looked up through the
     * application-level entry point on every call.
     */
    public void performSelectStation(Station station) {
        if (mListener != null) {
            mListener.onStationSelect(station);
        }

        mSelectedId = station.getId();
        SelectedChannelIdRepo selectedChannelIdRepo = EntryPointAccessors.fromApplication(App.ctx(), NestedStationPickerController.InjectionEntryPoint.class).injectChannelSelectionState();
        selectedChannelIdRepo.setSelectedChannelId(mSelectedId);
    }

    private static TextView createTitle(Context ctx) {
        final Resources resources = ctx.getResources();
        final TextView v = new TextView(ctx);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        v.setText(R.string.select_a_stream);
        v.setBackgroundColor(resources.getColor(R.color.stream_popup_title_bg_mask));
        v.setTextColor(resources.getColor(R.color.stream_popup_title_text));
        v.setGravity(Gravity.CENTER);
        return v;
    }

    private static View createDivider(Context ctx) {
        final Resources r = ctx.getResources();
        final View v = new View(ctx);
        v.setBackgroundColor(r.getColor(R.color.stream_popup_title_divider));
        return v;
    }

    private static ListView createListView(Context ctx) {
        Resources r = ctx.getResources();
        final ListView lv = new ListView(ctx);
        lv.setBackgroundColor(r.getColor(R.color.stream_popup_background));
        lv.setDivider(new ColorDrawable(r.getColor(R.color.stream_popup_item_divider)));
        lv.setDividerHeight(Ui.dp2px(ctx, 1));
        return lv;
    }

    public interface OnStationSelectListener {
        void onStationSelect(Station ci);
    }

    /**
     * Adapter for the child list in the dialog; the items come from StreamPickerAdapter.
     * Registering observers has no effect, so the ListView is never told about data changes, and
     * isEmpty reports false even with no items.
     */
    public static class StationPopupAdapter extends StreamPickerAdapter implements ListAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Held as a long so it can be compared directly with getItemId, which returns the station
         * id.
         */
        private final long mSelectedId;
        private final int mHighlightColor;

        StationPopupAdapter(final Context ctx, long selectedId, List<Station> children) {
            super(children, false);
            mContext = ctx;
            mSelectedId = selectedId;
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mHighlightColor = ctx.getResources().getColor(R.color.stream_popup_current_item_highlight);
        }

        @Override
        public Station getItem(int position) {
            return get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; the text, visibility and colours are
            // reset below on both paths.
            final View view = (convertView != null) ? convertView : mInflater.inflate(R.layout.stream_picker_popup_view, parent, false);
            final TextView textView = (TextView) view.findViewById(R.id.textView);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);

            view.setTag(position);
            view.setContentDescription(getItem(position).getName());

            // A row counts as selected when its station id matches the id remembered by the
            // controller.
            final boolean selected =  (mSelectedId == getItemId(position));
            final String currentName = getPageTitle(position);
            Resources resources = mContext.getResources();
            // A non-blank page title wins and is shown as text, black for the selected row and red
            // for the others. Otherwise the channel logo is shown instead.
            if (LangUtils.isNotEmpty(Strings.nullToEmpty(currentName).trim())) {
                textView.setText(currentName);
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(resources.getColor(selected ? R.color.black : R.color.red));
                imageView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
                final String logoUrl = getItem(position).getChannelLogo();
                if (logoUrl != null) {
                    // Prefer a bundled drawable named after the logo; fall back to loading the URL
                    final String imageName = UrlUtils.getImageName(logoUrl).toLowerCase(Locale.US);
                    final Integer id = resources.getIdentifier(imageName, "drawable", mContext.getPackageName());
                    // getIdentifier returns 0 when the package has no drawable of that name, and
                    // only then is the logo fetched from its URL.
                    if (id == 0) {
                        ImageLoader.getInstance().displayImage(logoUrl, imageView);
                    } else {
                        imageView.setImageResource(id);
                    }
                }

                // The selected row is marked by a background highlight behind its logo, since no
                // text is shown in this branch.
                imageView.setBackgroundColor(selected ? mHighlightColor : Color.TRANSPARENT);
                imageView.setVisibility(View.VISIBLE);
            }
            return view;
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    /**
     * Lets performSelectStation obtain SelectedChannelIdRepo from the singleton component, because
     * the controller itself is not injected.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    interface InjectionEntryPoint {
        SelectedChannelIdRepo injectChannelSelectionState();
    }
}
