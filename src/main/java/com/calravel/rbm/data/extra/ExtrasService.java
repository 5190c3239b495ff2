/*
 * Copies each station's id and name, and each underwriting's id and campaign name, into the extra
 * objects carried by layouts, underwritings, visual ads and segments, so a child can be shown
 * without its parent. setupParentInfo(Station) fills the layout and underwriting extras, and each
 * UnderwritingExtra.fill then fills its ads from the underwriting. Ads read the station values
 * from the underwriting's extra, so the station must be written there first. setupAdsWizzAllInfo
 * writes ad extras directly, using a zone and context label in place of underwriting data.
 */
package com.calravel.rbm.data.extra;

import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;

import java.io.Serializable;
import java.util.List;

public class ExtrasService {
    public static class UnderwritingExtra implements Serializable {
        private final Underwriting self;
        public String stationName;
        public int stationId;
        public UnderwritingExtra(Underwriting y) { self = y; }
        public void fill(Station station) {
            stationId = station.getId();
            stationName = station.getName();
            // Runs after stationId and stationName are set, because VisualAdsExtra.fill copies
            // them from this extra.
            for (VisualAd ad : self.getVisualAds()) ad.extras().fill(self);
        }
    }

    public static class VisualAdsExtra implements Serializable {
        public int stationId;
        public String stationName;
        public String underwritingId;
        public String underwritingName;
        public String size;
        public String format;
        private final VisualAd self;
        public VisualAdsExtra(VisualAd v) { self = v; }
        public String source;
        public void fill(Underwriting underwriting) {
            stationId = underwriting.extras().stationId;
            stationName = underwriting.extras().stationName;
            underwritingId = String.valueOf(underwriting.getUnderwritingId());
            underwritingName = underwriting.getCampaignName();
            // A 300 by 250 ad gets "300x250". A full-screen ad gets no size.
            size = self.isFull() ? null : (self.getWidth() + "x" + self.getHeight());
            // Banner is checked first. A full-screen ad becomes "Video_Pre" when the underwriting
            // has a video preroll and "Fullscreen" otherwise. Any other ad is "Tile" only when its
            // style equals RSSThumbnail ignoring case, and null otherwise.
            format = self.isBanner() ? "Banner" 
                    : (self.isFull() ? (underwriting.hasVideoPreroll() ? "Video_Pre" : "Fullscreen")
                    : ("RSSThumbnail".equalsIgnoreCase(self.getStyle()) ? "Tile" : null));
        }
    }

    public static class StationLayoutExtras implements Serializable {
        public String stationName;
        public int stationId;
        public void fill(Station station) { stationId = station.getId(); stationName = station.getName(); }
    }

    public static class SegmentExtra implements Serializable {
        public String stationName;
        public int stationId;
    }

    public static void setupParentInfo(Station station) {
        for (StationLayout l : station.getStationLayouts()) l.extras().fill(station);
        for (Underwriting u : station.getUnderwritings()) u.extras().fill(station);
    }

    public static void setupParentInfo(List<Station> stations) { for (Station s : stations) setupParentInfo(s); }

    /**
     * Fills ad extras without calling fill. format and source are left as they were, and
     * full-screen is taken from the style type.
     */
    public static void setupAdsWizzAllInfo(Station station, Underwriting u, String context, int fullScreenZone, int zone) {
        final int id = station.getId();
        final String name = station.getName();
        for (VisualAd v : u.getVisualAds()) {
            final boolean fullScreen = v.style().type == VisualAd.Type.FULL;
            // With fullScreenZone 5, zone 7 and context "home", a full-screen ad gets "AdsWizz
            // Zone: 5 Context: home" and any other ad gets zone 7. The same text goes into both
            // the id and the name.
            final String info = "AdsWizz Zone: " + (fullScreen ? fullScreenZone : zone) + " Context: " + context;
            final VisualAdsExtra e = v.extras();
            e.stationId = id;
            e.stationName = name;
            e.underwritingId = info;
            e.underwritingName = info;
            e.size = fullScreen ? null : (v.getWidth() + "x" + v.getHeight());
        }
    }

    /**
     * Segments have no fill method, so their station fields are assigned here one by one.
     */
    public static void setupParentInfo(Station station, Segment segment) {
        segment.extras().stationId = station.getId();
        segment.extras().stationName = station.getName();
    }
}
