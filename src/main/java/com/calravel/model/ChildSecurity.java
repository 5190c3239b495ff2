/*
 * Keeps a saved on/off child-protection flag and tells registered listeners when content not meant
 * for kids is requested while the flag is on. The flag lives in a named preferences store, so it
 * survives restarts. check() switches it on for kids content, and unlock() switches it off only
 * when given the current month and two-digit year. All of this is gated by an app resource flag
 * read through isEnabled().
 */
package com.calravel.model;

import android.content.Context;

import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.app.SimplePreferences;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChildSecurity {
    public interface OnChildSecurityCheck {
        void onViolateChildSecurity();
    }
    private static final String ACTIVE = "active";
    private static final String PREF_NAME = "ChildSecurity";
    private static final String MMYY_PATTERN = "MMyy";
    private final Prefs mPref;
    private final List<OnChildSecurityCheck> mListeners;

    private static class Prefs extends SimplePreferences {
        final Pref<Boolean> active = pref(ACTIVE, Boolean.class, false);
        Prefs(Context ctx) {
            super(ctx, PREF_NAME);
        }
    }

    public ChildSecurity(Context ctx) {
        mPref = new Prefs(ctx);
        mListeners = new LinkedList<>();
    }

    public boolean isActivated() {
        return mPref.active.get();
    }

    public void suspendChildSecurity() {
        mPref.active.set(false);
    }

    public void activateChildSecurity() {
        mPref.active.set(true);
    }

    /**
     * With the resource flag on, requesting kids content while inactive activates protection, and
     * requesting other content while active notifies listeners instead of deactivating. Matching
     * states do nothing.
     */
    public void check(boolean forKids) {
        if ( isEnabled() && forKids != isActivated() ) {
            if (forKids) {
                activateChildSecurity();
            } else {
                fireChildSecurityViolated();
            }
        }
    }

    public void addListener(OnChildSecurityCheck listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnChildSecurityCheck listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns true and suspends protection only when the code matches the current month and year,
     * given as two-digit month followed by two-digit year.
     */
    public boolean unlock(String mmyy) {
        boolean unlock = checkForCurrentDate(mmyy);
        if (unlock) {
            suspendChildSecurity();
        }
        return unlock;
    }

    public static boolean isEnabled() {
        return Res.bool(R.bool.app__child_protection);
    }

    private void fireChildSecurityViolated() {
        for (OnChildSecurityCheck listener : mListeners) {
            listener.onViolateChildSecurity();
        }
    }

    /**
     * Input shorter than four characters is rejected before parsing. Text the MMyy pattern cannot
     * parse throws IllegalArgumentException, which is mapped to false. Only month and year of
     * century are compared, so the century itself is ignored.
     */
    private static boolean checkForCurrentDate(String date) {
        int len = date.length();
        if (len < 4) {
            return false;
        } else {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(MMYY_PATTERN);
            boolean result;
            try {
                ReadableDateTime dt = formatter.parseDateTime(date);
                ReadableDateTime today = new DateTime();
                boolean isCorrectMonth = today.getMonthOfYear() == dt.getMonthOfYear();
                boolean isCorrectYear = today.getYearOfCentury() == dt.getYearOfCentury();
                result = (isCorrectMonth && isCorrectYear);
            } catch (IllegalArgumentException e) {
                result = false;
            }
            return result;
        }
    }
}
