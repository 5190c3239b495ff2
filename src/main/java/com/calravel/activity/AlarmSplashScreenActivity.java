/*
 * Shows a fullscreen screen with the alarm time and the current clock, and leaves it either for
 * live playback or for the main screen. It listens for the local broadcast action
 * "time-service-alarm". When that arrives, or when the alarm time has already passed,
 * openLiveScreen starts the selected live station unless audio is already playing, then closes the
 * screen. Tapping the cancel panel turns the alarm off and opens MainActivity instead. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.calravel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;

import java.util.Date;

/**
 * Alarm splash screen activity
 */
public class AlarmSplashScreenActivity extends BaseActivity {

    /**
     * Any broadcast matching the registered filter ends the splash screen; the intent's contents
     * are not read.
     */
    private class AlarmUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            openLiveScreen();
        }
    }

    /**
     * Extra key whose value initPage reads back and casts to a Date.
     */
    public static final String ALARM_TIME = "alarmDate";
    private static String TAG = "AlarmSplashScreenActivity";

    private BroadcastReceiver alarmUpdateReceiver = new AlarmUpdateReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alarm_splash_screen);

        initPage();
        initCancelHandler();

        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach it. The same receiver instance is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(alarmUpdateReceiver,
                         new IntentFilter("time-service-alarm"));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The clock text is set, not ticking, so it is refreshed each time the screen returns to
        // the foreground.
        updateCurrentTime();
    }

    private void initPage() {
        if (getIntent().getExtras() != null) {
            Date alarmTimeDate = (Date) getIntent().getExtras().get(ALARM_TIME);
            Date now = new Date();
            // An alarm time already in the past skips the wait and goes straight to live playback;
            // the alarm time is still written to its view afterwards.
            if (alarmTimeDate.before(now)) {
                Log.d(TAG, "Alarm time expired: " + alarmTimeDate);
                openLiveScreen();
            }
            TextView alarmTime = (TextView) findViewById(R.id.alarm_time);
            alarmTime.setText(TimeUtils.getAlarmTimeFormat().format(alarmTimeDate));
        }

        updateCurrentTime();
    }

    private void updateCurrentTime() {
        Date now = new Date();
        TextView currentTime = (TextView) findViewById(R.id.current_time);
        currentTime.setText(TimeUtils.getCurrentTimeFormat().format(now));
    }

    private void initCancelHandler() {
        RelativeLayout cancelPanel = (RelativeLayout) findViewById(R.id.cancel_panel);
        cancelPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the alarm off through the time service, then replaces this screen with
                // MainActivity.
                App.ctx().getTimeService().disableAlarm();
                Intent i = new Intent(AlarmSplashScreenActivity.this, MainActivity.class);
                startActivity(i);
                AlarmSplashScreenActivity.this.finish();
            }
        });
    }

    public void openLiveScreen() {
        // Audio that is already playing is left untouched. With no selected station nothing
        // starts, but the screen still finishes.
        if (!App.getAudioService().isPlaying()) {
            Station stream = getSelectedStream();
            if (stream != null) {
                App.getAudioService().setLiveData(stream, true);
                App.getAudioService().playLive();
            }
        }
        this.finish();
    }

    @Nullable
    private Station getSelectedStream() {
        return getModel().getLiveSelectedStation();
    }
}
