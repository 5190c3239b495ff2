/*
 * Describes one section of a station's news screen, read by Simple XML from optional child
 * elements, and adds derived queries on top of the plain accessors. A missing layout type reads as
 * RSS. isGridSchedule and isNewsRivers combine that type with the display style, and the two
 * shared predicates wrap them. The nested DisplayStyle splits style text into a relative size and
 * an aspect ratio; AspectRatio turns heights into widths and picks the items whose ratio best
 * matches. The PBS channel-id text is split into a schedule key and a channel map, and instances
 * sort by sortOrder.
 */
package com.calravel.rbm.data;

import android.util.Log;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.calravel.commons.func.Predicate;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.data.extra.ExtrasService;
import com.calravel.rbm.impl.DisplayStyleConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * A {@link Station}'s metadata for the various rss feeds that present on the
 * {@link Station}'s news screen. This metadata provides information about the
 * rss feed, display style, and layout and orientation.
 *
 */
@Root(strict = false)
public class StationLayout implements Serializable, Comparable<StationLayout>{
	
	/**
	 * Log tag for the debug line written on every getAuthenticateMode call.
	 */
	private static final String TAG = StationLayout.class.getSimpleName();

	public static final String DISPLAY_STYLE_SMALL_BOX = "smallBox";
	public static final String DISPLAY_STYLE_MEDIUM_BOX = "medBox";
	public static final String DISPLAY_STYLE_LARGE_BOX = "largeBox";
	public static final String DISPLAY_STYLE_SMALL_PLAYLIST = "smallPlaylist";
	public static final String DISPLAY_STYLE_MEDIUM_PLAYLIST = "medPlaylist";
	public static final String DISPLAY_STYLE_LARGE_PLAYLIST = "largePlaylist";
	public static final String DISPLAY_STYLE_CENTERED_PLAYLIST = "centeredPlaylist";
	public static final String DISPLAY_STYLE_SMALL_RECT = "smallRect";
	public static final String DISPLAY_STYLE_MEDIUM_RECT = "medRect";
	public static final String DISPLAY_STYLE_LARGE_RECT = "largeRect";
	public static final String DISPLAY_STYLE_SMALL_16x9 = "small16x9";
	public static final String DISPLAY_STYLE_MEDIUM_16x9 = "med16x9";
	public static final String DISPLAY_STYLE_LARGE_16x9 = "large16x9";
	public static final String DISPLAY_STYLE_SMALL_4x3 = "small4x3";
	public static final String DISPLAY_STYLE_MEDIUM_4x3 = "med4x3";
	public static final String DISPLAY_STYLE_LARGE_4x3 = "large4x3";
	public static final String DISPLAY_STYLE_SMALL_FIT_WIDTH = "smallFitWidth";
	public static final String DISPLAY_STYLE_MEDIUM_FIT_WIDTH = "medFitWidth";
	public static final String DISPLAY_STYLE_LARGE_FIT_WIDTH = "largeFitWidth";
	public static final String DISPLAY_STYLE_LARGE_VISUAL_SCHEDULE = "largeVisualSchedule";
	public static final String DISPLAY_STYLE_MEDIUM_VISUAL_SCHEDULE = "medVisualSchedule";
	public static final String DISPLAY_STYLE_MEDIUM_GRID_SCHEDULE = "medGridSchedule";
	public static final String DISPLAY_STYLE_LARGE_GRID_SCHEDULE = "largeGridSchedule";
	/**
	 * Not public, but DisplayStyle.parse recognises "River" in any case and maps it to
	 * RelativeSize.RIVER, which isNewsRivers checks for.
	 */
	private static final String DISPLAY_STYLE_RIVER = "River";

	public static final String STATION_LAYOUT_TYPE_HTML = "HTML";
	public static final String STATION_LAYOUT_TYPE_RSS = "RSS";
	public static final String STATION_LAYOUT_TYPE_PLAYLIST = "Playlist";
	public static final String STATION_LAYOUT_TYPE_SCHEDULE = "Schedule";
	public static final String STATION_LAYOUT_TYPE_PBS_SCHEDULE = "PBS Schedule";
	public static final String STATION_LAYOUT_TYPE_UNDERWRITING = "Underwriting";
	public static final String STATION_LAYOUT_TYPE_NEWS = "News";
	public static final String STATION_LAYOUT_TYPE_FAVORITE = "Favorite";

	public static final String ORIENTATION_PORTRAIT = "Portrait";
	public static final String ORIENTATION_LANDSCAPE = "Landscape";

    public static final String TEXT_OVERLAY_POSITION_NONE = "none";
    public static final String TEXT_OVERLAY_POSITION_TOP = "top";
	public static final String TEXT_OVERLAY_POSITION_BOTTOM = "bottom";

	/**
	 * The predicates keep no state, so one shared instance of each serves all callers.
	 */
	public static final Predicate<StationLayout> IS_NEWS_RIVERS = new IsNewsRivers();
	public static final Predicate<StationLayout> IS_GRID_SCHEDULE = new IsGridSchedule();

	public static class IsGridSchedule implements Predicate<StationLayout> {
		@Override public boolean test(StationLayout sl) {
			return sl.isGridSchedule();
		}
	}

	public static class IsNewsRivers implements Predicate<StationLayout> {
		@Override public boolean test(StationLayout sl) {
			return sl.isNewsRivers();
		}
	}

	private static final long serialVersionUID = -7888478034800721047L;
	
	/**
	 * Holds six of the type constants; News and Favorite are not added, so isValidLayoutType
	 * returns false for them.
	 */
	private static final Set<String> sLayoutTypes;
	static {
		sLayoutTypes = new HashSet<String>();
		sLayoutTypes.add(STATION_LAYOUT_TYPE_RSS);
		sLayoutTypes.add(STATION_LAYOUT_TYPE_HTML);
		sLayoutTypes.add(STATION_LAYOUT_TYPE_SCHEDULE);
		sLayoutTypes.add(STATION_LAYOUT_TYPE_UNDERWRITING);
		sLayoutTypes.add(STATION_LAYOUT_TYPE_PLAYLIST);
		sLayoutTypes.add(STATION_LAYOUT_TYPE_PBS_SCHEDULE);
	}

	/**
	 * Matching is exact and case-sensitive, and null gives false because null is never added.
	 */
	public static boolean isValidLayoutType(final String type) {
		return sLayoutTypes.contains(type);
	}
	
	public enum AuthenticateMode {
		displayAuthenticated, displayUnAuthenticated
	}

	/**
	 * Stays 0 when the element is absent; compareTo orders layouts by this value alone.
	 */
	@Element(name = "station-layout-sort-order", required = false)
	private int sortOrder;

	private Integer id;
	
	/**
	 * The url to the RSS that {@link StationLayout} displays
	 */
	@Element(name = "feed-url", required = false)
	private String feedUrl;
	
	/**
	 * @see StationLayout#STATION_LAYOUT_TYPE_HTML
	 * @see StationLayout#STATION_LAYOUT_TYPE_PLAYLIST
	 */
	@Element(name = "layout-type", required = false)
	private String layoutType;
	
	/**
	 * The screen size this rss feed will display on
	 */
	@Element(name = "screen-size", required = false)
	private String screenSize;

	/**
	 * When true the design instructs the content to take up the full width
	 * of the screen.
	 */
	@Element(name = "fit-width", required = false)
	private boolean fitWidth;
	
	/**
	 * Text to be displayed as a header above the content of the
	 * {@link StationLayout}
	 */
	@Element(name = "header-title", required = false)
	private String headerTitle;
	
	/**
	 * Styling instructions for how to display the RSS content, converted
	 * from the "display-style" text.
	 */
	@Element(name = "display-style", required = false)
	@Convert(DisplayStyleConverter.class)
	private SlDisplayStyle displayStyle;
	
	/**
	 * Nullable Integers here and below let an absent element be told apart from an explicit 0.
	 */
	@Element(name = "underwriting-ad-frequency", required = false)
	private Integer underwritingAdFrequency;
	
	@Element(name = "underwriting-ad-initial", required = false)
	private Integer underwritingAdInitial;
	
	@Element(name = "selection", required = false)
	private String mSelection;

	/**
	 * A primitive int, so an absent element leaves 0.
	 */
	@Element(name = "selection-quantity", required = false)
	private int mSelectionQuantity;
	
	@Element(name = "vertical-count", required = false)
	private Integer verticalCount;
	
	@Element(name = "underwriting-id", required = false)
	private Integer underwritingId;
	
	@Element(name = "section-height", required = false)
	private Integer sectionHeight;
	
	@Element(name = "section-width", required = false)
	private Integer sectionWidth;
	
	@Element(name = "text-overlay-position", required = false)
	private String textOverlayPosition;

	/**
	 * A boolean read from the "category-name" element, false when that element is absent.
	 */
	@Element(name = "category-name", required = false)
	private boolean showCategoryName;
	
	/**
	 * Parsed text: an optional key before a '*', then comma-separated entries of the form
	 * key:value or key alone.
	 */
	@Element(name="pbs-channel-ids", required = false)
	private String mPbsChannelIds;
	
	@Element(name = "autoscroll-delay", required = false)
	private int autoscrollDelay;
	
	/**
	 * Kept as raw text; getAuthenticateMode converts it to the enum on every call.
	 */
	@Element(name = "authenticate-mode", required = false)
	private String mAuthenticateMode;
	
	@Element(name = "orientation", required = false)
	private String orientation;
	
	/**
	 * Starts as an empty list, so a layout without an element-overlays element yields an empty
	 * collection rather than null.
	 */
	@ElementList(name = "element-overlays", required = false)
	private Collection<ElementOverlay> elementOverlaysCollection = new LinkedList<ElementOverlay>();
	/**
	 * Transient cache for searchThumbnailOverlay; it is not serialized, so it is null again after
	 * Java deserialization and the search runs once more.
	 */
	private transient ElementOverlay thumbOverlay;
	
	/**
	 * Created on first use by extras() and not read from XML.
	 */
	private ExtrasService.StationLayoutExtras extras;

	public StationLayout() {
	}
	
	public int getSortOrder() {
	    return sortOrder;
    }

	public void setSortOrder(final int sortOrder) {
	    this.sortOrder = sortOrder;
    }

	public Integer getId() {
		return id;
	}
	
	public void setId(final Integer id) {
		this.id = id;
	}
	
	public String getFeedUrl() {
		return feedUrl;
	}
	
	public void setFeedUrl(final String feedUrl) {
		this.feedUrl = feedUrl;
	}
	
	/**
	 * Callers always see a type: a null field is reported as RSS, so the type checks below treat
	 * an unset layout as an RSS layout.
	 */
	public String getLayoutType() {
		return layoutType == null ? STATION_LAYOUT_TYPE_RSS : layoutType;
	}
	
	public void setLayoutType(final String layoutType) {
		this.layoutType = layoutType;
	}
	
	public String getScreenSize() {
		return screenSize;
	}
	
	public void setScreenSize(final String screenSize) {
		this.screenSize = screenSize;
	}
	
	public boolean isFitWidth() {
		return fitWidth;
	}
	
	public void setFitWidth(final boolean fitWidth) {
		this.fitWidth = fitWidth;
	}
	
	public String getHeaderTitle() {
		return headerTitle;
	}
	
	public void setHeaderTitle(final String headerTitle) {
		this.headerTitle = headerTitle;
	}
	
	public SlDisplayStyle getDisplayStyle() {
		return displayStyle;
	}
	
	public void setDisplayStyle(final SlDisplayStyle displayStyle) {
		this.displayStyle = displayStyle;
	}
	
	public Integer getUnderwritingAdFrequency() {
		return underwritingAdFrequency;
	}
	
	public void setUnderwritingAdFrequency(final Integer underwritingAdFrequency) {
		this.underwritingAdFrequency = underwritingAdFrequency;
	}
	
	public Integer getUnderwritingAdInitial() {
		return underwritingAdInitial;
	}
	
	public void setUnderwritingAdInitial(final Integer underwritingAdInitial) {
		this.underwritingAdInitial = underwritingAdInitial;
	}

	public String getSelection() {
		return mSelection;
	}

	public void setSelection(final String selection) {
		mSelection = selection;
	}

	public int getSelectionQuantity() {
		return mSelectionQuantity;
	}

	public void setSelectionQuantity(final int selectionQuantity) {
		this.mSelectionQuantity = selectionQuantity;
	}

	public int getVerticalCount() {
		return LangUtils.intValue(verticalCount);
	}
	
	public void setVerticalCount(final Integer verticalCount) {
		this.verticalCount = verticalCount;
	}
	
	public Integer getUnderwritingId() {
		return underwritingId;
	}
	
	public void setUnderwritingId(final Integer underwritingId) {
		this.underwritingId = underwritingId;
	}

	public Integer getSectionHeight() {
		return sectionHeight;
	}

	public void setSectionHeight(final Integer sectionHeight) {
		this.sectionHeight = sectionHeight;
	}

	public Integer getSectionWidth() {
		return sectionWidth;
	}

	public void setSectionWidth(final Integer sectionWidth) {
		this.sectionWidth = sectionWidth;
	}

	public String getTextOverlayPosition() {
        return textOverlayPosition;
    }
	
	public void setTextOverlayPosition(final String textOverlayPosition) {
		this.textOverlayPosition = textOverlayPosition;
	}

	public boolean isShowCategoryName() {
		return showCategoryName;
	}

	public void setShowCategoryName(final boolean showCategoryName) {
		this.showCategoryName = showCategoryName;
	}
	
	public String getPbsChannelIds() {
		return mPbsChannelIds;
	}
	
	/**
	 * Requires a non-null mPbsChannelIds. Parsing starts after the last '*', or at index 0 when
	 * there is none. Example: "WXYZ*1:Main, 2" gives "1:Main, 2", split into "1:Main" and " 2",
	 * giving {1=Main, 2=2}. Entries with more than one colon are dropped. An empty middle entry
	 * maps "" to "". A repeated key takes the later value but keeps its first position in the
	 * LinkedHashMap.
	 */
	public Map<String, String> getParsedPbsChannelIds() {
		final Map<String, String> resultMap = new LinkedHashMap<String, String>();
		final int starIndex = mPbsChannelIds.lastIndexOf('*');
		final String pairs[] = mPbsChannelIds.substring(starIndex + 1).split(",");
		for (final String pair : pairs) {
			final String[] keyValue = pair.trim().split(":");
			if (keyValue.length == 2) {
				resultMap.put(keyValue[0].trim(), keyValue[1].trim());
			} else if (keyValue.length == 1) {
			    resultMap.put(keyValue[0].trim(), keyValue[0].trim());
			}
		}
		return resultMap;
	}
	
	/**
	 * Returns the first key in insertion order. It throws NoSuchElementException when nothing is
	 * parsed, for example for the text ",", because split removes the trailing empty strings and
	 * leaves no entries.
	 */
	public String getFirstParsedPbsChannelId() {
        return getParsedPbsChannelIds().keySet().iterator().next();
    }
	
	public void setPbsChannelIds(final String channelIds) {
		mPbsChannelIds = channelIds;
	}
	
	public int getAutoscrollDelay() {
	    return autoscrollDelay;
    }
	
	public void setAutoscrollDelay(final int autoscrollDelay) {
	    this.autoscrollDelay = autoscrollDelay;
    }
	
	public String getOrientation() {
		return orientation;
	}
	
	public void setOrientation(final String orientation) {
		this.orientation = orientation;
	}

	/**
	 * Compares sortOrder only, so two layouts with the same order compare as 0 whatever their
	 * other fields hold.
	 */
	@Override
	public int compareTo(final StationLayout that) {
		return Integer.compare(this.sortOrder, that.sortOrder);
	}

    /**
     * True only for a "PBS Schedule" layout, compared ignoring case, whose style text is a medium
     * or large grid schedule; a null style gives false.
     */
    public boolean isGridSchedule() {
        final boolean isPbsSchedule = STATION_LAYOUT_TYPE_PBS_SCHEDULE.equalsIgnoreCase(getLayoutType());
	    final boolean isGridDisplayStyle = displayStyle != null && (DISPLAY_STYLE_MEDIUM_GRID_SCHEDULE.equalsIgnoreCase(displayStyle.value)
	            || DISPLAY_STYLE_LARGE_GRID_SCHEDULE.equalsIgnoreCase(displayStyle.value));
		return isPbsSchedule && isGridDisplayStyle;
    }

	/**
	 * Example: type "news" with style "River" parses to RIVER and passes. A style such as
	 * "medRiver" parses to MEDIUM, because the size group matches "med" first, so it fails.
	 */
	public boolean isNewsRivers() {
		return STATION_LAYOUT_TYPE_NEWS.equalsIgnoreCase(getLayoutType())
				&& displayStyle != null && DisplayStyle.parse(displayStyle.value).size == DisplayStyle.RelativeSize.RIVER;
	}

	/**
	 * Immutable pair of size and aspect ratio; an empty or unmatched text gives UNKNOWN for both
	 * parts.
	 */
	public static final class DisplayStyle {
		
		public final RelativeSize size;
		public final AspectRatio aspectRatio;
		
		public DisplayStyle(final RelativeSize size, final AspectRatio aspectRatio) {
			this.size = size;
			this.aspectRatio = aspectRatio;
		}
		
		public static DisplayStyle parse(final String text) {
			if (LangUtils.isEmpty(text)) {
				return new DisplayStyle(RelativeSize.UNKNOWN, AspectRatio.UNKNOWN);
			}
			// find() lets the match start anywhere in the text. "large16x9" gives LARGE and
			// "16x9", while "medPlaylist" gives MEDIUM with a null second group, so its ratio is
			// UNKNOWN. The pattern ignores case but AspectRatio.parse does not, so "LARGEBOX"
			// gives LARGE with an UNKNOWN ratio.
			final Matcher m = Pattern.compile("(small|med|large|River)(Box|Rect|FitWidth|\\d+x\\d+)?.*", Pattern.CASE_INSENSITIVE).matcher(text);
			if (m.find()) {
				return new DisplayStyle(RelativeSize.parse(m.group(1)), AspectRatio.parse(m.group(2)));
			} else {
				return new DisplayStyle(RelativeSize.UNKNOWN, AspectRatio.UNKNOWN);
			}
		}
		
		public static enum RelativeSize {
			
			UNKNOWN, SMALL, MEDIUM, LARGE, RIVER;
			
			/**
			 * Lower-casing first lets any capitalisation of group 1 match these cases.
			 */
			public static RelativeSize parse(final String text) {
				if (text == null) {
					return UNKNOWN;
				}
				switch (text.toLowerCase()) {
					case "small" : return SMALL;
					case "med"   : return MEDIUM;
					case "large" : return LARGE;
					case "river" : return RIVER;
					default      : return UNKNOWN;
				}
			}
		}
		
		public static enum AspectRatio {
			
			/**
			 * UNKNOWN overrides ratio() with negative infinity, the value closestTo uses to return
			 * every item unfiltered.
			 */
			UNKNOWN(0, 0) { @Override public float ratio() { return Float.NEGATIVE_INFINITY; }},

			/**
			 * Reached through the BOX alias; parse has no "1x1" case.
			 */
			RATIO_1x1(1, 1),
			RATIO_4x3(4, 3),

			RATIO_3x2(3, 2),
			RATIO_16x9(16, 9),
			RECT(2, 1),

			/**
			 * A 0 width makes ratio() positive infinity, so closestTo picks the widest item.
			 * applyToHeightSafe returns 0 for it.
			 */
			FIT_WIDTH(0, 0);

			public static final AspectRatio BOX = RATIO_1x1;
			
			private final int mW;
			private final int mH;

			private AspectRatio(final int w, final int h) {
				mW = w;
				mH = h;
			}

			public static AspectRatio parse(final String text) {
				if (text == null) {
					return UNKNOWN;
				}
				// The switch is case-sensitive, and any size not listed here, such as "1x1", gives
				// UNKNOWN.
				switch (text) {
					case "Box" :      return BOX;
					case "Rect" :      return RECT;
					case "FitWidth" :  return FIT_WIDTH;
					case "4x3" :       return RATIO_4x3;
					case "3x2" :       return RATIO_3x2;
					case "16x9" :      return RATIO_16x9;
					default :          return UNKNOWN;
				}
			}

			/**
			 * Rounds up: RATIO_16x9 with h = 100 gives 100 * 16 / 9 = 177.78, so 178. UNKNOWN and
			 * FIT_WIDTH have mH 0; the applyToHeightSafe variants return 0 for them without
			 * calling this.
			 */
			public int widthByHeight(final int h) {
				return (int)Math.ceil(h * (float)mW / (float)mH);
			}

			/**
			 * No rounding: RECT with 100f gives 200f.
			 */
			public float widthByHeight(final float h) {
				return h * (float)mW / (float)mH;
			}

			public float applyToHeightSafe(final float h) {
				if (mH == 0) {
					return 0;
				}
				return widthByHeight(h);
			}

			public int applyToHeightSafe(final int h) {
				if (mH == 0) {
					return 0;
				}
				return widthByHeight(h);
			}

			public float ratio() {
				return ratio(mW, mH);
			}

			/**
			 * Width 0 is checked first, so 0x0 gives positive infinity rather than NaN. Example:
			 * 4x3 gives 1.333.
			 */
			public static float ratio(int w, int h) {
				if (w == 0) {
					return Float.POSITIVE_INFINITY;
				}
				return w / (float) h;
			}

			/**
			 * Picks the items whose aspect ratio is closest to this one; for an
			 * unbounded ratio the widest item, for {@link #UNKNOWN} all items.
			 */
			public <T> Collection<T> closestTo(final Collection<T> inCollection, final Function<? super T, Float> getAspectRatioOf) {
				// Example with RATIO_3x2 (1.5) and items at 1.33, 1.78, 1.33: distances sort them
				// 1.33, 1.33, 1.78, and both 1.33 items are returned.
				final float ratio = ratio();
				if (inCollection.isEmpty()) {
					return Collections.emptyList();
				} else if (ratio == Float.POSITIVE_INFINITY) {
					return Collections.singletonList(Collections.max(inCollection, new Comparator<T>() {
						@Override public int compare(final T o1, final T o2) {
							return Float.compare(getAspectRatioOf.apply(o1), getAspectRatioOf.apply(o2));
						}
					}));
				} else if (ratio == Float.NEGATIVE_INFINITY) {
					// Returns an unmodifiable view of the input itself, not a filtered copy.
					return Collections.unmodifiableCollection(inCollection);
				} else {
					final ImmutableList<T> inOrder = Ordering.natural().onResultOf(new Function<T, Float>() {
						@Override public Float apply(final T input) {
							return Math.abs(ratio - getAspectRatioOf.apply(input));
						}
					}).immutableSortedCopy(inCollection);
					// Despite its name, this holds the closest item's aspect ratio, not its
					// distance.
					final Float mostClosestProximity = getAspectRatioOf.apply(inOrder.get(0));
					final Iterator<T> it = inOrder.iterator();
					final ArrayList<T> closest = new ArrayList<>(inCollection.size());
					while (it.hasNext()) {
						final T nextClosest = it.next();
						// The run ends at the first item whose ratio differs from the closest one.
						// An item at the same distance on the other side, such as 1.67 beside 1.33
						// for 1.5, ends the run, and later items are dropped even if they equal
						// the first.
						if (mostClosestProximity.equals(getAspectRatioOf.apply(nextClosest))) {
							closest.add(nextClosest);
						} else {
							break;
						}
					}
					return closest;
				}
			}
		}
	}
	
	/**
	 * Conversion uses valueOf, which is exact and case-sensitive. "displayAuthenticated" maps to
	 * its constant, while "DisplayAuthenticated", any other text or an absent element gives null.
	 */
	public AuthenticateMode getAuthenticateMode() {
		Log.d(TAG, "#mAuthenticateMode = " + mAuthenticateMode);
		AuthenticateMode result = null;
		try {
			result = mAuthenticateMode == null ? null : AuthenticateMode.valueOf(mAuthenticateMode);
		} catch(IllegalArgumentException ex) {
			result = null;
		}
		return result;
	}
	
    /**
     * Returns null for null or blank text. Unlike the map parser, it splits at the first '*'.
     * "WXYZ*1:Main" gives "WXYZ". A star at index 0 or no star returns the whole text, so
     * "*1:Main" comes back unchanged.
     */
    public String getPbsScheduleKey() {
        final String channelIds = getPbsChannelIds();
        if (Strings.nullToEmpty(channelIds).trim().isEmpty()) {
            return null;
        }
        final int starIndex = channelIds.indexOf('*');
        return starIndex < 1 ? channelIds
                : channelIds.substring(0, starIndex);
    }
    
    /**
     * Returns the live collection. searchThumbnailOverlay caches its first result, so overlays
     * added after that call are not seen by it.
     */
    public Collection<ElementOverlay> getElementOverlays() {
		return elementOverlaysCollection;
    }
    
    /**
     * Finds the first overlay whose type is thumbnail, falling back to the NO_OVERLAY sentinel.
     * The sentinel is cached too, so a layout without a thumbnail is searched only once.
     */
    public ElementOverlay searchThumbnailOverlay() {
		if (thumbOverlay != null) {
			return thumbOverlay;
		}
		return thumbOverlay = com.annimon.stream.Stream.of(elementOverlaysCollection)
                .filter(ElementOverlay::isTypeThumbnail)
                .findFirst().orElse(ElementOverlay.NO_OVERLAY);
    }
    
    /**
     * Lazily creates the extras, so every later call returns that same instance.
     */
    public ExtrasService.StationLayoutExtras extras() {
    	ExtrasService.StationLayoutExtras result = extras;
		if (result == null) {
			result = new ExtrasService.StationLayoutExtras();
			extras = result;
		}
		return result;
    }
}
