/*
 * Checks ViewType.of, which picks a holder from a layout's type and, for playlists, from its
 * display style. Each known type maps to its own holder, a null type counts as RSS, an unknown
 * playlist style falls back to the small holder, and an unrecognised type throws
 * ApplicationErrorException.
 */
package com.calravel.pma.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.data.SlDisplayStyle;
import com.calravel.rbm.data.StationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The holder a station layout is shown with, by its layout type and, for playlists, its display style. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTypeTest {

    @Test
    public void eachLayoutTypeHasItsHolderAndPlaylistsOneBySize() {
        assertEquals(ViewType.UNDERWRITING, ViewType.of(layout("Underwriting", "largeBox")));
        assertEquals(ViewType.HTML, ViewType.of(layout("HTML", "medBox")));
        assertEquals(ViewType.RSS, ViewType.of(layout("RSS", "med4x3")));
        // The type, not the style, decides here: the same med4x3 style gives RSS with no type and
        // FAVORITE with the Favorite type.
        assertEquals(ViewType.RSS, ViewType.of(layout(null, "med4x3"))); // no type: RSS
        assertEquals(ViewType.FAVORITE, ViewType.of(layout("Favorite", "med4x3")));
        assertEquals(ViewType.SCHEDULE, ViewType.of(layout("Schedule", "medBox")));
        assertEquals(ViewType.PBS_SCHEDULE, ViewType.of(layout("PBS Schedule", "medVisualSchedule")));
        // For Playlist the style names the size, so four styles give four different holders.
        assertEquals(ViewType.PLAYLIST_SMALL, ViewType.of(layout("Playlist", "smallPlaylist")));
        assertEquals(ViewType.PLAYLIST_MEDIUM, ViewType.of(layout("Playlist", "medPlaylist")));
        assertEquals(ViewType.PLAYLIST_LARGE, ViewType.of(layout("Playlist", "largePlaylist")));
        assertEquals(ViewType.PLAYLIST_CENTERED, ViewType.of(layout("Playlist", "centeredPlaylist")));
        assertEquals(ViewType.PLAYLIST_SMALL, ViewType.of(layout("Playlist", "hugePlaylist"))); // unknown style: small
        // An unknown type throws instead of defaulting the way a null type does, so a new layout
        // type needs its own case.
        assertThrows(LangUtils.ApplicationErrorException.class, () -> ViewType.of(layout("News", "River16x9")));
    }

    /**
     * Builds a bare layout with only the two fields that of reads set; the style string is wrapped
     * in SlDisplayStyle as the setter takes it.
     */
    private static StationLayout layout(String type, String style) {
        final StationLayout layout = new StationLayout();
        layout.setLayoutType(type);
        layout.setDisplayStyle(new SlDisplayStyle(style));
        return layout;
    }
}
