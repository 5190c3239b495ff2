/*
 * Shows a row of share buttons whose set and behaviour depend on whether the player is live or on
 * demand. While visible it listens to the player; each switch to live or on-demand rereads station
 * and segment from the audio service and rebuilds the row from ShareUtils' list of share types.
 * Clicks dispatch on view id. Live shares read the most recent song and get the now-playing
 * schedule through a callback, while on-demand shares use the current segment. Live email may ask,
 * through a dialog, whether to email the current program now or open LiveShareActivity.
 */
package com.calravel.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.share.LiveShareActivity;
import com.calravel.commons.android.app.Res;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.nowplaying.model.ShareNowPlayingSchedule;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pra.common.Intents;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;
import com.calravel.utils.LogUtils;
import com.calravel.utils.ShareUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class SharePanel extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "SharePanel";

    /**
     * The buttons are inflated once and kept. updateSharePanel removes and re-adds these same
     * instances, so their click listeners survive each rebuild.
     */
    private final ImageButton mFacebookButton;
    private final ImageButton mTwitterButton;
    private final ImageButton mBookmarkButton;
    private final ImageButton mEmailButton;
    private final View mMessageBtn;

    /**
     * Set by refreshData or the setters and read by the click handlers; they may lag behind the
     * audio service between refreshes.
     */
    private Station mStation;
    private Segment mSegment;

    /**
     * A single listener instance, so addCallback and removeCallback always pass the same object.
     */
    private final Player.Callback mAudioServiceCallback;

    class AudioServiceListener implements Player.Callback {

        @Override
        public void onSwitchToLive(Station station) {
            refreshData();
        }

        @Override
        public void onSwitchToOnDemand(Segment segment) {
            refreshData();
        }
    }

    public SharePanel(Context context) {
        this(context, null);
    }

    public SharePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_share_panel, this);

        mFacebookButton = findViewById(R.id.facebookButton);
        mTwitterButton = findViewById(R.id.twitterButton);
        mBookmarkButton = findViewById(R.id.bookmarkButton);
        mEmailButton = findViewById(R.id.emailButton);
        mMessageBtn = findViewById(R.id.messageButton);

        mAudioServiceCallback = new AudioServiceListener();

        // The message button is a plain View, so it is wired separately from the four
        // ImageButtons.
        for (ImageButton imageButton : Arrays.asList(mFacebookButton, mTwitterButton, mBookmarkButton, mEmailButton))
            imageButton.setOnClickListener(this);
        mMessageBtn.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // VISIBLE registers the callback and refreshes immediately; every other visibility,
        // including INVISIBLE, unregisters it. This also fires when an ancestor's visibility
        // changes.
        switch (visibility) {
            case VISIBLE:
                Log.d(TAG, "onVisibilityChanged() called with: visibility = [" + visibility + "]");
                App.getAudioService().addCallback(mAudioServiceCallback);
                refreshData();
                break;
            default:
                App.getAudioService().removeCallback(mAudioServiceCallback);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before detaching so the audio service stops calling into a view that has
        // left the window.
        App.getAudioService().removeCallback(mAudioServiceCallback);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.facebookButton:
                onFacebookButtonClick();
                break;
            case R.id.twitterButton:
                onTwitterButtonClick();
                break;
            case R.id.messageButton:
                onMessageBtnClick();
                break;
            case R.id.emailButton:
                onEmailButtonClick();
                break;
            case R.id.bookmarkButton:
                onBookmarkButtonClick();
                break;
            default:
                LogUtils.e(TAG, "Unexpected Id");
        }
    }

    /**
     * Get Station and Segment of the current state
     */
    public void refreshData() {
        // Reads both values from the audio service, then rebuilds the buttons. The player
        // callbacks and becoming visible both land here.
        mStation = App.getAudioService().getStation();
        mSegment = App.getAudioService().getSegment();
        updateSharePanel();
    }

    /**
     * The setters only store values; call updateSharePanel afterwards to rebuild the buttons.
     */
    public void setStation(Station station) {
        mStation = station;
    }

    public void setSegment(Segment segment) {
        mSegment = segment;
    }

    public void updateSharePanel() {
        final Context ctx = getContext();
        final ShareUtils shareUtils = new ShareUtils();
        // In on-demand mode the share items are built from the primary station rather than
        // mStation.
        if (isLiveMode()) {
            shareUtils.updateShareItems(ctx, mStation, null);
        } else {
            shareUtils.updateShareItems(ctx, getPrimaryStation(), mSegment);
        }
        final ArrayList<String> shareTypes = shareUtils.getShareTypes();
        // Buttons are re-added in the order of shareTypes. A type listed twice would re-add a view
        // that already has this parent, which ViewGroup.addView rejects.
        removeAllViews();
        for (String sharePanelItem : shareTypes) {
            switch (sharePanelItem) {
                case "facebook_type":
                    addView(mFacebookButton);
                    break;
                case "twitter_type":
                    addView(mTwitterButton);
                    break;
                case "email_type":
                    addView(mEmailButton);
                    break;
                case "sms_type":
                    addView(mMessageBtn);
                    break;
                case "bookmark_type":
                    // The bookmark button is added only when a current program exists and is
                    // bookmarkable.
                    if (isCurrentProgramBookmarkable())
                        addView(mBookmarkButton);
                    break;
                default:
                    LogUtils.e(TAG, "Unknown share type: " + sharePanelItem);
            }
        }
    }

    /**
     * No current program maps to false.
     */
    private boolean isCurrentProgramBookmarkable() {
        return getCurrentProgram()
                .mapToBoolean(Program::isBookmarkable)
                .orElse(false);
    }

    /**
     * Live mode loads the current program for the audio service's station; if that throws or
     * yields nothing, it falls back to the now-playing model's currentLiveProgram. On-demand mode
     * uses the current segment's program unless the segment is a news feed. Both branches read the
     * audio service, not mStation.
     */
    private Optional<Program> getCurrentProgram() {
        if (isLiveMode()) {
            return Exceptional.of(() -> NowPlayingService.loadCurrentProgram(App.getAudioService().getStation()))
                    .getOptional()
                    .map(Program.class::cast)
                    .or(() -> Optional.ofNullable(App.ctx().nowPlaying().currentLiveProgram));
        } else {
            return Optional.ofNullable(App.getAudioService().getSegment())
                    .filterNot(Segment::isNewsFeed)
                    .map(Segment::getProgram);
        }
    }

    private void onFacebookButtonClick() {
        // Station and context are copied to finals for the lambda. The song is read at click time,
        // while the share itself runs when the schedule pair arrives through the callback.
        final Station station = mStation;
        final Context context = getContext();
        if (isLiveMode()) {
            final SongInfo song = PlaylistDatasource.getMostRecentSong(station.getId());
            ShareNowPlayingSchedule.get(schedule ->
                    ShareUtils.shareWithFacebookLive(context, station, song, schedule.first, schedule.second));
        } else
            ShareUtils.shareWithFacebookOnDemand(context, station, mSegment);
    }

    private void onTwitterButtonClick() {
        final Station station = mStation;
        final Context context = getContext();
        if (isLiveMode()) {
            final SongInfo song = PlaylistDatasource.getMostRecentSong(station.getId());
            ShareNowPlayingSchedule.get(schedule ->
                    ShareUtils.shareWithTwitterLive(context, station, song, schedule.first, schedule.second));
        } else
            ShareUtils.shareWithTwitterOnDemand(context, station, mSegment);
    }

    private void onEmailButtonClick() {
        // Live mode with a bookmarkable program offers a choice dialog; otherwise it emails the
        // current program at once. On-demand mode emails the segment.
        if (isLiveMode()) {
            if (isCurrentProgramBookmarkable()) {
                showPopup();
            } else {
                shareImmediately();
            }
        } else {
            ShareUtils.shareThroughEmail(getContext(), mSegment);
        }
    }

    private void onBookmarkButtonClick() {
        Station station = null;
        Context context = getContext();
        // Falls back to the primary station when no station has been set. Live bookmarks pass the
        // audio service's time-to-live, truncated to int.
        if (mStation != null) {
            station = mStation;
        } else {
            station = getPrimaryStation();
        }
        if (isLiveMode()) {
            ShareUtils.shareThroughBookmark(context, station.getId(), (int) App.getAudioService().getTimeToLive(), App.getStationsService());
        } else {
            ShareUtils.shareThroughBookmark(context, station.getId(), mSegment, App.getStationsService());
        }
    }

    private void onMessageBtnClick() {
        final Station station = mStation;
        final Context context = getContext();
        if (isLiveMode()) {
            SongInfo song = PlaylistDatasource.getMostRecentSong(station.getId());
            ShareNowPlayingSchedule.get(schedule ->
                    ShareUtils.shareWithSmsLive(context, station, song, schedule.first, schedule.second));
        } else
            ShareUtils.shareWithSmsOnDemand(context, station, mSegment);
    }

    private void showPopup() {
        // Shows nothing when there is no current program.
        getCurrentProgram().ifPresent(this::showPopup);
    }

    private void showPopup(Program program) {
        final Context context = getContext();
        final String programTitle = Strings.nullToEmpty(program.getTitle());

        // AtomicInteger serves as a mutable holder the lambdas can capture. It starts at 0 to
        // match the initially checked item.
        final AtomicInteger selectedItem = new AtomicInteger(0);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.share_program_select_sharing))
                .setSingleChoiceItems(new CharSequence[]{
                        context.getString(R.string.share_program_immediately, programTitle),
                        context.getString(R.string.share_program_as_soon_as_ready, programTitle)
                }, 0, (dialog, which) -> selectedItem.set(which))
                .setNegativeButton(R.string.popup_cancel, null)
                .setPositiveButton(getContext().getString(R.string.share_program_share), (dialog, which) -> {
                    // 0 emails the program now; 1 opens LiveShareActivity for mStation's id.
                    switch (selectedItem.get()) {
                        case 0:
                            shareWithEmail(program);
                            break;
                        case 1:
                            LiveShareActivity.start(context, mStation.getId());
                            break;
                        default:
                            Log.wtf(TAG, "Selected item does not exist");
                    }
                })
                .show();
    }

    private void shareImmediately() {
        // Does nothing when there is no current program.
        getCurrentProgram().ifPresent(this::shareWithEmail);
    }

    private void shareWithEmail(Program program) {
        // Fills the %%Program, %%StationURL and %%Stream placeholders of the live email template;
        // a null title or URL becomes empty text.
        final Intent emailIntent = Intents.email(getContext().getString(R.string.shareEmailLive)
                .replace("%%Program", Strings.nullToEmpty(program.getTitle()))
                .replace("%%StationURL", Strings.nullToEmpty(mStation.getUrl()))
                .replace("%%Stream", getStreamUrl()));

        getContext().startActivity(Intent.createChooser(emailIntent, Res.str(R.string.email_send)));
    }

    private static String getStreamUrl() {
        // Uses the playing stream, else the station's default stream, else an empty string.
        return Optional.ofNullable(App.getAudioService().getStream())
                .or(() -> Optional.ofNullable(App.getAudioService().getStation())
                        .map(Station::getDefaultStream))
                .map(Stream::getUrl)
                .orElse("");
    }

    private static Station getPrimaryStation() {
        return App.ctx().model().getPrimaryStation();
    }

    private static boolean isLiveMode() {
        return App.getAudioService().isLiveMode();
    }
}
