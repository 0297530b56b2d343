package com.pelriza.pebbletracker;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Silences lint's warning about a formatter built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Util {

    /**
     * Returns the current time and date in "yyyyMMdd_HHmmss" format
     * @return the formatted time stamp
     */
	public static String getTimeStamp() {
		// Uses the default locale and time zone; calls within the same second return equal stamps.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = Calendar 
					.getInstance()
					.getTime();
		return dateFormat.format(date);

    }


}
