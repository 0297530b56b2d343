/*
 * Shows live speed, distance, elapsed time, pace and top speed, and toggles tracking with a Pebble
 * watch. onCreate checks that the Pebble app is installed, loads the saved unit and use count,
 * registers for GPSService broadcasts, then resumes or toggles tracking. Starting tracking
 * launches GPSService with a UOM extra, opens the sports app on the watch and saves the tracking
 * flag; stopping reverses each step. The static receiver writes broadcast extras into static
 * TextViews, so setUpUi must run before any broadcast arrives. The unit menu saves the choice and
 * pushes it into GPSService's static unit.
 */
package com.pelriza.pebbletracker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.PebbleKit;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements IPebble
{
	private TextView txtTrackingLabel;
	private Button btnTracking;
	/**
	 * These views are static because the static receiver updates them; setUpUi reassigns them on
	 * each onCreate.
	 */
	private static TextView txtSpeed;
	private static TextView txtDistance;
	private static TextView txtElapsedTimeDisplay;
	/**
	 * Static, so it outlives a recreated activity in the same process;
	 * startOrContinueTrackingSession overwrites it before toggling.
	 */
	private static boolean isTracking;
	private static TextView txtPaceDisplay;
	private static TextView txtTopSpeedDisplay;
	private PebblePrefs prefs;
	private TextView tvSpeedUom;
	private TextView tvDistanceUom;
	private boolean appPurchased;
	/**
	 * Doubles as the popup menu position: IMPERIAL 0 is the first item and METRIC 1 the second.
	 */
	private int currentUom;
	private int appUseCount;
	private int MAX_APPUSE = 4;
	private GAnal analytics;

	private static final String inAppBillingKey = 
			"YOUR_IN_APP_BILLING_PUBLIC_KEY";


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setUpUi();
		analytics = new GAnal(this);
		// When the package is missing, a dialog is shown but setup continues.
		if ( !checkForPebbleApp()	)
		{
			FragmentManager fm = getSupportFragmentManager();
			PebbleAppNotExistFragDialog editNameDialog = new PebbleAppNotExistFragDialog();
			editNameDialog.show(fm, "fragment_edit_name");
			
		}
		prefs = new PebblePrefs(getApplicationContext());
		currentUom = prefs.LoadIntPreferences("UOM");
		appUseCount = prefs.LoadIntPreferences("APP_USE_COUNT");
		setUomText(currentUom);
		registerReceiver(broadcastReceiver, new IntentFilter(GPSService.BROADCAST_ACTION));
		// Runs last because it reads prefs and currentUom, which are loaded just above.
		startOrContinueTrackingSession();

	}

	/**
	 * Inverts the saved flag so the toggle acts on it. With pebbleTrackingOnBool saved true,
	 * isTracking becomes false and the toggle takes its start branch. With the flag saved false,
	 * isTracking becomes true and the toggle takes its stop branch.
	 */
	private void startOrContinueTrackingSession() 
	{
		// When GPS is off, isGpsOn has already shown the dialog and nothing is toggled.
		if (isGpsOn())
		{	
			if (prefs.LoaBoolPreferences("pebbleTrackingOnBool"))
			{
				setTracking(false);
			}
			else
			{
				setTracking(true);
				analytics.recordClick("startTrackingOnLoad");
			}
			startStopBebbleTracking();
		}

		
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; its only button opens the location
	 * settings.
	 */
	public void gpsStatusDialog() 
	{ 
		new AlertDialog.Builder(this)
		.setMessage("Your GPS is Disabled!!")
		.setCancelable(false)
		.setPositiveButton("Turn on GPS",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showGpsOptions();

			}
		})
		.show();
		
	
	}

	private void showGpsOptions() 
	{
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);

	}

	/**
	 *  Start Analytics
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	private void setUpUi() 
	{
		txtTrackingLabel = (TextView) findViewById(R.id.txtTrackingLabel);
		btnTracking = (Button) findViewById(R.id.btnStartTracking);
		txtSpeed = (TextView) findViewById(R.id.txtSpeedDisplay);
		txtDistance = (TextView) findViewById(R.id.txtDistanceDisplay);
		txtElapsedTimeDisplay = (TextView) findViewById(R.id.txtElapsedTimeDisplay);
		txtPaceDisplay = (TextView) findViewById(R.id.txtPaceDisplay);
		txtTopSpeedDisplay = (TextView) findViewById(R.id.txtTopSpeedDisplay);
		tvDistanceUom = (TextView) findViewById(R.id.tvDistanceUom);
		tvSpeedUom= (TextView) findViewById(R.id.tvSpeedUom);
	}
	
	private void setUomText(int uom) 
	{ 
		tvSpeedUom.setText(setUomTextSpeed(uom));
		tvDistanceUom.setText(setUomTextDistance(uom));

	}

	/**
	 * GPSService.onStart reads the UOM extra, and setUomText keeps the labels in step with it.
	 */
	private void startTrackingService() 
	{
		Intent service = new Intent(getApplicationContext(), GPSService.class);
		service.putExtra("UOM", currentUom);
		setUomText(currentUom);
		startService(service);

	}

	/**
	 * Has a side effect: every false result also pops up the GPS dialog.
	 */
	public boolean isGpsOn() 
	{
		LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (! enabled){
			gpsStatusDialog();
			return false;
		}
		else {
			return true;
		}
	}


	private String setUomTextDistance(int uom) 
	{
		switch (uom) {
		// Every value other than METRIC falls back to miles.
		case METRIC:
			return KM_TEXT;
		case IMPERIAL:
			return MI_TEXT;
		default:
			return MI_TEXT;

		}
	}

	/**
	 * Any code other than METRIC gives mph, matching the distance labels.
	 */
	private String setUomTextSpeed(int uom) 
	{
		switch (uom) {
		case METRIC:
			return KPH_TEXT;
		case IMPERIAL:
			return MPH_TEXT;
		default:
			return MPH_TEXT;

		}
	}

	
	private void stopTrackingService() 
	{
		Intent gpsService = new Intent(getApplicationContext(), GPSService.class);
		stopService(gpsService);
		analytics.recordClick("Tracking Stopped - " + Util.getTimeStamp());
	}

	/**
	 * Takes a View so it can serve as a click handler; it only delegates to the toggle.
	 */
	public void startPebbleTracking(View v) 
	{
		startStopBebbleTracking();


	}

	/**
	 * Flips between start and stop based on isTracking. The start branch runs only if GPS is on;
	 * otherwise isTracking stays false and the UI is unchanged.
	 */
	public void startStopBebbleTracking() 
	{
		if (!isTracking())
		{
			if(isGpsOn())
			{
				registerReceiver(broadcastReceiver, new IntentFilter(GPSService.BROADCAST_ACTION));
				startTrackingService();
				setTracking(true);
				txtTrackingLabel.setText("Pebble Tracking On");
				// setBackground needs API 16 (JELLY_BEAN), so older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					btnTracking.setBackground(getResources().getDrawable(R.drawable.camera_snap_shot_button_pressed));
				}
				else 
				{
					btnTracking.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_snap_shot_button_pressed));
				}
				
				PebbleKit.startAppOnPebble(getApplicationContext(), Constants.SPORTS_UUID);
				// Each start registers a fresh PackReceiver, so at most one use is counted per
				// tracking start.
				PebbleKit.registerReceivedAckHandler(getApplicationContext(), new PackReceiver(Constants.SPORTS_UUID));
				// startOrContinueTrackingSession reads this flag on the next launch.
				prefs.savePreferences("pebbleTrackingOnBool", true);
				analytics.recordClick("Tracking Started");
			}
		}
		else
		{
			stopTrackingService();
			setTracking(false);
			txtTrackingLabel.setText("Pebble Tracking Off");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				btnTracking.setBackground(getResources().getDrawable(R.drawable.camera_snap_shot_button_not_pressed));
			}
			else
			{
				btnTracking.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_snap_shot_button_not_pressed));
			}
			
			PebbleKit.closeAppOnPebble(getApplicationContext(), Constants.SPORTS_UUID);
			prefs.savePreferences("pebbleTrackingOnBool", false);
			// After this, broadcasts no longer reach the static views.
			unregisterReceiver(broadcastReceiver);
			analytics.recordClick("Tracking Stopped");
		}

	}
	/** 
	 *  Stop Analytics
	 */ 

	@Override	
	protected void onStop() 
	{
		super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
			
	}


	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example after the stop branch has already unregistered it.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	/**
	 * Shows the unit of measure popup when the UOM menu item is selected.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only the unit item is handled here; other items go to the superclass.
		switch (item.getItemId()) {
		case R.id.uom_item:
			// getItem(currentUom) below uses the unit code as the item index, so uom_context must
			// list imperial first and metric second.
			PopupMenu popup = new PopupMenu(this, findViewById(R.id.txtTrackingLabel));
			
			// Register Menu Item Click event.
			popup.setOnMenuItemClickListener(contextClickListener);

			// Inflating our menu xml.
			popup.inflate(R.menu.uom_context);

			// Check the currently selected unit of measure
			popup.getMenu().getItem(currentUom).setChecked(true);
			popup.show();
			analytics.recordClick("UOM Selected");
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the unit item as consumed.
		return true;
	}

	/**
	 * setups and instantiates the menu using the main menu resource
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	/**
	 * Receives updates broadcast by the GPS service and refreshes the display.
	 */
	public static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// A receiver registered with registerReceiver and no handler runs on the main thread,
			// so it may touch views directly.
			updateGpsUI(intent);
		}

	};

	public static boolean isTracking() {
		return isTracking;
	}

	public static void setTracking(boolean isTracking) 
	{
		MainActivity.isTracking = isTracking;
	}
	

	/**
	 * Reads five extras; the accuracy and angle extras that GPSService also sends are not shown
	 * here.
	 */
	private static void updateGpsUI(Intent intent) 
	{
		Bundle bund = intent.getExtras();
		String distance = bund.getString("distance"); // update distance
		String speed = bund.getString("speed"); // update speed
		String elapsedTime = bund.getString("elapsedTime"); // update elapsed time
		String pace = bund.getString("pace");
		String topSpeed = bund.getString("topSpeed");
		txtTopSpeedDisplay.setText(topSpeed);
		txtSpeed.setText(speed);
		txtDistance.setText(distance);
		txtElapsedTimeDisplay.setText(elapsedTime);
		txtPaceDisplay.setText(pace);
		
	}

	/**
	 * Scans every installed application for an exact match on PEBBLE_PKG and stops at the first
	 * hit.
	 */
	private boolean checkForPebbleApp() 
	{
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) 
		{
			if (packageInfo.packageName.equals(PEBBLE_PKG))
			{
				app_installed = true;
				break;

			}
		}
		return app_installed;
	}

	/**
	 * Counts one app use per instance. The first acknowledgement from the sports app increments
	 * appUseCount and saves it as APP_USE_COUNT. Later acknowledgements are ignored because
	 * incrementUseage is then false.
	 */
	public class PackReceiver extends PebbleKit.PebbleAckReceiver 
	{
		boolean incrementUseage = true;
		protected PackReceiver(UUID uuid) 
		{
			super(uuid);
		}

		@Override
		public void receiveAck(Context context, int transactionId) 
		{

			if (incrementUseage)
			{
				appUseCount  ++;
				prefs.savePreferences("APP_USE_COUNT", appUseCount);
				incrementUseage = false;
			}
				
		}
	}

	/**
	 * Both unit branches save the choice, set GPSService's static unit and refresh the labels.
	 */
	PopupMenu.OnMenuItemClickListener contextClickListener = new PopupMenu.OnMenuItemClickListener() 
	{
		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{
			boolean handled = false;

			// Using switch case on the basis of menu item's id, so
			// that we can show, which value we had selected,
			// when we clicked on this context menu.
			switch (item.getItemId()) {
			case R.id.imperial:
				currentUom = IMPERIAL;
				prefs.savePreferences("UOM", currentUom);
				// GPSService reads the unit statically on every update, so the change applies to
				// the next broadcast without restarting the service.
				GPSService.setUom(currentUom);
				setUomText(currentUom);
				analytics.recordClick("UOM Changed: IMPERIAL Dist: " + txtDistance.getText());
				analytics.recordClick("IMPERIAL UOM Selected");
				handled = true;

				break;
			case R.id.metric:
				currentUom = METRIC;
				prefs.savePreferences("UOM", currentUom);
				GPSService.setUom(currentUom);
				setUomText(currentUom);
				handled = true;
				analytics.recordClick("METRIC UOM Selected");
				break;
			default:
				break;
			}
			// Unknown items return false so other handlers may take them.
			return handled;
		}


	};

}
