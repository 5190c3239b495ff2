/*
 * Drives the show screen: view calls become requests to a ShowInteractor that is built with this
 * presenter as its callbacks, and results come back through the on* methods, which push the title,
 * seasons, header and gallery pages to the view. Each gallery's items list and paging token live
 * in an enum map. Loading recent items or selecting a season empties the episode and extras
 * galleries first, so the next result reconnects them instead of appending. Failed requests show a
 * toast when the error carries a message.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import android.util.Log;

import androidx.annotation.Nullable;

import com.calravel.commons.lang.LangUtils;
import com.calravel.App;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ShowPresenter implements ShowScreen.Presenter, ShowScreen.Interactor.Callbacks {
    private static final String TAG = "ShowPresenter";
    private final ShowScreen.View mView;
    private final ShowScreen.Interactor mInteractor;

    /**
     * Entries are created lazily by getGalleryData and never removed; clearing a gallery empties
     * its list in place.
     */
    private final Map<ShowScreen.Gallery, GalleryData> mGalleries = new EnumMap<ShowScreen.Gallery, GalleryData>(ShowScreen.Gallery.class);

    /**
     * Pages received so far for one gallery, plus the token for the following page; next is null
     * until a result arrives and after a result that reports no further page.
     */
    static class GalleryData {
        final List<ViewInfo> items = createEmptyGallery();
        @Nullable
        public ShowScreen.Interactor.Next next;
    }

    public ShowPresenter(ShowScreen.View view) {
        mView = view;
        // The interactor gets this presenter as its callbacks, so its results arrive through the
        // on* methods below.
        mInteractor = new ShowInteractor(this);

        // Runs after mView is set because it writes to the view; it blanks every part of the
        // screen before any data loads.
        cleanScreen();
    }

    public void loadShow(String showId) {
        mInteractor.loadShow(showId);
    }

    @Override
    public void loadRecent(String showId) {
        // Emptying EPISODES and EXTRAS first makes the next onGenericResult for them find an empty
        // list and call connectGallery rather than refreshGallery.
        clearSeasonsGalleries();
        mInteractor.loadRecent(showId);
    }

    public void selectSeason(String seasonId) {
        clearSeasonsGalleries();

        mInteractor.loadSeason(seasonId);
    }

    public void selectAsset(String assetId) {
        mInteractor.getVideo(assetId);
    }

    public void loadMore(ShowScreen.Gallery gallery) {
        // Passes null when the gallery has had no result yet or its last page reported no next.
        mInteractor.loadMore(nextOf(gallery));
    }

    @Override
    public void release() {
        mInteractor.release();
    }

    @Override
    public void onShowResult(ViewInfo showInfo, List<Link> extras, boolean isChildSecurityEnabled) {
        mView.setTitle(showInfo.title);
        mView.setDescription(showInfo.description);
        mView.setLinks(extras, showInfo.title);
        mView.enableChildSecurity(isChildSecurityEnabled);
    }

    @Override
    public void onShowError(Throwable throwable) {
        showError(throwable);
    }

    @Override
    public void onSeasonsResult(List<ViewInfo> seasons, int defaultSeasonIndex) {
        mView.setSeasons(seasons, defaultSeasonIndex);
    }

    @Override
    public void onSeasonsError(Throwable throwable) {
        showError(throwable);
    }


    @Override
    public void onGenericResult(Object key, List<ViewInfo> assets, @Nullable ShowScreen.Interactor.Next next) {
        // Results keyed by anything other than a Gallery value are dropped.
        if(!(key instanceof ShowScreen.Gallery)) {
            return;
        }

        ShowScreen.Gallery gallery = (ShowScreen.Gallery)key;
        boolean isNextAvailable = next != null;

        List<ViewInfo> items = itemsOf(gallery);
        // An empty list marks a first page, including the first after a clear. Example: EPISODES
        // is empty and 10 assets arrive, so connectGallery gets the list of 10; a later page of 10
        // grows that same list to 20, and refreshGallery only signals the change.
        boolean refresh = items.isEmpty();

        items.addAll(assets);

        if(refresh) {
            mView.connectGallery(gallery, items, isNextAvailable);
        } else {
            mView.refreshGallery(gallery, isNextAvailable);
        }

        // Stored after the view update; a null next ends paging for this gallery until new results
        // arrive.
        GalleryData data = getGalleryData(gallery);
        data.next = next;
    }

    @Override
    public void onGenericError(Object gallery, Throwable throwable) {
        // The gallery key is ignored, so that gallery keeps its items and its token.
        showError(throwable);
    }

    @Override
    public void onGetVideoResult(ViewInfo asset) {
        mView.gotoVideo(asset);
    }

    @Override
    public void onGetVideoError(Throwable throwable) {
        showError(throwable);
    }

    @Override
    public void onHeaderInfo(ViewInfo info) {
        mView.setHeader(info);
    }

    @Nullable
    private ShowScreen.Interactor.Next nextOf(ShowScreen.Gallery gallery) {
        GalleryData data = getGalleryData(gallery);
        return data.next;
    }

    private List<ViewInfo> itemsOf(ShowScreen.Gallery gallery) {
        GalleryData data = getGalleryData(gallery);
        return data.items;
    }

    private GalleryData getGalleryData(ShowScreen.Gallery gallery) {
        GalleryData data = mGalleries.get(gallery);
        if(data == null) {
            data = new GalleryData();
            mGalleries.put(gallery, data);
        }
        return data;
    }

    private void cleanScreen() {
        mView.setTitle("");
        mView.setDescription("");
        mView.setHeader(new ViewInfo());
        mView.setLinks(Collections.<Link>emptyList(), "");

        mView.setSeasons(Collections.<ViewInfo>emptyList(), 0);
        clearSeasonsGalleries();
    }

    private static void showError(Throwable throwable) {
        // A null throwable or an empty message is only logged, with no toast.
        if(throwable != null && LangUtils.isNotEmpty(throwable.getMessage())) {
            App.toast(throwable.getMessage());
        } else {
            Log.i(TAG, "showError with no proper info");
        }
    }

    private void clearSeasonsGalleries() {
        // The stored lists are emptied in place; the view is then reconnected to empty lists with
        // paging off.
        itemsOf(ShowScreen.Gallery.EPISODES).clear();
        itemsOf(ShowScreen.Gallery.EXTRAS).clear();

        mView.connectGallery(ShowScreen.Gallery.EPISODES, Collections.<ViewInfo>emptyList(), false);
        mView.connectGallery(ShowScreen.Gallery.EXTRAS, Collections.<ViewInfo>emptyList(), false);
    }

    private static List<ViewInfo> createEmptyGallery() {
        // The capacity of 25 only presizes the list; it does not limit it.
        return new ArrayList<ViewInfo>(25);
    }
}
