package com.calravel.player.util;

import android.net.Uri;

import java.util.Locale;

/** Kind of media a url points to, told by the extension of its path. */
public enum MediaType {
    M3U, M3U8, PLS, STREAM, UNKNOWN;

    public static MediaType inferFrom(Uri uri) {
        // Only the path is checked, so a query string does not hide the extension.
        String path = uri.getPath();
        if (path == null) {
            return UNKNOWN;
        }
        path = path.toLowerCase(Locale.US);
        // The match is case-insensitive, for example "/list.M3U" gives M3U. A path with none of
        // these endings gives UNKNOWN.
        return path.endsWith("m3u") ? M3U
                : path.endsWith("m3u8") ? M3U8
                : path.endsWith("pls") ? PLS
                : UNKNOWN;
    }

    public static MediaType inferFromUrl(String url) {
        return inferFrom(Uri.parse(url));
    }
}
