package com.calravel.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.rbm.data.Station;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/** The layouts the Live screen shows for a station (ModelImpl.getLiveStationLayouts). */
@RunWith(RobolectricTestRunner.class)
public class ModelImplTest {

    /**
     * One layout of each sort order and type, the one of this screen size; none for members only when the user is not
     * one, no river or unknown type, no underwriting out of its campaign; in sort order, the favourites at the
     * station's position (strings: favorites_position_per_station).
     */
    @Test
    public void liveLayoutsAreThoseForThisScreenAndUserInOrderWithTheFavourites() throws Exception {
        // Layouts are listed out of sort order, so the expected list also checks the sorting.
        // Underwriting 77's campaign is still running and 78's campaign has ended.
        final Station station = new Persister(new AnnotationStrategy()).read(Station.class, "<station><id>1</id><station-layouts>"
                + layout(4, "Underwriting", "ended", "<underwriting-id>78</underwriting-id>")
                + layout(3, "Underwriting", "running", "<underwriting-id>77</underwriting-id>")
                + layout(1, "RSS", "large", "<screen-size>Large</screen-size>")
                + layout(1, "RSS", "medium", "<screen-size>Medium</screen-size>")
                + layout(2, "HTML", "members", "<authenticate-mode>displayAuthenticated</authenticate-mode>")
                + layout(5, "HTML", "join", "<authenticate-mode>displayUnAuthenticated</authenticate-mode>")
                + layout(6, "News", "river", "<display-style>River16x9</display-style>")
                + layout(7, "Bogus", "members bogus", "<authenticate-mode>displayAuthenticated</authenticate-mode>")
                + "</station-layouts><underwritings>" + underwriting(77, "2099") + underwriting(78, "2001")
                + "</underwritings></station>");

        final List<String> layouts = Stream.of(App.ctx().model().getLiveStationLayouts(station))
                .map(l -> l.getLayoutType() + " " + l.getHeaderTitle()).toList();

        // Sort orders 1, 3 and 5 remain. The large RSS layout drops out for this screen size, the
        // members-only and unknown-type layouts drop out for a user who is not signed in, and the
        // river layout and the ended underwriting drop out too. The favourites entry is added by
        // the model and is not in the XML.
        assertEquals(Arrays.asList("RSS medium", "Underwriting running", "Favorite Favorites", "HTML join"), layouts);
        assertNull(station.findGridSchedule()); // its layouts have no display style
    }

    /**
     * The raw XML in `more` goes inside the layout element, after the header title.
     */
    private static String layout(int order, String type, String title, String more) {
        return "<station-layout><station-layout-sort-order>" + order + "</station-layout-sort-order><layout-type>" + type
                + "</layout-type><header-title>" + title + "</header-title>" + more + "</station-layout>";
    }

    /**
     * Every campaign starts at the same past date, so only endYear decides whether it runs while
     * the test runs.
     */
    private static String underwriting(int id, String endYear) {
        return "<underwriting><underwriting-id>" + id + "</underwriting-id><campaign-name>c" + id + "</campaign-name><allow-skip>true</allow-skip><start-campaign>2000-01-01T00:00:00Z</start-campaign>"
                + "<end-campaign>" + endYear + "-12-31T00:00:00Z</end-campaign></underwriting>";
    }
}
