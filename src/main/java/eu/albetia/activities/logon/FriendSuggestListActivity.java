/*
 * Lists suggested friends from a provider URI that embeds pageSize, and requeries through
 * refreshData whenever an observer on that URI fires. Tapping a row stores both the user id and
 * the suggestion id and opens an action dialog. Choice 0 sends a friend request, choice 1 rejects
 * the suggestion through the parent FriendsActivity's userService, and choice 2 opens the profile.
 * Broadcasts for the suggested and request actions are only logged here before the base class
 * handles them.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.albetia.FriendsActivity;
import eu.albetia.ProfileActivity;
import eu.albetia.adapters.FriendAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FriendSuggestListActivity
		extends
			AlbetiaListActivity
{

	protected class FriendSuggestionObserver
		extends
			ContentObserver
	{

		public FriendSuggestionObserver()
		{
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange)
		{
			Log.v(getClass().getName(), getClass().getName() + " changed!");
			refreshData();
			super.onChange(selfChange);
		}

	}

	private static final int DIALOG_STATUS = 2;
	FriendAdapter adapter = null;
	/**
	 * Set from the tapped row before the dialog opens; the dialog callbacks read both ids when a
	 * choice is clicked.
	 */
	private int profile;
	private int suggestionid;
	/**
	 * Page size that becomes the last path segment of the query URI, giving
	 * .../friendlist/suggested/10.
	 */
	private int pageSize = 10;

	protected FriendSuggestionObserver friendSuggestionObserver = new FriendSuggestionObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Analytics.getInstance().trackPageView("suggestedfriendactivity");
		// The URI is built here from the pageSize value at creation time; the true flag also
		// covers its child URIs.
		getContentResolver().registerContentObserver(getUri(), true, friendSuggestionObserver);
	}

	@Override
	protected void onDestroy()
	{
		getContentResolver().unregisterContentObserver(friendSuggestionObserver);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		Analytics.getInstance().setCurrentPage("suggestedfriendactivity");
		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.v(getClass().getName(), l.getClass().getName());
		CursorAdapter adapter = (CursorAdapter) l.getAdapter();

		Cursor s = adapter.getCursor();
		s.moveToPosition(position);
		profile = s.getInt(s.getColumnIndex("id"));
		suggestionid = s.getInt(s.getColumnIndex("sugfriendid"));
		Log.v(getClass().getName(), "Showing dialog for " + profile);
		showDialog(DIALOG_STATUS);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id)
		{
			case DIALOG_STATUS :
				builder.setTitle(R.string.possibilities);
				builder.setItems(R.array.friendsuggestactions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						Log.v(getClass().getName(), "Choice: " + which + " for profile " + profile);
						// Choice 0 calls handleFriendRequest with the user id and true. Choice 1
						// calls HandleSuggestion with the suggestion id, not the user id, and
						// false. Choice 2 opens ProfileActivity.
						if (which == 0)
						{
							((FriendsActivity) getParent()).userService.handleFriendRequest(profile, true);
						}
						else if (which == 1)
						{
							((FriendsActivity) getParent()).userService.HandleSuggestion(suggestionid, false);
						}
						if (which == 2)
						{
							Intent profileIntent = new Intent(FriendSuggestListActivity.this, ProfileActivity.class);
							profileIntent.putExtra("eu.albetia.userid", profile);
							startActivity(profileIntent);
						}

					}
				});
				
				// Set the dialog box to be cancelable.
				builder.setCancelable(true);

				// Add a button that closes the dialog.
				builder.setNeutralButton("Close", null);

				dialog = builder.create();
				break;

			default :
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected CursorAdapter getCursorAdapter()
	{
		if (adapter == null)
		{
			// Created once and reused; refreshData swaps cursors into this same adapter.
			adapter = new FriendAdapter(this, getCursor(), this);
		}
		return adapter;
	}

	@Override
	protected void loadIntentExtras()
	{
		// Nothing extra here.

	}

	@Override
	protected List<String> getActionsToListenFor()
	{
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.friendsuggested");
		actions.add("eu.albetia.friendrequests");
		return actions;
	}

	@Override
	public int getContentView()
	{
		return R.layout.listlayout;
	}

	/**
	 * Refreshes all data
	 */
	@Override
	public void refreshData()
	{

		Log.v(getClass().getName(), "refreshing data");
		// Queries with no projection, selection or sort order, so all provider columns come back
		// in the provider's order. CursorAdapter.changeCursor closes the cursor it replaces.
		getCursorAdapter().changeCursor(getContentResolver().query(getUri(), null, null, null, null));

	}

	@Override
	public void handleMessage(Intent i)
	{
		Log.v(getClass().getName(), "handling message");

		// These checks only log the action; the actual handling is left to the base class.
		if (i.getAction().equals("eu.albetia.friendsuggested"))
		{
			Log.v(getClass().getName(), "handling ACTION_FRIENDSUGGESTED");
		}
		if (i.getAction().equals("eu.albetia.friendrequests"))
		{
			Log.v(getClass().getName(), "handling ACTION_FRIENDREQUESTS");
		}
		if (i.getAction().equals("eu.albetia.action.refresh"))
		{
			Log.v(getClass().getName(), "handling ACTION_REFRESH");

		}

		super.handleMessage(i);
	}

	@Override
	protected Uri getUri()
	{
		return Uri.parse("content://eu.albetia.provider/friendlist/suggested/" + pageSize);
	}

	@Override
	protected int getEmptyViewId()
	{
		return R.id.empty_generic_view;
	}

	@Override
	protected int getLoadingViewId()
	{
		return R.id.loading_generic_view;
	}

}
