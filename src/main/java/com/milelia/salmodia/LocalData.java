/*
 * Each getter reads one key of a private preferences file and falls back to a default when that
 * key was never written. Each setter writes one key with apply.
 */
package com.milelia.salmodia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reminder's settings, kept in the app's SharedPreferences: on/off (off by default), hour and
 * minute.
 */
public class LocalData {

    private static final String APP_SHARED_PREFS = "RemindMePref";
    private static final String REMINDER_STATUS = "reminderStatus";
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";

    private SharedPreferences appSharedPrefs;

    public LocalData(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public boolean getReminderStatus() {
        return appSharedPrefs.getBoolean(REMINDER_STATUS, false);
    }

    public void setReminderStatus(boolean status) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        appSharedPrefs.edit().putBoolean(REMINDER_STATUS, status).apply();
    }

    public int get_hour() {
        // Until set_hour runs, the reminder time reads as 8:00 (hour 8, minute 0). set_hour and
        // set_min store any int with no range check.
        return appSharedPrefs.getInt(HOUR, 8);
    }

    public void set_hour(int h) {
        appSharedPrefs.edit().putInt(HOUR, h).apply();
    }

    public int get_min() {
        return appSharedPrefs.getInt(MINUTE, 0);
    }

    public void set_min(int m) {
        appSharedPrefs.edit().putInt(MINUTE, m).apply();
    }
}
