/*
 * Gives each test the Robolectric application, a stub forum server on the port of the configured
 * forum URL, and helpers. The helpers store credentials for module 1, start MainActivity, wait for
 * background work, and read or click card rows by their text. The server is stopped after each
 * test so the next one can bind the same port.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.the.message.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app as Android starts it, against the stub forum server on the settings' port. */
public abstract class ForumTestCase {
	protected ApplicationContext app;
	protected ForumServer server;

	@Before
	public void setUpApp() {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** Starts the stub server with its data file, each given line added to (or overriding) it. */
	protected void startServer(String... lines) throws IOException {
		// The data is copied to a temp file so the lines apply to this test alone; the shared file
		// under stubs/forum-server is only read.
		Path data = Files.createTempFile("forum", ".properties");
		data.toFile().deleteOnExit();
		// The lines are appended after the defaults, so a repeated key such as
		// config.registrationEnabled=0 takes the later value.
		Files.writeString(data, Files.readString(Paths.get("stubs/forum-server/forum.properties")) + String.join("\n", lines) + "\n");
		server = new ForumServer(Uri.parse(app.getString(R.string.forum_url)).getPort(), data);
	}

	protected void storeCredentials(String login, String password) {
		app.accountStore.setLogin(app.forumSession.getAccount(1), login);
		app.accountStore.setPassword(app.forumSession.getAccount(1), password);
	}

	protected MainActivity startMain() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Lets the background tasks end, then the main thread run what they posted and its animations. */
	protected static void settle() throws InterruptedException {
		// Three rounds let work that finished tasks queued, such as a load started after sign-out,
		// run and settle as well.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// The executor is serial, so this countdown runs only after every task queued before
			// it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// If the countdown has not run within 10 seconds, the round goes on regardless.
			done.await(10, TimeUnit.SECONDS);
			// Idling the main looper runs the onPostExecute calls the tasks posted and lets
			// animations end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** The card's title, then each row's label and value. */
	protected static List<String> shown(Activity activity, int cardId) {
		CardViewNative card = activity.findViewById(cardId);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < card.getChildCount(); i++) {
			View child = card.getChildAt(i);
			TextView title = child.findViewById(R.id.card_header_title);
			if (title != null) {
				lines.add(title.getText().toString());
			} else {
				CharSequence value = ((TextView) child.findViewById(R.id.row_value)).getText();
				// A row with an empty value is its label alone, so label "Sign in" with value ""
				// gives "Sign in".
				lines.add(((TextView) child.findViewById(R.id.row_label)).getText() + (value.length() > 0 ? " " + value : ""));
			}
		}
		return lines;
	}

	protected static void click(Activity activity, int cardId, String label) {
		CardViewNative card = activity.findViewById(cardId);
		for (int i = 0; i < card.getChildCount(); i++) {
			// Matches the label exactly and clicks the whole row, taking the first row that
			// matches.
			TextView row = card.getChildAt(i).findViewById(R.id.row_label);
			if (row != null && row.getText().toString().equals(label)) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}
}
