/*
 * Resolves an intent to the app's launcher activity, or to the class named by the activity system
 * property, builds that activity through its startup lifecycle and drains the main looper. It then
 * walks the window's view tree depth-first and prints each visible TextView's text, or its hint in
 * parentheses.
 */
package com.pelriza.pebbletracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, or the one named by
 * -Dactivity, and prints the texts that its screen shows. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@SuppressWarnings("unchecked")
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest has no launcher activity, which then fails at getComponent below
		// unless -Dactivity is given.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (System.getProperty("activity") != null) {
			// The property must be a fully qualified class name, such as
			// com.pelriza.pebbletracker.SomeActivity.
			intent = new Intent().setClassName(app, System.getProperty("activity"));
		}
		// The cast is unchecked, so a named class that is not an Activity is not caught at this
		// point.
		Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		View screen = Robolectric.buildActivity(activity, intent).setup().get().getWindow().getDecorView();
		// Runs what the activity posted during startup, so texts set by posted callbacks are
		// printed too.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(activity.getName() + " shows:");
		print(screen);
	}

	private void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			// An empty field with hint Email prints as "EditText: (Email)". Only the view's own
			// visibility is checked, so a visible TextView inside a hidden group still prints.
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 || text.getHint() == null ? text.getText() : "(" + text.getHint() + ")"));
		}
		// EditText and Button extend TextView, so fields and buttons print too; children are
		// visited in index order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
