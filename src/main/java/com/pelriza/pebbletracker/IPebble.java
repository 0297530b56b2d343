/*
 * Holds the Pebble package name, the unit codes IMPERIAL 0 and METRIC 1, and their unit labels.
 */
package com.pelriza.pebbletracker;

interface IPebble 
{
	String PEBBLE_PKG = "com.getpebble.android";
	String PEBBLE_APP_URL = "https://play.google.com/store/apps/details?id=com.getpebble.android";
	int IMPERIAL = 0;
	int METRIC  = 1;
	String MPH_TEXT = "mph";
	String KPH_TEXT = "kph";
	String KM_TEXT = "km";
	String MI_TEXT = "mi";
	
}
