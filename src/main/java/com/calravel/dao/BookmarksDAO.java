/*
 * Declares the bookmark operations a backend must offer: three ways to create a bookmark, paged
 * listing, deletion and sharing, each reporting failure as BookmarkDAOException.
 */
package com.calravel.dao;

import com.calravel.rbm.BookmarkDAOException;
import com.calravel.rbm.data.Bookmark;

import java.util.Date;
import java.util.List;

public interface BookmarksDAO extends Tags {

    Bookmark createBookmarkByTime(int stationId, int minuteOfTheDay, Date bookmarkDate) throws BookmarkDAOException;

    Bookmark createBookmarkByStationIdAndGuid(int stationId, String networkId) throws BookmarkDAOException;

    Bookmark createBookmarkByProgramAndSegment(int programId, int segmentId, int stationId) throws BookmarkDAOException;

    /**
     * The implementation in this package sends page as the offset query value.
     */
    List<Bookmark> retrieveBookmarks(int limit, int page) throws BookmarkDAOException;

    void deleteBookmark(int id) throws BookmarkDAOException;

    void share(int bookmarkId, List<String> emails, String subject, String message)
            throws BookmarkDAOException;
}
