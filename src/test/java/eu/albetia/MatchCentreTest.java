/*
 * Tests LivefeedActivity, the tabbed match centre, covering its header, its round and league
 * buttons, and its events, players and comments tabs. member() logs in and brings up home, and
 * liveGame() then opens a seeded game and waits for its header. Robolectric does not start the
 * activities a TabHost embeds, so tab() builds each one from the current tab spec with the match
 * centre as parent. rows() flattens list rows into pipe-joined cells. One test changes a seeded
 * game under the state's lock and restores it in a finally block, so later tests still see the
 * seed.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import eu.albetia.activities.logon.CommentListActivity;
import eu.albetia.activities.logon.GamePlayersListActivity;
import eu.albetia.activities.logon.LiveActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.MatchLiveActivity;
import eu.albetia.activities.logon.SimpleLeagueTableActivity;
import eu.albetia.activities.logon.SimpleRoundActivity;
import eu.albetia.tb.R;
import stubserver.State;

/**
 * The match centre and its comments (seed: game 105, Riverside FC - Harbour Town, round 3 of
 * league 1, kicked off 35 minutes before the server start; game 901 is tomorrow).
 */
public class MatchCentreTest extends AppTest {

	@Test
	public void matchCentreShowsHeaderEventsAndPlayers() {
		LivefeedActivity feed = liveGame();
		// The game kicked off before the server started, so the header already shows a score.
		assertEquals("1-0", text(feed, R.id.textViewScore));
		click(feed, R.id.roundbutton);
		Intent round = nextStarted(feed);
		assertEquals(SimpleRoundActivity.class.getName(), round.getComponent().getClassName());
		// League and round ids are joined with a slash, so one comparison covers both extras.
		assertEquals("1/103", round.getStringExtra("eu.albetia.leagueid") + "/" + round.getStringExtra("eu.albetia.extra.roundid"));
		click(feed, R.id.leaguebutton);
		Intent table = nextStarted(feed);
		assertEquals(SimpleLeagueTableActivity.class.getName(), table.getComponent().getClassName());
		assertEquals("1", table.getStringExtra("eu.albetia.leagueid"));

		MatchLiveActivity events = tab(feed, 0, MatchLiveActivity.class);
		waitUntil("events", () -> events.getListView().getCount() == 3);
		// Kick-off has an empty minute and content, and the goal's content cell holds the score
		// after it.
		assertEquals("[|Kick-off|, 9'|Leo King|1-0, 28'|Yellow card|Mark Shaw]",
				rows(events.getListView(), R.id.textViewMinute, R.id.textViewTitle, R.id.textViewContent).toString());

		GamePlayersListActivity players = tab(feed, 1, GamePlayersListActivity.class);
		waitUntil("players", () -> players.getListView().getCount() == 10);
		// The tag of a tab is the id of the activity that it embeds: the players tab has its own.
		assertEquals(GamePlayersListActivity.class.getName(), shadowOf(shadowOf(feed.getTabHost())
				.getSpecByTag(feed.getTabHost().getCurrentTabTag())).getContentAsIntent().getComponent().getClassName());
		// contains() checks the player without depending on the list's order.
		assertTrue(rows(players.getListView(), R.id.textViewPlayerNumber, R.id.textViewPlayerName,
				R.id.textViewPlayerTeam).contains("9|Leo King|Riverside FC"));
	}

	@Test
	public void commentOnMatchShowsInCommentsTab() {
		LivefeedActivity feed = liveGame();
		// The comments tab is built before posting, so the test can see the open list update.
		CommentListActivity comments = tab(feed, 2, CommentListActivity.class);
		click(feed, R.id.title_button_2);
		PostActivity post = start(PostActivity.class, nextStarted(feed)).get();
		click(post, R.id.buttonPost);
		// An empty comment is rejected with a dialog, and nothing reaches the server.
		assertEquals("Please enter a comment.\n", dialogMessage());
		assertEquals(0, state().commentsOn("game", 105).size());
		((EditText) post.findViewById(R.id.editTextComment)).setText("What a goal");
		click(post, R.id.buttonPost);
		waitUntil("comment sent", post::isFinishing);
		// The open comments tab picks up the new comment without being reopened.
		waitUntil("comment listed", () -> comments.getListView().getCount() == 1);
		assertEquals("[anna|What a goal]", rows(comments.getListView(), R.id.textViewTitle, R.id.textViewContent).toString());
	}

	/** Game 901, which has no round, kicks off while its match centre is open: its score shows. */
	@Test
	public void scoreShowsWhenAGameWithoutRoundKicksOff() {
		// The original start and round are saved so the finally block can restore them.
		State.Game game = state().games.get(901);
		long start = game.start;
		int round = game.roundId;
		synchronized (state()) {
			// A round id of 0 gives the game no round.
			game.roundId = 0;
		}
		try {
			member();
			LivefeedActivity feed = start(LivefeedActivity.class, game(901)).get();
			waitUntil("header", () -> text(feed, R.id.textViewTitle).equals("Lakeside Rovers-Hillside United"));
			assertEquals(View.INVISIBLE, feed.findViewById(R.id.roundbutton).getVisibility());
			// Before kick-off the round button is hidden and the score is gone.
			assertEquals(View.GONE, feed.findViewById(R.id.textViewScore).getVisibility());
			synchronized (state()) {
				// Moving the start one minute before the server's now makes the game already
				// kicked off.
				game.start = state().now() - 60_000;
			}
			// Opening the events tab makes the game be fetched again, and the header then shows
			// 0-0.
			tab(feed, 0, MatchLiveActivity.class);
			waitUntil("score", () -> text(feed, R.id.textViewScore).equals("0-0"));
			assertEquals(View.VISIBLE, feed.findViewById(R.id.textViewScore).getVisibility());
		} finally {
			synchronized (state()) {
				game.start = start;
				game.roundId = round;
			}
		}
	}

	@Test
	public void guestsAreSentToLoginToComment() {
		LoginActivity login = start(LoginActivity.class);
		waitUntil("login form", () -> login.findViewById(R.id.buttonGuest).getVisibility() == View.VISIBLE);
		click(login, R.id.buttonGuest);
		AlbetiaHome home = start(AlbetiaHome.class, nextStarted(login)).get();
		click(home, R.id.buttonLive);
		LiveActivity live = start(LiveActivity.class, nextStarted(home)).get();
		click(live, R.id.buttonRight);
		ListView tomorrow = live.findViewById(R.id.listViewLiveTomorrow);
		waitUntil("tomorrow's games", () -> tomorrow.getCount() == 2);
		// Position 0 is the first of tomorrow's games, which opens the match centre the header
		// then shows.
		tomorrow.performItemClick(null, 0, 0);
		LivefeedActivity feed = start(LivefeedActivity.class, nextStarted(live)).get();
		waitUntil("header", () -> text(feed, R.id.textViewTitle).equals("Lakeside Rovers-Hillside United"));
		click(feed, R.id.title_button_2);
		Intent i = nextStarted(feed);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// Commenting needs an account, so a guest is sent to login in inApp mode.
		assertEquals("inApp", i.getStringExtra("eu.albetia.inappmode"));
	}

	@Test
	public void unknownGameShowsErrorAlsoAfterRotation() {
		member();
		// As on a device, the TabHost starts the events tab while the match centre is created, before
		// the match centre asks for the game.
		ActivityController<LivefeedActivity> feed = Robolectric.buildActivity(LivefeedActivity.class, game(999));
		Intent tab = new Intent(app(), MatchLiveActivity.class).putExtra("eu.albetia.gameid", 999)
				.putExtra("eu.albetia.extra.dorequest", true);
		ActivityController<MatchLiveActivity> events = Robolectric.buildActivity(MatchLiveActivity.class, tab);
		// The parent is set before setup, so the tab sees the match centre while it is created.
		shadowOf(events.get()).setParent(feed.get());
		events.setup();
		feed.setup();
		waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Unknown game.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
		// Rotated, the events tab shows the error again, and the tab of before no longer observes the game.
		int observers = observers("content://eu.albetia.provider/game/999");
		assertEquals("Unknown game.", rotatedDialogMessage(events, 1).trim());
		// An unchanged count means the recreated tab replaced the old tab's observer instead of
		// adding one.
		assertEquals(observers, observers("content://eu.albetia.provider/game/999"));
	}

	/** Game 105 as a game row opens it (LiveActivity, TeamMatchListActivity...), for anna. */
	private static LivefeedActivity liveGame() {
		member();
		LivefeedActivity feed = start(LivefeedActivity.class, game(105)).get();
		waitUntil("header", () -> text(feed, R.id.textViewTitle).equals("Riverside FC-Harbour Town"));
		return feed;
	}

	/** anna logged in, on the home screen that the login opens. */
	private static void member() {
		login("anna@example.com", "secret");
		start(AlbetiaHome.class);
	}

	private static Intent game(int id) {
		return new Intent(app(), LivefeedActivity.class).putExtra("eu.albetia.gameid", id);
	}

	/** The activity of a tab, built as the TabHost would with the tab activity as parent. */
	private static <T extends Activity> T tab(TabActivity host, int index, Class<T> cls) {
		// Selecting the tab first makes getCurrentTabSpec return that tab's spec.
		host.getTabHost().setCurrentTab(index);
		Intent i = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity(cls, i);
		shadowOf(c.get()).setParent(host);
		T a = c.setup().get();
		// Idling runs the work the new activity queued, such as its first load.
		idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> rows(ListView list, int... ids) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<CharSequence> cells = new ArrayList<>();
			for (int id : ids) {
				// Cells are read in the order of the ids given.
				cells.add(((TextView) row.findViewById(id)).getText());
			}
			out.add(String.join("|", cells));
		}
		return out;
	}
}
