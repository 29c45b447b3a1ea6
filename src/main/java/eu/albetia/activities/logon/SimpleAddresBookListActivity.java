/*
 * Lists the phone rows of the Android contacts provider, sorted by display name, and keeps the
 * ticked numbers in selectedNumbers. A tap adds the number to the set or removes it, then redraws
 * the rows; the adapter shows each tick by looking the number up in that set. The activity binds
 * UserService through the application context for as long as it lives. When the send broadcast
 * arrives, it asks the service to invite each ticked number. The service's replies come back as
 * broadcasts, and handleMessage turns them into a toast or passes them to the base class.
 */
package eu.albetia.activities.logon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone numbers of the address book, for the SMS tab of InvitationActivity. A tap ticks or
 * unticks a number; InvitationActivity's send button broadcasts "eu.albetia.action.sendsms", and
 * every ticked number then gets an invitation by SMS.
 */
public class SimpleAddresBookListActivity extends AlbetiaListActivity {

	protected CursorAdapter adapter = null;
	/**
	 * Holds the single query result; getCursor queries only while this is null.
	 */
	protected Cursor cursor = null;
	/**
	 * Holds Phone.NUMBER values as text; because this is a set, a number listed under two contacts
	 * is ticked once and invited once.
	 */
	protected Set<String> selectedNumbers = new HashSet<String>();
	/**
	 * Set when the bind connects and cleared when it drops; it is null until the connection
	 * arrives.
	 */
	protected UserService userService = null;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast works because UserService returns this binder class, which gives direct
			// access to the running service.
			userService = ((UserService.AlbetiaBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			userService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inside a tab the service is bound through the application context.
		getApplicationContext().bindService(new Intent(this, UserService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Unbinds from the same application context that onCreate bound through; the connection is
		// registered there, not with the activity.
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	protected Uri getUri() {
		return Phone.CONTENT_URI;
	}

	/**
	 * The contacts provider knows no NOREQUEST projection, so doRequest is not passed.
	 */
	@Override
	protected Cursor getCursor() {
		if (cursor == null) {
			// Asks for every column, sorted by display name; the query runs once and the result is
			// kept for the life of the activity.
			cursor = getContentResolver().query(getUri(), null, null, null, Phone.DISPLAY_NAME);
		}
		return cursor;
	}

	@Override
	protected CursorAdapter getCursorAdapter() {
		if (adapter == null) {
			adapter = new CursorAdapter(this, getCursor()) {
				@Override
				public View newView(Context context, Cursor c, ViewGroup parent) {
					return LayoutInflater.from(context).inflate(R.layout.listinviteitem, parent, false);
				}

				@Override
				public void bindView(View view, Context context, Cursor c) {
					String number = c.getString(c.getColumnIndex(Phone.NUMBER));
					((TextView) view.findViewById(R.id.textViewName)).setText(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
					((TextView) view.findViewById(R.id.textViewNumber)).setText(number);
					// The tick shows the state of selectedNumbers at bind time, which is why a tap
					// calls notifyDataSetChanged to bind the visible rows again.
					view.findViewById(R.id.imageViewContactSelected).setVisibility(
							selectedNumbers.contains(number) ? View.VISIBLE : View.INVISIBLE);
				}
			};
		}
		return adapter;
	}

	/**
	 * The address book is on the phone: nothing is requested, and its rows are final once read.
	 */
	@Override
	protected void loadIntentExtras() {
		doRequest = AlbetiaProvider.NOREQUEST;
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.action.sendsms");
		// Success and failure of an SMS invitation come back under these two actions.
		actions.add("eu.albetia.action.invitefriend");
		actions.add("eu.albetia.action.invitefriendviasms");
		return actions;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = getCursorAdapter().getCursor();
		// A position the cursor cannot reach is ignored.
		if (c.moveToPosition(position)) {
			String number = c.getString(c.getColumnIndex(Phone.NUMBER));
			// remove returns false when the number was not ticked, so this one call both unticks a
			// number and decides whether to tick it.
			if (!selectedNumbers.remove(number)) {
				selectedNumbers.add(number);
			}
			getCursorAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected void handleMessage(Intent intent) {
		// Every ticked number is sent separately with the same message text; the set is not
		// cleared, so a later send broadcast invites the same numbers again.
		if (intent.getAction().equals("eu.albetia.action.sendsms")) {
			for (String number : selectedNumbers) {
				userService.inviteFriendViaSMS(number, getString(R.string.smsmessage));
			}
		} else if (intent.getAction().equals("eu.albetia.action.invitefriend")) {
			// Only this action gets a toast here; "invitefriendviasms" and every other action go
			// to the base class handling.
			Toast.makeText(this, R.string.invitesent, Toast.LENGTH_SHORT).show();
		} else {
			super.handleMessage(intent);
		}
	}

}
