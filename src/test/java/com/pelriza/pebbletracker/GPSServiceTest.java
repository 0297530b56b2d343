/*
 * Robolectric tests of GPSService fed with simulated fixes. Setup reuses MainActivityTest's
 * preparation, launches MainActivity, clicks the tracking button and builds the service from the
 * intent that click started. fix() first moves the main-looper clock a minute, then sends a fix
 * 0.003 degrees of latitude north of the previous one, about 333.6 m or 0.207 miles, so each fix
 * adds one minute and that distance.
 */
package com.pelriza.pebbletracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * A run at 8 mph (one fix at 10 mph), fixes a minute and 0.003 degrees of latitude apart.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {
	/**
	 * Metres per second: 8 × 0.44704 and 10 × 0.44704.
	 */
	private static final float MPH_8 = 3.57632f;
	private static final float MPH_10 = 4.4704f;

	private Application app;
	private LocationManager locationManager;
	private MainActivity activity;
	private ServiceController<GPSService> service;
	private int fixes;

	@Before
	public void startTracking() {
		// Runs the other test's @Before, so preferences, GPS and the watch app package start out
		// the same way.
		new MainActivityTest().setUp();
		app = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the services started during launch, so the next started one comes from the click.
		shadowOf(app).clearStartedServices();
		activity.findViewById(R.id.btnStartTracking).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(GPSService.class, started).create().startCommand(0, 1);
	}

	private void fix(float speed) {
		// Advancing the clock first keeps elapsed time in whole minutes: the third fix reads
		// 00:03:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40 + 0.003 * fixes++);
		location.setLongitude(-75);
		location.setSpeed(speed);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		// Runs the queued location callback and whatever it posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void fixesGiveTheRunInMilesThenKilometres() {
		fix(MPH_8);
		fix(MPH_10);
		fix(MPH_8);
		// Third update: two gaps of 0.207 miles give 0.41; 8 mph is 60 / 8 = 7.5 minutes a mile,
		// shown as 7:30; the 10 mph fix stays as top speed.
		Intent update = broadcasts(GPSService.BROADCAST_ACTION).get(2);
		assertEquals("0.41", update.getStringExtra("distance"));
		assertEquals("8.0", update.getStringExtra("speed"));
		assertEquals("7:30", update.getStringExtra("pace"));
		assertEquals("10.0", update.getStringExtra("topSpeed"));
		assertEquals("00:03:00", update.getStringExtra("elapsedTime"));
		assertEquals("0.41", text(R.id.txtDistanceDisplay));
		assertEquals("8.0", text(R.id.txtSpeedDisplay));
		assertEquals("7:30", text(R.id.txtPaceDisplay));
		assertEquals("10.0", text(R.id.txtTopSpeedDisplay));
		assertEquals("00:03:00", text(R.id.txtElapsedTimeDisplay));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.uom_item));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.metric));
		// Fourth fix, in metric: three gaps of about 1000.7 m show 1.00 km; 8 mph is 12.87 kph, a
		// pace of 60 / 12.87 = 4.66 minutes, shown as 4:40; the 10 mph top speed shows 16.1.
		fix(MPH_8);
		assertEquals("1.00", text(R.id.txtDistanceDisplay));
		assertEquals("12.9", text(R.id.txtSpeedDisplay));
		assertEquals("4:40", text(R.id.txtPaceDisplay));
		assertEquals("16.1", text(R.id.txtTopSpeedDisplay));
		assertEquals("00:04:00", text(R.id.txtElapsedTimeDisplay));
	}

	@Test
	public void watchGetsTimeDistanceUnitsAndSpeedOrPaceByTurns() throws Exception {
		fix(MPH_8);
		fix(MPH_10);
		List<Intent> sends = broadcasts(Constants.INTENT_APP_SEND);
		PebbleDictionary first = PebbleDictionary.fromJson(sends.get(0).getStringExtra(Constants.MSG_DATA));
		PebbleDictionary second = PebbleDictionary.fromJson(sends.get(1).getStringExtra(Constants.MSG_DATA));
		assertEquals(Constants.SPORTS_UUID, sends.get(1).getSerializableExtra(Constants.APP_UUID));
		// Message keys: 0 is time, 1 distance, 2 speed or pace, 3 units, and 5 says which one key
		// 2 holds. The first message sends pace with key 5 at 1, and the second sends speed with
		// key 5 at 0.
		assertEquals("01:00", first.getString(0));
		assertEquals("0.00", first.getString(1));
		assertEquals(IPebble.IMPERIAL, first.getInteger(3).intValue());
		assertEquals("7:30", first.getString(2));
		assertEquals(1, first.getUnsignedIntegerAsLong(5).intValue());
		assertEquals("02:00", second.getString(0));
		assertEquals("0.21", second.getString(1));
		assertEquals("10.0", second.getString(2));
		assertEquals(0, second.getUnsignedIntegerAsLong(5).intValue());
	}

	@Test
	public void stoppingTheServiceStopsTheUpdates() {
		fix(MPH_8);
		// Disabling the provider triggers the service's toast.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPS is disabled", ShadowToast.getTextOfLatestToast());
		service.destroy();
		fix(MPH_8);
		// Only the first fix was broadcast, because onDestroy removed the listener before the
		// second.
		assertEquals(1, broadcasts(GPSService.BROADCAST_ACTION).size());
	}
}
