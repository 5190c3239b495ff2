/*
 * Serves the on-demand catalogue and the user's bookmarks by handing each call to one of two DAOs:
 * a stations DAO built without credentials, and a bookmarks DAO built from the given credentials
 * provider. Every construction records itself as the shared instance that getInstance returns.
 */
package com.calravel.service;

import com.calravel.dao.AndroidPullBookmarksDAO;
import com.calravel.dao.AndroidPullStationsDAO;
import com.calravel.dao.BookmarksDAO;
import com.calravel.dao.CredentialsProvider;
import com.calravel.pma.StationService;
import com.calravel.rbm.BookmarkDAOException;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.Program;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The on-demand catalogue (programs and their segments) and the user's bookmarks, from the RBM servers.
 */
public class StationsCacheService {

    /** How many days back the programs of a station are asked for. */
    private static final int ON_DEMAND_DAYS = 7;

    /**
     * Overwritten by every constructor call, so it holds the most recently built service.
     */
    private static StationsCacheService sInstance;

    /**
     * Exposed through getRemoteStationsDAO, where ProgramDataProvider asks it for a station's live
     * schedule.
     */
    private final AndroidPullStationsDAO stationsDAO = new AndroidPullStationsDAO();
    private final BookmarksDAO bookmarksDAO;

    public StationsCacheService(CredentialsProvider credentialsProvider) {
        // Only bookmark calls carry the user's credentials; catalogue calls go through the
        // stations DAO.
        bookmarksDAO = new AndroidPullBookmarksDAO(credentialsProvider);
        sInstance = this;
    }

    /**
     * When no instance exists, the constructor stores itself in sInstance. Once one exists, it is
     * returned and the credentials provider passed here goes unused.
     */
    public static synchronized StationsCacheService getInstance(CredentialsProvider credentialsProvider) {
        return sInstance != null ? sInstance : new StationsCacheService(credentialsProvider);
    }

    public AndroidPullStationsDAO getRemoteStationsDAO() {
        return stationsDAO;
    }

    /** The on-demand programs of a station, with the segments of the last days. */
    public List<Program> getIndividualOnDemandPrograms(int stationId, boolean enableLogo) {
        // The window ends now and starts seven days earlier at the same clock time.
        final Date endDate = new Date();
        final Calendar start = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year, so a call on the 3rd at 10:00 starts
        // in the previous month at 10:00.
        start.add(Calendar.DAY_OF_MONTH, -ON_DEMAND_DAYS);
        return stationsDAO.getIndividualOnDemandPrograms(stationId, start.getTime(), endDate, StationService.MEDIA_TYPES_DEFAULT, enableLogo);
    }

    /** The on-demand programs of every station. */
    public List<Program> getOnDemandPrograms() {
        return stationsDAO.getOnDemandPrograms(StationService.MEDIA_TYPES_DEFAULT);
    }

    /** A program with its segments aired between the dates, or null. */
    public Program getOnDemandProgramSegments(int programId, Date startDate, Date endDate) {
        return stationsDAO.getOnDemandProgramSegments(programId, startDate, endDate);
    }

    /**
     * Each bookmark method passes its arguments straight to the bookmarks DAO, and a
     * BookmarkDAOException reaches the caller unchanged.
     */
    public Bookmark createBookmarkByTime(int rating, int stationId, Date time) throws BookmarkDAOException {
        return bookmarksDAO.createBookmarkByTime(rating, stationId, time);
    }

    public Bookmark createBookmarkByProgramAndSegment(int rating, int programId, int segmentId) throws BookmarkDAOException {
        return bookmarksDAO.createBookmarkByProgramAndSegment(rating, programId, segmentId);
    }

    public Bookmark createBookmarkByStationIdAndGuid(int stationId, String guid) throws BookmarkDAOException {
        return bookmarksDAO.createBookmarkByStationIdAndGuid(stationId, guid);
    }

    public List<Bookmark> retrieveBookmarks(int limit, int offset) throws BookmarkDAOException {
        return bookmarksDAO.retrieveBookmarks(limit, offset);
    }

    public void deleteBookmark(int bookmarkId) throws BookmarkDAOException {
        bookmarksDAO.deleteBookmark(bookmarkId);
    }
}
