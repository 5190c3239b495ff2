/*
 * Expanded now-playing panel that switches between a live layout and an on-demand title line; the
 * live layout is either a scrollable program schedule table or a program name and period pane. It
 * listens to the audio service for live and on-demand switches, and to the shared program name and
 * current song data. These listeners are registered while its window is visible and removed when
 * the window is gone. updateVisibility decides which views appear, and it also builds the schedule
 * table when the table is shown.
 */
package com.calravel.pra.nowplaying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.solvevia.android.util.Ui;
import com.annimon.stream.Objects;
import com.calravel.App;
import com.calravel.R;
import com.calravel.component.Table;
import com.calravel.component.TableAdapter;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.nowplaying.model.NowPlayingService;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.player.service.IAudioService;
import com.calravel.service.ProgramDataProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class NowPlayingLargeView extends FrameLayout {

    private static final String TAG = "NowPlayingLargeView";

    private Table mScheduleView;
    private TextView mProgramName;
    private TextView mProgramPeriod;
    private TextView mOnDemandPlayingTextView;
    private View mProgramPane;
    /**
     * The station the schedule table was last built for; setupSchedule compares against it to skip
     * rebuilding.
     */
    @Nullable private Station mStation;

    private IAudioService.Callback mAudioServiceCallback;
    private Observer<String> mOnProgramNameChangedListener;
    private Observer<SongInfo> mOnCurrentSongChangedListener;

    public NowPlayingLargeView(Context context) {
        super(context);
        init();
    }

    public NowPlayingLargeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NowPlayingLargeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.player__now_playing_expanded, this);
        mScheduleView = Ui.find(this, R.id.scheduleView);
        mProgramPane = Ui.find(this, R.id.nowPlayingProgramPane);
        mProgramName = Ui.find(mProgramPane, R.id.programName);
        mProgramPeriod = Ui.find(mProgramPane, R.id.programPeriod);
        // TextView only runs a marquee while it is selected, so this lets long program names and
        // periods scroll when the layout uses marquee ellipsizing.
        mProgramName.setSelected(true);
        mProgramPeriod.setSelected(true);
        mOnDemandPlayingTextView = Ui.find(this, R.id.onDemandPlayingTextView);

        mAudioServiceCallback = new AudioServiceCallback();
        mOnProgramNameChangedListener = new OnProgramNameChangeListener();
        mOnCurrentSongChangedListener = new OnCurrentSongChangeListener();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Listeners are added on VISIBLE and removed on GONE. observeForever is not tied to a
        // lifecycle, so only the GONE branch detaches them, and INVISIBLE leaves them attached.
        switch (visibility) {
            case VISIBLE: {
                if (App.getAudioService() != null) {
                    App.getAudioService().addCallback(mAudioServiceCallback);
                }
                App.ctx().nowPlaying().programName.observeForever(mOnProgramNameChangedListener);
                App.ctx().nowPlaying().currentSong.observeForever(mOnCurrentSongChangedListener);
                break;
            }

            case GONE: {
                if (App.getAudioService() != null) {
                    App.getAudioService().removeCallback(mAudioServiceCallback);
                }
                App.ctx().nowPlaying().programName.removeObserver(mOnProgramNameChangedListener);
                App.ctx().nowPlaying().currentSong.removeObserver(mOnCurrentSongChangedListener);
                break;
            }

            case INVISIBLE:
            default:
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // When the view is shown again, this recomputes which panes appear from the audio
        // service's current mode.
        if (visibility == View.VISIBLE)
            updateVisibility(App.getAudioService().isLiveMode());

        else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            // nothing happens
        } else
            Log.wtf(TAG, "onVisibilityChanged: " + visibility);

    }

    /**
     * Rebuilds the table only when the station differs from the last one; Objects.equals also
     * treats two nulls as equal. It then initialises the table if needed and scrolls it to its
     * current position.
     */
    void setupSchedule(Station station) {
        if (Objects.equals(station, mStation))
            return;

        mStation = station;
        TableAdapter tableAdapter = new TableAdapter(mScheduleView, mStation, new ProgramDataProvider(App.getStationsService()));

        mScheduleView.setAdapter(tableAdapter);


        if (!mScheduleView.isInitialized()) {
            mScheduleView.invalidateTable();
        }

        mScheduleView.scrollToCurrentPosition();

        // Emits 20 ticks on the main thread, the first immediately and the rest 100 ms apart. Each
        // tick posts a 20 px scroll to the left, so the table moves 400 px over about 1.9 s after
        // jumping to its current position.
        Observable.intervalRange(0, 20, 0, 100, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    mScheduleView.post(() -> {
                        mScheduleView.scrollBy(-20, 0);
                    });
                    mScheduleView.postInvalidate();
                });
    }

    /**
     * updateVisibility(true) first sets the default live panes. The schedule's display is then
     * overridden so it shows only when the schedule view setting is on and the live station has a
     * schedule source other than None, compared in any case.
     */
    void onLive() {
        updateVisibility(true);

        Station liveStation = NowPlayingService.identifyLiveStation();
        boolean hasSchedule = liveStation.getScheduleLiveSource() != null
                && !liveStation.getScheduleLiveSource().equalsIgnoreCase("None");
        Ui.setDisplaying(mScheduleView, NowPlayingService.isScheduleViewShowing() && hasSchedule);
    }

    void onOnDemand(Segment segment) {
        if (segment != null)
            setNowPlayingText(segment.getTitle());
        updateVisibility(false);
    }

    /**
     * In live mode with the program panel enabled, only the pane shows; in live mode without it,
     * only the schedule shows; in on-demand mode, only the text line shows. For example, live mode
     * with the panel disabled shows the schedule and calls setupSchedule for the live station.
     */
    void updateVisibility(boolean liveMode) {
        boolean isPaneEnabled = NowPlayingService.isProgramPanelEnabled();
        boolean showSchedule = liveMode && !isPaneEnabled;
        boolean showProgramPane = liveMode && isPaneEnabled;

        Ui.setDisplaying(mScheduleView, showSchedule);
        Ui.setDisplaying(mProgramPane, showProgramPane);

        Ui.setDisplaying(mOnDemandPlayingTextView, !liveMode);

        if (showSchedule)
            setupSchedule(NowPlayingService.identifyLiveStation());
    }

    void setNowPlayingText(CharSequence text) {
        mOnDemandPlayingTextView.setText(text);
    }

    void setNowPlayingTextLive(CharSequence programName) {
        mProgramName.setText(programName);
    }

    private class AudioServiceCallback implements IAudioService.Callback {
        @Override
        public void onSwitchToLive(Station station) {
            onLive();
        }

        @Override
        public void onSwitchToOnDemand(Segment itemThatIsPlaying) {
            NowPlayingLargeView.this.onOnDemand(itemThatIsPlaying);
        }

        @Override
        public void onPrerollStarted() {
        }
    }

    /**
     * Program name updates go to the live program name view in live mode and to the on-demand text
     * otherwise.
     */
    private class OnProgramNameChangeListener implements Observer<String> {
        @Override
        public void onChanged(@Nullable String s) {
            if (App.getAudioService().isLiveMode())
                setNowPlayingTextLive(s);
            else
                setNowPlayingText(s);
        }
    }


    private class OnCurrentSongChangeListener implements Observer<SongInfo> {
        @Override
        public void onChanged(@Nullable SongInfo songInfo) {
            // A null song clears both fields to empty text. This writes the same program name view
            // as the program name listener, so whichever fires last wins.
            mProgramName.setText(songInfo == null ? "" : songInfo.programName);
            mProgramPeriod.setText(songInfo != null ? songInfo.programPeriod : "");
        }
    }
}
