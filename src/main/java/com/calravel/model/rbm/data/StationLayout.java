/*
 * Maps one station-layout entry of the feed's XML onto a Serializable bean through Simple XML
 * field annotations, with getters and setters for each parsed value. The nested DisplayStyle type
 * splits a style string such as "large16x9" into a relative size and an aspect ratio, and
 * AspectRatio turns that ratio into widths and picks the nearest candidates. Layout queries such
 * as isGridSchedule, isNewsRivers, resolveThumbnailUrl and the PBS channel-id parsers all read the
 * parsed fields and the SlDisplayStyle value. Instances sort by sort order. The thumbnail overlay
 * and the extras object are built lazily on first use and then reused.
 */
package com.calravel.model.rbm.data;

import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.annimon.stream.Stream;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.calravel.App;
import com.calravel.R;
import com.calravel.model.rbm.data.extra.ExtrasService;
import com.calravel.model.rbm.impl.DisplayStyleConverter;
import com.calravel.utils.Resizer;
import com.calravel.utils.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
 * This bean represents StationLayout object from RBM's XML feed
 * */
@Root(strict = false)
public class StationLayout implements Serializable, Comparable<StationLayout> {

  private static final String TAG = StationLayout.class.getSimpleName();
  public static final String ORIENTATION_LANDSCAPE = "Landscape";
  public static final String ORIENTATION_PORTRAIT = "Portrait";
  public static final String DISPLAY_STYLE_SMALL_FIT_WIDTH = "smallFitWidth";
  public static final String DISPLAY_STYLE_MEDIUM_FIT_WIDTH = "medFitWidth";
  public static final String DISPLAY_STYLE_LARGE_FIT_WIDTH = "largeFitWidth";
  public static final String DISPLAY_STYLE_CENTERED_PLAYLIST = "centeredPlaylist";

  public static final String STATION_LAYOUT_TYPE_UNDERWRITING = "Underwriting";

  // "med4x3", "large4x3"
  public static final String DISPLAY_STYLE_SMALL_4x3 = "small4x3";
  public static final String DISPLAY_STYLE_MEDIUM_4x3 = "med4x3";
  public static final String DISPLAY_STYLE_LARGE_4x3 = "large4x3";
  // "med16x9", "large16x9"
  public static final String DISPLAY_STYLE_SMALL_16x9 = "small16x9";
  public static final String DISPLAY_STYLE_MEDIUM_16x9 = "med16x9";
  public static final String DISPLAY_STYLE_LARGE_16x9 = "large16x9";

  public static final String DISPLAY_STYLE_SMALL_RECT = "smallRect";
  public static final String DISPLAY_STYLE_MEDIUM_RECT = "medRect";
  public static final String DISPLAY_STYLE_LARGE_RECT = "largeRect";

  public static final String DISPLAY_STYLE_SMALL_PLAYLIST = "smallPlaylist";
  public static final String DISPLAY_STYLE_MEDIUM_PLAYLIST = "medPlaylist";
  public static final String DISPLAY_STYLE_LARGE_PLAYLIST = "largePlaylist";

  public static final String DISPLAY_STYLE_SMALL_BOX = "smallBox";
  public static final String DISPLAY_STYLE_MEDIUM_BOX = "medBox";
  public static final String DISPLAY_STYLE_LARGE_BOX = "largeBox";

  public static final String DISPLAY_STYLE_LARGE_VISUAL_SCHEDULE="largeVisualSchedule";
  public static final String DISPLAY_STYLE_MEDIUM_VISUAL_SCHEDULE="medVisualSchedule";

  public static final String DISPLAY_STYLE_LARGE_GRID_SCHEDULE="largeGridSchedule";
  public static final String DISPLAY_STYLE_MEDIUM_GRID_SCHEDULE="medGridSchedule";

  /**
   * Layout type names as they appear in the feed; getLayoutType falls back to RSS when the element
   * is absent.
   */
  public static final String STATION_LAYOUT_TYPE_RSS = "RSS";
  public static final String STATION_LAYOUT_TYPE_HTML = "HTML";
  public static final String STATION_LAYOUT_TYPE_NEWS = "News";
  public static final String STATION_LAYOUT_TYPE_SCHEDULE = "Schedule";
  public static final String STATION_LAYOUT_TYPE_PLAYLIST = "Playlist";
  public static final String STATION_LAYOUT_TYPE_PBS_SCHEDULE = "PBS Schedule";
  public static final String STATION_LAYOUT_TYPE_FAVORITE = "Favorite";

  /**
   * Values matched exactly, case included, by the switch in getImageJustify.
   */
  public static final String TEXT_OVERLAY_POSITION_NONE = "none";
  public static final String TEXT_OVERLAY_POSITION_TOP = "top";
  public static final String TEXT_OVERLAY_POSITION_BOTTOM = "bottom";


  private static final String DISPLAY_STYLE_RIVER = "River";

  /**
   * Parsed view of a display-style string: size and aspect ratio are read separately, so callers
   * can compare sizes without knowing every full style name.
   */
  public static final class DisplayStyle {

    public enum RelativeSize {
      UNKNOWN, SMALL, MEDIUM, LARGE, RIVER;

      /**
       * Lower-cases first, so "River" and "river" both give RIVER, but only the short form "med"
       * maps to MEDIUM; "medium" gives UNKNOWN.
       */
      public static RelativeSize parse(String relSize) {
        if (relSize == null) {
          return UNKNOWN;
        } else switch (relSize.toLowerCase()) {
          case "small":
            return SMALL;
          case "med":
            return MEDIUM;
          case "large":
            return LARGE;
          case "river":
            return RIVER;
          default:
            return UNKNOWN;
        }
      }
    }

    public enum AspectRatio {
      /**
       * Each constant keeps a width and height pair. UNKNOWN and FIT_WIDTH use 0x0, so their
       * ratio() is infinite and the *Safe methods return 0 for them.
       */
      UNKNOWN(0, 0), RATIO_1x1(1, 1), RATIO_4x3(4, 3), RATIO_16x9(16, 9), RECT(2, 1), FIT_WIDTH(0, 0);
      /**
       * Alias so that the feed token "Box" resolves to the square ratio.
       */
      public final static AspectRatio BOX = RATIO_1x1;

      private final int mW;
      private final int mH;

      AspectRatio(int w, int h) {
        mW = w;
        mH = h;
      }

      /**
       * Exact, case-sensitive match on the token captured by DisplayStyle.parse; null means the
       * style string had no ratio part.
       */
      public static AspectRatio parse(String value) {
        if (value == null) {
          return UNKNOWN;
        } else switch (value) {
          case "16x9":
            return RATIO_16x9;
          case "4x3":
            return RATIO_4x3;
          case "Rect":
            return RECT;
          case "Box":
            return BOX;
          case "FitWidth":
            return FIT_WIDTH;
          default:
            return UNKNOWN;
        }
      }

      /**
       * Width for a given height in integer arithmetic; for RATIO_16x9 a height of 90 gives
       * 90*16/9 = 160.
       */
      public int applyToHeight(int height) {
        return (int) Math.ceil(height * mW / mH);
      }

      public float applyToHeight(float height) {
        return height * ((float) mW) / mH;
      }

      /**
       * Guards the zero-height constants: without the check, 0/0 in float math would give NaN, and
       * the int variant would throw ArithmeticException.
       */
      public float applyToHeightSafe(float height) {
        if(mH==0) return 0;
        return height * ((float) mW) / mH;
      }

      public int applyToHeightSafe(int height) {
        if(mH==0) return 0;
        return applyToHeight(height);
      }

      public float ratio() {
        return ratio(mW, mH);
      }
      /**
       * A zero width gives positive infinity, which closestTo treats as "no preferred ratio".
       */
      public static  float ratio(int w, int h){
        return w==0 ? Float.POSITIVE_INFINITY : w/((float)h);
      }

      /**
       * Returns every element whose converted ratio equals the one nearest to this ratio. An empty
       * input gives an empty list. An infinite ratio (UNKNOWN, FIT_WIDTH) gives all elements in a
       * read-only view.
       */
      public<T> @Nullable Collection<T> closestTo(Collection<T> objs, Function<T, Float> converter) {
        final float r = ratio();
        if (objs.isEmpty()) {
          return Collections.emptyList();
        } else if (Float.isInfinite(r)) {

          return Collections.unmodifiableCollection(objs);
        }
        // Sorts a copy by distance from r, so the first element is the nearest; the input
        // collection is left as it was.
        final ImmutableList<T> all = Ordering.<Float>natural().<T>onResultOf(obj -> {
          return Math.abs(r - converter.apply(obj));
        }).immutableSortedCopy(objs);
        // Holds the converted value of the nearest element, not its distance. The loop below
        // therefore keeps only elements with that same value: for r = 4/3, values 1.33, 1.33, 1.0
        // and 1.78 give both 1.33 entries. An element at equal distance on the other side of r is
        // not kept.
        final Float minDisimilarity = converter.apply(all.get(0));
        final Iterator<T> it = all.iterator();
        final ArrayList<T> res = new ArrayList<>(objs.size());
        // The list is sorted by distance, so the first element whose value differs ends the run of
        // matches.
        for(T obj; it.hasNext();){
          obj = it.next();
          if(minDisimilarity.equals(converter.apply(obj)))
            res.add(obj);
          else break;
        }
        return res;
      }
    }

    public final RelativeSize size;
    public final AspectRatio aspectRatio;

    public DisplayStyle(RelativeSize size, AspectRatio ratio) {
      this.size = size;
      this.aspectRatio = ratio;
    }
    /**
     * Null or empty input gives UNKNOWN for both parts instead of a null style.
     */
    public static DisplayStyle parse(@Nullable String styleString) {
      if (LangUtils.isEmpty(styleString)) return new DisplayStyle(RelativeSize.UNKNOWN, AspectRatio.UNKNOWN);
      // find() is not anchored and the pattern ignores case. "large16x9" gives LARGE with
      // RATIO_16x9. "medPlaylist" has no ratio group, so it gives MEDIUM with UNKNOWN. "largebox"
      // gives LARGE with UNKNOWN, because the captured "box" keeps its case and AspectRatio.parse
      // is case-sensitive.
      final Pattern re = Pattern.compile("(small|med|large|River)(Box|Rect|4x3|16x9|FitWidth)?.*", Pattern.CASE_INSENSITIVE);
      final Matcher m = re.matcher(styleString);
      if (m.find()) {
        return new DisplayStyle(RelativeSize.parse(m.group(1)), AspectRatio.parse(m.group(2)));
      }
      return new DisplayStyle(RelativeSize.UNKNOWN, AspectRatio.UNKNOWN);
    }

  }

  /**
   * Optional underwriting settings; boxed so an absent element stays null, not 0.
   */
  @Element(name = "underwriting-id", required = false)
  private Integer underwritingId;

  @Element(name = "underwriting-ad-frequency", required = false)
  private Integer underwritingAdFrequency;

  @Element(name = "underwriting-ad-initial", required = false)
  private Integer underwritingAdInitial;

  /**
   * Selection field
   *
   * <selection>latest</selection>
   */
  @Element(name = "selection", required = false)
  private String mSelection;

  /**
   * <selection-quantity>number</selection-quantity>
   */
  @Element(name = "selection-quantity", required = false)
  private int mSelectionQuantity;

  /**
   * Primitive, so an absent element leaves 0; compareTo orders layouts by this value.
   */
  @Element(name = "station-layout-sort-order", required = false)
  private int sortOrder;

  /**
   * Starts as an empty list, so a layout built in code without these elements returns an empty
   * collection from getElementOverlays.
   */
  @ElementList(name = "element-overlays", required = false)
  private Collection<ElementOverlay> elementOverlaysCollection = new LinkedList<ElementOverlay>();

  /**
   * <layout-type>News</layout-type>
   */
  @Element(name = "layout-type", required = false)
  private String layoutType;


  /**
   * Authentication mode. See {@link com.calravel.model.rbm.data.StationLayout.AuthenticateMode}.
   *
   * <authenticate-mode>displayAuthenticated</authenticate-mode>|<authenticate-mode>displayUnAuthenticated</authenticate-mode>|null
   *
   */
  @Element(name = "authenticate-mode", required = false)
  private String mAuthenticateMode;

  /**
   * <section-height>4</section-height>
   **/
  @Element(name = "section-height", required = false)
  private Integer sectionHeight;

  /**
   * <section-width>3</section-width>
   **/
  @Element(name = "section-width", required = false)
  private Integer sectionWidth;

  /**
   * Screen size: Large, Medium or Small
   *
   * <screen-size>Small</screen-size>
   * */
  @Element(name = "screen-size", required = false)
  private String screenSize;

  /**
   * <display-style>small4x3</display-style>
   * <display-style>large16x9</display-style>
   *
   * <display-style>largePlaylist</display-style>
   * The name of the display mode used by this station layout.
   */
  @Element(name = "display-style", required = false)
  @Convert(DisplayStyleConverter.class)
  private SlDisplayStyle displayStyle;

  /**
   * The location of an HTML or RSS feed for the layout. For RSS layouts,
   * this is the RSS feed containing the content items for the layout. For
   * HTML layouts, this is a full url for an HTML web page.
   * RSS example:
   * <feed-url>http://rss.feeds.example/rss/topic-5</feed-url>
   */
  @Element(name = "feed-url", required = false)
  private String feedUrl;

  /**
   * internal id of StationLayout
   */
  private Integer id;

  /**
   * Orientation: Portrait/Landscape
   * <orientation>Portrait</orientation>
   * */
  @Element(name = "orientation", required = false)
  private String orientation;

  /**
   * The header title of the RSS Layout
   * <header-title>Note the Euros</header-title>
   */
  @Element(name = "header-title", required = false)
  private String headerTitle;

  /**
   * <fit-width>true</fit-width>
   */
  @Element(name = "fit-width", required = false)
  private boolean fitWidth;

  /**
   * <category-name>true</category-name>
   */
  @Element(name = "category-name", required = false)
  private boolean showCategoryName;

  /**
   * <text-overlay-position>bottom</text-overlay-position>
   * Possible values: none, top, bottom
   */
  @Element(name = "text-overlay-position", required = false)
  private String textOverlayPosition;


  /**
   * PBS station Callsign tag   eg <pbs-channel-ids>WGVU</pbs-channel-ids>
   *
   * Note: A comma separated list of channel ids, optionally preceded by a key and an asterisk.
   * Example: KCET:kcet,KVCR:kvcr,Some Channel,Token:PBS_API_TOKEN
   */
  @Element(name = "pbs-channel-ids", required = false)
  private String mPbsChannelIds;

  /**
   * <pbs-cove-content>false</pbs-cove-content>
   */
  @Element(name = "pbs-cove-content", required = false)
  private boolean isPBSCoveContent;

  @Element(name = "autoscroll-delay", required = false)
  private int autoscrollDelay;

  /**
   * Case-sensitive membership test. News and Favorite are not in the set, so they are reported as
   * invalid even though constants exist for them.
   */
  public static boolean isValidLayoutType(String type) {
    return sLayoutTypes.contains(type);
  }
  private static final Set<String> sLayoutTypes;
  static {
    sLayoutTypes = new HashSet<>();
    sLayoutTypes.add(STATION_LAYOUT_TYPE_RSS);
    sLayoutTypes.add(STATION_LAYOUT_TYPE_HTML);
    sLayoutTypes.add(STATION_LAYOUT_TYPE_SCHEDULE);
    sLayoutTypes.add(STATION_LAYOUT_TYPE_UNDERWRITING);
    sLayoutTypes.add(STATION_LAYOUT_TYPE_PLAYLIST);
    sLayoutTypes.add(STATION_LAYOUT_TYPE_PBS_SCHEDULE);
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getFeedUrl() {
    return feedUrl;
  }

  public void setFeedUrl(String feedUrl) {
    this.feedUrl = feedUrl;
  }

  /**
   * Never null; an absent layout-type element is treated as RSS, which every type check below
   * relies on.
   */
  public @NonNull String getLayoutType() {
    return this.layoutType== null ? STATION_LAYOUT_TYPE_RSS: layoutType;
  }

  public void setLayoutType(String layoutType) {
    this.layoutType = layoutType;
  }

  public String getScreenSize() {
    return screenSize;
  }

  public void setScreenSize(String screenSize) {
    this.screenSize = screenSize;
  }

  public boolean isFitWidth() {
    return fitWidth;
  }

  public void setFitWidth(boolean fitWidth) {
    this.fitWidth = fitWidth;
  }

  /**
   * Fixed so that serialized instances keep matching this class while its field layout stays
   * compatible.
   */
  private static final long serialVersionUID = -7888478034800721047L;

  public String getHeaderTitle() {
    return headerTitle;
  }

  public void setHeaderTitle(String headerTitle) {
    this.headerTitle = headerTitle;
  }

  public SlDisplayStyle getDisplayStyle() {
    return displayStyle;
  }

  public void setDisplayStyle(SlDisplayStyle displayStyle) {
    this.displayStyle = displayStyle;
  }

  public Integer getUnderwritingAdFrequency() {
    return underwritingAdFrequency;
  }

  public void setUnderwritingAdFrequency(Integer underwritingAdFrequency) {
    this.underwritingAdFrequency = underwritingAdFrequency;
  }

  public Integer getUnderwritingAdInitial() {
    return underwritingAdInitial;
  }

  public void setUnderwritingAdInitial(Integer underwritingAdInitial) {
    this.underwritingAdInitial = underwritingAdInitial;
  }

  public String getSelection() {
    return mSelection;
  }

  public void setSelection(String selection) {
    this.mSelection = selection;
  }

  public int getSelectionQuantity() {
    return mSelectionQuantity;
  }

  public void setSelectionQuantity(int selectionQuantity) {
    this.mSelectionQuantity = selectionQuantity;
  }
  @Element(name = "vertical-count", required = false)
  private Integer verticalCount;

  public int getVerticalCount() {
    return LangUtils.intValue(verticalCount);
  }

  public void setVerticalCount(Integer verticalCount) {
    this.verticalCount = verticalCount;
  }

  public Integer getUnderwritingId() {
    return underwritingId;
  }

  public void setUnderwritingId(Integer underwritingId) {
    this.underwritingId = underwritingId;
  }

  public Integer getSectionHeight() {
    return sectionHeight;
  }

  public void setSectionHeight(Integer sectionHeight) {
    this.sectionHeight = sectionHeight;
  }

  public Integer getSectionWidth() {
    return sectionWidth;
  }

  public void setSectionWidth(Integer sectionWidth) {
    this.sectionWidth = sectionWidth;
  }

  public String getTextOverlayPosition() {
    return textOverlayPosition;
  }

  public void setTextOverlayPosition(String textOverlayPosition) {
    this.textOverlayPosition = textOverlayPosition;
  }

  public boolean isShowCategoryName() {
    return showCategoryName;
  }

  public void setShowCategoryName(boolean showCategoryName) {
    this.showCategoryName = showCategoryName;
  }

  public String getPbsChannelIds() {
    return mPbsChannelIds;
  }

  /**
   * Requires mPbsChannelIds to be set. Drops everything up to the last '*', splits the rest on
   * commas, and maps "KEY:id" to KEY→id and a bare name to itself; parts with more than one ':'
   * are dropped. For example, "Token*KCET:kcet, WGVU" gives {KCET=kcet, WGVU=WGVU}. A
   * LinkedHashMap keeps the feed order.
   */
  public Map<String, String> getParsedPbsChannelIds() {
    String callSigns = mPbsChannelIds;
    Map<String, String> result = new LinkedHashMap<>();
    int idx = callSigns.lastIndexOf('*');
    callSigns = callSigns.substring(idx + 1, callSigns.length());
    String[] callArr = callSigns.split(",");
    String[] row;
    for (String call : callArr) {
      // Trimmed before splitting, so spaces after commas do not end up in keys or values.
      row = call.trim().split(":");
      if (row.length == 2) {
        result.put(row[0].trim(), row[1].trim());
      } else if (row.length == 1) {
        result.put(row[0].trim(), row[0].trim());
      }
    }
    return result;
  }

  /**
   * First key in feed order, from the insertion-ordered map; an empty map makes next() throw
   * NoSuchElementException.
   */
  public String getFirstParsedPbsChannelId() {
    return getParsedPbsChannelIds().keySet().iterator().next();
  }

  public void setPbsChannelIds(String pbsChannelIds) {
    this.mPbsChannelIds = pbsChannelIds;
  }

  public boolean isPBSCoveContent() {
    return isPBSCoveContent;
  }

  public void setPBSCoveContent(boolean isPBSCoveContent) {
    this.isPBSCoveContent = isPBSCoveContent;
  }

  public int getAutoscrollDelay() {
    return autoscrollDelay;
  }

  public void setAutoscrollDelay(int autoscrollDelay) {
    this.autoscrollDelay = autoscrollDelay;
  }

  public String getOrientation() {
    return orientation;
  }

  public void setOrientation(String orientation) {
    this.orientation = orientation;
  }

  @Override
  public int compareTo(@NonNull StationLayout it) {
    // Integer.compare avoids overflow from subtracting sort orders; layouts with equal sort orders
    // compare as 0.
    return Integer.compare(sortOrder, it.sortOrder);
  }

  /**
   * Requires displayStyle to be set. Adds a fixed 5 to the style's width for horizontal padding.
   */
  public float getLayoutWidth() {
    float width = displayStyle.getWidth();
    final float horizontalPaddingPx = 5f;

    return width + horizontalPaddingPx;
  }

  /**
   * Adds room for the category name and its line (30 dp) when it is shown, otherwise plain padding
   * (10 dp), converted to pixels through dp2px.
   */
  public float getLayoutHeight() {
    float height = displayStyle.getHeight();
    final int categoryHeightPx = 30;//Category name + line.
    final int paddingHeightPx = 10;
    return height + UiUtils.dp2px( isShowCategoryName() ? categoryHeightPx : paddingHeightPx);
  }


  /**
   * True only for a PBS Schedule layout whose style is the medium or large grid schedule, compared
   * case-insensitively; a null style gives false.
   */
  public boolean isGridSchedule(){
    boolean isGrid = displayStyle != null && (DISPLAY_STYLE_MEDIUM_GRID_SCHEDULE.equalsIgnoreCase(displayStyle.value) ||
            DISPLAY_STYLE_LARGE_GRID_SCHEDULE.equalsIgnoreCase(displayStyle.value));
    boolean isPbsSchedule = STATION_LAYOUT_TYPE_PBS_SCHEDULE.equalsIgnoreCase(getLayoutType());

    return isPbsSchedule && isGrid;
  }


  /**
   * A News layout whose style parses to RIVER size, e.g. "River". The null check comes before
   * parse so that a missing style gives false.
   */
  public boolean isNewsRivers(){
    return STATION_LAYOUT_TYPE_NEWS.equalsIgnoreCase(getLayoutType()) && displayStyle != null &&
            DisplayStyle.parse(displayStyle.value).size == DisplayStyle.RelativeSize.RIVER;
  }

  /**
   * Logs the raw feed value on each call. valueOf is exact and case-sensitive, so unknown or
   * differently cased strings give null instead of an exception.
   */
  @Nullable
  public AuthenticateMode getAuthenticateMode(){
    Log.d(TAG, "#mAuthenticateMode = " + mAuthenticateMode);

    try {
      return mAuthenticateMode == null ? null : AuthenticateMode.valueOf(mAuthenticateMode);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** @return the part before the first '*' of the channel ids, or the whole value when there is none */
  @Nullable
  public String getPbsScheduleKey() {
    // Blank or null ids give null. A '*' at index 0 is not treated as a separator, so "*KCET" is
    // returned whole, while "Token*KCET:kcet" gives "Token".
    String s = this.mPbsChannelIds;
    if (Strings.nullToEmpty(s).trim().isEmpty()) return null;
    int idx = s.indexOf('*');
    if ( idx >= 1) {
      s = s.substring(0, idx);
    }
    return s;
  }

  public Collection<ElementOverlay> getElementOverlays() {
    return elementOverlaysCollection;
  }

   /**
    * News-river and fit-width styles return the server URL unchanged. Other styles resolve the
    * thumbnail overlay against the server URL and pass the image URL, the style's image size, the
    * text-below percentage, the justification and any overlay text to Resizer.
    */
   @Nullable
   public String resolveThumbnailUrl(String serverUrl) {
    if(isNewsRivers()) return serverUrl;
    if(displayStyle.isFitWidth()) return serverUrl;
    final ElementOverlay thumbnailOverlay = searchThumbnailOverlay();
    final String imageUrl = thumbnailOverlay.resolve(serverUrl);
    // When resolving left the overlay value unchanged, that value is the image URL itself, so no
    // caption text is sent; otherwise the overlay value is used as text.
    final String text = Objects.equal(imageUrl, thumbnailOverlay.value) ? "" : thumbnailOverlay.value;
    final Resources res = App.ctx().getResources();
    // Read from app resources through the application context, so this needs a running App.
    final int  percentage = res.getInteger(R.integer.textBelowPercentage);
     String imageUrlWithParams = Resizer.getResizedImageUrl(
            displayStyle.getImageWidth(), displayStyle.getImageHeight(), percentage, getImageJustify(), imageUrl, text);
    return imageUrlWithParams;
  }

  /**
   * Returns the first overlay flagged as a thumbnail, or the NO_OVERLAY sentinel. The sentinel is
   * non-null, so the cache is also filled when nothing matches, and later changes to the overlay
   * collection are not seen.
   */
  public ElementOverlay searchThumbnailOverlay() {
    if(thumbOverlay!=null) return thumbOverlay;
    thumbOverlay = Stream.of(elementOverlaysCollection).filter(ElementOverlay::isTypeThumbnail).findFirst().orElse(ElementOverlay.NO_OVERLAY);
    return thumbOverlay;
  }

  /**
   * Transient, so it is left out of Java serialization and is looked up again after
   * deserialization.
   */
  private @Nullable transient ElementOverlay thumbOverlay;

  // The image is justified to the side opposite the text overlay.
  private Resizer.ImageJustify getImageJustify() {
    final String position = getTextOverlayPosition();
    final DisplayStyle displayStyle = DisplayStyle.parse(this.displayStyle.value);
    // Unrecognised positions fall through to NONE, the same as "none".
    switch (position){
      case TEXT_OVERLAY_POSITION_BOTTOM:
        return Resizer.ImageJustify.TOP;
      case TEXT_OVERLAY_POSITION_TOP:
        return Resizer.ImageJustify.BOTTOM;
      case TEXT_OVERLAY_POSITION_NONE:
      default:
        return Resizer.ImageJustify.NONE;
    }
  }

  /**
   * Constant names must match the authenticate-mode feed strings exactly, because
   * getAuthenticateMode converts them with valueOf.
   */
  public enum AuthenticateMode{
    displayAuthenticated,

    displayUnAuthenticated;
  }

  /**
   * Created on first call and then returned as the same instance on later calls.
   */
  public ExtrasService.StationLayoutExtras extras() {
    return extras != null ? extras : (extras = new ExtrasService.StationLayoutExtras());
  }
  private @Nullable ExtrasService.StationLayoutExtras extras;
}
