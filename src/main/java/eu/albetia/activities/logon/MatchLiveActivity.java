/*
 * Lists the live events of one game from the content provider. The game id comes from the
 * "eu.albetia.gameid" extra and defaults to 0. On a fresh start, cached events for the game are
 * deleted before the query. A recreated instance keeps them and passes AlbetiaProvider.NOREQUEST
 * as the projection. Changes to the game URI trigger a requery on the main thread, and an error
 * broadcast for the live game opens a dialog.
 */
package eu.albetia.activities.logon;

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
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import eu.albetia.adapters.MatchEventAdapter;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

public class MatchLiveActivity extends ListActivity {

	 private static final int DIALOG_ERROR = 1;
	 private static final int DIALOG_STATUS = 2;

	 protected Cursor c;

	 protected Integer gameId;

	 protected static final String EXTRA_DOREQUEST = "dorequest";
	 protected static final String EXTRA_SAVE = "save";
	 /**
	  * Saved as false in onSaveInstanceState, so only the very first creation queries with a null
	  * projection.
	  */
	 protected boolean doRequest = true;

	 private static final int HANDLER_REQUERY = 20;

	 protected GameContentObserver gameContentObserver = new GameContentObserver();

	 protected Bundle messageBundle = null;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
				 
		 // Analytics
		 Analytics.getInstance().setCurrentPage("MatchLiveActivity");
		 
		 if (savedInstanceState != null) {
			 // Restored values come first; the intent below can only turn doRequest off.
			 this.doRequest = savedInstanceState.getBoolean(EXTRA_DOREQUEST);
			 this.messageBundle = savedInstanceState.getBundle("messagebundle");
		 }
		 
		 // Only an explicit false extra overrides. A true or missing extra keeps the restored
		 // value, so a restored false with no extra stays false.
		 if(!this.getIntent().getBooleanExtra("eu.albetia.extra.dorequest", true)) {
			 this.doRequest = this.getIntent().getBooleanExtra("eu.albetia.extra.dorequest", true);
		 }

		 super.onCreate(savedInstanceState);
		 ContentResolver cr = this.getContentResolver();
		 this.gameId = getIntent().getIntExtra("eu.albetia.gameid", 0);

		 Log.v(this.getClass().getName(),	"Gameid: " + gameId);

		 // The presence of the key matters, not its stored value. Any restored state skips the
		 // delete and keeps the rows already cached.
		 if (savedInstanceState == null 
    			|| !savedInstanceState.containsKey(EXTRA_SAVE)) {
    		 cr.delete(Uri.parse("content://eu.albetia.provider/event/" + gameId), null, null);
		 }
		 c = cr.query(Uri.parse("content://eu.albetia.provider/event/"
		 + gameId),
		 doRequest ? null: AlbetiaProvider.NOREQUEST,
		 null, null, null);
		 this.setListAdapter(new MatchEventAdapter(this, c));
		 // Hide the list dividers
		 this.getListView().setDividerHeight(0);

		 // Register a contentobserver for changes of a game (to update the list)
		 cr.registerContentObserver(
		 Uri.parse("content://eu.albetia.provider/game/"
		 + gameId), true,
		 gameContentObserver);

		 // Setup a receiver to know when retrieving the live game fails
		 this.registerReceiver(receiver, new IntentFilter("eu.albetia.livegame"));
	 }
	 
	 
	 @Override
	 protected void onResume() {
		 Analytics.getInstance().setCurrentPage("MatchLiveActivity");
		 super.onResume();
	 }
	 

	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 // Makes the recreated instance skip both the delete and the request-type query.
		 outState.putBoolean(EXTRA_DOREQUEST, false);
		 outState.putBoolean(EXTRA_SAVE, false);
		 // A managed error dialog is built again on restore, from this bundle.
		 outState.putBundle("messagebundle", messageBundle);
		 super.onSaveInstanceState(outState);
	 }

	 @Override
	 protected void onDestroy() {
		 // Releases everything acquired in onCreate: the cursor, the observer and the receiver.
		 this.c.close();
		 this.getContentResolver().unregisterContentObserver(gameContentObserver);
		 this.unregisterReceiver(receiver);
		 super.onDestroy();
	 }

	 @Override
	 protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		 AlertDialog.Builder builder = null;
		 switch (id) {
		 case DIALOG_ERROR:
			 builder = new AlertDialog.Builder(this);
			 builder.setTitle(this.getString(R.string.error))
		     .setMessage(
		            	messageBundle
		            			.getString("eu.albetia.error.description"))
		            			.setCancelable(false)
		            			.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		            				@Override
		            				public void onClick(DialogInterface dialog, int whichButton) {
		            					// Removed rather than dismissed, so the next error builds
		            					// a dialog with its new description.
		            					MatchLiveActivity.this.removeDialog(DIALOG_ERROR);
		            				}
		            			});
		 dialog = builder.create();
		 return dialog;

		 default:
			 dialog = null;
			 break;
		 }

		 return dialog;
	 }

	 @Override
	 protected void onListItemClick(ListView l, View v, int position, long id) {
	 }

	 protected class GameContentObserver extends ContentObserver {
		 public GameContentObserver() {
			 	// With no Handler, onChange is called on whatever thread delivers the
			 	// notification. That is why it posts to the handler instead of touching the cursor
			 	// itself.
			 	super(null);
		 }
		 @Override
		 public void onChange(boolean selfChange) {
			 	Message msg = handler.obtainMessage();
			 	msg.what = HANDLER_REQUERY;
			 	handler.sendMessage(msg);
			 	super.onChange(selfChange);
		 }
	 }

	 /**
	  * Created during field initialisation on the main thread, so requery runs on the looper that
	  * owns the list.
	  */
	 protected Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case HANDLER_REQUERY:
				 	MatchLiveActivity.this.c.requery();
				 break;
			 }
		 }
	 };

	 private BroadcastReceiver receiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {

			 // Show an error dialog when the live game could not be retrieved
			 if (intent.getAction().equals("eu.albetia.livegame")
					 && intent.getBooleanExtra("eu.albetia.error",
							 false)) {
				 MatchLiveActivity.this.messageBundle = new Bundle();
				 MatchLiveActivity.this.messageBundle.putString(
						 "eu.albetia.error.description",
						 intent.getStringExtra("eu.albetia.error.description"));
				 showDialog(DIALOG_ERROR);
			 }
		 }
	 };

}
