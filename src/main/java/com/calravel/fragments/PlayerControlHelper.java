/*
 * Static helpers connecting the selected station to the audio player. One pushes the station and
 * requests today's schedule; the other decides whether live audio starts on its own.
 */
package com.calravel.fragments;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Station;
import com.calravel.service.AlarmService;
import com.calravel.service.ProgramDataProvider;

import java.util.Date;

public class PlayerControlHelper {

    /**
     * Update current audio player state.
     *
     * @param station current selected station
     */
    public static void updatePlayerState(Station station) {
        App.getAudioService().setLiveData(station, false);
        new ProgramDataProvider(App.getStationsService()).getProgramSchedule(station, new Date());
    }

    /**
     * Checks if automatic start of the Live Audio is needed and starts it.
     */
    public static void autoplayIfNeeded() {
        final Player player = App.getAudioService();
        final SettingsProvider settings = App.getSettings();
        final Station station = player.getStation();
        if (station == null) {
            return;
        }
        // An alarm start comes first and passes true to setLiveData before playing.
        if (AlarmService.checkAndResetAlarm()) {
            player.setLiveData(station, true);
            player.playLive();
        } else if (!player.isStarted()
                && Ctx.resBool(R.bool.startLiveAudioAutomatically)
                && !player.wasStationAudioStarted(station.getId())
                && (!settings.isFirstStart() || !Ctx.resBool(R.bool.showTutorial))) {
            // Marked before playing, so later calls skip this station.
            player.setStationAudioStarted(station.getId());
            player.playLive();
        }
    }
}
