/*
 * Opens the player for an asset id. A progress dialog is shown, a RequestTask loads the asset and
 * then its show, and a listener dismisses the dialog. On failure the listener shows a toast; on
 * success it runs the child-security check and starts the player. The static dialog doubles as a
 * busy guard: open does nothing while the previous dialog is still showing, so repeated taps do
 * not start parallel loads. The show id comes from the asset's parent tree, and the show supplies
 * the kids-audience flag and the collection title.
 */
package com.calravel.pra.pbs.mm.ui.asset;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.Nullable;

import com.solvevia.android.app.RequestException;
import com.solvevia.android.app.RequestListener;
import com.solvevia.android.app.RequestTask;
import com.solvevia.android.app.Res;
import com.solvevia.lang.LangUtils;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.pra.pbs.mm.domain.service.Api;
import com.calravel.pra.pbs.mm.domain.service.PbsMediaManager;
import com.calravel.pra.pbs.mm.domain.service.data.Json;
import com.calravel.pra.pbs.mm.ui.show.ShowActivity;
import com.calravel.pra.pbs.mm.ui.show.ShowInteractor;
import com.calravel.pra.pbs.mm.ui.show.data.ViewInfo;

import java.util.Map;

public class PbsMmAssetLaunchHelper {
    /**
     * Holds the most recent dialog across calls and is read only by the busy guard in open.
     */
    private static Dialog progress;

    public static void open(final Context ctx, final String assetId, final AnalyticData analyticData) {
        if (progress == null || !progress.isShowing()) {
            loadAsset(ctx, assetId, analyticData);
        }
    }

    private static void loadAsset(final Context ctx, final String assetId, final AnalyticData analyticData) {
        // Assigned before the task starts, so the guard sees the new dialog at once.
        progress = ProgressDialog.show(ctx, null, Res.str(R.string.progress_message));
        new OpenVideoResultRequestTask(assetId)
            .execute(new OpenVideoResultRequestListener(progress, ctx, analyticData));
    }

    /**
     * Keeps the dialog it was created with rather than the static field, so it dismisses the
     * dialog of its own load.
     */
    static class OpenVideoResultRequestListener implements RequestListener<OpenVideoResult> {
        private final Dialog mProgress;
        private final Context mCtx;
        private final AnalyticData mAnalyticData;

        OpenVideoResultRequestListener(Dialog progress, Context ctx, AnalyticData analyticData) {
            mProgress = progress;
            mCtx = ctx;
            mAnalyticData = analyticData;
        }

        @Override
        public void onRequestFailure(RequestException ex) {
            mProgress.dismiss();
            App.toast(mCtx.getString(R.string.pbs__mm_asset_launch_helper_error_loading_video));
        }

        @Override
        public void onRequestSuccess(OpenVideoResult result) {
            mProgress.dismiss();
            final ViewInfo videoInfo = result.videoInfo;
            // The kids flag goes to child security before the player is launched.
            App.ctx().model().getChildSecurity().check(result.forKids);
            new VideoPlayerActivity.Launcher()
                .imageUrl(videoInfo.image)
                .description(videoInfo.description)
                .videoPath(videoInfo.video)
                .videoTitle(videoInfo.title)
                .videoSubtitle(videoInfo.subtitle)
                .videoCollection(result.showTitle)
                .accept(ShowActivity.newEpisodeShareInfoSetter(videoInfo, result.showTitle))
                    .parentName(mAnalyticData.parentName)
                    .parentType(mAnalyticData.parentType)
                .startWithPassportCheck(mCtx, videoInfo.passport);
        }
    }

    /**
     * Parent name and type passed to the player launcher for analytics; the no-argument
     * constructor leaves both null.
     */
    public static class AnalyticData {
        public String parentName;
        public String parentType;

        public AnalyticData() {}

        public AnalyticData(String parentName, String parentType) {
            this.parentName = parentName;
            this.parentType = parentType;
        }
    }

    static class OpenVideoResultRequestTask extends RequestTask<OpenVideoResult> {
        private final String mAssetId;

        OpenVideoResultRequestTask(String assetId) {
            mAssetId = assetId;
        }

        /**
         * Makes two blocking calls in order, because the show request needs the show id found in
         * the asset response; a new manager is built for each load.
         */
        @Nullable
        @Override
        protected OpenVideoResult loadDataFromNetwork() throws Exception {
            final PbsMediaManager mm = new PbsMediaManager();
            final Json.Asset assetResp = mm.api().getAsset(mAssetId).blockingGet();
            final String showId = getShowId(assetResp);
            final Json.Show showResp = mm.api().getShow(showId).blockingGet();
            final boolean containsKidsScope = ShowInteractor.containsKidsScope(
                    showResp.data.attributes.audience
            );
            ViewInfo viewInfo = ShowInteractor.createVideoViewInfo(assetResp);
            return new OpenVideoResult(containsKidsScope, viewInfo, showResp.data.attributes.title);
        }

        /**
         * Tries three shapes in turn: a parent of type show gives its own id; otherwise a "show"
         * map in the parent attributes gives its "id"; otherwise a "season" map gives its
         * attributes.show.id. If none of these exists, an ApplicationErrorException is thrown.
         */
        @SuppressWarnings({"ConstantConditions", "unchecked"})
        private static String getShowId(Json.Asset assetResp) {
            if (assetResp.data.attributes.parent_tree.type == Api.DataType.show) {
                return assetResp.data.attributes.parent_tree.id;
            }

            Map<String, Object> item = (Map<String, Object>) assetResp.data.attributes.parent_tree.attributes.get("show");
            if (item != null) return getShowIdFromShow(item);

            item = (Map<String, Object>) assetResp.data.attributes.parent_tree.attributes.get("season");
            if (item != null) return getShowIdFromSeason(item);

            throw new LangUtils.ApplicationErrorException("Cant find show id");
        }

        @SuppressWarnings({"ConstantConditions", "unchecked"})
        private static String getShowIdFromShow(Map<String, Object> showInfo) {
            return (String) showInfo.get("id");
        }

        @SuppressWarnings({"ConstantConditions", "unchecked"})
        private static String getShowIdFromSeason(Map<String,Object> attributes) {
            // Walks season.attributes.show.id; only the season map is checked, so a missing inner
            // level throws NullPointerException and a non-map value throws ClassCastException.
            return (String) ((Map)((Map)attributes.get("attributes")).get("show")).get("id");
        }
    }

    /**
     * Carries the load result from the background task to the listener: the kids flag, the player
     * view data and the show title.
     */
    static class OpenVideoResult {
        public final boolean forKids;
        public final ViewInfo videoInfo;
        public final String showTitle;

        OpenVideoResult(boolean forKids, ViewInfo videoInfo, String showTitle) {
            this.forKids = forKids;
            this.videoInfo = videoInfo;
            this.showTitle = showTitle;
        }
    }
}
