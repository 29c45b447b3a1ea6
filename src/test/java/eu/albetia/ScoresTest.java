/*
 * Tests the scores screens against the stub server. It covers the league table, the team calendar,
 * round paging, the league and team filters, a result changed on the server, a league the server
 * has dropped, and direct queries to AlbetiaProvider. pick clicks a labelled row of the latest
 * list dialog once it appears, and text renders a list row and reads one view from it. Tests that
 * change the stub server's shared state do so under its lock and restore it afterwards.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.SimpleCalendarActivity;
import eu.albetia.activities.logon.SimpleLeagueTableActivity;
import eu.albetia.activities.logon.SimpleRoundActivity;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;
import stubserver.State;

public class ScoresTest extends AppTest {

	@Test
	public void tableRowPicksTheTeamForTheCalendarWhoseRowOpensTheMatch() {
		login("anna@example.com", "secret");
		ScoresActivity scores = start(ScoresActivity.class);
		SimpleLeagueTableActivity table = tab(scores, "myTeamSpec", SimpleLeagueTableActivity.class);
		ListView rows = table.getListView();
		waitUntil("table", () -> rows.getCount() == 4);
		assertEquals("Harbour Town", text(rows, 0, R.id.textViewTeam));
		assertEquals("Riverside FC 2 1 1 3", text(rows, 1, R.id.textViewTeam) + " " + text(rows, 1, R.id.textViewGP)
				+ " " + text(rows, 1, R.id.textViewW) + " " + text(rows, 1, R.id.textViewL) + " " + text(rows, 1, R.id.textViewPTs));
		// Clicking a table row picks that team and switches Scores to tab index 2, whose calendar
		// then lists that team's games.
		rows.performItemClick(null, 2, rows.getItemIdAtPosition(2));
		idle();
		assertEquals(2, scores.getTabHost().getCurrentTab());
		SimpleCalendarActivity calendar = tab(scores, "news", SimpleCalendarActivity.class);
		ListView games = calendar.getListView();
		waitUntil("team games", () -> games.getCount() == 6);
		assertEquals("Lakeside Rovers vs. Harbour Town", text(games, 0, R.id.textViewTitle));
		games.performItemClick(null, 0, 0);
		Intent match = nextStarted(calendar);
		// The row's game id is passed to LivefeedActivity as an extra.
		assertEquals(LivefeedActivity.class.getName(), match.getComponent().getClassName());
		assertEquals(102, match.getIntExtra("eu.albetia.gameid", 0));
	}

	@Test
	public void roundArrowsStepBetweenRoundsAndARowOpensTheMatch() {
		login("anna@example.com", "secret");
		ScoresActivity scores = start(ScoresActivity.class);
		SimpleRoundActivity round = tab(scores, "dummy", SimpleRoundActivity.class);
		TextView name = round.findViewById(R.id.textViewMiddle);
		ListView games = round.getListView();
		waitUntil("current round", () -> name.getText().toString().equals("Round 3") && games.getCount() == 2);
		// The arrows page through rounds. Each page reloads the list, so the round name and the
		// row count are waited for separately.
		click(round, R.id.buttonRight);
		waitUntil("next round", () -> name.getText().toString().equals("Round 4"));
		waitUntil("its games", () -> games.getCount() == 3);
		assertEquals("Hillside United vs. Riverside FC", text(games, 0, R.id.textViewTitle));
		click(round, R.id.buttonLeft);
		waitUntil("back", () -> name.getText().toString().equals("Round 3"));
		waitUntil("its games", () -> games.getCount() == 2);
		games.performItemClick(null, 1, 0);
		assertEquals(106, nextStarted(round).getIntExtra("eu.albetia.gameid", 0));
	}

	@Test
	public void filterLeagueStepsIntoSubLeaguesAndReloadsTheTabsThenFilterTeam() {
		login("anna@example.com", "secret");
		ScoresActivity scores = start(ScoresActivity.class);
		// Both tabs are built before filtering so that their lists can be watched for reloads.
		SimpleLeagueTableActivity table = tab(scores, "myTeamSpec", SimpleLeagueTableActivity.class);
		SimpleCalendarActivity calendar = tab(scores, "news", SimpleCalendarActivity.class);
		// The menu opens more than 10 s after Scores: the provider clears the league store and fetches it again.
		AlbetiaProvider.flushCache("content://eu.albetia.provider/league");
		// The league filter leads through two list dialogs, from a league into one of its
		// sub-leagues.
		shadowOf(scores).clickMenuItem(ScoresActivity.MENU_FILTERLEAGUE);
		pick("Regional League");
		pick("Regional North");
		// The table and the calendar both reload for the sub-league.
		waitUntil("North table", () -> table.getListView().getCount() == 2);
		assertEquals("Ironbridge", text(table.getListView(), 0, R.id.textViewTeam));
		waitUntil("North calendar", () -> calendar.getListView().getCount() == 5);
		assertEquals("Northfield vs. Ironbridge", text(calendar.getListView(), 0, R.id.textViewTitle));
		// Calendar menu item 30 opens a list of teams, and picking one narrows the calendar to
		// that team's games.
		shadowOf(calendar).clickMenuItem(30);
		pick("Ironbridge");
		// The count alone doesn't show the reload, so the second row's title is checked as well.
		waitUntil("team games", () -> calendar.getListView().getCount() == 5
				&& text(calendar.getListView(), 1, R.id.textViewTitle).equals("Ironbridge vs. Northfield"));
		// Scores opens again on the league picked.
		ListView again = tab(start(ScoresActivity.class), "myTeamSpec", SimpleLeagueTableActivity.class).getListView();
		waitUntil("North table again", () -> again.getCount() == 2 && text(again, 0, R.id.textViewTeam).equals("Ironbridge"));
	}

	@Test
	public void theTableFollowsAChangedResult() {
		login("anna@example.com", "secret");
		ListView rows = tab(start(ScoresActivity.class), "myTeamSpec", SimpleLeagueTableActivity.class).getListView();
		waitUntil("table", () -> rows.getCount() == 4);
		assertEquals("Harbour Town 4", text(rows, 0, R.id.textViewTeam) + " " + text(rows, 0, R.id.textViewPTs));
		// Harbour Town 0-0 Hillside United is corrected to 1-0 on the server.
		state().addGoal(104, 80, true);
		// Opening the app again logs in with the stored account and clears the local store.
		LoginActivity restart = start(LoginActivity.class);
		// The restart screen finishes once the automatic login completes.
		waitUntil("automatic login", restart::isFinishing);
		ListView again = tab(start(ScoresActivity.class), "myTeamSpec", SimpleLeagueTableActivity.class).getListView();
		// The top side's points go from 4 to 6 after the corrected result.
		waitUntil("new table", () -> again.getCount() == 4 && text(again, 0, R.id.textViewPTs).equals("6"));
		assertEquals("Hillside United 0 0 2", text(again, 3, R.id.textViewTeam) + " " + text(again, 3, R.id.textViewPTs)
				+ " " + text(again, 3, R.id.textViewD) + " " + text(again, 3, R.id.textViewL));
	}

	@Test
	public void aLeagueTheServerNoLongerHasShowsItsError() {
		login("anna@example.com", "secret");
		State.League gone;
		// The stub state is shared with the server's request threads, so it is changed only under
		// its lock.
		synchronized (state()) {
			gone = state().leagues.remove(1);
		}
		try {
			SimpleLeagueTableActivity table = tab(start(ScoresActivity.class), "myTeamSpec", SimpleLeagueTableActivity.class);
			waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("Unknown league.\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The empty view replaces the table rows.
			assertEquals(View.VISIBLE, table.findViewById(R.id.empty_standing_view).getVisibility());
		} finally {
			// The league is put back in finally so that later tests see the full state.
			synchronized (state()) {
				state().leagues.put(1, gone);
			}
		}
	}

	/** Clicks the row with this text in the latest list dialog. */
	static void pick(String label) {
		// The dialog may not exist yet, so the search runs inside waitUntil and returns false
		// until a row with the label is found.
		waitUntil(label, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = d == null ? null : d.getListView();
			for (int i = 0; list != null && i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// Rows are matched through android.R.id.text1, the text view of the platform's
				// simple list row.
				if (((TextView) row.findViewById(android.R.id.text1)).getText().toString().equals(label)) {
					list.performItemClick(row, i, list.getItemIdAtPosition(i));
					return true;
				}
			}
			return false;
		});
		// idle lets the click's effects run before the caller continues.
		idle();
	}

	static String text(ListView list, int position, int id) {
		// A null convertView gives a freshly bound row for the current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Registered game, league and friend list paths that no screen asks for yet each answer with a cursor. */
	@Test
	public void providerAnswersTheShortAndNullPathsItRegisters() {
		login("anna@example.com", "secret");
		// The provider's service binding is waited for, so these queries may reach the server.
		waitForProviderBinding();
		ContentResolver r = app().getContentResolver();
		for (String path : new String[] {"game/season/1", "game/daily/null", "friendlist/suggested/"}) {
			// Each cursor is closed at once. Calling close on a null result would throw, so the
			// test proves every path returns a cursor.
			r.query(Uri.parse("content://eu.albetia.provider/" + path), null, null, null, null).close();
		}
		// "notodos" is passed as the selection string for the settings path.
		r.query(Uri.parse("content://eu.albetia.provider/league/settings/all"), null, "notodos", null, null).close();
	}

	/** The first query after the process starts, before the provider's bind to UserService connects, answers from the store; the next one after it fetches. */
	@Test
	public void providerQueryBeforeTheServiceIsBoundFetchesOnceBound() {
		login("anna@example.com", "secret");
		// setupContentProvider creates a fresh provider whose bind to the service has not
		// connected yet.
		Robolectric.setupContentProvider(AlbetiaProvider.class, "eu.albetia.provider");
		ContentResolver r = app().getContentResolver();
		Uri table = Uri.parse("content://eu.albetia.provider/leaguetablerow/1");
		// This first query is answered from the local store.
		r.query(table, null, null, null, null).close();
		waitForProviderBinding();
		r.query(table, null, null, null, null).close();
		// A NOREQUEST projection reads the store without starting a fetch. The store reaches 4
		// rows once the earlier fetch has landed.
		waitUntil("league 1's table", () -> r.query(table, AlbetiaProvider.NOREQUEST, null, null, null).getCount() == 4);
	}
}
