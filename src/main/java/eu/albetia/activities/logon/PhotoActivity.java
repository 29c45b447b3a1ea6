/*
 * Shows one photo from an album with its description and comment count, and lets the photo's owner
 * delete it. init reads the photo, album and user ids from the intent, queries the album's content
 * URI and registers PhotoObserver on it. loadScreenFromCursor then finds the row whose id equals
 * photoId and fetches a scaled image on a background thread. Any change to the album URI requeries
 * the cursor and redraws the screen. UserService is bound in onResume and unbound in onPause. The
 * owner's delete flows through a confirmation dialog to deleteAlbumItem, and the "deletealbumitem"
 * reply removes the local row, notifies the album URI and closes the screen.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.PostActivity;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.service.DrawableManager;
import eu.albetia.service.ImageDownloader;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This activity displays one photo.
 * 
 */
public class PhotoActivity extends AlbetiaActivity {

	/**
	 * Dialog id for the delete confirmation; onCreateDialog passes every other id to the
	 * superclass.
	 */
	private static final int DIALOG_CONFIRM_DELETE_FILE = 25469;
	// the intent data
	protected Integer photoId = null;
	/**
	 * Album id used to build the content URIs for the query, for the observer registration and for
	 * notifyChange after a delete; -1 when the extra is missing.
	 */
	protected Integer albumId = null;
	/**
	 * Compared with Settings.getUserId to decide whether the viewer owns the photo;
	 * getTitlebarButtonVisibility reloads it from the intent.
	 */
	protected Integer userId = null;
	protected String thumbUrl = null;
	protected String picName = null;
	protected String picDescription = null;
	/**
	 * Album rows from the provider; PhotoObserver replaces it with a fresh query if it is null or
	 * closed.
	 */
	protected Cursor imageAlbumCursor = null;
	protected TextView descriptionView = null;
	protected ImageView imageView = null;
	protected Button buttonViewComments = null;
	protected Button buttonPostComment = null;
	/**
	 * Null until the connection callback runs, and again after onPause unbinds.
	 */
	protected UserService userService = null;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			userService = ((UserService.AlbetiaBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			userService = null;
		}
	};

	/**
	 * Only logs the item count extra (-1 when absent); registered at the end of init and
	 * unregistered in onDestroy.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(getClass().getName(),
					"Received an intent ! Counter: "
							+ intent.getIntExtra("eu.albetia.extra.itemcount", -1));
		}

	};

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		// Missing extras default to -1, so loadScreenFromCursor then matches only a row whose id
		// is -1.
		photoId = getIntent().getIntExtra("eu.albetia.photoid", -1);
		albumId = getIntent().getIntExtra("eu.albetia.albumid", -1);
		userId = getIntent().getIntExtra("eu.albetia.userid", -1);
		thumbUrl = getIntent().getStringExtra("eu.albetia.extra.thumburl");
		picDescription = getIntent().getStringExtra(
				"eu.albetia.photodescription");
		picName = getIntent().getStringExtra("eu.albetia.name");
		Log.v(this.getClass().getName(), "in photo");
		Log.v(this.getClass().getName(), "EXTRA_PHOTOID "
				+ photoId + " EXTRA_ALBUMID " + albumId + "EXTRA_USER_ID"
				+ userId + "EXTRA_THUMBURL" + thumbUrl);
		setTitle(picName);

		imageAlbumCursor = getContentResolver().query(
				Uri.parse("content://eu.albetia.provider/album/" + albumId),
				null, null, null, null);
		// notifyForDescendants is true, so a change on any URI below this album path also triggers
		// PhotoObserver.
		getContentResolver().registerContentObserver(
				Uri.parse("content://eu.albetia.provider/album/" + albumId),
				true, photoObserver);

		imageView = ((ImageView) findViewById(R.id.imageViewPhoto));
		// The first load runs before buttonViewComments is assigned below, so loadScreenFromCursor
		// looks that button up itself.
		loadScreenFromCursor();
		descriptionView = (TextView) findViewById(R.id.imageDescription);
		// A null description, or one starting with a newline followed by three spaces, becomes ""
		// and its view starts hidden; tapping the photo can still reveal the empty view.
		if (picDescription == null || picDescription.startsWith("\n   ")) {
			picDescription = "";
			descriptionView.setVisibility(View.GONE);
		}
		descriptionView.setText(picDescription);

		// Taps on the description or on the photo both toggle the description's visibility in
		// onClick.
		descriptionView.setOnClickListener(this);
		imageView.setOnClickListener(this);
		buttonViewComments = (Button) findViewById(R.id.buttonViewComments);
		buttonViewComments.setOnClickListener(this);
		buttonPostComment = (Button) findViewById(R.id.buttonPost);
		buttonPostComment.setOnClickListener(this);
		registerReceiver(receiver, new IntentFilter(
				"eu.albetia.action.loadphoto"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("PhotoActivity");
	}

	protected void deletePic(int picId) {
		// The result does not come back here; the service's "deletealbumitem" broadcast reaches
		// handleMessage.
		userService.deleteAlbumItem(picId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CONFIRM_DELETE_FILE:
			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder.setTitle(R.string.deletepic);
			deleteBuilder.setMessage(R.string.deletepicconfirm);

			deleteBuilder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirming only asks the service to delete, and the activity stays
							// open until the reply arrives.
							deletePic(photoId);
							dialog.dismiss();
						}
					});
			deleteBuilder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = deleteBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		// The service is bound on every resume and unbound on every pause, so this screen holds it
		// only while in the foreground; startService keeps it alive between bindings.
		Intent bindIntent = new Intent(this, UserService.class);
		startService(bindIntent);
		// A failed bind is only logged, so userService stays null and a delete request cannot be
		// made.
		if (bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE)) {
			Log.v(this.getClass().getName(), "Service bound !");
		} else {
			Log.v(this.getClass().getName(),
					"Service not bound !");
		}
		Analytics.getInstance().setCurrentPage("PhotoActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		unbindService(serviceConnection);
		super.onPause();
	}

	protected void loadScreenFromCursor() {
		// With a null or closed cursor, or no row matching photoId, the screen keeps its previous
		// contents.
		if (imageAlbumCursor != null && !imageAlbumCursor.isClosed()) {
			imageAlbumCursor.moveToFirst();
			while (!imageAlbumCursor.isAfterLast()) {
				Log
						.v(this.getClass().getName(),
								imageAlbumCursor
										.getInt(imageAlbumCursor
												.getColumnIndex("id"))
										+ " : " + photoId);
				// photoId is unboxed here, so the comparison is numeric.
				if (imageAlbumCursor.getInt(imageAlbumCursor
						.getColumnIndex("id")) == photoId) {
					String url = imageAlbumCursor.getString(imageAlbumCursor
							.getColumnIndex("url"));
					// The requested size is 640 by 480 times the R.dimen.unit dimension in pixels,
					// rounded and then passed through ImageDownloader.scale. For example, a unit
					// of 1.5 px gives round(960.0) = 960 for the width and 720 for the height
					// before scaling.
					String generatedUrl = ImageDownloader.generateUrl(
							"http://api.photoservice.example/media/thumb", "width",
							ImageDownloader.scale(this,
									(
											Math.round(640
													* getBaseContext()
															.getResources()
															.getDimension(
																	R.dimen.unit))
											) + ""), "height",
							ImageDownloader.scale(
									this,
									(Math.round(480
											* getBaseContext().getResources()
													.getDimension(R.dimen.unit)))
											+ ""),
							"alpha", "1.0000", "url", url);
					ImageDownloader.generateUrl(
							"http://api.photoservice.example/media/thumb", "width",
							(
									Math.round(80
											* getBaseContext().getResources()
													.getDimension(R.dimen.unit))
									)
											+ "", "height",
							(
									Math.round(80
											* getBaseContext().getResources()
													.getDimension(R.dimen.unit))
									)
											+ "", "alpha", "1.0000", "url",
							thumbUrl);
					Log.v(this.getClass().getName(),
							"Downloading from url " + generatedUrl);
					// The button label gets the count appended, such as "(3)" for three comments.
					Integer nrOfComments = imageAlbumCursor
							.getInt(imageAlbumCursor
									.getColumnIndex("commentcount"));
					// This lookup is needed because the first call comes from init before the
					// field is set; the null check covers a layout without the button.
					buttonViewComments = (Button) findViewById(R.id.buttonViewComments);
					if (buttonViewComments != null) {
						buttonViewComments.setText(getString(R.string.viewcomments)
								+ " (" + nrOfComments + ")");
					}
					// A new DrawableManager is made on each load; it fetches the image off the
					// main thread and puts it into imageView.
					DrawableManager dManager = new DrawableManager(this);
					dManager.fetchDrawableOnThread(generatedUrl, imageView);
					// Stops at the first row with a matching id.
					break;
				}
				imageAlbumCursor.moveToNext();
			}
		}
	}

	@Override
	public void handleMessage(Intent intent) {
		if (intent.getAction().equals("eu.albetia.action.deletealbumitem")) {
			// Once the service confirms the delete, the local row is removed through the
			// album-file URI. The album URI is then notified so its observers, including this
			// activity's own, refresh before the screen closes.
			getContentResolver().delete(
							Uri.parse("content://eu.albetia.provider/album/file/" + photoId),
							null, null);
			getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/album/" + albumId),
					null);
			finish();
		}
		// Every message, handled here or not, also goes to the superclass.
		super.handleMessage(intent);
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> retValue = new ArrayList<String>();
		retValue.add("eu.albetia.action.deletealbumitem");
		return retValue;
	}

	@Override
	public int getLayoutId() {
		return R.layout.photoscreen;
	}

	@Override
	protected void onDestroy() {
		if (imageAlbumCursor != null && !imageAlbumCursor.isClosed()) {
			imageAlbumCursor.close();
		}
		getContentResolver().unregisterContentObserver(photoObserver);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonViewComments:
			// Passes the photo's full context on so the comment list can show the same photo
			// details.
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("eu.albetia.type", CommentListActivity.TYPE_PHOTO);
			intent.putExtra("eu.albetia.photoid", photoId);
			intent.putExtra("eu.albetia.extra.thumburl", thumbUrl);
			intent.putExtra("eu.albetia.title", picName);
			intent.putExtra("eu.albetia.albumid", albumId);
			intent.putExtra("eu.albetia.userid", userId);
			intent.putExtra("eu.albetia.photodescription", picDescription);
			startActivity(intent);
			break;
		case R.id.buttonPost:
			Intent postActivityIntent = new Intent(this, PostActivity.class);
			postActivityIntent.putExtra("eu.albetia.posttype", PostActivity.TYPE_POSTCOMMENTONPHOTO);
			postActivityIntent.putExtra("eu.albetia.photoid", photoId);
			startActivity(postActivityIntent);
			break;
		case R.id.imageDescription:
		case R.id.imageViewPhoto:
			// The view is shown again from either GONE or INVISIBLE, and hidden when VISIBLE.
			if (descriptionView.getVisibility() == View.VISIBLE) {
				descriptionView.setVisibility(View.GONE);
			} else {
				if (descriptionView.getVisibility() == View.GONE
						|| descriptionView.getVisibility() == View.INVISIBLE) {
					descriptionView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		// The superclass sees every click, including those handled above.
		super.onClick(v);
	}

	@Override
	public int getButton2Drawable() {
		return R.drawable.refresh;
	}

	@Override
	public int getButton1Drawable() {
		// The owner's first title-bar button uses R.drawable.x and everyone else's uses refresh,
		// matching button1clicked, which offers deletion only to the owner.
		return (userId.equals(Settings.getUserId(this))) ? R.drawable.x
				: R.drawable.refresh;
	}

	@Override
	protected int getTitlebarButtonVisibility() {
		// userId is reloaded from the intent so the check works even if this is called before init
		// has run.
		userId = getIntent()
				.getIntExtra("eu.albetia.userid", -1);
		return (userId.equals(Settings.getUserId(this))) ? 2
				: 1;

	}

	@Override
	public void button1clicked() {
		// Non-owners get no dialog; the click still reaches the superclass.
		if (userId.equals(Settings.getUserId(this))) {
			showDialog(DIALOG_CONFIRM_DELETE_FILE);
		}
		super.button1clicked();
	}

	protected class PhotoObserver extends ContentObserver {
		public PhotoObserver() {
			// The Handler is created while the activity is constructed, on the main thread, so
			// onChange runs there and may touch views.
			super(new Handler());
		}

		@Override
		public void onChange(boolean self) {
			// The cursor is reopened if onDestroy or the provider closed it, then requeried so the
			// redraw reads current rows.
			if (imageAlbumCursor == null || imageAlbumCursor.isClosed()) {
				imageAlbumCursor = getContentResolver()
						.query(
								Uri.parse("content://eu.albetia.provider/album/" + albumId),
								AlbetiaProvider.NOREQUEST, null, null, null);
			}
			imageAlbumCursor.requery();
			loadScreenFromCursor();
			super.onChange(self);
		}
	}

	/**
	 * Created with the activity so it exists before init registers it and onDestroy unregisters
	 * it.
	 */
	protected PhotoObserver photoObserver = new PhotoObserver();

}
