package com.calravel.player;

import java.util.Collections;
import java.util.List;

public interface SbtMediaSource {

	/**
	 * Shared source with no items; its size is 0, so isEmpty is true.
	 */
	SbtMediaSource EMPTY = SbtMediaSources.of(Collections.emptyList());

	/*
		Represents a list of media items which may be prepared for playback (resolving playlist references, if any etc).
		A media item may be a "live stream" or "non-live content".
	*/

	void prepare();

	void cancel();

	int getSize();

	SbtMediaItem getItem(int index);

	/**
	 * Index navigation is defined by each implementation.
	 */
	int getNextItemIndex(int currentIndex);

	int getPreviousItemIndex(int currentIndex);

	int getFirstItemIndex();

	void setListener(Listener listener);

	List<SbtMediaItem> getItems();

	void prepareItem(int index);

	PreparationState getPreparationState();

	default boolean isEmpty() {
		return getSize() == 0;
	}

	/**
	 * Derived only from getPreparationState; true just for DONE.
	 */
	default boolean isPrepared() {
		return getPreparationState() == PreparationState.DONE;
	}

	default boolean isPreparing() {
		return getPreparationState() == PreparationState.PREPARING;
	}


	enum ContentType {

		ITEM_LIVE, // Live stream
		ITEM_ON_DEMAND, // Non-live audio-only
		ITEM_VIDEO, // Live or non-live video
		ON_DEMAND_PLAYLIST,
		UNKNOWN;

	}

	enum PreparationState {
		IDLE,
		PREPARING,
		DONE,
	}

	/**
	 * Reports preparation results for the whole source and for single items by index.
	 */
	interface Listener {

		void onSourcePrepared();

		void onItemPrepared(int index, SbtMediaItem item);

		void onItemError(int index, SbtMediaItem item, Throwable error);

		void onSourceError();

	}

}
