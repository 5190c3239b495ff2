/*
 * Parses an RSS or Atom news feed through SAX callbacks into Segment objects, one per item or
 * entry element, and hands each finished segment to a Listener. startElement opens a new Segment
 * on item or entry and fills URL fields from attributes. characters collects element text into a
 * shared buffer, and endElement copies that text into the segment or into per-item scratch fields.
 * When an item closes, finalizeSegmentBuilding derives the descriptions, image URL and selection
 * flag, and then the per-item state is reset. Parsing stops early with BreakParsingException once
 * maxSegmentsNumber segments have been parsed and another item starts.
 */
package com.calravel.news;

import android.text.Html;
import android.util.Log;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;
import com.google.common.base.Strings;
import com.google.common.net.MediaType;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.player.util.Vimeo;
import com.calravel.player.util.Youtube;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.impl.Converters;
import com.calravel.utils.LogUtils;

import java.time.ZonedDateTime;

import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedHandler extends DefaultHandler {

	private static final String TAG = "NewsFeedHandler";
	/**
	 * feedType starts at 0, so a document whose root is neither rss nor feed is handled as RSS.
	 */
	private static final int FEED_TYPE_RSS = 0;
	private static final int FEED_TYPE_ATOM = 1;
	/**
	 * Maximum number of plain-text characters cut from the HTML description when the feed gives no
	 * short description.
	 */
	private static final int SHORT_DESCRIPTION_LENGTH = 100;

	/**
	 * True when the feed URL contains youtube.com; makes rel=alternate links the video URL and
	 * lets a thumbnail be derived from the YouTube video id.
	 */
	private final boolean isYoutubeFeed;

	/**
	 * A segment is marked selected only when this text equals a trimmed parent title or category;
	 * selectionQuantity caps how many are selected, and zero or less means no cap.
	 */
	private final String selection;
	private final int selectionQuantity;
	
	private String mediaContentPlayer;
	
	/**
	 * Number of segments marked selected so far; checkSelection compares it with
	 * selectionQuantity.
	 */
	private int selectedCount;
	
	/**
	 * Converters are created on first use and then reused.
	 */
	private final Supplier<Converters.SegmentNavigationConverter> navigationConverter;
	private final Supplier<Converters.DisplayMethodConverter> displayMethodConverter;

	private final Hacks hacks;

    /**
     * Builder for the nprml:parent element that is open; a nested nprml:title sets its title and
     * it is built when the element closes.
     */
    private ParentBuilder currentParentBuilder;

    /**
     * Per-item text, set to "" after each item; the short description is the fallback for the full
     * one.
     */
    private String segmentShortDescription, segmentDescription;
    /**
     * Null until the first item or entry starts; while null, startElement skips segment work and
     * endElement returns at once.
     */
    private Segment currentSegment;

    private int feedType;
    /**
     * Area (width × height) of the image chosen for the current item, or Integer.MAX_VALUE after a
     * primary image so that later sized images do not replace it.
     */
    private int currentMaxImageSquare;
    /**
     * Segments handed to the listener; compared with maxSegmentsNumber at the next item start.
     */
    private int parsedCount;
    
    /**
     * qNames of open elements; endElement reads the parent of the closing element at size() - 2.
     */
    private final Stack<String> tagStack;
    private final String feedUrl;
    /**
     * Text of every category element in the current item, used as selection keys and cleared after
     * each item.
     */
    private final List<String> categories;
    /**
     * Parents built for the current item; null until the first nprml:parent closes and reset to
     * null after each item.
     */
    private List<Segment.Parent> currentParents;
    private final Listener listener;
    private final int maxSegmentsNumber;
  	/**
  	 * Holds text appended since the most recent start tag, because startElement clears it.
  	 */
  	private final StringBuilder currentValue;
  	private Attributes currentAttributes;
    
    public NewsFeedHandler(String feedUrl, String selection, int selectionQuantity, int maxSegmentsNumber, Listener listener) {
		this.feedUrl = feedUrl;
    	this.selection = selection;
    	this.selectionQuantity = selectionQuantity;
    	this.maxSegmentsNumber = maxSegmentsNumber;
    	this.listener = listener;
    	// feedUrl must not be null here, since contains is called on it.
    	isYoutubeFeed = this.feedUrl.contains("youtube.com");
    	currentValue =  new StringBuilder(1024);
    	hacks = new Hacks(feedUrl);
    	navigationConverter = Suppliers.memoize(Converters.SegmentNavigationConverter::new);
    	displayMethodConverter = Suppliers.memoize(Converters.DisplayMethodConverter::new);
    	tagStack = new Stack<String>();
    	categories = new ArrayList<>(10);
    }

	@Override
    public void startElement(final String uri, final String localName, final String qName,
                             final Attributes attributes) throws BreakParsingException {
		// start element
		currentValue.setLength(0);
		tagStack.push(qName);
		// Matching on the lowercased qName makes tag names case-insensitive.
		switch (qName.toLowerCase()) {
		// Falls through to the image cases unless the segment already has an image URL, in which
		// case break leaves the switch.
		case "itunes:image": { // used only when no image was found yet
			if (currentSegment != null && LangUtils.isNotEmpty(currentSegment.getImageUrl()) ){
				break;
			}
		}
		// The URL is read from url, href or src, and updateSegmentImageUrl keeps a primary or the
		// largest image.
		case "image":
		case "nprml:image":
		case "featured-image":
		case "media:thumbnail": {
			if (currentSegment != null) {
				final String url = obtainUrl(attributes);
				if (url != null) {
					updateSegmentImageUrl(attributes, url);
				}
			}
			break;
		}
		// Routed by MIME type to image, audio or video URL in setupMediaContent.
		case "media:content":
		case "enclosure":
		{
			if (currentSegment != null) {
				final String url = obtainUrl(attributes);
				final String type = attributes.getValue("type");
				setupMediaContent(url, type, qName, attributes);
			}
			break;
		}
		// A player URL is used only when no video URL is set yet.
		case "media:player":  {
			final Segment segment = currentSegment;
			if(segment != null){
				if(segment.getVideoUrl()==null){
					segment.setVideoUrl(obtainUrl(attributes));
				}
			}
			break;
		}
		// parseInt throws NumberFormatException for a missing or empty id, which propagates out of
		// startElement.
		case "nprml:parent": {
			// save current parent
			final ParentBuilder builder = new ParentBuilder();
			builder.setType(attributes.getValue("type"))
					.setId(parseInt(attributes.getValue("id")));
			currentParentBuilder = builder;
			break;
		}
		case "entry":
		case "item": { // ATOM - entry; RSS - item
			// The check runs at the start of the next item, so with maxSegmentsNumber 5 five
			// segments reach the listener and the sixth start throws; 0 means no limit.
			if (maxSegmentsNumber != 0 && parsedCount >= maxSegmentsNumber) {
				// break search
				throw new BreakParsingException();
			}

			currentSegment = new Segment();
			currentSegment.setFeedUrl(feedUrl);
			break;
		}
		case "feed": // root element of ATOM
			feedType = FEED_TYPE_ATOM; break;
		case "rss": // root element of RSS
			feedType = FEED_TYPE_RSS;
			break;
		// RSS links carry their URL as text and are handled in endElement; here YouTube feeds take
		// rel=alternate as video URL, and Atom links become either enclosure media or the page
		// URL.
		case "link": {
				if(currentSegment==null){
					break;
				}
				if (isYoutubeFeed && "alternate".equalsIgnoreCase(attributes.getValue("rel"))) {
					// youtube feed contain rel="alternate" attribute.
					currentSegment.setVideoUrl(attributes.getValue("href"));
				} else if (feedType == FEED_TYPE_ATOM) {
					final String url = obtainUrl(attributes);
					if ("enclosure".equalsIgnoreCase(attributes.getValue("rel"))) {
						final String type = attributes.getValue("type");
						setupMediaContent(url, type, qName, attributes);
					} else {
						currentSegment.setUrl(url);
					}
				}
			}
			break;
		}
		// An element with type="category" is recorded as "category" on the stack so a nested
		// nprml:title can be recognised as a category name.
		if (currentSegment != null) {
			currentAttributes = attributes;
			if ("category".equalsIgnoreCase(attributes.getValue("type"))) {
				tagStack.pop(); //Remove current
				tagStack.push("category");
			}
		}
	}

	
	/**
	 * The MIME type comes from the type attribute, or is guessed from the URL's file name, e.g. an
	 * empty type with ".../a.jpg" gives image/jpeg and goes to updateSegmentImageUrl. Audio and
	 * video URLs are set only when still empty; with no usable type, media:content is treated as
	 * an image and other elements are only logged.
	 */
	private void setupMediaContent(final String attr_href, final String attr_type,
			final String qName, final Attributes attributes) {
		final String attr_type2 = LangUtils.isNotEmpty(attr_type) ? attr_type
				: LangUtils.isNotEmpty(attr_href) ? URLConnection
						.guessContentTypeFromName(attr_href) : null;
		final MediaType mediaType = parseMediaType(attr_type2);

		if (mediaType == null) {
			if (qName.equals("media:content")) {
				updateSegmentImageUrl(attributes, attr_href);
			} else {
				Log.e(TAG, "Can't guess mime-type for type=[" + attr_type
						+ "]; and url=[" + attr_href + "]");
			}
		} else {
			// MediaType.is matches against the wildcard ranges, so any image subtype counts as an
			// image.
			if (mediaType.is(MediaType.ANY_IMAGE_TYPE)) {
				updateSegmentImageUrl(attributes, attr_href);
			} else if (mediaType.is(MediaType.ANY_AUDIO_TYPE)) {
				if (LangUtils.isEmpty(currentSegment.getAudioUrl())) {
					currentSegment.setAudioUrl(attr_href);
				}
			} else if (mediaType.is(MediaType.ANY_VIDEO_TYPE)) {
				if (LangUtils.isEmpty(currentSegment.getVideoUrl())) {
					currentSegment.setVideoUrl(attr_href);
				}
			}
		}
	}

	/**
	 * Returns null for empty or unparseable input, so callers handle both as an unknown type.
	 */
	private static MediaType parseMediaType(final String str) {
		return (LangUtils.isEmpty(str)) ? null : parseForSafe(str);
	}
	
	private static MediaType parseForSafe(final String str) {
		try {
			return MediaType.parse(str);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Can't parse mime-type = [" + str + "]");
		}
		return null;
	}
	
	/**
	 * A type="primary" image always wins. Otherwise missing width or height counts as 0 and the
	 * image replaces the current one when none is set or its area is at least as large, e.g.
	 * 100×100 (10000) is replaced by 200×150 (30000), and of two unsized images the later wins
	 * since 0 <= 0.
	 */
	private void updateSegmentImageUrl(final Attributes attributes,
			final String url) {
		if ("primary".equalsIgnoreCase(attributes.getValue("type"))) {
			currentSegment.setImageUrl(url);
			currentMaxImageSquare = Integer.MAX_VALUE;
		} else {
			final String widthStr = attributes.getValue("width");
			final String heightStr = attributes.getValue("height");

			final int widthInt = LangUtils.isEmpty(widthStr) ? 0 : LangUtils
					.intValue(LangUtils.parseIntegerQuietly(widthStr));
			final int heightInt = LangUtils.isEmpty(heightStr) ? 0 : LangUtils
					.intValue(LangUtils.parseIntegerQuietly(heightStr));

			final int square = widthInt * heightInt;
			if (currentSegment.getImageUrl() == null || currentMaxImageSquare <= square) {
				currentSegment.setImageUrl(url);
				currentMaxImageSquare = square;
			}
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) {
		// SAX may deliver one element's text in several chunks, so chunks are appended.
		currentValue.append(buf, offset, len);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements before the first item or entry, such as the channel title, are ignored.
		if (currentSegment == null) {
			return;
		}
		// end element
		final String tagName = qName.toLowerCase();
        switch (tagName) {
        // The listener is called after the segment is finalized; an exception it throws aborts the
        // parse. Scratch state is reset afterwards so the next item starts empty.
        case "entry":
        case "item": { // ATOM - entry; RSS - item
            finalizeSegmentBuilding();
            listener.onSegmentParsed(currentSegment);
            parsedCount++;
            if (currentSegment.isSelected()) {
            	selectedCount++;
            }
			//Clean reusable variables
			mediaContentPlayer = segmentDescription = segmentShortDescription = "";
			currentMaxImageSquare = 0;
			currentParents = null;
			categories.clear();
            break;
        }
        // For RSS the link text is the page URL; a youtu.be URL, or one containing both youtube
        // and watch, is also the video URL.
        case "link": { // RSS link tag
			if(!isYoutubeFeed && feedType != FEED_TYPE_ATOM){
				final String url = currentValue.toString();
				currentSegment.setUrl(url);
				final boolean youTube = url.contains("youtu.be")
						|| (url.contains("youtube") && url.contains("watch"));
				if (youTube) {
					currentSegment.setVideoUrl(url);
				}
			}
            break;
        }
		// dc:creator and nprml:name fall through to creator, so each adds an author.
		case "dc:creator": 	{
		}
		case "nprml:name": {
		}
		case "creator": {
			final String author = currentValue.toString();
			currentSegment.addAuthor(author);
			break;
		}
		// Every category is kept for selection, while the segment category ends up as the last one
		// seen.
		case "category": {
			final String category = currentValue.toString();
			categories.add(category);
			currentSegment.setCategory(category);
			break;
		}
		case "guid" : {
			final String guid = currentValue.toString();
			currentSegment.setGuid(guid);
            break;
		}
        // itunes:summary and summary fall through to description; the last of them in an item
        // wins.
        case "itunes:summary": {
        }
        case "summary": {
        }
        case "description": {
            segmentShortDescription = currentValue.toString();
            break;
        }
        // The element below the top of the stack is "category" when its parent had type="category"
        // (see startElement).
        case "nprml:title": {
			final Stack<String> tags = tagStack;
            if (tags.elementAt(tags.size() - 2).equals("category")) {
                currentSegment.setCategory(currentValue.toString());
            }
            if(currentParentBuilder!=null){
            	currentParentBuilder.setTitle(currentValue.toString());
            }
            break;
        }
        case "title": {
            currentSegment.setTitle(currentValue.toString());
            break;
        }
        // pubDate (RSS) and updated (Atom) share parseDate; an unparseable date sets null.
        case "pubdate":{
        }
		case "updated": {
			final Date date = parseDate(currentValue.toString());
			currentSegment.setAirDate(date);
			break;
		}
		// For NPR feeds content:encoded is skipped so nprml:fulltext supplies the description.
		case "content:encoded": {
			if(hacks.nprDescription) {
				break;
			}
			segmentDescription = currentValue.toString();
			break;
		}
		case "nprml:fulltext": {
		}
		case "content": {
			segmentDescription = currentValue.toString();
			break;
		}
        // Each closing nprml:parent adds one built parent to the item's list.
        case "nprml:parent": {
            if (currentParents == null) {
                currentParents = new ArrayList<>(3);
            }
            currentParents.add(currentParentBuilder.build());
            break;
        }
        // A non-numeric program id leaves the program unset.
        case "radiobookmark:programid": {
            final Integer programId = LangUtils.parseIntegerQuietly(currentValue.toString());
            if (programId != null) {
                currentSegment.setProgram(new Program(programId));
            }
            break;
        }
		// parseInt throws NumberFormatException on empty or non-numeric text, which ends the
		// parse.
		case "radiobookmark:segmentid": {
            currentSegment.setId(parseInt(currentValue.toString()));
            break;
		}
		// ZonedDateTime.parse expects ISO-8601 text with zone; on failure the warning is logged
		// and the start date stays unset.
		case "radiobookmark:starttime": {
            try {
				currentSegment.setStartDate(ZonedDateTime.parse(currentValue.toString()));
			} catch (RuntimeException e) {
				Log.w(TAG, "radiobookmark:starttime - parsing error", e);
			}
            break;
        }
        case "radiobookmark:endtime": {
			try {
				currentSegment.setEndDate(ZonedDateTime.parse(currentValue.toString()));
			} catch (RuntimeException e) {
				Log.w(TAG, "radiobookmark:endtime - parsing error", e);
			}
			break;
		}
		// The element text is a Vimeo id turned into a player URL.
		case "vimeoid":{
			currentSegment.setVideoUrl(Vimeo.makeVimeoPlayerUrl(currentValue.toString()));
			break;
		}

		case "radiobookmark:hideplayer": {
			currentSegment.setHidePlayer(Boolean.parseBoolean(currentValue.toString()));
			break;
		}

		case "radiobookmark:selectnavigation": {
			currentSegment.setSelectNavigation(navigationConverter.get().deserialize(currentValue.toString()));
			break;
		}

		case "radiobookmark:selectdisplaymethod": {
			currentSegment.setDisplayMethod(displayMethodConverter.get().deserialize(currentValue.toString()));
			break;
		}

		case "radiobookmark:ondemandsource": {
			currentSegment.setOnDemandSource(currentValue.toString());
			break;
		}
		case "radiobookmark:pbsmmassetid": {
			// Empty element text is stored as null.
			final String assetId = Strings.emptyToNull(currentValue.toString());
			currentSegment.setPbsMmAssetId(assetId);
			break;
		}
		case "radiobookmark:pbsmmshowid": {
			final String showId = Strings.emptyToNull(currentValue.toString());
			currentSegment.setPbsMmShowId(showId);
			break;
		}
		// Other tags: names containing "thumbnail" give an image URL only if none is set; Atom
		// author/name and RSS author add an author.
		default:
			String value = currentValue.toString();
			if(LangUtils.isNotEmpty(value)){
				if(tagName.contains("thumbnail")){
					if (currentSegment.getImageUrl() == null) {
						LogUtils.d(TAG, String.format("found image for %s, value is %s", tagName, value));
						currentSegment.setImageUrl(value);
					}
				} else if(tagName.equals("name") && feedType == FEED_TYPE_ATOM && tagStack.elementAt(tagStack.size() - 2).equals("author")){//Atom version of "author": <author><name>...</name></author>
					currentSegment.addAuthor(value);
				} else if(tagName.equals("author")  && feedType == FEED_TYPE_RSS){//Rss version of "author": <author>...</author>
					currentSegment.addAuthor(value);					
				}
			}
		}
		// Matches the push in startElement.
		tagStack.pop();
    }
	
    /**
     * Order matters: the short description is trimmed first because it is the fallback for the
     * full one; the description is then rewritten and its ampersands escaped before the image
     * search scans it, and a short description is cut from it only if still empty. Selection runs
     * last, after the item's categories and parents are complete.
     */
    private void finalizeSegmentBuilding() {
    	final Segment segment = currentSegment;
		segment.setNewsFeed(true);
		prepareVideoUrl(segment, mediaContentPlayer);
		// trimContent treats HTML with no visible text as empty, e.g. "<p></p>" becomes the
		// default.
		segmentShortDescription = trimContent(segmentShortDescription, "");
        segmentDescription = trimContent(segmentDescription, segmentShortDescription);
        segmentDescription = prepareDescription(segmentDescription, segment);
        
        segmentDescription = replaceAmpSymbols(segmentDescription);
        segment.setImageUrl(legacy_getImageUrl(segment, segmentDescription, isYoutubeFeed));
        segment.setSegmentDescription(segmentDescription);

		if(LangUtils.isEmpty(segmentShortDescription)){//Trying to generate "Short Description"
			final String fromHtmlShortDesc = Html.fromHtml(segmentDescription).toString();
			// E.g. a 250-character plain text yields its first 100 characters; shorter text is
			// kept whole.
			segmentShortDescription = fromHtmlShortDesc.substring(0, Math.min(SHORT_DESCRIPTION_LENGTH, fromHtmlShortDesc.length()));
		}
		segment.setShortDescription(segmentShortDescription);

		segment.setSelected(checkSelection());
    }

	private static String attr2str(Attributes attributes) {
		final int len = attributes.getLength();
		final StringBuilder result = new StringBuilder("");
		for (int i = 0; i < len; i++) {
			result.append(attributes.getQName(i)); // attribute names
			result.append('=');
			result.append(attributes.getValue(i)); // attribute values
		}
		return result.toString();
	}

	/**
	 * Keys are the item's parent titles and categories, trimmed. E.g. selection "News",
	 * selectionQuantity 2 and selectedCount 2 returns false even when "News" is a key; a cap of 0
	 * allows any count.
	 */
	private boolean checkSelection() {
		final List<Segment.Parent> parents = currentParents;
		final List<String> parentTitles = parents == null ? Collections.<String>emptyList()
				: Stream.of(parents).map(p -> p.title).toList();
		final List<String> keys = Stream.concat(parentTitles.iterator(),
				categories.iterator()).map(String::trim).toList();
		final boolean selectionIsEmpty = LangUtils.isNotEmpty(selection) && !keys.isEmpty();
		final boolean selectionQuantityInf = selectionQuantity <= 0;
		final boolean selectionQuantityNotExceed = !selectionQuantityInf && selectedCount < selectionQuantity;
		return (selectionIsEmpty && (selectionQuantityInf || selectionQuantityNotExceed)) && keys.contains(selection);
	}

	/**
	 * Feed-specific cuts come first: FeedBurner text is cut before the feedflare div, NPR text
	 * starts at the storytext div; either cut applies only when the marker is found past index 0.
	 * YouTube URLs and iframes are then replaced by a video block, and a failure there keeps the
	 * text. Last, an iframe whose src is the segment's Vimeo player URL is removed.
	 */
	private String prepareDescription(String desc, final Segment segment){
		if(hacks.feedBurnerDescription){ //Removing unneeded content from end: <div class="feedflare">
			final String feedBurnerRemoveStr = "<div class=\"feedflare\">";
			final int index = desc.indexOf(feedBurnerRemoveStr);
			if (index > 0){
				desc = desc.substring(0, index);
			}
		}

		if(hacks.nprDescription){ // keep only the content starting at <div id="storytext"
			final String nprIncludeStr = "<div id=\"storytext\"";
			final int index = desc.indexOf(nprIncludeStr);
			if (index > 0){
				desc = desc.substring(index);
			}
		}
		
		try {
			if (desc.length() > 0) {
				// Matches bare YouTube URLs not inside a quoted attribute or anchor text,
				// capturing the 11-character video id as group 1.
				String regEx = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w#;]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w#;]*";
				desc = replaceYoutube(desc, regEx);
				
				// Matches whole YouTube iframe embeds, again capturing the video id as group 1.
				regEx = "<iframe.*?https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*?[^\\w\\-\\s])([\\w\\-]{11}).*?(<\\/iframe>|\\/>)";
				desc = replaceYoutube(desc, regEx);
			}
		} catch (Exception e) {
			// keep the description as it is
		}
		
		final String videoUrl = segment.getVideoUrl();
		
		if(Vimeo.isVimeoPlayerUrl(videoUrl)){
			final String vimeoPlayerBlock = "<iframe.*?src=\""+videoUrl+"\".*?><\\/iframe>";
			desc = desc.replaceAll(vimeoPlayerBlock, "");
		}
		
		return desc;
	}

    /**
     *
     * @param date Date to parse by format used by feedType
     * @return parsed date
     */
    private Date parseDate(String date) {
        if (LangUtils.isEmpty(date)) {
            return null;
        }
        if (feedType == FEED_TYPE_RSS) {
            // A trailing "UT" zone becomes "UTC" before parsing; the second pattern is a fallback
            // for long-form dates.
            if (date.endsWith("UT")) {
                date += "C";
            }
            return parseDateBest(date, "EEE, dd MMM yyyy HH:mm:ss Z", "EEEE, MMMM d, y");
        } else {
            // Atom dates: ISO offset form first, then a literal Z suffix.
            return parseDateBest(date, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
    }


	private static String trimContent(String content, String def) {
		return (LangUtils.isEmpty(content) || LangUtils.isEmpty(Html.fromHtml(content).toString())) ? def
				: content;
	}

	/**
	 * Attributes are tried as url, href, then src; spaces become %20, e.g. "a b.jpg" gives
	 * "a%20b.jpg", and null is returned when none exists.
	 */
	private static String obtainUrl(final Attributes attributes) {
		String url = attributes.getValue("url");
		if (url == null) {
			// incorrect attribute in some rss xml
			url = attributes.getValue("href");
		}
		if (url == null) {
			url = attributes.getValue("src");
		}
		if(url != null){
			return url.replace(" ", "%20");
		} else {
			return url;
		}
	}

	/**
	 * Formats are tried in order and the first success is returned; Locale.US lets English day and
	 * month names parse. Null and a warning if none match.
	 */
	private static Date parseDateBest(final String value, final String... dateFormats) {
		for (String format : dateFormats) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(value);
			} catch (ParseException e) {
				// continue
			}
		}
		Log.w(TAG, "Can't parse date string: " + value);
		return null;
	}

	/**
	 * Trims before parsing; null or empty input throws NumberFormatException.
	 */
	private static int parseInt(final String string) {
		if(LangUtils.isEmpty(string)){
			throw new NumberFormatException("String is "+string);
		} else {
			return Integer.parseInt(string.trim());
		}
	}
	
	/**
	 * Group 2 is the value of the first src= found, without its quotes.
	 */
	private static final Pattern REGEX_IMG_SRC =  Pattern.compile("(src=\"?'?)([^\"']*)(\"?'?)", Pattern.CASE_INSENSITIVE); 

    private static final boolean USE_HACK = true;
    /**
     * Matches & unless it starts a named entity (word characters then ;) or a numeric reference of
     * up to four digits or hex digits, e.g. "a & b" becomes "a &amp; b" while "&amp;" and "&#123;"
     * stay.
     */
    private final static Pattern REGEX_UNESCAPED_AMP = Pattern.compile("&(?!(\\w*;)|(#(\\d{1,4}|x[\\da-fA-F]{1,4});))");
	private static String replaceAmpSymbols(final String s) {
		return REGEX_UNESCAPED_AMP.matcher(s).replaceAll("&amp;");
	}

    /**
     * A SAXException so the parser passes it out of parse; thrown from startElement to stop at the
     * segment limit.
     */
    public static class BreakParsingException extends SAXException {

		private static final long serialVersionUID = 3709636514986543120L;
    }

    public interface Listener {
        /**
         * Notify about new segment parsed, if method will be throw exception parsing of feed will be interrupted by it
         * @param segment parsed segment
         */
        void onSegmentParsed(Segment segment);
    }

    /**
     * Collects nprml:parent fields; this handler sets type, id and title.
     */
    public static class ParentBuilder {
        private String type;
        private long id;
        private String title;
        private String apiLink;
        private String htmlLink;

        public ParentBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public ParentBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public ParentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ParentBuilder setApiLink(String apiLink) {
            this.apiLink = apiLink;
            return this;
        }

        public ParentBuilder setHtmlLink(String htmlLink) {
            this.htmlLink = htmlLink;
            return this;
        }

        public Segment.Parent build() {
            return new Segment.Parent(this.type, this.id, this.title,
					this.apiLink,
					this.htmlLink);
        }
    }
	
    /**
     * Overrides the video URL only with a value starting with the Vimeo player prefix.
     */
    private static void prepareVideoUrl(final Segment segment, final String mediaContentPlayer){
		if(LangUtils.isNotEmpty(mediaContentPlayer) && mediaContentPlayer.startsWith("https://player.vimeo.com/video/")){
			segment.setVideoUrl(mediaContentPlayer);
		}
	}
    
    /**
     * $1 in both masks is the captured video id, so each match becomes a block with a watch link
     * and a thumbnail for that id.
     */
    private static String replaceYoutube(final String desc, final String regEx){
		final Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
		final Matcher m = p.matcher(desc);
		String videoUrlMask = "http://www.youtube.com/watch?v=$1";
		String imgUrlMask =   "http://img.youtube.com/vi/$1/mqdefault.jpg";
		String replacement = SegmentDetailsActivity.createVideoBlock(videoUrlMask, imgUrlMask);

		return m.replaceAll(replacement);
	}

	/**
	 * Priority: existing image URL, then for YouTube feeds a thumbnail from the video id, then the
	 * first image src in the description, and last a Vimeo thumbnail fetched by
	 * Vimeo.fetchThumbnailUrl.
	 */
	private static String legacy_getImageUrl(final Segment segment, final String content,
			final boolean isYouTubeFeedParser) {
		String imageUrl = segment.getImageUrl();
		if (imageUrl != null) {
			return imageUrl;
		} else if (isYouTubeFeedParser && USE_HACK) {
			final String youtubeId = Youtube.findYoutubeId(segment.getVideoUrl());
			if(youtubeId != null){
				imageUrl = "http://img.youtube.com/vi/" + youtubeId + "/mqdefault.jpg";
				return imageUrl;
			}
		}
		imageUrl = searchImageInDescription(content);
		if(imageUrl != null){
			return imageUrl;
		}
		
		imageUrl = searchForVimeoUri(segment);

		return imageUrl;
	}

	/**
	 * Only the first src match is checked; if it lacks a .png, .jpg, .jpeg or .gif part, null is
	 * returned even if a later src would pass.
	 */
	private static String searchImageInDescription(final String segmentDescription){
		Log.d(TAG, "searchImageInDescription() called");
		if( segmentDescription != null ) {
			Matcher m = REGEX_IMG_SRC.matcher(segmentDescription);
			if (m.find()) {
				String src = m.group(2);
				// check image on 'png', 'jpeg', 'jpg', 'gif'
				String fileName = src.toLowerCase(Locale.getDefault());
				if (fileName.contains(".png")
						|| fileName.contains(".jpg")
						|| fileName.contains(".jpeg")
						|| fileName.contains(".gif")) {
					Log.d(TAG, "searchImageInDescription() found & returned: "+src);
					return src;
				}
			}
		}
		Log.d(TAG, "searchImageInDescription() din't find & returned: "+null);
		return  null;
	}

	/**
	 * I/O and JSON failures are printed and give null.
	 */
	private static String searchForVimeoUri(final Segment segment) {
		final String vimeoResource = Vimeo.parseVideoId(segment.getVideoUrl());
		if (vimeoResource != null) {
			try {
				return Vimeo.fetchThumbnailUrl(vimeoResource);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Feed-specific description rules, chosen by substrings of the feed URL; an empty URL turns
	 * both off.
	 */
	private static final class Hacks{
		final boolean feedBurnerDescription;
		final boolean nprDescription;
		Hacks(final String feedUrl){
			boolean notEmpty = LangUtils.isNotEmpty(feedUrl);
			this.feedBurnerDescription = notEmpty && feedUrl.contains("feeds.feedburner.com");
			this.nprDescription = notEmpty && feedUrl.contains("api.npr.org");
		}
	}

}
