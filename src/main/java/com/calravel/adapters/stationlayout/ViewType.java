/*
 * Maps a layout's type string, and for playlists its display style, to a view type. Each view type
 * is tied to a Holder subclass that is created reflectively. The adapter uses the constant's
 * ordinal as the RecyclerView view type and indexes values() with it in onCreateViewHolder.
 */
package com.calravel.adapters.stationlayout;

import android.util.Log;
import android.view.ViewGroup;

import com.solvevia.lang.LangUtils;
import com.solvevia.lang.Reflections;
import com.calravel.adapters.stationlayout.holders.FavoritesHolder;
import com.calravel.adapters.stationlayout.holders.HtmlHolder;
import com.calravel.adapters.stationlayout.holders.PbsScheduleHolder;
import com.calravel.adapters.stationlayout.holders.PlaylistCenteredHolder;
import com.calravel.adapters.stationlayout.holders.PlaylistLargeHolder;
import com.calravel.adapters.stationlayout.holders.PlaylistMediumHolder;
import com.calravel.adapters.stationlayout.holders.PlaylistSmallHolder;
import com.calravel.adapters.stationlayout.holders.RssHolder;
import com.calravel.adapters.stationlayout.holders.ScheduleHolder;
import com.calravel.adapters.stationlayout.holders.TitleHolder;
import com.calravel.adapters.stationlayout.holders.UnderwritingHolder;
import com.calravel.model.rbm.data.StationLayout;

import java.lang.reflect.InvocationTargetException;

public enum ViewType {

    TITLE(TitleHolder.class),
    HTML(HtmlHolder.class),
    UNDERWRITING(UnderwritingHolder.class),
    SCHEDULE(ScheduleHolder.class),

    PLAYLIST_CENTERED(PlaylistCenteredHolder.class),
    PLAYLIST_LARGE(PlaylistLargeHolder.class),
    PLAYLIST_MEDIUM(PlaylistMediumHolder.class),
    PLAYLIST_SMALL(PlaylistSmallHolder.class),

    PBS_SCHEDULE(PbsScheduleHolder.class),
    RSS(RssHolder.class),
    FAVORITE(FavoritesHolder.class);

    private static final String TAG = ViewType.class.getSimpleName();

    public final Class<? extends Holder> holderClass;

    ViewType(Class<? extends Holder> holderClass) {
        this.holderClass = holderClass;
    }

    /**
     * A null layout type throws NullPointerException from the string switch, and an unrecognized
     * type throws the LangUtils error. Matching is case-sensitive, so "html" is rejected.
     */
    public static ViewType of(StationLayout layout) {
        ViewType viewType;
        String layoutType = layout.getLayoutType();
        switch (layoutType) {
            case "HTML":
                viewType = HTML;
                break;
            case "Underwriting":
                viewType = UNDERWRITING;
                break;
            case "Schedule":
                viewType = SCHEDULE;
                break;
            case "Playlist": {
                // A playlist's display style must be non-null. Unknown styles fall back to the
                // small playlist and log a warning instead of failing.
                final String displayStyle = layout.getDisplayStyle().getValue();
                switch (displayStyle) {
                    case "centeredPlaylist":
                        viewType = PLAYLIST_CENTERED;
                        break;
                    case "largePlaylist":
                        viewType = PLAYLIST_LARGE;
                        break;
                    case "medPlaylist":
                        viewType = PLAYLIST_MEDIUM;
                        break;
                    case "smallPlaylist":
                        viewType = PLAYLIST_SMALL;
                        break;
                    default:
                        viewType = PLAYLIST_SMALL;
                        Log.w(TAG, "Unknown Playlist display style: " + displayStyle);
                        break;
                }
            } break;
            case "PBS Schedule":
                viewType = PBS_SCHEDULE;
                break;
            case "RSS":
                viewType = RSS;
                break;
            case "Favorite":
                viewType = FAVORITE;
                break;
            default:
                throw LangUtils.error("Missed corresponding View Type");
        }

        return viewType;
    }

    public Holder createHolder(ViewGroup parent, HolderContext ctx) {
        try {
            // Each holder class must declare a constructor taking (ViewGroup, HolderContext),
            // looked up by those parameter types. A missing constructor fails with the class named
            // in the message, and an exception thrown inside the constructor is wrapped with its
            // cause.
            return Reflections.create(holderClass, new Class[] {ViewGroup.class, HolderContext.class}, parent, ctx);
        } catch (NoSuchMethodException e) {
            throw LangUtils.error(String.format("Constructor %s(ViewGroup, HolderContext) is absent", holderClass));
        } catch (InvocationTargetException e) {
            throw LangUtils.error("Exception during instantiating", e);
        }
    }
}
