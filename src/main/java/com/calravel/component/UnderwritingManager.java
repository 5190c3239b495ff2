package com.calravel.component;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;
import com.calravel.rbm.data.extra.ExtrasService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Picks the station's underwritings (sponsor ads): banners for the live page and layouts, and pre-rolls
 * played before the live stream, each rotating through the active underwritings of the station.
 * Keeps the live page banner, which an AdsWizz ad break in the stream replaces for its duration.
 */
public class UnderwritingManager {

    /**
     * Rotation cursors keyed by station id, kept static so every instance shares the rotation.
     * Each value is the next index to pick, wrapped by the current candidate count when read.
     */
    private static final SparseIntArray NEXT_BANNER = new SparseIntArray();
    private static final SparseIntArray NEXT_PREROLL = new SparseIntArray();
    /**
     * The pre-roll last picked for each station, which may be null. isNeedToReplayUnderwriting
     * reads its frequency.
     */
    private static final SparseArray<Underwriting> LAST_PREROLL = new SparseArray<>();

    private final Updates updates = new Updates();
    private Underwriting liveBanner;
    private Underwriting adwizzUnderwriting;
    private long adwizzUntil;

    /** Observers are told when the live page banner changes. */
    public Observable getUpdates() {
        return updates;
    }

    /** @return the AdsWizz banner during an ad break of the live stream, else the station's banner */
    public Underwriting getLiveBannerUnderwriting() {
        // Uses the monotonic clock, so changing the wall clock does not move the ad break's end.
        // After the break the station banner comes back, but adwizzUnderwriting stays set.
        if (adwizzUnderwriting != null && SystemClock.elapsedRealtime() < adwizzUntil) {
            return adwizzUnderwriting;
        }
        return liveBanner;
    }

    /** Moves the live page banner to the station's next banner underwriting. */
    public void refreshLiveUnderwriting(Station station) {
        liveBanner = getNextBannerUnderwriting(station);
    }

    /** Shows {@code underwriting} (made by {@link #createAdWizzUnderwriting}) on the live page for its duration. */
    public void setAdwizzUnderwriting(Station station, Underwriting underwriting) {
        adwizzUnderwriting = underwriting;
        // The display duration is in seconds, and 1000L makes the product a long. For example, 30
        // s gives now + 30000 ms.
        adwizzUntil = SystemClock.elapsedRealtime() + underwriting.getDisplayDuration() * 1000L;
        // Observers are told only here; refreshLiveUnderwriting changes the banner without
        // notifying.
        updates.changed();
    }

    public static Underwriting getNextBannerUnderwriting(Station station) {
        return next(station, NEXT_BANNER, active(station, true));
    }

    public static Underwriting getNextPrerollUnderwriting(Station station) {
        Underwriting underwriting = next(station, NEXT_PREROLL, active(station, false));
        LAST_PREROLL.put(station.getId(), underwriting);
        return underwriting;
    }

    /** @return the station's underwriting {@code underwritingId} while its campaign runs, else null */
    public static Underwriting getActiveUnderwritingById(Station station, int underwritingId) {
        Underwriting underwriting = station.findUnderwritingById(underwritingId);
        return underwriting != null && underwriting.isActive() ? underwriting : null;
    }

    /**
     * @return whether the frequency (minutes) of the pre-roll last picked for the station has passed since
     * a pre-roll was last shown (on this station, or on any when the delay is shared by all streams)
     */
    public static boolean isNeedToReplayUnderwriting(Station station) {
        Underwriting last = LAST_PREROLL.get(station.getId());
        // With no pick or a null frequency the frequency counts as 0, so the pre-roll replays
        // every time.
        int frequency = last == null || last.getFrequency() == null ? 0 : last.getFrequency();
        if (frequency <= 0) {
            return true;
        }
        Station timed = Res.bool(R.bool.underwritingReplayDelayAcrossAllStreams)
                ? App.ctx().model().getPrimaryStation()
                : station;
        long lastPlayTime = App.getSettings().getLargeVisualPlayTime(timed);
        // Wall-clock milliseconds; a frequency of 15 means 900000 ms. A stored time of 0 (never
        // played) always passes.
        return System.currentTimeMillis() - lastPlayTime >= frequency * 60_000L;
    }

    /**
     * An underwriting for an AdsWizz ad break announced in the live stream: the station's banner shown for
     * {@code duration} seconds, marked for analytics with the AdsWizz context.
     */
    public static Underwriting createAdWizzUnderwriting(int duration, String adsContext, Station station, Resources res) {
        // Each ad break advances the same banner rotation that the live banner uses.
        Underwriting banner = getNextBannerUnderwriting(station);
        Underwriting underwriting = new Underwriting();
        List<VisualAd> visualAds = new ArrayList<>();
        if (banner != null) {
            for (VisualAd ad : banner.getVisualAds()) {
                if (ad.isBanner()) {
                    VisualAd copy = new VisualAd();
                    copy.setStyle(ad.getStyle());
                    copy.setOrientation(ad.getOrientation());
                    copy.setVisualUrl(ad.getVisualUrl());
                    copy.setClickUrl(ad.getClickUrl());
                    copy.setWidth(ad.getWidth());
                    copy.setHeight(ad.getHeight());
                    // Each copy points to the new underwriting, so the station's own banner ads
                    // stay unchanged.
                    copy.setUnderwriting(underwriting);
                    visualAds.add(copy);
                }
            }
        }
        underwriting.setVisualAds(visualAds);
        underwriting.setDisplayDuration(duration);
        underwriting.setCampaignName("AdsWizz: " + adsContext);
        // Keeps the source banner's id, or 0 when the station has no active banner. In that case
        // the ad list is empty.
        underwriting.setUnderwritingId(banner == null ? 0 : banner.getUnderwritingId());
        ExtrasService.setupAdsWizzAllInfo(station, underwriting, adsContext, 0, 0);
        return underwriting;
    }

    private static List<Underwriting> active(Station station, boolean banners) {
        List<Underwriting> result = new ArrayList<>();
        for (Underwriting underwriting : station.getUnderwritings()) {
            if (!underwriting.isActive()) {
                continue;
            }
            boolean fits = banners
                    ? underwriting.hasBannerVisualAd()
                    : underwriting.hasAudioPreroll() || underwriting.hasVideoPreroll() || underwriting.hasFullVisualAd();
            if (fits) {
                result.add(underwriting);
            }
        }
        return result;
    }

    private static Underwriting next(Station station, SparseIntArray cursor, List<Underwriting> candidates) {
        if (candidates.isEmpty()) {
            return null;
        }
        // The cursor starts at 0 for a new station, and the modulo keeps the index valid when the
        // list shrinks. For example, stored 5 with 3 candidates picks index 2 and stores 3.
        int index = cursor.get(station.getId()) % candidates.size();
        cursor.put(station.getId(), index + 1);
        return candidates.get(index);
    }

    /**
     * Observable notifies only after setChanged, so both calls are needed.
     */
    private static class Updates extends Observable {
        void changed() {
            setChanged();
            notifyObservers();
        }
    }
}
