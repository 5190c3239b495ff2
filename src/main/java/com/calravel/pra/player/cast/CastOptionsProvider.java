/*
 * Builds the Cast framework's configuration: the receiver app id comes from CastHelper, and both
 * the media notification and the expanded controller open ExpandedControlsActivity. Artwork for
 * Cast media UI is chosen by ImagePickerImpl from the media metadata's image list.
 */
package com.calravel.pra.player.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.calravel.player.remote.cast.ExpandedControlsActivity;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context ctx) {
        final NotificationOptions notificationOptions = new NotificationOptions.Builder().setActions(null, null)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName()).build();
        final CastMediaOptions mediaOptions = new CastMediaOptions.Builder().setImagePicker(new ImagePickerImpl())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName()).build();

        return new CastOptions.Builder().setReceiverApplicationId(CastHelper.appId())
                .setCastMediaOptions(mediaOptions).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context ctx) {
        // No session providers are added beyond the Cast session configured above.
        return null;
    }

    /**
     * Chooses artwork by position in the metadata image list, so the order in which images are
     * added decides what each UI shows. Null metadata or metadata without images yields null.
     */
    private static class ImagePickerImpl extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints imageHints) {
            WebImage image = null;
            if (mediaMetadata != null && mediaMetadata.hasImages()) {
                List<WebImage> images = mediaMetadata.getImages();
                // A lone image is used for every hint type.
                if (images.size() == 1) {
                    image = images.get(0);
                } else {
                    // With two or more images, hint type 0 takes the first and any other type
                    // takes the second; for example, images [a, b] give a for type 0 and b
                    // otherwise. Index 1 is always present here because hasImages passed and the
                    // size is not 1.
                    if (imageHints.getType() == 0) {
                        image = images.get(0);
                    } else {
                        image = images.get(1);
                    }
                }
            }
            return image;
        }
    }
}
