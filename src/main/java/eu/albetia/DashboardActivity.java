package eu.albetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import eu.albetia.activities.logon.LiveActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.NewsListActivity;
import eu.albetia.activities.logon.NotificationListActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;
import eu.albetia.util.TabUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard screen with tabs for notifications (not for guests), news and live events.
 */
public class DashboardActivity extends AlbetiaTabActivity {

	protected static final int DIALOG_SELECTPICTURESOURCE = 98;
	protected static final int REQUEST_STATUS = 25708;
	private static final int DO_LOGON = 0;
	public static final String SAVED_CLEANNOTIFS = "eu.albetia.clearnotifs";

	protected EditText textViewStatus, textViewUpdateStatus;
	protected ImageView imageViewAvatar;
	protected Cursor c = null;
	protected Integer userId = null;
	protected static final int REQUEST_PHOTO = 100;
	protected static final int REQUEST_GALLERY = 101;
	public UserService userService = null;
	private Uri outputFileUri = null;
	private InputStream pendingAvatar = null;
	protected ProfileObserver profileObserver = new ProfileObserver();
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			userService = ((UserService.AlbetiaBinder) service).getService();
			if (pendingAvatar != null) {
				userService.updateProfilePicture(pendingAvatar);
				pendingAvatar = null;
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			userService = null;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String leagueId = prefs.getString("leagueid", Settings.getLeagueId(this));
		String teamId = prefs.getString("teamid", Settings.getTeamId(this));
		Log.v(getClass().getName(), "teamid from settings = " + teamId);
		Log.v(getClass().getName(), "leagueid from settings = " + leagueId);

		// set title
		this.setTitle(R.string.dashboard);

		// The flag is written by onSaveInstanceState; any non-null value counts as "already
		// cleared", so only a fresh start with no saved state deletes the notifications.
		if (savedInstanceState == null || savedInstanceState.getString(SAVED_CLEANNOTIFS) == null) {
			// notifications are cleared when the activity first starts, not on orientation change
			getContentResolver().delete(Uri.parse("content://eu.albetia.provider/notification"), null, null);
		}		

		textViewStatus = (EditText) findViewById(R.id.textViewStatus);

		// the update status view uses the same view as the status
		textViewUpdateStatus = (EditText) findViewById(R.id.textViewStatus);
		textViewUpdateStatus.setOnClickListener(this);
		textViewUpdateStatus.setEnabled(true);
		imageViewAvatar = (ImageView) findViewById(R.id.imageViewProfilePicture);
		imageViewAvatar.setOnClickListener(this);

		// Tab indices depend on guest status. Members get notifications 0, news 1, live 2. Guests
		// get news 0, live 1.
		TabHost th = getTabHost();
		// Tab for Notifications
		if (!Settings.getIsGuest(getBaseContext())) {
			TabHost.TabSpec notificationsSpec = th.newTabSpec("dummy");

			Intent notificationListActivityIntent = new Intent(this, NotificationListActivity.class);
			// The child tab is told to load from the server only when doRequest is null.
			notificationListActivityIntent.putExtra("eu.albetia.extra.dorequest", doRequest == null);

			notificationsSpec.setContent(notificationListActivityIntent);
			TabUtils.setTabIndicator(notificationsSpec, getString(R.string.notifications), null, TabUtils.prepareTabView(this, getString(R.string.notifications)));
			th.addTab(notificationsSpec);
		}

		// Tab for news
		TabHost.TabSpec newsSpec = th.newTabSpec("dummy2");

		Intent newsListActivityIntent = new Intent(this, NewsListActivity.class);
		newsListActivityIntent.putExtra("eu.albetia.teamid", teamId);
		newsListActivityIntent.putExtra("eu.albetia.leagueid", leagueId);

		newsSpec.setContent(newsListActivityIntent);
		TabUtils.setTabIndicator(newsSpec, getString(R.string.news), null, TabUtils.prepareTabView(this, getString(R.string.news)));
		th.addTab(newsSpec);

		// Tab for LIVE
		TabHost.TabSpec liveSpec = th.newTabSpec("dummy3");
		Intent liveActivityIntent = new Intent(this, LiveActivity.class);
		liveActivityIntent.putExtra("eu.albetia.extra.dorequest", doRequest == null);
		liveSpec.setContent(liveActivityIntent);
		liveSpec.setIndicator("Tab3");

		// Presentation of the LIVE tab
		TabUtils.setTabIndicator(liveSpec, getString(R.string.live), null, TabUtils.prepareTabView(this, getString(R.string.live)));
		
		th.addTab(liveSpec);

		// The status and avatar views end up hidden for members and guests alike; the only
		// difference here is that guests start on tab index 1.
		if (!Settings.getIsGuest(getBaseContext())) {
			textViewUpdateStatus.setVisibility(View.GONE);
			imageViewAvatar.setVisibility(View.GONE);
		} else {
			// guests start on the news tab
			th.setCurrentTab(1);
			textViewUpdateStatus.setVisibility(View.GONE);
			imageViewAvatar.setVisibility(View.GONE);
		}
	}

	/**
	 * Members only: replaces the profile cursor for the current user before the base refresh runs.
	 */
	@Override
	protected void refreshData() {
		if (!Settings.getIsGuest(getBaseContext())) {
			// Re-query on ContentProvider
			userId = Settings.getUserId(this);
			// The cached profile row is deleted before the new query. The old cursor is closed
			// before c is reassigned, so it is not leaked.
			getContentResolver().delete(Uri.parse("content://eu.albetia.provider/profile/" + userId), null, null);
			if (c != null) {
				c.close();
			}
			// handleMessage reuses the userId stored here, so it builds its profile URI from
			// whatever the last refresh or observer change set.
			c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/" + userId), null, null, null, null);
		}
		super.refreshData();
	}

	/**
	 * Save activity state. Marks that the notifications have already been cleared, so they are not cleared again when the activity is recreated.
	 * 
	 * @param outState
	 *            bundle to store data
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// save clear of notifications
		outState.putString(SAVED_CLEANNOTIFS, "true");
		// cleanup notifications at first activity start, not on orientation change
		super.onSaveInstanceState(outState);

	}

	/**
	 * Determine the layout id for the layout to show. For this screen, the 'dashboard' is shown.
	 * 
	 * @return the layout id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.dashboard;
	}

	/**
	 * Fills the status text and avatar from the first profile row. It does this only when a row
	 * exists and both the "message" and "avatarid" columns are present. Otherwise the views keep
	 * their previous content.
	 */
	protected void fillScreen() {
		Log.v(getClass().getName(), "c==null?" + (c == null ? "true" : "false"));
		if (c != null) {
			c.requery();
			c.moveToFirst();
			if (c.getCount() != 0 && c.getColumnIndex("message") != -1 && c.getColumnIndex("avatarid") != -1) {
				Log.v(this.getClass().getName(), "============================= Length: " + c.getColumnNames().length);
				for (String colName : c.getColumnNames()) {
					Log.v(this.getClass().getName(), colName + " : " + c.getString(c.getColumnIndex(colName)));
				}
				textViewStatus.setText(c.getString(c.getColumnIndex("message")));
				AvatarDownloader ad = new AvatarDownloader();
				// The avatar id is read as a long and passed as its decimal string, e.g. 4711
				// becomes "4711", together with the size string "60x60x4".
				ad.download(String.valueOf(c.getLong(c.getColumnIndex("avatarid"))), "60x60x4", this, imageViewAvatar);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Members and guests differ here: the observer is unregistered only for non-guests. The
		// static avatar cache is cleared for everyone.
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (!Settings.getIsGuest(getBaseContext())) {
			getContentResolver().unregisterContentObserver(profileObserver);
		}
		AvatarDownloader.cache.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The service is started and bound on every resume and unbound in onPause. userService is
		// therefore null while the screen is paused and until onServiceConnected has run.
		Intent service = new Intent(this, UserService.class);
		startService(service);
		if (bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
			Log.v(getClass().getName(), "Service bound !");
		} else {
			Log.v(getClass().getName(), "Service not bound !");
		}
		super.onResume();
	}

	@Override
  protected void onPause() {
		unbindService(serviceConnection);
		super.onPause();
	}

	/**
	 * Handle the return values from the activities started from here: taking a photo, picking a picture from the gallery and posting a status.
	 * 
	 * @param requestCode
	 *            the request code from the original request
	 * @param resultCode
	 *            the result code that is sent by the second activity
	 * @param data
	 *            the intent (used to pass information back to this activity)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_PHOTO:
			if (resultCode == RESULT_OK) {
				// This file name must match the EXTRA_OUTPUT file given to the camera in
				// onCreateDialog.
				File file = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
				try {
					FileInputStream fis = new FileInputStream(file);
					saveAvatar(fis);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				// Read the picture from the file behind the selected item
				try {
					Uri selectedPictureUri = data.getData();
					Cursor c = getContentResolver().query(selectedPictureUri, null, null, null, null);
					c.moveToFirst();
					// Column 1 of the picked media row is taken as the file path, so this depends
					// on that provider's column order.
					String fileName = c.getString(1);
					File file = new File(fileName);
					InputStream in = new FileInputStream(file);
					saveAvatar(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_STATUS:
			// The profile is re-queried whatever result the post screen returned.
			refreshData();
			break;

		default:
			break;
		}
		// Every request code reaches the base class, including DO_LOGON, which this switch does
		// not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Store the avatar to the user's profile through the user service.
	 * 
	 * @param in
	 *            stream with the picture data
	 */
	public void saveAvatar(final InputStream in) {
		// A null stream is ignored. A picture that arrives before the service is connected (the
		// result comes before onResume binds it) is sent from onServiceConnected.
		if (in != null && userService == null) {
			pendingAvatar = in;
		} else if (in != null) {
			userService.updateProfilePicture(in);
		}
	}

	/**
	 * Open a dialog to select a certain avatar source.
	 * 
	 * @param id
	 *            the dialog id
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_SELECTPICTURESOURCE:
			builder = new AlertDialog.Builder(this);

			// Possible picture sources
			builder.setTitle(getString(R.string.fromsource));
			builder.setItems(R.array.fromsource, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int item) {
					// Item positions must match the order of the entries in R.array.fromsource: 0
					// is the camera, 1 is the gallery.
					switch (item) {
					case 0:
						File file = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
						// The camera writes the photo to this fixed file on external storage, and
						// REQUEST_PHOTO later reads the same path.
						outputFileUri = Uri.fromFile(file);
						Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
						i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(i, REQUEST_PHOTO);
						break;
					case 1:
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, REQUEST_GALLERY);
						break;
					default:
						break;
					}
				}
			});

			builder.setCancelable(true);

			// cancel selection
			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

  /**
	* The onClick event handler. Extension of AlbetiaTabActivity
	* 
	* @param view
	* 						The item that was clicked
	*/
	@Override
	public void onClick(final View view) {
		// These two checks are independent rather than else-if, so a view matching both would
		// trigger both actions. The base class handles the click afterwards in every case.
		if (view.getId() == imageViewAvatar.getId()) {
			Log.v(getClass().getName(), "Selecting picture");
			showDialog(DIALOG_SELECTPICTURESOURCE);
		}
		if (view.getId() == buttonTopRight.getId() || view.getId() == textViewUpdateStatus.getId()) {
			if (!Settings.getIsGuest(getBaseContext())) {
				// Post a status update
				Intent intent = new Intent(this, PostActivity.class);
				// Post type 0 is passed unchanged to PostActivity.
				intent.putExtra("eu.albetia.posttype", PostActivity.TYPE_UPDATESTATUS);
				startActivityForResult(intent, REQUEST_STATUS);
			} else {
				// Guests have to log in first
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("eu.albetia.inappmode", "inApp");
				// Launched for a result under DO_LOGON, which only the base class sees.
				startActivityForResult(intent, DO_LOGON);
			}
		}
		super.onClick(view);
	}

  /**
	* The home button click event handler Extension of AlbetiaTabActivity
	* 
	* @param view
	* 						The item that was clicked
	*/
	@Override
	public void onHomeClick(final View view) {
		finish();
	}

	/**
	 * Get the list of actions to respond to.
	 * 
	 * @return list with filter name strings
	 */
	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.profile");
		actions.add("eu.albetia.action.uploadavatar");
		actions.add("eu.albetia.post");
		return actions;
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
		return R.drawable.statusbuble;
	}

	/**
   * Handle messages from the UserService. Re-queries the profile on profile, avatar and post updates.
   * 
   * @param intent
   *          the intent received from the broadcast
   */
	@Override
	public void handleMessage(final Intent intent) {
		Log.v(getClass().getName(), "Handing message " + intent.getAction());
		// Reacts to the same actions returned by getActionsToListenFor. The old cursor is closed
		// before the cached row is deleted and re-queried.
		if (intent.getAction().equals("eu.albetia.action.uploadavatar") || intent.getAction().equals("eu.albetia.profile")
				|| intent.getAction().equals("eu.albetia.post") || intent.getAction().equals("eu.albetia.profile")) {
			// Re-query on ContentProvider
			if (c != null) {
				c.close();
			}
			getContentResolver().delete(Uri.parse("content://eu.albetia.provider/profile/" + userId), null, null);
			c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/" + userId), null, null, null, null);
		}
		super.handleMessage(intent);
	}
	
	/**
	 * The Handler binds to the thread that constructs the activity, so onChange is delivered there
	 * and may update views.
	 */
	protected class ProfileObserver extends ContentObserver {

		public ProfileObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(final boolean selfChange) {
			// The user id is re-read on each change. A missing or closed cursor is reopened; an
			// open one is requeried.
			userId = Settings.getUserId(getBaseContext());
			if (c == null || c.isClosed()) {
				// Re-query on ContentProvider
				c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/" + userId), null, null, null, null);
			} else {
				c.requery();
			}
			Log.v(getClass().getName(), getClass().getName() + " changed!");
			fillScreen();
			super.onChange(selfChange);
		}

	}

}
