/*
 * Robolectric tests of MainActivity's start-up and controls. setUp turns tracking off, enables GPS
 * and installs the watch app's package, so launch shows no missing-app dialog. Each test changes
 * one of these, or a saved preference, before launch() builds the activity and drains the main
 * looper. The assertions read view text, the dialogs shown, services and activities started or
 * stopped, broadcasts to the watch, saved preferences and the analytics hits.
 */
package com.pelriza.pebbletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.getpebble.android.kit.Constants;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private PebblePrefs prefs;

	/** Tracking off, GPS on and the Pebble app installed. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new PebblePrefs(app);
		// The tracking flag is static, so it is reset here in case an earlier test left it on.
		MainActivity.setTracking(false);
		gps(true);
		PackageInfo pebble = new PackageInfo();
		pebble.packageName = IPebble.PEBBLE_PKG;
		shadowOf(app.getPackageManager()).installPackage(pebble);
	}

	private void gps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains work the activity posted during creation, such as committing the dialog fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private List<String> pebbleActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Keeps only watch app actions aimed at the sports app, so the order of start and stop
			// can be checked.
			if (intent.getAction().startsWith("com.getpebble.action.app.")
					&& Constants.SPORTS_UUID.equals(intent.getSerializableExtra(Constants.APP_UUID))) {
				actions.add(intent.getAction());
			}
		}
		return actions;
	}

	@Test
	public void opensWithTheSavedUnitsAndTrackingOff() {
		prefs.savePreferences("UOM", IPebble.METRIC);
		MainActivity activity = launch();
		assertEquals("kph", text(activity, R.id.tvSpeedUom));
		assertEquals("km", text(activity, R.id.tvDistanceUom));
		assertEquals("Pebble Tracking Off", text(activity, R.id.txtTrackingLabel));
		assertFalse(MainActivity.isTracking());
		// No dialog fragment under this tag means the installed watch app was found.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
	}

	@Test
	public void missingPebbleAppOffersTheStore() {
		// Removing the package makes launch show PebbleAppNotExistFragDialog under the tag
		// fragment_edit_name.
		shadowOf(app.getPackageManager()).deletePackage(IPebble.PEBBLE_PKG);
		MainActivity activity = launch();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("fragment_edit_name");
		dialog.getView().findViewById(R.id.btnToAppStore).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(IPebble.PEBBLE_APP_URL, store.getDataString());

		dialog.getView().findViewById(R.id.btnNo).performClick();
		// Dismissal commits a fragment transaction asynchronously, so the looper must run before
		// the fragment is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
	}

	@Test
	public void gpsOffShowsTheDialogAndLeavesTrackingOff() {
		gps(false);
		// Tracking is saved as on, yet with GPS off the app stays off: the dialog appears and the
		// button starts no service.
		prefs.savePreferences("pebbleTrackingOnBool", true);
		MainActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your GPS is Disabled!!", shadowOf(dialog).getMessage().toString());
		// The positive button opens the location settings screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());

		activity.findViewById(R.id.btnStartTracking).performClick();
		assertFalse(MainActivity.isTracking());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void buttonStartsAndStopsTracking() {
		prefs.savePreferences("UOM", IPebble.METRIC);
		MainActivity activity = launch();
		// Clears anything started during launch, so the next started service is the one from the
		// click.
		shadowOf(app).clearStartedServices();

		activity.findViewById(R.id.btnStartTracking).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GPSService.class.getName(), service.getComponent().getClassName());
		// The units saved before launch reach the service as the UOM extra.
		assertEquals(IPebble.METRIC, service.getIntExtra("UOM", -1));
		assertEquals("Pebble Tracking On", text(activity, R.id.txtTrackingLabel));
		assertEquals(R.drawable.camera_snap_shot_button_pressed,
				shadowOf(activity.findViewById(R.id.btnStartTracking).getBackground()).getCreatedFromResId());
		// The toggle's state is saved under pebbleTrackingOnBool, the key that
		// savedTrackingOnRestartsTrackingAtCreation sets before launch.
		assertTrue(prefs.LoaBoolPreferences("pebbleTrackingOnBool"));

		activity.findViewById(R.id.btnStartTracking).performClick();
		assertEquals(GPSService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("Pebble Tracking Off", text(activity, R.id.txtTrackingLabel));
		assertFalse(prefs.LoaBoolPreferences("pebbleTrackingOnBool"));
		List<String> actions = pebbleActions();
		assertEquals(Constants.INTENT_APP_STOP, actions.get(actions.size() - 1));
		// The last two sports-app actions are a start and then a stop, one from each click.
		assertEquals(Constants.INTENT_APP_START, actions.get(actions.size() - 2));
	}

	@Test
	public void savedTrackingOnRestartsTrackingAtCreation() {
		// With the saved flag on and GPS enabled, creation alone turns tracking on and starts the
		// service.
		prefs.savePreferences("pebbleTrackingOnBool", true);
		MainActivity activity = launch();
		assertTrue(MainActivity.isTracking());
		assertEquals("Pebble Tracking On", text(activity, R.id.txtTrackingLabel));
		assertEquals(GPSService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void unitsPopupSwitchesToMetric() {
		MainActivity activity = launch();
		assertEquals("mph", text(activity, R.id.tvSpeedUom));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.uom_item));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup marks the current unit; imperial is checked because no UOM was saved.
		assertTrue(popup.getMenu().findItem(R.id.imperial).isChecked());

		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.metric));
		assertEquals(IPebble.METRIC, prefs.LoadIntPreferences("UOM"));
		// The choice is saved, passed to the service's static unit and shown at once.
		assertEquals(IPebble.METRIC, GPSService.getUom());
		assertEquals("kph", text(activity, R.id.tvSpeedUom));
		assertEquals("km", text(activity, R.id.tvDistanceUom));
	}

	@Test
	public void analyticsStandInKeepsScreensAndClicks() {
		// Hits recorded earlier are skipped by index, so only those from this launch and click are
		// checked.
		int before = EasyTracker.getInstance(app).getHits().size();
		launch().findViewById(R.id.btnStartTracking).performClick();
		List<Map<String, String>> hits = EasyTracker.getInstance(app).getHits();
		hits = hits.subList(before, hits.size());
		Map<String, String> start = hits.get(0);
		for (Map<String, String> hit : hits) {
			// The last activityStart hit is kept as the screen record; if there is none, the first
			// hit stands.
			if (hit.get("hitType").equals("activityStart")) {
				start = hit;
			}
		}
		assertEquals(MainActivity.class.getName(), start.get("screen"));
		// The click's event is expected to be the last hit.
		Map<String, String> click = hits.get(hits.size() - 1);
		assertEquals("ui_action", click.get("category"));
		assertTrue(click.get("label").startsWith("Tracking Started "));
	}

	@Test
	public void firstWatchAckOfASessionCountsOneUse() {
		// Starting from 2, two acks in the same session must raise the count only once, to 3.
		prefs.savePreferences("APP_USE_COUNT", 2);
		launch().findViewById(R.id.btnStartTracking).performClick();
		for (int id = 1; id <= 2; id++) {
			// Each ack carries a different transaction id, 1 and then 2, sent as a broadcast like
			// the watch's answer.
			app.sendBroadcast(new Intent(Constants.INTENT_APP_RECEIVE_ACK).putExtra(Constants.TRANSACTION_ID, id));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, prefs.LoadIntPreferences("APP_USE_COUNT"));
	}
}
