/*
 * Shows a league's standings table from the leaguetablerow provider path. The league comes from
 * the launching intent and is replaced whenever an updateleague broadcast arrives, which requeries
 * the adapter. Tapping a row, when the screen sits inside a parent, treats that row as a team: it
 * broadcasts the team change, stores the team on the parent ScoresActivity and switches the parent
 * to tab index 2.
 */
package eu.albetia.activities.logon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.albetia.ScoresActivity;
import eu.albetia.adapters.StandingsAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SimpleLeagueTableActivity extends AlbetiaListActivity
{
	private String leagueId = null;
    
    protected CursorAdapter cursorAdapter = null;
    
    @Override
    protected void onResume()
    {
		Analytics.getInstance().setCurrentPage("SimpleLeagueTableActivity");
    	super.onResume();
    }
    
    protected Uri getUri()
    {
    	return Uri.parse("content://eu.albetia.provider/leaguetablerow/"+leagueId);
    }
        
	/**
	 * Registered in onCreate and unregistered in onDestroy; it only reacts to the league update
	 * action.
	 */
	protected BroadcastReceiver updateReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
		    if (intent.getAction().equals("eu.albetia.action.updateleague"))
		    {
		    	leagueId = intent.getStringExtra("eu.albetia.leagueid");
		    	
		    	// Swaps in the new league's rows directly on the adapter field.
		    	cursorAdapter.changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/leaguetablerow/"+leagueId), null, null, null, null));
		    }
		}
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("SimpleLeagueTableActivity");
		
        setTitle(getString(R.string.table));
		
		registerReceiver(updateReceiver, new IntentFilter("eu.albetia.action.updateleague"));
	}
    
    protected CursorAdapter getCursorAdapter()
    {
    	if (this.cursorAdapter == null)
    	{
            this.cursorAdapter = new StandingsAdapter(this, getCursor());
    	}
    	
        return cursorAdapter;
    }
	
	protected void loadIntentExtras()
	{
		// Unlike the calendar screen, the league comes from this activity's own intent, not from
		// the parent.
		leagueId = getIntent().getStringExtra("eu.albetia.leagueid");
	}
	
	protected List<String> getActionsToListenFor()
	{
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.leaguetable");
		return actions;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
	
	@Override
    protected void onListItemClick (ListView l, View v, int position, long id) 
	{
		// Without a parent activity, tapping a row does nothing.
		if (getParent() != null)
		{
			Cursor cursor = cursorAdapter.getCursor();
	    	cursor.moveToPosition(position);
        	// The standings row's "id" column is used as the team id.
        	String teamId = cursor.getString(cursor.getColumnIndex("id"));
        	        	
        	Intent intent = new Intent("eu.albetia.action.updateteam");
        	intent.putExtra("eu.albetia.teamid", teamId);
        	// The calendar screen's receiver handles this action and switches its list to this
        	// team's games.
        	sendBroadcast(intent);

        	Log.v(getClass().getName(), "Setting tab");
        	((ScoresActivity)getParent()).setTeamId(teamId);
        	((ScoresActivity)getParent()).getTabHost().setCurrentTab(2);
		}
	}
	
    @Override
	public int getContentView()
	{
		return R.layout.listlayoutstandings;
	}
    
    public int getCustomTitle()
    {
    	return R.layout.titlecustomnobutton;
    }
    
    @Override
    protected int getTitlebarButtonVisibility()
    {
    	return 1;
    }
    
	@Override
	protected boolean isCustomTitleDisabled()
	{
		return false;
	}
	
    @Override
    public int getButton1Drawable()
    {
        return -1;
    }

    @Override
    public int getButton2Drawable()
    {
        return -1;
    }
    
	@Override
	protected int getEmptyViewId()
	{
		return R.id.empty_standing_view;
	}

	@Override
	protected int getLoadingViewId()
	{
		return R.id.loading_standing_view;
	}
    
    public void onHomeClick(View view)
    {
    	finish();
    };
}
