/*
 * Central data-access contract covering stations, their layouts and segments, child security,
 * per-station favorites, web API clients, migration and registration models, authorization state
 * and an optional Triton component.
 */
package com.calravel.model;

import com.annimon.stream.Optional;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.triton.Triton;
import com.calravel.pra.migration.Migration;
import com.calravel.pra.registration.Registration;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.Underwriting;

import java.util.List;

public interface Model {
    /**
     * Declares LangUtils.ApplicationErrorException, the only checked failure in this contract.
     */
    Station getPrimaryStation() throws LangUtils.ApplicationErrorException;

    Station getLiveSelectedStation();

    Station getStation(int location);

    void setLiveSelectedStation(Station station);

    int getLiveSelectedStationIndex();

    StationGroup getStationGroup();

    List<Station> getStations();

    Underwriting getUnderwriting(Station station, StationLayout stationLayout);

    List<StationLayout> getLiveStationLayouts(final Station station);

    /**
     * Segment lists come either from a direct URL or from a station and one of its layouts.
     * getSegment turns a short info into a full segment.
     */
    List<Segment.ShortInfo> loadSegments(String segmentsUrl);
    List<Segment.ShortInfo> loadSegments(Station station, StationLayout layout);

    Segment getSegment(Segment.ShortInfo info);

    ChildSecurity getChildSecurity();

    FavoriteManger getFavoriteManger(Station station);

    RbmWebApi rbmWebApi();

    Migration.Model migration();
    Registration.Model registration();

    RbmApi getRbmApi();

    boolean isUserAuthorized();

    boolean isRbmUserAuthorized();

    boolean hasAuthenticatedContent();

    Optional<Triton> getTriton();
}
