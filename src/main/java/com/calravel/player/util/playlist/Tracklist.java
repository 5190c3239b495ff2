package com.calravel.player.util.playlist;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/** The tracks a playlist url resolves to. */
public class Tracklist {

    private final List<TrackInfo> tracks;

    Tracklist(List<TrackInfo> tracks) {
        // A read-only view of the given list.
        this.tracks = Collections.unmodifiableList(tracks);
    }

    public List<TrackInfo> getTracks() {
        return tracks;
    }

    /** The url itself as the only track (a stream, or a playlist the player reads by itself). */
    static List<TrackInfo> createUnknownTrack(String url) throws MalformedURLException {
        // The url must parse as a java.net.URL, or a MalformedURLException is thrown.
        return Collections.singletonList(new TrackInfo(null, new URL(url), TrackInfo.UNDEFINED));
    }

    /** The tracks found, or the url itself when none were. */
    static Tracklist tracklistOrOrigin(List<TrackInfo> tracks, String url) throws MalformedURLException {
        // An empty result falls back to the url itself, so a tracklist always has at least one
        // track.
        return new Tracklist(tracks.isEmpty() ? createUnknownTrack(url) : tracks);
    }
}
