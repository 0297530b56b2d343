/*
 * Registration screen: Save checks the email format, a non-empty password and matching password
 * fields, and shows a toast for the first failure. Otherwise it builds an AuthOb with the names
 * and the encrypted email and password, then runs AsyncRegister, which calls GLibTrans.createUser
 * off the UI thread. On a returned person id it saves the id, email and full name to the auth
 * preferences and to DTD, then closes the screen; a null id only shows a toast.
 */
package dev.tech.auth;

import android.app.Activity;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import dev.tech.gpsharelibs.DTD;
import dev.tech.gpsharelibs.R;
import dev.tech.util.AuthOb;
import dev.tech.util.GLibTrans;

/**
 * Creates a GPShare account from an email, a password and a name.
 */
public class GRegister extends Activity {

	private EditText createLogin, createPassword, validatePassword,
			txtFirstName, txtLastName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		createLogin = (EditText) findViewById(R.id.createLogin);
		createPassword = (EditText) findViewById(R.id.createPassword);
		validatePassword = (EditText) findViewById(R.id.validatePassword);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);

		findViewById(R.id.save).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = createLogin.getText().toString();
				String password = createPassword.getText().toString();

				// The checks stop at the first failure, so a bad email hides any password problem.
				if (!GLibTrans.checkEmailFormat(email)) {
					showToast("user name should have correct email format!");
				} else if (password.equals("")) {
					showToast("password field can not be blank!!");
				} else if (!password.equals(validatePassword.getText()
						.toString())) {
					showToast("passwords do not match!");
				} else {
					AuthOb person = new AuthOb();
					person.setFirstName(txtFirstName.getText().toString());
					person.setLastName(txtLastName.getText().toString());
					try {
						person.setEmail(GLibTrans.encrypt(email));
						person.setPassword(GLibTrans.encrypt(password));
					} catch (Exception e) {
						e.printStackTrace();
					}
					new AsyncRegister().execute(person);
				}
			}
		});
	}

	private class AsyncRegister extends AsyncTask<AuthOb, Void, String> {
		/**
		 * Kept so onPostExecute, back on the UI thread, can read the names and email that were
		 * sent.
		 */
		private AuthOb person;

		@Override
		protected String doInBackground(AuthOb... persons) {
			person = persons[0];
			try {
				return GLibTrans.createUser(person);
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or JSON failure becomes null, which is reported as an unreachable
				// server.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String personId) {
			if (personId == null) {
				showToast("Could not reach GPShare, please try again!");
				return;
			}
			String firstLastName = person.getFirstName() + " "
					+ person.getLastName();

			Editor editor = getSharedPreferences(DTD.AuthPreferences, MODE_PRIVATE).edit();
			editor.putString("personId", personId);
			// This is the encrypted email set before sending, not the typed text.
			editor.putString("email", person.getEmail());
			editor.putString("firstLastName", firstLastName);
			editor.commit();

			DTD.setPersonId(personId);
			DTD.setEmailAddress(person.getEmail());
			DTD.setFirstLastName(firstLastName);

			showToast("You have successfully registered!");
			finish();
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
