/*
 * Wraps one SharedPreferences file and hands out typed accessor objects whose inner classes all
 * read and write through the outer mPrefs and mGson. Each reader catches ClassCastException, which
 * occurs when the stored value has a different type. It then removes that key and returns the
 * default. Pref<T> stores arbitrary objects as Gson JSON strings, using the supplied Type for both
 * directions. When stored JSON no longer parses, it overwrites the entry with the default.
 */
package com.calravel.commons.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calravel.commons.android.app.BaseApp;

import java.lang.reflect.Type;

public class SimplePreferences {

	/**
	 * Backing store shared by every accessor created from this instance.
	 */
	final SharedPreferences mPrefs;
	final Gson mGson;
	
	
	public SimplePreferences(SharedPreferences prefs) {
		super();
		mPrefs = prefs;
		mGson = new Gson();
	}
	
	public SimplePreferences(Context context, String name) {
		this(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}
	
	/**
	 * Uses the application instance from BaseApp as the Context, so no caller context is needed.
	 */
	public SimplePreferences(String name) {
		this(BaseApp.getInstance(), name);
	}
	
	protected final SharedPreferences getPrefs() {
		return mPrefs;
	}

	
	/**
	 * The Type lets generic values such as lists keep their element type through Gson; a plain
	 * Class loses it.
	 */
	protected final <T> Pref<T> pref(String name, Type type, T defaultValue) {
		return new Pref<>(name, type, defaultValue);
	}
	
	protected final PrefInt prefInt(String name, int defaultValue) {
		return new PrefInt(name, defaultValue);
	}
	
	protected final PrefLong prefLong(String name, long defaultValue) {
		return new PrefLong(name, defaultValue);
	}
	
	
	public class PrefString {
		private final String name;
		private final String defaultValue;

		PrefString(String name, String defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}

		public String get() {
			String result = defaultValue;
			try {
				// A key holding another type makes getString throw; the key is then dropped
				// asynchronously and the default is returned for this call.
				result = mPrefs.getString(name, defaultValue);
			}
			catch (ClassCastException e) {
				mPrefs.edit().remove(name).apply();
			}
			return result;
		}
		
		public void set(String newValue) {
			mPrefs.edit().putString(name, newValue).apply();
		}
	}
	
	
	public class PrefLong {
		private final String name;
		private final long defaultValue;

		PrefLong(String name, long defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}

		public long get() {
			long result = defaultValue;
			try {
				result = mPrefs.getLong(name, defaultValue);
			}
			catch (ClassCastException e) {
				mPrefs.edit().remove(name).apply();
			}
			return result;
		}
		
		/**
		 * Takes a boxed Long that is unboxed for putLong, so a null argument throws
		 * NullPointerException.
		 */
		public void set(Long newValue) {
			mPrefs.edit().putLong(name, newValue).apply();
		}
	}
	
	
	public class PrefInt {
		private final String name;
		private final int defaultValue;

		PrefInt(String name, int defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}

		public int get() {
			int result = defaultValue;
			try {
				result = mPrefs.getInt(name, defaultValue);
			}
			catch (ClassCastException e) {
				mPrefs.edit().remove(name).apply();
			}
			return result;
		}
		
		public void set(int newValue) {
			mPrefs.edit().putInt(name, newValue).apply();
		}
	}

	public class Pref<T> {
		private final String mName;
		private final T mDefaultValue;
		private final Type mType;

		Pref(String name, Type type, T defaultValue) {
			mName = name;
			mDefaultValue = defaultValue;
			mType = type;
		}

		public T get() {
			String json = readStringOrRemove(mName);
			// A missing key or a non-string value both yield null here, so the default is returned
			// without parsing.
			return json != null ? parseStringOrClear(json) : mDefaultValue;
		}
		
		public void set(T newValue) {
			String json = mGson.toJson(newValue, mType);
			mPrefs.edit().putString(mName, json).apply();
		}
		
		/**
		 * Same as set, but commit writes synchronously and blocks until the write finishes, while
		 * apply only queues it.
		 */
		public void setForce(T newValue) {
			String json = mGson.toJson(newValue, mType);
			mPrefs.edit().putString(mName, json).commit();
		}
		
		/**
		 * Resets by writing the default's JSON rather than removing the key, so later reads parse
		 * the default back.
		 */
		public void clear() {
			set(mDefaultValue);
		}
		
		private String readStringOrRemove(String name) {
			String result = null;
			try {
				result = mPrefs.getString(name, null);
			}
			catch (ClassCastException e) {
				mPrefs.edit().remove(name).apply();
			}
			return result;
		}
		
		private T parseStringOrClear(String json) {
			T result = mDefaultValue;
			try {
				// On malformed JSON the entry is rewritten with the default, and result keeps
				// mDefaultValue for this call.
				result = mGson.fromJson(json, mType);
			}
			catch (JsonParseException e) {
				clear();
			}
			return result;
		}
	}
}
