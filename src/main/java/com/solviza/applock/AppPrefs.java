/*
 * A lazily created singleton wraps one SharedPreferences and reuses one Editor for every save,
 * with each save committed at once. The app reads lock_time_out and prevent_uninstall from it.
 */
package com.solviza.applock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's own settings apart from LockPrefrences, in one private SharedPreferences file
 * named after this class.
 */
public class AppPrefs {

    /**
     * Public so that tests can reset it. The first context passed to getInstance is used for all
     * later calls.
     */
    public static AppPrefs mPrefs = null;
    SharedPreferences sharePrefs;
    SharedPreferences.Editor editor;
    String prefsName = AppPrefs.class.getSimpleName();

    public AppPrefs(Context _context) {
        sharePrefs = _context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = sharePrefs.edit();
    }

    public static AppPrefs getInstance(Context _context) {
        if (mPrefs == null) {
            mPrefs = new AppPrefs(_context);
        }
        return mPrefs;
    }

    public void saveLongPrefs(String key, long value) {
        editor.putLong(key, value);
        // commit writes before it returns, so a read straight after the save sees the new value.
        editor.commit();
    }

    public long getLongPrefs(String key, long defaultVal) {
        return sharePrefs.getLong(key, defaultVal);
    }

    public void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharePrefs.getBoolean(key, defaultValue);
    }
}
