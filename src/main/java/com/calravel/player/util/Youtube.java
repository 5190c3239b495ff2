/*
 * Extracts an 11-character YouTube video id from a URL and opens a video. findYoutubeId and
 * isYoutubeUrl both use the same pattern. startYoutubeVideo uses the YouTube standalone player
 * when a key is given and some activity can handle its intent; otherwise it opens the plain watch
 * URL through an ACTION_VIEW intent.
 */
package com.calravel.player.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.calravel.commons.lang.LangUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Youtube {
  /**
   * Group 1 captures the id after a youtu.be path or after a youtube.com URL. The lookahead
   * rejects an id that is followed by a quote and a tag end, or by </a>. Matching ignores case.
   */
  private static final Pattern REGEX_YOUTUBE_URL = Pattern.compile(
          "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*",
          Pattern.CASE_INSENSITIVE
  );

  public static String findYoutubeId(@Nullable String youtubeUrl) {
    if (youtubeUrl == null) return null;

    Matcher matcher = REGEX_YOUTUBE_URL.matcher(youtubeUrl);

    // find() returns the first match anywhere in the string, so text around the URL is allowed.
    if (matcher.find()) {
      return matcher.group(1);
    } else {
      return null;
    }
  }

  public static boolean isYoutubeUrl(@Nullable String youtubeUrl) {
    return findYoutubeId(youtubeUrl) != null;
  }

  public static void startYoutubeVideo(Activity activity, String key, String youtubeId) {
    String url = "http://www.youtube.com/watch?v=" + youtubeId;

    Intent intent = null;
    // The key must not be null. An empty key takes the browser path.
    if (key.length() > 0) {
      intent = YouTubeStandalonePlayer.createVideoIntent(activity, key, youtubeId, 0, true, false);
    } else {
      // Without an API key the video is opened in the browser or another app
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      activity.startActivity(intent);
      intent = null;
    }
    if (intent != null) {
      // Checks whether any installed activity can take the standalone player intent. If none can,
      // the watch URL is opened instead.
      List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
      if (LangUtils.isNotEmpty(list)) {
        activity.startActivity(intent);
      } else {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
      }
    }
  }
}
