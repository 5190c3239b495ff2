/*
 * Holds the title, url and duration of one playlist track; all fields are final and the
 * constructor is package-private, so only this package creates tracks.
 */
package com.calravel.player.util.playlist;

import java.net.URL;

public class TrackInfo {

    /**
     * Marks a track whose length is not known, such as the single track made from a stream url;
     * toString prints it as -1.
     */
    public static final long UNDEFINED = -1L;

    private final String mTitle;
    private final URL mUrl;
    private final long mDuration;

    TrackInfo(String title, URL url, long duration) {
        mTitle = title;
        mUrl = url;
        mDuration = duration;
    }

    public String getTitle() {
        return mTitle;
    }

    public URL getUrl() {
        return mUrl;
    }

    /**
     * @return track duration in milliseconds
     */
    public long getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        // A null title or url prints as "(null)", so a track with only its url known still
        // formats.
        return String.format(
                "Track title:%s duration:%d url:%s",
                mTitle == null ?
                        "(null)" :
                        mTitle,
                mDuration,
                mUrl != null ?
                        mUrl.toString() :
                        "(null)");
    }
}
