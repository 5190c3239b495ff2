/*
 * Wraps the preferences file named settings, with each setting a typed Pref field bound to its key
 * and default; the getters and setters read and write through these fields. The constructor stores
 * itself in sInstance, so the most recently created instance is the one getInstance returns, and
 * getInstance creates one from the application only when none exists yet. The list getters and
 * setters copy the list, so a caller's list and the stored one are separate objects. Per-station
 * pre-roll play times are kept outside the typed fields, under keys built from a prefix and the
 * station id.
 */
package com.calravel.configuration;

import android.content.Context;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.SimplePreferences;
import com.calravel.commons.lang.LangUtils;
import com.calravel.dao.CredentialsProvider;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.data.Station;
import com.google.gson.reflect.TypeToken;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's preferences: the brand and selected stations, the station ids of the group and of the user's list,
 * the RBM account, the member login of authenticated content, PBS Passport state, alarm and sleep timer.
 * One instance for the app ({@link #getInstance()}), made by the app's module.
 */
public class SettingsProvider extends SimplePreferences {

    private static final String NAME = "settings";
    /**
     * Prefix of the per-station keys; the station id is appended, so station 12 uses
     * large_visual_play_time12.
     */
    private static final String LARGE_VISUAL_PLAY_TIME = "large_visual_play_time";

    /**
     * Assigned by every constructor call, not only by getInstance.
     */
    private static SettingsProvider sInstance;

    private final PrefInt stationId = prefInt("station_id", 0);
    private final Pref<String> stationName = pref("station_name", String.class, null);
    private final PrefInt selectedStationId = prefInt("selected_station_id", 0);
    /**
     * The TypeToken supplies the full generic type ArrayList<Integer>, which a plain class literal
     * cannot express.
     */
    private final Pref<ArrayList<Integer>> allStationIds = pref("all_station_ids", new TypeToken<ArrayList<Integer>>() {}.getType(), new ArrayList<>());
    private final Pref<ArrayList<Integer>> groupStationIds = pref("group_station_ids", new TypeToken<ArrayList<Integer>>() {}.getType(), new ArrayList<>());

    private final Pref<String> rbmLogin = pref("rbm_login", String.class, null);
    private final Pref<String> rbmPassword = pref("rbm_password", String.class, null);
    private final Pref<String> userLogin = pref("user_login", String.class, null);
    private final Pref<String> userPassword = pref("user_password", String.class, null);

    private final Pref<String> pbsCovePassportAuthorizedEmail = pref("pbs_cove_passport_authorized_email", String.class, null);
    private final PrefLong pbsMvaultLastRequestTime = prefLong("pbs_mvault_last_request_time", 0);
    /**
     * Kept as the text of a ZonedDateTime, or null when cleared.
     */
    private final Pref<String> pbsMvaultExpirationTime = pref("pbs_mvault_expiration_time", String.class, null);
    private final Pref<Boolean> pbsMvaultExpirationPromptShown = pref("pbs_mvault_expiration_prompt_shown", Boolean.class, false);

    private final Pref<Boolean> alarmEnabled = pref("alarm_enabled", Boolean.class, false);
    /**
     * 0 stands for no alarm; getAlarmTime maps it back to null.
     */
    private final PrefLong alarmTime = prefLong("alarm_time", 0);
    private final Pref<Boolean> sleepTimerEnabled = pref("sleep_timer_enabled", Boolean.class, false);
    /**
     * Public, so callers use this Pref directly; the class has no accessor methods for it.
     */
    public final PrefLong sleepTimerTime = prefLong("sleep_timer_time", 0);

    /**
     * Defaults to true; nothing in this class sets it to false.
     */
    private final Pref<Boolean> firstStart = pref("first_start", Boolean.class, true);

    public SettingsProvider(Context context) {
        super(context, NAME);
        sInstance = this;
    }

    public static synchronized SettingsProvider getInstance() {
        // The constructor assigns sInstance itself, so the new object need not be kept here.
        if (sInstance == null) new SettingsProvider(BaseApp.getInstance());
        return sInstance;
    }

    public int getStationId() {
        return stationId.get();
    }

    public void setStationId(int id) {
        stationId.set(id);
    }

    public void setStationName(String name) {
        stationName.set(name);
    }

    public int getSelectedStationId() {
        return selectedStationId.get();
    }

    public void setSelectedStationId(int id) {
        selectedStationId.set(id);
    }

    /** The ids of all stations the user has, in their order: the group's and the ones the user added. */
    public ArrayList<Integer> getAllStationIds() {
        // Returns a copy, so changing it does not affect the stored value until setAllStationIds
        // is called.
        return new ArrayList<>(allStationIds.get());
    }

    public void setAllStationIds(List<Integer> ids) {
        allStationIds.set(new ArrayList<>(ids));
    }

    /** The ids of the station group as last loaded from RBM. */
    public ArrayList<Integer> getGroupStationIds() {
        return new ArrayList<>(groupStationIds.get());
    }

    public void setGroupStationIds(List<Integer> ids) {
        groupStationIds.set(new ArrayList<>(ids));
    }

    /** The RBM account made by the registration, or null. */
    public Credentials restoreCreds() {
        final String login = rbmLogin.get();
        // Returns null unless LangUtils.isNotEmpty accepts the login; the password is read without
        // a check.
        return LangUtils.isNotEmpty(login) ? new Credentials(login, rbmPassword.get()) : null;
    }

    public void storeCreds(Credentials credentials) {
        // A null argument clears both login and password.
        rbmLogin.set(credentials != null ? credentials.username : null);
        rbmPassword.set(credentials != null ? credentials.password : null);
    }

    /** The RBM account, for the requests that need it (bookmarks). */
    public CredentialsProvider getCredentialsProvider() {
        // Each call reads the current preferences, so the provider sees later storeCreds changes.
        return new CredentialsProvider() {
            @Override
            public boolean isValidCredentials() {
                return LangUtils.isNotEmpty(getLogin()) && LangUtils.isNotEmpty(getPassword());
            }

            @Override
            public String getLogin() {
                return rbmLogin.get();
            }

            @Override
            public String getPassword() {
                return rbmPassword.get();
            }
        };
    }

    /** The member login of the authenticated (members only) content. */
    public String getUserLogin() {
        return userLogin.get();
    }

    public void setUserLogin(String login) {
        userLogin.set(login);
    }

    public String getUserPassword() {
        return userPassword.get();
    }

    public void setUserPassword(String password) {
        userPassword.set(password);
    }

    public String getPbsCovePassportAuthorizedEmail() {
        return pbsCovePassportAuthorizedEmail.get();
    }

    public void setPbsCovePassportAuthorizedEmail(String email) {
        pbsCovePassportAuthorizedEmail.set(email);
    }

    public long getPbsMvaultLastRequestTime() {
        return pbsMvaultLastRequestTime.get();
    }

    public void setPbsMvaultLastRequestTime(long time) {
        pbsMvaultLastRequestTime.set(time);
    }

    public void setPbsMvaulExpirationTime(ZonedDateTime time) {
        // Stored as the text of toString, which ZonedDateTime.parse reads back; null clears it.
        pbsMvaultExpirationTime.set(time != null ? time.toString() : null);
    }

    public boolean isPbsMvaulExpirationPromptShown() {
        return LangUtils.booleanValue(pbsMvaultExpirationPromptShown.get());
    }

    public void setPbsMvaulExpirationPromptShown(boolean shown) {
        pbsMvaultExpirationPromptShown.set(shown);
    }

    public boolean isAlarmEnabled() {
        return LangUtils.booleanValue(alarmEnabled.get());
    }

    public void setAlarmEnabled(boolean enabled) {
        alarmEnabled.set(enabled);
    }

    /** The alarm's time, or null when none was set. */
    public Date getAlarmTime() {
        final long time = alarmTime.get();
        // 0 means unset, so a Date at exactly the epoch also reads back as null.
        return time != 0 ? new Date(time) : null;
    }

    public void setAlarmTime(Date date) {
        // Null stores 0, the unset marker.
        alarmTime.set(date != null ? date.getTime() : 0L);
    }

    public boolean isSleepTimerEnabled() {
        return LangUtils.booleanValue(sleepTimerEnabled.get());
    }

    public void setSleepTimerEnabled(boolean enabled) {
        sleepTimerEnabled.set(enabled);
    }

    /** When the large visual (pre-roll) of the station was last played. */
    public long getLargeVisualPlayTime(Station station) {
        // Returns 0 when the station has no recorded play; reads straight from the preferences
        // under the station's own key.
        return getPrefs().getLong(LARGE_VISUAL_PLAY_TIME + station.getId(), 0);
    }

    public void setLargeVisualPlayTime(Station station, long time) {
        // apply writes to disk in the background, while the new value is visible to
        // getLargeVisualPlayTime at once.
        getPrefs().edit().putLong(LARGE_VISUAL_PLAY_TIME + station.getId(), time).apply();
    }

    public boolean isFirstStart() {
        return LangUtils.booleanValue(firstStart.get());
    }
}
