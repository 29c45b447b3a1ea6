package eu.albetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import eu.albetia.activities.logon.FriendListActivity;
import eu.albetia.activities.logon.FriendRequestsActivity;
import eu.albetia.activities.logon.FriendSuggestListActivity;
import eu.albetia.activities.logon.SearchActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends screen with tabs for friends, friend requests and suggestions. The second title bar
 * button opens search.
 */
public class FriendsActivity extends AlbetiaTabActivity implements View.OnClickListener {

	public UserService userService = null;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			userService = ((UserService.AlbetiaBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			userService = null;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set title
		setTitle(R.string.friends);
		Analytics.getInstance().trackPageView("FriendsActivity");

		// Settings must hold a user id. The id is narrowed to int and put as an int extra, so it
		// must be read with getIntExtra.
		long userid = Settings.getUserId(this).intValue();

		// Friends
		TabHost.TabSpec tabFriends = getTabHost().newTabSpec("dummy");

		Intent friendListActivityIntent = new Intent(this, FriendListActivity.class);
		friendListActivityIntent.putExtra("eu.albetia.userid", (int) userid);

		tabFriends.setContent(friendListActivityIntent);
		tabFriends.setIndicator(prepareTabView(getString(R.string.friends)));

		// Only the friends tab receives the dorequest extra, and then always as false.
		if (doRequest != null) {
			friendListActivityIntent.putExtra("eu.albetia.extra.dorequest", false);
		}
		getTabHost().addTab(tabFriends);

		// Tab for Requests
		TabHost.TabSpec tabRequests = getTabHost().newTabSpec("dummy2");

		Intent friendRequestsActivityIntent = new Intent(this, FriendRequestsActivity.class);
		tabRequests.setContent(friendRequestsActivityIntent);
		tabRequests.setIndicator(prepareTabView(getString(R.string.requests)));
		getTabHost().addTab(tabRequests);

		// Tab for Suggested
		TabHost.TabSpec tabSuggestedFriends = getTabHost().newTabSpec("dummy3");

		Intent friendSuggestedListActivityIntent = new Intent(this, FriendSuggestListActivity.class);
		tabSuggestedFriends.setContent(friendSuggestedListActivityIntent);
		tabSuggestedFriends.setIndicator(prepareTabView(getString(R.string.suggestions)));
		getTabHost().addTab(tabSuggestedFriends);
	}

	@Override
	protected void onResume() {
		// The service is started and bound on each resume and unbound in onPause, so userService
		// is null while paused.
		Intent service = new Intent(this, UserService.class);
		startService(service);
		if (bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
			Log.v(getClass().getName(), "Service bound !");
		} else {
			Log.v(getClass().getName(), "Service not bound !");
		}
		Analytics.getInstance().setCurrentPage("FriendsActivity");
		super.onResume();
	}

	@Override
  protected void onPause() {
		unbindService(serviceConnection);
		super.onPause();
	}

	
	@Override
	public void onClick(final View view) {
		// Start a search
		if (view.getId() == R.id.title_button_2) {
			onSearchRequested();
		}
		super.onClick(view);
	}

	/**
	 * Get the list of actions to respond to. This screen listens for none.
	 * 
	 * @return list with filter name strings
	 */
	@Override
	protected List<String> getActionsToListenFor() {
		return new ArrayList<String>();
	}

	/**
	 * Determine the layout id for the layout to show. For this screen, the 'friendsactivity' layout is shown.
	 * 
	 * @return the layout id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.friendsactivity;
	}

	/**
	 * Get the visibility mode of the buttons on the title bar.
	 * 
	 * @return an id of a display mode
	 */
	@Override
	protected int getTitlebarButtonVisibility() {
		return 2;
	}

	/**
	 * 
	 * @return -1, no drawable for the first title bar button
	 */
	@Override
	protected int getButton1Drawable() {
		return -1;
	}

	/**
	 * 
	 * @return handle to drawable resource to use for the second title bar button
	 */
	@Override
	protected int getButton2Drawable() {
		return R.drawable.filter;
	}

	/**
   * Start the search activity.
   */
	@Override
	public boolean onSearchRequested() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		// SearchActivity is started directly, and false is returned to signal that no search was
		// launched through the system search UI.
		return false;
	}

}
