/*
 * Boot-completed receiver that registers alarms again after the device restarts, because the
 * system drops them on reboot. TimeService.restoreState reschedules the alarm and the sleep timer
 * from settings, and then all program alarms are set. setEnabled turns the receiver component on
 * or off in the package manager.
 */
package com.calravel.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calravel.App;
import com.calravel.utils.LogUtils;

public class StartupReceiver extends BroadcastReceiver {
    public static final String TAG = "StartupReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action delivered here is ignored.
        if (!action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            return;
        }

        // Restore alarms and sleep timer
        App.ctx().getTimeService().restoreState();

        // Setup program alarms
        App.ctx().getProgramAlarmManager().setAllAlarms();

        LogUtils.d(TAG, "#onReceive (System Boot Completed)");
    }

    public static void setEnabled(boolean enabled) {
        Context context = App.ctx();
        ComponentName receiver = new ComponentName(context, StartupReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                receiver,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }
}
