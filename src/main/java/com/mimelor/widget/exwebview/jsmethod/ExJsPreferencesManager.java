/*
 * Stores per-account strings and ints in the private SharedPreferences file ExJsCustomParam,
 * keying each entry as key + ":" + account, so key token with account u1 becomes token:u1. Each
 * method opens the file on every call, and writes go through commit, which finishes before
 * returning.
 */
package com.mimelor.widget.exwebview.jsmethod;

import android.content.Context;
import android.content.SharedPreferences;

public class ExJsPreferencesManager {
	public static final String SHARED_PREFERENCES_NAME = "ExJsCustomParam";
	
	Context mContext;
	public ExJsPreferencesManager(Context context){
		this.mContext = context;
	}
	
	public boolean saveKeyValue(String key, String account, String value) {
		// With no context nothing is stored and false is returned; otherwise true is returned
		// whatever commit reports.
		if (mContext == null) {
			return false;
		}
		SharedPreferences preferences = mContext.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = preferences.edit();
		key = key + ":" + account;
		edit.putString(key, value);
		edit.commit();
		return true;
	}

	public boolean saveKeyValueInt(String key, String account,
			int value) {
		if (mContext == null) {
			return false;
		}
		SharedPreferences preferences = mContext.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = preferences.edit();
		// Ints share the composite-key space with strings, and SharedPreferences.getString on a
		// key holding an int throws ClassCastException.
		key = key + ":" + account;
		edit.putInt(key, value);
		edit.commit();
		return true;
	}

	public String getKeyValue(String key, String account) {
		String res = "";
		if (mContext == null) {
			return res;
		}
		SharedPreferences preferences = mContext.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		key = key + ":" + account;

		// A missing key and a missing context both give the empty string.
		res = preferences.getString(key, "");

		return res;
	}

	public boolean cleanValue(String key, String account) {
		if (mContext == null) {
			return false;
		}
		SharedPreferences preferences = mContext.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		key = key + ":" + account;
		edit.remove(key);
		edit.commit();
		return true;
	}
}
