package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.the.message.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the forum module named in the settings. */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.appearance.colors.ActionBarBgColor)));
		if (savedInstanceState == null)
			showAccount();
	}

	/** Shows a new account screen, which loads the account as it is now. */
	private void showAccount() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	public void onSignedOut() {
		showAccount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: sign in, 7: sign up, as the account card starts them
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK)
			showAccount();
	}
}
