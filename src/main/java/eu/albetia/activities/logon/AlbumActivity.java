/*
 * Shows one album's media in a grid, backed by a cursor on the provider's album URI, and lets the
 * owner add or delete content. Tapping an item opens a video in an external viewer or a photo in
 * PhotoActivity. The add button offers camera or gallery, and the chosen result goes to
 * PhotoUploadActivity. A UserService, bound in onResume and unbound in onPause, deletes the album.
 * Intents for the actions from getActionsToListenFor are handled in handleMessage, which refreshes
 * the grid or clears the album and closes the screen.
 */
package eu.albetia.activities.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;

import eu.albetia.PhotoUploadActivity;
import eu.albetia.adapters.AlbumScreenItemAdapter;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends AlbetiaActivity implements AdapterView.OnItemClickListener {

	/**
	 * onSaveInstanceState writes this key as false, so when the activity is recreated init passes
	 * AlbetiaProvider.NOREQUEST as the query projection instead of null.
	 */
	public static final String EXTRA_DOREQUEST = "eu.albetia.extra.dorequest";
	public static final String EXTRA_ALBUMID = "eu.albetia.albumid";
	public static final String EXTRA_USER_ID = "eu.albetia.userid";
	public static final String EXTRA_TITLE = "eu.albetia.title";
	
	protected GridView gridView = null;
	/**
	 * Defaults to the signed-in user when the extra is missing, which makes the owner-only
	 * titlebar buttons appear.
	 */
	protected Integer userId = null;
	protected Integer albumId = null;
	protected String albumTitle = null;
	
	/*
	 * Dialog ids
	 */

	protected final int DIALOG_SELECTPICTURESOURCE = 25200;
	/**
	 * Unknown ids fall through to the superclass in onCreateDialog, so these values must not clash
	 * with ids it handles.
	 */
	protected final int DIALOG_FILESELECTION_ERROR = 25201;
	protected final int DIALOG_CONFIRM_DELETE = 25207;
	protected final int DIALOG_NOVIDEO = 25208;
	
	/*
	 * requestCodes
	 */
	
	protected final int REQUEST_PHOTO = 25368;
	/**
	 * Separate request codes let onActivityResult tell a camera result from a gallery pick.
	 */
	protected final int REQUEST_GALLERY = 25369;
	
	
	/**
	 * Set just before the camera is launched so the captured image is written to a known file.
	 */
	protected Uri outputFileUri = null;
	
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; deleteAlbum uses it to issue
	 * the deletion.
	 */
	protected UserService userService = null;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(EXTRA_DOREQUEST, false);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("Albumctivity");
	}
	
	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.action.getalbumfilelist");
		actions.add("eu.albetia.action.uploadmedia");
		actions.add("eu.albetia.action.deletealbum");
		actions.add("eu.albetia.action.deletealbumitem");
		return actions;
	}

	@Override
	public int getLayoutId() {
		return R.layout.albumscreen;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		albumId = getIntent().getIntExtra("eu.albetia.albumid", -1);
		userId = getIntent().getIntExtra("eu.albetia.userid", Settings.getUserId(this));
		albumTitle = getIntent().getStringExtra(EXTRA_TITLE);
		
		setTitle(albumTitle);
		
		gridView = (GridView)findViewById(R.id.gridViewMedia);
		String[] doRequest = null;
		// A fresh launch has no saved state, so the projection stays null. Because the saved flag
		// is written as false above, any restore takes the NOREQUEST branch.
		if(savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_DOREQUEST) != true) {
			doRequest = AlbetiaProvider.NOREQUEST;
		} 
		Cursor c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/album/" + albumId), doRequest, null, null, null);
		gridView.setAdapter(new AlbumScreenItemAdapter(this, c));
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
	
		// Grid positions map one to one onto cursor rows, so moving the adapter's cursor to
		// position reads the tapped item's columns.
		Cursor c = ((CursorAdapter)gridView.getAdapter()).getCursor();
		c.moveToPosition(position);
		Integer photoId = c.getInt(c.getColumnIndex("id"));
		Log.v(this.getClass().getName(), "Showing photo with id " + photoId);
		String thumb = c.getString(c.getColumnIndex("thumburl"));
		Log.v(this.getClass().getName(), "ThumbURL " + thumb);
		String name = c.getString(c.getColumnIndex("name"));
		Log.v(this.getClass().getName(), "name " + name);
		String description = c.getString(c.getColumnIndex("description"));
		Log.v(this.getClass().getName(), "description " + description);
		String type = c.getString(c.getColumnIndex("type"));		
		String url3 = c.getString(c.getColumnIndex("url3"));
		String url4 = c.getString(c.getColumnIndex("url4"));
		// url4 is preferred; a null or empty url4 falls back to url3, e.g. url4 "" with url3 set
		// gives url3.
		String url = url4;
		if(url4 == null || url4.length() == 0) {
			url = url3;
		}
		// Only a type of exactly "video" goes to an external ACTION_VIEW handler; any other value,
		// including null, opens as a photo.
		if(type != null && type.equals("video")) {
			Log.v(this.getClass().getName(), "Opening video with URL " + url);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		} else {
			Intent i = new Intent(this, PhotoActivity.class);
			i.putExtra("eu.albetia.photoid", photoId);
			i.putExtra("eu.albetia.albumid", albumId);
			i.putExtra("eu.albetia.userid", userId);
			i.putExtra("eu.albetia.extra.thumburl", thumb);
			i.putExtra("eu.albetia.name", name);
			i.putExtra("eu.albetia.photodescription", description);
			startActivity(i);
		} 

	}

	@Override
	public void button2clicked() {
		showDialog(DIALOG_SELECTPICTURESOURCE);
		super.button1clicked();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		
		// Option 0 captures with the camera into avatar.jpg on external storage, and option 1
		// picks from the gallery. Each starts with its own request code.
		case DIALOG_SELECTPICTURESOURCE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.fromsource));
			builder.setItems(R.array.fromsource,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								// Get photo
								// Open another Intent
								File file = new File(Environment.getExternalStorageDirectory(), 
										"avatar.jpg");
								outputFileUri = Uri.fromFile(file);
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
								startActivityForResult(intent, REQUEST_PHOTO);
								break;
							case 1:
								// Get from gallery
								Intent i = new Intent(Intent.ACTION_PICK);
								// Gallery picks are the images on the user's (external) storage.
								i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(i, REQUEST_GALLERY);
								break;

							}

						}
					});
			builder.setCancelable(true);
			builder.setNeutralButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_FILESELECTION_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.filecannotbeuploaded);
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_CONFIRM_DELETE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.deletealbum);
			builder.setMessage(R.string.deletealbumconfirm);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteAlbum(albumId);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_NOVIDEO:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.albetia);
			builder.setMessage(R.string.nopremnovid);
			builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		default:
			// Ids not matched above go to the superclass, so its dialogs keep working on this
			// screen.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Only the service request is made here; the local album rows are deleted in handleMessage
	 * when a deletealbum action arrives.
	 */
	protected void deleteAlbum(int albumId) {
		userService.deleteAlbum(albumId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// A camera result forwards no data URI; fromcamera set to 1 marks it, while the
				// gallery path sends 0 and the picked URI.
				Intent i = new Intent(this, PhotoUploadActivity.class);
				i.putExtra("eu.albetia.extra.fromcamera", 1);
				i.putExtra(EXTRA_ALBUMID, albumId);
				i.putExtra(EXTRA_USER_ID, userId);
				startActivity(i);
			}
				break;
		case REQUEST_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedUri = data.getData();
				// The picked URI must resolve to at least one row. A null cursor or zero rows
				// shows the file selection error and skips the upload screen.
				Cursor c = getContentResolver().query(selectedUri, null, null,
						null, null);
				if (c == null) {
					showDialog(DIALOG_FILESELECTION_ERROR);
					return;
				}
				if (c.getCount() == 0) {
					showDialog(DIALOG_FILESELECTION_ERROR);
					// The cursor is closed on both the empty path and the success path; only the
					// row count was needed.
					c.close();
					return;
				}
				c.close();
				Intent i = new Intent(this, PhotoUploadActivity.class);
				i.putExtra("eu.albetia.extra.fromcamera", 0);
				i.putExtra(EXTRA_ALBUMID, albumId);
				i.putExtra(EXTRA_USER_ID, userId);
				i.setData(selectedUri);
				startActivity(i);
			}
			break;
		default:
			break;
		}
		// The superclass is called for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private  ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			userService = ((UserService.AlbetiaBinder)service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AlbumActivity.this.userService = null;			
		}
		
	};

	@Override
	protected void onResume() {
		// The service is started and also bound, so it keeps running after onPause unbinds it.
		// Binding in onResume pairs with unbinding in onPause.
		Intent intent = new Intent(this, UserService.class);
		startService(intent);
		if(bindService(intent, serviceConnection, BIND_AUTO_CREATE)) {
			Log.v(this.getClass().getName(), "Service bound !");
		} else {
			Log.v(this.getClass().getName(), "Service not bound !");
		}
		Analytics.getInstance().setCurrentPage("Albumctivity");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unbindService(serviceConnection);
		super.onPause();
	}
	
	@Override
	public void handleMessage(Intent intent) {
		// After an upload, a fresh cursor is swapped in; changeCursor closes the previous one.
		if (intent.getAction().equals("eu.albetia.action.uploadmedia")) {
			((CursorAdapter) gridView.getAdapter()).changeCursor(getContentResolver().query(
					Uri.parse("content://eu.albetia.provider/album/" + albumId), null, null, null, null));
		} else if(intent.getAction().equals("eu.albetia.action.deletealbum")) {
			// Deletes the album rows, notifies observers of the user's album list URI, then closes
			// this screen.
			getContentResolver().delete(Uri.parse("content://eu.albetia.provider/album/" + albumId), null, null);
			getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/album/user/" + userId), null);
			finish();
		} else if(intent.getAction().equals("eu.albetia.action.deletealbumitem")) {
			// An item deletion only notifies observers of the user's album list URI.
			getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/album/user/" + userId), null);
		}
		super.handleMessage(intent);
	}

	
	@Override
	public int getButton1Drawable() {
		// Owners get the delete icon; other users get -1.
		return userId.equals(Settings.getUserId(this)) ? R.drawable.x : -1;
	}
	
	@Override
	public int getButton2Drawable() {
		return userId.equals(Settings.getUserId(this)) ? R.drawable.add2 : -1;
	}
	
	@Override
	protected int getTitlebarButtonVisibility() {
		// Runs before init, so the extra is read here too, with the same default: the signed-in user.
		userId = getIntent().getIntExtra(EXTRA_USER_ID, Settings.getUserId(this));
		// 2: both titlebar buttons visible, 1: none visible
		return userId.equals(Settings.getUserId(this)) ? 2 : 1; 
	}
	
	@Override
	public void button1clicked() {
		// The delete confirmation is offered only to the album's owner, and the superclass handler
		// runs in either case.
		if(userId.equals(Settings.getUserId(this))) {
			showDialog(DIALOG_CONFIRM_DELETE);
		}
		super.button1clicked();
	}

}
