/*
 * Wraps a list of media items as an SbtMediaSource that plays them in order and prepares them one
 * at a time. Preparing runs the item's on-prepare hook and any playlist expansion on an io thread,
 * stores the resulting uris on the item, and reports to the listener on the main thread. Only one
 * preparation runs at a time: starting another or calling cancel() disposes the one in progress.
 * getIndexByOriginalUri searches any source's items by their original uri.
 */
package com.calravel.player;

import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.calravel.player.util.MediaType;
import com.calravel.player.util.playlist.Playlists;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SbtMediaSources {

	private static final String TAG = "SbtMediaSources";

	private SbtMediaSources() {
	}

	public static SbtMediaSource of(List<SbtMediaItem> items) {
		return new ListMediaSource(items);
	}

	/** @return index of the first item whose original uri is {@code uri}, or -1 (also for a null source) */
	public static int getIndexByOriginalUri(SbtMediaSource source, Uri uri) {
		if (source == null) {
			return -1;
		}
		List<SbtMediaItem> items = source.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (Objects.equals(items.get(i).getOriginalUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Items played one after another. Preparing an item applies its on-prepare hook to its uri and,
	 * for an M3U or PLS playlist, resolves the playlist to the urls of its tracks (off the main thread).
	 */
	static final class ListMediaSource implements SbtMediaSource {

		private final List<SbtMediaItem> items;
		private Listener listener;
		private PreparationState state = PreparationState.IDLE;
		/**
		 * This starts out already disposed, so the first dispose() in prepareItem or cancel does
		 * nothing.
		 */
		private Disposable preparation = Disposables.disposed();

		ListMediaSource(List<SbtMediaItem> items) {
			// The list is copied so that later changes to the caller's list do not shift indexes.
			this.items = Collections.unmodifiableList(new ArrayList<>(items));
		}

		@Override
		public void prepare() {
			// For an empty list the first index is -1, so prepareItem reports onSourceError.
			prepareItem(getFirstItemIndex());
		}

		@Override
		public void cancel() {
			preparation.dispose();
			// Only a preparation in progress goes back to IDLE; a DONE state stays DONE.
			if (state == PreparationState.PREPARING) {
				state = PreparationState.IDLE;
			}
		}

		@Override
		public int getSize() {
			return items.size();
		}

		@Override
		public SbtMediaItem getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getNextItemIndex(int currentIndex) {
			int next = currentIndex + 1;
			// With 3 items, index 2 gives -1, which means there is no next item.
			return next < items.size() ? next : -1;
		}

		@Override
		public int getPreviousItemIndex(int currentIndex) {
			return currentIndex > 0 ? currentIndex - 1 : -1;
		}

		@Override
		public int getFirstItemIndex() {
			return items.isEmpty() ? -1 : 0;
		}

		@Override
		public void setListener(Listener listener) {
			this.listener = listener;
		}

		@Override
		public List<SbtMediaItem> getItems() {
			return items;
		}

		@Override
		public void prepareItem(int index) {
			// The previous preparation is disposed first, so an older, slower result cannot arrive
			// after a newer item has been requested.
			preparation.dispose();
			// An out-of-range index, including the -1 from an empty list, counts as finished and
			// reports a source error instead of throwing.
			if (index < 0 || index >= items.size()) {
				state = PreparationState.DONE;
				if (listener != null) {
					listener.onSourceError();
				}
				return;
			}
			SbtMediaItem item = items.get(index);
			state = PreparationState.PREPARING;
			preparation = Single.fromCallable(() -> resolve(item))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(uris -> {
						// The resolved uris are stored on the item on the main thread, before the
						// listener hears of them.
						item.setResolvedUris(uris);
						state = PreparationState.DONE;
						if (listener != null) {
							listener.onItemPrepared(index, item);
							// onSourcePrepared fires only when the last index finishes; with 3
							// items that is after index 2, whatever happened to the earlier ones.
							if (index == items.size() - 1) {
								listener.onSourcePrepared();
							}
						}
					}, error -> {
						Log.w(TAG, "Can't prepare " + item, error);
						// A failure also counts as DONE; the listener gets the error and the item.
						state = PreparationState.DONE;
						if (listener != null) {
							listener.onItemError(index, item, error);
						}
					});
		}

		@Override
		public PreparationState getPreparationState() {
			return state;
		}

		private static Uri[] resolve(SbtMediaItem item) throws Exception {
			// The hook runs first, so the playlist check below looks at the uri the hook returns,
			// not the original one.
			Uri uri = item.getOnPrepare().apply(item.getOriginalUri());
			MediaType type = MediaType.inferFrom(uri);
			// Anything other than M3U or PLS resolves to a single uri.
			if (type != MediaType.M3U && type != MediaType.PLS) {
				return new Uri[]{uri};
			}
			// The playlist is fetched here, on the io thread, and each track url becomes one uri
			// in playlist order; a playlist with no tracks gives an empty array.
			return Stream.of(Playlists.getTracksFromPlaylist(uri.toString()).getTracks())
					.map(track -> Uri.parse(track.getUrl().toExternalForm()))
					.toArray(Uri[]::new);
		}
	}
}
