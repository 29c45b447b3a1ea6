/*
 * Shows incoming and outgoing friend requests as two lists in a multi-list screen, each filled
 * from a content-provider URI through a FriendAdapter. One observer is registered on both request
 * URIs and calls refreshData when either changes. A friend-requests broadcast swaps fresh cursors
 * into both adapters. Tapping a row stores that row's id in profile and opens an action dialog
 * chosen by the page on show. The dialog's choices either call the parent activity's userService,
 * which requires the parent to be a FriendsActivity, or open the profile screen.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import eu.albetia.FriendsActivity;
import eu.albetia.ProfileActivity;
import eu.albetia.adapters.FriendAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestsActivity
	extends
		AlbetiaMultipleListActivity
{

	/**
	 * Passes a Handler created when the activity is constructed, so onChange is delivered on the
	 * thread that constructs the activity.
	 */
	protected class FriendReqOutObserver
		extends
			ContentObserver
	{
		
		public FriendReqOutObserver()
		{
			super(new Handler());
		}
		
		@Override
		public void onChange(boolean selfChange)
		{
			Log.v(getClass().getName(), getClass().getName() + " changed!");
			// Reloads the lists through the base class whenever either request URI or one of its
			// descendants changes.
			refreshData();
			super.onChange(selfChange);
		}
		
	}




	/**
	 * Dialog ids for showDialog; DIALOG_STATUS serves incoming requests and DIALOG_STATUS_OUTGOING
	 * serves outgoing ones.
	 */
	private static final int DIALOG_STATUS = 2;
	private static final int DIALOG_STATUS_OUTGOING = 3;

	
	/**
	 * This single observer backs both registrations in onCreate, and the one unregister call in
	 * onDestroy removes it from both.
	 */
	protected FriendReqOutObserver friendReqOutObserver = new FriendReqOutObserver();
	/**
	 * Built lazily by getCursorAdapter; index 0 is incoming and 1 is outgoing, matching the order
	 * in getUris and getListIds.
	 */
	protected CursorAdapter[] cursorAdapters = null;

	/**
	 * Reads the clicked view's Integer tag as the user id and ignores views without a tag; it
	 * always opens the incoming dialog.
	 */
	protected View.OnClickListener friendClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Integer i = (Integer) v.getTag();
			if (i != null)
			{
				profile = i;
				showDialog(DIALOG_STATUS);
			}
			
		}
	};
	
	/**
	 * User id the open dialog acts on; it is set before every showDialog call and read by the
	 * dialog callbacks at click time.
	 */
	Integer profile = null;
	Integer notificationId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("FriendRequestActivity");
		// The true flag also delivers changes made to child URIs below each request path.
		getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/friendlist/inrequests"), true, friendReqOutObserver);
		getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/friendlist/outrequests"), true, friendReqOutObserver);
	}

	@Override
	protected void onDestroy()
	{
		getContentResolver().unregisterContentObserver(friendReqOutObserver);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		Analytics.getInstance().setCurrentPage("FriendRequestActivity");
		super.onResume();
	}
	

	@Override
	protected Uri[] getUris()
	{
		// The order here fixes the index of each list: 0 is incoming, 1 is outgoing.
		return new Uri[]{Uri.parse("content://eu.albetia.provider/friendlist/inrequests"), Uri.parse("content://eu.albetia.provider/friendlist/outrequests")};
	}

	@Override
	protected CursorAdapter[] getCursorAdapter()
	{
		if (cursorAdapters == null)
		{
			cursorAdapters = new CursorAdapter[2];
			// A list that has not loaded yet gets an adapter with no cursor; handleMessage
			// supplies the cursor later through changeCursor.
			cursorAdapters[0] = new FriendAdapter(this, getLoaded(0) ? getCursor()[0] :  null, null);
			cursorAdapters[1] = new FriendAdapter(this, getLoaded(1) ? getCursor()[1] :  null, null);
		}
		return cursorAdapters;
	}

	@Override
	protected void loadIntentExtras()
	{
		

	}

	@Override
	protected List<String> getActionsToListenFor()
	{
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.friendrequests");
		return actions;
	}
	
	@Override
	protected int getLayout()
	{
		return R.layout.friendrequeststab;
	}
	
	@Override
	protected int[] getListIds()
	{
		return new int[] {R.id.listViewFriendRequestsIncoming, R.id.listViewFriendRequestsOutgoing};
	}

	/**
	 * Dialogs created through showDialog are reused. The listeners therefore read the profile
	 * field when clicked rather than capturing it, so a reused dialog acts on the latest tapped
	 * user.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch(id) {
			case DIALOG_STATUS:
				builder.setTitle(R.string.possibilities);
				builder.setItems(R.array.friendrequestactions, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Log.v(getClass().getName(), "Choice: " + which + " for profile " + profile);
							// Choice 0 passes true to handleFriendRequest, choice 1 passes false,
							// and choice 2 opens ProfileActivity with the id in the
							// eu.albetia.userid extra.
							if (which == 0)
							{
								((FriendsActivity) getParent()).userService.handleFriendRequest(profile, true);
							}
							else
								if (which == 1)
								{
									((FriendsActivity) getParent()).userService.handleFriendRequest(profile, false);
								}
							if (which == 2)
							{
								Intent profileIntent = new Intent(FriendRequestsActivity.this, ProfileActivity.class);
								profileIntent.putExtra("eu.albetia.userid", profile);
								startActivity(profileIntent);
							}

						}
					});		;
				// Set the dialog box to be cancelable.
				builder.setCancelable(true);
				
				// Add a button that closes the dialog.
				builder.setNeutralButton("Close", null);

				dialog = builder.create();
				break;
			case DIALOG_STATUS_OUTGOING:
				builder.setTitle(R.string.possibilities);
				builder.setItems(R.array.friendrequestactionsOutgoing, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Log.v(getClass().getName(), "Choice: " + which + " for profile " + profile);
							// In the outgoing dialog, choice 0 passes false to handleFriendRequest
							// and choice 1 opens the profile.
							if (which == 0)
							{
								((FriendsActivity) getParent()).userService.handleFriendRequest(profile, false);
							}
							if (which == 1)
							{
								Intent profileIntent = new Intent(FriendRequestsActivity.this, ProfileActivity.class);
								profileIntent.putExtra("eu.albetia.userid", profile);
								startActivity(profileIntent);
							}
						}
					});		;
				// Set the dialog box to be cancelable.
				builder.setCancelable(true);
				
				// Add a button that closes the dialog.
				builder.setNeutralButton(R.string.close, null);

				dialog = builder.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		Log.v(getClass().getName(), l.getClass().getName());
		// Reads the id column of the tapped row from the list's own cursor. getCurrentItem picks
		// the dialog: 0 selects the incoming actions, and any other page selects the outgoing
		// actions.
		CursorAdapter adapter = (CursorAdapter) l.getAdapter();
		
		Cursor s = adapter.getCursor();
		s.moveToPosition(position);
		profile = s.getInt(s.getColumnIndex("id"));
		Log.v(getClass().getName(), "Showing dialog for " + profile);
		if (getCurrentItem() == 0)
			showDialog(DIALOG_STATUS);
		else
			showDialog(DIALOG_STATUS_OUTGOING);
	}
	
	@Override
	public void handleMessage(Context ctx, Intent i)
	{
		// Both adapters take the base class's current cursors before the base handles the message.
		// This relies on getCursorAdapter having already filled cursorAdapters.
		cursorAdapters[0].changeCursor(getCursor()[0]);
		cursorAdapters[1].changeCursor(getCursor()[1]);
	    super.handleMessage(ctx, i);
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
		switch(item) {
			case 0: title = getString(R.string.incoming); break;
			case 1: title = getString(R.string.outgoing); break;
			default: title = null;
		}
		return title;
	}

	
}
