/*
 * Keeps credentials in a private preferences file named "accounts", keyed by the account's module
 * id.
 */
package com.wellaren.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/** The login and password kept for each forum account; null removes them. */
public final class AccountStore {
	private final SharedPreferences preferences;

	public AccountStore(Context context) {
		this.preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
	}

	public String getLogin(ForumAccount account) {
		// Each key is the module id plus a suffix, so module 1 uses "1.login" and "1.password"; a
		// key with nothing stored gives null.
		return preferences.getString(account.moduleId + ".login", null);
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString(account.moduleId + ".password", null);
	}

	public void setLogin(ForumAccount account, String login) {
		// apply updates the in-memory preferences at once and writes them to disk later.
		preferences.edit().putString(account.moduleId + ".login", login).apply();
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString(account.moduleId + ".password", password).apply();
	}
}
