/*
 * Drives Facebook sign-in and sign-out through DTDLogin's login button. It checks the person id
 * saved in the auth preferences, the status text and the server's lookup by Facebook id. setUp
 * reuses LoginTest.startServer, grants READ_PHONE_STATE, clears static state left by earlier tests
 * and opens a fresh screen. Every click goes through LoginTest.click, which idles the main looper
 * so that Facebook answers posted there and the inline AsyncTasks finish before the asserts.
 */
package dev.tech.auth;

import static dev.tech.auth.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import dev.tech.fb.SessionEvents;
import dev.tech.fb.Utility;
import dev.tech.gpsharelibs.DTD;
import dev.tech.gpsharelibs.IDevTech;
import dev.tech.gpsharelibs.R;
import dev.tech.util.GLibTrans;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Facebook sign-in on DTDLogin, through the Facebook stand-in and the GPShare server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
	/**
	 * A file URI of a PNG under the project's resources, resolved from the working directory, so
	 * the tests expect to run from the project root.
	 */
	private static final String PICTURE = new File("src/main/res/drawable/camera_snap_shot_button_pressed.png")
			.getAbsoluteFile().toURI().toString();

	private ActivityController<DTDLogin> controller;
	private DTDLogin login;

	@Before
	public void setUp() throws Exception {
		new LoginTest().startServer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// SessionEvents keeps the listeners of earlier screens for the whole process.
		for (String name : new String[] { "authListeners", "logoutListeners" }) {
			// The lists are static and private, so they are cleared through reflection; otherwise
			// listeners of screens from earlier tests would also hear this test's sign-ins.
			Field listeners = SessionEvents.class.getDeclaredField(name);
			listeners.setAccessible(true);
			((List<?>) listeners.get(null)).clear();
		}
		Utility.userUID = null;
		// A null id makes the next sign-in answer as cancelled until a test names a user.
		Facebook.setSignInUser(null, null, null, null, null);
		login = open();
	}

	private DTDLogin open() {
		// Each call replaces controller, so pause and resume in a test act on the latest screen.
		controller = Robolectric.buildActivity(DTDLogin.class).setup();
		controller.get().initFbLogin(IDevTech.GPSHARE_FB_APP_ID);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private String personId() {
		return login.getSharedPreferences(DTD.AuthPreferences, 0).getString("personId", "");
	}

	private String status() {
		return ((TextView) login.findViewById(R.id.txt)).getText().toString();
	}

	@Test
	public void signInCreatesAPersonOnceAndSignOutForgetsTheSession() {
		Facebook.setSignInUser("1001", "Ann", "Lee", "ann@fb.example", PICTURE);
		click(login, R.id.login);
		String ann = personId();
		assertFalse(ann.isEmpty());
		assertEquals(ann, GLibTrans.getPeronsIdViaFbId("1001").getPersonId());

		// While Ann's session is live, the same button signs out; signing in again must reuse her
		// person instead of creating a second one.
		click(login, R.id.login);
		assertEquals("You have logged out! ", status());
		click(login, R.id.login);
		assertEquals(ann, personId());
		assertEquals(ann, DTD.getPersonId());

		click(login, R.id.login);
		// After the sign-out, the next sign-in goes to user 1002, who must get a new person id.
		Facebook.setSignInUser("1002", "Bo", "Ng", "bo@fb.example", PICTURE);
		click(login, R.id.login);
		assertNotEquals(ann, personId());
		assertEquals(personId(), GLibTrans.getPeronsIdViaFbId("1002").getPersonId());
	}

	@Test
	public void restoredSessionWelcomesTheUserAndFetchesThePictureOffTheMainThread() throws Exception {
		// The picture is only served once the screen is open, which a fetch on the main thread never sees.
		final CountDownLatch opened = new CountDownLatch(1);
		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pictures.createContext("/", exchange -> {
			try {
				byte[] png = Files.readAllBytes(new File(URI.create(PICTURE)).toPath());
				// Blocks for up to 3 seconds until the screen is open. A fetch on the main thread
				// keeps open() from returning, so the latch times out and the answer is 404.
				exchange.sendResponseHeaders(opened.await(3, TimeUnit.SECONDS) ? 200 : 404, png.length);
				exchange.getResponseBody().write(png);
			} catch (InterruptedException e) {
				throw new IOException(e);
			} finally {
				exchange.close();
			}
		});
		pictures.start();
		Facebook.setSignInUser("1003", "Cy", "Ott", "cy@fb.example",
				"http://127.0.0.1:" + pictures.getAddress().getPort() + "/cy.png");
		click(login, R.id.login);
		// The reopened screen finds the Facebook session left by the click above.
		login = open();
		opened.countDown();
		// Polls up to 100 times at 50 ms, five seconds in all, idling the looper each turn so that
		// results posted from the background fetch are run.
		for (int i = 0; i < 100 && !status().startsWith("Welcome"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		pictures.stop(0);
		assertEquals("Welcome Cy Ott!", status());
		assertNotNull(((BitmapDrawable) ((ImageView) login.findViewById(R.id.user_pic)).getDrawable()).getBitmap());
	}

	@Test
	public void signedOutScreenSaysSo() {
		// setUp named no sign-in user, so a Facebook sign-in started by this click is answered as
		// cancelled; pausing and resuming then makes the screen show its signed-out status.
		click(login, R.id.login);
		controller.pause().resume();
		assertEquals("You are logged out! ", status());
	}

	@Test
	public void answeringNoLooksThePersonUp() {
		Facebook.setSignInUser("1004", "Di", "Roe", "di@fb.example", PICTURE);
		click(login, R.id.login);
		String di = personId();
		// Clearing the auth preferences drops the saved person id while the Facebook session
		// stays, so checkUserHasLoggedIn shows the dialog that is answered below.
		login.getSharedPreferences(DTD.AuthPreferences, 0).edit().clear().commit();

		login.checkUserHasLoggedIn();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected result is the same id as before, found again through the server's lookup by
		// Facebook id.
		assertEquals(di, personId());
	}
}
