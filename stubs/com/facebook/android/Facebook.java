/*
 * Stand-in for the Facebook Android SDK's Facebook class. Facebook sign-in is a service that is not
 * rebuilt here: this keeps an access token the way the app's code uses it, and signs in whoever a
 * test's own call to setSignInUser names. Until such a call it stays signed out, and a sign-in is
 * answered as cancelled. Answers arrive through a Handler on the main thread.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;
	/** Signed-in users by access token. */
	static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private static JSONObject signInUser;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * The user who accepts the next sign-ins, with the data that "me" and the FQL user query give;
	 * a null id signs nobody in. Only tests call this.
	 */
	public static void setSignInUser(String id, String firstName, String lastName, String email,
			String pictureUrl) {
		if (id == null) {
			signInUser = null;
			return;
		}
		try {
			signInUser = new JSONObject().put("uid", id).put("first_name", firstName)
					.put("last_name", lastName).put("name", firstName + " " + lastName)
					.put("email", email).put("pic_square", pictureUrl);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		final JSONObject user = signInUser;
		if (user != null) {
			accessToken = appId + ":" + user.optString("uid") + ":" + System.nanoTime();
			accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
			users.put(accessToken, user);
		}
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					listener.onComplete(values);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	/**
	 * The stand-in signs in without a sign-in activity, so no activity result carries a session.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * In the SDK an expiry of 0 means the token never expires; here 0 counts as expired, and the
	 * token must also be among the users this class signed in, so a token set by hand is never
	 * valid.
	 */
	public boolean isSessionValid() {
		return accessToken != null && users.containsKey(accessToken)
				&& System.currentTimeMillis() < accessExpires;
	}

	/** The signed-in user, or null when the session is not valid. */
	JSONObject getSessionUser() {
		return isSessionValid() ? users.get(accessToken) : null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}
}
