/*
 * Lists the provider's message rows, keeps the list current as that data changes, and shows an
 * error dialog for error broadcasts. onCreate queries the message URI, hands the cursor to a
 * MessagesAdapter, then registers a content observer on the same URI and the broadcast receiver;
 * onDestroy closes the cursor and undoes both registrations. The receiver stores the error text in
 * messageBundle before calling showDialog, and onCreateDialog reads it from there, so the bundle
 * must be filled before the dialog is built.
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
import android.os.Looper;

import eu.albetia.adapters.MessagesAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;

public class MessagesActivity extends ListActivity 
{
	
	
	/**
	 * Id passed to showDialog, onCreateDialog and removeDialog for the single error dialog.
	 */
	private static final int DIALOG_ERROR = 1;
	
	protected Cursor cursor;
	protected MessagesContentObserver messagesContentObserver = new MessagesContentObserver();
	
	/**
	 * The filter registered in onCreate decides which broadcasts arrive here. Only those carrying
	 * the "eu.albetia.messages" action and the error flag open a dialog.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("eu.albetia.messages"))
        	{
        		if (intent.getBooleanExtra("eu.albetia.error", false))
        		{
        			// A fresh bundle per error replaces any earlier description.
        			messageBundle = new Bundle();
        			messageBundle.putString("eu.albetia.error.description", intent.getStringExtra("eu.albetia.error.description"));
        			// A managed dialog is built by onCreateDialog only once until removeDialog
        			// runs, so the text shown is the one stored when it was first built.
        			showDialog(DIALOG_ERROR);
        		}
	        }
			
		}
	};
	
	
	
	/**
	 * Null until the first error broadcast or a restore from saved state.
	 */
	protected Bundle messageBundle = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Analytics.getInstance().trackPageView("MessagesActivity");
		
		if (savedInstanceState != null) {
			// Restored here so that a managed error dialog rebuilt after recreation still has its
			// description.
			messageBundle = savedInstanceState.getBundle("messagebundle");
		}
		
		ContentResolver cr = this.getContentResolver(); 
		
			
		
		cursor = cr.query(Uri.parse("content://eu.albetia.provider/message"), null, null, null, null);
		MessagesAdapter messagesAdapter = new MessagesAdapter(this, cursor);
	    setListAdapter(messagesAdapter);
	    
	    
	    
    	this.setTitle(this.getString(R.string.albetia));
	    
	    // Passing true also reports changes on URIs below the message URI.
	    cr.registerContentObserver(Uri.parse("content://eu.albetia.provider/message"), true, messagesContentObserver);
	    
	    this.registerReceiver(receiver, new IntentFilter("eu.albetia.messages"));
	    
	}
	
	
	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("MessagesActivity");
		super.onResume();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A managed error dialog is built again on restore, from this bundle.
		outState.putBundle("messagebundle", messageBundle);
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onDestroy() {
		// Releases the cursor and both registrations made in onCreate.
		cursor.close();
		this.getContentResolver().unregisterContentObserver(messagesContentObserver);
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
			
		
		
		if (id == DIALOG_ERROR)
		{
			alertDialog = new AlertDialog.Builder(this)
			
	    	.setTitle(this.getString(R.string.error))
	    	.setMessage(messageBundle.getString("eu.albetia.error.description"))
	    	
	    	.setCancelable(false)
			.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Discarding the cached dialog makes the next showDialog build a new one
						// from the current messageBundle.
						removeDialog(DIALOG_ERROR);
					}
		    })
		    .create();
		}	
		
		
		// Null for any id other than DIALOG_ERROR.
		return alertDialog;
	}


	protected class MessagesContentObserver extends ContentObserver
	{

		public MessagesContentObserver() {
			// A main-looper handler makes onChange run on the UI thread, where the list adapter
			// reads the cursor.
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onChange(boolean selfChange) {
			// Re-runs the cursor's query so the adapter picks up the changed rows.
			cursor.requery();
			super.onChange(selfChange);
		}
		
	}
}
