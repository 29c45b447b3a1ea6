/*
 * Shows a team's games and players in two lists, for the team id taken from the starting intent.
 * Its overrides supply per-list values that line up by index: 0 for games and 1 for players,
 * across URIs, list ids, adapters and titles. Tapping a player opens that player's profile, and
 * tapping a game opens its live feed. scrollTo picks the games row to show first, based on the
 * current time.
 */
package eu.albetia.activities.logon;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.albetia.LivefeedActivity;
import eu.albetia.adapters.TeamMatchListAdapter;
import eu.albetia.adapters.TeamPlayersAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamMatchListActivity extends AlbetiaMultipleListActivity
		implements AdapterView.OnItemClickListener {

	protected String teamId = null;
	protected CursorAdapter[] cursorAdapters = null;

	@Override
	protected void loadIntentExtras() {
		// getUris concatenates this field, so a missing extra leaves it null and both URIs end in
		// "null".
		teamId = getIntent().getStringExtra("eu.albetia.teamid");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("TeamMatchListActivity");

		((ListView) findViewById(R.id.listViewTeamPlayerList))
				.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("TeamMatchListActivity");
		super.onResume();
	}

	@Override
	protected Uri[] getUris() {
		return new Uri[] {
				Uri
						.parse("content://eu.albetia.provider/game/team/"
								+ teamId),
				Uri
						.parse("content://eu.albetia.provider/playerprofile/"
								+ teamId) };
	}

	@Override
	protected CursorAdapter[] getCursorAdapter() {
		// The adapters are built once and cached; later calls return the same array. Each adapter
		// gets its cursor only when getLoaded reports that list as loaded, and null otherwise.
		if (cursorAdapters == null) {
			cursorAdapters = new CursorAdapter[getCursor().length];
			cursorAdapters[0] = new TeamMatchListAdapter(this,
					getLoaded(0) ? getCursor()[0] : null);
			cursorAdapters[1] = new TeamPlayersAdapter(this, getLoaded(1) ? getCursor()[1] : null);
		}
		return cursorAdapters;
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.teammatchlist");
		actions.add("eu.albetia.teamplayerlist");
		return actions;
	}

	@Override
	protected int getLayout() {
		return R.layout.myteamtab;
	}

	@Override
	protected int[] getListIds() {
		return new int[] { R.id.listViewTeamMatchList,
				R.id.listViewTeamPlayerList };
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list is told apart by its view id; the player and games lists use adapters 1 and 0.
		if (parent.getId() == R.id.listViewTeamPlayerList) {
			// Positions the adapter's own cursor on the tapped row so the player's "id" can be
			// read from it.
			cursorAdapters[1].getCursor().moveToPosition(position);
			Cursor playerCursor = cursorAdapters[1].getCursor();
			Integer playerId = playerCursor
					.getInt(playerCursor.getColumnIndex("id"));
			Intent i = new Intent(this, PlayerProfileActivity.class);
			i.putExtra("eu.albetia.playerid", playerId);
			i.putExtra("eu.albetia.teamid", teamId);
			startActivity(i);

		} else if (parent.getId() == R.id.listViewTeamMatchList) {
			Cursor c = cursorAdapters[0].getCursor();
			// moveToPosition returns false for an out-of-range position, and then no activity is
			// started.
			if (c.moveToPosition(position)) {
				Integer itemId = c.getInt(c.getColumnIndex("id"));

				Intent i = new Intent(this, LivefeedActivity.class);
				i.putExtra("eu.albetia.gameid", itemId);
				startActivity(i);
			}
		}
	}

	@Override
	public String getTitleForItem(int item) {
		String title = null;
		switch (item) {
		case 0:
			title = getString(R.string.games);
			break;
		case 1:
			title = getString(R.string.players);
			break;
		}

		return title;
	}

	@Override
	protected int getIndexForMessage(Intent intent) {
		// The player list's broadcast goes to the players list, every other one to the games list.
		return intent.getAction().equals("eu.albetia.teamplayerlist") ? 1 : 0;
	}

	@Override
	protected boolean isListExtendable(int index) {
		return true;
	}

	/**
	 * Walks the games cursor in row order. It returns 0 as soon as any row starts after now, or
	 * the first index whose start falls in the current month and year. Otherwise it returns the
	 * last index, which is -1 for an empty cursor. Example: three past games with only the second
	 * in this month returns 1; none in this month returns 2.
	 */
	@Override
	public int scrollTo() {
		// Set to true up front and reset to false only when no row matched and the method falls
		// through to the last index.
		allreadyFocused = true;
		Date nu = new Date();
		Log.v(getClass().getName(), nu.toString());
		Cursor c = getCursorAdapter()[currentItem].getCursor();

		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			// starttime is read as epoch milliseconds for java.util.Date.
			Date currentDate = new Date(c.getLong(c.getColumnIndex("starttime")));
			int currentMonth = currentDate.getMonth();
			int currentYear = currentDate.getYear();
			Log.v(getClass().getName(), "nu = " + nu.toString()
					+ "te vergelijken " + currentDate.toString());
			if (nu.before(currentDate)) {
				Log.v(getClass().getName(), "return nul");
				return 0;
			}
			if (currentMonth == nu.getMonth() && nu.getYear() == currentYear) {
				Log.v(getClass().getName(), "return " + i);
				return i;
			}
		}
		allreadyFocused = false;
		Log.v(getClass().getName(), "return einde " + (c.getCount() - 1));
		return c.getCount() - 1;

	}
}
