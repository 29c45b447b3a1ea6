/*
 * Runs the home screen: it wires the button bar to other screens, shows unread counts as badges
 * and shows the team's next match with both avatars in a footer that rotates between a button, the
 * match strip and an ad banner. Match and status data come from content provider URIs. Queries
 * whose cursors are closed unread only set off whatever the provider does on a query, and fresh
 * values arrive through content observers that re-read the cursors. A bound UserService triggers
 * the first badge and match reads when it connects. A team match list broadcast supplies the page
 * number that the paged match observer and nextMatchIsHere then use.
 */
package eu.albetia;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import eu.albetia.activities.logon.LiveActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.SearchActivity;
import eu.albetia.activities.logon.AlbetiaActivity;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.util.Date;
import java.util.List;

public class AlbetiaHome extends AlbetiaActivity implements
		View.OnClickListener {

	private ImageButton friendsButton;
	private ImageButton notificationsButton;
	private ImageButton messagesButton;
	private ImageButton myTeamButton;
	private ImageButton scoresButton;
	private ImageButton myProfileButton;
	private ImageButton inviteButton;
	private ImageButton mediaButton;
	private ImageButton liveButton;
	private ImageView homeAvatarImageView;
	private ImageView awayAvatarImageView;
	private TextView textViewDashboard;
	private TextView textViewDashboardBadge;
	private TextView textViewInbox;
	private TextView textViewInboxBadge;
	private TextView textViewMyFriends;
	private TextView textViewMyFriendsBadge;
	private TextView textViewMyTeam;
	private TextView textViewLive;
	private TextView textViewLiveBadge;
	private ImageButton poweredByButton;
	private TextView textViewCurrentMatch;
	/**
	 * Read from default preferences with Settings.getTeamId as the fallback; the paged match URIs
	 * use this value, while the unpaged ones call Settings.getTeamId directly.
	 */
	private String teamId;
	/**
	 * Start time of the match shown in the footer; reloadNextMatch sets it and nextMatchIsHere
	 * compares new rows against it.
	 */
	private Date gameDate;
	private String homeTeam;
	private int homeScore;
	private int homeAvatarId;
	private String awayTeam;
	private int awayScore;
	private int awayAvatarId;
	private int numberOfGames;
	private int pageGames;
	/**
	 * Sent as the game id extra when the footer match strip is clicked.
	 */
	private int currentGameId;
	private RelativeLayout layoutFeetBanner;
	private NextMatchObserver nextMatchObserver;
	private MatchObserver matchObserver;
	private ProfileStatusObserver profileStatusObserver;
	/**
	 * Zero means no page has arrived yet; only the first team match list broadcast sets it, so
	 * later broadcasts keep the same page.
	 */
	private int oorspronkelijkePage;
	private UserService userService;
	/**
	 * True between onResume and onPause.
	 */
	private boolean active;
	private MobclixMMABannerXLAdView adview;
	/**
	 * Footer rotation state for bannerRunnable: 0 shows the match strip next, 1 the ad, and any
	 * other value the powered-by button before it wraps back to 0.
	 */
	private int bannerVolgNr;

	private static final int DO_LOGON = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.albetia);

		// The "teamid" preference overrides the team id from Settings when it is present.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		teamId = settings.getString("teamid", Settings.getTeamId(this));
		Log.v(getClass().getName(),
				"teamid from settings = " + Settings.getTeamId(this));

		/*
		 * Start analytics tracker and track page
		 */
		Analytics.getInstance().startTracker(this);
		Analytics.getInstance().trackPageView("Homescreen");

		/*
		 * Initialize the button on the buttonbar
		 */
		friendsButton = (ImageButton) findViewById(R.id.buttonFriends);
		friendsButton.setOnClickListener(this);
		notificationsButton = (ImageButton) findViewById(R.id.buttonDashboard);
		notificationsButton.setOnClickListener(this);
		messagesButton = (ImageButton) findViewById(R.id.buttonInbox);
		messagesButton.setOnClickListener(this);
		myTeamButton = (ImageButton) findViewById(R.id.buttonMyTeam);
		myTeamButton.setOnClickListener(this);
		scoresButton = (ImageButton) findViewById(R.id.buttonScores);
		scoresButton.setOnClickListener(this);
		myProfileButton = (ImageButton) findViewById(R.id.buttonProfile);
		myProfileButton.setOnClickListener(this);
		inviteButton = (ImageButton) findViewById(R.id.buttonInvite);
		inviteButton.setOnClickListener(this);
		mediaButton = (ImageButton) findViewById(R.id.buttonMedia);
		mediaButton.setOnClickListener(this);
		liveButton = (ImageButton) findViewById(R.id.buttonLive);
		liveButton.setOnClickListener(this);
		homeAvatarImageView = (ImageView) findViewById(R.id.imageViewHomeAvatar);
		awayAvatarImageView = (ImageView) findViewById(R.id.imageViewAwayAvatar);
		poweredByButton = (ImageButton) findViewById(R.id.buttonPoweredBy);
		textViewCurrentMatch = (TextView) findViewById(R.id.textViewCurrentMatch);
		layoutFeetBanner = (RelativeLayout) findViewById(R.id.layoutFeetBanner);
		layoutFeetBanner.setOnClickListener(this);
		textViewDashboard = (TextView) findViewById(R.id.textViewHomescreenDashboard);
		textViewDashboardBadge = (TextView) findViewById(R.id.textViewHomescreenDashboardBadge);
		textViewInbox = (TextView) findViewById(R.id.textViewHomescreenInbox);
		textViewInboxBadge = (TextView) findViewById(R.id.textViewHomescreenInboxBadge);
		textViewMyFriends = (TextView) findViewById(R.id.textViewHomescreenFriends);
		textViewMyFriendsBadge = (TextView) findViewById(R.id.textViewHomescreenFriendsBadge);
		textViewMyTeam = (TextView) findViewById(R.id.textViewHomescreenMyTeam);
		textViewLive = (TextView) findViewById(R.id.textViewHomescreenLive);
		textViewLiveBadge = (TextView) findViewById(R.id.textViewHomescreenLiveBadge);
		adview = (MobclixMMABannerXLAdView) findViewById(R.id.banner_adview);
		// The ad view does not autoplay, and its refresh time is passed to it unchanged.
		adview.setAllowAutoplay(false);
		adview.setRefreshTime(1000);

		// The plain "myteam" label is set only when the myteamspec resource is empty; otherwise
		// the label from the layout stays.
		if (!getString(R.string.myteamspec).equals("")) {
		} else {
			textViewMyTeam.setText(getString(R.string.myteam));
		}

		// checkSession may start the login screen and call finish, but onCreate still runs to the
		// end, so everything registered below is still released in onDestroy.
		checkSession();

		// One receiver is registered for five actions; the single unregisterReceiver in onDestroy
		// removes all five registrations.
		registerReceiver(receiver, new IntentFilter(
				"eu.albetia.login"));
		registerReceiver(receiver, new IntentFilter(
				"eu.albetia.logout"));
		registerReceiver(receiver, new IntentFilter(
				"eu.albetia.action.service.started"));
		registerReceiver(receiver, new IntentFilter(
				"eu.albetia.teammatchlist"));
		registerReceiver(receiver, new IntentFilter(
				"eu.albetia.logmein"));
		oorspronkelijkePage = 0;

		/*
		 * Add observers for data that is processed
		 */
		profileStatusObserver = new ProfileStatusObserver();
		matchObserver = new MatchObserver();
		// Passing true also delivers changes on child URIs of profilestatus to the observer.
		getContentResolver().registerContentObserver(
				Uri.parse("content://eu.albetia.provider/profilestatus"),
				true, profileStatusObserver);

		// The observer is registered before the query below, so a change notified while the
		// provider handles that query reaches MatchObserver and reloadNextMatch.
		getContentResolver().registerContentObserver(
				Uri.parse("content://eu.albetia.provider/game/teammatch/"
						+ Settings.getTeamId(this)), true, matchObserver);
		getContentResolver()
				.query(
						Uri.parse("content://eu.albetia.provider/game/teammatch/"
								+ Settings.getTeamId(this)), null,
						"teammatch is not null", null, null).close();

		// The first footer switch comes 5000 ms after creation; after that the runnable reposts
		// itself every 3000 ms.
		poweredByButton.postDelayed(bannerRunnable, 5000);

		active = true;
		bannerVolgNr = 0;
	}

	/**
	 * Runs from NextMatchObserver when the paged match URI changes. It reads the page chosen by
	 * the team match list broadcast and replaces the shown match only if the row it picks passes
	 * the date test below. It redraws the score text and both avatars in the same way as
	 * reloadNextMatch.
	 */
	protected void nextMatchIsHere() {
		Date gameDateLocal;
		Date now = new Date();
		try {
			Log.v(getClass().getName(), "in next match here.");
			Cursor c4 = getContentResolver()
					.query(
							Uri.parse("content://eu.albetia.provider/game/teammatch/"
									+ teamId + "/" + oorspronkelijkePage),
							null, "teammatch is not null", null, null);
			if (c4 == null || c4.getCount() == 0) {
				Log.v(getClass().getName(),
						"Cursor ophalen volgende wedstrijd is null, returning.");
				if (c4 != null)
					c4.close();
				return;
			}

			Log
					.v(getClass().getName(), "aantal volgende wedstrijden == "
							+ c4.getCount());
			c4.moveToFirst();
			// Takes the second row when there is one, else the first: a count of 1 gives position
			// 0, and a count of 3 gives position 1.
			c4.moveToPosition(Math.min(1, c4.getCount() - 1));
			gameDateLocal = new Date(c4.getLong(c4
					.getColumnIndex("starttime")));
			Log.v(getClass().getName(), "Home team vroeger" + homeTeam);
			// homeTeam takes the picked row's value even when the test below keeps the other
			// fields of the old match.
			homeTeam = c4.getString(c4
					.getColumnIndex("hometeam"));
			Log.v(getClass().getName(), "Home team now" + homeTeam);

			Log.v(getClass().getName(), "now.getTime" + now.getTime());
			Log.v(getClass().getName(), "localgameDate.getTime()"
					+ gameDateLocal.getTime());
			Log.v(getClass().getName(), "gameDate.getTime()"
					+ gameDate.getTime());
			Log.v(getClass().getName(), "verschil nieuwe datum en now --> "
					+ (gameDateLocal.getTime() - now.getTime()));
			Log.v(getClass().getName(), "verschil vorige datum en now --> "
					+ (gameDate.getTime() - now.getTime()));
			Log.v(getClass().getName(), "verschil nu en vorige wedstrijd --> "
					+ (now.getTime() - gameDate.getTime()));
			Log.v(getClass().getName(), "3 dagen" + 24l * 60l * 60l * 1000l);

			// update and redraw when the new match is further from now than
			// the previous one, or the previous match is more than a day old
			if (Math.abs(gameDateLocal.getTime() - now.getTime()) > Math
					.abs(gameDate.getTime() - now.getTime())
					|| now.getTime() - gameDate.getTime() > (24l * 60l * 60l * 1000l)) {
				gameDate = new Date(c4.getLong(c4
						.getColumnIndex("starttime")));

				homeTeam = c4.getString(c4
						.getColumnIndex("hometeam"));
				homeScore = c4.getInt(c4
						.getColumnIndex("homegoal"));
				homeAvatarId = c4.getInt(c4
						.getColumnIndex("homeavatarid"));
				awayTeam = c4.getString(c4
						.getColumnIndex("awayteam"));
				awayScore = c4.getInt(c4
						.getColumnIndex("awaygoal"));
				awayAvatarId = c4.getInt(c4
						.getColumnIndex("awayavatarid"));
				currentGameId = c4.getInt((c4
						.getColumnIndex("id")));
				numberOfGames = c4.getInt((c4
						.getColumnIndex("itemcount")));
				// The page counter goes back to 0 whenever a new match is taken.
				pageGames = 0;
				Log.v(getClass().getName(), "gameDateB "
						+ gameDate.toString() + " homeTeam " + homeTeam
						+ " homeScore " + homeScore + "awayTeam" + awayTeam
						+ "awaygoal " + awayScore + "homeavatarId "
						+ homeAvatarId + "awayavatarId " + awayAvatarId);
				Log.v(getClass().getName(), "numberOfGames " + numberOfGames
						+ " pageGames " + pageGames);

				textViewCurrentMatch.setText(homeTeam + " " + homeScore + " - "
						+ awayTeam + " " + awayScore);

				AvatarDownloader downloader = new AvatarDownloader();
				// The size string is round(unit * 60) twice, then "x4". For a unit dimension of
				// 1.5 px this gives "90x90x4". The downloader gets the avatar id as a string and
				// the target view.
				downloader
						.download(Integer.valueOf(homeAvatarId).toString(),
								(Math.round(getBaseContext().getResources()
										.getDimension(R.dimen.unit) * 60f))
										+ "x"
										+ (Math.round(getBaseContext()
												.getResources().getDimension(
														R.dimen.unit) * 60f))
										+ "x4", this, homeAvatarImageView);

				AvatarDownloader downloader2 = new AvatarDownloader();
				downloader2
						.download(Integer.valueOf(awayAvatarId).toString(),
								(Math.round(getBaseContext().getResources()
										.getDimension(R.dimen.unit) * 60f))
										+ "x"
										+ (Math.round(getBaseContext()
												.getResources().getDimension(
														R.dimen.unit) * 60f))
										+ "x4", this, awayAvatarImageView);

			}
			c4.close();
		} catch (Exception e) {
			// Any exception while reading the cursor hides the match strip and shows the
			// powered-by button; bannerRunnable sets these visibilities again on its next run.
			Log.v(getClass().getName(), "crash boom bang" + e.toString());
			layoutFeetBanner.setVisibility(View.INVISIBLE);
			poweredByButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs when the service connects and whenever MatchObserver fires. It always shows the first
	 * row of the unpaged team match URI with no date test, so it also sets the gameDate that
	 * nextMatchIsHere compares against.
	 */
	protected void reloadNextMatch() {
		Log.v(getClass().getName(), "in reloadNextMatch");
		try {
			Cursor c4 = getContentResolver().query(
					Uri
							.parse("content://eu.albetia.provider/game/teammatch/"
									+ Settings.getTeamId(this)), null,
					"teammatch is not null", null, null);
			// An empty or missing result leaves the current match fields and footer text
			// unchanged.
			if (c4 == null || c4.getCount() == 0) {
				Log.v(getClass().getName(),
						"Cursor ophalen volgende wedstrijd is null, returning.");
				if (c4 != null)
					c4.close();
				return;
			}

			Log
					.v(getClass().getName(), "aantal volgende wedstrijden == "
							+ c4.getCount());
			c4.moveToFirst();
			gameDate = new Date(c4.getLong(c4
					.getColumnIndex("starttime")));
			homeTeam = c4.getString(c4
					.getColumnIndex("hometeam"));
			homeScore = c4
					.getInt(c4.getColumnIndex("homegoal"));
			homeAvatarId = c4.getInt(c4
					.getColumnIndex("homeavatarid"));
			awayTeam = c4.getString(c4
					.getColumnIndex("awayteam"));
			awayScore = c4
					.getInt(c4.getColumnIndex("awaygoal"));
			awayAvatarId = c4.getInt(c4
					.getColumnIndex("awayavatarid"));
			currentGameId = c4.getInt((c4
					.getColumnIndex("id")));
			numberOfGames = c4.getInt((c4
					.getColumnIndex("itemcount")));
			pageGames = 0;
			Log.v(getClass().getName(), "gameDateB " + gameDate.toString()
					+ " homeTeam " + homeTeam + " homeScore " + homeScore
					+ "awayTeam" + awayTeam + "awaygoal " + awayScore
					+ "homeavatarId " + homeAvatarId + "awayavatarId "
					+ awayAvatarId);
			Log.v(getClass().getName(), "numberOfGames " + numberOfGames
					+ " pageGames " + pageGames);

			textViewCurrentMatch.setText(homeTeam + " " + homeScore + " - "
					+ awayTeam + " " + awayScore);

			AvatarDownloader downloader = new AvatarDownloader();
			downloader
					.download(
							Integer.valueOf(homeAvatarId).toString(),
							(Math.round(getBaseContext().getResources()
									.getDimension(R.dimen.unit) * 60f))
									+ "x"
									+ (Math.round(getBaseContext()
											.getResources().getDimension(
													R.dimen.unit) * 60f))
									+ "x4", this, homeAvatarImageView);

			AvatarDownloader downloader2 = new AvatarDownloader();
			downloader2
					.download(
							Integer.valueOf(awayAvatarId).toString(),
							(Math.round(getBaseContext().getResources()
									.getDimension(R.dimen.unit) * 60f))
									+ "x"
									+ (Math.round(getBaseContext()
											.getResources().getDimension(
													R.dimen.unit) * 60f))
									+ "x4", this, awayAvatarImageView);
			c4.close();
		} catch (Exception e) {
			Log.v(getClass().getName(), "crash boom bang" + e.toString());
			layoutFeetBanner.setVisibility(View.INVISIBLE);
			poweredByButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets each badge from one profilestatus row. For every column, -1 leaves the badge as it is,
	 * 0 hides it, and any other value shows it as text. For example, newmessage = 3 shows "3" on
	 * the inbox badge. Afterwards it queries the league and friend list URIs.
	 */
	protected void reloadNotifications() {

		Cursor c = getContentResolver().query(
				Uri.parse("content://eu.albetia.provider/profilestatus"),
				null, null, null, null);

		if (c == null || c.getCount() == 0) {
			Log.v(getClass().getName(), "Cursor is null, returning.");
			if (c != null)
				c.close();
			return;
		}

		c.moveToFirst();
		if (c.getInt(c.getColumnIndex("newnotification")) != -1) {
			if (c.getInt(c
					.getColumnIndex("newnotification")) == 0) {
				textViewDashboardBadge.setVisibility(View.INVISIBLE);
			} else {
				textViewDashboardBadge.setVisibility(View.VISIBLE);
				textViewDashboardBadge
						.setText(""
								+ c
										.getInt(c
												.getColumnIndex("newnotification")));
			}
		}

		if (c.getInt(c.getColumnIndex("newmessage")) != -1) {
			if (c.getInt(c
					.getColumnIndex("newmessage")) == 0) {
				textViewInboxBadge.setVisibility(View.INVISIBLE);
			} else {
				textViewInboxBadge.setVisibility(View.VISIBLE);
				textViewInboxBadge
						.setText(""
								+ c
										.getInt(c
												.getColumnIndex("newmessage")));
			}
		}

		// The friends badge is driven by both friendinvite and onlinefriend, and onlinefriend is
		// applied second. With friendinvite = 2 and onlinefriend = 0 the badge ends hidden; with
		// onlinefriend = -1 the invite count stays.
		if (c.getInt(c.getColumnIndex("friendinvite")) != -1) {
			if (c
					.getInt(c
							.getColumnIndex("friendinvite")) == 0) {
				textViewMyFriendsBadge.setVisibility(View.INVISIBLE);
			} else {
				textViewMyFriendsBadge.setVisibility(View.VISIBLE);
				textViewMyFriendsBadge
						.setText(""
								+ c
										.getInt(c
												.getColumnIndex("friendinvite")));
			}
		}

		if (c.getInt(c.getColumnIndex("onlinefriend")) != -1) {
			if (c
					.getInt(c
							.getColumnIndex("onlinefriend")) == 0) {
				textViewMyFriendsBadge.setVisibility(View.INVISIBLE);
			} else {
				textViewMyFriendsBadge.setVisibility(View.VISIBLE);
				textViewMyFriendsBadge
						.setText(""
								+ c
										.getInt(c
												.getColumnIndex("onlinefriend")));
			}
		}

		if (c.getInt(c.getColumnIndex("livegame")) != -1) {
			if (c.getInt(c
					.getColumnIndex("livegame")) == 0) {
				textViewLiveBadge.setVisibility(View.INVISIBLE);
			} else {
				textViewLiveBadge.setVisibility(View.VISIBLE);
				textViewLiveBadge
						.setText(""
								+ c
										.getInt(c
												.getColumnIndex("livegame")));
			}
		}
		c.close();

		// request the league
		Cursor c1 = getContentResolver().query(
				Uri.parse("content://eu.albetia.provider/league"), null,
				null, null, null);
		c1.close();

		// request the friendlist
		Cursor c2 = getContentResolver()
				.query(
						Uri
								.parse("content://eu.albetia.provider/friendlist/"
										+ Settings.getUserId(this)), null,
						null, null, null);
		c2.close();

	}

	/**
	 * Guests never need a session. A non-guest with a null or empty session id is sent to
	 * LoginActivity, and this screen finishes.
	 */
	protected void checkSession() {
		String sessionId = Settings.getSessionId(this);

		Log.v(getClass().getName(), "Session id in beginning: "
				+ ((sessionId == null || sessionId.length() == 0) ? "empty"
						: "set"));

		if (Settings.getIsGuest(this.getBaseContext())) {
			return;
		}
		if (sessionId == null || sessionId.length() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Re-reads the badges whenever profile status data changes. new Handler() binds to the looper
	 * of the thread that builds the observer, which is the main thread in onCreate, so onChange
	 * may touch views.
	 */
	protected class ProfileStatusObserver extends ContentObserver {
		public ProfileStatusObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.v(getClass().getName(), "ProfileStatusObserver onChange()");
			reloadNotifications();
			super.onChange(selfChange);

		}
	}

	/**
	 * Built anew for every team match list broadcast, watching the paged match URI; the previous
	 * instance is unregistered first so only one paged observer is active.
	 */
	protected class NextMatchObserver extends ContentObserver {
		public NextMatchObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.v(getClass().getName(), "NextMatchObserver onChange()");
			nextMatchIsHere();
			super.onChange(selfChange);
		}
	}

	/**
	 * Watches the unpaged team match URI and reloads the first match on every change.
	 */
	protected class MatchObserver extends ContentObserver {
		public MatchObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.v(getClass().getName(), "MatchObserver onChange()");
			reloadNextMatch();
			super.onChange(selfChange);

		}
	}

	@Override
	protected void onPause() {
		// Unbinds the connection made in onResume; startService in onResume keeps the service
		// running after the unbind.
		unbindService(serviceConnection);
		active = false;

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Starting the service before binding keeps it alive past unbindService in onPause; the
		// connection callback then reloads the badges and the match.
		Intent intent = new Intent(this, UserService.class);
		startService(intent);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);

		active = true;
		Analytics.getInstance().setCurrentPage("Homescreen");

		super.onResume();
	}

	protected void onDestroy() {
		unregisterReceiver(receiver);

		if (profileStatusObserver != null) {
			getContentResolver().unregisterContentObserver(
					profileStatusObserver);
		}
		// nextMatchObserver stays null until a team match list broadcast arrives, hence the check.
		if (nextMatchObserver != null) {
			getContentResolver().unregisterContentObserver(nextMatchObserver);
		}
		getContentResolver().unregisterContentObserver(matchObserver);
		// Stops bannerRunnable, which otherwise reposts itself every 3000 ms.
		poweredByButton.removeCallbacks(bannerRunnable);
		Analytics.getInstance().stopTracker();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder local) {
			Log.v(getClass().getName(), "Setting service connection");
			// The binder is cast to UserService.AlbetiaBinder to reach the service; both reloads
			// run only once that reference is set.
			userService = ((UserService.AlbetiaBinder) local).getService();
			Log.v(getClass().getName(), "Setting not null?"
					+ ((userService != null) ? "true" : "false"));
			if (userService != null) {
				reloadNotifications();
				reloadNextMatch();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clearing the reference makes the login broadcast and button1clicked skip their
			// service calls until the service connects again.
			userService = null;
		}
	};

	/**
	 * Handles the session and data broadcasts registered in onCreate; it is dispatched by action
	 * string.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("eu.albetia.login")) {
				// We are logged in
				intent.getStringExtra("eu.albetia.sessionid");
			}

			else if (intent.getAction().equals("eu.albetia.logmein")) {

				// Logs in with the email and password stored in default preferences, falling back
				// to empty strings; nothing happens if the service is not bound.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String email = prefs.getString("email", "");
				String password = prefs.getString("password", "");
				if (userService != null) {
					userService.login(email, password);
				}
			}

			else if (intent.getAction().equals("eu.albetia.logout")) {
				// checkSession runs only for a logout without the error flag, so a failed logout
				// keeps the screen.
				boolean error = intent.getBooleanExtra("eu.albetia.error",
						false);
				if (!error) {
					checkSession();
				}
			} else if (intent.getAction().equals(
					"eu.albetia.action.service.started")) {
				// Starts and binds the service again when it reports that it has started, which
				// triggers the reloads through serviceConnection.
				Intent intentbind = new Intent(AlbetiaHome.this,
						UserService.class);
				startService(intentbind);
				bindService(intentbind, serviceConnection, BIND_AUTO_CREATE);
			} else if (intent.getAction().equals("eu.albetia.teammatchlist")) {
				// The page is taken only from the first broadcast, as the extra plus one: an extra
				// of 2 gives page 3, and a missing extra gives page 1.
				if (oorspronkelijkePage == 0) {
					oorspronkelijkePage = intent.getIntExtra(
							"eu.albetia.extra.page", 0);
					oorspronkelijkePage = oorspronkelijkePage + 1;
				}

				Log.v(getClass().getName(), "oorspronkelijke page"
						+ oorspronkelijkePage);
				if (nextMatchObserver != null) {
					getContentResolver().unregisterContentObserver(nextMatchObserver);
				}
				nextMatchObserver = new NextMatchObserver();
				getContentResolver()
						.registerContentObserver(
								Uri
										.parse("content://eu.albetia.provider/game/teammatch/"
												+ teamId + "/"
												+ oorspronkelijkePage), true,
								nextMatchObserver);
				// The observer is registered before this query so that the provider's change
				// notice for the page reaches nextMatchIsHere.
				getContentResolver()
						.query(
								Uri
										.parse("content://eu.albetia.provider/game/teammatch/"
												+ teamId + "/"
												+ oorspronkelijkePage), null,
								null, null, null).close();
			}
		}
	};

	/**
	 * Dispatches clicks by view id. Guests get presentInAppLoginActivity instead of the inbox,
	 * post, my team, profile and media screens, and get SearchActivity instead of the friends
	 * list. The last two branches compare the view by reference with the inherited title bar
	 * buttons.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonFriends) {

			if (Settings.getIsGuest(getBaseContext())) {
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, FriendsActivity.class);
				intent.putExtra("eu.albetia.userid", Settings.getUserId(this));
				startActivity(intent);
			}

		} else if (view.getId() == R.id.buttonDashboard) {
			Intent intent = new Intent(this, DashboardActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.buttonInbox) {
			if (Settings.getIsGuest(getBaseContext())) {
				presentInAppLoginActivity();
			} else {
				Intent intent = new Intent(this, InboxActivity.class);
				startActivity(intent);
			}
		} else if (view.getId() == R.id.buttonTitleBar1) {
			if (Settings.getIsGuest(getBaseContext())) {
				presentInAppLoginActivity();
			} else {
				Intent intent = new Intent(this, PostActivity.class);
				startActivity(intent);
			}
		} else if (view.getId() == R.id.buttonMyTeam) {
			if (Settings.getIsGuest(getBaseContext())) {
				presentInAppLoginActivity();
			} else {
				Intent intent = new Intent(this, MyTeamActivity.class);
				startActivity(intent);
			}

		} else if (view.getId() == R.id.buttonScores) {
			Intent intent = new Intent(this, ScoresActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.buttonProfile) {
			if (Settings.getIsGuest(getBaseContext())) {
				presentInAppLoginActivity();
			} else {
				Intent intent = new Intent(this, MyProfileActivity.class);
				startActivity(intent);
			}
		} else if (view.getId() == R.id.buttonInvite) {
			Intent intent = new Intent(this, InvitationActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.buttonMedia) {
			if (Settings.getIsGuest(getBaseContext())) {
				presentInAppLoginActivity();
			} else {
				Intent intent = new Intent(this, MediaActivity.class);
				intent.putExtra("eu.albetia.userid", Settings.getUserId(this));
				startActivity(intent);
			}
		} else if (view.getId() == R.id.buttonLive) {
			Intent intent = new Intent(this, LiveActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.layoutFeetBanner) {
			Log.v(getClass().getName(), "clicker de click click click");
			// Opens the live feed for the match shown in the footer, with a jump-to-comments extra
			// of 1.
			Intent intent = new Intent(this, LivefeedActivity.class);
			intent.putExtra("eu.albetia.gameid", currentGameId);
			intent.putExtra("eu.albetia.jumptocomments", 1);

			Log.v(getClass().getName(), "Opening game comments for target id "
					+ currentGameId);
			startActivity(intent);
		} else if (view == buttonTopLeft) {
			button1clicked();
		} else if (view == buttonTopRight) {
			button2clicked();
		}
	}

	protected List<String> getActionsToListenFor() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.homescreen;
	}

	/**
	 * Cycles the footer through three states of 3000 ms each, one 9000 ms round: the match strip,
	 * then the ad view, then the powered-by button. The strip takes its height from the button
	 * before the button is set to GONE, while the button still holds its measured height.
	 */
	private Runnable bannerRunnable = new Runnable() {

		@Override
		public void run() {

			if (bannerVolgNr == 0) {
				layoutFeetBanner.getLayoutParams().height = poweredByButton
						.getHeight();
				layoutFeetBanner.requestLayout();

				poweredByButton.setVisibility(View.GONE);
				layoutFeetBanner.setVisibility(View.VISIBLE);
				adview.setVisibility(View.GONE);
				bannerVolgNr++;
			} else if (bannerVolgNr == 1) {
				poweredByButton.setVisibility(View.GONE);
				layoutFeetBanner.setVisibility(View.GONE);
				adview.setVisibility(View.VISIBLE);
				bannerVolgNr++;
			} else {
				poweredByButton.setVisibility(View.VISIBLE);
				layoutFeetBanner.setVisibility(View.GONE);
				adview.setVisibility(View.GONE);
				bannerVolgNr = 0;
			}

			poweredByButton.postDelayed(this, 3000);
		}

	};

	@Override
	public int getButton1Drawable() {
		return -1;
	}

	@Override
	public int getButton2Drawable() {
		return R.drawable.statusbuble;
	}

	@Override
	public void button1clicked() {
		// Refreshing the badges by hand works only while the service is bound.
		if (userService != null) {
			reloadNotifications();
		}
	}

	@Override
	public void button2clicked() {
		// Guests get the in-app login; other users open PostActivity in status update mode.
		if (Settings.getIsGuest(getBaseContext())) {
			presentInAppLoginActivity();
		} else {
			// Start post activity
			Intent intent = new Intent(this, PostActivity.class);
			intent.putExtra("eu.albetia.posttype", PostActivity.TYPE_UPDATESTATUS);
			startActivity(intent);
		}
	}

	@Override
	protected int getTitlebarButtonVisibility() {
		return 1;
	}

	@Override
	public void onHomeClick(View view) {
		showDialog(25607);

    }
}
