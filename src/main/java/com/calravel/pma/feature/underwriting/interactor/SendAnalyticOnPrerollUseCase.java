/*
 * Reports an underwriting impression to analytics when the player starts a media item marked as an
 * ad, using the Underwriting object stored in the item's metadata under the shared key. The
 * singleton remembers the last ad object and when it was last seen. Repeated calls for the same
 * object within five seconds count as one preroll and send nothing.
 */
package com.calravel.pma.feature.underwriting.interactor;

import androidx.annotation.Nullable;

import com.calravel.App;
import com.calravel.player.SbtMediaItem;
import com.calravel.pma.common.arch.UseCase;
import com.calravel.pra.metrics.google.UnderwritingOpParams;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.extra.ExtrasService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SendAnalyticOnPrerollUseCase implements UseCase<SbtMediaItem, Void> {

    public static final String METADATA_KEY_UNDERWRITING = "feature.underwriting.METADATA_KEY_UNDERWRITING";
    private static final String TAG = "SendAnalyticOnPrerollUseCase";
    private long lastAdObjTime = 0;
    private static final int PREROLL_REQUEST_MIN_PERIOD_MS = 5000;
    private Underwriting lsatAdObj = null;

    @Inject
    public SendAnalyticOnPrerollUseCase() {
    }

    @Nullable
    @Override
    public Void execute(final SbtMediaItem sbtMediaItem) {
        // Compared by identity with the player's ad marker; any other item returns at once.
        if (sbtMediaItem.getSbtMediaInfo() == Player.AD_INFO) {
            final Underwriting underwriting = (Underwriting) sbtMediaItem.getMetadata().get(SendAnalyticOnPrerollUseCase.METADATA_KEY_UNDERWRITING);

            if (underwriting != null) {
                final long now = System.currentTimeMillis();
                // A different object always counts. The same object counts again only after more
                // than 5000 ms since the previous call, e.g. calls at 0 ms and 3000 ms send once,
                // and a third call at 9000 ms sends again because the gap is 6000 ms.
                if (underwriting != lsatAdObj || (now - lastAdObjTime) > PREROLL_REQUEST_MIN_PERIOD_MS) {//means it's a separate preroll
                    final ExtrasService.UnderwritingExtra ue = underwriting.extras();
                    App.ctx().metrics().analytics().underwritingImpression(
                            new UnderwritingOpParams(String.valueOf(ue.stationId), ue.stationName, String.valueOf(underwriting.getUnderwritingId()),
                                    underwriting.getCampaignName(), "Audio_Pre", null, "Live", "Audio_Panel", null));
                }
                // Updated on every call, whether or not anything was sent, so calls spaced under
                // five seconds apart keep suppressing the same object.
                lastAdObjTime = now;
                lsatAdObj = underwriting;
            }
        }

        return null;
    }


}
