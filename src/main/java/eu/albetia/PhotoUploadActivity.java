/*
 * Lets the user choose an album, enter a title and description, and pass an image stream to a
 * bound UserService for upload. onCreate reads the image source and any prefilled text from the
 * launching intent, then fills the album spinner from a content-provider query for the current
 * user. onResume binds the service and onPause unbinds it, so userService is only set between
 * connection and pause, and send depends on it for uploadMedia. The send button is enabled only
 * while the title has non-whitespace text, and a failure to open the stream shows an error dialog
 * instead of finishing.
 */
package eu.albetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import eu.albetia.activities.logon.AlbetiaActivity;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.CursorUtil;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class PhotoUploadActivity extends AlbetiaActivity implements
		TextWatcher, AdapterView.OnItemSelectedListener {

	public static final String EXTRA_FROM_CAMERA = "eu.albetia.extra.fromcamera";
	public static final String EXTRA_SELECTED_URI = "eu.albetia.extra.selectedUri";
	public static final String EXTRA_ALBUMID = "eu.albetia.albumid";
	public static final String EXTRA_USER_ID = "eu.albetia.userid";
	public static final String EXTRA_TITLE = "eu.albetia.title";
	public static final String EXTRA_CONTENT = "eu.albetia.extra.content";
	public static final String EXTRA_UPLOAD_FAILED = "eu.albetia.extra.uploadsucceeded";
	/**
	 * Dialog id passed to showDialog, both after a failed send and at start when
	 * EXTRA_UPLOAD_FAILED is true, and matched in onCreateDialog.
	 */
	public static final int DIALOG_ERROR_UPLOADING = 25309;

	protected Integer userId = null;
	protected Integer albumId = null;
	protected String albumTitle = null;
	protected boolean fromCamera = false;
	protected Uri selectedUri = null;
	protected String title = null;
	protected String content = null;
	protected boolean uploadFailed = false;
	protected EditText editTextTitle = null;
	protected EditText editTextContent = null;
	protected Button buttonSend = null;
	protected String[] albums = null;
	protected String[] ids = null;

	protected UserService userService = null;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			userService = ((UserService.AlbetiaBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			userService = null;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		albumId = getIntent().getIntExtra(EXTRA_ALBUMID, -1);
		userId = Settings.getUserId(this);

		// The extra is read as an int: only the value 1 selects the camera file, and any other
		// value or a missing extra means false.
		fromCamera = getIntent().getIntExtra(EXTRA_FROM_CAMERA, 0) == 1;
		// A share with ACTION_SEND carries the image in EXTRA_STREAM, while other launches carry
		// it as the intent data; either way selectedUri may end up null, which send rejects.
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_SEND)) {
			selectedUri = (Uri) getIntent().getExtras().getParcelable(
					Intent.EXTRA_STREAM);
		} else {
			selectedUri = getIntent().getData();
		}
		Analytics.getInstance().trackPageView(
				PhotoUploadActivity.class.getSimpleName());

		title = getIntent().getStringExtra(EXTRA_TITLE);
		content = getIntent().getStringExtra(EXTRA_CONTENT);
		uploadFailed = getIntent().getBooleanExtra(EXTRA_UPLOAD_FAILED, false);

		// Intent values are read before this call, and the views are looked up only after it.
		super.onCreate(savedInstanceState);

		setTitle(R.string.uploadphoto);

		Log.v(getClass().getName(), "User id is " + userId);

		// The album list is queried per user, so userId is part of the content URI path.
		Cursor c = getContentResolver().query(
				Uri.parse("content://eu.albetia.provider/album/user/" + userId),
				null, null, null, null);
		// Names and ids come from the same cursor in the same row order, so spinner position i
		// matches ids[i], which onItemSelected depends on; rows with a null name show the noname
		// string.
		albums = CursorUtil.replaceNullStrings(CursorUtil
				.getStringArrayFromCursor(c, "name"), getString(R.string.noname));
		ids = CursorUtil.getStringArrayFromCursorAndClose(c, "id");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, albums);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner s = (Spinner) findViewById(R.id.spinnerAlbum);
		s.setAdapter(adapter);
		// The album the screen was opened for; a share names none and starts on the first.
		s.setSelection(Math.max(0, Arrays.asList(ids).indexOf(String.valueOf(albumId))));
		s.setOnItemSelectedListener(this);

		editTextTitle = (EditText) findViewById(R.id.editTextTitle);
		editTextContent = (EditText) findViewById(R.id.editTextDescription);

		if (title != null)
			editTextTitle.setText(title);
		if (content != null)
			editTextContent.setText(content);

		editTextTitle.addTextChangedListener(this);
		editTextContent.addTextChangedListener(this);

		buttonSend = (Button) findViewById(R.id.buttonSend);
		
		if(uploadFailed)
			showDialog(PhotoUploadActivity.DIALOG_ERROR_UPLOADING);

		// Sets the starting enabled state of the send button; the Editable argument is not used,
		// so null is accepted.
		afterTextChanged(null);
	}

	@Override
	protected List<String> getActionsToListenFor() {
		// We don't need to listen to anything
		return null;
	}

	@Override
	public int getButton1Drawable() {
		//We don't need a refresh gui
		return 0;
	}

	@Override
	public int getButton2Drawable() {
		//We don't need a revert button
		return 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.photouploadscreen;
	}

	@Override
	protected int getTitlebarButtonVisibility() {
		//All buttons are visible
		return 0;
	}

	public void send(View v) {
		if (fromCamera) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"avatar.jpg");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);

				uploadPhoto(fis);
			} catch (IOException e) {
				// The activity stays open after the error dialog so the user can try again.
				showDialog(DIALOG_ERROR_UPLOADING);
				e.printStackTrace();
				return;
			}
		} else {
			InputStream is = null;
			try {
				if (selectedUri == null
						|| !ContentResolver.SCHEME_CONTENT.equals(selectedUri
								.getScheme())) {
					throw new FileNotFoundException(String.valueOf(selectedUri));
				}
				is = getContentResolver().openInputStream(selectedUri);
				if (is == null) {
					throw new FileNotFoundException(selectedUri.toString());
				}
				uploadPhoto(is);
			} catch (IOException e) {
				showDialog(DIALOG_ERROR_UPLOADING);
				e.printStackTrace();
				return;
			}
		}
		// Reached only when uploadPhoto returned without an IOException on either branch.
		finish();
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage(
				PhotoUploadActivity.class.getSimpleName());
		// Bind to service
		Intent bindIntent = new Intent(this, UserService.class);
		// The service is started before it is bound, so it keeps running after onPause unbinds.
		startService(bindIntent);
		if (bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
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

	protected void uploadPhoto(InputStream is) {
		// albumId is the intent value, or the id from the last spinner selection; it stays -1 when
		// the intent gave none and no selection replaced it. The camera flag goes to the service
		// as 1 or 0.
		userService.uploadMedia(is, albumId, editTextTitle.getText()
				.toString(), editTextContent.getText().toString(), fromCamera ? 1
				: 0, selectedUri);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
		case DIALOG_ERROR_UPLOADING:
			// Create Alert Dialog with OK button
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.errorcouldnotuploadimage);
			builder.setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			result = builder.create();
			break;
		default:
			result = super.onCreateDialog(id);
		}

		return result;
	}

	public void afterTextChanged(Editable s) {
		// Only the title counts: "  " keeps the button disabled, while an empty description still
		// allows sending.
		if (editTextTitle.getText().toString().trim().length() > 0) {
			buttonSend.setEnabled(true);
		} else {
			buttonSend.setEnabled(false);
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Skips positions outside ids and null ids; a non-numeric id makes parseInt throw
		// NumberFormatException.
		if (ids != null && position < ids.length && ids[position] != null) {
			albumId = Integer.parseInt(ids[position]);
			Log.v(getClass().getName(), "Selected album: " + albumId);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}
}
