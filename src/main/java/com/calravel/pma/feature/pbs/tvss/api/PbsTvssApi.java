package com.calravel.pma.feature.pbs.tvss.api;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;

/**
 * What the PBS TV schedule feature offers to the rest of the app.
 */
public interface PbsTvssApi {
    /**
     * Single entry point through which the rest of the app reaches the schedule.
     */
    ScheduleManager getScheduleManager();
}
