/*
 * Turns one sideband metadata item and its ad HTML into an Underwriting holding a single VisualAd.
 * It returns nothing when the metadata has no parameters or a zero duration. Display duration,
 * skip flag and analytics extras are set from the metadata, a resource flag and the optional
 * station.
 */
package com.calravel.pma.triton.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.triton.Triton;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;

import java.util.ArrayList;
import java.util.List;

public class TritonHelper {



    public static Optional<Underwriting> createUnderwriting(@NonNull Triton.SidebandMetadata sbm, String adHtml, @Nullable Station station) {
        if (sbm.parameters == null){
            return Optional.empty();
        }
        int durationMs = LangUtils.intValue(sbm.parameters.cue_time_duration);
        if (LangUtils.intValue(durationMs) == 0) {
            return Optional.empty();
        }
        Underwriting underwriting = new Underwriting();
        List<VisualAd> list = new ArrayList<>();
        VisualAd visualAd = new VisualAd();
        visualAd.setRawHtml(adHtml);
        visualAd.setStyle("FullMedium");
        visualAd.setWidth(0);
        visualAd.setHeight(0);

        list.add(visualAd);
        underwriting.setVisualAds(list);
        // Integer division truncates milliseconds to whole seconds, e.g. 15500 becomes 15, and any
        // value under 1000 becomes 0.
        underwriting.setDisplayDuration(durationMs / 1000);
        underwriting.setSkippable(Res.bool(R.bool.triton_displaySkipButton));
        setupAnalyticExtra(underwriting, sbm, station);

        return Optional.of(underwriting);
    }

    private static void setupAnalyticExtra(Underwriting underwriting, @NonNull Triton.SidebandMetadata sbm, @Nullable Station station) {
        // Index 0 is the VisualAd that createUnderwriting added just before this call.
        VisualAd visualAds = underwriting.getVisualAds().get(0);
        // The same string also becomes the visual ad's underwritingId below.
        String campaignName = "Triton AdId: " + sbm.parameters.ad_id;
        underwriting.setCampaignName(campaignName);

        // With a station, the underwriting's extras are filled from it; without one, the visual
        // ad's extras are filled from the underwriting instead.
        if (station != null) {
            underwriting.extras().fill(station);
        } else {
            visualAds.extras().fill(underwriting);
        }
        visualAds.extras().underwritingId = campaignName;
    }
}
