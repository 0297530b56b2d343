/*
 * Button that toggles the Facebook session. init stores the activity, request code, session and
 * permissions, sets the label from the current session and installs the click handler. A click
 * with a valid session logs out asynchronously; otherwise it starts authorization. The completion
 * handlers save or clear the session through SessionStore, switch the label and notify
 * SessionEvents listeners.
 */
package dev.tech.fb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;

/**
 * Signs in to Facebook, or out when the session is valid, and tells SessionEvents.
 */
public class LoginButton extends Button {

	private static final String LOG_IN = "Log in with Facebook";
	private static final String LOG_OUT = "Log out of Facebook";

	private Activity mActivity;
	private int mActivityCode;
	private Facebook mFb;
	private String[] mPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(LOG_IN);
	}

	/**
	 * Until init runs, no click listener is set, so clicks do nothing.
	 */
	public void init(Activity activity, int activityCode, Facebook fb,
			String[] permissions) {
		mActivity = activity;
		mActivityCode = activityCode;
		mFb = fb;
		mPermissions = permissions;
		setText(fb.isSessionValid() ? LOG_OUT : LOG_IN);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFb.isSessionValid()) {
					// Listeners hear that logout has begun before the request is sent;
					// onLogoutFinish follows only when the logout completes.
					SessionEvents.onLogoutBegin();
					new AsyncFacebookRunner(mFb).logout(getContext(),
							new LogoutRequestListener());
				} else {
					mFb.authorize(mActivity, mPermissions, mActivityCode,
							new LoginDialogListener());
				}
			}
		});
	}

	private class LoginDialogListener implements DialogListener {

		@Override
		public void onComplete(Bundle values) {
			SessionStore.save(mFb, getContext());
			setText(LOG_OUT);
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onCancel() {
			// Cancellation reaches the auth listeners as a failure with this fixed message.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response, Object state) {
			SessionStore.clear(getContext());
			// Clears the shared user id, so other screens no longer see a signed-in user.
			Utility.userUID = null;
			setText(LOG_IN);
			SessionEvents.onLogoutFinish();
		}
	}
}
