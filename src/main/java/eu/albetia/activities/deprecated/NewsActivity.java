/*
 * Shows a list of feed items for one team, read from the app's content provider and bound to a
 * NewsAdapter. The cursor opened in onCreate is kept in a field. A content observer, registered on
 * a feed-item URI built from the league and team ids, requeries that cursor on the main thread
 * when the provider reports a change. onDestroy releases what onCreate acquired: it closes the
 * cursor and unregisters the broadcast receiver and the observer.
 */
package eu.albetia.activities.deprecated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import eu.albetia.adapters.NewsAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Log;

public class NewsActivity extends ListActivity {
	
	/**
	 * Dialog id handled by onCreateDialog; once removeDialog discards the dialog, the next request
	 * for this id builds a new one.
	 */
	private static final int DIALOG_ERROR = 1;
		
	/**
	 * Both ids come from intent extras and stay null when an extra is absent; string concatenation
	 * then puts the text "null" into the URIs.
	 */
	protected String teamId = null;
	protected String leagueId = null;	
	/**
	 * Created with the instance, so it exists before onCreate registers it and is still available
	 * for onDestroy to unregister.
	 */
	protected FeedItemContentObserver feedItemContentObserver = new FeedItemContentObserver(); 
	/**
	 * Shared by onCreate, the observer's requery and onDestroy's close.
	 */
	protected Cursor c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(this.getClass().getName(), "NewsActivity onCreate");
		
		teamId = getIntent().getStringExtra("eu.albetia.teamid");
		leagueId = getIntent().getStringExtra("eu.albetia.leagueid");
		ContentResolver cr = getContentResolver();

		// The league segment of this query URI is the literal text null, so the path is
		// feeditem/null/<teamId>.
		c = cr.query(Uri.parse("content://eu.albetia.provider/feeditem/null" + "/" + teamId), null, null, null, null);
		setListAdapter(new NewsAdapter(this, c));
		
		// With notifyForDescendants set to true, changes reported on URIs below this one also
		// trigger the observer.
		cr.registerContentObserver(Uri.parse("content://eu.albetia.provider/feeditem" + "/" + leagueId + "/" + teamId), true, feedItemContentObserver);		
		
		registerReceiver(receiver, new IntentFilter("eu.albetia.feeditem"));
	}

	@Override
	protected void onDestroy() {
		// The provider's query may return null, so close is only called on a real cursor.
		if(c != null) {
			c.close();
		}
		unregisterReceiver(receiver);
		getContentResolver().unregisterContentObserver(feedItemContentObserver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("eu.albetia.feeditem")) {

				if(intent.getBooleanExtra("eu.albetia.error", false)) {
					Bundle b = new Bundle();
					b.putString("eu.albetia.error.description", intent.getStringExtra("eu.albetia.error.description"));
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle extras) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.error)).setMessage(extras.getString("eu.albetia.error.description")).setCancelable(false).setPositiveButton(
					"Close", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_ERROR);
						}
					}).create();
			break;

		}
		return dialog;
	}


	protected class FeedItemContentObserver extends ContentObserver {

		public FeedItemContentObserver() {
			// A Handler on the main looper makes onChange, and so the requery, run on the UI
			// thread that owns the list.
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onChange(boolean selfChange) {
			// Requery refreshes the same cursor object in place, so the adapter keeps using it
			// without being handed a new one.
			NewsActivity.this.c.requery();
			super.onChange(selfChange);
		}

	}

}
