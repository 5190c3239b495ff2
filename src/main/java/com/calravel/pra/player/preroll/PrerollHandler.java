/*
 * Records the time a large visual preroll was shown, then opens PrerollActivity when the preroll
 * has video or a full visual ad. A separate static entry point reports the impression of an audio
 * preroll with station and campaign details.
 */
package com.calravel.pra.player.preroll;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.pra.metrics.google.UnderwritingOpParams;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.utils.LogUtils;

@SuppressWarnings("rawtypes")
public class PrerollHandler {

    private static final String TAG = PrerollHandler.class.getSimpleName();

    public void showPreroll(final Station station, final Underwriting underwriting) {
        LogUtils.d(TAG, "showPreroll " + underwriting);
        final long now = System.currentTimeMillis();
        // With this flag set the time is stored against the primary station, so one replay delay
        // covers all streams; otherwise each station keeps its own time.
        if (Res.bool(R.bool.underwritingReplayDelayAcrossAllStreams)) {
            Station s = App.ctx().model().getPrimaryStation();
            App.getSettings().setLargeVisualPlayTime(s, now);
        } else {
            App.getSettings().setLargeVisualPlayTime(station, now);
        }

        final boolean hasVideo = underwriting.hasVideoPreroll();
        final boolean hasVisual = underwriting.hasFullVisualAd();
        underwriting.hasAudioPreroll();
        // Audio-only prerolls get no screen from here; playback handles them.
        if (hasVideo || hasVisual) {
            PrerollActivity.starter(underwriting).start(App.ctx());
        }
    }

    public static void sendImpressionEvent(Underwriting underwriting, Station station) {
        App.ctx().metrics().analytics().underwritingImpression(createAudioUnOpParams(underwriting, station));
    }

    private static UnderwritingOpParams createAudioUnOpParams(Underwriting underwriting, Station station) {
        // Fills the fixed fields with Audio_Pre, Live and Audio_Panel, with station and
        // underwriting ids passed as strings.
        return new UnderwritingOpParams(String.valueOf(station.getId()), station.getName(), String.valueOf(underwriting.getUnderwritingId()), underwriting.getCampaignName(),
                "Audio_Pre", null, "Live", "Audio_Panel", null);
    }
}
