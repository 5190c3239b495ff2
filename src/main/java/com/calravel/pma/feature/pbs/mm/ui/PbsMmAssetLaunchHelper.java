/*
 * Fetches a media asset by id off the main thread and then opens it in the video player, or in a
 * backup screen when no playable path is available. open shows a progress dialog and starts a
 * Single that runs loadDataFromNetwork on the io scheduler and delivers the result on the main
 * thread. The dialog is dismissed on either outcome. A success goes to onRequestSuccess and a
 * failure to onRequestFailure. The static progress field is the only shared state, and it keeps a
 * second open call from starting while a load is in progress.
 */
package com.calravel.pma.feature.pbs.mm.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pma.feature.pbs.mm.presenters.ShowInteractor;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class PbsMmAssetLaunchHelper {
	private static final String TAG = PbsMmAssetLaunchHelper.class.getSimpleName();

	static class OpenVideoResult {
		public final boolean forKids;
		public final ViewInfo videoInfo;

		OpenVideoResult(boolean forKids, ViewInfo videoInfo) {
			this.forKids = forKids;
			this.videoInfo = videoInfo;
		}
	}

	public static class AnalyticData {
		public String parentName;
		public String parentType;

		public AnalyticData() {
		}

		public AnalyticData(String parentName, String parentType) {
			this.parentName = parentName;
			this.parentType = parentType;
		}
	}

	/**
	 * Shared by every call to open; while this dialog is showing, further open calls do nothing,
	 * so only one asset load runs at a time.
	 */
	private static Dialog progress;

	public static void open(Context context, String assetId, AnalyticData analyticData) {
		if (progress == null || !progress.isShowing()) {
			progress = ProgressDialog.show(context, null, Res.str(R.string.progress_message));

			// doOnTerminate runs on the main thread after observeOn, so the dialog is dismissed on
			// both success and error before the matching subscriber callback runs.
			Single
					.fromCallable(() -> loadDataFromNetwork(assetId))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnTerminate(() -> progress.dismiss())
					.subscribe(videoInfo -> onRequestSuccess(context, videoInfo, analyticData), exception -> onRequestFailure(context, exception));
		}
	}

	/**
	 * Runs on an io thread, so blockingGet on the API Single is allowed here; a null ViewInfo is
	 * turned into a thrown error so that it reaches onRequestFailure instead of onRequestSuccess.
	 */
	private static ViewInfo loadDataFromNetwork(String assetId) {
		io.reactivex.Single<Responses.Asset> asset = new PbsMediaManager().api().getAsset(assetId);
		ViewInfo viewInfo = ShowInteractor.createVideoViewInfo(asset.blockingGet());

		if (viewInfo == null) {
			throw LangUtils.error("Can't find load video info");
		}

		return viewInfo;
	}

	/**
	 * The exception itself is discarded; the user only sees a generic toast.
	 */
	private static void onRequestFailure(Context ctx, Throwable requestException) {
		App.toast(ctx.getString(R.string.pbs__mm_asset_launch_helper_error_loading_video));
	}

	public static void onRequestSuccess(Context ctx, ViewInfo _videoInfo, AnalyticData analyticData) {
		ViewInfo videoInfo = _videoInfo;

		// Applies the child-security check with the asset's kids flag before anything is launched.
		App.ctx().model().getChildSecurity().check(videoInfo.isForKids());

		// video holds either a playable path on the right or, on the left, a value handed to the
		// backup activity.
		if (videoInfo.video.isRight()) {
			final Map<String, String> metadataMap = new HashMap<>(6);
			metadataMap.put("METADATA_KEY_AD_INDEX", null);

			String adLayoutValue = null;
			// The ad layout is filled only for the "LiveFragment" parent type: parentType
			// "LiveFragment" with parentName "Home" gives "Home", and any other type gives null;
			// analyticData must be non-null here.
			if ("LiveFragment".equals(analyticData.parentType)) {
				adLayoutValue = analyticData.parentName;
			}
			metadataMap.put("METADATA_KEY_AD_LAYOUT", adLayoutValue);
			metadataMap.put("METADATA_KEY_PBS_ASSET_SLUG", videoInfo.slug);
			metadataMap.put("METADATA_KEY_PBS_ASSET_TITLE", videoInfo.title);
			metadataMap.put("METADATA_KEY_PBS_SHOW_SLUG", videoInfo.showSlug);
			metadataMap.put("METADATA_KEY_PBS_SHOW_TITLE", videoInfo.showTitle);

			// Share text comes from ShowActivity's setter; the launch goes through a passport
			// check driven by the asset's passport flag.
			new VideoPlayerActivity.Launcher()
					.imageUrl(videoInfo.image)
					.description(videoInfo.description)
					.videoPath(videoInfo.video.getRight())
					.videoTitle(videoInfo.title)
					.videoSubtitle(videoInfo.subtitle)
					.videoCollection(videoInfo.showTitle)
					.accept(ShowActivity.newEpisodeShareInfoSetter(videoInfo, videoInfo.showTitle))
					.parentName(analyticData.parentName)
					.parentType(analyticData.parentType)
					.adTagUrl(videoInfo.adTagUrl)
					.metadata(metadataMap)
					.startWithPassportCheck(ctx, videoInfo.passport);
		}
		else {
			PbsVideoBackupActivity.start(ctx, videoInfo.video.getLeft());
		}
	}
}
