/*
 * Copies parent identity onto the serializable extras objects of station layouts, underwritings,
 * visual ads and segments, so each child carries its station's id and name. Filling flows
 * downward: a station fills its layouts and underwritings, and each underwriting, once it holds
 * the station fields, fills its visual ads from itself. setupAdsWizzAllInfo is a separate later
 * pass that replaces the underwriting id and name on visual-ad extras with a zone-and-context
 * label.
 */
package com.calravel.model.rbm.data.extra;

import androidx.annotation.Nullable;

import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.Underwriting;
import com.calravel.model.rbm.data.VisualAd;

import java.io.Serializable;

public class ExtrasService {

    /**
     * Visual ads get their station id and name only through the underwriting fill called here, so
     * run this before reading visual-ad extras.
     */
    public static void setupParentInfo(Station station) {
        for (StationLayout stationLayout : station.getStationLayouts()) {
            stationLayout.extras().fill(station);
        }
        for (Underwriting underwriting : station.getUnderwritings()) {
            underwriting.extras().fill(station);
        }
    }
    public static void setupAdsWizzAllInfo(Station currentStation,
                                           Underwriting underwriting,
                                           String adsWizzPageContext,
                                           int zone_id_full_size,
                                           int zone_id_320_50) {
        final int stationId = currentStation.getId();
        final String stationName = currentStation.getName();
        for (VisualAd visualAd : underwriting.getVisualAds()) {
            final boolean isFullsize = isFullsize(visualAd);
            // Only full-style ads take the full-size zone; every other style takes the second
            // zone.
            final int zoneId = isFullsize ? zone_id_full_size : zone_id_320_50;
            // Both id and name get this same label, e.g. zone 42 and context home give one ending
            // in "Zone: 42 Context: home"; format and source keep whatever fill set.
            final String advertisementName = "AdsWizz Zone: " + zoneId + " Context: " + adsWizzPageContext;

            VisualAdsExtra extras = visualAd.extras();
            extras.stationId = stationId;
            extras.stationName = stationName;
            extras.underwritingId = advertisementName;
            extras.underwritingName = advertisementName;
            //noinspection ConstantConditions
            extras.size = isFullsize ? null : (visualAd.getWidth() + "x" + visualAd.getHeight());
        }
    }
    /**
     * Tests the style type, not the VisualAd.isFull() check that VisualAdsExtra.fill uses.
     */
    private static boolean isFullsize(VisualAd visualAd) {
        return visualAd.style().type == VisualAd.Type.FULL;
    }
    
    public static void setupParentInfo(Station station, Segment segment) {
        segment.extras().stationId = station.getId();
        segment.extras().stationName = station.getName();
    }

    public static class StationLayoutExtras implements Serializable {
        public int stationId;
        public String stationName;

        public void fill(Station station) {
            this.stationId = station.getId();
            this.stationName = station.getName();
        }
    }

    public static class UnderwritingExtra implements Serializable {
        private final Underwriting self;

        public UnderwritingExtra(Underwriting self) {
            this.self = self;
        }

        public int stationId;
        public String stationName;

        /**
         * The station fields must be set before the loop, since each VisualAdsExtra.fill reads
         * them back through underwriting.extras().
         */
        public void fill(Station station) {
            this.stationId = station.getId();
            this.stationName = station.getName();

            for (VisualAd visualAd : self.getVisualAds()) {
                visualAd.extras().fill(self);
            }
        }
    }

    public static class VisualAdsExtra implements Serializable {
        private final VisualAd self;

        public VisualAdsExtra(VisualAd self) {
            this.self = self;
        }

        public int stationId;
        public String stationName;
        public String underwritingId;
        public String underwritingName;
        @Nullable public String size;
        public String format;
        @Nullable public String source;

        public void fill(Underwriting underwriting) {
            this.stationId = underwriting.extras().stationId;
            this.stationName = underwriting.extras().stationName;
            this.underwritingId = String.valueOf(underwriting.getUnderwritingId());
            this.underwritingName = underwriting.getCampaignName();
            this.size = self.isFull() ? null : self.getWidth() + "x" + self.getHeight();
            // Checked in order: banner gives Banner; full gives Video_Pre when the underwriting
            // has a video preroll, else Fullscreen; otherwise an RSSThumbnail style in any letter
            // case gives Tile, and anything else gives null.
            this.format = self.isBanner() ?
                    "Banner" :
                    self.isFull() ?
                            underwriting.hasVideoPreroll() ?
                                    "Video_Pre" :
                                    "Fullscreen"
                            : "RSSThumbnail".equalsIgnoreCase(self.getStyle()) ?
                            "Tile"
                            : null;
        }
    }

    public static class SegmentExtra implements Serializable {

        public int stationId;
        public String stationName;

    }
}
