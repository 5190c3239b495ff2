/*
 * Holds one underwriting campaign read from XML by the Simple framework and answers questions
 * about it: whether it is running now, which preroll it carries, and which of its visual ads fits
 * a given style, screen orientation and width. The XML fills the private fields directly, and
 * strict=false on the root lets unknown elements pass without failing. pickTheBestAdSize relies on
 * VisualAd.style() and Style's value equality, then falls back to the nearest width through
 * closest. Extras are built from this object on first request and then reused.
 */
package com.calravel.rbm.data;

import android.content.res.Configuration;
import android.util.Log;

import com.annimon.stream.Stream;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.data.extra.ExtrasService;
import com.calravel.rbm.impl.DateTimeConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
public class Underwriting implements Serializable
{

	/**
	 * pickTheBestAdSize compares these against VisualAd.getOrientation(), mapping any orientation
	 * other than portrait to LANDSCAPE.
	 */
	public static final String LANDSCAPE = "Landscape";
	public static final String PORTRAIT = "Portrait";

	public static enum PrerollType {
		Audio, Video, Undefined
	};

	private final static String TAG = Underwriting.class.getSimpleName();

	private static final long serialVersionUID = 563019479088462724L;

	protected Integer id;

	@Element(name = "display-duration", required = false)
	private int displayDuration;

	@Element(name = "frequency", required = false)
	private Integer frequency;

	@Element(name = "preroll-url", required = false)
	private String prerollUrl;

	@Element(name = "preroll-type", required = false)
	private PrerollType mPrerollType = PrerollType.Undefined;

	@Element(name = "start-campaign", required = false)
	@Convert(DateTimeConverter.class)
	private DateTime startCampaignDate;

	@Element(name = "end-campaign", required = false)
	@Convert(DateTimeConverter.class)
	private DateTime endCampaignDate;

	@Element(name = "underwriting-id", required = false)
	private int underwritingId;

	@ElementList(name = "visual-ads", required = false)
	private List<VisualAd> visualAds = new ArrayList<>();

	/**
	 * campaign-name and allow-skip are the only elements here without required=false, so the
	 * parser expects both to be present.
	 */
	@Element(name = "campaign-name")
	private String campaignName = "";

	@Element(name = "allow-skip")
	private boolean mSkippable;

	/**
	 * Not XML-mapped; filled by the first call to extras().
	 */
	private ExtrasService.UnderwritingExtra extras;

	public int getDisplayDuration()
	{
		return displayDuration;
	}

	public void setDisplayDuration(int displayDuration)
	{
		this.displayDuration = displayDuration;
	}

	public DateTime getStartCampaignDate()
	{
		return startCampaignDate;
	}

	public void setStartCampaignDate(DateTime startCampaignDate)
	{
		this.startCampaignDate = startCampaignDate;
	}

	public DateTime getEndCampaignDate()
	{
		return endCampaignDate;
	}

	public void setEndCampaignDate(DateTime pEndCampaignDate)
	{
		this.endCampaignDate = pEndCampaignDate;
	}

	public Integer getFrequency()
	{
		return frequency;
	}

	public void setFrequency(Integer frequency)
	{
		this.frequency = frequency;
	}

	public PrerollType getPrerollType() {
		return mPrerollType;
	}

	public String getPrerollUrl()
	{
		return prerollUrl;
	}

	public void setPrerollUrl(String prerollUrl)
	{
		this.prerollUrl = prerollUrl;
	}

	public int getUnderwritingId()
	{
		return underwritingId;
	}

	public void setUnderwritingId(int underwritingId)
	{
		this.underwritingId = underwritingId;
	}

	public boolean isSkippable() {
		return mSkippable;
	}

	public void setSkippable(boolean pSkippable) {
		mSkippable = pSkippable;
	}

	public void setVisualAds(List<VisualAd> pVisualAds)
	{
		visualAds = pVisualAds;
	}

	public ArrayList<VisualAd> getVisualAds()
	{
		// Returns a copy, so callers can change the result without touching this object's list,
		// whereas setVisualAds keeps the list it is given.
		return new ArrayList<>(visualAds);
	}

	public String getCampaignName()
	{
		return campaignName;
	}

	public void setCampaignName(String campaignName)
	{
		this.campaignName = campaignName;
	}

	public boolean isActive()
	{
		// A null date becomes 0, meaning no bound on that side. The start and end are both
		// exclusive: with start 1000 and end 2000, time 1000 gives false, 1500 true and 2000
		// false. With no end date, any time after the start gives true.
		long time = System.currentTimeMillis();
		long from = startCampaignDate == null ? 0 : startCampaignDate.getMillis();
		long to = endCampaignDate == null ? 0 : endCampaignDate.getMillis();
		return from != 0 && time <= from ? false : to == 0 || time < to;
	}

	public List<VisualAd> findVisualAdsByStyle(String style)
	{
		List<VisualAd> lst = new ArrayList<>();
		for (VisualAd ad : visualAds)
		{
			// Exact, case-sensitive match on the raw style string. Ads with no style are skipped,
			// and an empty list is returned when nothing matches.
			if (ad.getStyle() != null && ad.getStyle().equals(style))
			{
				lst.add(ad);
			}
		}
		return lst;
	}

	public boolean hasAudioPreroll() {
		return mPrerollType == PrerollType.Audio && LangUtils.isNotEmpty(prerollUrl);
	}

	public boolean hasVideoPreroll() {
		// Requires only that some visual ad exists; neither its style nor prerollUrl is checked.
		return mPrerollType == PrerollType.Video && hasAnyVisualAd();
	}

	public boolean hasAnyVisualAd() {
		return LangUtils.isNotEmpty(visualAds);
	}

	public boolean hasFullVisualAd() {
		return Stream.of(visualAds).anyMatch(VisualAd::isFull);
	}

	public boolean hasBannerVisualAd() {
		return Stream.of(visualAds).anyMatch(VisualAd::isBanner);
	}

	public VisualAd pickTheBestAdSize(VisualAd.Style pStyle, int orientation, int pWidth, int pHeight) {
		String targetOrientation = orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
		VisualAd found = null;

		// Every ad with the same parsed style and orientation overwrites found, so the last match
		// in list order wins.
		for (VisualAd visual : getVisualAds()) {
			if (visual.style().equals(pStyle) && targetOrientation.equals(visual.getOrientation())) {
				found = visual;
			}
		}

		if (found == null) {
			Log.w(TAG, "Try to find the closest visual. id = " + getUnderwritingId() + "; width =" + pWidth + "; orientation =" + targetOrientation);
			// The fallback ignores size and orientation: among ads of the same Type, it keeps the
			// one whose width is nearest to pWidth.
			for (VisualAd visual : getVisualAds()) {
				if (visual.style().type == pStyle.type) {
					found = closest(found, visual, pWidth);
				}
			}
		}

		// Null is returned when no ad shares the requested Type, so callers must handle null.
		if (found == null) {
			Log.e(TAG, "Visuals didn't found. id = " + getUnderwritingId() + "; width = " + pWidth + "; orientation = " + targetOrientation);
		}

		return found;
	}

	public ExtrasService.UnderwritingExtra extras() {
		if (extras != null) return extras;
		extras = new ExtrasService.UnderwritingExtra(this);
		return extras;
	}

	/**
	 * When either argument is null, the other is returned. Ties go to b: for target 320, widths
	 * 300 and 340 both give 20, so the later ad is kept.
	 */
	private static VisualAd closest(VisualAd a, VisualAd b, int pTargetWidth) {
		if (a == null) return b;
		if (b == null) return a;

		int deltaA = Math.abs(a.getWidth() - pTargetWidth);
		int deltaB = Math.abs(b.getWidth() - pTargetWidth);

		return (deltaA < deltaB) ? a : b;
	}

}
