/*
 * Drives ForumSignInActivity under Robolectric against the stub server: it fills the form, taps
 * sign in and settles. Then it checks the toast, whether the screen finished, and what the session
 * and account store hold. The last test starts from MainActivity's Sign in row and feeds the
 * result back to it.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.the.message.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ForumTestCase {

	/**
	 * Uses the intent it is given, so a test can pass the exact one MainActivity started.
	 */
	private ForumSignInActivity signIn(Intent intent, String login, String password) throws InterruptedException {
		ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.login)).setText(login);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.sign_in).performClick();
		settle();
		return activity;
	}

	@Test
	public void anEmptyFieldIsRefusedWithoutAServerCall() throws Exception {
		startServer();
		ForumSignInActivity activity = signIn(new Intent().putExtra("ARG_MODULE_ID", 1L), "alice", "");
		assertEquals(app.getString(R.string.sign_in_empty), ShadowToast.getTextOfLatestToast());
		// The empty password is caught before any task runs, so the stub records no call.
		assertTrue(server.calls.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		startServer();
		ForumSignInActivity activity = signIn(new Intent().putExtra("ARG_MODULE_ID", 1L), "alice", "wrong");
		// The toast shows the server's message as sent, and the stub's data supplies this text.
		assertEquals("Wrong login or password", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// After a refusal the shared session keeps no login, and nothing is stored for module 1.
		assertNull(app.forumSession.login);
		assertNull(app.accountStore.getLogin(app.forumSession.getAccount(1)));
	}

	@Test
	public void signingInShowsTheSignedInCardAndStoresTheCredentials() throws Exception {
		startServer();
		MainActivity main = startMain();
		click(main, R.id.card_account, "Sign in");
		// The captured intent carries the module id from the account row, so sign-in works on the
		// same account the card shows.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ForumSignInActivity activity = signIn(request, "alice", "wonderland");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("alice", app.accountStore.getLogin(app.forumSession.getAccount(1)));
		assertEquals("wonderland", app.accountStore.getPassword(app.forumSession.getAccount(1)));

		// Delivering RESULT_OK to the request makes MainActivity replace the account screen with a
		// new one, which loads the signed-in card.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		settle();
		// The default config has conversations on, so Conversations appears here, unlike in the
		// stored-credentials test.
		assertEquals(List.of("alice", "Messages", "Conversations", "Profile", "Sign out"), shown(main, R.id.card_account));
		click(main, R.id.card_account, "Conversations");
		assertEquals(ForumConversationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
