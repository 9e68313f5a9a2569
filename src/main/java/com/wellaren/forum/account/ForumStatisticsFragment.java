/*
 * Shows one forum module's statistics as a list card, choosing dark or light layouts by whether
 * the theme's PrimaryBgColor is "DARK". onActivityCreated looks up the module's account, hides
 * both the card and the empty view, and starts a LoadStatisticsTask. That task opens a session
 * when the account has none, fetches the statistics, and turns each reported count into a label
 * and value pair. It then puts those pairs on a new StatisticsCard, shows either the card or the
 * empty view, and fades out the progress bar. The refresh menu item and a result for request code
 * 111 rerun the same task.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.ForumStatItem;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.service.ForumSessionStore;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.the.message.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	
	/**
	 * The most recent load; refresh reads its status so that a second load does not start while
	 * this one is still running.
	 */
	private LoadStatisticsTask loadTask;
	protected ApplicationContext applicationContext;
	/**
	 * Read from the arguments in onActivityCreated; both the session and statistics calls in the
	 * task are keyed by it.
	 */
	protected long moduleId;
	/**
	 * Its session field decides whether the task opens a session before fetching.
	 */
	private ForumAccount account;
	/**
	 * After each load the task shows exactly one of this card and the empty view, never both.
	 */
	private CardViewNative statisticsCard;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Supplies the appearance colors and the forumSession store used by this fragment and its
		// inner classes.
		this.applicationContext = ((ApplicationContext) this.getActivity()
				.getApplicationContext());
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = null;
		// Only the exact string "DARK" selects the dark layout; any other value gets the light
		// one.
		if (applicationContext.appearance.colors.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be set, or getArguments() returns null and this line throws; a
		// missing key yields 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = applicationContext.forumSession.getAccount(moduleId);

		// Stats
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both views stay hidden until the first result arrives, so neither an empty card nor the
		// empty message shows during loading.
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem menuItem;

			// Refresh
			menuItem = menu.findItem(R.id.menu_refresh);
			// The icon is picked to contrast with the action bar background. An unparsable color
			// string throws, is logged, and leaves the menu's own icon in place.
			if (ColorUtils.contrastColor(Color
					.parseColor(applicationContext.appearance.colors.ActionBarBgColor)) == Color.WHITE) {
				menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh: {
			// A tap during a running load is ignored; a new task starts only when none exists or
			// the last one finished.
			if (loadTask == null
					|| loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	/**
	 * The items field must be filled before the rows are built, because c() iterates it directly;
	 * the task sets items before calling w().
	 */
	public final class StatisticsCard extends a_2 {
		private List<c_2> rows;
		List<ForumStatItem> items;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final i a() {
			// The header title comes from a string resource; no imageUrl is assigned here, and an
			// empty URL makes the header hide its icon.
			StatisticsHeader header = new StatisticsHeader(this.v);
			header.A = getString(R.string.statistics);
			return header;
		}
		
		@Override
		protected final void b() {
			this.a(false);
		}
		
		@Override
		protected final List<c_2> c() {
			// The row list is rebuilt on every call, and every row gets the same list icon.
			rows = new ArrayList<c_2>();

			for (ForumStatItem item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		@Override
		public final View a(c_2 listObject, View view) {

			TextView label = (TextView) view
					.findViewById(R.id.row_label);
			TextView value = (TextView) view
					.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view
					.findViewById(R.id.icon);

			StatisticsRow statisticsRow = (StatisticsRow) listObject;

			label.setText(statisticsRow.label);
			// Long values are cut: a 25-character value shows its first 19 characters plus "...",
			// 22 characters in all. Tapping the row shows the full value in a toast.
			if (statisticsRow.value.length() > 20) {
				value.setText(statisticsRow.value.substring(0, 19) + "...");
			} else {
				value.setText(statisticsRow.value);
			}
			icon.setImageResource(statisticsRow.iconRes);
			// Tints the icon light blue at alpha 200 of 255, the same for every row.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			int mainLayout;
			// Uses the same "DARK" test as onCreateView, so the rows match the fragment's theme.
			if (applicationContext.appearance.colors.PrimaryBgColor.equals("DARK")) {
				mainLayout = R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				mainLayout = R.layout.forum_statistics_cardwithlist_item_light;
			}
			return mainLayout;
		}

		public final class StatisticsRow extends a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(b_2 parentCard) {
				super(parentCard);
				// Set onClick listener
				this.a(new d_2() {

					@Override
					public final void a(c_2 row) {
						// The long toast shows the untruncated value, the only place a value
						// longer than 20 characters appears in full.
						StatisticsRow statisticsRow = (StatisticsRow) row;
						Toast.makeText(
								applicationContext, statisticsRow.value,
								Toast.LENGTH_LONG).show();
					}

				});
			}

		}

		public final class StatisticsHeader extends i {
			public String imageUrl;

			public StatisticsHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				// A null view is skipped, so a header with no bound layout does nothing.
				if (view == null)
					return;

				SimpleDraweeView ico = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (ico != null) {
					// An empty URL hides the icon. Otherwise Fresco loads the URL, reusing the
					// previous controller, and any failure is logged with the icon left as it was.
					if (TextUtils.isEmpty(imageUrl)) {
						ico.setVisibility(View.GONE);
					} else {
						try {
							ico.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder
											.newBuilderWithSource(Uri.parse(imageUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(ico.getController()).build());

						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				TextView title = (TextView) view
						.findViewById(R.id.card_header_title);
				if (title != null) {
					// Shows the title that the card set when it built this header, coloured to
					// match the theme.
					title.setText(A);
					if (applicationContext.appearance.colors.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(applicationContext.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(applicationContext.getResources()
								.getColor(R.color.theme_light_title));
					}
				}
			}
		}
	}

	/**
	 * Hides the progress bar only once its fade-out animation ends, so it does not vanish
	 * abruptly; the start and repeat callbacks do nothing.
	 */
	final class HideProgressOnAnimationEnd implements AnimationListener {
		private ProgressBar progressBar;

		public HideProgressOnAnimationEnd(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected final void onPostExecute(Object object) {
			// The result is null when fetchStatistics caught an exception.
			ForumSessionStore.ServiceResult<ForumStatistics> result = (ForumSessionStore.ServiceResult<ForumStatistics>) object;
			
			// A detached fragment drops the result, because getString and getActivity would fail;
			// the progress bar is left untouched then.
			if (!isAdded())
				return;

			// A null result, an unsuccessful result or missing data all lead to the empty view.
			// The server message is shown only when it is non-empty.
			if (result == null || result.success == false || result.data == null) {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (result != null && result.message != null && result.message.length() > 0) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				}
				
			} else {
				// The formatter uses the default locale's grouping, so 1234567 appears as
				// "1,234,567" in an English locale.
				DecimalFormat decimalFormat = new DecimalFormat();
				List<ForumStatItem> items = new ArrayList<ForumStatItem>();
				
				// Each null count is skipped, so items holds only the counts the server reported,
				// always in the order threads, posts, members, active, online, guests.
				if (result.data.totalThreads != null) {
					ForumStatItem item = new ForumStatItem();
					item.label = getString(R.string.total_threads);
					item.value = decimalFormat.format(result.data.totalThreads);
					items.add(item); 
				}
				if (result.data.totalPosts != null) {
					ForumStatItem item = new ForumStatItem();
					item.label = getString(R.string.total_posts);
					item.value = decimalFormat.format(result.data.totalPosts);
					items.add(item); 
				}
				if (result.data.totalMembers != null) {
					ForumStatItem item = new ForumStatItem();
					item.label = getString(R.string.total_members);
					item.value = decimalFormat.format(result.data.totalMembers);
					items.add(item); 
				}
				if (result.data.activeMembers != null) {
					ForumStatItem item = new ForumStatItem();
					item.label = getString(R.string.active_members);
					item.value = decimalFormat.format(result.data.activeMembers);
					items.add(item); 
				}
				if (result.data.totalOnline != null) {
					ForumStatItem item = new ForumStatItem();
					item.label = getString(R.string.total_online);
					item.value = decimalFormat.format(result.data.totalOnline);
					items.add(item); 
				}
				if (result.data.guestOnline != null) {
					ForumStatItem item = new ForumStatItem();
					item.label = getString(R.string.guest_online);
					item.value = decimalFormat.format(result.data.guestOnline);
					items.add(item); 
				}
				
				// A successful response with all six counts null still ends on the empty view.
				if (items.size() > 0) {
					StatisticsCard card = new StatisticsCard(applicationContext);
					card.items = items;
					card.w();
					// The first load installs the card on the view; later loads hand the new card
					// to the existing view instead.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.a(card);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			// The progress bar fades after every outcome, failures included, but only while the
			// fragment still has a view.
			try {
				if (getView() != null) {
					ProgressBar top = (ProgressBar) getView().findViewById(
							R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(getActivity(),
							R.anim.fade_out_fast);
					animation.setAnimationListener(new HideProgressOnAnimationEnd(top));
					top.startAnimation(animation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		
		@Override
		protected final void onPreExecute() {
			try {
				// If there is no view yet, the exception is logged and the load goes ahead without
				// showing progress.
				ProgressBar top = (ProgressBar) getView().findViewById(R.id.progress);
				top.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		
		@Override
		protected final void onCancelled() {
		}
		
		@Override
		protected final Object doInBackground() {
			// Returns the typed result as a plain Object; onPostExecute casts it back.
			return this.fetchStatistics();
		}
		
		private ForumSessionStore.ServiceResult<ForumStatistics> fetchStatistics() {
			ForumSessionStore.ServiceResult<ForumStatistics> result = null;
			
			try {
				// Open a session first if the account has none yet
				if (account.session == null) {
					applicationContext.forumSession.openSession(moduleId);
				}
				result = applicationContext.forumSession.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}
	}
}
