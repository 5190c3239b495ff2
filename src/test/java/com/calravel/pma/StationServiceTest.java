/*
 * Loads stations from the shared RBM server through StationService and the app's Model. setUp
 * points RbmApi at the server and builds a separate service on the application context. The
 * catalogue tests instead use the App's own service and settings: they seed the station id lists,
 * refresh, and then inspect the Model. The last two tests read single stations through the
 * separate service, checking the parsed fields and the null answer for stations the server
 * rejects.
 */
package com.calravel.pma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.Model;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.NpDataFormat;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.stubs.rbm.RbmServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The station catalogue against the stand-in RBM server (stubs/rbm-server). */
@RunWith(RobolectricTestRunner.class)
public class StationServiceTest {

    private StationService service;

    @Before
    public void setUp() throws Exception {
        // Set before the web API is created, so the client is built against the shared server.
        RbmApi.config.baseUrl = RbmServer.shared();
        final Context ctx = RuntimeEnvironment.getApplication();
        service = new StationService(RbmWebApi.create(ctx, () -> null), new SettingsProvider(ctx));
    }

    /** The job: the station group and the stations the user added are loaded, and the app's Model answers with them. */
    @Test
    public void theCatalogueIsTheGroupAndTheUsersStationsAndTheModelAnswersWithIt() {
        final App app = App.ctx();
        final SettingsProvider settings = App.getSettings();
        // a station the user added, one that is not there any more (404) and one that is off the air (400)
        settings.setAllStationIds(Arrays.asList(1, 2, 3, 200, 999, 300));
        // The group is 1 to 3. The model is expected to add 4, 11, 12 and 13 from the server and
        // keep only 200 of the user's own ids, dropping 999 and 300.
        settings.setGroupStationIds(Arrays.asList(1, 2, 3));

        // No wait follows, so the assertions rely on the refresh having finished when this call
        // returns.
        app.stationService().refreshStations();
        final Model model = app.model();

        assertEquals(Arrays.asList(1, 2, 3, 4, 11, 12, 13, 200), ids(model.getStations()));
        assertEquals("WBGO", model.getPrimaryStation().getName());
        assertEquals("WKCR", model.getStation(200).getName());
        // Station 2 is missing from the first level and appears only among the primary station's
        // children, which also list 1 itself.
        assertEquals(Arrays.asList(1, 3, 4, 11, 12, 13, 200), ids(model.getStationGroup().getFirstLevelStations()));
        assertEquals(Arrays.asList(1, 2), ids(model.getStationGroup().getChildStationsFor(model.getPrimaryStation())));
    }

    /** The user's order: a station moved up or to the end is so in the catalogue and in the kept station ids. */
    @Test
    public void aStationMovedUpOrToTheEndIsSoInTheCatalogueAndKept() {
        final StationService stations = App.ctx().stationService();
        App.getSettings().setAllStationIds(Arrays.asList(1, 2, 3, 200));
        App.getSettings().setGroupStationIds(Arrays.asList(1, 2, 3));
        stations.refreshStations();

        // A copy of the loaded order, changed by hand in the same way as each move to give the
        // expected result.
        final List<Integer> order = new ArrayList<>(ids(App.ctx().model().getStations()));
        final int last = order.size() - 1;
        // Last to first: with [1, 2, 3, 4, 11, 12, 13, 200] this gives [200, 1, 2, …, 13].
        stations.moveStation(last, 0);
        order.add(0, order.remove(last));
        assertEquals(order, ids(App.ctx().model().getStations()));
        // Then the second entry goes to the end.
        stations.moveStation(1, last);
        order.add(last, order.remove(1));
        assertEquals(order, ids(App.ctx().model().getStations()));
        // The new order is also written back to the stored station ids, not only held in the
        // model.
        assertEquals(order, App.getSettings().getAllStationIds());
    }

    @Test
    @Config(application = Application.class)
    public void aStationIsReadWithTheStreamsOfTheDefaultMediaTypes() {
        // Read through the separate service under a plain Application, not the App's own service.
        final Station station = service.getStation(1);

        assertEquals("WBGO", station.getName());
        // Stream order is kept as served, and the default stream is the MP3 one.
        assertEquals(Arrays.asList(Codec.MP3, Codec.AAC, Codec.HLS_AAC), Stream.of(station.getStreams()).map(s -> s.getCodec()).toList());
        assertEquals(Codec.MP3, station.getDefaultStream().getCodec());
        assertEquals(NpDataFormat.ICY_METADATA, station.getDisplayLiveStreamFormat());
        assertEquals(5, station.getStationLayouts().size());
        // Index 1 of the five layouts is the RSS one whose style, count and overlay position are
        // checked below.
        final StationLayout news = station.getStationLayouts().get(1);
        assertEquals(Arrays.asList("RSS", "med4x3", 1, "bottom"),
                Arrays.asList(news.getLayoutType(), news.getDisplayStyle().getValue(), news.getVerticalCount(), news.getTextOverlayPosition()));
        assertEquals("Newark Arts", station.findUnderwritingById(77).getCampaignName());
        // The underwriting refresh delay is in milliseconds: one minute.
        assertEquals(60_000L, station.getRefreshUnderwritingDelayMillis());
    }

    @Test
    @Config(application = Application.class)
    public void aMissingStationAndOneTheServerCannotFindAreNoStation() {
        assertNull(service.getStation(999)); // 404
        assertNull(service.getStation(300)); // 400 ActiveRecord::RecordNotFound
    }

    /**
     * Keeps list order, so the assertions compare the order as well as the contents.
     */
    private static List<Integer> ids(List<Station> stations) {
        return Stream.of(stations).map(Station::getId).toList();
    }
}
