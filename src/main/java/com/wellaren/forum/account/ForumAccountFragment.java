/*
 * Shows the forum account screen for one module, given by the ARG_MODULE_ID argument. When the
 * activity is created, the fragment takes the cached account from forumSession, hides both cards
 * and runs LoadAccountTask, which loads the forum config and the current user if either is
 * missing. When loading ends, AccountCard and ForumInfoCard are rebuilt from the account's sign-in
 * state and config, shown, and the options menu is rebuilt so search visibility matches. Card rows
 * open other forum activities with the module id; the Sign Out row clears stored credentials and
 * runs SignOutTask. The refresh menu item and an activity result with request code 111 both rerun
 * the load.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.the.message.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners so that the search action view built in onCreateOptionsMenu
 * reports submits and closes to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	// Ui
	protected MenuItem menuSearch = null;
	/**
	 * Set only when the search item is made visible, so it stays null when search is hidden.
	 */
	private SearchView searchView;
	/**
	 * Both cards are looked up from the activity, not the fragment view, and stay GONE until the
	 * first load finishes.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	// Parameters
	protected long moduleId;

	// Cache
	protected ApplicationContext appContext;
	/**
	 * The one account object read by the load task, both cards, the menu and the click handlers;
	 * the sign-out dialog sets its currentUser to null directly.
	 */
	private ForumAccount account;

	// Task
	private LoadAccountTask loadTask;

	/**
	 * setHasOptionsMenu is needed for onCreateOptionsMenu to run, and appContext must be set here
	 * because onCreateView reads its appearance next.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	/**
	 * Inflates the dark layout only when PrimaryBgColor equals "DARK"; any other value gets the
	 * light layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {

		View view = null;
		if (appContext.appearance.colors.PrimaryBgColor.equals("DARK"))
			view = inflater.inflate(R.layout.forum_account_dark, null);
		else
			view = inflater.inflate(R.layout.forum_account_light, null);
		
		return view;
	}

	/**
	 * The account must be fetched before the task starts, because loadAccount dereferences it
	 * without a null check.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the argument is absent, so a missing id becomes module 0.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.account = this.appContext.forumSession.getAccount(this.moduleId);
		this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		this.accountCard.setVisibility(View.GONE);
		this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		this.forumCard.setVisibility(View.GONE);
		// A new task object is made for each load rather than reusing one.
		this.loadTask = new LoadAccountTask();
		this.loadTask.execute();
	}

	/**
	 * The menu is built before the first load ends, which is why onPostExecute invalidates it so
	 * this runs again with the loaded state.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {

			// Refresh
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

			// Search
			menuSearch = menu.findItem(R.id.menu_search);
			// Example: guest search disabled and not signed in hides search; signed in but hosted
			// by another activity also hides it. In the hidden case the refresh icon keeps its
			// menu default, because icons are only set in the else branch.
			if (!(account.isGuestSearchEnabled() || account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {			
				menuSearch.setVisible(false);				
			} else {
				// Search View
				menuSearch.setVisible(true);
				searchView = (SearchView) menuSearch.getActionView();
				// A failure while setting up the search view is logged here, so the icon tinting
				// below still runs.
				try {
					// Use icon for searchview
					searchView.setIconifiedByDefault(true);
					// Set custom hint
					searchView.setQueryHint(getString(R.string.search_hint));

					// Searchable info comes from the host activity's component, so the host's
					// searchable configuration applies.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					// Set Searchable info
					if (searchManager != null) {
						SearchableInfo searchInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(searchInfo);
					}
					// Set OnQueryTextListener
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}				
				
				// White icons are used when ColorUtils.contrastColor returns white for the action
				// bar colour; any other result picks black. If parseColor rejects the colour
				// string, the outer catch logs it and the default icons stay.
				if (ColorUtils.contrastColor(Color.parseColor(appContext.appearance.colors.ActionBarBgColor)) == Color.WHITE) {
					menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
					menuSearch.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
					menuSearch.setIcon(R.drawable.ic_search_black_24dp);
				}
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Refresh starts a load only when there is no task or the last one is FINISHED, so repeated
	 * taps during a load do not start parallel loads. The super result is returned, so the item is
	 * not marked consumed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.menu_refresh:
			if (this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
				this.loadTask = new LoadAccountTask();
				this.loadTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Call super
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload, and it runs without checking whether a load is
		// already going.
		if (requestCode == 111) {
			this.loadTask = new LoadAccountTask();
			this.loadTask.execute();
		}

	}

	/**
	 * Returning false leaves SearchView's default close behaviour in place.
	 */
	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * Opens ForumSearchActivity for this module with the typed query, then collapses the action
	 * view. Returning true tells SearchView the submit was handled, so it sends no search intent
	 * of its own.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		menuSearch.collapseActionView();
		
		return true;
	}

	/**
	 * Returning false lets SearchView handle text changes itself; nothing is filtered as the user
	 * types.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	// Task
	private final class LoadAccountTask extends BackgroundTask {
		/**
		 * Shows the progress bar; if the view is already gone, the exception is logged instead.
		 */
		@Override
		protected void onPreExecute() {
			try {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		/**
		 * The Boolean from loadAccount is not read by onPostExecute, so the cards are rebuilt
		 * whether the load worked or not.
		 */
		@Override
		protected Object doInBackground() {
			return this.loadAccount();
		}

		@Override
		protected void onPostExecute(Object result) {

			// The fragment may be detached by the time the task ends; without this check getString
			// and getActivity below would fail.
			if (isAdded() == false) {
				return;
			}

			// A fresh card is built on each load so its rows and header match the current sign-in
			// state.
			AccountCard card = new AccountCard(appContext);
			card.w();

			// On the first load the view has no card and gets one via setCard; later loads pass
			// the new card to the view's a method instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(card);
			} else {
				accountCard.a(card);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumInfoCard forumCard = new ForumInfoCard(appContext);
			forumCard.w();			
			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			} else {
				ForumAccountFragment.this.forumCard.a(forumCard);
			}
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
			// The menu was made before the load; search is shown by what the load found.
			getActivity().invalidateOptionsMenu();
			
			try {
				// The view can be destroyed before the load ends. The fade-out runs first, and
				// HideProgressListener sets GONE when it ends.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);

					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Each step runs only if its data is missing, with the config loaded before the user. The
		 * result is true only if every step finishes; any exception is logged and the result stays
		 * false.
		 */
		private Boolean loadAccount() {
			Boolean result = false;
			try {

				if (account.forumConfig == null) {
					// Load forum config
					appContext.forumSession.loadForumConfig(moduleId);
				}

				if (account.currentUser == null) {
					// Restore stored credentials
					if (!appContext.forumSession.hasCredentials()) {
						String login = appContext.accountStore.getLogin(account);
						String pwd = appContext.accountStore.getPassword(account);
						appContext.forumSession.setCredentials(login, pwd);
					}
					// Load CurrentUser
					appContext.forumSession.loadCurrentUser(moduleId);
				}

				result = true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}

	}

	/**
	 * Runs the session sign-out for this module and then clears the session's login and password
	 * fields.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean signedOut;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// signedOut keeps the signOut result, but nothing in this class reads it.
			this.signedOut = appContext.forumSession.signOut(moduleId);
			appContext.forumSession.login = null;
			appContext.forumSession.password = null;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Nothing is updated after sign-out; MainActivity, when it is the host, is notified
			// through onSignedOut when the user confirms.
			if (isAdded() == false) {
				return;
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Card titled with the forum string, with a People row when allowed and an always-present
	 * Statistics row.
	 */
	public final class ForumInfoCard extends a_2 {
		private List<c_2> items;

		public ForumInfoCard(Context context) {
			super(context);
		}

		/**
		 * No avatarUrl is set, so the header's icon is hidden.
		 */
		@Override
		protected i a() {
			ForumInfoHeader header = new ForumInfoHeader(v);
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		/**
		 * People appears only when the config is loaded, the member list is not hidden, and either
		 * memberListEnabled equals "1" or the user is signed in. Example: a guest with
		 * memberListEnabled "0", or with no config yet, gets Statistics only.
		 */
		@Override
		protected List<c_2> c() {
			this.items = new ArrayList<c_2>();
			if (account.forumConfig != null && !account.isMemberListHidden() && (((account.forumConfig.memberListEnabled != null && account.forumConfig.memberListEnabled.equals("1")) || account.isSignedIn())) ) {
				// People
				ForumInfoItem peopleItem = new ForumInfoItem(this);
				peopleItem.label = getString(R.string.people);
				peopleItem.key = "PEOPLE";
				peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
				this.items.add(peopleItem);
			}

			// Statistics
			ForumInfoItem statisticsItem = new ForumInfoItem(this);
			statisticsItem.label = getString(R.string.statistics);
			statisticsItem.key = "STATISTICS";
			statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			this.items.add(statisticsItem);
			
			return this.items;
		}

		/**
		 * Header that binds an optional avatar and the title, coloured for the current theme.
		 */
		public final class ForumInfoHeader extends i {
			public String avatarUrl;
			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// Returns early on a null view, leaving the header unbound.
				if (view == null)
					return;
				SimpleDraweeView avatarImg = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (avatarImg != null) {
					// An empty or null URL hides the icon instead of loading anything.
					if (TextUtils.isEmpty(avatarUrl)) {
						avatarImg.setVisibility(View.GONE);
					} else {
						try {
							// setOldController passes the view's current controller to Fresco so
							// it can be reused when the image changes.
							avatarImg.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(avatarImg.getController())
									.build());
	                		} catch (Exception ex) {
		        				ErrorLogger.log(ex);
		        			}						
					}
				}
				
				TextView t1 = (TextView) view.findViewById(R.id.card_header_title);
				if (t1 != null) {
					t1.setText(A);
					if (appContext.appearance.colors.PrimaryBgColor.equals("DARK"))
						t1.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					else
						t1.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				}
			}
		}

		/**
		 * Row layout follows the same "DARK" check as the fragment layout.
		 */
		@Override
		public int d() {
			int layout = 0;
			if (appContext.appearance.colors.PrimaryBgColor.equals("DARK"))
				layout = R.layout.forum_account_cardwithlist_item_dark;
			else
				layout = R.layout.forum_account_cardwithlist_item_light;
			return layout;
		}

		/**
		 * Binds label, value and icon for one row. No value is ever assigned in this card, so
		 * row_value gets null. The icon gets a fixed ARGB tint with alpha 200.
		 */
		@Override
		public View a(c_2 cardItem, View view) {
			TextView t1 = (TextView) view.findViewById(R.id.row_label);
			TextView t2 = (TextView) view.findViewById(R.id.row_value);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
			t1.setText(((ForumInfoItem) cardItem).label);
			t2.setText(((ForumInfoItem) cardItem).value);
			imgIcon.setImageResource(((ForumInfoItem) cardItem).iconRes);
			imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}
		
		/**
		 * key decides where a click goes. The constructor registers a listener that opens
		 * Statistics or People for this module; any other key does nothing.
		 */
		public final class ForumInfoItem extends a_3 {

			public String label;
			public String value;
			public int iconRes;
			public String key;
			
			public ForumInfoItem(b_2 parent) {
				super(parent);
				
				this.a(new d_2() {
					@Override
					public void a(c_2 row) {
						ForumInfoItem ii = ((ForumInfoItem) row);
						
						// key is set for every row c() creates; a row with a null key would throw
						// here.
						if (ii.key.equals("STATISTICS")) {
							// Statistics
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (ii.key.equals("PEOPLE")) {
							// People
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}

		}

	}
	
	/**
	 * Card whose header and rows depend on whether the account is signed in and on what the forum
	 * supports.
	 */
	public final class AccountCard extends a_2 {
		private List<c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		/**
		 * The user name and avatar are used only when signed in with a non-empty name; otherwise
		 * the title is the account string and avatarUrl stays null, so the default avatar shows.
		 */
		@Override
		protected i a() {
			AccountHeader header = new AccountHeader(v);
			if (account.isSignedIn() && !TextUtils.isEmpty(account.currentUser.userName) ) {
				header.A = account.currentUser.userName;
				header.avatarUrl = account.currentUser.avatarUrl;
			} else {
				header.A = getString(R.string.account);				
			}
			return header;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		/**
		 * Example: a guest whose forum has registrationEnabled "1" gets Sign In and Sign Up; a
		 * signed-in user whose forum supports messages only gets Messages, Profile and Sign Out.
		 */
		@Override
		protected List<c_2> c() {
			this.items = new ArrayList<c_2>();

			if (!account.isSignedIn()) {
				// Sign In
				AccountItem signInItem = new AccountItem(this);
				signInItem.label = getString(R.string.sign_in);
				signInItem.key = "SIGNIN";
				signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(signInItem);
			}
			
			if (!account.isSignedIn() && (account.forumConfig != null && account.forumConfig.registrationEnabled != null && account.forumConfig.registrationEnabled.equals("1")) ) {
				// Sign Up
				AccountItem signUpItem = new AccountItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.key = "SIGNUP";
				signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(signUpItem);
			}			

			if (account.isSignedIn() && account.supportsMessages()) {
				// Messages
				AccountItem messagesItem = new AccountItem(this);
				messagesItem.label = getString(R.string.messages);
				messagesItem.key = "MESSAGE";
				messagesItem.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(messagesItem);
			}
			
			if (account.isSignedIn() && account.supportsConversations()) {
				// Conversation
				AccountItem msgItem = new AccountItem(this);
				msgItem.label = getString(R.string.conversations);
				msgItem.key = "CONVERSATION";
				msgItem.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(msgItem);
			}

			if (account.isSignedIn()) {
				// Profile
				AccountItem profileItem = new AccountItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.key = "PROFILE";
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				this.items.add(profileItem);
			}
			
			if (account.isSignedIn()) {
				// Sign Out
				AccountItem signOutItem = new AccountItem(this);
				signOutItem.label = getString(R.string.sign_out);
				signOutItem.key = "SIGNOUT";
				signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(signOutItem);
			}

			return this.items;
		}

		/**
		 * Unlike ForumInfoHeader, an empty URL shows a default avatar for the theme instead of
		 * hiding the icon.
		 */
		public final class AccountHeader extends i {
			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view == null)
					return;
				SimpleDraweeView avatarImg = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (avatarImg != null) {
					try {
						// All controller setup is in one try, so a bad URL in Uri.parse or in
						// Fresco is logged and the header title is still bound.
						if (TextUtils.isEmpty(avatarUrl)) {
	                			if (appContext.appearance.colors.PrimaryBgColor.equals("DARK")) {
	                				avatarImg.setController(Fresco.newDraweeControllerBuilder()
	                						.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
	                						.setTapToRetryEnabled(false)
	                						.setOldController(avatarImg.getController())
	                						.build());
	                			} else {
	                				avatarImg.setController(Fresco.newDraweeControllerBuilder()
	                						.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
	                						.setTapToRetryEnabled(false)
	                						.setOldController(avatarImg.getController())
	                						.build());
	                			}
						} else {
							avatarImg.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(avatarImg.getController())
									.build());
						}
	        			} catch (Exception ex) {
	        				ErrorLogger.log(ex);
	        			}
				}

				TextView t1 = (TextView) view.findViewById(R.id.card_header_title);
				if (t1 != null) {
					t1.setText(A);
					if (appContext.appearance.colors.PrimaryBgColor.equals("DARK"))
						t1.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					else
						t1.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				}
			}
		}


		/**
		 * Same theme check and row layouts as ForumInfoCard.
		 */
		@Override
		public int d() {
			int layout = 0;
			if (appContext.appearance.colors.PrimaryBgColor.equals("DARK"))
				layout = R.layout.forum_account_cardwithlist_item_dark;
			else
				layout = R.layout.forum_account_cardwithlist_item_light;
			return layout;
		}

		/**
		 * Binding matches ForumInfoCard's rows; value is never assigned here either.
		 */
		@Override
		public View a(c_2 cardItem, View view) {
			TextView t1 = (TextView) view.findViewById(R.id.row_label);
			TextView t2 = (TextView) view.findViewById(R.id.row_value);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
			t1.setText(((AccountItem) cardItem).label);
			t2.setText(((AccountItem) cardItem).value);
			imgIcon.setImageResource(((AccountItem) cardItem).iconRes);
			imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		/**
		 * Each row's key selects the activity to open or the sign-out dialog; keys with no branch
		 * do nothing.
		 */
		public final class AccountItem extends a_3 {

			public String label;
			public String value;
			public int iconRes;
			public String key;
			
			public AccountItem(b_2 parent) {
				super(parent);
				
				this.a(new d_2() {
					@Override
					public void a(c_2 row) {
						AccountItem ai = ((AccountItem) row);
						
						if (ai.key.equals("MESSAGE")) {
							// Message
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (ai.key.equals("CONVERSATION")) {
							// Conversation
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (ai.key.equals("SETTINGS")) {
							// Settings
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (ai.key.equals("PEOPLE")) {
							// People
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (ai.key.equals("PROFILE")) {
							// Profile
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.currentUser.userName);
								intent.putExtra("ARG_USER_ID", account.currentUser.userId);
								appContext.startActivity(intent);
							}
						} else if (ai.key.equals("SIGNIN")) {
							// Sign In
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the host activity with codes
							// 3 and 7, so their results go to that activity's onActivityResult;
							// this fragment reloads only for code 111.
							getActivity().startActivityForResult(intent, 3);
						} else if (ai.key.equals("SIGNUP")) {
							// Sign Up
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (ai.key.equals("SIGNOUT")) {
							// Sign Out
							
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

								// The local user and stored credentials are cleared before the
								// background sign-out starts, and MainActivity is told at once
								// without waiting for the task to end. The cards are not rebuilt
								// here.
								@Override
								public void onClick(DialogInterface dialog, int which) {

									account.currentUser = null;
									appContext.accountStore.setLogin(account, null);
									appContext.accountStore.setPassword(account, null);

									SignOutTask task = new SignOutTask();
									task.execute(); 							
									if (getActivity() instanceof MainActivity)
										((MainActivity) getActivity()).onSignedOut(); 								
								}

							});
							// A null listener makes "no" just close the dialog.
							builder.setNegativeButton(getString(R.string.no), null);
							builder.show();							
						} 
					}
				});
			}

		}

	}
	
	// Animations
	final class HideProgressListener implements Animation.AnimationListener {
		/**
		 * The bar is hidden only when the fade ends; a view animation alone does not change
		 * visibility, so without this the bar would show again.
		 */
		private ProgressBar progressBar;
		
		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * Start and repeat events need no handling.
		 */
		@Override public void onAnimationRepeat(Animation animation) { }
		@Override public void onAnimationStart(Animation animation) { }
	}
	
}
