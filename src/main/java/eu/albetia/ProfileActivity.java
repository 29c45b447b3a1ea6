/*
 * Shows one user's profile as a tab screen. There is always a profile tab, plus friends and media
 * tabs when the current user is not a guest, and each tab gets the user id from the launching
 * intent. A cursor on the provider's profile URI for that id feeds fillScreen. fillScreen fills
 * the custom title bar, status text and avatar, and decides whether the title button sends a
 * friend request or opens a message composer. A content observer on the same URI refreshes the
 * cursor and refills the screen on each change. The activity binds to UserService while resumed so
 * the button can call addFriend.
 */
package eu.albetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import eu.albetia.activities.logon.ComposeMessageActivity;
import eu.albetia.activities.logon.FriendListActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.SingleProfileActivity;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

public class ProfileActivity extends TabActivity implements
		View.OnClickListener {
	
	/**
	 * Request code passed to startActivityForResult when a guest taps the request button.
	 */
	private static final int DO_LOGON = 0;
	/**
	 * Read from the "eu.albetia.userid" extra; it is 0 when the extra is absent, and 0 is then
	 * used as is in every provider URI and tab intent.
	 */
	protected Integer userId = null;
	protected Cursor c = null;
	protected UserService userService;
	protected String userNick = null;
	/**
	 * Chooses what onClick does. fillScreen sets it from the cursor, and it stays TYPE_REQUEST
	 * until a row has been read.
	 */
	protected Integer buttonAction = ProfileActivity.TYPE_REQUEST;
	/**
	 * TYPE_REQUEST and TYPE_SENDMESSAGE are values of buttonAction, while FRIEND_ADDED is a dialog
	 * id, so equal numbers across the two groups would not clash.
	 */
	protected static final int TYPE_REQUEST = 0;
	protected static final int TYPE_SENDMESSAGE = 1;
	protected static final int FRIEND_ADDED = 2;
	
	protected ImageView imageViewAvatar;
	protected TextView textViewStatus;
	protected TextView textViewUpdateStatus;
	protected ImageButton actionButton;
	/**
	 * Built while the activity is constructed on the main thread, so the Handler in its
	 * constructor posts onChange there, where views may be touched.
	 */
	protected ProfileObserver profileObserver = new ProfileObserver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("ProfileActivity");
		// Must come before setContentView. setFeatureInt below then installs the titleio layout,
		// which holds the title_text and title_button_1 views looked up afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dashboard);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titleio);
		setTitle(getString(R.string.albetia));
		// This is the title bar text; fillScreen puts the user's nick in it, while
		// textViewUpdateStatus gets the status message.
		textViewStatus = (TextView) getWindow().findViewById(R.id.title_text);
		textViewUpdateStatus = (TextView) findViewById(R.id.textViewStatus);
		imageViewAvatar = (ImageView) findViewById(R.id.imageViewProfilePicture);

		userId = getIntent().getIntExtra("eu.albetia.userid", 0);
		
		TabHost.TabSpec spec = getTabHost().newTabSpec("dummy");
		Intent i = new Intent(this, SingleProfileActivity.class);
		i.putExtra("eu.albetia.userid", userId);
		spec.setContent(i);
		spec.setIndicator (prepareTabView(getString(R.string.profile))); 
		getTabHost().addTab(spec);
		
		// Guests get only the profile tab.
		if (!Settings.getIsGuest(getBaseContext())) {
			TabHost.TabSpec spec2 = getTabHost().newTabSpec("dummy2");
			Intent i2 = new Intent(this, FriendListActivity.class);
			i2.putExtra("eu.albetia.userid", userId);
			spec2.setContent(i2);
			spec2.setIndicator (prepareTabView(getString(R.string.friends))); 
			getTabHost().addTab(spec2);
			
			TabHost.TabSpec spec3 = getTabHost().newTabSpec("dummy3");
			Intent i3 = new Intent(this, MediaActivity.class);
			i3.putExtra("eu.albetia.userid", userId);
			i3.putExtra("eu.albetia.disablewindowfeatures", true);
			spec3.setContent(i3);
			spec3.setIndicator (prepareTabView(getString(R.string.media))); 
			getTabHost().addTab(spec3);
		}
		actionButton = (ImageButton) getWindow().findViewById(R.id.title_button_1);
		actionButton.setOnClickListener(this);
		
		// This cursor stays open for the activity's life: fillScreen reads it, the observer
		// requeries it, and onDestroy closes it.
		c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/" + userId), null, null, null, null);
		fillScreen();
		
        // With notifyForDescendants set to true, changes on URIs below this profile path also
        // trigger onChange. Registration follows the first fillScreen, so the first fill comes
        // from the query just above.
        getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/profile/" + userId), true, profileObserver);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog caches the dialog it gets for an id, so this runs once for FRIEND_ADDED and
		// later calls reuse that dialog.
		Dialog retDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (id) {
			case FRIEND_ADDED:
			{
				builder.setTitle(R.string.albetia);
				builder.setMessage(R.string.friendadded);
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				retDialog = builder.create();
			} break;
			
			default: {
				retDialog = super.onCreateDialog(id);
			} break;
		}
		
		return retDialog;
	}
	
	
	/**
	 * Inflates a new tabview on each call, since each tab needs its own indicator view.
	 */
	public View prepareTabView( String text )
	  {
	    View tabview = LayoutInflater.from(this).inflate(R.layout.tabview, null);
	    TextView tv = (TextView) tabview.findViewById(R.id.textViewTabTitle);
	    tv.setText(text);
	    return tabview;
	  }
	
	@Override
	public void setTitle(CharSequence title) {
		final TextView tv = (TextView) getWindow().findViewById(R.id.title_text);
		tv.setText(title);
		super.setTitle(title);

	}
	
	@Override
	protected void onDestroy() {
		if (c!=null && !c.isClosed()) {
			c.close();
		}
		
		getContentResolver().unregisterContentObserver(profileObserver);
		super.onDestroy();
	}
	
	/**
	 * Reads only the first row and shows anything only when that row exists and has both nick and
	 * avatarid columns. The message, isfriend and issentfriendrequest columns are then read
	 * without a check. For example, isfriend "false" with issentfriendrequest "true" gives the
	 * sent-request icon, and "false" with any other value gives the add icon, both with
	 * TYPE_REQUEST. isfriend "true" or null gives the new-message icon and TYPE_SENDMESSAGE.
	 */
	protected void fillScreen() {
		Log.v(getClass().getName(), "c==null?" + ((c==null)?"true":"false") );
		if (c!=null) {
			// On an empty cursor, moveToFirst returns false and getCount is 0, so the block below
			// is skipped and the views keep their earlier content.
			c.moveToFirst();
			if (c.getCount() != 0 && c.getColumnIndex("nick")!=(-1) && c.getColumnIndex("avatarid")!=(-1)) {
				userNick = c.getString(c.getColumnIndex("nick"));
				//@TODO set a default avatar? and a no user text
				textViewStatus.setText( c.getString(c.getColumnIndex("nick")) );
				textViewUpdateStatus.setText( c.getString(c.getColumnIndex("message")));
				
				String isFriend = c.getString(c.getColumnIndex("isfriend"));
				Log.v(getClass().getName(), "IsFriend? " + isFriend);
				
				String isFriendRequestSent = c.getString(c.getColumnIndex("issentfriendrequest"));
				Log.v(getClass().getName(), "IsFriendRequestSent? " + isFriendRequestSent);
				
				// Hacer visible el botón de acción
				actionButton.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.title_sep_1)).setVisibility(View.VISIBLE);
				
				if (isFriend != null && isFriend.equals("false")) {
					if (isFriendRequestSent != null && isFriendRequestSent.equals("true")) {
						Log.v(getClass().getName(), "Setting image resource isFriendRequestSent");
						buttonAction = ProfileActivity.TYPE_REQUEST;
						actionButton.setImageResource(R.drawable.ic_title_profile_sentrequest);
					}
					else {
						Log.v(getClass().getName(), "Setting image resource ADD");
						buttonAction = ProfileActivity.TYPE_REQUEST;
						actionButton.setImageResource(R.drawable.add2);
					}
				}
				else {
					// Ya es amigo
					buttonAction = ProfileActivity.TYPE_SENDMESSAGE;
					actionButton.setImageResource(R.drawable.newmsg);
				}
				
				// Recargar imagen
				
				AvatarDownloader ad2 = new AvatarDownloader();
				// The size string is the unit dimension in pixels times 60, twice, then "x4". With
				// a unit of 1.5 it reads "90.0x90.0x4", because float concatenation keeps the
				// decimal part.
				ad2.download(String.valueOf(c.getLong(c.getColumnIndex("avatarid"))), 
						this.getBaseContext().getResources().getDimension(R.dimen.unit)*60f + "x" + this.getBaseContext().getResources().getDimension(R.dimen.unit)*60f + "x4", this, imageViewAvatar);
				//@TODO this may cause a double download!!
				
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (buttonAction) {
			case ProfileActivity.TYPE_REQUEST: {
				// Enviar peticion de amistad
				if (Settings.getIsGuest(getBaseContext())) {
					Intent i = new Intent(this, LoginActivity.class);
					i.putExtra("eu.albetia.inappmode", "inApp");
					startActivityForResult(i, DO_LOGON);
				}
				else {
					// The confirmation dialog is shown before addFriend is called, so it does not
					// depend on the call's outcome. Until the service is connected the tap does
					// nothing.
					if (this.userService != null) {
						showDialog(FRIEND_ADDED);
						this.userService.addFriend(userId);
					}
				}
			} break;
			
			case ProfileActivity.TYPE_SENDMESSAGE: {
				// Enviar mensaje
				Intent intent = new Intent(this, ComposeMessageActivity.class);
				// Passes the id and the nick stored by the last fillScreen; the nick is null if no
				// row has been read yet.
				intent.putExtra("eu.albetia.userid", this.userId);
				intent.putExtra("eu.albetia.usernick", this.userNick);
				startActivity(intent);
			} break;
		}
	}
	
	/**
	 * userService is set only when the bind started in onResume completes, which happens
	 * asynchronously, so it can still be null right after onResume.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to UserService, cast the IBinder and get the UserService
			// instance
			UserService.AlbetiaBinder binder = (UserService.AlbetiaBinder) service;
			userService = binder.getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the connection to the service is lost, not as a result of
			// unbindService.
			userService = null;
		}
	};
	
	protected class ProfileObserver extends ContentObserver {

		public ProfileObserver() {
			super(new Handler());
		}
		
		@Override
		public void onChange(boolean selfChange) {
			// requery refreshes the cursor kept from onCreate. If that cursor is closed or was
			// never obtained, a new query replaces it so fillScreen has data.
			if (c != null && !c.isClosed()) {
				c.requery();
			}
			else {
				c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/" + userId), null, null, null, null);
			}
			
			Log.v(getClass().getName(), getClass().getName() + " changed!");
			
			fillScreen();
			
			// Each change is also passed on as a "reloadprofile" broadcast to any receivers
			// registered for that action.
			Intent i3 = new Intent("eu.albetia.action.reloadprofile");
	        sendBroadcast(i3);
	        Log.v(getClass().getName(), "Sending reload broadcast!");
			
			super.onChange(selfChange);
		}		
	}

	@Override
	protected void onResume() {
		Intent bindIntent = new Intent(this, UserService.class);
		// Starting the service before binding keeps it running after onPause unbinds.
		startService(bindIntent);
		if (bindService(bindIntent, serviceConnection,
				Context.BIND_AUTO_CREATE)) {
			Log.v(getClass().getName(), "Service bound !");
		} else {
			Log.v(getClass().getName(), "Service not bound !");
		}
		
		Analytics.getInstance().setCurrentPage("ProfileActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with the bindService call in onResume, so the service is bound only while the
		// activity is in the foreground.
		unbindService(serviceConnection);
		super.onPause();
	}
	
	/**
	 * Public with a View argument so it can serve as a click handler; it finishes the activity.
	 */
	public void onHomeClick(View v) {
		this.finish();
	}

}
