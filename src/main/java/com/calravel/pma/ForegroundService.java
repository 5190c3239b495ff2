/*
 * Foreground service started through startForeground. On every start command it registers itself
 * with the media notification manager singleton before the base handling. When the app task is
 * removed, it stops audio, disconnects the remote, stops itself and closes the app.
 */
package com.calravel.pma;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.calravel.App;
import com.calravel.app.BaseService;
import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;

public class ForegroundService extends BaseService {

    @SuppressWarnings("unused")
    private static final String TAG = "ForegroundService";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PmaMediaNotificationManager.getInstance()
                .setService(this);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        App.getAudioService().stop();
        App.getAudioService().disconnectRemote();
        stopSelf();
        App.close();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * ContextCompat calls startForegroundService on Android 8.0 and later, and startService on
     * earlier versions.
     */
    public static void startForeground(Context ctx) {
        ContextCompat.startForegroundService(ctx,
                new Intent(ctx, ForegroundService.class));
    }

}
