/*
 * Expanded now-playing panel that switches between a live layout, showing either a schedule table
 * or a program panel, and a single on-demand text line. It hears live/on-demand switches from the
 * audio service and reads the shared program name and current song LiveData. It subscribes to both
 * while its window is visible and unsubscribes when the window is gone. updateVisibility picks
 * which panes show, and when it shows the table it calls setupSchedule to bind and colour it for
 * the live station.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.annimon.stream.Objects;
import com.calravel.App;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.PlayerNowPlayingExpandedBinding;
import com.calravel.pma.feature.main.domain.Configuration;
import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.service.ProgramDataProvider;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class NowPlayingLargeView extends FrameLayout {

    private static final String TAG = "NowPlayingLargeView";

    /**
     * Binding inflated in init; every text and pane update in this class goes through it.
     */
    private PlayerNowPlayingExpandedBinding vb;

    /**
     * Station currently bound into the schedule table; setupSchedule compares against it so the
     * same station is not bound twice.
     */
    private Station mStation;
    private Player.Callback mAudioServiceCallback;
    private Observer<String> mOnProgramNameChangedListener;
    private Observer<SongInfo> mOnCurrentSongChangedListener;

    public NowPlayingLargeView(Context context) {
        super(context);
        init(context);
    }

    public NowPlayingLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NowPlayingLargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing this view as parent attaches the inflated layout directly under this frame.
        vb = PlayerNowPlayingExpandedBinding.inflate(LayoutInflater.from(context), this);

        // A TextView that uses marquee ellipsizing scrolls only while selected, so these lines can
        // scroll long program names and periods.
        vb.programName.setSelected(true);
        vb.programPeriod.setSelected(true);

        // Listeners are created once so the same instances go to both the add and the remove
        // calls; removing a different instance would leave the original registered.
        mAudioServiceCallback = new AudioServiceCallback();
        mOnProgramNameChangedListener = new OnProgramNameChangeListener();
        mOnCurrentSongChangedListener = new OnCurrentSongChangeListener();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Registration is symmetric. VISIBLE adds the callback and observers, GONE removes them,
        // and INVISIBLE keeps them. observeForever ignores lifecycles, so the GONE branch is what
        // stops updates reaching this view.
        switch (visibility) {
            case VISIBLE:
                // When the audio service does not exist yet, only the LiveData observers are
                // attached, and live/on-demand switches go unheard until the next VISIBLE.
                if (App.getAudioService() != null) {
                    App.getAudioService().addCallback(mAudioServiceCallback);
                }
                App.ctx().nowPlaying().programName.observeForever(mOnProgramNameChangedListener);
                App.ctx().nowPlaying().currentSong.observeForever(mOnCurrentSongChangedListener);
                break;

            case GONE:
                if (App.getAudioService() != null) {
                    App.getAudioService().removeCallback(mAudioServiceCallback);
                }
                App.ctx().nowPlaying().programName.removeObserver(mOnProgramNameChangedListener);
                App.ctx().nowPlaying().currentSong.removeObserver(mOnCurrentSongChangedListener);
                break;

            case INVISIBLE:
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Each time the view becomes visible, its panes are chosen again from the service's
        // current live mode.
        switch (visibility) {
            case VISIBLE:
                updateVisibility(App.getAudioService().isLiveMode());
                break;

            case INVISIBLE:
            case GONE:
                break;

            default:
                // Any value other than the three visibility constants is logged as a
                // should-never-happen case.
                Log.wtf(TAG, "onVisibilityChanged: " + visibility);
        }
    }

    /**
     * Binds the table to a station. It builds an adapter, colours the timeline header from that
     * station's configuration, scrolls to the current time, and then nudges the table back over a
     * short animation.
     */
    void setupSchedule(Station station) {

        // Objects.equals also counts two nulls as equal, so repeating a call for the same station
        // does nothing.
        if (Objects.equals(station, mStation)) {
            return;
        }
        mStation = station;

        TableAdapter adapter = new TableAdapter(vb.scheduleView, station, new ProgramDataProvider(App.getStationsService()));

        // The repository comes from the Hilt entry point declared at the end of this class.
        ConfigurationRepo retrieveConfigRepo = EntryPointAccessors.fromApplication(getContext(), Injection.class).getConfigurationRepo();
        Configuration conf = retrieveConfigRepo
                .getConfigurationForStation(station.getId());
        TableHeader header = vb.scheduleView.getHeader();
        header.setBackgroundColor(conf.getNowPlayingScheduleTimelineBgColor());
        header.setScaleColor(conf.getNowPlayingScheduleTimelineScaleColor());
        header.setTextColor(conf.getNowPlayingScheduleTimelineTextColor());
        header.setPointerColor(conf.getNowPlayingScheduleTimelineCurrTimeMarkerColor());

        vb.scheduleView.setAdapter(adapter);
        if (!vb.scheduleView.isInitialized()) {
            vb.scheduleView.invalidateTable();
        }
        vb.scheduleView.scrollToCurrentPosition();

        // Emits 20 ticks on the main thread, the first at once and then one every 100 ms, so the
        // last arrives at 1900 ms. Each tick posts a scroll of 20 px toward the start, 400 px in
        // all.
        Observable.intervalRange(0, 20, 0, 100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    vb.scheduleView.post(() -> {
                        vb.scheduleView.scrollBy(-20, 0);
                    });
                    vb.scheduleView.postInvalidate();
                });
    }

    /**
     * Shows the live layout, then decides the table again from the live station. The table shows
     * only when the schedule view is enabled and the live source is neither null nor "None" in any
     * letter case.
     */
    void onLive() {
        updateVisibility(true);

        final Station station = NowPlayingService.identifyLiveStation();
        final String source = station.getScheduleLiveSource();
        final boolean sourceDefined = source != null && !source.equalsIgnoreCase("None");
        final boolean displayingTableSchedule = (NowPlayingService.isScheduleViewShowing() && sourceDefined);

        // This call overrides the table choice updateVisibility just made. For example, a source
        // of "none" hides the table even though updateVisibility had shown it and bound it.
        Ui.setDisplaying(vb.scheduleView, displayingTableSchedule);
    }

    /**
     * A null segment keeps the previous on-demand text but still switches the panes to on-demand.
     */
    void onOnDemand(Segment segment) {
        if (segment != null) {
            setNowPlayingText(segment.getTitle());
        }
        updateVisibility(false);
    }

    /**
     * Live with the program panel enabled shows the panel and hides the table. Live with it
     * disabled shows the table and binds it to the live station. Not live hides both panes and
     * shows the on-demand text.
     */
    void updateVisibility(boolean isLive) {

        final boolean programPanelEnabled  = NowPlayingService.isProgramPanelEnabled();

        final boolean isDisplayingTableSchedule = isLive && !programPanelEnabled;
        final boolean isDisplayingProgramPanel = isLive && programPanelEnabled;

        Ui.setDisplaying(vb.scheduleView,isDisplayingTableSchedule);
        Ui.setDisplaying(vb.nowPlayingProgramPane, isDisplayingProgramPanel);

        Ui.setDisplaying(vb.onDemandPlayingTextView, !isLive);

        if (isDisplayingTableSchedule) {
            setupSchedule(NowPlayingService.identifyLiveStation());
        }
    }

    void setNowPlayingText(CharSequence text) {
        vb.onDemandPlayingTextView.setText(text);
    }

    void setNowPlayingTextLive(CharSequence nowPlayingTitle) {
        vb.programName.setText(nowPlayingTitle);
    }

    private class OnCurrentSongChangeListener implements Observer<SongInfo> {
        @Override
        public void onChanged(SongInfo s) {
            // A null song clears both lines. This observer and the live program name path both
            // write programName, so whichever fires last sets the text.
            vb.programName.setText(s == null ? "" : s.programName);
            vb.programPeriod.setText(s != null ? s.programPeriod : "");
        }
    }

    private class AudioServiceCallback implements com.calravel.pra.player.Player.Callback {

        @Override
        public void onSwitchToLive(Station station) {
            onLive();
        }

        @Override
        public void onSwitchToOnDemand(Segment segment) {
            onOnDemand(segment);
        }
    }

    private class OnProgramNameChangeListener implements Observer<String> {
        @Override
        public void onChanged(String s) {
            // In live mode the name goes to the program line; otherwise it replaces the on-demand
            // text.
            if (App.getAudioService().isLiveMode()) {
                setNowPlayingTextLive(s);
            } else {
                setNowPlayingText(s);
            }
        }
    }

    /**
     * Hilt entry point in the singleton component, through which setupSchedule obtains the
     * ConfigurationRepo.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    interface Injection {
        ConfigurationRepo getConfigurationRepo();
    }

}
