/*
 * Turns a playlist URL into a Tracklist. It downloads the URL, picks the media type from the final
 * request URL, and parses M3U or PLS bodies into TrackInfo entries. M3U8 and unknown types go
 * through Tracklist.createUnknownTrack. M3U entries that are URLs are fetched recursively by the
 * same method. A shared set of the playlists currently being opened stops a playlist from
 * expanding one of its own ancestors. tracks wraps the blocking call in an RxJava Single that
 * resubscribes after errors.
 */
package com.calravel.player.util.playlist;

import android.util.Log;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.player.util.MediaType;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.WillClose;

import okhttp3.Response;

public class Playlists {
  /**
   * This is the number of resubscriptions after an error, so a call makes up to four attempts.
   */
  public static final int RETRY_TIMES = 3;

  static final String TAG = "Playlists";
  /**
   * Entry lines are any non-empty lines that do not start with '#'. Comment and directive lines
   * are ignored.
   */
  private static final Pattern M3U_FILEPATH_PATTERN = Pattern.compile("^[^#].*");

  public static Single<Tracklist> tracks(@SuppressWarnings("SameParameterValue") final String url) {
   // fromCallable defers the download until subscription, so each retry downloads and parses
   // again.
   return Single.<Tracklist>fromCallable(() -> getTracksFromPlaylist(url))
           .doOnSubscribe(disposable -> Log.d(TAG, "Get track(s)"))
           .doOnError(e -> Log.e(TAG, "Can't get track(s)", e))
           .retry(RETRY_TIMES);
  }

  public static Tracklist getTracksFromPlaylist(String playlistUrl) throws IOException, URISyntaxException, MalformedURLException {
    return getTracksFromPlaylist(playlistUrl, new HashSet<>());
  }

  /**
   * openPlaylists holds only the URLs on the current recursion path. Each URL is removed in
   * finally, so the same playlist can still appear twice as siblings; only cycles are cut.
   */
  private static Tracklist getTracksFromPlaylist(String playlistUrl, Set<String> openPlaylists) throws IOException, URISyntaxException, MalformedURLException {
    openPlaylists.add(playlistUrl);
    try (Response response = Httpx.request(playlistUrl).execute()) {
      Log.d(TAG, "#getTracksFromPlaylist. START");
      // The type comes from the final request URL, so a redirect decides how the body is parsed.
      String resultUrl = response.request().url().toString();
      MediaType type = MediaType.inferFromUrl(resultUrl);
      List<TrackInfo> tracks = new ArrayList<>();

      if (type == MediaType.M3U) {
        tracks.addAll(parseM3uPlaylist(response.body().byteStream(), openPlaylists));

      } else if (type == MediaType.PLS) {
        tracks.addAll(parsePlsPlaylist(response.body().byteStream()));

      } else if (type == MediaType.M3U8 || type == MediaType.UNKNOWN) {
        tracks.addAll(Tracklist.createUnknownTrack(resultUrl));
      }

      return Tracklist.tracklistOrOrigin(tracks, resultUrl);
    } finally {
      Log.d(TAG, "#getTracksFromPlaylist. STOP");
      openPlaylists.remove(playlistUrl);
    }
  }

  public static List<TrackInfo> parseM3uPlaylist(@WillClose InputStream istream) throws IOException, URISyntaxException, MalformedURLException {
    return parseM3uPlaylist(istream, new HashSet<>());
  }

  private static List<TrackInfo> parseM3uPlaylist(@WillClose InputStream istream, Set<String> openPlaylists) throws IOException, URISyntaxException, MalformedURLException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
    String line;
    List<TrackInfo> result = new ArrayList<>();

    do {
      line = reader.readLine();
      if (line != null) {
        if (M3U_FILEPATH_PATTERN.matcher(line).matches()) {
          Log.d(TAG, "Track: " + line);
          // Only valid URLs that are not already on the path are followed. For example, playlist A
          // listing its own URL skips that line. Other entry lines are only logged.
          if (URLUtil.isValidUrl(line) && !openPlaylists.contains(line.trim())) {
            // A failure in a nested fetch propagates and fails the whole playlist.
            result.addAll(getTracksFromPlaylist(line.trim(), openPlaylists).getTracks());
          }
        }
      }
    } while (line != null);

    reader.close();
    return result;
  }

  public static List<TrackInfo> parsePlsPlaylist(@WillClose InputStream istream) throws IOException {
    return PlsPlaylistParser.parse(istream).toTrackInfoList();
  }

  private static class PlsPlaylistParser {
    static PlsPlaylist parse(@WillClose InputStream istream) throws IOException {
      BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
      Pattern patFile = Pattern.compile("(File|Title|Length|NumberOfEntries)(\\d*)\\s*=\\s*(.*)");
      String line;
      PlsPlaylist result = new PlsPlaylist();

      do {
        line = reader.readLine();
        if (line != null) {
          Matcher matcher = patFile.matcher(line.trim());
          if (matcher.find()) {
            String prefix = matcher.group(1);
            // The setters drop any line whose index is null.
            Integer index = LangUtils.parseIntegerQuietly(matcher.group(2));
            String value = LangUtils.check(matcher.group(3), "");

            switch (prefix) {
              case "File": result.file(index, value); break;
              case "Title": result.title(index, value); break;
              case "Length": result.length(index, LangUtils.parseIntegerQuietly(value.trim())); break;
              default:
            }
          }
        }
      } while (line != null);

      reader.close();
      return result;
    }
  }

  static class PlsPlaylist {
    /**
     * Items are keyed by PLS entry number. SparseArray keeps its keys sorted, so tracks come out
     * in number order rather than in line order.
     */
    private final SparseArray<PlsItem> mMap = new SparseArray<>();

    void file(Integer index, String file) {
      if (index == null) return;

      get(index).file = file;
    }

    void title(Integer index, String title) {
      if (index == null) return;

      get(index).title = title;
    }

    void length(Integer index, Integer length) {
      if (index == null || length == null) return;

      get(index).length = length;
    }

    /**
     * Creates the item lazily, so File, Title and Length lines for the same number merge in any
     * order.
     */
    private PlsItem get(int index) {
      PlsItem item = mMap.get(index);

      if (item == null) {
        item = new PlsItem();
        mMap.put(index, item);
      }

      return item;
    }

    List<TrackInfo> toTrackInfoList() {
      int size = mMap.size();
      List<TrackInfo> list = new ArrayList<>(size);

      for (int i = 0; i < size; i++) {
        PlsItem item = mMap.valueAt(i);

        if (item == null) continue;
        // Items that have a title or length but no file are skipped.
        if (!LangUtils.isNotEmpty(item.file)) continue;

        try {
          list.add(toTrackInfo(item));
        } catch (MalformedURLException e) {
          // A malformed URL drops only that entry.
          e.printStackTrace();
        }
      }

      return list;
    }

    // Length is given in seconds, the track takes milliseconds
    private static TrackInfo toTrackInfo(PlsItem item) throws MalformedURLException {
      // A length of -1 stays -1; otherwise 215 becomes 215000. An item with no Length line keeps
      // the int default 0.
      return new TrackInfo(item.title, new URL(item.file), item.length == -1 ? -1L : item.length * 1000L);
    }

    public static class PlsItem {
      public static final int UNDEFINED = -1;

      public String title;
      public String file;
      public int length;
    }
  }
}
