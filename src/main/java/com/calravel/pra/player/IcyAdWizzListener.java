/*
 * Watches ICY stream metadata for ad markers and reports each ad's duration in seconds and its
 * context to a listener. The callback fires only when adw_ad parses as true and the metadata entry
 * holds a non-empty value after the adswizzContext= prefix.
 */
package com.calravel.pra.player;

import com.calravel.player.stream.icy.IcyMetadata;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.utils.LogUtils;

import java.util.Map;

public class IcyAdWizzListener implements IcyReader.OnMetadataListener {
    private static final String ICY_TAG_ADW_AD = "adw_ad";
    private static final String ICY_TAG_METADATA = "metadata";
    private static final String ICY_TAG_DURATION_MILLISECONDS = "durationMilliseconds";
    private static final String TAG = "IcyMetadataListener";

    public interface OnAdWizzFoundListener {
        void onAdWizzFound(int seconds, String adsContext);
    }

    private final OnAdWizzFoundListener mOnAdWizzFoundListener;

    public IcyAdWizzListener(OnAdWizzFoundListener listener) {
        mOnAdWizzFoundListener = listener;
    }

    @Override
    public void onMetadata(IcyMetadata metadata) {
        processingAdWizz(metadata);
    }

    private void processingAdWizz(IcyMetadata icyMetadata) {
        Map<String, String> data = icyMetadata.data;

        if (isAdWizzEnabled(data)) {
            // Integer division drops the remainder, so 15500 ms gives 15 seconds; a missing or
            // unparsable duration gives 0.
            int seconds = getDurationMillis(data) / 1000;
            String context = getAdwizzContext(data);
            if (!context.isEmpty()) {
                mOnAdWizzFoundListener.onAdWizzFound(seconds, context);
            }
        }
    }

    private static boolean isAdWizzEnabled(Map<String, String> dataMap) {
        String adwAd = dataMap.get(ICY_TAG_ADW_AD);
        // parseBoolean ignores case, so "TRUE" enables it; any other text disables it.
        return adwAd != null && Boolean.parseBoolean(adwAd);
    }

    private static String getAdwizzContext(Map<String, String> dataMap) {
        String metadata = dataMap.get(ICY_TAG_METADATA);
        if (metadata == null || !metadata.startsWith("adswizzContext=")) {
            return "";
        }
        // 15 is the length of "adswizzContext=", so "adswizzContext=abc" yields "abc", and the
        // bare prefix yields an empty context and no callback.
        return metadata.substring(15);
    }

    private static int getDurationMillis(Map<String, String> dataMap) {
        String durationMs = dataMap.get(ICY_TAG_DURATION_MILLISECONDS);
        int duration = 0;
        if (durationMs != null) {
            try {
                duration = Integer.parseInt(durationMs);
            } catch (NumberFormatException e) {
                // A bad number is only logged; the ad is still reported, with a duration of 0.
                LogUtils.w(TAG, "Error parsing durationMilliseconds", e);
            }
        }
        return duration;
    }
}
