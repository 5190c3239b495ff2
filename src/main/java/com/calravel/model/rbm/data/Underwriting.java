/*
 * Holds one sponsorship campaign read from XML: its run dates, frequency, preroll type and URL,
 * skip flag and visual ads. isActive checks the campaign window against the current clock, and the
 * has* methods test which ad formats are present. pickTheBestAdSize chooses the visual ad for a
 * style, orientation and screen width. FUNCTION_WEIGHT turns frequency into a weight, and extras()
 * attaches lazily created extra data.
 */
package com.calravel.model.rbm.data;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.google.common.base.Function;
import com.calravel.model.rbm.data.extra.ExtrasService;
import com.calravel.model.rbm.impl.DateTimeConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.joda.time.DateTime;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
public class Underwriting implements Serializable {
    private static final long serialVersionUID = 563019479088462724L;

    @Element(name = "display-duration", required = false)
    private int displayDuration;

    @Element(name = "start-campaign", required = false)
    @Convert(DateTimeConverter.class)
    private DateTime startCampaignDate;

    @Element(name = "end-campaign", required = false)
    @Convert(DateTimeConverter.class)
    private DateTime endCampaignDate;

    @Element(name = "frequency", required = false)
    private Integer frequency;

    @Element(name = "preroll-type", required = false)
    private PrerollType mPrerollType = PrerollType.Undefined;

    public enum PrerollType {Audio, Video, Undefined}

    @Element(name = "preroll-url", required = false)
    private String prerollUrl;

    @Element(name = "underwriting-id", required = false)
    private int underwritingId;

    /**
     * Unlike most elements here, this one and campaign-name are required, so Simple XML rejects a
     * document that lacks them.
     */
    @Element(name = "allow-skip")
    private boolean mSkippable;

    @ElementList(name = "visual-ads", required = false)
    private List<VisualAd> visualAds = new ArrayList<VisualAd>();

    @Element(name = "campaign-name")
    private String campaignName = "";

    protected Integer id;

    // Additional non-serialization field
    @Nullable private ExtrasService.UnderwritingExtra extras;

    public int getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(int displayDuration) {
        this.displayDuration = displayDuration;
    }

    public DateTime getStartCampaignDate() {
        return startCampaignDate;
    }

    public void setStartCampaignDate(DateTime startCampaignDate) {
        this.startCampaignDate = startCampaignDate;
    }

    public DateTime getEndCampaignDate() {
        return endCampaignDate;
    }

    public void setEndCampaignDate(DateTime endCampaignDate) {
        this.endCampaignDate = endCampaignDate;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public PrerollType getPrerollType() {
        return mPrerollType;
    }

    public String getPrerollUrl() {
        return prerollUrl;
    }

    public void setPrerollUrl(String prerollUrl) {
        this.prerollUrl = prerollUrl;
    }

    public int getUnderwritingId() {
        return underwritingId;
    }

    public void setUnderwritingId(int underwritingId) {
        this.underwritingId = underwritingId;
    }

    public boolean isSkippable() {
        return mSkippable;
    }

    public void setSkippable(boolean skippable) {
        mSkippable = skippable;
    }

    public void setVisualAds(List<VisualAd> visualAds) {
        this.visualAds = visualAds;
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the stored list;
     * the ad objects themselves are shared.
     */
    public ArrayList<VisualAd> getVisualAds() {
        return new ArrayList<VisualAd>(visualAds);
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    /**
     * A missing date counts as 0 and means no bound on that side, and both bounds are exclusive.
     * With start at 1000 ms and end at 2000 ms, the campaign is active at 1500 but not at exactly
     * 1000 or 2000.
     */
    public boolean isActive() {
        final long now = System.currentTimeMillis();
        final long startDate = startCampaignDate == null ? 0L : startCampaignDate.getMillis();
        final long endDate = endCampaignDate == null ? 0L : endCampaignDate.getMillis();
        final boolean afterStart = startDate == 0 || startDate < now;
        final boolean beforeEnd = endDate == 0 || endDate > now;
        return afterStart && beforeEnd;
    }

    public List<VisualAd> findVisualAdsByStyle(String style) {
        final List<VisualAd> result = new ArrayList<VisualAd>();
        for (VisualAd ad : visualAds) {
            // The match is exact and case-sensitive, and ads without a style never match.
            if (ad.getStyle() != null && ad.getStyle().equals(style))
                result.add(ad);
        }
        return result;
    }

    public boolean hasAudioPreroll() {
        return mPrerollType == PrerollType.Audio && LangUtils.isNotEmpty(prerollUrl);
    }

    /**
     * A video preroll needs the Video type plus at least one visual ad; the preroll URL is not
     * checked here.
     */
    public boolean hasVideoPreroll() { return mPrerollType == PrerollType.Video && hasAnyVisualAd(); }

    public boolean hasAnyVisualAd() {
        return LangUtils.isNotEmpty(visualAds);
    }

    public boolean hasFullVisualAd() {
        // Full and banner are detected by a prefix on each ad's raw style string.
        return com.annimon.stream.Stream.of(visualAds).anyMatch(VisualAd::isFull);
    }

    public boolean hasBannerVisualAd() {
        return com.annimon.stream.Stream.of(visualAds).anyMatch(VisualAd::isBanner);
    }

    /**
     * First takes the last ad whose parsed style and orientation both match exactly. Failing that,
     * it takes the ad of the same type whose width is nearest scrWidth, and otherwise it logs and
     * returns null. Example: on a portrait screen with style BANNER/SMALL, only landscape ads 320
     * and 728 wide, and scrWidth 480, there is no exact match. The widths differ by 160 and 248,
     * so the 320 ad is returned.
     */
    @Nullable public VisualAd pickTheBestAdSize(VisualAd.Style adStyle, int scrOrientation, int scrWidth, int scrHeight) {
        VisualAd ad = null;
        final String orientation = scrOrientation == ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
        for (VisualAd stylized : getVisualAds())
            if (stylized.style().equals(adStyle) && orientation.equals(stylized.getOrientation()))
                ad = stylized;
        if (ad == null) { // trying to find the closest ad of the same type; on a tie the later one wins
            Log.w(TAG, "Try to find the closest visual. id = " + getUnderwritingId() + "; width =" + scrWidth + "; orientation =" + orientation);
            for (VisualAd stylized : getVisualAds())
                if (stylized.style().type == adStyle.type)
                    ad = closest(ad, stylized, scrWidth);
        }
        if (ad == null) {
            Log.e(TAG, "Visuals didn't found. id = " + getUnderwritingId() + "; width = " + scrWidth + "; orientation = " + orientation);
        }
        return ad;
    }

    @Contract("null, _, _ -> param2; _, null, _ -> param1")
    private static @Nullable VisualAd closest(@Nullable VisualAd ad1, @Nullable VisualAd ad2, int value) {
        if (ad1 == null) return ad2;
        if (ad2 == null) return ad1;
        return Math.abs(ad1.getWidth() - value) >= Math.abs(ad2.getWidth() - value) ? ad2 : ad1;
    }

    @NonNls private static final String TAG = Underwriting.class.getSimpleName();
    @NonNls public static final String PORTRAIT = "Portrait";
    @NonNls public static final String LANDSCAPE = "Landscape";
    /**
     * Maps an underwriting to its frequency as an integer weight; a null entry gives 0 and a
     * missing frequency gives 100.
     */
    public static final Function<Underwriting, Integer> FUNCTION_WEIGHT = new Function<Underwriting, Integer>() {
        @Override public Integer apply(@Nullable Underwriting ad) {
            if (ad == null)
                return 0;
            final Integer freq = ad.getFrequency();
            return freq == null ? 100 : freq;
        }
    };

    /**
     * Created on the first call and kept for later calls; the field is not bound from XML.
     */
    public ExtrasService.UnderwritingExtra extras() {
        if (extras == null) extras = new ExtrasService.UnderwritingExtra(this);
        return extras;
    }
}
