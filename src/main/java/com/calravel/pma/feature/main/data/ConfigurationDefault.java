/*
 * Supplies the main feature's colors by reading color resources through the inherited getColor of
 * ResourceReaderForStation. Each getter maps one Configuration entry to one resource id.
 * getStationId is the hook the inherited reader consults for a station; here it returns null, so
 * no station id is supplied.
 */
package com.calravel.pma.feature.main.data;

import android.content.Context;

import androidx.annotation.Nullable;

import com.calravel.R;
import com.calravel.pma.common.resource.ResourceReaderForStation;
import com.calravel.pma.feature.main.domain.Configuration;

class ConfigurationDefault extends ResourceReaderForStation implements Configuration {

    ConfigurationDefault(Context context) {
        super(context);
    }

    /**
     * ConfigurationForStation overrides this with its stored id; since all the getters below go
     * through the same getColor, both classes share these resource mappings.
     */
    @Override
    protected @Nullable Integer getStationId() {
        return null;
    }

    @Override
    public int getDonateBtnTintColor() {
        // The tint that PledgeIconViewModel reads each time the selected station changes.
        return getColor(R.color.live_pledge_icon_tint);
    }


    @Override
    public int getPlayerCompressedPlayBtnFgColor() {
        return getColor(R.color.compressed_play_pause_button_color);
    }

    @Override
    public int getPlayerCompressedPlayBtnBgColor() {
        return getColor(R.color.player_main_play_btn_gb);
    }

    @Override
    public int getPlayerExpandedSeekbarTextColor() {
        return getColor(R.color.player_control_seekbar_text);
    }

    @Override
    public int getNowPlayingScheduleTimelineBgColor() {
        // The four timeline colors cover background, current-time marker, scale and text, and each
        // reads its own resource.
        return getColor(R.color.schedule_timeline_background);
    }

    @Override
    public int getNowPlayingScheduleTimelineCurrTimeMarkerColor() {
        return getColor(R.color.schedule_timeline_current_time_marker);
    }

    @Override
    public int getNowPlayingScheduleTimelineScaleColor() {
        return getColor(R.color.schedule_timeline_scale_color);
    }

    @Override
    public int getNowPlayingScheduleTimelineTextColor() {
        return getColor(R.color.schedule_timeline_text_color);
    }
}
