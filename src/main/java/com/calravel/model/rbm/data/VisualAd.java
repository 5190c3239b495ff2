/*
 * Describes one visual ad from XML: its image and click URLs, orientation, style string and pixel
 * size, linked back to its underwriting. The style string is parsed once into a Style made of a
 * type (full or banner) and a size, which Underwriting compares when choosing an ad, while
 * isBanner and isFull test the raw string. An ad can also become a segment short-info entry that
 * carries its extras.
 */
package com.calravel.model.rbm.data;

import androidx.annotation.Nullable;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Objects;
import com.calravel.model.rbm.data.extra.ExtrasService;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VisualAd implements Serializable {
    private static final long serialVersionUID = 563019479088462724L;

    /**
     * Not bound from XML; only setUnderwriting assigns it.
     */
    private Underwriting underwriting;
    private int id;

    @Element(name = "click-url", required = false)
    private String clickUrl;

    @Element(name = "orientation", required = false)
    private String orientation;

    @Element(name = "style", required = false)
    private String style;

    @Element(name = "visual-url", required = false)
    private String visualUrl;

    /**
     * A missing width or height leaves 0.
     */
    @Element(name = "width", required = false)
    private int width;

    @Element(name = "height", required = false)
    private int height;

    // Additional non serializable information
    @Nullable private ExtrasService.VisualAdsExtra extras;

    public Integer getId() {
        return id;
    }

    public Underwriting getUnderwriting() {
        return underwriting;
    }

    public void setUnderwriting(Underwriting underwriting) {
        this.underwriting = underwriting;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getVisualUrl() {
        return visualUrl;
    }

    public void setVisualUrl(String visualUrl) {
        this.visualUrl = visualUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static final String STYLE_BANNER_SMALL = "BannerSmall";
    public static final String STYLE_BANNER_MEDIUM = "BannerMedium";
    public static final String STYLE_BANNER_LARGE = "BannerLarge";
    public static final String STYLE_BANNER_XLARGE = "BannerXLarge";
    public static final String STYLE_FULL_SMALL = "FullSmall";
    public static final String STYLE_FULL_MEDIUM = "FullMedium";
    public static final String STYLE_FULL_LARGE = "FullLarge";
    public static final String STYLE_FULL_XLARGE = "FullXLarge";
    public static final String STYLE_RSS_THUMBNAIL = "RSSThumbnail";

    /**
     * Equality uses both type and size, so parsed styles can be compared with equals and used as
     * hash keys.
     */
    public static class Style {
        public final Type type;
        public final Size size;

        public Style(Type type, Size size) {
            this.type = type;
            this.size = size;
        }

        /**
         * Uppercases the input, then finds full or banner followed by a size anywhere in it, and
         * each group must equal an enum name exactly. BannerSmall gives BANNER and SMALL.
         * BannerHuge gives BANNER and UNKNOWN, because the size falls to the catch-all group. A
         * style without full or banner, or null, gives UNKNOWN for both.
         */
        public static Style parse(@NonNls String stringStyle) {
            stringStyle = stringStyle == null ? "" : stringStyle.toUpperCase();
            final Pattern pattern = Pattern.compile("(full|banner)(small|medium|large|xlarge|.*)", Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(stringStyle);
            if (matcher.find()) {
                String group1 = matcher.group(1);
                String group2 = matcher.group(2);
                final Type type = com.annimon.stream.Stream.of(Type.values()).filter(item -> group1.equals(item.name())).findFirst().orElse(Type.UNKNOWN);
                final Size size = com.annimon.stream.Stream.of(Size.values()).filter(item -> group2.equals(item.name())).findFirst().orElse(Size.UNKNOWN);
                return new Style(type, size);
            }
            return new Style(Type.UNKNOWN, Size.UNKNOWN);
        }

        @Override public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Style style = (Style) o;

            return type == style.type && size == style.size;
        }

        @Override public int hashCode() {
            return Objects.hash(type, size);
        }
    }

    public enum Size { SMALL, MEDIUM, LARGE, XLARGE, UNKNOWN
        ;
        /**
         * Ignores case; any failure, including an unknown name or a null input, yields UNKNOWN.
         */
        public static Size parse(@NonNls String str) {
            return Exceptional.of(() -> Size.valueOf(str.toUpperCase())).getOrElse(UNKNOWN);
        }
    }
    public enum Type { FULL, BANNER, UNKNOWN}

    public boolean isBanner() {
        // A case-sensitive prefix test on the raw style, unlike style(), which ignores case.
        return style != null && style.startsWith("Banner");
    }

    public boolean isFull() {
        return style != null && style.startsWith("Full");
    }

    @Override
    public String toString() {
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

    /**
     * Transient, so it is rebuilt after Java deserialization.
     */
    @Nullable private transient Style mStyle;

    /**
     * Parses the style string at the first call and returns the same object afterwards.
     */
    public Style style() {
        if (mStyle == null) {
            mStyle = Style.parse(style);
        }
        return mStyle;
    }

    public Segment.ShortInfo toSegmentShortInfo() {
        // Builds a short-info with id 0, an empty title, the visual URL as icon, no audio and the
        // click URL. It passes the extras field as stored, which is null until extras() has been
        // called.
        return new AdShortInfo(0L, "", visualUrl, false, false, null, false, clickUrl, extras);
    }

    /**
     * A segment short-info that also carries the visual ad's extra data.
     */
    public static class AdShortInfo extends Segment.ShortInfo {
        private final ExtrasService.VisualAdsExtra extra;
        public ExtrasService.VisualAdsExtra getExtra() { return extra; }
        public AdShortInfo(long id, @Nullable String title, @Nullable String iconUrl, boolean isAd, boolean isAudioMessage,
                           @Nullable String audioUrl, boolean localCache, @Nullable String clickUrl, ExtrasService.VisualAdsExtra extra) {
            super(id, title, iconUrl, isAd, isAudioMessage, audioUrl, localCache, clickUrl);
            this.extra = extra;
        }
    }

    /**
     * Created on the first call and reused afterwards; toSegmentShortInfo reads the same field.
     */
    public ExtrasService.VisualAdsExtra extras() {
        if (extras == null) extras = new ExtrasService.VisualAdsExtra(this);
        return extras;
    }
}
