package com.calravel.model.entity;

import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.IntegerPairParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The stations the app shows, in their order: the station group loaded from RBM and the stations the user added.
 * A station whose "station-channel-order" names other stations ("id-order, ...") is a first-level station
 * (a tab) and those stations are its channels; the stations of the group named as another's channel are not
 * first-level. Stations added by the user (not in the group ids) are always first-level.
 */
public class StationGroup {

    private final List<Station> stations;
    private final Collection<Integer> groupStationIds;

    /**
     * With no group ids, any station named in another's order counts as a channel.
     */
    public StationGroup(Collection<? extends Station> stations) {
        this(stations, null);
    }

    public StationGroup(Collection<? extends Station> stations, Collection<Integer> groupStationIds) {
        // A copy, so later changes to the caller's list don't show here. The group ids are kept as
        // given, not copied.
        this.stations = Collections.unmodifiableList(new ArrayList<>(stations));
        this.groupStationIds = groupStationIds;
    }

    public List<Station> getStations() {
        return stations;
    }

    public int getTotalCount() {
        return stations.size();
    }

    public Station get(int index) {
        return stations.get(index);
    }

    public Station getById(int id) {
        final int index = getIndexById(id);
        // null when no station has the id.
        return index > -1 ? stations.get(index) : null;
    }

    public int getIndexById(int id) {
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).getId() == id) return i;
        }
        return -1;
    }

    public List<Station> getFirstLevelStations() {
        final List<Station> result = new ArrayList<>();
        for (Station station : stations) {
            if (!isChannelOfAnother(station)) result.add(station);
        }
        return result;
    }

    /** The channels of a first-level station in their order, or the station alone when it has none. */
    public List<Station> getChildStationsFor(Station station) {
        final List<Station> children = new ArrayList<>();
        if (LangUtils.isNotEmpty(station.getStationChannelOrder())) {
            for (Integer id : IntegerPairParser.parse(station.getStationChannelOrder())) {
                final Station child = id != null ? getById(id) : null;
                if (child != null && !children.contains(child)) children.add(child);
            }
        }
        return children.isEmpty() ? Collections.singletonList(station) : children;
    }

    /** The first-level station the station is a channel of, or the station itself. */
    public Station searchParent(Station station) {
        // A station found under no first-level station, such as a channel of a channel, is
        // returned as itself.
        for (Station first : getFirstLevelStations()) {
            if (first.equals(station) || getChildStationsFor(first).contains(station)) return first;
        }
        return station;
    }

    public int getParentIndexByChildIndex(int childIndex) {
        // A parent that is not first-level gives -1, which clamps to 0, the first tab.
        return Math.max(0, getFirstLevelStations().indexOf(searchParent(get(childIndex))));
    }

    /** The first-level stations, each followed by its channels, then any other station. */
    public List<Station> getStationsOrdered() {
        // A LinkedHashSet keeps each station at its first place: a channel of two stations shows
        // under the first only. Stations with no place come last, in group order.
        final Set<Station> ordered = new LinkedHashSet<>();
        for (Station first : getFirstLevelStations()) {
            ordered.add(first);
            ordered.addAll(getChildStationsFor(first));
        }
        ordered.addAll(stations);
        return new ArrayList<>(ordered);
    }

    private boolean isChannelOfAnother(Station station) {
        // Stations added by the user are not in the group ids and so are always first-level.
        if (groupStationIds != null && !groupStationIds.contains(station.getId())) return false;
        for (Station other : stations) {
            // A station naming itself stays first-level.
            if (other.equals(station) || LangUtils.isEmpty(other.getStationChannelOrder())) continue;
            if (IntegerPairParser.parse(other.getStationChannelOrder()).contains(station.getId())) return true;
        }
        return false;
    }
}
