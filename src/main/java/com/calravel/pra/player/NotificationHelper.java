/*
 * Acts as the play/pause view for a PlayerControlPresenter and mirrors the player's state into the
 * media session. It keeps the last title, subtitle, playing flag and image URL. Each update merges
 * in the new values, starts an artwork load when the URL changes, and pushes the current metadata
 * with the cached bitmap or the app icon.
 */
package com.calravel.pra.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.pma.feature.player.presenter.PlayerControlPresenter;
import com.calravel.pra.player.service.MediaSessionHelper;
import com.calravel.rbm.data.Segment;

public class NotificationHelper implements Player.View.StandardControls {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Shared by all instances and decoded once from the launcher icon when first needed.
     */
    private static Bitmap defaultArtImage;
    Bitmap mCachedImageBitmap;

    String mTitle = "";
    String mText = "";
    Boolean mIsPlaying = Boolean.FALSE;
    String mImageUrl = "";

    /**
     * The presenter gets this object as its standard-controls view; the other views are passed as
     * null.
     */
    private final Player.Presenter mPresenter = new PlayerControlPresenter(this, null, null, null);

    public NotificationHelper() {
        super();
    }

    @Override
    public void goStop() {
    }

    @Override
    public void goPlay() {
        Player player = App.getAudioService();
        boolean playing = true;
        // In live mode only the playing flag changes; the last title and subtitle stay.
        if (player.isLiveMode()) {
            update(null, null, null, playing);
        } else {
            Segment segment = App.getAudioService().getSegment();
            // On demand, the heading depends on whether the segment is a news feed. Null titles or
            // URLs become empty strings so they still replace the old values.
            String title = segment.isNewsFeed() ? "News" : "On Demand";
            String value = Strings.nullToEmpty(segment.getTitle());
            String imageUrl = Strings.nullToEmpty(segment.getImageUrl());
            update(title, value, imageUrl, playing);
        }
    }

    @Override
    public void goPause() {
        update(null, null, null, false);
    }

    @Override
    public void showDisabledPause() {
    }

    public Player.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Null arguments keep the previous value, so callers pass only what changed.
     */
    public void update(String title, String subtitle, String imageUrl, Boolean isPlaying) {
        if (title != null) {
            mTitle = title;
        }
        if (subtitle != null) {
            mText = subtitle;
        }
        if (isPlaying != null) {
            mIsPlaying = isPlaying;
        }
        Log.d(TAG, "imageUrl = " + imageUrl);
        // A null URL keeps the current image, an equal URL skips reloading, and an empty URL
        // clears the bitmap so the app icon is shown.
        if (!LangUtils.equals(imageUrl, mImageUrl) && imageUrl != null) {
            mImageUrl = imageUrl;
            if (imageUrl.isEmpty()) {
                mCachedImageBitmap = null;
            } else {
                final String url = resize(imageUrl);
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String loadedImageUrl, View view, Bitmap loadedImage) {
                        // Loads can finish after the URL has changed again, so results for an
                        // older URL are dropped. The check compares the resized form because that
                        // is the URL that was requested.
                        if (!LangUtils.equals(loadedImageUrl, resize(mImageUrl))) {
                            return;
                        }
                        mCachedImageBitmap = loadedImage;
                        updateMediaSession(mTitle, mText, mImageUrl, mCachedImageBitmap);
                    }
                });
            }
        }
        // Sent immediately; after a URL change, the previous bitmap stays until the new load
        // completes.
        updateMediaSession(mTitle, mText, mImageUrl, mCachedImageBitmap);
    }

    static void updateMediaSession(CharSequence title, CharSequence subtitle, String imageUrl, Bitmap bitmap) {
        Player player = App.getAudioService();
        // Live playback reports -1 as its duration.
        long duration = player.isLiveMode() ? -1 : player.getDuration();
        bitmap = (bitmap == null) ? getDefaultArtImage() : bitmap;
        MediaSessionHelper.updateMediaSessionIfNeeded(title, subtitle, duration, imageUrl, bitmap);
    }

    private static Bitmap getDefaultArtImage() {
        int iconId = getAppIconId();
        // Decoded only on the first call; later calls reuse the same bitmap.
        if (defaultArtImage == null) {
            defaultArtImage = BitmapFactory.decodeResource(Ctx.res(), iconId);
        }
        return defaultArtImage;
    }

    private static String resize(final String url) {
        final int IMAGE_SIZE_320 = 250;
        final int IMAGE_COMPRESSION_QUALITY = 100;
        Resizer.ImageJustify imageJustify = Resizer.ImageJustify.NONE;
        // Requests a 250 by 250 image at quality 100 with no justification. The same call builds
        // both the load request and the stale-result check, so the two must stay identical.
        return Resizer.getResizedImageUrl(IMAGE_SIZE_320, IMAGE_SIZE_320, IMAGE_COMPRESSION_QUALITY, imageJustify, url);
    }

    public static int getAppIconId() {
        return R.mipmap.ic_launcher;
    }
}
