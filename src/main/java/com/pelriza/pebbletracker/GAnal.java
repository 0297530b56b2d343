/*
 * Sends one Google Analytics event for each recorded UI action through EasyTracker. The category
 * is ui_action and the action is button_press. The label is the given value followed by a space
 * and a timestamp.
 */
package com.pelriza.pebbletracker;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class GAnal {
	private Context context;
public GAnal(Context context) {
	this.context = context;
}

	 public void recordClick(String value)
	 {
		 String label = value + " " + Util.getTimeStamp();
		 EasyTracker easyTracker = EasyTracker.getInstance(context);
		 easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
	             "button_press",  // Event action (required)
	             label,   // Event label
	             null)            // Event value
	     .build());
	 }
	 
}
