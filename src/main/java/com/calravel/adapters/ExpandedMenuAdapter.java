/*
 * Feeds a two-group expandable drawer list from the app menu's main and more items, which are
 * copied into lists of the adapter's own so that hide can remove entries by key. Group 0's header
 * is the now-playing row; it is shown only while a playing source other than NONE is set, and its
 * title comes from the source and segment given to setPlayingSource. Group 1's header shows its
 * title only while that group still has items. Children are icon-and-title rows, and the one at
 * the position last passed to selectedItem is drawn activated. setPlayingSource and hide refresh
 * the list themselves, while selectedItem and setOnPlayingListener take effect the next time views
 * are bound.
 */
package com.calravel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.fragments.MenuFragment.PlayingSource;
import com.calravel.pma.app.navigation.MenuItem;
import com.calravel.pma.app.navigation.NavigationDatasource;
import com.calravel.rbm.data.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer menu: group 0 holds the station's main menu items ({@code R.array.menuMainItemKeys}) under the
 * "now playing" row, group 1 the "more" items ({@code R.array.menuMoreItemKeys}) under their header.
 */
public class ExpandedMenuAdapter extends BaseExpandableListAdapter {
    /**
     * Group positions double as group view types: 0 for the now-playing header and 1 for the more
     * header.
     */
    private static final int GROUP_MAIN = 0;
    private static final int GROUP_MORE = 1;

    private final LayoutInflater mInflater;
    /**
     * The index is the group position, and hide edits each inner list in place.
     */
    private final List<List<MenuItem>> mGroups = new ArrayList<>(2);

    /**
     * NONE hides the now-playing row, and the segment is read only for ON_DEMAND and NEWS.
     */
    private PlayingSource mPlayingSource = PlayingSource.NONE;
    private Segment mPlayingSegment;
    private View.OnClickListener mOnPlayingListener;
    /**
     * -1 matches no position, so no child is activated until selectedItem is called.
     */
    private int mSelectedGroup = -1;
    private int mSelectedChild = -1;

    public ExpandedMenuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Wrapping the returned items in new ArrayLists lets hide remove items without editing the
        // datasource's own lists.
        NavigationDatasource datasource = NavigationDatasource.forAppMenu(context);
        mGroups.add(new ArrayList<>(datasource.getMainMenuItems()));
        mGroups.add(new ArrayList<>(datasource.getMoreMenuItems()));
    }

    /** Removes the items with the given key from the menu. */
    public void hide(String key) {
        for (List<MenuItem> group : mGroups) {
            // The loop walks backwards so a removal doesn't shift the next unchecked item into an
            // index already passed, and every match in both groups is removed.
            for (int i = group.size() - 1; i >= 0; i--) {
                if (group.get(i).key.equals(key)) {
                    group.remove(i);
                }
            }
        }
        // The redraw lets the more header hide its title if its group is now empty.
        notifyDataSetChanged();
    }

    public void setOnPlayingListener(View.OnClickListener listener) {
        mOnPlayingListener = listener;
    }

    public void setPlayingSource(PlayingSource source, Segment segment) {
        mPlayingSource = source;
        mPlayingSegment = segment;
        // The group views are rebound so the now-playing row's visibility and title follow the new
        // source.
        notifyDataSetChanged();
    }

    public PlayingSource getPlayingSource() {
        return mPlayingSource;
    }

    public Segment getPlayingSegment() {
        return mPlayingSegment;
    }

    /**
     * This only records the position and does not refresh, so the activated mark appears when rows
     * are next bound.
     */
    public void selectedItem(int groupPosition, int childPosition) {
        mSelectedGroup = groupPosition;
        mSelectedChild = childPosition;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).size();
    }

    @Override
    public List<MenuItem> getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public MenuItem getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        // There is one type per header layout, so a recycled convertView passed to getGroupView
        // always has the layout its group inflates.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Any position other than 0 maps to the more type.
        return groupPosition == GROUP_MAIN ? GROUP_MAIN : GROUP_MORE;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (groupPosition == GROUP_MAIN) {
            View view = convertView != null ? convertView
                    : mInflater.inflate(R.layout.start__menu_now_playing, parent, false);
            View row = view.findViewById(R.id.start__menu_now_playing_row);
            // GONE rather than INVISIBLE makes the header take no space when nothing is playing.
            row.setVisibility(mPlayingSource != PlayingSource.NONE ? View.VISIBLE : View.GONE);
            row.setOnClickListener(mOnPlayingListener);
            ((TextView) view.findViewById(R.id.start__menu_now_playing_title)).setText(playingTitle(view.getContext()));
            return view;
        }
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.start__menu_more_header, parent, false);
        // The more title hides once hide has emptied the group, for example after every more key
        // has been removed.
        view.findViewById(R.id.start__menu_more_title)
                .setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.start__menu_item, parent, false);
        MenuItem item = getChild(groupPosition, childPosition);
        TextView title = view.findViewById(R.id.start__menu_item_title);
        ImageView icon = view.findViewById(R.id.start__menu_item_icon);
        // A title id of 0 clears the text, so a recycled row doesn't keep the previous item's
        // title.
        if (item.titleResId != 0) {
            title.setText(item.titleResId);
        } else {
            title.setText(null);
        }
        icon.setImageResource(item.iconResId);
        // Both positions are compared, so the same child index in the other group isn't lit.
        view.setActivated(groupPosition == mSelectedGroup && childPosition == mSelectedChild);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private CharSequence playingTitle(Context context) {
        switch (mPlayingSource) {
            case LIVE:
                return context.getString(R.string.menu_live_title);
            case ON_DEMAND:
            case NEWS:
                // A missing segment gives an empty title instead of failing.
                return mPlayingSegment == null ? "" : mPlayingSegment.getTitle();
            default:
                // NONE ends here, and its row is hidden anyway.
                return "";
        }
    }
}
