/*
 * Signs a user in either with an email and password or through a Facebook session, and records who
 * they are both in private SharedPreferences and in the static DTD holders. The email path
 * encrypts both fields with GLibTrans and runs AsyncLogin off the UI thread, then stores the
 * profile when exactly one user matches. The Facebook path starts in initFbLogin, which must run
 * after onCreate because it looks up views. Its auth callbacks map the Facebook id to a GPShare
 * person id through getPersonIdViaFbIdAsych, and fall back to an FQL query plus account creation
 * when no person id comes back. Utility's static Facebook objects and userUID are shared by all of
 * these callbacks.
 */
package dev.tech.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import dev.tech.fb.BaseRequestListener;
import dev.tech.fb.LoginButton;
import dev.tech.fb.SessionEvents;
import dev.tech.fb.SessionEvents.AuthListener;
import dev.tech.fb.SessionEvents.LogoutListener;
import dev.tech.fb.SessionStore;
import dev.tech.fb.Utility;
import dev.tech.gpsharelibs.DTD;
import dev.tech.gpsharelibs.IDevTech;
import dev.tech.gpsharelibs.R;
import dev.tech.util.AuthOb;
import dev.tech.util.GLibTrans;
import dev.tech.util.aUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks are handled by anonymous listeners that onCreate registers, not by the interface method
 * this class implements.
 */
@SuppressLint("CommitPrefEdits")
public class DTDLogin extends Activity implements OnClickListener, IDevTech {

	/*
	 * Layout elements
	 */
	private TextView mText;
	/**
	 * uText and pText are looked up again on every login click, so the handler reassigns these
	 * fields.
	 */
	private EditText uText, pText;
	private ImageView mUserPic, imgBanner;
	/**
	 * Assigned only inside the login click handler, and AsyncLogin.onPostExecute reads it, so that
	 * click has to happen before the task finishes.
	 */
	private CheckBox checkBox;
	public LoginButton mLoginButton;
	private TextView mSignInStatus;
	private TextView txtOption, txtRecommended;
	ProgressDialog dialog;
	protected Object mConnectionResult;

	/*
	 * Code activity calls
	 */
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	/**
	 * Request code used when a login finds no matching user and opens GRegister; onActivityResult
	 * takes no action for it.
	 */
	static final int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
	/**
	 * Created on the UI thread in onCreate, so UserRequestListener can post view updates to it
	 * from a worker thread.
	 */
	private Handler mHandler;
	/**
	 * The listener instances are kept in fields so that onDestroy removes exactly the objects that
	 * initFbLogin added.
	 */
	private FbAPIsAuthListener mAuthListener = new FbAPIsAuthListener();
	private FbAPIsLogoutListener mLogoutListener = new FbAPIsLogoutListener();

	/*
	 * Layout fields
	 */
	private String user, pass;

	/*
	 * SharedPreferences components
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * One Editor shared by every save; savePreferences commits after each put, so each key is
	 * written synchronously on its own.
	 */
	private Editor editor;

	/*
	 * Facebook app permissions
	 */
	String[] permissions = { "offline_access", "email", "publish_stream",
			"user_photos", "publish_checkins", "photo_upload" };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mHandler = new Handler();
		mText = (TextView) findViewById(R.id.txt);
		mUserPic = (ImageView) findViewById(R.id.user_pic);
		imgBanner = (ImageView) findViewById(R.id.imageBanner);
		// This private file holds the keys email, pass, firstLastName, personId and imgProfileUrl,
		// which the login paths below write.
		sharedPreferences = getSharedPreferences(DTD.AuthPreferences, MODE_PRIVATE);
		editor = sharedPreferences.edit();
		mSignInStatus = (TextView) findViewById(R.id.txtsign_in_status);
		txtOption = (TextView) findViewById(R.id.txtOption);
		txtRecommended = (TextView) findViewById(R.id.txtRecommended);

		Button login = (Button) findViewById(R.id.loginButton);
		uText = (EditText) findViewById(R.id.submitLogin);
		pText = (EditText) findViewById(R.id.submitPassword);
		Button registerButton = (Button) findViewById(R.id.RegisterButton);

		try {
			// Pre-fills the email box by decrypting the stored email; if decryption throws, the
			// trace is printed and the box keeps its inflated text.
			uText.setText(GLibTrans.decrypt(loadPreferences("email")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DTDLogin.this, GRegister.class));

			}
		});

		login.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				uText = (EditText) findViewById(R.id.submitLogin);
				pText = (EditText) findViewById(R.id.submitPassword);
				checkBox = (CheckBox) findViewById(R.id.lgCeckBox);

				user = uText.getText().toString();
				pass = pText.getText().toString();

				// Checks run in a set order, email format first and then a non-empty password. A
				// badly formed email clears both boxes, while an empty password only shows a
				// toast.
				if (GLibTrans.checkEmailFormat(user)) {

					if (!(pass.equals(""))) {

						String encryptedName = null, encryptedPassWord = null;

						try {
							encryptedName = GLibTrans.encrypt(user);
							encryptedPassWord = GLibTrans.encrypt(pass);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Only the encrypted values go to the task, which keeps them so it can
						// save them to preferences after a successful login.
						new AsyncLogin().execute(encryptedName,
								encryptedPassWord);

					} else {
						showToast("password field can not be blank!!");
					}
				} else {
					showToast("user name should have correct email format!");
					clearTextBoxes(uText, pText);
				}

			}
		});

	}

	@SuppressLint("NewApi")
	public void setBanner(Drawable background) {

		// View.setBackground needs API 16, which is why the NewApi lint check is suppressed.
		imgBanner.setBackground(background);

	}

	/**
	 * Builds the shared Facebook and AsyncFacebookRunner objects in Utility and restores any
	 * stored session. It then registers the session listeners and wires the login button with
	 * AUTHORIZE_ACTIVITY_RESULT_CODE, so that onActivityResult can pass Facebook's reply to
	 * authorizeCallback.
	 */
	public void initFbLogin(String APP_ID) {

		Utility.mFacebook = new Facebook(APP_ID);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);

		mLoginButton = (LoginButton) findViewById(R.id.login);
		SessionStore.restore(Utility.mFacebook, this);

		SessionEvents.addAuthListener(mAuthListener);
		SessionEvents.addLogoutListener(mLogoutListener);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);

		mLoginButton.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE,
				Utility.mFacebook, permissions);

		// If Facebook has a valid session just ask for user data
		if (Utility.mFacebook.isSessionValid()) {
			// A restored, still-valid session skips the login prompt: profile data is fetched
			// right away and the login hints are hidden.
			requestUserProfileData();
			// Remove login text
			txtRecommended.setVisibility(View.GONE);
			txtOption.setVisibility(View.GONE);
		}

	}

	public void forgotPassordDialog(View v) {

	}

	/**
	 * Utility.mFacebook stays null until initFbLogin runs, so this check also covers screens that
	 * only use email login.
	 */
	public void onResume() {
		super.onResume();

		// If Facebook object has been initialized
		if (Utility.mFacebook != null) {
			// Now check if the session is no longer valid
			if (!Utility.mFacebook.isSessionValid()) {
				mText.setText("You are logged out! ");
				mUserPic.setImageBitmap(null);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the same listener objects that initFbLogin added, before the activity is torn
		// down.
		SessionEvents.removeAuthListener(mAuthListener);
		SessionEvents.removeLogoutListener(mLogoutListener);
		super.onDestroy();
	}

	/**
	 * Shows a progress dialog that cannot be cancelled and calls GLibTrans.login in the background
	 * with the encrypted credentials. The size of the result decides what happens next: one user
	 * means success, zero opens registration, and any other count only closes the dialog.
	 */
	private class AsyncLogin extends AsyncTask<String, Void, ArrayList<aUser>> {
		ProgressDialog pd;
		private String encryptedName, encryptedPassWord;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = ProgressDialog.show(DTDLogin.this, "Authenticating",
					"Logging in...", true);

		}

		@Override
		protected ArrayList<aUser> doInBackground(String... params) {
			encryptedName = params[0];
			encryptedPassWord = params[1];

			return GLibTrans.login(DTDLogin.this, encryptedName,
					encryptedPassWord);
		}

		@Override
		protected void onPostExecute(ArrayList<aUser> tempUserList) {

			if (tempUserList.size() == 1) {

				aUser currentlyLoggedInUser = tempUserList.get(0);
				DTD.setPersonId(currentlyLoggedInUser.getPersonId());
				DTD.setFirstLastName(currentlyLoggedInUser.getFirstLastName());
				DTD.setImgProfileUrl(currentlyLoggedInUser.getProfilePicUrl());

				// With the remember box ticked, the encrypted password is stored. Otherwise "pass"
				// is overwritten with an empty string, so a password remembered earlier is
				// cleared. The email and profile keys are saved in both cases.
				if (checkBox.isChecked()) {

					savePreferences("email", encryptedName);
					savePreferences("pass", encryptedPassWord);
					savePreferences("firstLastName",
							currentlyLoggedInUser.getFirstLastName());
					savePreferences("personId",
							currentlyLoggedInUser.getPersonId());
					savePreferences("imgProfileUrl",
							currentlyLoggedInUser.getProfilePicUrl());

				} else {

					savePreferences("email", encryptedName);
					savePreferences("pass", "");
					savePreferences("firstLastName",
							currentlyLoggedInUser.getFirstLastName());
					savePreferences("personId",
							currentlyLoggedInUser.getPersonId());
					savePreferences("imgProfileUrl",
							currentlyLoggedInUser.getProfilePicUrl());
				}
				showToast("You have successfully logged in!");
				goToMainPage();

			} else if (tempUserList.size() == 0) {

				// No matching user sends the person to GRegister for a result; the code passed
				// here is PICK_EXISTING_PHOTO_RESULT_CODE.
				startActivityForResult(
						new Intent(DTDLogin.this, GRegister.class),
						PICK_EXISTING_PHOTO_RESULT_CODE);
			}

			// Runs after every branch, including after another activity has been started, so the
			// dialog is always dismissed.
			if (pd != null) {
				pd.dismiss();
			}

		}

	}

	/**
	 * Commits after each single put, so the five saves in a login become five separate synchronous
	 * writes.
	 */
	private void savePreferences(String key, String value) {

		editor.putString(key, value);
		editor.commit();

	}

	/**
	 * Returns an empty string when the key has never been saved.
	 */
	private String loadPreferences(String key) {

		return sharedPreferences.getString(key, "");
	}

	private void showToast(String massage) {
		Toast toast = Toast.makeText(this, massage, Toast.LENGTH_LONG);
		toast.show();
	}

	private void clearTextBoxes(EditText user, EditText pass) {
		user.setText("");
		pass.setText("");
	}

	/*
	 * Handles the result of the Facebook Authorization Activity: if the request
	 * code is AUTHORIZE_ACTIVITY_RESULT_CODE then call authorizeCallback, other
	 * request codes are ignored.
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case AUTHORIZE_ACTIVITY_RESULT_CODE: {
			// After login call the authorizeCallback from the facebook instance
			Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
			break;
		}
		default: {
			break;
		}
		}
	}

	/*
	 * Request user name, and picture to show on the main screen.
	 */
	public void requestUserProfileData() {
		// Asks the Graph "me" endpoint for name, picture and email; UserRequestListener handles
		// the reply on the runner's thread.
		mText.setText("Fetching user name, profile pic...");
		Bundle params = new Bundle();
		params.putString("fields", "name, picture,email");
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	}

	/*
	 * A function to get facebook details on a FB user that is not already
	 * logged into GPShare
	 */
	protected void getFacebookDataForProfileCreation() {

		// Puts Utility.userUID straight into the FQL text. The only caller is
		// getPersonIdViaFbIdAsych, which was started with that id, so it is already set here.
		String query = "select uid,email, name,first_name,last_name, pic_square, is_app_user from user where uid = "
				+ Utility.userUID;

		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", query);

		// With no graph path, the "method" parameter selects the fql.query call, and
		// CreateGPShareProfileListener parses the reply as a JSON array.
		Utility.mAsyncRunner.request(null, params, new CreateGPShareProfileListener());

	}

	/*
	 * Had user previously logged in with GPShare?
	 */
	public void checkUserHasLoggedIn() {

		// "Yes" just closes the dialog. "No" looks up the GPShare person id for the Facebook id,
		// first fetching the id from "me" through UserIdRetrieval when Utility.userUID is still
		// null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Login")
				.setMessage("Have you logged into GPShare before?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (Utility.userUID != null) {

							new getPersonIdViaFbIdAsych()
									.execute(Utility.userUID);

						} else {
							Bundle params = new Bundle();
							params.putString("fields", "name, picture,email");
							Utility.mAsyncRunner.request("me", params,
									new UserIdRetrieval());

						}

						dialog.dismiss();

					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface d) {

						d.dismiss();
					}
				}).show();

	}

	public void goToMainPage() {

	}

	public String getPersonIdViaFbId(String fbId) {
		return null;
	}

	/*--------------------------------------------------------------
	********************  Facebook Listeners **********************
	---------------------------------------------------------------*/

	/*
	 * Callback after requesting user data. Stores the user's Facebook id and
	 * shows the user's name and picture.
	 */
	public class UserRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {

			JSONObject jsonObject;

			try {
				jsonObject = new JSONObject(response);

				final String picURL = jsonObject.getString("picture");
				final String name = jsonObject.getString("name");

				// Stored in the shared Utility field, where FbAPIsAuthListener,
				// checkUserHasLoggedIn and the FQL query read it later.
				Utility.userUID = jsonObject.getString("id");

				// The bitmap is downloaded on a new thread, and the view changes are posted
				// through mHandler so they run on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap picture = Utility.getBitmap(picURL);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mText.setText("Welcome " + name + "!");
								mUserPic.setImageBitmap(picture);
							}
						});
					}
				}).start();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public class UserIdRetrieval extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {

			JSONObject jsonObject;

			try {
				jsonObject = new JSONObject(response);

				// Keeps the id, then starts the person-id lookup straight away, the same lookup
				// that FbAPIsAuthListener and the "No" button start.
				Utility.userUID = jsonObject.getString("id");

				new getPersonIdViaFbIdAsych().execute(Utility.userUID);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Unused listener for wall posts
	 */
	public class WallPostListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {

		}
	}

	/**
	 * Reacts to a successful Facebook login by hiding the login hints and resolving the GPShare
	 * account; a failed login leaves the screen unchanged.
	 */
	public class FbAPIsAuthListener implements AuthListener {

		@Override
		public void onAuthSucceed() {

			// Stop displaying the notice about logging in
			txtRecommended.setVisibility(View.GONE);
			txtOption.setVisibility(View.GONE);

			// If the id is already known, the lookup runs after a two-second pause. Otherwise the
			// id is fetched from "me" first, and UserIdRetrieval then starts the same lookup.
			if (Utility.userUID != null) {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				new getPersonIdViaFbIdAsych().execute(Utility.userUID);

			}

			else {
				Bundle params = new Bundle();
				params.putString("fields", "name, picture,email");
				Utility.mAsyncRunner.request("me", params, new UserIdRetrieval());
			}
		}

		@Override
		public void onAuthFail(String error) {

		}
	}

	public class FbAPIsLogoutListener implements LogoutListener {
		@Override
		public void onLogoutBegin() {
			// The text set here is overwritten by onLogoutFinish, which also clears the profile
			// picture.
			mText.setText("Logging out...");

		}

		@Override
		public void onLogoutFinish() {
			mText.setText("You have logged out! ");
			mUserPic.setImageBitmap(null);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Maps a Facebook id to a GPShare person with GLibTrans in the background, then takes one of
	 * two paths: it stores an existing account or moves on to creating a new one.
	 */
	private class getPersonIdViaFbIdAsych extends
			AsyncTask<String, Void, AuthOb> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mText.setText("Authenticating with GPShare...");

		}

		@Override
		protected AuthOb doInBackground(String... ids) {

			return GLibTrans.getPeronsIdViaFbId(ids[0]);

		}

		@Override
		protected void onPostExecute(AuthOb peronsOb) {

			// A null or empty person id means no GPShare account exists for this Facebook id, so
			// account creation starts. Otherwise the name, id and image go to both preferences and
			// DTD.
			if (peronsOb.getPersonId() == null
					|| peronsOb.getPersonId().equals("")) {

				getFacebookDataForProfileCreation();

			} else {
				savePreferences("firstLastName", peronsOb.getFirstLastName());
				savePreferences("personId", peronsOb.getPersonId());
				savePreferences("imgProfileUrl", peronsOb.getFbImageUrl());

				DTD.setPersonId(peronsOb.getPersonId());
				DTD.setFirstLastName(peronsOb.getFirstLastName());
				DTD.setImgProfileUrl(peronsOb.getFbImageUrl());

				goToMainPage();

			}
			super.onPostExecute(peronsOb);
		}

	}

	public class CreateGPShareProfileListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {

			JSONObject data;

			String firstName;
			String lastName;
			String email;
			String pImage;
			String uid;

			try {
				// FQL replies with an array of rows; only the first row, the user matching uid, is
				// read.
				data = (JSONObject) new JSONArray(response).get(0);

				firstName = data.getString("first_name");
				lastName = data.getString("last_name");
				email = data.getString("email");
				pImage = data.getString("pic_square").replace("http://", "");
				uid = data.getString("uid");

				// The email is encrypted the same way as on the email path, so onCreate can
				// decrypt the stored value into the email box later.
				String encryptedEmail = GLibTrans.encrypt(email);

				TelephonyManager tMgr = (TelephonyManager) DTDLogin.this
						.getSystemService(Context.TELEPHONY_SERVICE);

				// Android may return null or an empty string here when the SIM does not expose its
				// number; the value is passed on as it is.
				String mPhoneNumber = tMgr.getLine1Number();

				AuthOb fbOb = new AuthOb();

				fbOb.setFbId(uid);
				fbOb.setEmail(encryptedEmail);
				fbOb.setFirstName(firstName);
				fbOb.setLastName(lastName);
				fbOb.setPhoneNumber(mPhoneNumber);
				fbOb.setFbImageUrl(pImage);

				// The returned string is used as the person id. Only that id is pushed into DTD
				// here, while the name and image go only to preferences.
				String pIdResponse = GLibTrans.createUser(fbOb);

				savePreferences("email", encryptedEmail);
				savePreferences("firstLastName", firstName + " " + lastName);
				savePreferences("personId", pIdResponse);
				savePreferences("imgProfileUrl", pImage);

				DTD.setPersonId(pIdResponse);

				goToMainPage();

			} catch (JSONException e) {

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

}
