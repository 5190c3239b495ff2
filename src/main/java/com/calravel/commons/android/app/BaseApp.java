/*
 * Application base class that publishes itself as a process-wide singleton in onCreate and
 * initialises ThreeTen time-zone data. MultiDex and LeakCanary are installed only when their
 * classes are found by reflection, so the app also runs without those dependencies. It also offers
 * helpers for checking granted permissions, for deriving a device id with fallbacks, and for
 * registering, unregistering and sending broadcasts through LocalBroadcastManager.
 */
package com.calravel.commons.android.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.calravel.commons.android.util.Device;
import com.calravel.commons.lang.Reflections;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.squareup.leakcanary.LeakCanary;

@SuppressWarnings("WeakerAccess")
public class BaseApp extends Application {

	/**
	 * Stays null until onCreate runs, so code reached earlier, such as attachBaseContext, gets
	 * null from getInstance.
	 */
	private static BaseApp sInstance;

	public static BaseApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance= this;
		AndroidThreeTen.init(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed here, before onCreate, so classes in secondary dex files
		// can be loaded.
		if (hasMultiDex()) {
			MultiDex.install(this);
		}
	}

	/**
	 * Returns true when running in LeakCanary's analyzer process so the caller can tell it is
	 * there. Otherwise it installs LeakCanary when present and returns false.
	 */
	protected boolean installingLeakCanary() {

		if (hasLeakCanary()) {
			if (LeakCanary.isInAnalyzerProcess(this)) {
				return true;
			}
			LeakCanary.install(this);
		}
		return false;

	}

	/**
	 * Tries Device.SERIAL, then the mobile device id, then the Android id, and returns the first
	 * non-null one. It can still return null if all three are null.
	 */
	public String getDeviceId_2() {
		String id= Device.SERIAL;
		if (id == null) {
			id= Device.getMobileDeviceId(this);
		}
		if (id == null) {
			id= Device.getAndroidId(this);
		}
		return id;
	}

	private static boolean hasLeakCanary() {
		return Reflections.isClassAvailable("com.squareup.leakcanary.LeakCanary");
	}

	public static boolean hasMultiDex() {
		return Reflections.isClassAvailable("androidx.multidex.MultiDex");
	}

	/**
	 * Returns false at the first permission that is not granted. Called with no arguments, it
	 * returns true.
	 */
	public boolean hasPermissions(String... permissions) {
		PackageManager pm= getPackageManager();
		String pkg= getPackageName();
		for (String s : permissions) {
			if (pm.checkPermission(s, pkg) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


	public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	public void registerLocalReceiver(BroadcastReceiver receiver, String action) {
		registerLocalReceiver(receiver, new IntentFilter(action));
	}

	public void unregisterLocalReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	public void sendLocalBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
