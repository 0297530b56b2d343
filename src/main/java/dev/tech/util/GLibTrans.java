/*
 * Static client for the server. Each call form-encodes name/value pairs, POSTs them to the base
 * address plus a path, and parses the whole answer as JSON: an array for login and one object for
 * the other two calls. login and the Facebook-id lookup turn every failure into an empty result,
 * while createUser passes IO and JSON errors to its caller. encrypt and decrypt are inverses: AES
 * under a built-in key, then Base64 without line breaks.
 */
package dev.tech.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's client of the GPShare server: login, person lookup by Facebook id and account
 * creation, over HTTP with JSON answers. Emails and passwords travel encrypted.
 */
public class GLibTrans {

	/**
	 * System property that holds the server's base address; it ends with a slash.
	 */
	public static final String SERVER_URL_PROPERTY = "gpshare.url";
	/**
	 * Used when the system property is unset; the path is appended directly after it.
	 */
	private static final String DEFAULT_SERVER_URL = "http://www.mapapp.example/gpshare/";

	private static final String CIPHER = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "GPShareDevTech13".getBytes();

	public static boolean checkEmailFormat(String email) {
		// Matches the whole string: a local part, @, a domain, then a dot and at least two
		// letters, so a domain with no dot fails.
		return email != null
				&& email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	}

	public static String encrypt(String text) throws Exception {
		// ECB takes no IV, so the same text always encrypts to the same string.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(
				text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(
				Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}

	/**
	 * @return the one user whose encrypted email and password match, or an
	 *         empty list when none does or the server can't be reached
	 */
	public static ArrayList<aUser> login(Context context, String email,
			String password) {
		ArrayList<aUser> users = new ArrayList<aUser>();
		try {
			JSONArray answer = new JSONArray(post("login", "email", email,
					"password", password));
			// If one element lacks a field, getString throws and the catch returns the users
			// already added.
			for (int i = 0; i < answer.length(); i++) {
				JSONObject user = answer.getJSONObject(i);
				users.add(new aUser(user.getString("personId"), user
						.getString("firstLastName"), user
						.getString("profilePicUrl")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * @return the person with this Facebook id; its personId is "" when there
	 *         is none or the server can't be reached
	 */
	public static AuthOb getPeronsIdViaFbId(String fbId) {
		AuthOb person = new AuthOb();
		person.setPersonId("");
		try {
			JSONObject answer = new JSONObject(post("personByFbId", "fbId",
					fbId));
			// A missing personId throws before anything else is set, leaving the preset id; the
			// name and picture use optString and default to empty.
			person.setPersonId(answer.getString("personId"));
			person.setFirstLastName(answer.optString("firstLastName"));
			person.setFbImageUrl(answer.optString("fbImageUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return person;
	}

	/**
	 * @return the personId of the new account
	 */
	public static String createUser(AuthOb person) throws IOException,
			JSONException {
		// Fields left null, such as fbId and phoneNumber when called from GRegister, go out as
		// empty values.
		return new JSONObject(post("createUser", "fbId", person.getFbId(),
				"email", person.getEmail(), "password", person.getPassword(),
				"firstName", person.getFirstName(), "lastName",
				person.getLastName(), "phoneNumber", person.getPhoneNumber(),
				"fbImageUrl", person.getFbImageUrl())).getString("personId");
	}

	/**
	 * Posts the name/value pairs, form encoded, and returns the answer's body.
	 */
	private static String post(String path, String... params)
			throws IOException {
		StringBuilder body = new StringBuilder();
		// params alternate name and value, and only the values are URL-encoded, so ("fbId", x)
		// becomes fbId=x; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(params[i]).append('=').append(URLEncoder.encode(
					params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(
				System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL)
						+ path).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			// Closing the output ends the body before the answer is read; getInputStream throws
			// IOException on an HTTP error status.
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			reader.close();
			return answer.toString();
		} finally {
			// Runs even when writing or reading throws.
			connection.disconnect();
		}
	}
}
