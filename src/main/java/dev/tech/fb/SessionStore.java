/*
 * Persists the Facebook access token and its expiry in a private preferences file. save writes
 * them after login, restore loads them into a Facebook object and reports whether the session is
 * valid, and clear wipes the file on logout.
 */
package dev.tech.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token across starts of the app.
 */
public class SessionStore {

	private static final String PREFERENCES = "FacebookSession";
	private static final String TOKEN = "token";
	private static final String EXPIRES = "expires";

	public static boolean save(Facebook facebook, Context context) {
		return preferences(context).edit()
				.putString(TOKEN, facebook.getAccessToken())
				.putLong(EXPIRES, facebook.getAccessExpires()).commit();
	}

	/**
	 * @return whether the restored session is valid
	 */
	public static boolean restore(Facebook facebook, Context context) {
		SharedPreferences saved = preferences(context);
		// With nothing saved, the token is null and the expiry is 0.
		facebook.setAccessToken(saved.getString(TOKEN, null));
		facebook.setAccessExpires(saved.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public static void clear(Context context) {
		// Removes every key in this file, not just the two this class writes.
		preferences(context).edit().clear().commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
