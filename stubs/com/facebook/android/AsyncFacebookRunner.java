/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: answers the app's Graph "me" request
 * and its FQL user query from the users that the Facebook stand-in signed in, and signs out. It
 * reaches no server; answers arrive through a Handler on the main thread.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(String error, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, Bundle params, final RequestListener listener) {
		final JSONObject user = facebook.getSessionUser();
		String response = null;
		String error = null;
		try {
			if (user == null) {
				error = "An active access token must be used";
			} else if ("fql.query".equals(params.getString("method"))) {
				String query = params.getString("query");
				String uid = query.substring(query.lastIndexOf('=') + 1).trim();
				JSONArray rows = new JSONArray();
				for (JSONObject known : Facebook.users.values()) {
					if (known.getString("uid").equals(uid)) {
						rows.put(known);
						break;
					}
				}
				response = rows.toString();
			} else if ("me".equals(graphPath)) {
				response = new JSONObject().put("id", user.getString("uid"))
						.put("name", user.getString("name"))
						.put("picture", user.getString("pic_square"))
						.put("email", user.getString("email")).toString();
			} else {
				error = "Unknown path " + graphPath;
			}
		} catch (JSONException e) {
			error = e.getMessage();
		}
		answer(listener, response, error);
	}

	public void logout(Context context, RequestListener listener) {
		Facebook.users.remove(facebook.getAccessToken());
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		answer(listener, "true", null);
	}

	/**
	 * Answers are posted to the main looper, whereas the SDK's AsyncFacebookRunner calls its
	 * listeners on a background thread.
	 */
	private void answer(final RequestListener listener, final String response, final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					listener.onComplete(response, null);
				} else {
					listener.onFacebookError(error, null);
				}
			}
		});
	}
}
