package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.the.message.R;
import com.wellaren.service.AccountStore;
import com.wellaren.service.ForumSessionStore;

/**
 * The application: the appearance, the forum client and the stored accounts, made from the
 * settings (res/values/settings.xml).
 */
public class ApplicationContext extends Application {
	public Appearance appearance;
	public ForumSessionStore forumSession;
	public AccountStore accountStore;

	@Override
	public void onCreate() {
		super.onCreate();
		this.appearance = new Appearance();
		this.appearance.colors.PrimaryBgColor = getString(R.string.PrimaryBgColor);
		this.appearance.colors.ActionBarBgColor = getString(R.string.ActionBarBgColor);
		this.forumSession = new ForumSessionStore(getString(R.string.forum_url));
		this.accountStore = new AccountStore(this);
	}

	/** Screens are started from this context, outside any activity, so each goes into a new task. */
	@Override
	public void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}

	public static final class Appearance {
		public final Colors colors = new Colors();
	}

	public static final class Colors {
		// LIGHT or DARK
		public String PrimaryBgColor;
		// #RRGGBB
		public String ActionBarBgColor;
	}
}
