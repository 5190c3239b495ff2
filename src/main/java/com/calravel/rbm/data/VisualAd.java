/*
 * Describes one visual ad of an underwriting campaign as read from XML, with its image URL, click
 * URL, orientation, style string and pixel size. The style string is read in two ways: isFull and
 * isBanner test its raw prefix, while style() parses it once into a cached Style of Type and Size
 * that Underwriting compares by value when choosing an ad. The back reference to the parent
 * Underwriting and the raw HTML are not XML-mapped and are set through setters. An ad can also be
 * turned into a Segment.ShortInfo that carries its extras.
 */
package com.calravel.rbm.data;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.calravel.rbm.data.extra.ExtrasService;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VisualAd implements Serializable
{
	/**
	 * Each Full and Banner constant parses through Style.parse to its matching Type and Size.
	 * RSSThumbnail has neither prefix, so it parses to UNKNOWN for both.
	 */
	public static final String STYLE_FULL_SMALL = "FullSmall";
	public static final String STYLE_FULL_MEDIUM = "FullMedium";
	public static final String STYLE_FULL_LARGE = "FullLarge";
	public static final String STYLE_FULL_XLARGE = "FullXLarge";
	public static final String STYLE_BANNER_SMALL = "BannerSmall";
	public static final String STYLE_BANNER_MEDIUM = "BannerMedium";
	public static final String STYLE_BANNER_LARGE = "BannerLarge";
	public static final String STYLE_BANNER_XLARGE = "BannerXLarge";
	public static final String STYLE_RSS_THUMBNAIL = "RSSThumbnail";

	public static enum Type {FULL, BANNER, UNKNOWN}
	public static enum Size {SMALL, MEDIUM, LARGE, XLARGE, UNKNOWN;
		public static Size parse(String pName) {
			// Any failure from valueOf, including one caused by a null name, yields UNKNOWN
			// instead of an exception. For example, "xlarge" gives XLARGE and "huge" gives
			// UNKNOWN.
			return Exceptional.of(() -> Size.valueOf(pName.toUpperCase())).getOrElse(UNKNOWN);
		}
	}

	static public class Style {
		public final Type type;
		public final Size size;

		public Style(Type pType, Size pSize) {
			type = pType;
			size = pSize;
		}

		public static Style parse(String pName) {
			String name = pName == null ? "" : pName.toUpperCase();
			// find() searches anywhere in the name, and the end is not anchored; the alternatives
			// are tried in order. "FULLXLARGE" gives the groups FULL and XLARGE. In "FULLHUGE", .*
			// takes HUGE, which names no Size. "BANNERLARGEX" stops at LARGE.
			Pattern pattern = Pattern.compile("(full|banner)(small|medium|large|xlarge|.*)", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(name);

			if (matcher.find()) {
				String typeGrp = matcher.group(1);
				String sizeGrp = matcher.group(2);

				// The input was upper-cased, so the groups compare directly with enum names. Group
				// 1 is always FULL or BANNER, so type is never UNKNOWN here; size is UNKNOWN when
				// group 2 is empty or unrecognised.
				Type type = Stream.of(Type.values()).filter(pType -> typeGrp.equals(pType.name())).findFirst().orElse(Type.UNKNOWN);
				Size size = Stream.of(Size.values()).filter(pSize -> sizeGrp.equals(pSize.name())).findFirst().orElse(Size.UNKNOWN);

				return new Style(type, size);
			}

			// Null, empty or prefix-less names such as RSSThumbnail end here.
			return new Style(Type.UNKNOWN, Size.UNKNOWN);
		}

		/**
		 * Value equality on type and size lets Underwriting match a requested Style against
		 * style() results with equals.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Style style = (Style) o;
			return type == style.type && size == style.size;
		}

		@Override
		public int hashCode() {
			return Objects.hash(type, size);
		}
	}

	private static final long serialVersionUID = 563019479088462724L;

	private int id;

	@Element(name = "click-url", required = false)
	private String clickUrl;

	@Element(name = "orientation", required = false)
	private String orientation;

	@Element(name = "style", required = false)
	private String style;

	@Element(name = "visual-url", required = false)
	private String visualUrl;

	@Element(name = "width", required = false)
	private int width;

	@Element(name = "height", required = false)
	private int height;

	private String rawHtml;

	private Underwriting underwriting;

	/**
	 * Parsed form of style, filled by style(). It is transient, so after deserialization it is
	 * rebuilt from the string.
	 */
	private transient Style mStyle;

	private ExtrasService.VisualAdsExtra extras;

	public Integer getId()
	{
		return id;
	}

	public Underwriting getUnderwriting()
	{
		return underwriting;
	}

	public void setUnderwriting(Underwriting underwriting)
	{
		this.underwriting = underwriting;
	}

	public String getClickUrl()
	{
		return clickUrl;
	}

	public void setClickUrl(String clickUrl)
	{
		this.clickUrl = clickUrl;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public String getVisualUrl()
	{
		return visualUrl;
	}

	public void setVisualUrl(String visualUrl)
	{
		this.visualUrl = visualUrl;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public Style style() {
		// Parsed only on the first call; a later setStyle does not change what this returns.
		if (mStyle == null) {
			mStyle = Style.parse(style);
		}

		return mStyle;
	}

	public boolean isBanner() {
		// Case-sensitive prefix test on the raw string, unlike style(): "bannerSmall" is not a
		// banner here, although its style().type is BANNER.
		return style != null && style.startsWith("Banner");
	}

	public boolean isFull() {
		return style != null && style.startsWith("Full");
	}

	@Override
	public String toString()
	{
		return "VisualAd{" +
				"underwriting=" + underwriting +
				", id=" + id +
				", clickUrl='" + clickUrl + '\'' +
				", orientation='" + orientation + '\'' +
				", style='" + style + '\'' +
				", visualUrl='" + visualUrl + '\'' +
				", width=" + width +
				", height=" + height +
				'}';
	}

	public Segment.ShortInfo toSegmentShortInfo() {
		// Passes the extras field as it stands, so the info carries null until extras() has been
		// called on this ad.
		return new AdShortInfo(0, "", visualUrl, false, false, null, false, clickUrl, extras);
	}

	public ExtrasService.VisualAdsExtra extras() {
		if (extras != null) return extras;
		// Created once from this ad and reused on later calls.
		extras = new ExtrasService.VisualAdsExtra(this);
		return extras;
	}

	public String getRawHtml()
	{
		return rawHtml;
	}

	public void setRawHtml(String pRawHtml)
	{
		rawHtml = pRawHtml;
	}

	static public class AdShortInfo extends Segment.ShortInfo {
		private final ExtrasService.VisualAdsExtra extra;

		public AdShortInfo(long pId, String pTitle, String pImageUrl, boolean pBreaking, boolean pLive, String pPlayState, boolean pDownloadable, String pExternalUrl, ExtrasService.VisualAdsExtra pVisualAdsExtra) {
			// This constructor always passes null for the last two superclass arguments and keeps
			// the extra only in this subclass.
			super(pId, pTitle, pImageUrl, pBreaking, pLive, pPlayState, pDownloadable, pExternalUrl, null, null);
			extra = pVisualAdsExtra;
		}

		public ExtrasService.VisualAdsExtra getExtra() {
			return extra;
		}
	}
}
