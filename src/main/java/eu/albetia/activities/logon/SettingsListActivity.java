/*
 * Shows two preference lists, league settings and email settings, and toggles an entry when it is
 * tapped by calling the bound user service. The base class receives arrays that line up by index:
 * URIs, adapters, broadcast actions, list view ids and titles. Index 0 is the league list and
 * index 1 the email list. The service is started and bound in onResume and unbound in onPause.
 * userService is therefore null until the connection arrives and after a disconnect, and taps made
 * then are only logged.
 */
package eu.albetia.activities.logon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.adapters.EmailPrefAdapter;
import eu.albetia.adapters.LeagueListAdapter;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SettingsListActivity extends AlbetiaMultipleListActivity implements AdapterView.OnItemClickListener {

	
	
	public UserService userService = null;

	/**
	 * Sets the service instance once binding completes and clears it on disconnect; the null
	 * checks in onItemClick handle those gaps.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) { 
			userService = ((UserService.AlbetiaBinder) service).getService(); 
		} 
		public void onServiceDisconnected(ComponentName className) { 
			userService = null; 
		}
	};
	
	@Override
	protected void loadIntentExtras() {
		// Settings list doesn't have any extras
	}

	protected CursorAdapter[] cursorAdapters = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("profilesettingsactivity");
	}

	@Override
	protected void onResume() {

		Intent service = new Intent(this,UserService.class);
		startService(service);
		// Binding goes through the application context, so onPause unbinds through that same
		// context.
		if(getApplicationContext().bindService(service, serviceConnection,Service.BIND_AUTO_CREATE))
		{
			Log.v(this.getClass().getName(),"Service bound to settingslistactivity !");
		}
		else
		{
			Log.v(this.getClass().getName(),"Service not bound to settingslistactivity !");
		}

		Analytics.getInstance().setCurrentPage("profilesettingsactivity");
		super.onResume();
	}

	@Override
	protected void onPause() {

		getApplicationContext().unbindService(serviceConnection);
		super.onPause();
	}

	@Override
	protected Uri[] getUris() {

		// Order matters: index 0 feeds the league adapter and index 1 the email adapter. The
		// league URI is filtered by the leagueFilter string resource.
		return new Uri[] {
				Uri.parse("content://eu.albetia.provider/league/settings/"+getString(R.string.leagueFilter)),
				Uri.parse("content://eu.albetia.provider/emailsetting")
		};
	}

	@Override
	protected CursorAdapter[] getCursorAdapter() {
		// Adapters are built once and then reused. A list whose cursor is not loaded yet starts
		// with a null cursor. The array is sized from getCursor().length, but only indexes 0 and 1
		// are filled.
		if(cursorAdapters == null)
		{
			cursorAdapters = new CursorAdapter[getCursor().length];
			cursorAdapters[0] = new LeagueListAdapter(this,getLoaded(0) ? getCursor()[0] : null);
			cursorAdapters[1] = new EmailPrefAdapter(this,getLoaded(1) ? getCursor()[1] : null);
		}
		return cursorAdapters;
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.action.leaguesettingslist");
		actions.add("eu.albetia.action.emailsettingslist");

		return actions;
	}

	@Override
	protected int getLayout() {
		return R.layout.myteamtab;
	}

	@Override
	protected int[] getListIds() {
		// These view ids line up with the URIs: the first list shows leagues, the second email
		// settings.
		return new int[] {
				R.id.listViewTeamMatchList,
				R.id.listViewTeamPlayerList
		};
	}



	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		// Maps the tapped list view back to its index; an index other than 0 or 1 does nothing.
		int listIndex = getListIndex(a.getId());

		if(listIndex == 1)
		{
			Cursor c2 = cursorAdapters[1].getCursor();
			// Returns quietly if there is no cursor or the position is past its rows.
			if (c2 == null || !c2.moveToPosition(position)) { return; }
			String settingId = c2.getString(c2.getColumnIndex("id"));
			Log.v(getClass().getName(),"tempdink = "+settingId);
			ImageView iv = (ImageView) v.findViewById(R.id.imageViewLeagueSelected);
			// The checkmark image's visibility stands for the current state. Invisible means off,
			// so the tap sends true; otherwise it sends false.
			if ( iv.getVisibility() == View.INVISIBLE )
			{
				if(userService != null) {
					userService.updateEmailPreferences(settingId,true);
				} else {
					Log.v(getClass().getName(),"userService is missing");
				}

			} else {
				if(userService != null) {
					userService.updateEmailPreferences(settingId,false);
				} else {
					Log.v(getClass().getName(),"userService is missing");
				}
			}
		}

		if(listIndex == 0)
		{
			Cursor c = cursorAdapters[0].getCursor();
			if (c == null || !c.moveToPosition(position)) { return; }
			String leagueId = c.getString(c.getColumnIndex("id"));
			// A null id means the league row has no id yet, so the tap is only logged.
			if(leagueId == null) {
				Log.v(this.getClass().getName(),"Je klikte te vroeg! league Id nog niet geladen!");
			} else {
				TextView atv = (TextView) v.findViewById(R.id.textViewLeague);
				Log.v(this.getClass().getName(),"leaguename = "+atv.getText());
				Log.v(this.getClass().getName(),"leagueid = "+leagueId);
				ImageView iv = (ImageView) v.findViewById(R.id.imageViewLeagueSelected);
				// Same toggle rule as the email list.
				if ( iv.getVisibility() == View.INVISIBLE )
				{
					if(userService != null) {
						userService.updateLeaguePreferences(leagueId,true);
					} else {
						Log.v(getClass().getName(),"userService is missing");
					}

				} else {
					if(userService != null) {
						userService.updateLeaguePreferences(leagueId,false);
					} else {
						Log.v(getClass().getName(),"userService is missing");
					}
				}
			}
		}

	}

	@Override
	public String getTitleForItem(int listIndex) {
		// Section headings follow the same indexes; any other index gets no title.
		switch(listIndex)
		{
		case 0: return getString(R.string.leaguedescr);
		case 1: return getString(R.string.email);

		default:
			return null;
		}
	}

	@Override
	protected boolean isListExtendable(int listIndex) {
		return true;
	}

	@Override
	protected int getIndexForMessage(Intent intent) {
		// Returns index 0 for every intent, whatever its action.
		return 0;
	}
}
