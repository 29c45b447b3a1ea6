/*
 * Lets the user ask for a password-recovery email for an address, prefilled from the default
 * shared preference "email". The activity binds to UserService and keeps the recover button
 * disabled until the service is connected and the field holds non-blank text. A click sets
 * requestSent, disables the field and the button, and calls forgotPassword. The reply comes back
 * through handleMessage for the "eu.albetia.forgotpassword" action that getActionsToListenFor
 * registers. That reply clears the flag, re-enables the widgets and shows either the success
 * dialog, whose close button also finishes the activity, or an error dialog.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.albetia.service.UserService;
import eu.albetia.tb.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordRecoveryActivity extends AlbetiaActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Id of the success dialog; its close button dismisses it and then finishes the activity, so
	 * recovery ends there.
	 */
	private static final int DIALOG_OK = 0;
	private EditText emailField;
	private Button recoverButton;
	private UserService userService;
	/**
	 * True from a click until the service answers, either through handleMessage or handleError;
	 * enableFields derives both widgets' enabled state from it.
	 */
	private boolean requestSent = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			userService = ((UserService.AlbetiaBinder) service).getService();
			// Text typed before the connection existed left the button disabled, so the check runs
			// again now that the service is available.
			afterTextChanged(null);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			userService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.recoverpassword));
		Intent bindIntent = new Intent(this, UserService.class);
		// The service is started as well as bound, so unbindService in onDestroy does not by
		// itself end it.
		startService(bindIntent);
		bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
		emailField = (EditText) findViewById(R.id.editTextEmail);
		recoverButton = (Button) findViewById(R.id.buttonRecoverPassword);
		recoverButton.setOnClickListener(this);
		// Init the email field
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		emailField.setText(prefs.getString("email", ""));
		emailField.addTextChangedListener(this);
		// userService is still null here because the connection callback arrives later on the main
		// thread, so the button always starts disabled.
		afterTextChanged(null);
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A second click while a request is pending is ignored, so the service gets one
		// forgotPassword call per reply.
		if (!requestSent) {
			requestSent = true;
			enableFields();
			userService.forgotPassword(emailField.getText().toString());
		}
	}

	/**
	 * Both widgets are disabled while a request is outstanding and enabled again once requestSent
	 * is cleared.
	 */
	private void enableFields() {
		emailField.setEnabled(!requestSent);
		recoverButton.setEnabled(!requestSent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_OK:
			dialog = new AlertDialog.Builder(PasswordRecoveryActivity.this)
					.setTitle(R.string.recoverpassword)
					.setMessage(R.string.passwordEmailSend).setCancelable(true)
					.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_OK);
							finish();
						}
					}).create();
			break;
		// The error dialog's message comes from messageBundle. It is closed with removeDialog
		// rather than dismissDialog, so Android discards the cached dialog and the next error
		// builds it again with its current description.
		case 90901:
			dialog = new AlertDialog.Builder(PasswordRecoveryActivity.this)
					.setTitle(R.string.albetia)
					.setMessage(messageBundle.getString("eu.albetia.error.description"))
					.setCancelable(true)
					.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(90901);
						}
					}).create();
			break;
		}
		return dialog;
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> retValue = new ArrayList<String>();
		retValue.add("eu.albetia.forgotpassword");
		return retValue;
	}

	@Override
	public int getLayoutId() {
		return R.layout.passwordrecoveryscreen;
	}

	@Override
	public void handleMessage(Intent intent) {
		// The flag is reset and the widgets re-enabled before the dialog is chosen by the boolean
		// "eu.albetia.error" extra, which is false when absent.
		if (intent.getAction().equals("eu.albetia.forgotpassword")) {
			requestSent = false;
			enableFields();
			if (intent.getBooleanExtra("eu.albetia.error", false)) {
				showDialog(90901);
			} else {
				showDialog(DIALOG_OK);
			}
		}
		super.handleMessage(intent);
	}

	@Override
	public void handleError(Intent intent) {
		// A failed request unlocks the form so the user can send it again.
		requestSent = false;
		enableFields();
	}

	@Override
	public int getButton1Drawable() {
		return -1;
	}

	@Override
	public int getButton2Drawable() {
		return -1;
	}

	@Override
	protected int getTitlebarButtonVisibility() {
		return 1;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only input counts as empty, so the button stays disabled; so does a service
		// that is not connected yet (onServiceConnected calls this again).
		if (userService != null && emailField.getText().toString().trim().length() > 0) {
			recoverButton.setEnabled(true);
		} else {
			recoverButton.setEnabled(false);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 4 is added only if the menu does not already contain it, so repeated calls do
		// not duplicate the feedback entry.
		if (menu.findItem(4) == null) {
			menu.add(Menu.NONE, 4, Menu.NONE, R.string.feedback)
					.setIcon(R.drawable.ic_menu_feedback);
		}
		return true;
	}
}
