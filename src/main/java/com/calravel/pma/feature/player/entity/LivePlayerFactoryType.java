package com.calravel.pma.feature.player.entity;

/** Which player plays live streams (see {@link com.calravel.player.ConfigGlobal}). */
public enum LivePlayerFactoryType {
    /**
     * Renaming a constant changes what name() returns and what valueOf() accepts.
     */
    EXO,
    SBT,
    SBT_TWEAKED
}
