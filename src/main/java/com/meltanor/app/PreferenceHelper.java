/*
 * Reads and writes int values under caller-given keys in the private "levels" preferences file,
 * and returns 2 for a key that isn't stored.
 */
package com.meltanor.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper
{
	private static final String APP_SHARED_PREFS = "levels";
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	public PreferenceHelper(Context context)
	{
		this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public int getBody(String key)
	{
		return appSharedPrefs.getInt(key, 2);
	}

	public void saveBody(String key , int value)
	{
		prefsEditor.putInt(key, value);
		// One Editor, made in the constructor, is reused for every save, and commit writes
		// synchronously before it returns.
		prefsEditor.commit();
	}
}
