/*
 * Keeps one process-wide instance over a private SharedPreferences file and stores the username
 * and password there as strings. initializeInstance must run before getInstance, which otherwise
 * throws. Both are synchronized, so concurrent first calls build only one instance.
 */
package com.rentalor.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

	public  SharedPreferences mPref;


	private static final String PREF_NAME = "com.rentalor.app.PREF_NAME";


	private static final String USERNAME = "USER_NAME";
	private static final String PASSWORD = "USER_PW";


	private static SharedPreferencesHelper sInstance;


	private SharedPreferencesHelper(Context context) {
		this.mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Later calls with a different context are ignored, and the first context's preferences file
	 * stays in use.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SharedPreferencesHelper(context);
		}
	}

	public static synchronized SharedPreferencesHelper getInstance() {

		if (sInstance == null) {
			throw new IllegalStateException(SharedPreferencesHelper.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}

		return sInstance;
	}

	//Editor: stores "value" under the preference name given as "key"
	private void editPrefs(String value, String key) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is in place before this method returns.
		editor.commit();
	}

	//Get Value
	private String getPrefsValue(String key) {
		// A missing key reads as an empty string, which is why callers test the length of the
		// result.
		return mPref.getString(key, "");
	}


	public void storeUserName(String username){
		this.editPrefs(username, USERNAME);
	}

	public void storePassword(String password){
		this.editPrefs(password, PASSWORD);
	}


	public String getUserName(){
		return this.getPrefsValue(USERNAME);
	}

	public String getPassword(){
		return this.getPrefsValue(PASSWORD);
	}

}
