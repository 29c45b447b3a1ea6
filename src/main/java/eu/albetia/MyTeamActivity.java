/*
 * Shows the user's team as three tabs: a match list, a league table and news. Each tab is a child
 * activity that receives the team id, plus the league id for the table, as intent extras. Both ids
 * come from default shared preferences, falling back to the Settings values when a key is absent.
 * The title uses the myteamspec string unless it is empty, in which case it uses myteam.
 */
package eu.albetia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import eu.albetia.activities.logon.LeagueTableActivity;
import eu.albetia.activities.logon.MyTeamNewsActivity;
import eu.albetia.activities.logon.TeamMatchListActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.util.ArrayList;
import java.util.List;

public class MyTeamActivity extends AlbetiaTabActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getString(R.string.myteamspec).equals("")) {
			this.setTitle(R.string.myteam);
		} else {
			this.setTitle(R.string.myteamspec);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored preference value wins over Settings; Settings is used only when the key is
		// missing.
		String leagueId=prefs.getString("leagueid", Settings.getLeagueId(this));
		String teamId=prefs.getString("teamid", Settings.getTeamId(this));
		
		
		Analytics.getInstance().trackPageView("MyTeamActivity");
		 
		 TabHost.TabSpec spec=getTabHost().newTabSpec("myTeamSpec");
		 Intent intent=new Intent(this,TeamMatchListActivity.class);
		 intent.putExtra("eu.albetia.teamid", teamId);
		 // Passes true exactly when the inherited doRequest is null.
		 intent.putExtra("eu.albetia.extra.dorequest",(doRequest==null));
		 spec.setContent(intent);
		 spec.setIndicator(prepareTabView(getString(R.string.myteam)));
		 getTabHost().addTab(spec);
		 
		 TabHost.TabSpec spec2 = this.getTabHost().newTabSpec("dummy");
		 Intent i2 = new Intent(this,LeagueTableActivity.class);
		 i2.putExtra("eu.albetia.leagueid", leagueId);
		 i2.putExtra("eu.albetia.teamid", teamId);
		 spec2.setContent(i2);
		 spec2.setIndicator(prepareTabView(getString(R.string.standings)));
		 getTabHost().addTab(spec2);
		 
		 TabHost.TabSpec newsSpec=getTabHost().newTabSpec("news");
		 Intent newsIntent=new Intent(this,MyTeamNewsActivity.class);
		 newsIntent.putExtra("eu.albetia.teamid", teamId);
		 newsSpec.setContent(newsIntent);
		 newsSpec.setIndicator(prepareTabView(getString(R.string.news)));
		 getTabHost().addTab(newsSpec);
		 
		 // Logs the Settings team id, which can differ from the preference value the tabs
		 // received.
		 Log.v(this.getClass().getName(),"Team id: "+Settings.getTeamId(this));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.myteam;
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
		return 0;
	}
	
	@Override
	protected void onResume()
	{
		Analytics.getInstance().setCurrentPage("MyTeamActivity");
		super.onResume();
	}

	@Override
	protected List<String> getActionsToListenFor() {
		// Returns an empty list, so this screen registers for no broadcast actions.
		return new ArrayList<String>();
	}
	
}
