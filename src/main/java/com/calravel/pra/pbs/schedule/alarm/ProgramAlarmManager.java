/*
 * Keeps the set of program reminders the user has switched on and stores it in the private file
 * "alarms" with Java serialization. Each reminder is also registered with the system AlarmManager
 * as a broadcast to AlarmReceiver, ten minutes before the listing starts. The constructor loads
 * the file and drops reminders whose time has passed, and enableAlarm and disableAlarm change the
 * system alarm, the set and the file together. Loading schedules nothing, so setAllAlarms must be
 * called to register the stored reminders.
 */
package com.calravel.pra.pbs.schedule.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.solvevia.lang.LangUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.io.Closeables;
import com.calravel.App;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.pbs.schedule.model.Listing;
import com.calravel.service.AlarmManagers;
import com.calravel.utils.LogUtils;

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

public class ProgramAlarmManager {

    private static final String TAG = "ProgramAlarmManager";

    private static final String ALARMS_FILE_NAME = "alarms";

    public static final String EXTRA_PROGRAM_TITLE = "PROGRAM_TITLE";
    public static final String EXTRA_STATION_NAME = App.keys.extra("STATION_NAME");

    /**
     * Lead time of each reminder before its listing, and also the least time a listing must still
     * be away for setAlarmEnabled to accept it.
     */
    private static final int TIME_TO_ALARM_MINUTES = 10;

    private final Context mContext;
    private final AlarmManager mAlarmManager;
    /**
     * In-memory copy of the stored reminders; each change is followed by updateFile so the file
     * matches it.
     */
    private final Set<AlarmNotification> mAlarms = new HashSet<>();

    public static final String ACTION_PROGRAM_ALARM = "com.calravel.intent.action.PROGRAM_ALARM";

    public ProgramAlarmManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        initAlarms();
    }

    private void initAlarms() {
        if(!getFile().exists()) {
            return;
        }

        Set<AlarmNotification> alarms = readFromFile();

        // STILL_ACTUAL keeps reminders whose trigger time is after now; e.g. one due at 19:50 is
        // dropped when the app starts at 19:55.
        Collection<AlarmNotification> late = Collections2.filter(alarms, AlarmNotification.STILL_ACTUAL);

        mAlarms.clear();
        mAlarms.addAll(late);
        LogUtils.d(TAG, "remained alarm notifications: " + late);

        // Persist again only when outdated alarms were dropped
        if (!late.equals(alarms)) {
            updateFile();
        }
    }

    private void updateFile() {
        try {
            // The old file is deleted first; if opening a new one fails, the exception is
            // swallowed, leaving no file while mAlarms keeps its contents.
            getFile().delete();
            serialize((Serializable) mAlarms, mContext.openFileOutput(ALARMS_FILE_NAME, Context.MODE_PRIVATE));
            LogUtils.d(TAG, "saved: " + mAlarms);
        } catch (FileNotFoundException e) {
        }
    }
    /**
     * A missing file gives an empty set, and so does an unreadable or incompatible file after it
     * is deleted, so a bad file costs the stored reminders but does not stop the manager from
     * being built.
     */
    @NonNull
    private Set<AlarmNotification> readFromFile() {
        try {
            Set<AlarmNotification> alarms = deserialize(mContext.openFileInput(ALARMS_FILE_NAME));
            LogUtils.d(TAG, "read: " + alarms);
            return alarms;
        } catch (FileNotFoundException e) {
            return Collections.emptySet();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "File corrupted or outdated.");
            LogUtils.d(TAG, "Delete file.");
            boolean delete = getFile().delete();
            LogUtils.d(TAG, delete ? "File was deleted." : "File was NOT deleted.");
            return Collections.emptySet();
        }
    }

    /**
     * Write errors are only printed. The stream is then closed a second time with exceptions
     * swallowed, and anything else thrown is rethrown unchecked.
     */
    private static void serialize(Serializable object, FileOutputStream fos) {
        try {
            try ( ObjectOutput oos = new ObjectOutputStream(fos)) {
                oos.writeObject(object);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                Closeables.close(fos, true);
            } catch (IOException e) {
            }
        } catch (Throwable throwable) {
            Throwables.propagate(throwable);
        }
    }
    /**
     * The object read is cast unchecked to the type the caller expects; the quiet close in finally
     * also covers a failure inside the ObjectInputStream constructor, which try-with-resources
     * would not close.
     */
    private static <T> T deserialize(FileInputStream fis) throws IOException, ClassNotFoundException {
        T history = null;
        try {
            try (ObjectInputStream ois = new ObjectInputStream(fis)) {
                history = (T) ois.readObject();
            }
        } finally {
            Closeables.closeQuietly(fis);
        }
        return history;
    }

    private File getFile() {
        return mContext.getFileStreamPath(ALARMS_FILE_NAME);
    }

    /**
     * Registers every stored reminder with the system again; the constructor only loads them.
     */
    public void setAllAlarms() {
        for (AlarmNotification alarm : mAlarms) {
            setAlarm(alarm);
        }
    }

    /**
     * Rebuilds the reminder key from the listing and the current station name, so a reminder set
     * while another station was current is not found.
     */
    public boolean hasAlarm(Listing listing) {
        AlarmNotification alarmNotification = new AlarmNotification(
            listing.title, listing.dateTime.minusMinutes(TIME_TO_ALARM_MINUTES), getStationName());
        return mAlarms.contains(alarmNotification);
    }

    /**
     * Returns false without changing anything for a null item or a listing starting less than ten
     * minutes from now; e.g. at 19:55 a 20:00 listing is refused because 20:00 is before 20:05.
     * Otherwise it returns true, for both on and off.
     */
    public boolean setAlarmEnabled(Listing item, boolean isChecked) {
        if(item == null) {
            return false;
        }
        DateTime afterTenMinutes = DateTime.now().plusMinutes(TIME_TO_ALARM_MINUTES);
        if(item.dateTime.isBefore(afterTenMinutes)) {
            return false;
        }
        AlarmNotification alarmNotification = new AlarmNotification(
            item.title, item.dateTime.minusMinutes(TIME_TO_ALARM_MINUTES), getStationName());
        if(isChecked) {
            enableAlarm(alarmNotification);
        } else {
            disableAlarm(alarmNotification);
        }
        return true;
    }

    private String getStationName() {
        // Uses the station now playing in the audio service, falling back to the primary station
        // when there is none.
        final Station currentStation = App.getAudioService().getStation();
        final Station station = currentStation != null ? currentStation : App.ctx().model().getPrimaryStation();
        return station.getName();
    }

    public void enableAlarm(AlarmNotification alarmNotification) {
        setAlarm(alarmNotification);

        mAlarms.add(alarmNotification);
        updateFile();
    }

    public void disableAlarm(AlarmNotification alarmNotification) {
        // A freshly built PendingIntent can cancel the registered one because matching goes by
        // action, component and data URI, and the URI carries the same title and time.
        mAlarmManager.cancel(createIntent(alarmNotification));

        mAlarms.remove(alarmNotification);
        updateFile();
    }

    private void setAlarm(AlarmNotification alarmNotification) {
        AlarmManagers.set(mAlarmManager, alarmNotification.dateTime.getMillis(), createIntent(alarmNotification));
    }

    /**
     * Each reminder's data URI differs by title and time, so even with request code 0 each one
     * gets its own PendingIntent; extras are not part of that match.
     */
    private PendingIntent createIntent(AlarmNotification alarmNotification) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setAction(ACTION_PROGRAM_ALARM);
        intent.setData(alarmNotification.toUri());
        intent.putExtra(EXTRA_PROGRAM_TITLE, alarmNotification.title);
        intent.putExtra(EXTRA_STATION_NAME, alarmNotification.station);
        return PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    public static class AlarmNotification implements Serializable {

        public static final Predicate<AlarmNotification> STILL_ACTUAL = new Predicate<AlarmNotification>() {
            @Override
            public boolean apply(AlarmNotification alarmNotification) {
                return alarmNotification.dateTime.isAfterNow();
            }
        };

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
            if (this == o) return true;
            if (o == null ||  getClass() != o.getClass()) return false;
            AlarmNotification that = (AlarmNotification) o;
            return Objects.equal(title, that.title) &&
                Objects.equal(dateTime, that.dateTime) &&
                Objects.equal(station, that.station);
        }
        @Override
        public int hashCode() {
            // Leaves out the station, which equals still compares; equal objects always share
            // title and time and so have the same hash.
            return Objects.hashCode(title, dateTime);
        }
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                .add("title", title).add("dateTime", dateTime).add("stationName", station).toString();
        }

        private static final String SCHEME_ALARM = "alarm";
        private static final String KEY_TITLE = "title";
        private static final String KEY_TIME = "time";

        /**
         * Encodes the title and the trigger time in milliseconds as query parameters; the station
         * is left out.
         */
        public Uri toUri() {
            return new Uri.Builder().scheme(SCHEME_ALARM).appendQueryParameter(KEY_TITLE, title)
                .appendQueryParameter(KEY_TIME, String.valueOf(dateTime.getMillis())) .build();
        }

        public static AlarmNotification fromUri(Uri data) {
            LangUtils.require(data != null, "data uri is null");

            String scheme = data.getScheme();
            LangUtils.require(SCHEME_ALARM.equals(scheme), "data uri has invalid scheme \"" + scheme + "\"");

            String title = data.getQueryParameter(KEY_TITLE);
            LangUtils.require(title != null, KEY_TITLE + " is absent");

            String timeString = data.getQueryParameter(KEY_TIME);
            LangUtils.require(timeString != null, KEY_TIME + " is absent");
            Long time = LangUtils.parseLongQuietly(timeString);
            LangUtils.require(time != null, "Illegal time format \"" + timeString + "\"");

            // The station is not in the URI, so the result carries an empty station name.
            return new AlarmNotification(title, new DateTime(time), "");
        }
    }

}
