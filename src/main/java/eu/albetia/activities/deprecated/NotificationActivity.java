/*
 * Lists stored notifications from the app's content provider through a NotificationAdapter, with
 * the activity itself acting as the list's scroll listener. A cursor opened in onCreate is held in
 * a field. A Handler message whose what is HANDLER_REQUERY refreshes that cursor in place.
 * onDestroy closes the cursor and unregisters the broadcast receiver set up in onCreate. Tapping a
 * row opens a status dialog whose entries come from a string array resource.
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
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import eu.albetia.adapters.NotificationAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Log;

public class NotificationActivity extends ListActivity implements AbsListView.OnScrollListener {

	private static final int DIALOG_ERROR = 1;
	private static final int DIALOG_STATUS = 2;
	
	/**
	 * Message code the handler acts on; any other code falls through to the default branch and is
	 * ignored.
	 */
	private final static int HANDLER_REQUERY = 20;

	/**
	 * Opened in onCreate, requeried by the handler and closed in onDestroy.
	 */
	protected Cursor c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContentResolver cr = getContentResolver();

		c = cr.query(Uri.parse("content://eu.albetia.provider/notification"), null, null, null, null);
		setListAdapter(new NotificationAdapter(this, c));
		// With the activity as listener, every scroll event logs the first visible, visible and
		// total item counts.
		getListView().setOnScrollListener(this);
		registerReceiver(receiver, new IntentFilter("eu.albetia.notifications"));
	}

	@Override
	protected void onDestroy() {
		c.close();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("eu.albetia.notifications")) {

				if(intent.getBooleanExtra("eu.albetia.error", false)) {
					Bundle b = new Bundle();
					b.putString("eu.albetia.error.description", intent.getStringExtra("eu.albetia.error.description"));
				}
			}
		}
	};

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * activity, normally the main thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REQUERY:
				// Requery refreshes the cursor the adapter already holds, so the list updates
				// without a new adapter.
				NotificationActivity.this.c.requery();
				break;

			default:
				break;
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
		// The status dialog lists the array entries with no item listener and a Close button; it
		// is cancelable, so back also closes it.
		case DIALOG_STATUS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Status");
        	builder.setItems(R.array.statusactivityactions, null);
        	builder.setCancelable(true);
        	builder.setNeutralButton("Close", null);
        	dialog = builder.create();
			break;
		default:
			break;

		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// showDialog builds the status dialog on the first tap and reuses that instance later,
		// because nothing here removes it.
		showDialog(DIALOG_STATUS);
		Cursor item = (Cursor)l.getAdapter().getItem(position);
		
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.v(this.getClass().getName(), "First visible item: " + firstVisibleItem);
		Log.v(this.getClass().getName(), "Visible item count: " + visibleItemCount);
		Log.v(this.getClass().getName(), "Total item count: " + totalItemCount);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

}
