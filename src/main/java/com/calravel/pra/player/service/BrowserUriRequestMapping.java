package com.calravel.pra.player.service;

import android.support.v4.media.MediaBrowserCompat;

import com.calravel.pra.player.service.dispatcher.ServiceMethod.Path;
import com.calravel.pra.player.service.dispatcher.ServiceMethod.Query;

import java.util.List;

/**
 * The media tree that Android Auto and other media browsers see, by media id
 * ({@code pma://media.service/browser<path>}, see {@link BrowserUriRequestHandler#path}): lists of items
 * to browse, or actions that start playback.
 */
interface BrowserUriRequestMapping {

    /**
     * An empty path is the base URI itself.
     */
    @Path("")
    List<MediaBrowserCompat.MediaItem> empty();

    @Path("/root")
    List<MediaBrowserCompat.MediaItem> root();

    @Path("/root/live")
    List<MediaBrowserCompat.MediaItem> live();

    @Path("/root/live/#")
    Runnable playStation(int id);

    @Path("/root/ondemand")
    List<MediaBrowserCompat.MediaItem> ondemand();

    @Path("/root/ondemand/#")
    List<MediaBrowserCompat.MediaItem> programs(int stationId);

    /**
     * For example, /root/ondemand/12/34 calls program(12, 34).
     */
    @Path("/root/ondemand/#/#")
    List<MediaBrowserCompat.MediaItem> program(int stationId, int programId);

    @Path("/root/ondemand/#/#/#")
    Runnable playSegment(int stationId, int programId, int segmentId);

    /**
     * The argument is the q query parameter, not a path segment; it is null when q is absent.
     */
    @Path("/search")
    Runnable playForSearch(@Query("q") String query);
}
