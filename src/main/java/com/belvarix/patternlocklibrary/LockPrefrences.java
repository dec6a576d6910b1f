/*
 * Stores lock settings in one private SharedPreferences file and reads them back, falling back to
 * caller-supplied defaults. Callers get an instance, usually the cached one from getInstance, then
 * use the typed save/get pairs; each save goes through one shared Editor and commits immediately.
 * Defaults supplies fallback values for the get methods.
 */
package com.belvarix.patternlocklibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class LockPrefrences {

    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_ALARM = "alarm";

    public static final String KEY_EMAIL = "email";

    /**
     * Same stored key as KEY_NUMBER_OF_FAILED_PASSWORD_ATTEMPTS, so both constants read and write
     * one value.
     */
    public static final String KEY_NUMBER_OF_FAILED_ATTEMPTS = "failed_password_attempts";
    /**
     * Stored under its own key, separate from KEY_NUMBER_OF_FAILED_ATTEMPTS, so updating the
     * running count never changes that other value.
     */
    public static final String KEY_NUMBER_OF_CURRENT_FAILED_ATTEMPTS = "current_failed_attempts";

    public static final String KEY_PATTERN_LOCK_ROW_COLUMNS = "pattern_lock_row_columns";


    /**
     * Cached instance returned by getInstance; LockPrefrencesSingleton keeps its own separate
     * cache, though both wrap the same file.
     */
    public static LockPrefrences mPrefs = null;
    SharedPreferences sharePrefs;
    SharedPreferences.Editor editor;
    /**
     * The file name comes from the class's simple name, "LockPrefrences", so every instance opens
     * the same preferences file.
     */
    String prefsName = LockPrefrences.class.getSimpleName();

    public LockPrefrences(Context _context) {
        sharePrefs = _context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = sharePrefs.edit();
    }

    /**
     * Builds the instance on the first call only; the Context passed to any later call is ignored.
     */
    public static LockPrefrences getInstance(Context _context) {
        if (mPrefs == null) {
            mPrefs = new LockPrefrences(_context);
        }
        return mPrefs;
    }

    public void saveStringPrefs(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // the method returns.
        editor.commit();
    }

    public String getStringPrefs(String key, String defaultVal) {
        return sharePrefs.getString(key, defaultVal);
    }

    public void saveIntegerPrefs(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntegerPrefs(String key, int defaultVal) {
        return sharePrefs.getInt(key, defaultVal);
    }

    public void saveLongPrefs(String key, long value) {
        editor.putLong(key, value);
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


    public static final class Defaults {
        public static final boolean DEFAULT_VIBRATE = true;
        public static final boolean DEFAULT_SOUND = true;
        public static final boolean DEFAULT_ALARM = true;
        public static final String DEFAULT_EMAIL = "";
        public static final String DEFAULT_LOCK_TYPE = "";
        public static final String DEFAULT_PIN_PASSWORD = "";
        public static final String DEFAULT_PATTERN_LOCK_ROW_COLUMNS = "";
        /**
         * Fallback for the failed-attempts limit when nothing has been stored yet.
         */
        public static final int DEFAULT_NUMBER_OF_FAILED_ATTEMPTS = 3;

    }

    public static final String KEY_NUMBER_OF_FAILED_PASSWORD_ATTEMPTS = "failed_password_attempts";
}
