/*
 * Collapsed now-playing strip with two lines: an "on air" title chosen from the playback mode and
 * the live station, and the current program name below it. It observes the shared program name
 * only while its window is visible. Each change recomputes the title first and then sets the
 * program text.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.rbm.data.Station;

public class NowPlayingSmallView extends LinearLayout {

    private static final String TAG = "NowPlayingSmallView";

    private TextView mNowPlayingTextView;
    private TextView mNowPlayingTitleTextView;

    /**
     * One instance serves both observeForever and removeObserver, so removal finds the registered
     * observer.
     */
    private OnProgramNameChangeListner mOnProgramNameChangedListener;

    public NowPlayingSmallView(Context context) {
        super(context);
        init();
    }

    public NowPlayingSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NowPlayingSmallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.player__now_playing_collapsed, this);
        mNowPlayingTextView = Ui.find(this, R.id.nowPlayingTextView);
        mNowPlayingTitleTextView = Ui.find(this, R.id.onAirNowTextView);
        mOnProgramNameChangedListener = new OnProgramNameChangeListner();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // VISIBLE subscribes, GONE unsubscribes, and INVISIBLE keeps the subscription.
        switch (visibility) {
            case VISIBLE:
                App.ctx().nowPlaying().programName.observeForever(mOnProgramNameChangedListener);
                break;
            case GONE:
                App.ctx().nowPlaying().programName.removeObserver(mOnProgramNameChangedListener);
                break;
            case INVISIBLE:
                break;
        }
    }

    void setNowPlayingTitleText(String nowPlayingTitle) {
        // A null or empty title hides the title view and leaves its old text in place; a non-empty
        // title is set and shown.
        final boolean displaying = LangUtils.isNotEmpty(nowPlayingTitle);
        if (displaying) {
            mNowPlayingTitleTextView.setText(nowPlayingTitle);
        }
        Ui.setDisplaying(mNowPlayingTitleTextView, displaying);
    }

    void setNowPlayingText(CharSequence text) {
        updateOnAirTitle();
        mNowPlayingTextView.setText(text);
    }

    /**
     * In live mode, a station whose live source is "PBSSchedule" (in any letter case) gets the TV
     * on-air format, other stations get the radio format with their name, and no station gets the
     * radio format with an empty name. On-demand mode uses a fixed title.
     */
    private void updateOnAirTitle() {
        final String title;
        if (App.getAudioService().isLiveMode()) {
            Station station = NowPlayingService.identifyLiveStation();

            if (station != null && "PBSSchedule".equalsIgnoreCase(station.getScheduleLiveSource())) {
                String result = Res.str(R.string.tv_station_on_air_text);
                // If the TV format string resolves empty, the title becomes empty and
                // setNowPlayingTitleText hides the view.
                if (LangUtils.isNotEmpty(result)) {
                    title = String.format(result, Strings.nullToEmpty(station.getName()));
                } else {
                    title = "";
                }
            } else if (station != null) {
                // A null station name is passed as an empty string rather than null.
                title = Res.str(R.string.radio_station_on_air_text, station.getName() != null ? station.getName() : "");
            } else {
                title = Res.str(R.string.radio_station_on_air_text, "");
            }
        } else {
            title = Res.str(R.string.nowplaying_ondemand_title);
        }

        setNowPlayingTitleText(title);
    }

    private class OnProgramNameChangeListner implements Observer<String> {
        @Override
        public void onChanged(String nowPlayingTitle) {
            setNowPlayingText(nowPlayingTitle);
        }
    }

}
