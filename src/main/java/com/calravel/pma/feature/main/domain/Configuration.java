/*
 * Int colors that the main feature's views need for the pledge button, the compressed and expanded
 * player, and the now-playing schedule timeline.
 */
package com.calravel.pma.feature.main.domain;

public interface Configuration {
    int getDonateBtnTintColor();

    int getPlayerCompressedPlayBtnFgColor();
    int getPlayerCompressedPlayBtnBgColor();

    int getPlayerExpandedSeekbarTextColor();

    int getNowPlayingScheduleTimelineBgColor();
    int getNowPlayingScheduleTimelineCurrTimeMarkerColor();
    int getNowPlayingScheduleTimelineScaleColor();
    int getNowPlayingScheduleTimelineTextColor();
}
