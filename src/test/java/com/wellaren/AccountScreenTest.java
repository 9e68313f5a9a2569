/*
 * Runs the account screen under Robolectric against the stub forum server: each test gives the
 * server its config lines, starts MainActivity and settles before reading the account and forum
 * cards as text. The tests cover the guest and signed-in rows, the rows and search item each
 * config flag removes, the screens and request codes the rows start, sign-out with its
 * confirmation, refresh, and the contrast of the action bar icons.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.the.message.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends ForumTestCase {

	@Test
	public void guestSeesAccountAndForumCardsInTheLightAndDarkLayouts() throws Exception {
		// With no extra lines the stub serves its default data, which gives the full guest rows
		// checked below.
		startServer();
		MainActivity activity = startMain();
		assertEquals(List.of("Account", "Sign in", "Sign up"), shown(activity, R.id.card_account));
		assertEquals(List.of("Forum", "People", "Statistics"), shown(activity, R.id.card_forum));
		// The progress view is gone once the load has settled.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(app.getColor(R.color.theme_light_title), ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());

		// The change is checked on a newly started activity, which builds its cards with the dark
		// colours.
		app.appearance.colors.PrimaryBgColor = "DARK";
		activity = startMain();
		assertEquals(List.of("Account", "Sign in", "Sign up"), shown(activity, R.id.card_account));
		assertEquals(app.getColor(R.color.theme_dark_title), ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
		assertEquals(0xFF212121, ((ColorDrawable) ((View) activity.findViewById(R.id.card_account).getParent()).getBackground()).getColor());
	}

	@Test
	public void guestRowsAndSearchFollowTheConfig() throws Exception {
		// Each line overrides the default data: registration off drops Sign up, a hidden member
		// list drops People, and guest search off hides the search item.
		startServer("config.registrationEnabled=0", "config.memberListHidden=1", "config.guestSearchEnabled=0");
		MainActivity activity = startMain();
		assertEquals(List.of("Account", "Sign in"), shown(activity, R.id.card_account));
		assertEquals(List.of("Forum", "Statistics"), shown(activity, R.id.card_forum));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void guestRowsStartTheirScreens() throws Exception {
		startServer();
		MainActivity activity = startMain();
		click(activity, R.id.card_account, "Sign in");
		// Sign in and Sign up start for a result with request codes 3 and 7, the two codes on
		// which MainActivity.onActivityResult reloads the account.
		assertStartedForResult(activity, ForumSignInActivity.class, 3);
		click(activity, R.id.card_account, "Sign up");
		assertStartedForResult(activity, ForumSignUpActivity.class, 7);
		click(activity, R.id.card_forum, "People");
		// People and Statistics start through the application context, so they are read from the
		// app's shadow, and each carries module 1.
		assertEquals(1L, assertStarted(ForumPeopleActivity.class).getLongExtra("ARG_MODULE_ID", 0));
		click(activity, R.id.card_forum, "Statistics");
		assertEquals(1L, assertStarted(ForumStatisticsActivity.class).getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void storedCredentialsRestoreTheSignedInCard() throws Exception {
		// Once signed in, People stays with memberListEnabled=0 and search stays visible with
		// guestSearchEnabled=0, while conversationsEnabled=0 removes the Conversations row.
		startServer("config.memberListEnabled=0", "config.conversationsEnabled=0", "config.guestSearchEnabled=0");
		storeCredentials("alice", "wonderland");
		MainActivity activity = startMain();
		// The card header shows the member's name in place of "Account".
		assertEquals(List.of("alice", "Messages", "Profile", "Sign out"), shown(activity, R.id.card_account));
		assertEquals(List.of("Forum", "People", "Statistics"), shown(activity, R.id.card_forum));
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		click(activity, R.id.card_account, "Messages");
		assertEquals(1L, assertStarted(ForumMessageActivity.class).getLongExtra("ARG_MODULE_ID", 0));
		click(activity, R.id.card_account, "Profile");
		Intent profile = assertStarted(ForumProfileActivity.class);
		// Profile carries the signed-in member's name and id, and the stub's member alice has id
		// 1.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void aWrongStoredPasswordLeavesTheGuestCard() throws Exception {
		startServer();
		storeCredentials("alice", "wrong");
		// A refused stored login leaves the full guest card and no member row.
		MainActivity activity = startMain();
		assertEquals(List.of("Account", "Sign in", "Sign up"), shown(activity, R.id.card_account));
	}

	@Test
	public void signOutAsksFirstThenEndsTheSession() throws Exception {
		startServer();
		storeCredentials("alice", "wonderland");
		MainActivity activity = startMain();

		click(activity, R.id.card_account, "Sign out");
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the prompt, so the card and the stored login stay.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("alice", shown(activity, R.id.card_account).get(0));
		assertEquals("alice", app.accountStore.getLogin(app.forumSession.getAccount(1)));

		click(activity, R.id.card_account, "Sign out");
		prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirming must end the server session exactly once, even though the card then reloads
		// as a guest.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(List.of("Account", "Sign in", "Sign up"), shown(activity, R.id.card_account));
		assertNull(app.accountStore.getLogin(app.forumSession.getAccount(1)));
		assertNull(app.accountStore.getPassword(app.forumSession.getAccount(1)));
		assertNull(app.forumSession.login);
		assertEquals(1, Collections.frequency(server.calls, "/signout"));
	}

	@Test
	public void signOutInAnotherHostEndsTheSessionToo() throws Exception {
		startServer();
		storeCredentials("alice", "wonderland");
		// A bare AppCompatActivity as host checks that ending the session and clearing the store
		// do not depend on MainActivity.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		// commitNow attaches the fragment synchronously, before settle starts waiting for its
		// work.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		settle();
		assertEquals("alice", shown(host, R.id.card_account).get(0));

		click(host, R.id.card_account, "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(app.accountStore.getLogin(app.forumSession.getAccount(1)));
		assertEquals(1, Collections.frequency(server.calls, "/signout"));
	}

	@Test
	public void refreshReloadsButNeverRunsTwoLoadsAtOnce() throws Exception {
		// No server runs yet, so the first load fails, leaving only Account and Sign in and hiding
		// search.
		storeCredentials("alice", "wrong");
		MainActivity activity = startMain();
		assertEquals(List.of("Account", "Sign in"), shown(activity, R.id.card_account));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		startServer();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Two refreshes in a row must give a single load: the calls are exactly /config then
		// /signin, not each twice.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(List.of("/config", "/signin"), server.calls);
		assertEquals(List.of("Account", "Sign in", "Sign up"), shown(activity, R.id.card_account));
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		// The refused sign-in left login "alice" in the session, so setting the password alone
		// lets the next refresh sign in.
		app.forumSession.password = "wonderland";
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals("alice", shown(activity, R.id.card_account).get(0));
	}

	@Test
	public void searchOpensItsScreenAndIconsContrastWithTheActionBar() throws Exception {
		startServer();
		MainActivity activity = startMain();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Icons are picked by the brightness of the action bar colour, and the default bar gets
		// the white set.
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("threads", true);
		Intent search = assertStarted(ForumSearchActivity.class);
		assertEquals("threads", search.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));

		// #FFEB3B is bright: (299*255 + 587*235 + 114*59) / 1000 = 220, which is not below 128, so
		// a contrast test like ColorUtils.contrastColor picks black and the black icons are
		// expected.
		app.appearance.colors.ActionBarBgColor = "#FFEB3B";
		menu = shadowOf(startMain()).getOptionsMenu();
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
	}

	/**
	 * Reads the next for-result start recorded on the activity and checks its screen, request code
	 * and module 1.
	 */
	private void assertStartedForResult(MainActivity activity, Class<?> screen, int requestCode) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	private Intent assertStarted(Class<?> screen) {
		// Plain starts go through ApplicationContext.startActivity, so they are recorded on the
		// application's shadow, not the activity's.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}
}
