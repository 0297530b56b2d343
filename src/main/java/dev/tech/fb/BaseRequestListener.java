/*
 * Base for Facebook request listeners: subclasses implement the remaining callbacks, and a
 * Facebook error is only logged under the "Facebook" tag.
 */
package dev.tech.fb;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * A request listener that only has to handle the answer: a Facebook error is logged.
 */
public abstract class BaseRequestListener implements RequestListener {

	@Override
	public void onFacebookError(String error, Object state) {
		Log.e("Facebook", error);
	}
}
