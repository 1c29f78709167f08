package com.galletra.androidlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * A heloer class to store and easily access the applications shared preferences.
 * Two sets of preferences can be accessed. One is the permanent application preference-file that
 * last as long as the application and one is just used to store temporary data during a runtime
 * of the application.
 */
public class XUTSharedPreferencesHelper {
	
	private static final String TAG = "XUTSharedPreferencesHelper";
	
	private static final String PREFERENCE_FILE_KEY = "_preferences";
	private static final String PREFERENCE_TEMP_FILE_KEY = "_uistorage";
	
	// the singleton instance
	private static XUTSharedPreferencesHelper mInstance = null;
	
	private String mMainActivityPackageName;
	
	/**
	 * Only the first instance constructed stores the package name and becomes the singleton. Later
	 * constructions leave their own mMainActivityPackageName unset and do not replace the
	 * singleton.
	 */
	public XUTSharedPreferencesHelper(final String mainActivityPackageName) {
		// set required values
		if (mInstance == null) {
			mMainActivityPackageName = mainActivityPackageName;
			mInstance = this;
			Log.i(TAG, "XUTSharedPreferencesHelper initialized with " + mainActivityPackageName);
		}
	}
	
	/**
	 * If not existing the singleton will be initialized 
	 * 
	 * @param mainActivityPackageName 		String
	 * @return XUTSharedPreferencesHelper
	 */
	public static XUTSharedPreferencesHelper getInstanceAndInitWhenNeeded(final String mainActivityPackageName) {
		// The package name is applied on the first call only; any later argument is ignored.
		if (mInstance == null) {
			new XUTSharedPreferencesHelper(mainActivityPackageName);
		}
		return mInstance;
	}
	
	/**
	 * 
	 * @return XUTSharedPreferencesHelper
	 */
	public static XUTSharedPreferencesHelper getInstanceIfExisting() {
		if (mInstance == null) {
			// still needs to be initialized at least once
			Log.w(TAG, "XUTSharedPreferencesHelper currently not initialized!");
		}
		// Returns null until the constructor or getInstanceAndInitWhenNeeded has run once.
		return mInstance;
	}
	
	/**
	 * 
	 * Returns the application preferences.
	 * 
	 * @param context 		Context
	 * @return SharedPreferences
	 */
	public final SharedPreferences getAppPreferences(final Context context) {
		// The file name is the package name plus "_preferences", e.g.
		// "com.example.app_preferences".
		return context.getSharedPreferences(mMainActivityPackageName + PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the preference edito. Make sure to call the commit() method, after the changes has been done
	 * 
	 * @param context 		Context
	 * @return SharedPreferences.Editor
	 */
	public final SharedPreferences.Editor getAppPreferencesEditor(final Context context) {
		SharedPreferences prefs = getAppPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		return editor;
	}
	
	/**
	 * Returns the temporary application preferences.
	 * 
	 * @param context 		Context
	 * @return SharedPreferences
	 */
	public final SharedPreferences getAppTempPreferences(final Context context) {
		// This is a separate "_uistorage" file, so resetAppTempPreferences can clear it without
		// touching the permanent preferences.
		return context.getSharedPreferences(mMainActivityPackageName + PREFERENCE_TEMP_FILE_KEY, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the tempporary preference edito. Make sure to call the commit() method, after the changes has been done
	 * 
	 * @param context 		Context
	 * @return SharedPreferences.Editor
	 */
	public final SharedPreferences.Editor getAppTempPreferencesEditor(final Context context) {
		SharedPreferences prefs = getAppTempPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		return editor;
	}

	/**
	 * Resets all values and commits to disk.
	 * 
	 * @param context 		Context
	 */
	public final void resetAppTempPreferences(final Context context) {
		SharedPreferences.Editor editor = getAppTempPreferencesEditor(context);
		editor.clear();
		// commit() writes synchronously and blocks the calling thread until the data is stored.
		editor.commit();
	}

}
