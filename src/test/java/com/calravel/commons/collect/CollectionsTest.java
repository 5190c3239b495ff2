/*
 * Checks CollectionUtils.sub and merge the way they are used to replace one station group inside
 * the full list of ids. Also checks that Maps maps create a missing value on the first get and
 * keep it for later gets.
 */
package com.calravel.commons.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectionsTest {

    @Test
    public void stationIdsAfterAGroupUpdate() {
        // as StationService.StationUpdateCalc: all = group 1,2,3 + custom 9; the group becomes 2,3,4
        List<Integer> all = Arrays.asList(1, 2, 9, 3);
        List<Integer> group = Arrays.asList(1, 2, 3);
        List<Integer> newGroup = Arrays.asList(2, 3, 4);

        // sub drops every id of the group from all, which leaves only the custom id 9.
        assertEquals(Arrays.asList(9), CollectionUtils.sub(all, group));
        // merge keeps the ids of all that are still in the new group in their places (2 and 3),
        // drops 1, keeps 9, and appends the new id 4, so 1,2,9,3 becomes 2,9,3,4.
        List<Integer> newAll = CollectionUtils.merge(all, newGroup, group);
        assertEquals(Arrays.asList(2, 9, 3, 4), newAll);
        // Subtracting the new group leaves only the custom id again, so custom ids survive a group
        // update.
        assertEquals(Arrays.asList(9), CollectionUtils.sub(newAll, newGroup));
    }

    @Test
    public void mapsMakeMissingValuesOnce() {
        AtomicInteger made = new AtomicInteger();
        Map<String, Set<Integer>> requests = Maps.hashMapInit(() -> {
            made.incrementAndGet();
            return new HashSet<>();
        });
        requests.get("a").add(1);
        requests.get("a").add(2);
        assertEquals(2, requests.get("a").size());
        // The supplier ran only once: the second get of a returned the set that the first get
        // made.
        assertEquals(1, made.get());

        Map<Integer, String> gen = Maps.hashMapGen(k -> "v" + k);
        String v = gen.get(5);
        assertEquals("v5", v);
        // The same String instance comes back, so the generator is not called again for a key that
        // is already present.
        assertSame(v, gen.get(5));
    }
}
