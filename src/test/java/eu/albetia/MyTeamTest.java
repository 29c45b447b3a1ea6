/*
 * Robolectric tests of the my-team screens. They cover the team's games and players tabs, a
 * player's profile with previous and next buttons, a profile opened before the team's profiles are
 * stored, and the league table with standings, a team's season, round paging and a team filter.
 * Each test logs in, starts MyTeamActivity, picks a tab, waits for lists to fill, and reads rows
 * through ScoresTest.text and views through label. pick comes from ScoresTest as well.
 */
package eu.albetia;

import static eu.albetia.ScoresTest.pick;
import static eu.albetia.ScoresTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import eu.albetia.activities.logon.LeagueTableActivity;
import eu.albetia.activities.logon.PlayerProfileActivity;
import eu.albetia.activities.logon.TeamMatchListActivity;
import eu.albetia.tb.R;

public class MyTeamTest extends AppTest {

	@Test
	public void gamesAndPlayersOfTheTeamAndAPlayersProfileWithPreviousAndNext() {
		login("anna@example.com", "secret");
		TeamMatchListActivity team = tab(start(MyTeamActivity.class), "myTeamSpec", TeamMatchListActivity.class);
		ListView games = team.findViewById(R.id.listViewTeamMatchList);
		waitUntil("games", () -> games.getCount() == 5);
		assertEquals("Riverside FC vs. Hillside United", text(games, 0, R.id.textViewTitle));
		// No row view and id 0 are passed, yet the intent carries game 101, so the list opens
		// games by position.
		games.performItemClick(null, 0, 0);
		assertEquals(101, nextStarted(team).getIntExtra("eu.albetia.gameid", 0));
		// buttonRight switches the team screen from its games list to its players list.
		click(team, R.id.buttonRight);
		ListView players = team.findViewById(R.id.listViewTeamPlayerList);
		waitUntil("players", () -> players.getCount() == 5);
		// Position 1 is Sam Reed; the order Tom Baker, Sam Reed, Joe Hart is what the next and
		// previous clicks below walk through.
		players.performItemClick(null, 1, 0);
		Intent intent = nextStarted(team);
		assertEquals(PlayerProfileActivity.class.getName(), intent.getComponent().getClassName());
		PlayerProfileActivity profile = start(PlayerProfileActivity.class, intent).get();
		// Sam Reed played the two finished games in full and is on in the live one.
		assertEquals("Sam Reed D 3 2", label(profile, R.id.textViewPlayerName) + " " + label(profile, R.id.textViewPosition)
				+ " " + label(profile, R.id.textViewGamesPlayed) + " " + label(profile, R.id.textViewGamesCompleted));
		click(profile, R.id.title_button_2);
		assertEquals("Joe Hart", label(profile, R.id.textViewPlayerName));
		// title_button_1 goes back one player: from Joe Hart to Sam Reed, then to Tom Baker at the
		// head of the list.
		click(profile, R.id.title_button_1);
		click(profile, R.id.title_button_1);
		assertEquals("Tom Baker", label(profile, R.id.textViewPlayerName));
	}

	/** Opened before the team's profiles are stored, the profile shows them once they arrive. */
	@Test
	public void playerProfileWaitsForTheTeamsProfilesAndStopsObservingAtClose() {
		login("anna@example.com", "secret");
		start(MyTeamActivity.class);
		ActivityController<PlayerProfileActivity> profile = start(PlayerProfileActivity.class,
				new Intent(app(), PlayerProfileActivity.class).putExtra("eu.albetia.teamid", "1"));
		waitUntil("first player", () -> label(profile.get(), R.id.textViewPlayerName).equals("Tom Baker"));
		profile.pause().stop().destroy();
		// After the full teardown, no observer may remain on the team's player-profile URI.
		assertEquals(0, observers("content://eu.albetia.provider/playerprofile/1"));
	}

	@Test
	public void standingsARoundWithItsArrowsAndATeamsSeasonThenFilterTeam() {
		login("anna@example.com", "secret");
		LeagueTableActivity table = tab(start(MyTeamActivity.class), "dummy", LeagueTableActivity.class);
		ListView standings = table.findViewById(R.id.listViewStandings);
		waitUntil("standings", () -> standings.getCount() == 4);
		// Position 2 of the standings is Lakeside Rovers, whose season then fills the match list
		// with 6 games.
		standings.performItemClick(null, 2, 0);
		ListView season = table.findViewById(R.id.listViewTeamMatchList);
		waitUntil("Lakeside's season", () -> season.getCount() == 6);
		assertEquals("Lakeside Rovers vs. Harbour Town", text(season, 0, R.id.textViewTitle));
		// buttonLeft shows the rounds; the current one is Round 3 with 2 games, and
		// buttonInferiorRight steps to Round 4 with 3.
		click(table, R.id.buttonLeft);
		ListView round = table.findViewById(R.id.listViewRound);
		waitUntil("current round", () -> label(table, R.id.textViewMiddle).equals("Round 3") && round.getCount() == 2);
		click(table, R.id.buttonInferiorRight);
		waitUntil("next round", () -> label(table, R.id.textViewMiddle).equals("Round 4") && round.getCount() == 3);
		round.performItemClick(null, 0, 0);
		assertEquals(107, nextStarted(table).getIntExtra("eu.albetia.gameid", 0));
		// The menu item with id 30 opens the team choice that pick answers with Hillside United,
		// and the season list switches to that team's games.
		shadowOf(table).clickMenuItem(30);
		pick("Hillside United");
		waitUntil("Hillside's games", () -> season.getCount() == 6
				&& text(season, 0, R.id.textViewTitle).equals("Riverside FC vs. Hillside United"));
	}

	@Test
	public void roundArrowsWaitForTheRound() {
		login("anna@example.com", "secret");
		LeagueTableActivity table;
		// The server holds its answers until the block ends.
		synchronized (state()) {
			table = tab(start(MyTeamActivity.class), "dummy", LeagueTableActivity.class);
			click(table, R.id.buttonRight);
			click(table, R.id.buttonInferiorLeft);
			// The round arrows are pressed before any round has arrived, and they must not move
			// it: once the answers come, the current round, Round 3, shows.
			click(table, R.id.buttonInferiorRight);
		}
		waitUntil("current round", () -> label(table, R.id.textViewMiddle).equals("Round 3"));
	}

	static String label(Activity a, int id) {
		// Reads the text of a TextView found through the activity's findViewById.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
