/*
 * Supplies tab data for a row of station tabs: a list of stations, a stored selected index, and
 * for each position a title, active and inactive icon URLs and a program name. The list comes
 * either from a caller's collection or, through two lazily built shared instances, from the app
 * model's stations filtered to news or on-demand ones. Lookups by station id scan the list in
 * order. The stored selected index starts at 0 and is only read back by its getter.
 */
package com.calravel.pma.feature.main.ui;

import android.text.TextUtils;

import com.calravel.App;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.LoadSchedule;
import com.calravel.rbm.data.NewsFeed;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StreamPickerAdapter implements TabPageAdapter {

    private static final int NEWS_MODE = 1;
    private static final int ONDEMAND_MODE = 2;

    /**
     * Created on first request and then kept, so its station list reflects the model at that
     * moment and is not rebuilt by later calls.
     */
    private static StreamPickerAdapter newsInstance;
    private static StreamPickerAdapter onDemandInstance;

    private final List<Station> mStations;
    private final boolean mUseGroupIcon;
    private int mSelectedIndex;

    @Deprecated
    public static synchronized StreamPickerAdapter getNewsInstance() {
        if (newsInstance == null)
            newsInstance = new StreamPickerAdapter(NEWS_MODE);

        return newsInstance;
    }

    @Deprecated
    public static synchronized StreamPickerAdapter getOnDemandInstance() {
        if (onDemandInstance == null) {
            onDemandInstance = new StreamPickerAdapter(ONDEMAND_MODE);
        }
        return onDemandInstance;
    }

    /**
     * Any mode other than the two constants leaves the list empty; shared instances never use
     * group icons.
     */
    private StreamPickerAdapter(int mode) {
        List<Station> allStations = App.ctx().model().getStations();

        switch (mode) {
            case NEWS_MODE:
                mStations = filterNewsStations(allStations);
                break;
            case  ONDEMAND_MODE:
                mStations = filterOnDemandStations(allStations);
                break;
            default:
                mStations = Collections.emptyList();
                break;
        }

        mUseGroupIcon = false;
    }

    public StreamPickerAdapter(List<Station> allStations, boolean useGroupIcon) {
        // Copies the caller's list, so later changes to that list do not change the tabs.
        mStations = new ArrayList<Station>(allStations);
        mUseGroupIcon = useGroupIcon;
    }

    /**
     * Keeps, in their original order, the stations with a non-null, non-empty news feed list.
     */
    private static List<Station> filterNewsStations(final Collection<Station> allStations) {
        final List<Station> newsStations = new ArrayList<Station>(allStations.size());

        for (Station station : allStations) {
            List<NewsFeed> newsFeeds = station.getNewsFeeds();
            if (newsFeeds != null && !newsFeeds.isEmpty()) {
                newsStations.add(station);
            }
        }

        // Drop the first of two stations when both carry the same feed URLs.
        if (newsStations.size() == 2) {
            List<NewsFeed> feed0 = newsStations.get(0).getNewsFeeds();
            List<NewsFeed> feed1 = newsStations.get(1).getNewsFeeds();
            // Feeds are compared pairwise in order by URL and the loop stops at the first
            // mismatch; two null URLs count as equal. For example, feeds [a, b] and [a, b] drop
            // station 0, while [a, b] and [b, a] keep both.
            if (feed0.size() == feed1.size()) {
                Iterator<NewsFeed> iter0 = feed0.iterator();
                Iterator<NewsFeed> iter1 = feed1.iterator();
                boolean equal = true;
                while (iter0.hasNext() && iter1.hasNext() && equal) {
                    equal = TextUtils.equals(iter0.next().getUrl(), iter1.next().getUrl());
                }
                if (equal) {
                    newsStations.remove(0);
                }
            }
        }

        return newsStations;
    }

    /**
     * Keeps the stations whose on-demand source is not "None".
     */
    private static List<Station> filterOnDemandStations(final Collection<Station> allStations) {

        // A null source is kept, because the case-insensitive comparison with "None" is false for
        // null.
        final ArrayList<Station> stations = new ArrayList<>(allStations.size());
        for (Station station : allStations) {
            String src = station.getOnDemandSource();
            if (!"None".equalsIgnoreCase(src)) {
                stations.add(station);
            }
        }

        return stations;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Returns the first position whose station id matches the given station's id, or -1; it
     * behaves the same as getStationIndexById.
     */
    public int getStationInfoIndex(Station si) {
        final int stationInfoId = si.getId();

        for (int i = 0, N = mStations.size(); i < N; ++i) {
            if (mStations.get(i).getId() == stationInfoId) {
                return i;
            }
        }

        return -1;
    }

    public Station get(final int begin) {
        return mStations.get(begin);
    }

    @Override
    public int getCount() {
        return mStations.size();
    }

    @Override
    public String getPageTitle(final int position) {
        // Positions past the end give null, but the position must not be negative.
        if (position >= mStations.size()) {
            return null;
        }

        Station station = mStations.get(position);
        final String headerLogoUrl = station.getHeaderLogoUrl();

        // A station with a header logo gets no text title, so its tab shows only the logo.
        return TextUtils.isEmpty(headerLogoUrl) ? station.getName() : null;
    }

    @Override
    public String getActiveIcon(int position) {
        if (position >= mStations.size()) {
            return null;
        }

        Station stationInfo = mStations.get(position);
        final String activeChannelLogo = stationInfo.getChannelActiveLogo();
        final String activeHeaderLogo = stationInfo.getActiveHeaderLogoUrl();

        // The channel logo wins only when group icons are on, the station has a channel order and
        // the logo is non-empty; otherwise the active header logo is returned, even if empty.
        return mUseGroupIcon && LangUtils.isNotEmpty(stationInfo.getStationChannelOrder()) && LangUtils.isNotEmpty(activeChannelLogo) ? activeChannelLogo : activeHeaderLogo;
    }

    @Override
    public String getInactiveIcon(int position) {
        if (position >= mStations.size()) {
            return null;
        }

        Station stationInfo = mStations.get(position);
        final String inactiveChannelLogo = stationInfo.getChannelInactiveLogo();
        // The inactive fallback is the plain header logo, the same URL that suppresses the text
        // title.
        final String inactiveHeaderLogo = stationInfo.getHeaderLogoUrl();

        return mUseGroupIcon && LangUtils.isNotEmpty(stationInfo.getStationChannelOrder()) && LangUtils.isNotEmpty(inactiveChannelLogo) ? inactiveChannelLogo : inactiveHeaderLogo;
    }

    @Override
    public String getProgramName(final int position) {
        // Unlike the other per-position getters, this one also checks for negative positions and
        // gives an empty string instead of null.
        if (position>=0 && position < mStations.size()) {
            Station station = mStations.get(position);
            return LoadSchedule.getProgramName(station);
        }

        return "";
    }

    public int getStationIndexById(int stationId) {
        int index = 0;
        for (Station station : mStations) {
            if (station.getId() == stationId) {
                return index;
            }
            ++index;
        }

        return -1;
    }
}
