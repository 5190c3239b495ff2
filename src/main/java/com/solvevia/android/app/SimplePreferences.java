/*
 * Typed accessors over one named SharedPreferences file, which subclasses declare through pref,
 * prefInt and prefLong. Pref stores any value as a Gson JSON string under its key, while PrefInt
 * and PrefLong store native numbers, and all of them work on the outer class's preferences. Reads
 * never fail: a value of the wrong stored type is removed, unparsable JSON is overwritten with the
 * default, and in both cases the default is returned.
 */
package com.solvevia.android.app;

import solvevia.android.app.BaseApp;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SimplePreferences {
    final SharedPreferences mPrefs;
    final Gson mGson;


    public SimplePreferences(String name) {
        // The file is opened through BaseApp.getInstance with mode 0, which is MODE_PRIVATE.
        mPrefs = BaseApp.getInstance().getSharedPreferences(name, 0);
        mGson = new Gson();
    }

    protected final SharedPreferences getPrefs() {
        return mPrefs;
    }

    protected final <T> Pref<T> pref(String name, Type type, T defaultValue) {
        return new Pref<T>(name, type, defaultValue);
    }

    protected final PrefInt prefInt(String name, int defaultValue) {
        return new PrefInt(name, defaultValue);
    }

    protected final PrefLong prefLong(String name, long defaultValue) {
        return new PrefLong(name, defaultValue);
    }

    public class Pref<T> {
        private final T mDefaultValue;
        private final String mName;
        private final Type mType;

        Pref(String name, Type type, T defaultValue) {
            mName = name;
            mDefaultValue = defaultValue;
            mType = type;
        }

        public T get() {
            @Nullable String value = readStringOrRemove(mName);
            return value != null ? parseStringOrClear(value) : mDefaultValue;
        }

        public void set(T t) {
            String value = mGson.toJson(t, mType);
            // apply updates memory at once and writes to disk in the background; setForce uses
            // commit, which writes before returning.
            mPrefs.edit().putString(mName, value).apply();
        }

        public void setForce(T t) {
            String value = mGson.toJson(t, mType);
            mPrefs.edit().putString(mName, value).commit();
        }

        /**
         * Writes the default as JSON rather than removing the key.
         */
        public void clear() {
            set(mDefaultValue);
        }

        @Nullable
        private String readStringOrRemove(String name) {
            @Nullable String value = null;
            try {
                value = mPrefs.getString(name, null);
            } catch (ClassCastException e) {
                mPrefs.edit().remove(name).apply();
            }
            return value;
        }

        private T parseStringOrClear(String value) {
            T result = mDefaultValue;
            try {
                result = mGson.fromJson(value, mType);
            } catch (JsonParseException e) {
                clear();
            }
            return result;
        }
    }

    public class PrefInt {
        private final int defaultValue;
        private final String name;

        PrefInt(String name, int defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public int get() {
            try {
                return mPrefs.getInt(name, defaultValue);
            } catch (ClassCastException e) {
                mPrefs.edit().remove(name).apply();
                return defaultValue;
            }
        }

        public void set(int value) {
            mPrefs.edit().putInt(name, value).apply();
        }
    }

    public class PrefLong {
        private final long defaultValue;
        private final String name;

        PrefLong(String name, long defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public long get() {
            try {
                return mPrefs.getLong(name, defaultValue);
            } catch (ClassCastException e) {
                mPrefs.edit().remove(name).apply();
                return defaultValue;
            }
        }

        public void set(Long value) {
            mPrefs.edit().putLong(name, value).apply();
        }
    }

}
