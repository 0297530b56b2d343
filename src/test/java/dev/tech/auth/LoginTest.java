/*
 * Registers people through GRegister and logs in through DTDLogin against a GPShareServer on the
 * loopback address. The tests check toasts, saved preferences and which activity starts next. The
 * type and click helpers fill a field or press a view, and click then idles the main looper;
 * because startServer runs AsyncTasks inline, one click completes the whole request and its
 * answer. The server lives in a static field and is never stopped, so persons registered in one
 * test remain for later ones, which is why every test uses its own email.
 */
package dev.tech.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import dev.tech.gpsharelibs.DTD;
import dev.tech.gpsharelibs.R;
import dev.tech.util.GLibTrans;
import gpshare.GPShareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * DTDLogin and GRegister against the GPShare server replacement on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static GPShareServer server;

	/** Points GLibTrans at the server replacement and runs AsyncTasks on the calling thread. */
	@Before
	public void startServer() throws Exception {
		// Created for the first test only; port 0 picks a free port.
		if (server == null) {
			server = new GPShareServer(0);
		}
		// Set on every run so that GLibTrans reaches this server's URL.
		System.setProperty(GLibTrans.SERVER_URL_PROPERTY, server.getUrl());
		// Without this, requests could still be running on a background thread when a test asserts
		// after idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GRegister register(String email, String password, String again) {
		GRegister register = Robolectric.buildActivity(GRegister.class).setup().get();
		type(register, R.id.createLogin, email);
		type(register, R.id.createPassword, password);
		type(register, R.id.validatePassword, again);
		type(register, R.id.txtFirstName, "Ann");
		type(register, R.id.txtLastName, "Lee");
		click(register, R.id.save);
		return register;
	}

	private DTDLogin logIn(String email, String password, boolean remember) {
		DTDLogin login = Robolectric.buildActivity(DTDLogin.class).setup().get();
		type(login, R.id.submitLogin, email);
		type(login, R.id.submitPassword, password);
		((CheckBox) login.findViewById(R.id.lgCeckBox)).setChecked(remember);
		click(login, R.id.loginButton);
		return login;
	}

	@Test
	public void registeredUserLogsInAndTheEmailIsRemembered() throws Exception {
		GRegister register = register("ann@run.example", "secret", "secret");
		assertEquals("You have successfully registered!", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		SharedPreferences auth = register.getSharedPreferences(DTD.AuthPreferences, 0);
		String personId = auth.getString("personId", "");
		assertFalse(personId.isEmpty());

		// Cleared so the following assert proves that logging in set it again.
		DTD.setPersonId(null);
		DTDLogin login = logIn("ann@run.example", "secret", true);
		assertEquals("You have successfully logged in!", ShadowToast.getTextOfLatestToast());
		assertEquals(personId, DTD.getPersonId());
		assertEquals("Ann Lee", DTD.getFirstLastName());
		assertEquals("secret", GLibTrans.decrypt(auth.getString("pass", "")));

		logIn("ann@run.example", "secret", false);
		// Unchecked saves an empty password rather than removing the key; the null default would
		// tell the two apart.
		assertEquals("", auth.getString("pass", null));

		DTDLogin again = Robolectric.buildActivity(DTDLogin.class).setup().get();
		assertEquals("ann@run.example",
				((EditText) again.findViewById(R.id.submitLogin)).getText().toString());
		// A successful login starts no other activity, unlike the failed one that opens GRegister.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unknownUserOrWrongPasswordOpensRegister() {
		register("bob@run.example", "bobpass", "bobpass");
		// The server answers [] to a wrong password, and the screen then starts GRegister.
		DTDLogin login = logIn("bob@run.example", "wrong", true);
		assertEquals(GRegister.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badEmailOrEmptyPasswordIsRefused() {
		DTDLogin login = logIn("not-an-email", "secret", false);
		assertEquals("user name should have correct email format!", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.submitLogin)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.submitPassword)).getText().toString());

		logIn("ann@run.example", "", false);
		assertEquals("password field can not be blank!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerRefusesPasswordsThatDiffer() {
		GRegister register = register("cy@run.example", "one", "two");
		assertEquals("passwords do not match!", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}
}
