/*
 * Shows a row of first-level station tabs and reports station choices to one optional listener.
 * The constructor maps a flat group position to its first-level parent and selects that tab.
 * Selecting a tab reports that first-level station. Tapping a tab with more than one child station
 * opens a dialog listing those children instead. Both paths go through selectStation, which also
 * records the chosen id so the next dialog can highlight it. The adapter nested here backs that
 * dialog's list.
 */
package com.calravel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvevia.android.util.Ui;
import com.solvevia.lang.LangUtils;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.adapters.StreamPickerAdapter;
import com.calravel.component.PagedTabsView;
import com.calravel.model.entity.StationGroup;
import com.calravel.model.rbm.data.Station;
import com.calravel.utils.UrlUtils;

import java.util.List;
import java.util.Locale;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Registers itself for both the click and the select events of the PagedTabsView passed to the
 * constructor.
 */
public class NestedStationPickerController implements PagedTabsView.OnTabClickListener, PagedTabsView.OnTabSelectListener {

    private final PagedTabsView mStationIndicator;
    private final StationGroup mStationGroup;
    @Nullable
    private OnStationSelectListener mListener;
    /**
     * Id of the last station passed to selectStation. It stays at the long default of zero until
     * the first selection, and it is handed to each new popup adapter to mark the current item.
     */
    private long mSelectedId;

    public NestedStationPickerController(PagedTabsView stationIndicator, StationGroup stationGroup, int position) {
        // position indexes the whole group, so searchParent lifts that station to its first-level
        // ancestor, which is what the tabs show.
        Station selectedStation = stationGroup.searchParent(stationGroup.get(position));

        List<Station> stations = stationGroup.getFirstLevelStations();
        // List.indexOf returns -1 when the parent is not among the first-level stations, and that
        // value goes to the indicator unchanged.
        int selectedTabIndex = stations.indexOf(selectedStation);
        stationIndicator.setSelectedTabIndex(selectedTabIndex);
        stationIndicator.setOnTabClickListener(this);
        stationIndicator.setOnTabSelectListener(this);
        mStationIndicator = stationIndicator;
        mStationGroup = stationGroup;
    }

    @Override
    public boolean onTabClick(int tabPosition) {
        Station selectedStation = (Station) mStationGroup.getFirstLevelStations().get(tabPosition);
        List<Station> children = mStationGroup.getChildStationsFor(selectedStation);
        // Only a tab with two or more children gets the dialog and a true result. With zero or one
        // child the method returns false and does no work itself.
        if (children.size() > 1) {
            showChildrenPicker(tabPosition, children);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onTabSelect(int tabPosition) {
        // Tab positions index the first-level list, the same list the constructor searched.
        List<Station> stations = mStationGroup.getFirstLevelStations();
        Station selectedStation = stations.get(tabPosition);
        selectStation(selectedStation);
    }

    /**
     * Builds the dialog content in code as a vertical LinearLayout: a 72dp title, then a 1dp
     * divider, then the list filling the rest.
     */
    private void showChildrenPicker(final int tabPosition, List<Station> children) {
        Context context = mStationIndicator.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        content.addView(createTitle(context), MATCH_PARENT, Ui.dp2px(context, 72));

        content.addView(createDivider(context), MATCH_PARENT, Ui.dp2px(context, 1));

        ListView listView = createListView(context);
        content.addView(listView, MATCH_PARENT, MATCH_PARENT);

        // mSelectedId is a primitive passed by value, so the adapter keeps the id that was current
        // when the dialog opened.
        StationPopupAdapter adapter = new StationPopupAdapter(context, mSelectedId, children);
        listView.setAdapter(adapter);

        AlertDialog alertDialog = new AlertDialog.Builder(context).setView(content).create();

        // Picking a child first forces the indicator back to the tapped tab and refreshes it. It
        // then reports the child station and closes the dialog; the child itself is never a tab.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Station station = adapter.getItem(position);

            mStationIndicator.setSelectedTabIndex(tabPosition);
            mStationIndicator.notifyDataSetChanged();

            selectStation(station);

            alertDialog.dismiss();
        });

        alertDialog.show();

        // The width from resources is applied to the window after show(), and the height wraps the
        // content.
        Window window = alertDialog.getWindow();
        int width = context.getResources().getDimensionPixelOffset(R.dimen.stream_popup_width);
        window.setLayout(width, WRAP_CONTENT);
    }

    /**
     * The listener sees the new station before mSelectedId changes. With no listener set, the id
     * is still recorded.
     */
    private void selectStation(Station station) {
        if (mListener != null) {
            mListener.onStationSelect(station);
        }
        mSelectedId = station.getId();
    }

    public void setListener(OnStationSelectListener listener) {
        mListener = listener;
    }

    public interface OnStationSelectListener {
        void onStationSelect(Station station);
    }

    private static TextView createTitle(Context context) {
        Resources resources = context.getResources();
        TextView textView = new TextView(context);
        textView.setTextSize(COMPLEX_UNIT_DIP, 20);
        textView.setText(R.string.select_a_stream);
        textView.setBackgroundColor(resources.getColor(R.color.stream_popup_title_bg_mask));
        textView.setTextColor(resources.getColor(R.color.stream_popup_title_text));
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    private static View createDivider(Context context) {
        Resources resources = context.getResources();
        View view = new View(context);
        view.setBackgroundColor(resources.getColor(R.color.stream_popup_title_divider));
        return view;
    }

    private static ListView createListView(Context context) {
        Resources resources = context.getResources();
        ListView listView = new ListView(context);
        listView.setBackgroundColor(resources.getColor(R.color.stream_popup_background));
        listView.setDivider(new ColorDrawable(resources.getColor(R.color.stream_popup_item_divider)));
        listView.setDividerHeight(Ui.dp2px(context, 1));

        return listView;
    }

    /**
     * Wraps a fixed list of child stations for the dialog's ListView. A row shows its title as
     * text or, when there is no title, a logo image, and the row whose id matches the stored
     * selection is marked.
     */
    public static class StationPopupAdapter extends StreamPickerAdapter implements ListAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private final long mSelectedId;
        private final int mHighlightColor;

        StationPopupAdapter(Context context, long selectedId, List<Station> stations) {
            super(stations, false);
            mContext = context;
            mSelectedId = selectedId;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mHighlightColor = context.getResources().getColor(R.color.stream_popup_current_item_highlight);
        }

        /**
         * Observer registration is a no-op, so a ListView is never told of data changes through
         * this adapter.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public Station getItem(int position) {
            return get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are station ids, which is what getView compares with mSelectedId.
            return getItem(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as is, and text, visibility, colors and tag are set again
            // below for each position.
            if (view == null) {
                view = mInflater.inflate(R.layout.stream_picker_popup_view, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.textView);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            view.setTag(position);
            view.setContentDescription(getItem(position).getName());
            boolean isSelected = mSelectedId == getItemId(position);

            String title = getPageTitle(position);
            Resources resources = mContext.getResources();

            // A title counts only if it is non-blank after trimming; null is turned into an empty
            // string first. Example: a title of "  " takes the image branch.
            if (LangUtils.isNotEmpty(Strings.nullToEmpty(title).trim())) {
                textView.setText(title);
                textView.setVisibility(View.VISIBLE);
                // Text color marks selection: black for the selected station, red for all others.
                textView.setTextColor(resources.getColor(isSelected ? R.color.black : R.color.red));
                imageView.setVisibility(View.INVISIBLE);
            }
            else {
                textView.setVisibility(View.INVISIBLE);

                String url = getItem(position).getChannelLogo();
                if (url != null) {
                    String imageName = UrlUtils.getImageName(url);
                    // The logo URL's image name, lowercased with the US locale, is looked up as a
                    // bundled drawable. getIdentifier returns 0 when no such drawable exists.
                    int resourceId = resources.getIdentifier(imageName.toLowerCase(Locale.US), "drawable", mContext.getPackageName());

                    // With no bundled drawable, the image is fetched from the URL by the shared
                    // ImageLoader.
                    if (resourceId == 0) {
                        ImageLoader.getInstance().displayImage(url, imageView);
                    }
                    else {
                        imageView.setImageResource(resourceId);
                    }
                }

                // In the image branch, selection is shown by the highlight color behind the logo;
                // otherwise the background is transparent.
                int backgroundColor = Color.TRANSPARENT;
                if (isSelected) {
                    backgroundColor = mHighlightColor;
                }
                imageView.setBackgroundColor(backgroundColor);
                imageView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, even when the station list is empty.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

}
