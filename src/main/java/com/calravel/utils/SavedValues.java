/*
 * Keeps small pieces of app state (timestamps, counters, flags, login details, app version) in one
 * private SharedPreferences file named by PREFS. The handle lives in a static field set by
 * setContext, so setContext must run before any getter or setter, or the call throws
 * NullPointerException. Each value has a key constant and a get/set pair, and getters return a
 * fixed default when the key was never written.
 */
package com.calravel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravel.rbm.data.Station;

public class SavedValues {
	public static final String PREFS = "SelfExpPrefs";
	private static SharedPreferences mySharedPreferences;

	/**
	 * Replaces the shared handle on each call; MODE_PRIVATE keeps the file readable only by this
	 * app.
	 */
	public static void setContext(Context context) {
		SavedValues.mySharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static final String LARGE_VISUAL_PLAY_TIME = "large_visual_play_time";
	/**
	 * Stores one value per station by appending the station id to the key, e.g. id 7 gives
	 * large_visual_play_time7. Unlike the other setters it uses apply, which updates memory at
	 * once but writes to disk asynchronously.
	 */
	public static void setLargeVisualPlayTime(Station station, long playTime){
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(LARGE_VISUAL_PLAY_TIME+station.getId(), playTime);
		editor.apply();
	}

	public static long getLargeVisualPlayTime(Station station){
		// Returns 0 for a station never recorded; the key is built exactly as in the setter, so
		// both must change together.
		return mySharedPreferences.getLong(LARGE_VISUAL_PLAY_TIME+station.getId(), 0);
	}
	
	/** Update Station Info Time key */
	public static final String UPDATE_STATION_INFO_TIME = "update_station_info_time";
	/**
	 * The Long parameter is unboxed for putLong, so passing null throws NullPointerException;
	 * commit writes synchronously on the calling thread.
	 */
	public static void setStationInfoUpdateTime(Long infoUpdateTime) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(UPDATE_STATION_INFO_TIME, infoUpdateTime);
		editor.commit();
	}
	public static Long getStationInfoUpdateTime() {
		return mySharedPreferences.getLong(UPDATE_STATION_INFO_TIME, 0);
	}

	/** Go To Background Time */
	public static final String GO_TO_BACKGROUND_TIME = "go_to_background_time";
	public static void setGoToBackgroundTime(Long backgroundTime) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(GO_TO_BACKGROUND_TIME, backgroundTime);
		editor.commit();
	}
	public static long getGoToBackgroundTime() {
		return mySharedPreferences.getLong(GO_TO_BACKGROUND_TIME, 0);
	}

	/** Member Card Showed */
	public static final String MEMBER_CARD_SHOWED = "member_card_showed";
	public static void setMemberCardShowed(boolean value) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(MEMBER_CARD_SHOWED, value);
		editor.commit();
	}
	public static boolean getMemberCardShowed() {
		return mySharedPreferences.getBoolean(MEMBER_CARD_SHOWED, false);
	}

	/** Missed times */
	public final static String MISSED_TIMES = "missed_times";  
	public static int getMissedTimes() {
		return mySharedPreferences.getInt(MISSED_TIMES, 0);
	}
	public static void setMissedTimes(int times) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(MISSED_TIMES, times);
		editor.commit();
	}	
	
	public static final String FIRST_START = "first_start";
	public static void setFirstStart(boolean value) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(FIRST_START, value);
		editor.commit();
	}
	/**
	 * Defaults to true, so a fresh install reads as a first start until setFirstStart(false) is
	 * stored.
	 */
	public static boolean isFirstStart() {
		return mySharedPreferences.getBoolean(FIRST_START, true);
	}

	public static final String RATE_DIALOG_LAST_SHOW_TIME = "rate_dialog_last_show_time";
	public static void setRateDialogLastShowTime(Long counter) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(RATE_DIALOG_LAST_SHOW_TIME, counter);
		editor.commit();
	}
	public static Long getRateDialogLastShowTime() {
		return mySharedPreferences.getLong(RATE_DIALOG_LAST_SHOW_TIME, 0);
	}

	public static final String RATE_DIALOG_COUNTER = "rate_dialog_counter";
	public static void setRateDialogCounter(int counter) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(RATE_DIALOG_COUNTER, counter);
		editor.commit();
	}
	public static int getRateDialogCounter() {
		return mySharedPreferences.getInt(RATE_DIALOG_COUNTER, 0);
	}

	public static final String APP_VERSION = "app_version";
	public static void setAppVersion(String counter) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(APP_VERSION, counter);
		editor.commit();
	}
	/**
	 * Returns "0" rather than null when no version has been saved.
	 */
	public static String getAppVersion() {
		return mySharedPreferences.getString(APP_VERSION, "0");
	}


	public static final String FACEBOOK_USER_ID = "facebook_user_id";
	public static void setFacebookUserId(String id) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(FACEBOOK_USER_ID, id);
		editor.commit();
	}
	public static String getFacebookUserId() {
		return mySharedPreferences.getString(FACEBOOK_USER_ID, "");
	}


	public static final String USER_LOGIN = "user_login";
	public static void setUserLogin(String login) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(USER_LOGIN, login);
		editor.commit();
	}
	/**
	 * Login and password getters return an empty string when unset, so callers must test for
	 * emptiness rather than null.
	 */
	public static String getUserLogin() {
		return mySharedPreferences.getString(USER_LOGIN, "");
	}

	/**
	 * This key is private, unlike the others, so the value is reachable only through this pair of
	 * methods.
	 */
	private static final String USER_PSWD = "user_pswd";
	public static void setUserPassword(String password) {
		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(USER_PSWD, password);
		editor.commit();
	}
	public static String getUserPassword() {
		return mySharedPreferences.getString(USER_PSWD, "");
	}
		
}
