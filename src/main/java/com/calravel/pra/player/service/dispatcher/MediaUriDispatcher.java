package com.calravel.pra.player.service.dispatcher;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.calravel.commons.func.Function;

import java.util.List;

/**
 * Answers media browser requests (lists of media items) and playback requests (by media id or by a search
 * query, turned into a URI by {@code searchUri}) with the methods of a mapping interface.
 */
public class MediaUriDispatcher extends UriDispatcher {

    private final Function<String, Uri> searchUri;

    public <T> MediaUriDispatcher(Class<T> mappingInterface, T mappingImpl, Uri baseUri, Function<String, Uri> searchUri) {
        super(mappingInterface, mappingImpl, baseUri);
        this.searchUri = searchUri;
    }

    @SuppressWarnings("unchecked")
    public void requestMediaItems(String parentMediaId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach lets the result be sent after this method returns. An error and an empty answer
        // are both sent as null.
        result.detach();
        dispatch(parentMediaId).subscribe(
                items -> result.sendResult((List<MediaBrowserCompat.MediaItem>) items),
                e -> result.sendResult(null),
                () -> result.sendResult(null));
    }

    public void playFromMediaId(String mediaId) {
        // A method reached by this path must return a Runnable, or the cast fails.
        dispatch(mediaId).subscribe(action -> ((Runnable) action).run());
    }

    public void playFromSearch(String query) {
        // The search query becomes a URI and is then handled the same way as a media id.
        playFromMediaId(searchUri.apply(query).toString());
    }
}
