/*
 * Thin wrapper over one private SharedPreferences file that reads and writes int and boolean
 * values by key; each save commits synchronously before it returns.
 */
package com.pelriza.pebbletracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * The app's saved settings: units of measure, tracking state and use count.
 */
public class PebblePrefs 
{
	private SharedPreferences sharedPreferences;

	public PebblePrefs(Context context) 
	{
		sharedPreferences = context.getSharedPreferences("PebblePrefs", Context.MODE_PRIVATE);
	}

	public int LoadIntPreferences(String key) 
	{
		// A key that was never saved reads as 0.
		return sharedPreferences.getInt(key, 0);
	}

	public boolean LoaBoolPreferences(String key) 
	{
		// A key that was never saved reads as false.
		return sharedPreferences.getBoolean(key, false);
	}

	public void savePreferences(String key, int value) 
	{
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// commit() writes on the calling thread, and its success result is ignored.
		editor.commit();
	}

	public void savePreferences(String key, boolean value) 
	{
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
