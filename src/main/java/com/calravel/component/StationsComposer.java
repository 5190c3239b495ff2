/*
 * Groups stations by state for an indexed list. createStatesMap sorts states and the stations
 * within each state; aggregate flattens that into a header-then-stations list;
 * createAlphabetIndexer maps each letter to a list position. The positions are computed with the
 * same one-header-plus-stations layout aggregate produces, so both must be given the same map.
 */
package com.calravel.component;

import com.google.common.base.Strings;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class StationsComposer {

    public Map<String, Set<Station>> createStatesMap(List<Station> stations) {
        // TreeMap sorts states by name. A null state becomes "", which sorts first. Stations that
        // the display-name comparator treats as equal collapse into one set entry.
        Map<String, Set<Station>> result = new TreeMap<>();
        for (Station station : stations) {
            String state = Strings.nullToEmpty(station.getState());
            Set<Station> stateStations = result.get(state);
            if (stateStations == null) {
                stateStations = new TreeSet<>(new Station.ByDisplayNameComparator());
                result.put(state, stateStations);
            }
            stateStations.add(station);
        }
        return result;
    }

    /**
     * Each state takes one header row plus its stations. Example: Alabama with 2 stations, Alaska
     * with 1 and Texas with 3 start at positions 0, 3 and 5.
     */
    public Map<Character, Integer> createAlphabetIndexer(Map<String, Set<Station>> statesMap, char[] alphabet) {
        Map<Character, Integer> index = new TreeMap<>();
        Set<String> stateNames = statesMap.keySet();

        // create lookup of State name to index in listview
        Integer currentIndex = 0;
        Map<String, Integer> stateIndex = new TreeMap<>();
        for (String state : stateNames) {
            stateIndex.put(state, currentIndex);
            currentIndex = currentIndex + 1 + statesMap.get(state).size();
        }

        // letters without a matching state keep the index of the previous match
        Integer lvItem = 0;
        for (char ch : alphabet) {
            String stateMatch = null;
            // Matching is case-sensitive on the first character, and the first state in sorted
            // order wins. With the example above, 'A' maps to 0, 'B' stays 0, 'T' maps to 5 and
            // 'U' stays 5. Letters before any match get 0.
            for (String item : stateNames) {
                if (item.isEmpty()) {
                    continue;
                }
                char firstCh = item.charAt(0);
                if (ch == firstCh) {
                    stateMatch = item;
                    break;
                }
            }
            if (stateMatch != null) {
                lvItem = stateIndex.get(stateMatch);
            }
            index.put(ch, lvItem);
        }
        return index;
    }

    /**
     * Each state string is followed by its stations in comparator order, giving the positions
     * createAlphabetIndexer computes.
     */
    public List<Object> aggregate(Map<String, Set<Station>> statesMap) {
        List<Object> result = new ArrayList<>();
        for (String state : statesMap.keySet()) {
            result.add(state);
            for (Station station : statesMap.get(state)) {
                result.add(station);
            }
        }
        return result;
    }
}
