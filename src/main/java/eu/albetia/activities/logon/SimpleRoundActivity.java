/*
 * Lists the matches of one league round, and the left and right title buttons step to the previous
 * or next round. The starting URI uses a round id from the intent when present, and otherwise the
 * league's matches path. handleMessage takes previous and next round ids and the round name from a
 * leagueround intent and shows the name in the middle title view. A league update broadcast
 * reloads the league's matches, and tapping a row opens LivefeedActivity for that game.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eu.albetia.LivefeedActivity;
import eu.albetia.ScoresActivity;
import eu.albetia.adapters.RoundAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SimpleRoundActivity extends AlbetiaListActivity
{
	private String leagueId = null;
	private String origRoundId;
    
    protected CursorAdapter cursorAdapter = null;
    
    @Override
    protected void onResume()
    {
		Analytics.getInstance().setCurrentPage("SimpleRoundActivity");
    	super.onResume();
    }
    
    protected Uri getUri()
    {
    	// Example: origRoundId "12" with leagueId "3" gives .../leagueround/3/12; with no round id
    	// it gives .../leagueround/matches/3.
    	return origRoundId != null ? Uri.parse("content://eu.albetia.provider/leagueround/"+leagueId+"/"+origRoundId) : Uri.parse("content://eu.albetia.provider/leagueround/matches/"+leagueId);
    }
    
    protected CursorAdapter getCursorAdapter()
    {
    	if (this.cursorAdapter == null)
    	{
            this.cursorAdapter = new RoundAdapter(this, getCursor());
    	}
        return cursorAdapter;
    }
	
	protected void loadIntentExtras()
	{
		// Inside a ScoresActivity the league comes from the parent; standalone, it comes from the
		// intent extra.
		if (getParent() != null)
			leagueId = ((ScoresActivity)getParent()).getLeagueId();
		else
			leagueId = getIntent().getStringExtra("eu.albetia.leagueid");
		
		// Read from the intent in both cases; when the extra is absent, getUri uses the league
		// matches path.
		this.origRoundId = getIntent().getStringExtra("eu.albetia.extra.roundid");
	}
	
	protected void handleMessage(Intent i)
	{
		Log.v(getClass().getName(), "Handling message "+i);
		if (i.getAction().equals("eu.albetia.leagueround"))
		{
			// -1 stands in when the extra is absent, and onClick treats -1 like null, as no round
			// to move to.
			previousRoundId = i.getIntExtra("eu.albetia.extra.previousroundid", -1);
			nextRoundId = i.getIntExtra("eu.albetia.extra.nextroundid", -1);
			roundName = i.getStringExtra("eu.albetia.name");
			
			// Example: "Round 5" becomes the localized round string followed by " 5";
			// roundTranslated is loaded in onCreate.
			middleView.setText(roundName.replace("Round", roundTranslated));
			
			Log.v(getClass().getName(), "Received league round update: "+previousRoundId+"/"+nextRoundId);
		}
	}
	
	protected List<String> getActionsToListenFor()
	{
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.leagueround");
		return actions;
	}
        
	protected BroadcastReceiver updateReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
		    if (intent.getAction().equals("eu.albetia.action.updateleague"))
		    {
		    	leagueId = intent.getStringExtra("eu.albetia.leagueid");
		    	Log.v(getClass().getName(), "LeagueID: "+leagueId);
		    	// Loads the new league's matches path, not a specific round.
		    	cursorAdapter.changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/leagueround/matches/"+leagueId), null, null, null, null));
		    }
		}
	};

    /**
     * Stays null until the first leagueround message, and until then the arrow buttons do nothing.
     */
    protected Integer previousRoundId = null;
    protected Integer nextRoundId = null;
    protected String roundName = null;
    protected String roundTranslated = null;
    
	protected TextView middleView = null;
	protected ImageButton buttonLeft = null;
	protected ImageButton buttonRight = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		Analytics.getInstance().setCurrentPage("SimpleRoundActivity");
        setTitle(getString(R.string.round));
		
		middleView = (TextView) findViewById(R.id.textViewMiddle);
		
		buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		// This activity is the listener for both arrows, so its onClick below receives their
		// clicks.
		buttonLeft.setOnClickListener(this);
		
		buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		buttonRight.setOnClickListener(this);

		roundTranslated = this.getResources().getString(R.string.round);		
		// Shows the plain localized word until a round message supplies a name.
		middleView.setText(roundTranslated);
		
		registerReceiver(updateReceiver, new IntentFilter("eu.albetia.action.updateleague"));
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == buttonLeft)
		{
			if (previousRoundId != null && previousRoundId != -1)
			{
				// Only the adapter's cursor changes; origRoundId and getUri still refer to the
				// starting round.
				cursorAdapter.changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/leagueround/"+leagueId+"/"+previousRoundId), null, null, null, null));
			}
		}
		else if (v == buttonRight)
		{
			if (nextRoundId != null && nextRoundId != -1)
			{
				cursorAdapter.changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/leagueround/"+leagueId+"/"+nextRoundId), null, null, null, null));
			}
		}		
		
		// Runs for every view, including the arrows, after any round switch.
		super.onClick(v);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
	
    @Override
	public int getContentView()
	{
		return R.layout.listlayoutround;
	}
    
    public int getCustomTitle()
    {
    	return R.layout.titlecustomnobutton;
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
    
    public void onHomeClick(View view)
    {
    	finish();
    };
	
	boolean disableWindowFeatures = false;

	@Override
	public boolean button1IsRefresh()
	{
		// Marks the title bar's first button as a refresh action for the base class.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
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
}
