/*
 * Defines the show screen's contract in three roles: the View that the presenter writes into, the
 * Interactor that runs loads and reports back through its nested Callbacks, and the Presenter that
 * the view calls. Galleries are keyed by the Gallery enum. An Interactor.Next is an opaque paging
 * token: the presenter only stores it and hands it back to loadMore.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import androidx.annotation.Nullable;

import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import java.util.List;

public interface ShowScreen {
    public interface View {
        void setTitle(String title);
        void setDescription(CharSequence description);
        void setHeader(ViewInfo header);
        void setLinks(List<Link> links, String title);

        /**
         * ShowPresenter calls this with an empty list and index 0 when it resets the screen.
         */
        void setSeasons(List<ViewInfo> seasons, int defaultSeasonIndex);

        /**
         * Inits gallery with its initial assets
         * @param gallery gallery
         * @param assets initial assets
         * @param nextAvailable whether next page is available
         */
        void connectGallery(ShowScreen.Gallery gallery, List<ViewInfo> assets, boolean nextAvailable);
        /**
         * In ShowPresenter this follows appending new assets to the list passed earlier to
         * connectGallery, so only availability is sent.
         */
        void refreshGallery(ShowScreen.Gallery gallery, boolean moreAvailable);
        void gotoVideo(ViewInfo asset);

        void enableChildSecurity(boolean isChildSecurityEnabled);
    }

    public interface Interactor {
        void loadShow(String showId);
        void loadRecent(String showId);
        void loadSeason(String seasonId);
        void getVideo(String assetId);
        void loadMore(Next next);
        /** Cancels the requests in flight: their results no longer reach the screen. */
        void release();

        /**
         * A marker with no methods; only the interactor knows what a token holds.
         */
        interface Next {}

        public interface Callbacks {
            void onShowResult(ViewInfo show, List<Link> extras, boolean isChildSecurityEnabled);
            void onShowError(Throwable throwable);

            void onSeasonsResult(List<ViewInfo> seasons, int defaultSeasonIndex);
            void onSeasonsError(Throwable throwable);

            /**
             * The gallery key is typed Object; ShowPresenter drops results whose key is not a
             * Gallery. A null next means there is no further page.
             */
            void onGenericResult(Object gallery, List<ViewInfo> assets, @Nullable Next next);
            void onGenericError(Object gallery, Throwable throwable);

            /**
             * Despite the parameter name, ShowPresenter passes this value to View.setHeader.
             */
            void onHeaderInfo(ViewInfo title);

            void onGetVideoResult(ViewInfo asset);
            void onGetVideoError(Throwable throwable);
        }
    }

    public interface Presenter {
        void loadShow(String showId);
        void loadRecent(String showId);
        void selectSeason(String seasonId);
        void selectAsset(String assetId);
        void loadMore(ShowScreen.Gallery gallery);
        void release();
    }

    public enum Gallery {
        /**
         * ShowPresenter clears only EPISODES and EXTRAS when the season changes; SHOW_EXTRAS and
         * SPECIALS keep their items.
         */
        EPISODES, EXTRAS, SHOW_EXTRAS, SPECIALS
    }
}
