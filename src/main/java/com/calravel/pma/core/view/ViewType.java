/*
 * Maps each station layout type string to a row kind and creates that row's holder by reflection.
 * The adapter stores a constant's ordinal as the RecyclerView view type and later turns it back
 * through values(), so the order of the constants defines those ints. The method of picks the
 * kind, and Playlist layouts are further split by display style. createHolder builds the matching
 * holder class through its (ViewGroup, HolderContext) constructor.
 */
package com.calravel.pma.core.view;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.holders.FavoritesHolder;
import com.calravel.adapters.stationlayout.holders.HtmlHolder;
import com.calravel.adapters.stationlayout.holders.PbsScheduleHolder;
import com.calravel.adapters.stationlayout.holders.RssHolder;
import com.calravel.adapters.stationlayout.holders.ScheduleHolder;
import com.calravel.adapters.stationlayout.holders.TitleHolder;
import com.calravel.adapters.stationlayout.holders.UnderwritingHolder;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Reflections;
import com.calravel.pma.feature.nowplaying.view.PlaylistCenteredHolder;
import com.calravel.pma.feature.nowplaying.view.PlaylistLargeHolder;
import com.calravel.pma.feature.nowplaying.view.PlaylistMediumHolder;
import com.calravel.pma.feature.nowplaying.view.PlaylistSmallHolder;
import com.calravel.rbm.data.StationLayout;

import java.lang.reflect.InvocationTargetException;

public enum ViewType {
    /**
     * TITLE is never returned by of; the adapter uses it only for header rows that sit above a
     * layout's content row.
     */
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

    /**
     * Each class named here must have a constructor taking (ViewGroup, HolderContext), or
     * createHolder fails for that kind.
     */
    public final Class<? extends Holder> holderClass;

    ViewType(@NonNull Class<? extends Holder> holderClass) { this.holderClass = holderClass; }

    @NonNull
    @SuppressWarnings("ConstantConditions")
    public static ViewType of(@NonNull StationLayout stationLayout) {
        ViewType viewType;

        String rawLayoutType = stationLayout.getLayoutType();

        // Matching is exact and case-sensitive, and a null layout type makes the String switch
        // throw NullPointerException.
        switch (rawLayoutType) {
            case "Underwriting":
                viewType = ViewType.UNDERWRITING;
                break;
            case "HTML":
                viewType = ViewType.HTML;
                break;
            case "RSS":
                viewType = ViewType.RSS;
                break;
            case "Favorite":
                viewType = ViewType.FAVORITE;
                break;
            case "Playlist":
                // The display style is read only for Playlist layouts; other types never touch it.
                String rawDisplayStyle = stationLayout.getDisplayStyle().getValue();
                switch (rawDisplayStyle) {
                    case "smallPlaylist":
                        viewType = ViewType.PLAYLIST_SMALL;
                        break;
                    case "medPlaylist":
                        viewType = ViewType.PLAYLIST_MEDIUM;
                        break;
                    case "largePlaylist":
                        viewType = ViewType.PLAYLIST_LARGE;
                        break;
                    case "centeredPlaylist":
                        viewType = ViewType.PLAYLIST_CENTERED;
                        break;
                    // An unknown style falls back to the small playlist and logs a warning instead
                    // of failing, so the row is still shown.
                    default:
                        viewType = ViewType.PLAYLIST_SMALL;
                        Log.w(TAG, "Unknown Playlist display style: " + rawDisplayStyle);
                        break;
                }
                break;
            case "Schedule":
                viewType = ViewType.SCHEDULE;
                break;
            case "PBS Schedule":
                viewType = ViewType.PBS_SCHEDULE;
                break;
            default:
                // Any other layout type ends in the thrown error rather than in a fallback row,
                // unlike the playlist styles above.
                throw LangUtils.error("Missed corresponding View Type");
        }

        return viewType;
    }

    @NonNull
    public Holder createHolder(ViewGroup parent, HolderContext context) {
        try {
            return Reflections.create(holderClass, new Class<?>[]{ViewGroup.class, HolderContext.class}, parent, context);
        } catch (NoSuchMethodException e) {
            // A holder class without that constructor fails with a message that names the class.
            throw LangUtils.error(String.format("Constructor %s(ViewGroup, HolderContext) is absent", holderClass));
        } catch (InvocationTargetException e) {
            // An exception thrown inside the holder constructor arrives wrapped, and it is
            // rethrown with that wrapper attached as the cause.
            throw LangUtils.error("Exception during instantiating", e);
        }
    }
}
