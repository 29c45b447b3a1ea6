/*
 * Shows three pages of one league: the standings, the matches of a round, and a chosen team's
 * season games. Each page is filled from its own provider URI. League and team ids come from the
 * intent. The leagueround broadcast supplies the previous and next round ids that the two lower
 * buttons use to reload the round page. Tapping a standings row selects that team, reloads its
 * season games and flips to that page. Tapping a round or team match opens LivefeedActivity for
 * that game. The filter menu lists the standings rows in a dialog.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;

import eu.albetia.LivefeedActivity;
import eu.albetia.adapters.RoundAdapter;
import eu.albetia.adapters.StandingsAdapter;
import eu.albetia.adapters.TeamMatchListAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LeagueTableActivity
		extends
			AlbetiaMultipleListActivity
{
	/**
	 * Dialog id shown by the filter-team menu item.
	 */
	private static final int DIALOG_FILTERLEAGUE = 10;

	private static final int MENU_FILTERTEAM = 30;
	
	/**
	 * Both ids come from intent extras and are concatenated into URIs; for teamId "12" and
	 * leagueId "5", the season URI becomes .../game/season/12/5.
	 */
	private String leagueId = null;
	private String teamId = null;
	
	/**
	 * Round navigation buttons; getTitleForItem shows them only on the round page.
	 */
	private ImageButton buttonInferiorLeft;
	private ImageButton buttonInferiorRight;

	/**
	 * -1 means there is no round in that direction, which holds until the first leagueround
	 * message arrives.
	 */
	protected Integer previousRoundId = -1;
	protected Integer nextRoundId = -1;
	/**
	 * Round name from the last leagueround broadcast. roundTranslated is the localized word that
	 * replaces "Round" in it.
	 */
	protected String roundName = null;
	protected String roundTranslated = null;
	
	protected CursorAdapter[] cursorAdapters;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("LeagueTabelActivity");

		buttonInferiorLeft = (ImageButton) findViewById(R.id.buttonInferiorLeft);
		buttonInferiorLeft.setOnClickListener(this);
		
		buttonInferiorRight = (ImageButton) findViewById(R.id.buttonInferiorRight);
		buttonInferiorRight.setOnClickListener(this);
		

		// Read once so every title and header can swap the localized word into the round name.
		roundTranslated = getResources().getString(R.string.round);

	}

	@Override
	protected void onResume()
	{
		Analytics.getInstance().setCurrentPage("LeagueTabelActivity");
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void handleMessage(Context ctx, Intent i)
	{
		Log.v(getClass().getName(), "Handling message " + i);

			if (i.getAction().equals("eu.albetia.leagueround"))
			{
				// A missing id extra becomes -1, which disables that direction's button. The name
				// extra must be present, because replace is called on it.
				previousRoundId = i.getIntExtra("eu.albetia.extra.previousroundid", -1);
				nextRoundId = i.getIntExtra("eu.albetia.extra.nextroundid", -1);
				roundName = i.getStringExtra("eu.albetia.name");

				middleView.setText(roundName.replace("Round", roundTranslated));
				Log.v(getClass().getName(), "Received league round update: " + previousRoundId + "/" + nextRoundId);
			}
			
			
			super.handleMessage(ctx, i);
	}
	
	@Override
	protected Uri[] getUris()
	{
		// Index 0 holds the standings, 1 the current round's matches and 2 the team's season
		// games, matching getListIds and the adapters.
		return new Uri[]{Uri.parse("content://eu.albetia.provider/leaguetablerow/" + leagueId) , 
				Uri.parse("content://eu.albetia.provider/leagueround/matches"),
			        Uri.parse("content://eu.albetia.provider/game/season/" + teamId + "/" + leagueId)};
	}

	@Override
	protected CursorAdapter[] getCursorAdapter()
	{
		if (cursorAdapters == null) {
			cursorAdapters = new CursorAdapter[3];
			// A page that has not loaded yet starts with no cursor.
			cursorAdapters[0] = new StandingsAdapter(this, getLoaded(0) ? getCursor()[0] : null);
			cursorAdapters[1] = new RoundAdapter(this, getLoaded(1) ? getCursor()[1] : null);
			cursorAdapters[2] = new TeamMatchListAdapter(this, getLoaded(2) ? getCursor()[2] : null);
		}
		return cursorAdapters;
	}

	@Override
	protected void loadIntentExtras()
	{
		leagueId = getIntent().getStringExtra("eu.albetia.leagueid");
		teamId = getIntent().getStringExtra("eu.albetia.teamid");

	}

	@Override
	protected List<String> getActionsToListenFor()
	{
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.leaguetable");
		actions.add("eu.albetia.leagueround");
		return actions;
	}
	
	
	
	@Override
	protected int getLayout()
	{
		return R.layout.leaguetabletab;
	}
	
	@Override
	protected int[] getListIds()
	{
		return new int[] {R.id.listViewStandings, R.id.listViewRound, R.id.listViewTeamMatchList};
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_FILTERTEAM, 0, R.string.filterteam).setIcon(android.R.drawable.ic_menu_zoom);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case MENU_FILTERTEAM :
				showDialog(DIALOG_FILTERLEAGUE);
				handled = true;
				break;
		default :
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Creates a popup dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case DIALOG_FILTERLEAGUE :
				// The dialog lists the standings cursor by its name column, so the clicked
				// position is also a row of that cursor.
				Cursor teamsCursor = getCursorAdapter()[0].getCursor();

				dialog = new AlertDialog.Builder(this)
					// Add a title
					.setTitle(getString(R.string.selectleague))
						// Set the list items
						.setCursor(teamsCursor, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								selectTeam(which);
							}
						}, "name")
						// Set a close button.
						.setPositiveButton("Close", null).create();

				break;
		default :
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	protected void selectTeam(int which)
	{
		// Reads the team id at the chosen row and reloads page 2 from the game/team URI. Unlike a
		// standings tap, this URI does not include the league.
		Cursor teamsCursor = getCursorAdapter()[0].getCursor();
		teamsCursor.moveToPosition(which);
		teamId = teamsCursor.getString(teamsCursor.getColumnIndex("id"));
		getCursorAdapter()[2].changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/game/team/" + teamId), null, null, null,
			null));
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id)
	{
		
		// A tap on the standings (page 0) reloads page 2 for that team within this league. Two
		// showNext calls then move the flipper from page 0 to page 2, and changeCurrentItem(2)
		// keeps the base class's index in step.
		int index = getListIndex(list.getId());
		if (index == 0) {
			CursorAdapter adapter = (CursorAdapter) list.getAdapter();
			Cursor cursor = adapter.getCursor();
			cursor.moveToPosition(position);
			teamId = cursor.getString(cursor.getColumnIndex("id"));
			cursorAdapters[2].changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/game/season/" + teamId + "/" + leagueId), null, null,
				null, null));
			viewFlipper.showNext();
			viewFlipper.showNext();
			changeCurrentItem(2);
		} else if (index == 1 || index == 2) {
			Cursor c = cursorAdapters[index].getCursor();
			// A position the cursor cannot reach is ignored. Otherwise the row's id is passed as
			// the game id to LivefeedActivity.
			if (c.moveToPosition(position)) {
				Integer itemId = c.getInt(c.getColumnIndex("id"));

				Intent i = new Intent(this, LivefeedActivity.class);

				i.putExtra("eu.albetia.gameid", itemId);

				startActivity(i);
			}
		}
		// The base class also receives every tap, whatever the index.
		super.onItemClick(list, view, position, id);
	}

	@Override
	protected int getIndexForMessage(Intent intent)
	{
		// Every message is mapped to list index 0.
		return 0;
	}

	@Override
	public String getTitleForItem(int item)
	{
		String title;
		switch (item) {
			case 0 :
				// Besides returning the title, each case also sets the visibility of the round
				// buttons for that page.
				buttonInferiorLeft.setVisibility(View.GONE);
				buttonInferiorRight.setVisibility(View.GONE);
				title = getString(R.string.standings);
				break;
			case 1 :
				buttonInferiorLeft.setVisibility(View.VISIBLE);
				buttonInferiorRight.setVisibility(View.VISIBLE);
				// Before the first leagueround broadcast, roundName is null and the plain round
				// string is used.
				title = roundName == null ? getString(R.string.round) :  (roundName.replace("Round", roundTranslated));
				break;
			case 2 :
				buttonInferiorLeft.setVisibility(View.GONE);
				buttonInferiorRight.setVisibility(View.GONE);
				title = getString(R.string.teammatchlist);
				break;
		default :
			title = null;
		}
		return title;
	}

	@Override
	public void onClick(View v)
	{
		if (v == buttonInferiorLeft)
		{
			// Before the first leagueround message both ids are -1, so the button does nothing.
			if (previousRoundId != -1)
			{
				// With previousRoundId 41, the round page is reloaded from .../leagueround/41. The
				// stored round ids themselves change only when the next leagueround broadcast
				// arrives.
				cursorAdapters[1].changeCursor(getContentResolver().query(
						Uri.parse("content://eu.albetia.provider/leagueround/" + previousRoundId), null, null, null, null));
			}
		}
		else if (v == buttonInferiorRight)
		{
			if (nextRoundId != -1)
			{
				cursorAdapters[1].changeCursor(getContentResolver().query(
						Uri.parse("content://eu.albetia.provider/leagueround/" + nextRoundId), null, null, null, null));
			}
		}

		// The base class also receives every click, including clicks on these two buttons.
		super.onClick(v);
	}
}
