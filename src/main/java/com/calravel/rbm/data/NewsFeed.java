/*
 * Simple-xml mapping of one station-news-feed element, with all three children optional; only the
 * title and the URL are readable.
 */
package com.calravel.rbm.data;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** A news feed of a {@link Station}: shown on the News screen. */
@Root(name = "station-news-feed", strict = false)
public class NewsFeed implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(name = "news-feed-id", required = false)
	private Integer id;

	@Element(name = "news-feed-title", required = false)
	private String title;

	@Element(name = "news-feed-url", required = false)
	private String url;

	/**
	 * Null when the feed's XML has no title element.
	 */
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
