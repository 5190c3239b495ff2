/*
 * Reacts to each ICY metadata block from the stream reader by looking for an AdWizz marker. When
 * the "adw_ad" entry parses as true and the "metadata" entry starts with "adswizzContext=", it
 * passes the text after that prefix and a duration in whole seconds to the callback given at
 * construction. Each static helper reads one map entry and falls back to false, an empty string or
 * zero. That lets processingAdWizz check only whether the context is empty before calling out.
 */
package com.calravel.pra.player.service;

import com.calravel.player.icy.IcyMetadata;
import com.calravel.player.icy.IcyReader;
import com.calravel.utils.LogUtils;

import java.util.Map;

public class IcyAdWizzListener implements IcyReader.OnMetadataListener {
    private static final String TAG = "IcyMetadataListener";

    private static final String ICY_TAG_ADW_AD = "adw_ad";
    private static final String ICY_TAG_METADATA = "metadata";
    private static final String ICY_TAG_DURATION_MILLISECONDS = "durationMilliseconds";

    private final OnAdWizzFoundListener mOnAdWizzFoundListener;

    public IcyAdWizzListener(OnAdWizzFoundListener onAdWizzFoundListener) {
        mOnAdWizzFoundListener = onAdWizzFoundListener;
    }

    @Override public void onMetadata(final IcyMetadata metadata) {
        processingAdWizz(metadata);
    }

    private void processingAdWizz(IcyMetadata metadata) {

        Map<String, String> dataMap = metadata.data;
        if (IcyAdWizzListener.isAdWizzEnabled(dataMap)) {
            // Integer division truncates milliseconds to seconds, so "2500" gives 2, and a missing
            // or unparsable value gives 0.
            int duration = IcyAdWizzListener.getDurationMillis(dataMap) / 1000;
            String adwizzContext = IcyAdWizzListener.getAdwizzContext(dataMap);
            if (!adwizzContext.isEmpty()) {
                // Start AdWizz for play AdWizz context
                mOnAdWizzFoundListener.onAdWizzFound(duration, adwizzContext);
            }
        }
    }

    private static boolean isAdWizzEnabled(Map<String, String> dataMap) {
        String adwAd = dataMap.get(ICY_TAG_ADW_AD);
        // Boolean.parseBoolean accepts only "true" in any letter case, so values such as "1" or
        // "yes" leave AdWizz disabled.
        return (adwAd != null) && Boolean.parseBoolean(adwAd);
    }

    private static String getAdwizzContext(Map<String, String> dataMap) {
        String metadata = dataMap.get(ICY_TAG_METADATA);
        // The prefix match is case-sensitive, so "adswizzContext=abc" yields "abc". A bare
        // "adswizzContext=" yields an empty string, and no callback fires.
        if (metadata != null && metadata.startsWith("adswizzContext=")) {
            return metadata.substring("adswizzContext=".length());
        } else {
            return "";
        }
    }

    private static int getDurationMillis(Map<String, String> dataMap) {
        int duration = 0;
        String durationMilliseconds = dataMap.get(ICY_TAG_DURATION_MILLISECONDS);
        if (durationMilliseconds != null) {
            try {
                duration = Integer.parseInt(durationMilliseconds);
            } catch (NumberFormatException e) {
                // A parse failure is logged and the duration stays 0; negative numbers parse
                // without error.
                LogUtils.w(TAG, "Error parsing durationMilliseconds", e);
            }
        }
        return duration;
    }

    /**
     * The duration passed here is in seconds, already divided down from the metadata's
     * milliseconds.
     */
    public interface OnAdWizzFoundListener {
        void onAdWizzFound(int duration, String adwizzContext);
    }
}
