/*
 * Reads a login and password from the form, checks that both are filled, then signs in on a
 * background task that puts the credentials on the app-wide forum session and loads the member.
 * Back on the main thread, it keeps the credentials and finishes with RESULT_OK when the account
 * now has a member. Otherwise it clears the session credentials and shows the server's message.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.the.message.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/** Signs in to the forum module in ARG_MODULE_ID and keeps the credentials for the next start. */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		this.appContext = (ApplicationContext) getApplicationContext();
		// A missing extra leaves the module id at 0, and every session call then works on account
		// 0.
		this.moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in).setOnClickListener(view -> signIn());
	}

	private void signIn() {
		String login = ((EditText) findViewById(R.id.login)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.password)).getText().toString();
		if (login.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, R.string.sign_in_empty, Toast.LENGTH_LONG).show();
			return;
		}
		new SignInTask(login, password).execute();
	}

	private final class SignInTask extends BackgroundTask {
		private final String login;
		private final String password;

		SignInTask(String login, String password) {
			this.login = login;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
		}

		/** Returns the server's message when the sign-in failed. */
		@Override
		protected Object doInBackground() {
			try {
				// The credentials are held by the shared session, not by the account, so they must
				// be set before loadCurrentUser reads them; with either one null it returns
				// without calling the server.
				appContext.forumSession.setCredentials(login, password);
				appContext.forumSession.loadCurrentUser(moduleId);
				return null;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(Object message) {
			ForumAccount account = appContext.forumSession.getAccount(moduleId);
			if (account.isSignedIn()) {
				appContext.accountStore.setLogin(account, login);
				appContext.accountStore.setPassword(account, password);
				setResult(RESULT_OK);
				finish();
			} else {
				// Clearing them keeps a refused login out of later loads; nothing has been written
				// to the account store on this path.
				appContext.forumSession.setCredentials(null, null);
				Toast.makeText(ForumSignInActivity.this, (String) message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
