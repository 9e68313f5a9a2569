/*
 * Robolectric tests of the forum statistics screen, run against the stub forum server that
 * ForumTestCase starts. Each test starts the server, opens the statistics activity for module 1,
 * lets the load finish with settle() and then reads the card's rows as text through shown(). The
 * tests cover the server's counts and how the online count follows sessions, the cutting of long
 * values with a toast of the whole value on a row click, and a refused load.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.the.message.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.ForumStatItem;
import com.wellaren.ForumTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest extends ForumTestCase {

	/**
	 * The module id 1 goes in as the ARG_MODULE_ID extra, and settle() runs before the activity is
	 * returned so that callers see the loaded rows and not an empty card.
	 */
	private ForumStatisticsActivity startStatistics() throws InterruptedException {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	@Test
	public void showsTheServersCountsAndTheOnlineCountMovesWithSessions() throws Exception {
		// Adds a thread of 1234 posts by one author; the server counts one post per word, and the
		// screen shows the total with grouping commas.
		startServer("thread.4=" + String.join(" ", Collections.nCopies(1234, "carol")));
		ForumStatisticsActivity activity = startStatistics();
		// "Online 1" and "Guests online 1" are the single guest session that the app opened on the
		// server.
		assertEquals(List.of("Statistics", "Threads 4", "Posts 1,240", "Members 3", "Active members 3", "Online 1", "Guests online 1"),
				shown(activity, R.id.card_statistics_stats));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

		// After these calls the server also holds a member session, so the refresh shows Online 2
		// while guests stay at 1.
		app.forumSession.setCredentials("bob", "builder");
		app.forumSession.loadCurrentUser(1);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals("Online 2", shown(activity, R.id.card_statistics_stats).get(5));
		assertEquals("Guests online 1", shown(activity, R.id.card_statistics_stats).get(6));
	}

	@Test
	public void longValuesAreCutAndARowClickToastsTheWholeValue() throws Exception {
		startServer();
		ForumStatisticsActivity activity = startStatistics();
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// Builds a card with one hand-made item, bypassing the server: w() builds its header and
		// rows, and a(card) swaps it into the card view.
		ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
		ForumStatItem item = new ForumStatItem();
		item.label = "Posts";
		item.value = "1,234,567,890,123,456,789";
		card.items = List.of(item);
		card.w();
		((it.gmariotti.cardslib.library.view.CardViewNative) activity.findViewById(R.id.card_statistics_stats)).a(card);
		// The 25-character value shows as its first 19 characters followed by "...".
		assertEquals("Posts 1,234,567,890,123,4...", shown(activity, R.id.card_statistics_stats).get(1));
		click(activity, R.id.card_statistics_stats, "Posts");
		assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedLoadShowsTheEmptyViewAndTheServersMessage() throws Exception {
		startServer();
		// "ended" is not one of the server's session keys, so /statistics answers with a refusal
		// and its message "Unknown session".
		app.forumSession.getAccount(1).session = "ended";
		ForumStatisticsActivity activity = startStatistics();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Unknown session", ShadowToast.getTextOfLatestToast());
	}
}
