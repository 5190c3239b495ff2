/*
 * Checks the Tuple factories: tuples with equal contents are equal and hash alike, so they work as
 * map keys; tuples of different size do not compare equal; and append grows a one-tuple into a
 * pair.
 */
package com.calravel.commons.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class TupleTest {

    @Test
    public void equalTuplesFindTheSameMapEntry() {
        // ScheduleManager keys its caches by Tuple.of(stationId, callSign)
        Map<Tuple2<Integer, String>, String> cache = new HashMap<>();
        cache.put(Tuple.of(1, "WBGO"), "schedule");
        assertEquals("schedule", cache.get(Tuple.of(1, "WBGO")));
        // A different first member misses the entry, and a Tuple3 with a null third member differs
        // from a Tuple2 with the same first two members.
        assertEquals(null, cache.get(Tuple.of(2, "WBGO")));
        assertNotEquals(Tuple.of(1, "WBGO"), Tuple.of(1, "WBGO", null));
    }

    @Test
    public void appendMakesAPair() {
        Object first = new Object();
        Tuple2<Object, String> pair = Tuple.of(first).append("second");
        // get1 and the public field second expose the members, and the first member is the same
        // object that was passed in.
        assertSame(first, pair.get1());
        assertEquals("second", pair.second);
        Tuple3<Integer, String, Boolean> triple = Tuple.of(1, "a", true);
        assertEquals(Boolean.TRUE, triple.get3());
    }
}
