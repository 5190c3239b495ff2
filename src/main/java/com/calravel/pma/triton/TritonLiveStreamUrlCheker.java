/*
 * Recognises live stream URLs of the redirect or pls form with one case-insensitive regular
 * expression and splits them into mount point, extension, query and fragment.
 */
package com.calravel.pma.triton;

import com.annimon.stream.Optional;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TritonLiveStreamUrlCheker {

    private static final Pattern TRITON_LIVE_STREAM_URL_PATTERN = Pattern.compile(
            "https?:\\/\\/playerservices\\.streamtheworld\\.com\\/(?:api\\/livestream-redirect|pls)\\/([-\\w~%]*?)(\\.[-\\w.~%]*?)?(\\?.*?)?(#.*?)?$",
            Pattern.CASE_INSENSITIVE);

    public Optional<Triton.LiveStreamUrl> parse(String url) {
        final Matcher matcher = TRITON_LIVE_STREAM_URL_PATTERN.matcher(url);
        // Groups 2 to 4 are optional and may be null. For a URL ending in /pls/ABC.pls?x=1,
        // mountPoint is ABC, fileExtension is .pls, urlQuery is ?x=1 including the question mark,
        // and urlFragment is null.
        if (matcher.find()) {
            Triton.LiveStreamUrl liveStreamUrl = new Triton.LiveStreamUrl();
            liveStreamUrl.baseUrl = url;
            liveStreamUrl.mountPoint = matcher.group(1);
            liveStreamUrl.fileExtension = matcher.group(2);
            liveStreamUrl.urlQuery = matcher.group(3);
            liveStreamUrl.urlFragment = matcher.group(4);
            return Optional.of(liveStreamUrl);
        }
        return Optional.empty();
    }
}
