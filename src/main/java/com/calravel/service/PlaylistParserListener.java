package com.calravel.service;

import com.calravel.pma.feature.nowplaying.service.SongInfo;

/** Told when the information of a song (its artwork) has been looked up. */
public interface PlaylistParserListener {
    /**
     * Called once the lookup of the song's information has finished.
     */
    void onParseFinished(SongInfo songInfo);
}
