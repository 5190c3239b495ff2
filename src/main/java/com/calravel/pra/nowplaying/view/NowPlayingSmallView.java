/*
 * Collapsed now-playing strip that shows a title line above a now-playing text. It follows the
 * shared program name while its window is visible. Every text update first recomputes the title
 * from the audio service's mode and the live station: a TV on-air string for PBSSchedule stations,
 * a radio on-air string for other stations, or an on-demand title.
 */
package com.calravel.pra.nowplaying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.solvevia.android.app.Res;
import com.solvevia.android.util.Ui;
import com.solvevia.lang.LangUtils;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.nowplaying.model.NowPlayingService;

public class NowPlayingSmallView extends LinearLayout {
    private static final String TAG = "NowPlayingSmallView";
    private TextView mNowPlayingTextView;
    private TextView mNowPlayingTitleTextView;
    @Nullable private OnProgramNameChangeListner mOnProgramNameChangedListener;

    public NowPlayingSmallView(Context context) {
        super(context);
        init();
    }

    public NowPlayingSmallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NowPlayingSmallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.player__now_playing_collapsed, this);
        mNowPlayingTextView = Ui.find(this, R.id.nowPlayingTextView);
        mNowPlayingTitleTextView = Ui.find(this, R.id.onAirNowTextView);
        mOnProgramNameChangedListener = new OnProgramNameChangeListner();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // The observer is attached on VISIBLE and detached on GONE. INVISIBLE matches no case, so
        // the observer stays attached.
        switch (visibility) {
            case VISIBLE: {
                App.ctx().nowPlaying().programName.observeForever(mOnProgramNameChangedListener);
                break;
            }

            case GONE: {
                App.ctx().nowPlaying().programName.removeObserver(mOnProgramNameChangedListener);
                break;
            }
        }
    }

    /**
     * An empty or null title hides the title view and leaves its previous text in place; a
     * non-empty title is set and shown.
     */
    void setNowPlayingTitleText(String title) {
        boolean hasOnAirText = LangUtils.isNotEmpty(title);
        if (hasOnAirText) {
            mNowPlayingTitleTextView.setText(title);
        }
        Ui.setDisplaying(mNowPlayingTitleTextView, hasOnAirText);
    }

    void setNowPlayingText(CharSequence text) {
        // The title is refreshed on each text change, so it follows switches between live and
        // on-demand and between stations.
        updateOnAirTitle();
        mNowPlayingTextView.setText(text);
    }

    private class OnProgramNameChangeListner implements Observer<String> {
        @Override
        public void onChanged(@Nullable String s) {
            setNowPlayingText(s);
        }
    }

    private void updateOnAirTitle() {
        String title;

        if (App.getAudioService().isLiveMode()) {
            Station station = NowPlayingService.identifyLiveStation();

            if (station != null && "PBSSchedule".equalsIgnoreCase(station.getScheduleLiveSource())) {
                // tv
                String onAirText = Res.str(R.string.tv_station_on_air_text);
                // The format string is checked before String.format so that an empty resource
                // yields an empty title, and a null station name is passed as empty text.
                title = LangUtils.isEmpty(onAirText) ? "" : String.format(onAirText, Strings.nullToEmpty(station.getName()));

            } else if (station != null) {
                title = Res.str(R.string.radio_station_on_air_text, Strings.nullToEmpty(station.getName()));
            } else {
                // unknown station
                title = Res.str(R.string.radio_station_on_air_text, "");
            }

        } else {
            // Outside live mode the title is the fixed on-demand title, whatever the station.
            title = Res.str(R.string.nowplaying_ondemand_title);
        }

        setNowPlayingTitleText(title);
    }
}
