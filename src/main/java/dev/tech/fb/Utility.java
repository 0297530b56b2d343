/*
 * Static holder for the Facebook session, its async runner and the signed-in user's id, plus a
 * helper that downloads an image and decodes it.
 */
package dev.tech.fb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.InputStream;
import java.net.URL;

/**
 * The Facebook session objects and the signed-in user's id, shared by the login screens.
 */
public class Utility {

	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID;

	/**
	 * Downloads the image at the URL; null when it can't be read.
	 */
	public static Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closes the stream whether or not decoding succeeds; BitmapFactory returns null
				// for data it can't decode.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
