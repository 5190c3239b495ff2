package com.brightcove.mobile.mediaapi.model.enums;

import java.util.HashSet;
import java.util.Set;

/**
 * Assists in filtering videos based upon their state.
 */
public enum VideoStateFilterEnum {
    /**
     * Videos that may be played.
     */
    PLAYABLE,
    /**
     * Videos that are not yet scheduled and not yet available to be played.
     */
    UNSCHEDULED,
    /**
     * Videos that have been inactivated
     */
    INACTIVE,
    /**
     * Videos that have been deleted
     */
    DELETED;
    
    /**
     * Gets an empty set of {@link VideoStateFilterEnum}
     */
    public static Set<VideoStateFilterEnum> createEmptySet() {
    	// Returns a new mutable set on every call, so callers can add filters without affecting
    	// each other.
    	return new HashSet<VideoStateFilterEnum>();
    }
    
    /**
     * Gets a totally filled set
     */
    public static Set<VideoStateFilterEnum> createFullSet() {
        // Every constant is listed by hand, so a new constant must also be added here or the full
        // set leaves it out.
        Set<VideoStateFilterEnum> oSet = new HashSet<VideoStateFilterEnum>();
        oSet.add(PLAYABLE);
        oSet.add(UNSCHEDULED);
        oSet.add(INACTIVE);
        oSet.add(DELETED);
        return oSet;
    }
}
