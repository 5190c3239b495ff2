/*
 * Builds display text for bookmarks and refreshes the station list. getStations fetches and sorts
 * the station group, swaps in authenticated station details, and reconciles the user's live list
 * and the default live list from SettingsProvider against the fetched group. It then saves both
 * lists and rebuilds the model's live stations from the cache service in the order of the live
 * list. The static isStreamsChanged flag records when the group's membership or order differs from
 * the stored defaults.
 */
package com.calravel.model.rbm.impl;

import android.content.Context;

import com.solvevia.lang.LangUtils;
import com.calravel.App;
import com.calravel.R;
import com.calravel.configuration.SettingsProvider;
import com.calravel.dao.AndroidPullStationsDAO;
import com.calravel.dao.DAOException;
import com.calravel.model.rbm.RbmApi;
import com.calravel.model.rbm.data.Bookmark;
import com.calravel.model.rbm.data.Station;
import com.calravel.refactoring.persistence.mem.MemoryStorage;
import com.calravel.service.StationsCacheService;
import com.calravel.utils.SavedValues;
import com.calravel.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public final class StationUtils {
	/**
	 * Set to true by getStations; nothing in this class sets it back to false.
	 */
	public static boolean isStreamsChanged = false;

	/**
	 * Uses the segment title if there is one. Otherwise it shows the hours until the expected
	 * segment: 1 gives the "in an hour" text, 3 formats the template with "3", and 0 or less gives
	 * "soon". With no expected time it gives "not available".
	 */
	public static String getSegmentName(Bookmark bookmark, Context ctx){
		if(bookmark.getSegment() != null)
			return bookmark.getSegment().getTitle();
		else
			if(bookmark.getSegmentExpectedAt() != null){
				int hours = TimeUtils.getRangeInHours(Calendar.getInstance().getTime(), bookmark.getSegmentExpectedAt());
				if(hours == 1)
					return ctx.getString(R.string.title_available_in_hour);
				if(hours > 0)
					return String.format(ctx.getString(R.string.title_available), String.valueOf(hours));
				else
					return ctx.getString(R.string.title_available_soon);
			}else
				return ctx.getString(R.string.title_not_available);
		
	}
	
	/**
	 * Falls back from program title to segment title, and then to an empty string.
	 */
	public static String getProgramName(Bookmark bookmark){
		if(bookmark.getProgram() != null)
				return bookmark.getProgram().getTitle();
			else
				if(bookmark.getSegment() != null)
					return bookmark.getSegment().getTitle();
				else
					return "";
	}
	
	public static int getBrandStation(Context context){
		return context.getResources().getInteger(R.integer.stationId);
	}
	
	public static List<Station> getStations() throws DAOException {
		SettingsProvider sp = SettingsProvider.getInstance();
		StationsCacheService cacheService = StationsCacheService.getInstance(sp.getCredentialsProvider());
		// The result is copied into a new list, so the sorting and iterator.set below work on a
		// local copy.
		List<Station> stations = new ArrayList<>(App.ctx().model().getRbmApi().getStationGroup(sp.getStationId(), getSupportedMediaTypes()));

		// Failing here lets the rest of the method assume the group has at least one station.
		if (stations.isEmpty())
			throw LangUtils.error("Error requesting of station group. ");

		sortStationByGroupOrder(stations);

		// Both settings lists are modified in place below and written back near the end.
		List<Integer> defaultsLiveStationIdsFromSP = sp.getDefaultLiveStationIds();
		List<Integer> liveStationIdsFromSP = sp.getLiveStationIds();
		//In case the user add a new station from the Web server
		List<Integer> newStationsFromWSIds = new ArrayList<>();
		List<Integer> newStationsFromWSIndex = new ArrayList<>();
		int index = 0;

		// Records the live ids that are missing from the fetched group, together with their
		// positions in the live list, so they can be reinserted after a reorder. For example, live
		// [5,9,7] against a group of 5 and 7 gives ids [9] and index [1].
		for (Integer id : liveStationIdsFromSP){
			boolean isNew = true;
			for (Station station : stations){
				if(station.getId() == id)
					isNew = false;
			}

			if(isNew){
				newStationsFromWSIds.add(id);
				newStationsFromWSIndex.add(index);
			}
			index++;
		}

		AndroidPullStationsDAO androidPullStationsDao = cacheService.getRemoteStationsDAO();

		boolean isUserAuthorized = App.ctx().model().isUserAuthorized();
		//Replace stations with authenticated content by their authenticated info
		ListIterator<Station> iterator = stations.listIterator();
		// When the user is authorized, each authenticated-live station is replaced by its
		// authenticated info. The in-memory store is updated by deleting by id and then creating,
		// so it holds one entry for that id.
		while (iterator.hasNext()) {
			Station next = iterator.next();
			if (next.isAuthenticatedLiveContent() && isUserAuthorized) {
				Station authenticatedInfo = androidPullStationsDao.getAuthenticatedStationInfo(next.getId());
				iterator.set(authenticatedInfo);
				int authenticatedId = authenticatedInfo.getId();
				MemoryStorage.Daos.stations.delete(it->it.getId() == authenticatedId);
				MemoryStorage.Daos.stations.create(authenticatedInfo);
			}
		}
		// Fetches details only for the stations that are in the user's live list but not in the
		// group.
		List<Station> newStationsFromWS = androidPullStationsDao.getStationsInfo(newStationsFromWSIds);
		SavedValues.setStationInfoUpdateTime(System.currentTimeMillis());

		//Favorite stations has been changed
		if (isFavoriteStationsChanged(stations))
			isStreamsChanged = true;

		//Favorite stations has not been changed, order of stations from Ws has been changed
		int size = stations.size();
		// Order is compared only when the sizes match, position by position, and the loop stops at
		// the first mismatch.
		if (stations.size() == defaultsLiveStationIdsFromSP.size()) {
			boolean isOrderChanged = false;
			for (int i = 0; i < size && !isOrderChanged; i++) {
				if (stations.get(i).getId() != defaultsLiveStationIdsFromSP.get(i)) {
					isStreamsChanged = true;
					isOrderChanged = true;
				}
			}

			// Both lists are rebuilt in group order, then the extra stations are reinserted at
			// their recorded positions. For example, group [7,5] with live [5,9,7] becomes [7,5],
			// and then [7,9,5].
			if(isOrderChanged){
				//Update the order of user live station
				liveStationIdsFromSP.clear();
				defaultsLiveStationIdsFromSP.clear();
				for(Station station : stations){
					int id = station.getId();
					liveStationIdsFromSP.add(id);
					defaultsLiveStationIdsFromSP.add(id);
				}
				for (Station station : newStationsFromWS){
					int id = station.getId();
					Integer insertingIndex = newStationsFromWSIndex.get(newStationsFromWSIds.indexOf(id));
					liveStationIdsFromSP.add(LangUtils.intValue(insertingIndex), id);
				}
			}
		}

		// Group stations missing from the defaults are appended to the defaults, and also to the
		// live list if they are not already there.
		for (Station station : stations) {
			if (!defaultsLiveStationIdsFromSP.contains(station.getId())){
				defaultsLiveStationIdsFromSP.add(station.getId());
				if(!liveStationIdsFromSP.contains(station.getId()))
					liveStationIdsFromSP.add(station.getId());
			}
		}
		//Check whether some station has been removed from Ws side.
		List<Integer> deleteFromDefaultsIds = new ArrayList<>();
		// A copy is used so ids can be removed while the defaults list is being iterated.
		deleteFromDefaultsIds.addAll(defaultsLiveStationIdsFromSP);

		for(Integer id : defaultsLiveStationIdsFromSP){
			boolean isRemoved = true;
			for (Station station : stations){
				if(id == station.getId())
					isRemoved=false;
			}
			if (isRemoved){
				// id is an Integer, so remove deletes by value rather than by index.
				liveStationIdsFromSP.remove(id);
				deleteFromDefaultsIds.remove(id);
				removeFromLive(id);
			}
		}

		sp.setLiveStations(liveStationIdsFromSP);
		// The defaults are saved from the copy, which excludes the ids of stations removed from
		// the group.
		sp.setDefaultsLiveStationIds(deleteFromDefaultsIds);

		// The model's live list is cleared and refilled in live-id order, skipping ids with no
		// cached info and duplicate entries.
		List<Station> liveStations = App.ctx().model().getLiveStations();
		liveStations.clear();

		for (Integer id : liveStationIdsFromSP) {
			Station info = cacheService.getStationInfo(id);
			if (info != null && !liveStations.contains(info))
				liveStations.add(info);
		}

		if (LangUtils.isEmpty(stations))
			throw LangUtils.error("No station availabale");


		return stations;
	}

	/**
	 * Empty stored defaults count as unchanged. A size difference counts as changed; otherwise any
	 * group station whose id is absent from the defaults counts as changed.
	 */
	private static boolean isFavoriteStationsChanged(List<Station> stations) {
		List<Integer> defaultsIdFromSP = App.getSettings().getDefaultLiveStationIds();
		if (defaultsIdFromSP.isEmpty()){
			return false;
		}
		if(defaultsIdFromSP.size() != stations.size()){
			return true;
		}else{
			for (Station station : stations){
				boolean isStreamDifferent = true;
				for(Integer id : defaultsIdFromSP){
					if(id.intValue() == station.getId()) isStreamDifferent = false;
				}

				if(isStreamDifferent)
					return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first live station with a matching id.
	 */
	private static void removeFromLive(int id) {
        ListIterator<Station> it = App.ctx().model().getLiveStations().listIterator();
        while (it.hasNext()) {
            Station next = it.next();
            if (next.getId() == id) {
                it.remove();
                break;
            }
        }
    }

	private static void sortStationByGroupOrder(List<Station> stations) {
	// Orders stations by ascending group order, with null orders last and two nulls equal;
	// Collections.sort is stable, so ties keep the order the API returned.
	Collections.sort(stations, (channel1, channel2) -> {
		if (channel1.getStationGroupOrder() != null && channel2.getStationGroupOrder() != null)
			return channel1.getStationGroupOrder() - channel2.getStationGroupOrder();
		if (channel1.getStationGroupOrder() == null && channel2.getStationGroupOrder() == null)
			return 0;
		else if (channel1.getStationGroupOrder() == null)
			return 1;
		else
			return -1;
	});
	}

	public static RbmApi.MediaType[] getSupportedMediaTypes() {
    	return RbmApi.SUPPORTED_MEDIA;
    }

}
