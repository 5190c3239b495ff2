/*
 * Backs an ExpandableListView with one group per NewsFeedModel and one child row per segment of
 * that feed. The feed list is held by reference and replaced through setNewsFeeds, which triggers
 * a redraw. Binding a header also forces its group open, so the list behaves as a flat, sectioned
 * list. bindSegment is static so that NewsCategoryActivity's row adapter can draw segment rows the
 * same way.
 */
package com.calravel.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.rbm.data.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * The News list: a header per news feed, its segments below. When the station shows only some segments
 * of each feed, the headers get an arrow: a tap on one opens the whole feed.
 */
public class ExpandedNewsAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private ArrayList<NewsFeedModel> newsFeeds;
    /**
     * This is read only when a header is bound. Setting it does not call notifyDataSetChanged, so
     * headers already on screen keep their old arrow until they are bound again.
     */
    private boolean arrowShowed;

    public ExpandedNewsAdapter(Context context, ArrayList<NewsFeedModel> newsFeeds) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied; getData returns this same instance.
        this.newsFeeds = newsFeeds;
    }

    public ArrayList<NewsFeedModel> getData() {
        return newsFeeds;
    }

    public void setNewsFeeds(ArrayList<NewsFeedModel> newsFeeds) {
        this.newsFeeds = newsFeeds;
        notifyDataSetChanged();
    }

    public void setArrowShowed(boolean arrowShowed) {
        this.arrowShowed = arrowShowed;
    }

    @Override
    public int getGroupCount() {
        return newsFeeds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Segment> segments = newsFeeds.get(groupPosition).segments;
        // A feed that could not be read has null segments and shows as a header with no rows.
        return segments == null ? 0 : segments.size();
    }

    @Override
    public NewsFeedModel getGroup(int groupPosition) {
        return newsFeeds.get(groupPosition);
    }

    @Override
    public Segment getChild(int groupPosition, int childPosition) {
        // This is only reached for positions below getChildrenCount, which is 0 for a null segment
        // list, so the null is never dereferenced here.
        return newsFeeds.get(groupPosition).segments.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. Child ids restart at 0 in each group, and since hasStableIds is
        // false the list does not use them to track items across data changes.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled header views are reused and only rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_header, parent, false);
        }
        TextView title = convertView.findViewById(R.id.rowTitle);
        title.setText(getGroup(groupPosition).title);
        // The relative end drawable puts the arrow after the text in both layout directions; a
        // resource id of 0 clears it.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, arrowShowed ? R.drawable.ic_expand : 0, 0);
        // the groups always stay open: a tap on a header opens the feed instead
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_segment, parent, false);
        }
        bindSegment(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks, which open segments.
        return true;
    }

    /** Shows a news segment in an R.layout.item_segment row. */
    static void bindSegment(View row, Segment segment) {
        String title = segment.getTitle();
        // The title keeps its HTML styling as a Spanned, and a null title becomes empty text.
        Ui.setText(row, R.id.segment_title, title == null ? "" : Html.fromHtml(title));
        String description = segment.getShortDescription();
        if (description == null) {
            // A missing short description falls back to the full description.
            description = segment.getSegmentDescription();
        }
        // The description is flattened to plain text with toString, which drops its styling; when
        // both descriptions are null, null is passed on.
        Ui.setTextOrGone(row, R.id.segment_description, description == null ? null : Html.fromHtml(description).toString());
        // Every news row hides the item button.
        Ui.setDisplaying(row.findViewById(R.id.item_button), false);
    }
}
