/*
 * Lists games from the app's content provider, either a whole league season or a single team's
 * games, and keeps that list in step with league and team change broadcasts. The league comes from
 * the parent ScoresActivity in loadIntentExtras, and the team comes from the parent in onCreate.
 * The receiver swaps the adapter's cursor whenever either changes. The options menu opens a dialog
 * of the league's teams; picking one stores the team id in default preferences and broadcasts the
 * change, which this screen's own receiver also picks up. scrollTo chooses which row to focus,
 * based on game start times.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.albetia.LivefeedActivity;
import eu.albetia.ScoresActivity;
import eu.albetia.adapters.TeamMatchListAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SimpleCalendarActivity extends AlbetiaListActivity
{
	protected String leagueId = null;
	/**
	 * A null teamId means the list shows the league season; any other value switches getUri and
	 * the receiver to that team's games.
	 */
	protected String teamId = null;
	
	protected CursorAdapter cursorAdapter = null;   
    
    private static final int DIALOG_FILTERLEAGUE = 10;
    private static final int DIALOG_FILTERTEAM = 20;
    
    private static final int MENU_FILTERTEAM = 30;
    
	/**
	 * Registered for both update actions in onCreate and unregistered in onDestroy; each branch
	 * clears allreadyFocused and resets paging after swapping the cursor.
	 */
	protected BroadcastReceiver updateReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
		    if (intent.getAction().equals("eu.albetia.action.updateleague"))
		    {
		    	leagueId = intent.getStringExtra("eu.albetia.leagueid");
		    	// Clearing the team makes the new query and getUri fall back to the league season.
		    	teamId = null;
		    	allreadyFocused = false;
		    	
		    	Log.v(getClass().getName(), "League update : "+leagueId+" "+Uri.parse("content://eu.albetia.provider/game/season/null/"+leagueId));
		    	cursorAdapter.changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/game/season/null/"+leagueId), null, null, null, null));
		    	resetPaging();
		    }
		    else if (intent.getAction().equals("eu.albetia.action.updateteam"))
		    {
		    	// leagueId is kept, so the team filter dialog still lists teams of the current
		    	// league.
		    	teamId = intent.getStringExtra("eu.albetia.teamid");
		    	allreadyFocused = false;
		    	
		    	Log.v(getClass().getName(), "Team update : "+teamId);
		    	cursorAdapter.changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/game/team/"+teamId), null, null, null, null));
		    	resetPaging();
		    }
		}
	};
    
    @Override
    protected void onResume()
    {
		Analytics.getInstance().setCurrentPage("SimpleCalendarActivity");
    	super.onResume();
    }
    
    protected Uri getUri()
    {
    	return teamId == null ? Uri.parse("content://eu.albetia.provider/game/season/null/"+leagueId) : Uri.parse("content://eu.albetia.provider/game/team/"+teamId);
    }
    
    protected CursorAdapter getCursorAdapter()
    {
    	if (this.cursorAdapter == null)
    	{
            // Created lazily on first request, over the cursor supplied by getCursor.
            this.cursorAdapter = new TeamMatchListAdapter(this, getCursor());
    	}
        return cursorAdapter;
    }
	
	protected void loadIntentExtras()
	{
		// Requires a parent that is a ScoresActivity; the cast fails otherwise.
		leagueId = ((ScoresActivity)getParent()).getLeagueId();
		
		Log.v(getClass().getName(), "Done loading intent extras "+leagueId+":"+teamId);
	}
	
	protected List<String> getActionsToListenFor()
	{
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.teammatchlist");
		actions.add("eu.albetia.leaguematchlist");
		actions.add("eu.albetia.action.updateleague");
		actions.add("eu.albetia.action.updateteam");
		return actions;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
    	// Read before super.onCreate runs, so teamId is already in place for anything
    	// super.onCreate calls.
    	this.teamId = ((ScoresActivity)getParent()).getTeamId();
		
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("SimpleCalendarActivity");
		
		registerReceiver(updateReceiver, new IntentFilter("eu.albetia.action.updateleague"));
		registerReceiver(updateReceiver, new IntentFilter("eu.albetia.action.updateteam"));
	}
	
	@Override
    protected void onListItemClick (ListView l, View v, int position, long id) 
	{
		Cursor c = getCursorAdapter().getCursor();
		// When the row cannot be reached, no game screen is opened, but the base handler still
		// runs.
		if (c.moveToPosition(position))
		{
			// The row's "id" column is passed to LivefeedActivity as the game id.
			Integer gameId = c.getInt(c.getColumnIndex("id"));
			Intent i = new Intent(this, LivefeedActivity.class);
			i.putExtra("eu.albetia.gameid", gameId);
			startActivity(i);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
    	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        
        menu.add(0, MENU_FILTERTEAM, 0, R.string.filterteam).setIcon(android.R.drawable.ic_menu_zoom);

        return true;
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;
        switch (item.getItemId())
        {
            case MENU_FILTERTEAM:
                // On the first show, showDialog builds the dialog through onCreateDialog.
                showDialog(DIALOG_FILTERTEAM);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }    
    
    protected Dialog onCreateDialog(int id)
    {
    	Dialog d = null;
    	
    	switch(id)
    	{
        	case DIALOG_FILTERTEAM:
        		// Queried on each build; because every dialog button calls removeDialog, the next
        		// showDialog rebuilds the dialog, so the list follows the current leagueId.
        		Cursor teamsCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/team/"+leagueId), null, null, null, null);
        		Log.v(getClass().getName(), "Cursor count: "+teamsCursor.getCount());
        		d = new AlertDialog.Builder(this)
        		.setTitle(getString(R.string.selectteam))
        		.setCursor(teamsCursor, new DialogInterface.OnClickListener() 
        		{
					  public void onClick(DialogInterface dialog, int which) 
					  {
						  // which is the row position in teamsCursor, with "name" as the label
						  // column.
						  selectTeam(which);
						  removeDialog(DIALOG_FILTERTEAM);
					  }
				}, "name")
				.setPositiveButton("Close", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						  removeDialog(DIALOG_FILTERTEAM);
					}		
				})
				.create();	
        		break;
        	default:
        		d = super.onCreateDialog(id);
        		break;
    	}
    		
    	return d;
    }
    
    protected void selectTeam(int which)
    {
  	  // A fresh query of the same URI; position which picks the chosen team only if row order
  	  // matches the dialog's cursor.
  	  Cursor teamsCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/team/"+leagueId), null, null, null, null);
  	  teamsCursor.moveToPosition(which);
  	  teamId = teamsCursor.getString(teamsCursor.getColumnIndex("id"));
  	  teamsCursor.close();
	  
  	  Intent intent = new Intent("eu.albetia.action.updateteam");
  	  intent.putExtra("eu.albetia.teamid", teamId);
  	  // Other listening screens receive this, and so does this activity's own receiver, which sets
  	  // teamId, swaps the cursor and resets paging.
  	  sendBroadcast(intent);

  	  getCursorAdapter().changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/game/team/"+teamId), null, null, null, null));
    	  
	  // Store teamId
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	  SharedPreferences.Editor editor = prefs.edit();
	  editor.putString("team", teamId);
	  // commit writes the preference synchronously before returning.
	  editor.commit();      	  
    }

	@Override
	protected boolean isListExtendable()
	{
		return true;
	}

	@Override
	public int getPageSize()
	{
		// Rows per page for the extendable list.
		return 20;
	}

	@Override
	protected int getEmptyViewId()
	{
		return R.id.empty_round_view;
	}

	@Override
	protected int getLoadingViewId()
	{
		return R.id.loading_round_view;
	}
	
	// Position of the first game in the current month; 0 if a later game comes first, otherwise the last row
	public int scrollTo()
	{
		// Set before the search and cleared again only when no row qualifies.
		allreadyFocused = true;
		
		Date nu = new Date();
		
		Log.v(getClass().getName(), nu.toString());
		
		Cursor c = getCursorAdapter().getCursor();
		
		// Rows are checked in cursor order, and the first match wins. For example, if rows 0 to 3
		// are earlier months and row 4 is in the current month and already started, the result is
		// 4.
		for (int i = 0; i < c.getCount(); i++)
		{
			c.moveToPosition(i);
			// starttime is read as milliseconds since the epoch.
			Date currentDate = new Date(c.getLong(c.getColumnIndex("starttime")));
			int currentMonth = currentDate.getMonth();
			int currentYear = currentDate.getYear();
			
			Log.v(getClass().getName(), "nu = "+nu.toString()+"te vergelijken "+currentDate.toString());
		      
		    // This check comes before the month check, so a current-month game that has not
		    // started yet also returns 0.
		    if (nu.before(currentDate))
		    {
		    	Log.v(getClass().getName(), "return nul");
		    	return 0;
		    }
			
			// getMonth and getYear use the local time zone; the year's 1900 offset does not matter
			// because both sides use it.
			if (currentMonth == nu.getMonth() && nu.getYear() == currentYear)
			{
			    Log.v(getClass().getName(), "return "+i);
			    return i;
			}
		}
		
		allreadyFocused = false;
		Log.v(getClass().getName(), "return einde "+(c.getCount()-1));
		// With an empty cursor this returns -1.
		return c.getCount()-1;
	}	
}
