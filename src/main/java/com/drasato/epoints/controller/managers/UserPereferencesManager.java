/*
 * Reads and writes single values in the app's default shared preferences. Each method fetches the
 * preferences again through MyApp.getContext, so that context must be available before any call.
 * The string constants are key names shared with other code, and BadgeManager uses the integer
 * pair with its own key. Each read returns the given default when the key is absent. Each write
 * saves one key with commit, which completes before the method returns, and ignores the result.
 */
package com.drasato.epoints.controller.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drasato.epoints.MyApp;

public class UserPereferencesManager {

	public static final String LAST_DATE_UPDATED_DATABASE = "LastDateUpdatedDatabase";
	public static final String VERSION_NUMBER = "VersionNumber";
	public static final String USER_TOKEN = "TOKEN";
	public static final String APPLICATION_KEY = "ApplicationKey";
	public static final String USER_STATE_ID = "StateId";
	public static final String USER_USERNAME = "UserName";
	public static final String USER_PASSWORD = "Password";
	public static final String USER_CARD_ID = "Card_ID";
	public static final String USER_REMEMBER_ME = "RememberMe";

	/**
	 * Reads an integer from the default shared preferences
	 */
	public static int readInteger(String key, int defaultValue) {

		Context appContext = MyApp.getContext();
		SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// If the key holds a value of another type, getInt throws ClassCastException instead of
		// returning the default.
		int output = savePreferences.getInt(key, defaultValue);

		return output;
	}

	/**
	 * Writes an integer into the default shared preferences
	 */
	public static void writeInteger(String key, int value) {

		Context appContext = MyApp.getContext();
		SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		SharedPreferences.Editor editor = savePreferences.edit();
		editor.putInt(key, value);
		// commit writes to storage synchronously on the calling thread, so a later read sees the
		// new value. Its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Reads a string from the default shared preferences
	 */
	public static String readString(String key, String defaultValue) {

		Context appContext = MyApp.getContext();
		SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		// A null default gives null for a missing key.
		String output = savePreferences.getString(key, defaultValue);

		return output;
	}

	/**
	 * Writes a String into the default shared preferences
	 */
	public static void writeString(String key, String value) {

		Context appContext = MyApp.getContext();
		SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		SharedPreferences.Editor editor = savePreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Reads a boolean from the default shared preferences
	 */
	public static Boolean readBoolean(String key, boolean defaultValue) {

		Context appContext = MyApp.getContext();
		SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		Boolean output = savePreferences.getBoolean(key, defaultValue);

		return output;
	}

	/**
	 * Writes a boolean into the default shared preferences
	 */
	public static void writeBoolean(String key, boolean value) {

		Context appContext = MyApp.getContext();
		SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		SharedPreferences.Editor editor = savePreferences.edit();
		// Like the other writers, this is one key per commit; several related values are saved as
		// separate writes.
		editor.putBoolean(key, value);
		editor.commit();
	}
}
