/*
 * Shows scores for one league in three tabs (league table, round and calendar), built on
 * AlbetiaTabActivity. The league id and team id come from default shared preferences, with
 * Settings as the fallback. The options menu opens a league picker. Picking a league that has
 * sub-leagues reopens the picker on them; picking one without stores its id under "league" and
 * broadcasts an updateleague action. updateReceiver updates the ids held here on updateleague and
 * updateteam broadcasts, but the tabs receive the ids only once, when they are created.
 */
package eu.albetia;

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
import android.widget.TabHost;

import eu.albetia.activities.logon.SimpleCalendarActivity;
import eu.albetia.activities.logon.SimpleLeagueTableActivity;
import eu.albetia.activities.logon.SimpleRoundActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.util.ArrayList;
import java.util.List;

public class ScoresActivity extends AlbetiaTabActivity  {

	protected String leagueId = null;
	protected String teamId = null;

	/**
	 * Menu item ids and dialog ids are separate number spaces; each value only has to be unique
	 * within its own group.
	 */
	public static final int MENU_FILTERLEAGUE = 25301;
	public static final int MENU_FILTERSTAGE = 25302;
	public static final int DIALOG_FILTERLEAGUE = 25401;
	public static final int DIALOG_FILTERSTAGE = 25402;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Analytics.getInstance().trackPageView("ScoresActivity");
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored "league" and "teamid" preferences take priority, and Settings supplies the
		// value when a key is missing.
		leagueId = settings.getString("league", Settings.getLeagueId(this));
		teamId = settings.getString("teamid", Settings.getTeamId(this));
		
		Log.v(getClass().getName(), "League id from prefs: " + leagueId);
		
		this.setTitle(getString(R.string.scores));
    	
    	// Simple league table
    	TabHost.TabSpec spec = this.getTabHost().newTabSpec("myTeamSpec");
		Intent i = new Intent(this, SimpleLeagueTableActivity.class);
		i.putExtra("eu.albetia.teamid", this.teamId);
		i.putExtra("eu.albetia.leagueid", this.leagueId);
		// doRequest comes from AlbetiaTabActivity; the table tab only fetches data itself when
		// it is null.
		i.putExtra("eu.albetia.extra.dorequest", (doRequest==null)?true:false);
		i.putExtra("eu.albetia.disablewindowfeatures", true);
		
		spec.setContent(i);
		spec.setIndicator( prepareTabView(getString(R.string.table)));
		this.getTabHost().addTab(spec);
		
		// Simple rounds
		TabHost.TabSpec spec2 = this.getTabHost().newTabSpec("dummy");
		Intent i2 = new Intent(this, SimpleRoundActivity.class);
		i2.putExtra("eu.albetia.leagueid", leagueId);
		i2.putExtra("eu.albetia.teamid",  teamId);
		i2.putExtra("eu.albetia.disablewindowfeatures", true);
		spec2.setContent(i2);
		spec2.setIndicator( prepareTabView(getString(R.string.round)));
		this.getTabHost().addTab(spec2);

		// Simple calendar
		TabHost.TabSpec spec3 = this.getTabHost().newTabSpec("news");
		// The calendar tab receives only the league id.
		Intent i3 = new Intent(this, SimpleCalendarActivity.class);
		i3.putExtra("eu.albetia.leagueid", leagueId);
		spec3.setContent(i3);
		spec3.setIndicator( prepareTabView(getString(R.string.calendar)));
		this.getTabHost().addTab(spec3);
		
		Log.v(getClass().getName(), "Team id: " + Settings
				.getTeamId(this));
		
		Cursor c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league"), null, null, null, null);
		c.close();
		
    	// One receiver is registered with two filters; the single unregisterReceiver call in
    	// onDestroy removes both registrations.
    	registerReceiver(updateReceiver,
                new IntentFilter("eu.albetia.action.updateleague"));
    	registerReceiver(updateReceiver,
                new IntentFilter("eu.albetia.action.updateteam"));
    	
    	// Query league
		c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/team/" + leagueId), null, null, null, null);
		if (c != null) {
			c.close();
		}
	}


	/**
	 * Also receives the updateleague broadcast that selectLeague sends, so each pick sets leagueId
	 * here and clears teamId.
	 */
	protected BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("eu.albetia.action.updateleague")) {
				leagueId = intent.getStringExtra("eu.albetia.leagueid");
				// A new league leaves no team chosen until an updateteam broadcast sets one.
				teamId = null;

				Cursor c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/team/" + leagueId), null, null, null, null);
				c.close();
			} else if (intent.getAction().equals("eu.albetia.action.updateteam")) {
				teamId = intent.getStringExtra("eu.albetia.teamid");
				Log.v(getClass().getName(), "Update received: " + teamId);
			}
		}
		
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_FILTERLEAGUE: {
				showDialog(DIALOG_FILTERLEAGUE);
				return true;
			}
			
			case MENU_FILTERSTAGE: {
				showDialog(DIALOG_FILTERSTAGE);
				return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the league filter item is added to the menu.
		menu.add(Menu.NONE, MENU_FILTERLEAGUE, Menu.NONE, R.string.filterleague)
		.setIcon(android.R.drawable.ic_menu_zoom);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Holds the parent league id while the picker lists its sub-leagues; null means the picker
	 * lists top-level leagues.
	 */
	protected String league = null;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retDialog = null;
		
		switch (id) {
			case DIALOG_FILTERLEAGUE: {
		        Cursor leaguesCursor = null;
		        
		        if (league==null) {
		        	leaguesCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league"), null, "notodos", null, null);
		        }
		        else {
		        	// Get leagues and sub leagues
		        	leaguesCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league/" + league), null, null, null, null);
		        }
		        
				retDialog = new AlertDialog.Builder(this)
			        .setTitle( (league==null)?getString(R.string.selectleague):getString(R.string.selectsubleague))
			        .setCursor(leaguesCursor, new DialogInterface.OnClickListener() {
	
			            public void onClick(DialogInterface dialog, int which) {
			                
			            	// Removing the cached dialog makes the next showDialog run
			            	// onCreateDialog again, so a reopened picker queries with the current
			            	// value of league.
			            	removeDialog( DIALOG_FILTERLEAGUE );
			            	
			            	selectLeague(which);
			            }
			        }, 
			        "name")
					.setPositiveButton("Close", null)
					
					
			        .create();
			} break;
			
			default: {
				retDialog = super.onCreateDialog(id);
			} break;
		}
		
		return retDialog;
	}

	/**
	 * which is a row position in the picker's cursor. The same query runs again so that position
	 * maps to the same row, which needs league to be unchanged since the dialog was built and the
	 * provider to return rows in the same order.
	 */
	protected void selectLeague(int which) {
        Cursor leaguesCursor = null;
        
        if (league==null) {
        	leaguesCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league"), null, "notodos", null, null);
        }
        else {
        	leaguesCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league/" + league), null, null, null, null);
        }

        leaguesCursor.moveToPosition(which);
        
        leagueId = leaguesCursor.getString(leaguesCursor.getColumnIndex("id"));
        
        leaguesCursor.close();
        
        // Reset before the sub-league check below, which sets it again only if the picked league
        // has children.
        if (league!=null) {
        	league = null;
        }
		
    	// Query league
        {
        	Cursor c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league/" + leagueId), null, null, null, null);
      	
        	// If it has subleagues
			if (c!=null && c.getCount()>0) {
				c.close();	
       
				league = leagueId;
				showDialog(DIALOG_FILTERLEAGUE);
			}
			else {
				if (c!=null) {
					c.close();
				}
				
				
				Intent i = new Intent("eu.albetia.action.updateleague");
				i.putExtra("eu.albetia.leagueid", leagueId);
				sendBroadcast(i);
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
				// Store
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("league", leagueId);
				// commit writes synchronously, so the next onCreate reads this league at the
				// preference lookup.
				editor.commit();
			}
        }
	}
	

	@Override
	public void onHomeClick(View v) {
		this.finish();
	}


	@Override
	protected List<String> getActionsToListenFor() {
		return new ArrayList<String>();
	}


	@Override
	protected int getLayoutId() {
		return R.layout.scores;
	}


	@Override
	protected int getTitlebarButtonVisibility() {
		return 1;
	}


	@Override
	protected int getButton1Drawable() {
		return -1;
	}


	@Override
	protected int getButton2Drawable() {
		return -1;
	}


	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}


	public String getLeagueId() {
		return leagueId;
	}


	public String getTeamId() {
		return teamId;
	}


	/**
	 * The setters change only these fields; tabs already created keep the ids they were given.
	 */
	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}


	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}


	@Override
	public boolean button1IsRefresh() {
		return true;
	}


	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("ScoresActivity");
		super.onResume();
	}
	
}
