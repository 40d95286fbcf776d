/*
 * Wraps one private SharedPreferences file. It reads strings and booleans with caller defaults and
 * writes a whole map of values in one batch.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Named SharedPreferences, each value stored by its type.
 */
public class PreferenceUtil {
	private final SharedPreferences sp;

	public PreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getPreference(String key, String def) {
		return sp.getString(key, def);
	}

	public boolean getPreference(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void setPreference(Map<String, Object> map) {
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Booleans keep their type; any other value is stored as its toString() text, and a
			// null value is stored as a null string.
			if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else {
				editor.putString(entry.getKey(), value == null ? null : value.toString());
			}
		}
		editor.commit();
	}
}
