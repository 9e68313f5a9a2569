package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.the.message.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start (not a test; run only by name: mvn test -Dtest=StartApp): the stub forum server on the
 * settings' port, then the app as Android starts it, printing what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ForumTestCase {

	@Test
	public void start() throws Exception {
		startServer();
		MainActivity main = startMain();
		print("Account card", shown(main, R.id.card_account));
		print("Forum card", shown(main, R.id.card_forum));

		click(main, R.id.card_forum, "Statistics");
		Intent intent = shadowOf(app).getNextStartedActivity();
		Activity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		print("Statistics screen", shown(statistics, R.id.card_statistics_stats));
	}

	private static void print(String screen, List<String> lines) {
		System.out.println("== " + screen + ": " + lines.get(0));
		for (String line : lines.subList(1, lines.size()))
			System.out.println("   " + line);
	}
}
