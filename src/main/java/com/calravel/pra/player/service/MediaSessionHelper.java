/*
 * Builds and owns the app's MediaSessionCompat and connects it to the player, to the notification
 * and becoming-noisy handling, and to a MediaUriDispatcher that maps media ids and search queries
 * to BrowserUriRequestHandler. The constructor wires everything and keeps the session active on
 * every activity resume. The static methods reach the helper held by App to post metadata, and
 * updateMediaSessionIfNeeded uses shared static state to skip posts that bring nothing new.
 */
package com.calravel.pra.player.service;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.annimon.stream.Objects;
import com.calravel.App;
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.StationService;
import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.service.dispatcher.MediaUriDispatcher;
import com.calravel.pra.player.service.session.ControllerCallback;
import com.calravel.pra.player.service.session.PlayerCallback;
import com.calravel.pra.player.service.session.SessionCallback;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MediaSessionHelper {

    private static final String TAG = "MediaSessionHelper";

    /**
     * Holds the last posted metadata values; it is shared by all callers of
     * updateMediaSessionIfNeeded.
     */
    private static final LegacyNotificationUpdateChannelData legacyChannelData;

	static {
        legacyChannelData = new LegacyNotificationUpdateChannelData();
    }

	/**
	 * Requires App to already hold a constructed helper, since the session is read from it.
	 */
	public static void postMediaInfo(MediaMetadataCompat media) {
		final App app = App.ctx();
		final MediaSessionHelper sessionHelper = app.getMediaSessionHelper();
		sessionHelper.session.setMetadata(media);
	}

    private static MediaUriDispatcher createUriDispatcher(StationService stationService) {
		final MediaUriDispatcher dispatcher = new MediaUriDispatcher(
				BrowserUriRequestMapping.class,
				new BrowserUriRequestHandler(stationService),
				Uri.parse(BrowserUriRequestHandler.path("")),
				query -> {
					return Uri.parse(BrowserUriRequestHandler.path("/search"))
							.buildUpon()
							.appendQueryParameter("q", query)
							.build();
				}
		);

		return dispatcher;
	}

    private final MediaSessionCompat session;
	private final MediaUriDispatcher mediaUriDispatcher;

	public MediaSessionHelper(Context context, Player player, StationService stationService) {
		final MediaSessionCompat session = new MediaSessionCompat(context, TAG);

		final PackageManager pm = context.getPackageManager();
        final PendingIntent pi;
        {
            final Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            // Without a launch intent for this package, no session activity is set.
            pi = intent == null ? null : PendingIntent.getActivity(context, 0, intent, 0);
        }
        session.setSessionActivity(pi);
        // The session is made active right away, before any playback.
        session.setActive(true);
		final MediaControllerCompat mcc = session.getController();
		// The controller callback receives the notification manager, the session token and a
		// becoming-noisy receiver bound to this controller.
		mcc.registerCallback(new ControllerCallback(PmaMediaNotificationManager.getInstance(), session.getSessionToken(),
				new BecomingNoisyReceiver(context, mcc)));

		// Starts in STATE_NONE with position -1 until the player reports a state.
		session.setPlaybackState(PlayerCallback.stateBuilder(PlaybackStateCompat.STATE_NONE, -1L).build());

		mediaUriDispatcher = createUriDispatcher(stationService);

		// The session callback shares the dispatcher, so play-from-id and search requests resolve
		// through the same handler as browsing.
		session.setCallback(new SessionCallback(player, mediaUriDispatcher, session));

		player.addCallback(new PlayerCallback(session, player));

		this.session = session;

		// The application context is used for the lifecycle registration, and every resumed
		// activity reactivates the session.
		context = context.getApplicationContext();
		//noinspection CastToConcreteClass
		((Application) context).registerActivityLifecycleCallbacks(
			new DefaultActivityLifecycleCallbacks() {
				@Override
				public void onActivityResumed(Activity activity) {
					session.setActive(true);
				}
			}
		);
	}

	public void requestMediaItems(String parentMediaId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
		mediaUriDispatcher.requestMediaItems(parentMediaId, result);
	}


	public MediaSessionCompat.Token getSessionToken() {
        return session.getSessionToken();
    }


    /**
     * Posts new metadata only when at least one non-null argument differs from the stored values;
     * a null duration is passed to LangUtils.longValue with -1 as the fallback.
     */
    public static void updateMediaSessionIfNeeded(CharSequence title, CharSequence text, Long duration, String imageUrl, Bitmap bmp) {
        if (legacyChannelData.updateIfChanged(title, text, duration, imageUrl, bmp)) {
            postMediaInfo(
                    new MediaMetadataCompat.Builder()
                            .putText(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, text)
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, LangUtils.longValue(duration, -1L))
                            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, imageUrl)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bmp)
                            .build()
            );
        }
    }


    static class LegacyNotificationUpdateChannelData {
        CharSequence title;
        CharSequence text;
        Long duration;
        String imageUrl;
        Bitmap bitmap;

        boolean updateIfChanged(CharSequence title, CharSequence text, Long duration, String imageUrl, Bitmap bitmap) {
            // Null arguments are ignored in the comparison. Example: with stored title "A",
            // calling with title "A" and the rest null returns false; calling with title "B"
            // returns true.
            if ((title == null || Objects.equals(title, this.title))
                    && (text == null || Objects.equals(text, this.text))
                    && (duration == null || Objects.equals(duration, this.duration))
                    && (imageUrl == null || Objects.equals(imageUrl, this.imageUrl))
                    && (bitmap == null || Objects.equals(bitmap, this.bitmap))
            ) {
                return false;
            }
            // When anything changed, every field is replaced, including with nulls, so a later
            // call with text null is then compared against null.
            this.title = title;
            this.text = text;
            this.duration = duration;
            this.imageUrl = imageUrl;
            this.bitmap = bitmap;
            return true;
        }
    }
}
