package com.calravel.player;

import android.graphics.Point;
import android.net.Uri;

/** What is shown about a media item (notification, Cast receiver): title, subtitle, image, duration. */
public class SbtMediaInfo {

	/**
	 * This is one shared instance, and the setters mutate it and return this. Calling a setter on
	 * EMPTY changes it for every user.
	 */
	public static final SbtMediaInfo EMPTY = new SbtMediaInfo();

	private String title;
	private String subtitle;
	private String description;
	/**
	 * It is boxed so that null can mean unknown, apart from a length of 0.
	 */
	private Long duration;
	private Uri imageUri;
	private Point imageSize;

	public String title() {
		return title;
	}

	public SbtMediaInfo title(String title) {
		this.title = title;
		return this;
	}

	public String subtitle() {
		return subtitle;
	}

	public SbtMediaInfo subtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public String description() {
		return description;
	}

	public SbtMediaInfo description(String description) {
		this.description = description;
		return this;
	}

	/** @return duration in milliseconds, or null when unknown */
	public Long duration() {
		return duration;
	}

	public SbtMediaInfo duration(Long duration) {
		this.duration = duration;
		return this;
	}

	public Uri imageUri() {
		return imageUri;
	}

	/** Empty or null url means no image. */
	public SbtMediaInfo imageUrl(String imageUrl) {
		this.imageUri = imageUrl == null || imageUrl.isEmpty() ? null : Uri.parse(imageUrl);
		return this;
	}

	public Point imageSize() {
		return imageSize;
	}

	public SbtMediaInfo imageSize(Point imageSize) {
		this.imageSize = imageSize;
		return this;
	}
}
