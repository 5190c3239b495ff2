/*
 * Exposes feature switches for the app bundle, read as boolean resources. Player flags are read
 * once when the config is built, while the ad and autoplay flags are read from resources on each
 * call.
 */
package com.calravel;

import android.app.Application;
import android.content.res.Resources;

/**
 * Configuration of bundle configurable features, read from resources.
 */
public class AppBundleConfig {

    public final PlayerConfig player;
    private final Resources mRes;

    public class PlayerConfig {
        public final boolean displayProgressPanel;
        public final boolean showBufferDecreasing;

        PlayerConfig(Resources res) {
            displayProgressPanel = res.getBoolean(R.bool.displayProgressBar);
            showBufferDecreasing = res.getBoolean(R.bool.showBufferProgressBarDecreasing);
        }
    }

    AppBundleConfig(Application app) {
        mRes = app.getResources();
        player = new PlayerConfig(mRes);
    }

    public boolean isStreamMetadataAdWizz() {
        return mRes.getBoolean(R.bool.streamMetadataAdWizz);
    }

    /**
     * Uses the news-audio autoplay flag when haveNewsAudio is true, otherwise the on-demand audio
     * flag.
     */
    public boolean isAutoplayEnabled(boolean haveNewsAudio) {
        int id = haveNewsAudio ? R.bool.startNewsAudioAutomatically :
                R.bool.startOnDemandAudioAutomatically;

        return mRes.getBoolean(id);
    }
}
