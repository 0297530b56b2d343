/*
 * Started service that asks for a GPS fix every second. On each fix it adds the straight-line
 * distance from the previous fix, converts the speed to mph, raises the top speed, stores accuracy
 * and bearing, and measures the time since the start. Each start resets every figure. The figures
 * are static, so the getters work without an instance and keep their last values after the service
 * is destroyed; subclasses react once per fix through onGPSServiceUpdate.
 */
package dev.tech.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Listens to the GPS and keeps the figures of the current tracking session: total distance,
 * current and top speed, accuracy, bearing and elapsed time. Subclasses hear of each fix through
 * onGPSServiceUpdate().
 */
public class GPXService extends Service {

	/**
	 * Converts metres per second to mph: 3.57632 m/s times this gives 8.0 mph.
	 */
	private static final double MPH_PER_METRE_PER_SECOND = 2.2369362920544;

	protected static DecimalFormat twoDForm = new DecimalFormat("0.00");
	protected static DecimalFormat oneDForm = new DecimalFormat("0.0");
	protected static DecimalFormat formTimeSS = new DecimalFormat("00");

	private static double totalDistance; // metres
	protected static int elapsedTime; // milliseconds
	private static double speedMph;
	private static double topSpeed; // mph
	private static float accuracy;
	private static float angle;
	private static long startTime;

	private LocationManager locationManager;
	private Location lastLocation;

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// The first fix after a start only becomes lastLocation, so distance counts from the
			// second fix onward.
			if (lastLocation != null) {
				totalDistance += lastLocation.distanceTo(location);
			}
			lastLocation = location;
			speedMph = location.getSpeed() * MPH_PER_METRE_PER_SECOND;
			if (speedMph > topSpeed) {
				topSpeed = speedMph;
			}
			accuracy = location.getAccuracy();
			angle = location.getBearing();
			// Measured on the device clock from startTime, not from fix timestamps; the int cast
			// holds about 24.8 days of milliseconds.
			elapsedTime = (int) (SystemClock.elapsedRealtime() - startTime);
			// Called last, so subclasses see every figure already updated for this fix.
			onGPSServiceUpdate();
		}

		@Override
		public void onProviderDisabled(String provider) {
			showToast("GPS is disabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		totalDistance = 0;
		elapsedTime = 0;
		speedMph = 0;
		topSpeed = 0;
		accuracy = 0;
		angle = 0;
		lastLocation = null;
		// elapsedRealtime keeps counting through sleep and ignores changes to the wall clock.
		startTime = SystemClock.elapsedRealtime();
		startListeningForLocation();
	}

	public void startListeningForLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for at most one fix per 1000 ms with no minimum distance; callbacks arrive on this
		// thread's looper.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
	}

	/**
	 * Called after each GPS fix, once the session figures are up to date.
	 */
	protected void onGPSServiceUpdate() {
	}

	protected void showToast(String toastString) {
		Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	public static double getTotalDistance() {
		return totalDistance;
	}

	public static int getElapsedTime() {
		return elapsedTime;
	}

	public static String getSpeedMph() {
		return oneDForm.format(speedMph);
	}

	public static double getTopSpeed() {
		return topSpeed;
	}

	public static float getAccuracy() {
		return accuracy;
	}

	public static float getAngle() {
		return angle;
	}
}
