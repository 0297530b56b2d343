/*
 * Dialog fragment that inflates its own layout and wires two buttons: one opens the store page at
 * PEBBLE_APP_URL with an ACTION_VIEW intent, and the other dismisses the dialog.
 */
package com.pelriza.pebbletracker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

/**
 * Tells that the Pebble app is missing and offers its store page.
 */
public class PebbleAppNotExistFragDialog extends DialogFragment implements IPebble
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.pebble_app_does_not_exist_dialog, container);
		view.findViewById(R.id.btnToAppStore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open after the store is launched; only btnNo dismisses it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PEBBLE_APP_URL)));
			}
		});
		view.findViewById(R.id.btnNo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
