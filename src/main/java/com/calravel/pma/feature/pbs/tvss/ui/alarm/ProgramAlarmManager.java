/*
 * Keeps reminders for upcoming programs: each reminder is a title, a fire time ten minutes before
 * the program starts, and a station name, kept in an in-memory set that is mirrored to a private
 * file. The constructor loads the file, drops reminders whose time has passed, and subscribes to
 * the alarm manager's signals. Enabling or disabling a reminder schedules or cancels a signal
 * carrying the title and station, updates the set, and rewrites the file. When a signal arrives,
 * its parameters become a high-priority notification that opens the app's initial activity.
 */
package com.calravel.pma.feature.pbs.tvss.ui.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Collections2;
import com.google.common.io.Closeables;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.InitialActivity;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.alarm.app.AlarmManager;
import com.calravel.pma.alarm.app.Signal;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pra.player.NotificationHelper;
import com.calravel.rbm.data.Station;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.threeten.bp.Instant;

/**
 * Stores reminders keyed by title, fire time and station; setAllAlarms re-registers every stored
 * reminder with the alarm manager.
 */
public class ProgramAlarmManager {

    private static final String TAG = "ProgramAlarmManager";
    private static final String ALARMS_FILE_NAME = "alarms";
    private static final String PROGRAM_TITLE = "program_title";
    private static final String STATION_NAME = "station_name";
    private static final int TIME_TO_ALARM_MINUTES = 10;
    private final Context context;
    /**
     * Reminders whose fire time has not passed at load time; this is the set written to the alarms
     * file.
     */
    private final Set<AlarmNotification> mAlarms = new HashSet<>();
    private final AlarmManager alarmManager;

    public ProgramAlarmManager(Context context, AlarmManager alarmManager) {
        this.context = context;
        // initAlarms runs before alarmManager is assigned; it only touches the file and the set,
        // never the alarm manager.
        initAlarms();

        this.alarmManager = alarmManager;
        this.alarmManager.signals().subscribe(this::handlePbsScheduleAlarm);
    }

    private void initAlarms() {
        if (!getFile().exists()) {
            return;
        }

        Set<AlarmNotification> fileAlarms = readFromFile();
        // A reminder is kept only if its fire time is still after now.
        Collection<AlarmNotification> actualAlarms = Collections2.filter(fileAlarms, AlarmNotification::isActual);

        mAlarms.clear();
        mAlarms.addAll(actualAlarms);
        if (!actualAlarms.equals(fileAlarms)) {
            updateFile();
        }
    }

    private void updateFile() {
        try {
            // The whole set is written again on every change, replacing the old file. If the file
            // cannot be opened, the set stays in memory only.
            getFile().delete();
            serialize((Serializable) mAlarms, context.openFileOutput(ALARMS_FILE_NAME, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
        }
    }

    private Set<AlarmNotification> readFromFile() {
        Set<AlarmNotification> deserialize;
        try {
            // The file holds one serialized object, the HashSet from updateFile.
            deserialize = deserialize(context.openFileInput(ALARMS_FILE_NAME));
        } catch (FileNotFoundException e) {
            return Collections.emptySet();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "File corrupted or outdated.", e);
            getFile().delete();
            return Collections.emptySet();
        }
        return deserialize;
    }

    /**
     * Write errors are printed and not passed on, so callers cannot tell whether the save worked.
     */
    private static void serialize(Serializable obj, FileOutputStream fos) {
        try (ObjectOutput out = new ObjectOutputStream(fos)) {
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Closeables.close(fos, true);
        } catch (IOException e) {
        }
    }

    /**
     * The cast to T is unchecked; a ClassCastException would only show up where the caller uses
     * the result.
     */
    private static <T> T deserialize(FileInputStream fis) throws IOException, ClassNotFoundException {
        try (ObjectInputStream inputStream = new ObjectInputStream(fis)) {
            return (T) inputStream.readObject();
        } finally {
            Closeables.closeQuietly(fis);
        }
    }

    private File getFile() {
        return context.getFileStreamPath(ALARMS_FILE_NAME);
    }

    public void setAllAlarms() {
        for (AlarmNotification notification : mAlarms) {
            setAlarm(notification);
        }
    }

    public boolean hasAlarm(final Listing program) {
        // Builds a lookup key the same way setAlarmEnabled does, using the current station. A
        // reminder saved under another station does not match.
        AlarmNotification tmp = new AlarmNotification(program.title, program.dateTime.minusMinutes(TIME_TO_ALARM_MINUTES), getStationName());
        return mAlarms.contains(tmp);
    }

    /**
     * Returns false for a null listing or a program starting under ten minutes from now, and true
     * once the reminder is set or removed. For example, at 19:55 a 20:00 program is refused
     * because 20:00 is before 20:05, while a 20:30 program gets a reminder at 20:20.
     */
    public boolean setAlarmEnabled(final Listing listing, boolean enabled) {

        if (listing == null) {
            return false;
        }

        final DateTime earliestAlarmableStart = DateTime.now().plusMinutes(TIME_TO_ALARM_MINUTES);
        if (listing.dateTime.isBefore(earliestAlarmableStart)) {
            return false;
        }

        final AlarmNotification tmp = new AlarmNotification(listing.title, listing.dateTime.minusMinutes(TIME_TO_ALARM_MINUTES), getStationName());
        if (enabled) {
            enableAlarm(tmp);
        } else {
            disableAlarm(tmp);
        }

        return true;
    }

    private String getStationName() {
        // Uses the station now playing in the audio service, or the model's primary station when
        // none is set.
        final Station station = App.getAudioService().getStation();
        return station != null ? station.getName() : App.ctx().model().getPrimaryStation().getName();
    }

    public void enableAlarm(final AlarmNotification alarm) {
        setAlarm(alarm);
        mAlarms.add(alarm);
        updateFile();
    }

    public void disableAlarm(final AlarmNotification alarm) {
        cancelAlarm(alarm);
        mAlarms.remove(alarm);
        updateFile();
    }

    /**
     * The signal fires at the reminder's time (program start minus ten minutes) as an
     * epoch-millisecond instant.
     */
    private void setAlarm(AlarmNotification alarm) {
        Signal signal = createSignal(alarm);
        long millis = alarm.dateTime.getMillis();
        signal.schedule(Instant.ofEpochMilli(millis));
    }

    private void cancelAlarm(final AlarmNotification alarm) {
        // Cancels a newly built signal with the same title and station parameters, not a stored
        // reference to the scheduled one.
        createSignal(alarm).cancel();
    }

    private Signal createSignal(AlarmNotification alarm) {
        return alarmManager.createSignal()
                .putParam(PROGRAM_TITLE, alarm.title)
                .putParam(STATION_NAME, alarm.station);
    }

    public static class AlarmNotification implements Serializable {
        public final String title;
        public final DateTime dateTime;
        public final String station;

        private AlarmNotification(String title, DateTime dateTime, String stationName) {
            this.title = title;
            this.dateTime = dateTime;
            this.station = stationName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AlarmNotification that = (AlarmNotification) o;

            return Objects.equal(this.title, that.title) &&
                    Objects.equal(this.dateTime, that.dateTime) &&
                    Objects.equal(this.station, that.station);
        }

        @Override
        public int hashCode() {
            // Hashes only title and time; equals also compares station, so reminders that differ
            // only by station fall in the same bucket but stay distinct.
            return Objects.hashCode(title, dateTime);
        }

        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("title", title)
                    .add("dateTime", dateTime)
                    .add("stationName", station)
                    .toString();
        }

        public static boolean isActual(AlarmNotification alarmNotification) {
            return alarmNotification.dateTime.isAfterNow();
        }
    }

    private void handlePbsScheduleAlarm(final Signal signal) {
        Intent intent = new Intent(context, InitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // orElseThrow fails if a signal arrives without the title or station parameter.
        String title = signal.getParam(PROGRAM_TITLE).orElseThrow();
        String station = signal.getParam(STATION_NAME).orElseThrow();

        // An empty station name falls back to the primary station's name in the notification text.
        if (!LangUtils.isNotEmpty(station)) {
            station = App.ctx().model().getPrimaryStation().getName();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID")
                .setSmallIcon(NotificationHelper.getAppIconId())
                .setContentTitle(title)
                .setContentText(context.getString(R.string.program_starts_now, station))
                .setContentIntent(pendingIntent)
                .setCategory(Notification.CATEGORY_ALARM)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setAutoCancel(true);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O, a notification is only shown if it has a channel. The channel is created
        // before each notification, which is harmless once it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID", Res.str(R.string.alarm), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("CHANNEL_ID");
        }

        Notification notification = builder.build();
        // DEFAULT_ALL replaces the lights, vibrate and sound defaults set on the builder.
        notification.defaults = Notification.DEFAULT_ALL;
        // The signal's hash code is the notification id, so a signal with the same hash replaces
        // an earlier notification. The signal is cancelled after it has been shown.
        notificationManager.notify(signal.hashCode(), notification);
        signal.cancel();
    }
}
