/*
 * Lazily creates and caches one LockPrefrences instance, separate from LockPrefrences.mPrefs but
 * backed by the same file.
 */
package com.belvarix.patternlocklibrary;

import android.content.Context;

public class LockPrefrencesSingleton {

	public static LockPrefrences appPrefs = null;

	public static LockPrefrences getInstance(Context _context) {
		if (appPrefs == null) {
			appPrefs = new LockPrefrences(_context);
		}
		return appPrefs;
	}

}
