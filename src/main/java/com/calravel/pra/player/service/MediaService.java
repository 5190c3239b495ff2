/*
 * Media browser service that hands clients the session token of the app-wide MediaSessionHelper
 * and passes every children request to that helper's dispatcher. Every client gets the same root
 * id, whatever package or hints it sends.
 */
package com.calravel.pra.player.service;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.calravel.App;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MediaService extends MediaBrowserServiceCompat {

    private static final String TAG = "MediaService";

    private final MediaSessionHelper mediaSessionHelper;

    {
        // Taken from App in the instance initializer, so the helper already exists when onCreate
        // sets the session token.
        mediaSessionHelper = App.ctx().getMediaSessionHelper();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final MediaSessionCompat.Token token = mediaSessionHelper.getSessionToken();
        setSessionToken(token);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new BrowserRoot(BrowserUriRequestHandler.path("/root"), null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        mediaSessionHelper.requestMediaItems(parentId, result);
    }
}
