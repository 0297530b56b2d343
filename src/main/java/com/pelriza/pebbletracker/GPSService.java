package com.pelriza.pebbletracker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.IBinder;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import dev.tech.services.GPXService;

import java.util.concurrent.TimeUnit;

/**
 * This service continually manages this device's location, while the
 * application is in the background.
 */
public class GPSService extends GPXService implements IPebble {

	private boolean isPaceLabel;

	private Intent broadCastInent;
	
	public static final String BROADCAST_ACTION = "dev.tech.pebbletracker.GPSService";
	private static int UOM;
	
	

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}
	

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		setBroadCastInent(new Intent(BROADCAST_ACTION));
		// UOM is static and read by the static getters; a missing "UOM" extra gives 0, which is
		// IMPERIAL.
		UOM = intent.getExtras().getInt("UOM");
		setUom(UOM);
	}

	
	@Override
	protected void onGPSServiceUpdate() {
		super.onGPSServiceUpdate();
		DisplayGpxServiceData();
		
	}
	
	

	@Override
	protected void showToast(String toastString) {
		super.showToast(toastString);
	}

	/**
	 * Obtain the total distance travelled from all tracks in current session,
	 * measured in miles.
	 * 
	 * @return Total distance travelled in miles.
	 */
	public static double getTotalDistanceMiles() {
		// The factor is miles per metre, so 1000 m gives about 0.621 miles.
		return getTotalDistance() * 0.00062137119; // return Miles
	}

	/**
	 * Obtain the total distance travelled from all tracks in current session,
	 * measured in Kilometers.
	 * 
	 * @return Total distance travelled in Kilometers.
	 */
	public static double getTotalDistanceKm() {
		return getTotalDistance() / 1000.0; // return Km
	}

	/**
	 * get the current runners pace in either minutes per mile or minutes per
	 * kilometer
	 * 
	 * @return a String data type representing the users pace time/distance
	 */
	public static String getPace() {
		try {
			// Any UOM other than METRIC or IMPERIAL returns null.
			switch (UOM) {
			case METRIC:
				return 	getMinutesPerKilometer();

			case IMPERIAL:
				return 	getMinutesPerMile();
			
			default:
				break;
			}		
		} catch (NumberFormatException e) {
		}
		return null;
	}
	
	/**
	 * get the total distance travelled in either miles or kilometers
	 * 
	 * @return a String data type representing the distance travelled
	 */
	public static String getDistance() {
		try {
			switch (UOM) {
			case METRIC:
				return 	twoDForm.format(getTotalDistanceKm());

			case IMPERIAL:
				return 	twoDForm.format(getTotalDistanceMiles());
			
			default:
				break;
			}		
		} catch (NumberFormatException e) {
		}
		return "";
	}
	/**
	 * get the current speed in either miles per hour or Kilometers per hour
	 * 
	 * @return a String data type representing the users current speed
	 */
	public static String getSpeed() {
		try
		{
		switch (UOM) {
		case METRIC:
			// Uses 1.60934 km per mile, so 10 mph gives 16.1. A non-numeric mph
			// string falls through to "0.0".
			return oneDForm.format(Double.valueOf(getSpeedMph()) * 1.60934);
		case IMPERIAL:
			return getSpeedMph();
		default:
			return "0.0";
		}		
		}
		catch(NumberFormatException e)
		{
			return "0.0";
		}
	}

	/**
	 * get the current elapsed running time in the current session
	 * 
	 * @return an integer representing time in total minutes
	 */
	public static long getTimeMinutes() {
		// Truncates, so 119,999 ms is 1 minute.
		return TimeUnit.MILLISECONDS.toMinutes(getElapsedTime());
	}

	
	/**
	 * calculates the running speed in minutes per mile
	 * relies on calculations done at the GPXService
	 * 
	 * @return represents users pace in minutes/seconds
	 */
	@SuppressLint("DefaultLocale")
	public static String getMinutesPerMile() {
		double mph = Double.valueOf(getSpeedMph());
		return getMinutePerUom(mph);

	}
	
	/**
	 * @param mph
	 * @return Minutes Per UOM Metric or Imperial, depending on readings
	 * pace is calculated based off mph readings
	 */
	private static String getMinutePerUom(double mph) {
		// Pace is 60 divided by speed: 8 per hour gives 7.5 minutes, shown as 7 and then 30
		// seconds through formTimeSS. Zero or negative speed stays "0:00".
		String pace = "0:00";
		if (mph > 0) {
			// Calculate number of minutes needed to complete a mile
			double minutesPerMile = 60 / mph;

			// round down minutes and calculate seconds
			int minute = (int) minutesPerMile;
			double secondsLeft = minutesPerMile - minute;
			// convert to seconds
			pace = minute + ":" + formTimeSS.format(60.0 * secondsLeft);
		}
		return pace;
	}

	private String getTopSpeedPerUom() {
		try
		{
		switch (UOM) {
		case METRIC:
			 return oneDForm.format(getTopSpeed() * 1.60934);
		case IMPERIAL:
			return oneDForm.format(getTopSpeed());
		default:
			return "0.0";
		}		
		}
		catch(NumberFormatException e)
		{
			return "0.0";
		}
	}

	/**
	 * calculates the running speed in minutes per kilometer
	 * relies on calculations done at the GPXService
	 * 
	 * @return represents users pace in minutes per kilometer
	 */
	@SuppressLint("DefaultLocale")
	public static String getMinutesPerKilometer() {

		// Converts mph to kph so the same formula yields minutes per kilometre: 10 mph is 16.09
		// kph, about 3.73 minutes.
		double kph = Double.valueOf(getSpeedMph()) * 1.60934;
		return getMinutePerUom(kph);
	}


	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	@SuppressLint("NewApi")
	@Override	
	public void startListeningForLocation() {
		super.startListeningForLocation();
	}

	public Intent getBroadCastInent() {
		return broadCastInent;
	}

	public void setBroadCastInent(Intent broadCastInent) {
		this.broadCastInent = broadCastInent;
	}

	private void DisplayGpxServiceData() 
	{
		try
		{
			// The speed string is parsed again and formatted with oneDForm; a non-numeric value
			// sends "0.0".
			broadCastInent.putExtra("speed", oneDForm.format(Double.valueOf(getSpeed())));
		}
		catch(NumberFormatException e)
		{
			broadCastInent.putExtra("speed", "0.0");
		}
		
		broadCastInent.putExtra("distance",  getDistance());
		broadCastInent.putExtra("elapsedTime", getTime(getElapsedTime()));
		broadCastInent.putExtra("topSpeed", getTopSpeedPerUom());
		broadCastInent.putExtra("accuracy", getAccuracy());
		broadCastInent.putExtra("angle", getAngle());
		broadCastInent.putExtra("pace", getPace());
		broadCastInent.addFlags(0);
		sendBroadcast(broadCastInent);
		updatePebbleUi();
	}
	private void updatePebbleUi() 
	{
		PebbleDictionary data = new PebbleDictionary();
		// getTime returns "HH:MM:SS" and substring(3) drops the hours, so 3,909,000 ms sends
		// "05:09" and whole hours are lost.
		data.addString(0, getTime(elapsedTime).substring(3));
		data.addString(1,  getDistance());
		data.addString(2, getSpeed());
		data.addInt32(3, getUom());
		// Key 2 is overwritten here, alternating between speed and pace on each update; key 5
		// tells the watch which one is shown, 0 for speed and 1 for pace.
		data.addString(2, isPaceLabel ? getSpeed() : getPace());
		data.addUint8(5, (byte) (isPaceLabel ? 0 : 1));
		PebbleKit.sendDataToPebble(getApplicationContext(), Constants.SPORTS_UUID, data);
		// Flips so the next update sends the other value under key 2.
		isPaceLabel = !isPaceLabel;	
	}
	
	private String getTime(int milliseconds) 
	{
		// Hours wrap at 24; 3,909,000 ms gives "01:05:09".
		int second = (milliseconds / 1000) % 60;
		int minute = (milliseconds / (1000 * 60)) % 60;
		int hour = (milliseconds / (1000 * 60 * 60)) % 24;
		return intToSTwoDig(hour) + ":" + intToSTwoDig(minute) + ":" + intToSTwoDig(second);
	}

	public static String intToSTwoDig(int i) {
		String cs = Integer.toString(i);
		while (cs.length() < 2)
			cs = "0" + cs;
		return cs;
	}
	public static int getUom() {
		return UOM;
	}

	public static void setUom(int uom) {
		GPSService.UOM = uom;
	}
}
