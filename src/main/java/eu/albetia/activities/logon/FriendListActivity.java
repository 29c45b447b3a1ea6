/*
 * Shows a user's friends in several lists through the multiple-list base class. When a user id
 * extra is present, three lists query the same friend-list URI, and getSelection narrows them to
 * all, online and offline friends. When only a notification id is present, a single list comes
 * from a notification URI. Tapping a row opens that friend's profile. Tapping a view tagged with
 * an id instead stores it in profile and shows an action dialog. Friend-request and notification
 * broadcasts cause refreshData.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import eu.albetia.ProfileActivity;
import eu.albetia.adapters.FriendAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends AlbetiaMultipleListActivity {
	private static final int DIALOG_STATUS = 2;
	/**
	 * Id of the friend last tapped, set by the click listener and onItemClick and read by the
	 * status dialog.
	 */
	Integer profile = null;

	/**
	 * Null until loadIntentExtras runs, then -1 when the matching extra is absent.
	 */
	protected Integer userId = null;
	protected Integer notificationId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.friends));
		Analytics.getInstance().trackPageView("friendlistActivity");
	}

	protected void onResume() {
		Analytics.getInstance().setCurrentPage("friendlistActivity");
		super.onResume();
	}

	@Override
	protected Uri[] getUris() {
		Log.v(this.getClass().getName(), "userId" + userId);
		Log.v(this.getClass().getName(), "notificationId" + notificationId);
		// The user id takes precedence when both ids are set. The three URIs are identical because
		// getSelection tells the lists apart by index; null is returned when neither id is usable.
		if (userId != null && userId != -1) {
			return new Uri[] {
					Uri.parse("content://eu.albetia.provider/friendlist/"
							+ userId),
					Uri.parse("content://eu.albetia.provider/friendlist/"
							+ userId),
					Uri.parse("content://eu.albetia.provider/friendlist/"
							+ userId) };
		} else if (notificationId != null && notificationId != -1) {
			return new Uri[] { Uri
					.parse("content://eu.albetia.provider/friendlist/notification/"
							+ notificationId) };
		} else {
			return null;
		}
	}

	@Override
	protected String getSelection(int index) {
		String selection = null;
		// Index 0 gets no selection, so it lists every friend; the online column is compared as
		// the text 'true' or 'false'.
		switch (index) {
		case 1:
			selection = "online='true'";
			break;
		case 2:
			selection = "online='false'";
			break;
		}
		return selection;
	}

	protected CursorAdapter[] cursorAdapters = null;

	@Override
	protected CursorAdapter[] getCursorAdapter() {
		// Built once and cached. Each adapter gets its cursor only if the base class reports that
		// index as loaded, and null otherwise. Three are built even in notification mode.
		if (cursorAdapters == null) {
			cursorAdapters = new CursorAdapter[3];
			cursorAdapters[0] = new FriendAdapter(this, getLoaded(0) ? getCursor()[0]
					: null, friendClickListener);
			cursorAdapters[1] = new FriendAdapter(this, getLoaded(1) ? getCursor()[1]
					: null, friendClickListener);
			cursorAdapters[2] = new FriendAdapter(this, getLoaded(2) ? getCursor()[2]
					: null, friendClickListener);
		}
		return cursorAdapters;
	}

	@Override
	protected void loadIntentExtras() {
		// The -1 defaults match the checks in getUris, getListIds and getTitleForItem.
		userId = getIntent().getIntExtra("eu.albetia.userid", -1);
		notificationId = getIntent().getIntExtra(
				"eu.albetia.notificationid", -1);
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.friendlist");
		actions.add("eu.albetia.friendrequests");
		actions.add("eu.albetia.friendlistfromnotif");
		return actions;
	}

	public void handleMessage(Context context, Intent intent) {
		if (intent.getAction().equals("eu.albetia.friendrequests")) {
			refreshData();
		}
		if (intent.getAction().equals("eu.albetia.friendlistfromnotif")) {
			refreshData();
		}
		// Reached for every action, including the two that refresh first.
		super.handleMessage(context, intent);
	}

	@Override
	protected int getLayout() {
		return R.layout.friendstab;
	}

	@Override
	protected int[] getListIds() {
		// The id order must match the URI indices: all at 0, online at 1 and offline at 2.
		if (notificationId != null && notificationId != -1) {
			return new int[] { R.id.listViewFriends };
		} else {
			return new int[] { R.id.listViewFriends,
					R.id.listViewFriendsOnline, R.id.listViewFriendsOffline };
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_STATUS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Status");
			builder.setItems(R.array.friendactivityactions,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.v(this.getClass().getName(), "Choice: " + which
									+ " for profile " + profile);
							// Items 1 and 2 both open the profile of the stored friend; any other
							// item does nothing here.
							if (which == 1) {
								Intent profileIntent = new Intent(
										FriendListActivity.this,
										ProfileActivity.class);
								profileIntent.putExtra("eu.albetia.userid",
										profile);
								FriendListActivity.this
										.startActivity(profileIntent);
							}
							if (which == 2) {
								Intent profileIntent = new Intent(
										FriendListActivity.this,
										ProfileActivity.class);
								profileIntent.putExtra("eu.albetia.userid",
										profile);
								startActivity(profileIntent);
							}
						}
					});
			builder.setCancelable(true);
			// A null listener means Close only dismisses the dialog.
			builder.setNeutralButton("Close", null);
			result = builder.create();
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	protected View.OnClickListener friendClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Integer i = (Integer) v.getTag();
			// Views without an Integer tag are ignored.
			if (i != null) {
				profile = i;
				showDialog(DIALOG_STATUS);
			}
		}
	};

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.v(this.getClass().getName(), parent.getClass().getName());
		Cursor cursor = ((CursorAdapter) parent.getAdapter()).getCursor();
		cursor.moveToPosition(position);
		// Reads the friend id from the cursor row at the tapped position rather than from the row
		// id argument.
		profile = cursor.getInt(cursor.getColumnIndex("id"));
		Log.v(this.getClass().getName(), "Showing dialog for " + profile);
		Intent profileIntent = new Intent(this, ProfileActivity.class);
		profileIntent.putExtra("eu.albetia.userid", profile);
		startActivity(profileIntent);
	}

	public String getTitleForItem(int item) {
		// In notification mode only item 0 has a title. In user mode items 0 to 2 are titled all,
		// online and offline. Any other case returns null.
		if (notificationId != null && notificationId != -1) {
			switch (item) {
			case 0:
				return getString(R.string.friends);
			}
		}
		if (userId != null && userId != -1) {
			switch (item) {
			case 0:
				return getString(R.string.allfriends);
			case 1:
				return getString(R.string.onlinefriends);
			case 2:
				return getString(R.string.offlinefriends);
			}
		}
		return null;
	}

	@Override
	protected int getIndexForMessage(Intent intent) {
		// Broadcasts meant for another user return -1. Type "ONLINE" maps to list 1 and everything
		// else to list 0, so no broadcast maps to the offline list.
		if (intent.getIntExtra("eu.albetia.userid", -1) != userId) {
			return -1;
		}
		Log.v(getClass().getName(),
				"=================getCount: "
						+ intent.getIntExtra("eu.albetia.extra.itemcount",
								-1));
		if (intent.getStringExtra("eu.albetia.type") != null
				&& intent.getStringExtra("eu.albetia.type").equals("ONLINE")) {
			Log.v(getClass().getName(), "=================getIndexForMessage: "
					+ 1);
			return 1;
		}
		Log.v(getClass().getName(), "=================getIndexForMessage: "
				+ 0);
		return 0;

	}

	@Override
	protected boolean isListExtendable(int index) {
		// No list offers loading more items.
		return false;
	}

	@Override
	protected int getTitlebarButtonVisibility() {
		return 1;
	}
}
