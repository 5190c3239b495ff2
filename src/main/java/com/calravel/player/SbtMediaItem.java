/*
 * Describes one playable item: its original URI, content type, media info, a URI hook used at
 * preparation, an optional ad tag, backup URLs and metadata. Items are made through a staged
 * builder: builder() exposes only setUri, so the URI is set before any other option or build.
 * After construction, only resolvedUris changes; package code sets it, and getResolvedUris and
 * getResolvedUri read it.
 */
package com.calravel.player;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.google.common.base.MoreObjects;
import com.calravel.commons.func.Function;
import com.calravel.commons.lang.LangUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SbtMediaItem {

	private static final String TAG = "SbtMediaItem";

	private final Uri originalUri;
	private final SbtMediaSource.ContentType contentType;
	private final SbtMediaInfo sbtMediaInfo;
	private final Function<Uri, Uri> onPrepare;
	private final Uri adTagUri;
	private final Map<String, Object> metadata;

	private final List<String> backupUrls;

	private Uri[] resolvedUris; // is set internally by media source

	/**
	 * Typed as BuilderRequired, so setUri must be the first call.
	 */
	public static BuilderRequired builder() {
		return new Builder();
	}

	SbtMediaItem(Builder builder) {
		this.originalUri = builder.originalUri;
		this.contentType = builder.contentType;
		this.sbtMediaInfo = builder.sbtMediaInfo;
		this.onPrepare = builder.onPrepare;
		this.adTagUri = builder.adTagUri;
		this.backupUrls = builder.backupUrls;
		this.metadata = builder.metadata;
	}

	/**
	 * Item with only a URI and the builder defaults.
	 */
	public static SbtMediaItem from(Uri uri) {
		return SbtMediaItem.builder().setUri(uri).build();
	}

	public Uri getOriginalUri() {
		return originalUri;
	}

	public SbtMediaSource.ContentType getContentType() {
		return contentType;
	}

	public SbtMediaInfo getSbtMediaInfo() {
		return sbtMediaInfo;
	}

	public Uri getAdTagUri() {
		return adTagUri;
	}

	public Optional<Uri[]> getResolvedUris() {
		return Optional.ofNullable(resolvedUris);
	}

	/**
	 * Empty when nothing has been resolved or the array has no elements; otherwise the first URI.
	 */
	public Optional<Uri> getResolvedUri() {
		return getResolvedUris().filter(LangUtils::isNotEmpty).map(uris -> uris[0]);
	}

	public List<String> getBackupUrls() {
		return LangUtils.immutable(backupUrls);
	}

	/**
	 * The main URL comes first, then the backups in their order. Example: main a with backups [b,
	 * c] gives [a, b, c].
	 */
	public List<String> getAllUrls() {
		String mainUrl = originalUri.toString();
		List<String> backupUrls = getBackupUrls();
		ArrayList<String> mergedList = new ArrayList<>(backupUrls.size() + 1);
		mergedList.add(mainUrl);
		mergedList.addAll(backupUrls);
		return mergedList;
	}

	public Function<Uri, Uri> getOnPrepare() {
		return onPrepare;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("originalUri", originalUri)
				.add("contentType", contentType)
				.toString();
	}

	/* package */ void setResolvedUris(Uri[] uris) {
		// Stores a copy, so later changes to the caller's array do not reach this item.
		this.resolvedUris = uris != null ? uris.clone() : null;
	}

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	public interface BuilderRequired {
		Builder setUri(Uri originalUri);
	}

	public final static class Builder implements BuilderRequired {

		Uri originalUri;
		/**
		 * Defaults: on-demand content, empty media info and an identity hook that leaves the URI
		 * unchanged.
		 */
		SbtMediaSource.ContentType contentType = SbtMediaSource.ContentType.ITEM_ON_DEMAND;
		SbtMediaInfo sbtMediaInfo = SbtMediaInfo.EMPTY;
		Function<Uri, Uri> onPrepare = Function.identity();
		Uri adTagUri;
		ArrayList<String> backupUrls;
		Map<String, Object> metadata;
		/**
		 * Collects metadata across addMetadata calls; for a repeated key, the last value is kept.
		 */
		private Map<String, Object> metadataBuilder = new HashMap<>();

		@Override
		public Builder setUri(Uri originalUri) {
			this.originalUri = originalUri;
			return this;
		}

		public Builder setContentType(SbtMediaSource.ContentType contentType) {
			this.contentType = contentType;
			return this;
		}

		public Builder setMediaInfo(SbtMediaInfo sbtMediaInfo) {
			this.sbtMediaInfo = sbtMediaInfo;
			return this;
		}

		public Builder setAdTagUri(Uri adTagUri) {
			this.adTagUri = adTagUri;
			return this;
		}

		public Builder setOnPrepareHook(Function<Uri, Uri> onPrepare) {
			this.onPrepare = onPrepare;
			return this;
		}

		public Builder setBackupUrls(List<String> backupUrls) {
			// Copies the given list, so later changes to it do not affect the builder.
			this.backupUrls = new ArrayList<>(backupUrls);
			return this;
		}

		public Builder addMetadata(String key, Object value) {
			metadataBuilder.put(key, value);
			return this;
		}

		public Builder addMetadata(Map<String, ?> metadata) {
			metadataBuilder.putAll(metadata);
			return this;
		}

		public SbtMediaItem build() {
			// Builder stays intact after that operation,
			// so it's possible to call build method multiple times for 1 builder instance
			metadata = new HashMap<>(metadataBuilder);
			return new SbtMediaItem(this);
		}
	}

}
