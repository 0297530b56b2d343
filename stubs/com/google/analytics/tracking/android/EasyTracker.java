/*
 * Stand-in for the Google Analytics v3 EasyTracker, which no registry serves. It sends nothing over
 * the network: it keeps every hit it is given, in order, so a run can read what the app reported.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void send(Map<String, String> hit) {
		hits.add(new HashMap<String, String>(hit));
	}

	public void activityStart(Activity activity) {
		send(screenHit("activityStart", activity));
	}

	public void activityStop(Activity activity) {
		send(screenHit("activityStop", activity));
	}

	/** Every hit kept so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}

	private static Map<String, String> screenHit(String hitType, Activity activity) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("hitType", hitType);
		hit.put("screen", activity.getClass().getName());
		return hit;
	}
}
