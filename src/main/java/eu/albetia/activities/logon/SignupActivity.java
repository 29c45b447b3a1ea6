/*
 * Runs the sign-up screen: it collects account details, checks them, and hands them to a bound
 * UserService for registration. onCreate binds the service, fills the form from Intent extras and
 * wires the checkboxes and the league, team and language spinners. A signup click validates the
 * fields, sets requestSent, locks the form through enableFields and calls userService.register.
 * The outcome comes back through handleMessage, which shows the success dialog, or through
 * handleError, which clears requestSent and unlocks the form.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class SignupActivity extends AlbetiaActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Guards against sending the registration twice; set just before register is called and
	 * cleared only by handleError, and every call to enableFields reads it.
	 */
	private boolean requestSent = false;

	private UserService userService;

	private EditText userNameField;

	private EditText emailField;

	private EditText firstNameField;

	private EditText lastNameField;

	private EditText passwordField;

	private RadioGroup genderGroup;

	private RadioButton radioButtonMale;

	private RadioButton radioButtonFemale;

	private TextView birthDateField;

	private Button buttonBirthDate;

	private CheckBox checkBoxTerms;

	private CheckBox checkBoxSocio;

	private Spinner leagueSpinner;

	private EditText mobilePhoneField;

	private Spinner teamSpinner;

	private Spinner languageSpinner;

	private EditText socioPart1;

	private EditText socioPart2;

	private TextView socioTitle;

	private TextView socioSubtitle;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; they need only differ from each
	 * other within this activity.
	 */
	private static final int DIALOG_PICK_BIRTHDATE = 25301;

	private static final int DIALOG_OK = 25302;

	private static final int DIALOG_SOCIOPART1_INCORRECT = 25303;

	private static final int DIALOG_SOCIOPART2_INCORRECT = 25304;

	private static final int DIALOG_SOCIO_INCORRECT = 25305;

	private static final int DIALOG_SIGNUP_SUCCES = 25306;

	private static final int DIALOG_FIRSTNAME_EMPTY = 25307;

	private static final int DIALOG_LASTNAME_EMPTY = 25308;

	private Button signupButton;

	/**
	 * Defaults to the current date, so the first date picker opens on today.
	 */
	private Date birthDate = new Date();

	/**
	 * gender, mobileNbr and the two Facebook values are copied from Intent extras in onCreate and
	 * passed unchanged to register; the form never edits them.
	 */
	private String gender = null;

	private String facebookId = null;

	private String facebookToken = null;

	private String mobileNbr = null;

	private Date birthday = null;

	/**
	 * Display names shown in languageSpinner; entry i must match languageIds[i], because onClick
	 * maps the selected position through languageIds, so both arrays must keep the same order and
	 * length (seven each).
	 */
	private static final String[] languages = new String[] { "Deutsch",
			"English", "Espa\u221a\u00b1ol", "Fran\u221a\u00dfais", "Italiano", "Nederlands",
			"Portugu\u221a\u2122s" };

	private String[] languageIds = new String[] { "de", "en", "es", "fr", "it",
			"nl", "pt" };

	/**
	 * userService is set only once the binding connects, so register in onClick relies on the
	 * connection having completed before the user taps signup.
	 */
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

	private DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			Log.v(getClass().getName(), "Setting date " + year + "-" + month
					+ "-" + day);
			// The deprecated Date constructor takes years since 1900 and a zero-based month, as
			// DatePicker reports it; picking 14 March 1990 gives year 1990, month 2, day 14, so
			// new Date(90, 2, 14), shown as "14/3/1990".
			birthDate = new Date(year - 1900, month, day);
			birthDateField.setText(birthDate.getDate() + "/"
					+ (birthDate.getMonth() + 1) + "/"
					+ (birthDate.getYear() + 1900));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signupscreen);
		final Intent bindIntent = new Intent(this, UserService.class);

		// The service is started as well as bound, so its lifetime is not tied only to this
		// binding, which onDestroy releases.
		startService(bindIntent);
		bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
		Analytics.getInstance().startTracker(this);
		Analytics.getInstance().trackPageView("signupActivity");

		setTitle(getString(R.string.signup));
		userNameField = (EditText) findViewById(R.id.editTextUsername);
		passwordField = (EditText) findViewById(R.id.editTextPassword);
		emailField = (EditText) findViewById(R.id.editTextEmail);

		firstNameField = (EditText) findViewById(R.id.editTextFirstname);
		lastNameField = (EditText) findViewById(R.id.editTextLastname);		
		socioPart1 = (EditText) findViewById(R.id.editTextMembercard);
		socioPart2 = (EditText) findViewById(R.id.editTextMembercardOptional);
		socioTitle = (TextView) findViewById(R.id.textViewSocioNr);
		socioSubtitle = (TextView) findViewById(R.id.textViewSocioexpl);

		userNameField.setText(getIntent().getStringExtra(
				"eu.albetia.name"));
		emailField.setText(getIntent().getStringExtra("eu.albetia.email"));
		firstNameField.setText(getIntent().getStringExtra(
				"eu.albetia.firstname"));
		lastNameField.setText(getIntent().getStringExtra(
				"eu.albetia.lastname"));
		
		gender = getIntent().getStringExtra("eu.albetia.gender");		
		mobileNbr = getIntent().getStringExtra("eu.albetia.mobilephone");	
		facebookId = getIntent().getStringExtra("eu.albetia.facebookid");
		facebookToken = getIntent().getStringExtra("eu.albetia.facebooktoken");
		
		// Only when the caller asks for it is a random password prefilled; otherwise the user
		// types one.
		boolean needsPassword = getIntent().getBooleanExtra("eu.albetia.needspassword", false);
		if(needsPassword){
			passwordField.setText(generatePassword());
		}
		
		signupButton = (Button) findViewById(R.id.buttonSignup);
		signupButton.setOnClickListener(this);
		checkBoxTerms = (CheckBox) findViewById(R.id.check2);

		String text = String.format(getString(R.string.signupdisclamer),
				getString(R.string.app_name));
		checkBoxTerms.setText(text);
		Pattern pattern = Pattern
				.compile(getString(R.string.termsandconditions));
		Linkify.addLinks(checkBoxTerms, Linkify.WEB_URLS);
		// Shows the disclaimer, formatted with the app name, followed by an HTML anchor to the
		// terms URL.
		checkBoxTerms.setText(Html.fromHtml(text + " <a href='"
				+ getString(R.string.termsandconditionsurl) + "'>"
				+ getString(R.string.termsandconditions) + "</a>"));
		checkBoxTerms.setOnClickListener(this);
		checkBoxSocio = (CheckBox) findViewById(R.id.check1);
		checkBoxSocio.setOnClickListener(this);

		// Sets the initial state the same way the check2 and check1 branches of onClick do; both
		// places must stay in sync.
		if (checkBoxTerms.isChecked()) {
			signupButton.setEnabled(true);
			signupButton.setClickable(true);
		} else {
			signupButton.setEnabled(false);
			signupButton.setClickable(false);
		}
		if (checkBoxSocio.isChecked()) {
			socioPart1.setEnabled(true);
			socioPart2.setEnabled(true);
		} else {
			socioPart1.setText("");
			socioPart2.setText("");
			socioPart1.setEnabled(false);
			socioPart2.setEnabled(false);
		}

		// The "NO" flag hides the whole membership section; the socio fields then stay empty and
		// are sent as empty strings.
		if (getString(R.string.hasSocio).equals("NO")) {
			checkBoxSocio.setVisibility(View.GONE);
			socioPart1.setVisibility(View.GONE);
			socioPart2.setVisibility(View.GONE);
			socioSubtitle.setVisibility(View.GONE);
			socioTitle.setVisibility(View.GONE);
		}
		
		// With club choice hidden, onClick ignores the spinners and uses the language resource and
		// the team id from Settings.
		if (getString(R.string.hasClubChoice).equals("NO")) {
			LinearLayout teamSelectionSubview = (LinearLayout) findViewById(R.id.teamSelectionSubview);
			teamSelectionSubview.setVisibility(View.GONE);
		}
		
		leagueSpinner = (Spinner) findViewById(R.id.leagueSpinner);
		leagueSpinner.setOnItemSelectedListener(this);
		teamSpinner = (Spinner) findViewById(R.id.teamSpinner);

		// managedQuery ties the cursor to the activity lifecycle; SimpleCursorAdapter needs an _id
		// column and here shows the "name" column.
		Cursor cur = managedQuery(Uri
				.parse("content://eu.albetia.provider/league/registerable"),
				null, null, null, null);
		SimpleCursorAdapter leagueAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cur,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		leagueAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		leagueSpinner.setAdapter(leagueAdapter);

		languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, languages);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(adapter);

	}
	
	/**
	 * Draws six characters, each picked uniformly by SecureRandom from the 62 letters and digits
	 * in chars, and returns what stringBuffer collected.
	 */
	private String generatePassword(){
		String chars = new String("G12HIJdefgPQRSTUVWXYZabc56hijklmnopqAB78CDEF0KLMNO3rstu4vwxyz9");
		StringBuffer stringBuffer = new StringBuffer();
		SecureRandom rnd = new SecureRandom();
		String  password = null;
		for (int i = 1; i <= 6; i++) {
			int index = rnd.nextInt(chars.length());
			password +=chars.charAt(index);
			stringBuffer.append(chars.charAt(index));			
			}
		return stringBuffer.toString();
		
	}

	@Override
	protected void onDestroy() {
		// Unbinds the connection made in onCreate; the tracker started there is stopped here too.
		unbindService(serviceConnection);
		Analytics.getInstance().stopTracker();
		super.onDestroy();
	}

	/**
	 * Locks every input while a request is pending and unlocks them otherwise; the validation
	 * dialogs call it after dismissal, when requestSent is still false, so the form stays
	 * editable.
	 */
	public void enableFields() {
		userNameField.setEnabled(!requestSent);
		passwordField.setEnabled(!requestSent);
		emailField.setEnabled(!requestSent);
		firstNameField.setEnabled(!requestSent);
		lastNameField.setEnabled(!requestSent);
		signupButton.setEnabled(!requestSent);
		socioPart1.setEnabled(!requestSent);
		socioPart2.setEnabled(!requestSent);
		checkBoxSocio.setEnabled(!requestSent);
		checkBoxTerms.setEnabled(!requestSent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonSignup) {
			if (!requestSent) {

				if (checkBoxSocio.isChecked()) {

					// The first part must be exactly six characters that parseInt accepts:
					// "123456" passes, while "12345" and "12a456" open the error dialog.
					if (socioPart1.getText().toString().length() != 6
							|| !isIntNumber(socioPart1.getText().toString())) {
						showDialog(DIALOG_SOCIO_INCORRECT);
						return;
					} else {
						Log.v(getClass().getName(),
								"testikels " + socioPart2.getText().toString());
						// The optional second part may be empty, or else at most two parseable
						// characters: "" and "7" pass, "123" and "ab" fail.
						if (!socioPart2.getText().toString().equals("") && 
								(socioPart2.getText().toString().length() > 2 || 
									!isIntNumber(socioPart2.getText().toString())
								) ) {
							showDialog(DIALOG_SOCIO_INCORRECT);
							return;
						}

					}
				}
				if(firstNameField.getText().toString().equals("")){
					showDialog(DIALOG_FIRSTNAME_EMPTY);
					return;
				}
				if(lastNameField.getText().toString().equals("")){
					showDialog(DIALOG_LASTNAME_EMPTY);
					return;
				}

				// These defaults are used when club choice is off, or when no team has been
				// selected yet.
				String language = getString(R.string.language);
				String teamId = Settings.getTeamId(getApplicationContext());
				Log.v("teste", "hasClubChoice"+getString(R.string.hasClubChoice));
				if(getString(R.string.hasClubChoice).equals("YES")){
					// Position 1 in the spinner gives languageIds[1], "en".
					language = languageIds[languageSpinner
							.getSelectedItemPosition()];
					Log.v("teste", "test"+language);
					// teamSpinner gets its teams in onItemSelected, once a league has been
					// selected; until then it has no selected item.
					Cursor c = (Cursor) teamSpinner.getSelectedItem();

					if (c != null) {
						teamId = c.getString(c.getColumnIndex("id"));
						Log.v("teste", "teamid"+teamId);
					}
				}
				
				// Set before the call so a second tap cannot send again while the first request is
				// still pending.
				requestSent = true;
				enableFields();
				userService.register(
						userNameField.getText().toString(),
						passwordField.getText().toString(), emailField
								.getText().toString(), teamId, language,
						firstNameField.getText().toString(), lastNameField
								.getText().toString(), gender,
						mobileNbr, birthday, socioPart1.getText()
								.toString(),
						socioPart2.getText().toString(), 
						facebookId, facebookToken);
			}
		} else if (v.getId() == R.id.buttonBirthdate
				|| v.getId() == R.id.textViewBirthdate) {
			// Opens the picker built in onCreateDialog; Android builds a dialog only once per id,
			// so its start date is whatever birthDate held the first time.
			showDialog(DIALOG_PICK_BIRTHDATE);
		} else if (v.getId() == R.id.check2) {
			if (checkBoxTerms.isChecked()) {
				signupButton.setEnabled(true);
				signupButton.setClickable(true);
			} else {
				signupButton.setEnabled(false);
				signupButton.setClickable(false);
			}

		} else if (v.getId() == R.id.check1) {
			if (checkBoxSocio.isChecked()) {
				socioPart1.setEnabled(true);
				socioPart2.setEnabled(true);
			} else {
				socioPart1.setText("");
				socioPart2.setText("");
				socioPart1.setEnabled(false);
				socioPart2.setEnabled(false);
			}
		}
	}

	/**
	 * True exactly when Integer.parseInt succeeds, so the empty string and values outside the int
	 * range return false.
	 */
	public boolean isIntNumber(String num) {

		try {
			Integer.parseInt(num);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Called by showDialog the first time each id is shown; the error dialogs call enableFields on
	 * close, and the success dialog ends the screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PICK_BIRTHDATE:

			dialog = new DatePickerDialog(this, dateSet, birthDate.getYear()
					+ 1900, birthDate.getMonth(), birthDate.getDate());
			break;
		case DIALOG_OK:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.signupok)).setMessage(
					getString(R.string.signupconfirm)).setCancelable(false)
					.setPositiveButton(
							getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dismissDialog(DIALOG_OK);
									finish();

								}
							}).create();
			break;
		case DIALOG_SOCIO_INCORRECT:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.albetia)).setMessage(
					getString(R.string.invalidsocio)).setCancelable(false)
					.setPositiveButton(
							getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dismissDialog(DIALOG_SOCIO_INCORRECT);
									enableFields();

								}
							}).create();
			break;
		case DIALOG_SIGNUP_SUCCES:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.albetia)).setMessage(
					getString(R.string.succesfulRegistered)).setCancelable(false)
					.setPositiveButton(
							getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dismissDialog(DIALOG_SIGNUP_SUCCES);
									Intent i = new Intent();
									// Announces the new account with this broadcast action before
									// the screen closes.
									i.setAction("eu.albetia.action.facebooklogin");
									sendBroadcast(i);
									finish();								

								}
							}).create();
			break;
		case DIALOG_FIRSTNAME_EMPTY:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.albetia)).setMessage(
					getString(R.string.emptyfirstname)).setCancelable(false)
					.setPositiveButton(
							getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dismissDialog(DIALOG_FIRSTNAME_EMPTY);
									enableFields();		
								}
							}).create();
			break;
		case DIALOG_LASTNAME_EMPTY:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.albetia)).setMessage(
					getString(R.string.emptylastname)).setCancelable(false)
					.setPositiveButton(
							getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dismissDialog(DIALOG_LASTNAME_EMPTY);
									enableFields();		

								}
							}).create();
			break;
		default:
			// Ids not handled here go to the superclass.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected List<String> getActionsToListenFor() {
		// The one action handleMessage turns into the success dialog.
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.signup");
		return actions;
	}

	@Override
	public int getLayoutId() {
		return R.layout.signupscreen;
	}

	@Override
	public void handleMessage(Intent intent) {
		Log.v(getClass().getName(), intent.getAction().toString());
		// Only the signup action gets the success dialog; every intent is still passed to super.
		if (intent.getAction().equals("eu.albetia.signup")) {
			showDialog(DIALOG_SIGNUP_SUCCES);
		}
		super.handleMessage(intent);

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
	public void handleError(Intent intent) {
		// Clears the pending flag so the user can fix the form and send it again.
		requestSent = false;
		enableFields();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Reads leagueSpinner directly rather than the callback arguments; only that spinner has
		// this listener.
		Cursor c = (Cursor) leagueSpinner.getSelectedItem();

		if (c != null) {
			teamSpinner = (Spinner) findViewById(R.id.teamSpinner);

			Cursor teamCursor = managedQuery(
					Uri.parse("content://eu.albetia.provider/team/"
							+ c.getString(c.getColumnIndex("id"))), null, null,
					null, null);

			SimpleCursorAdapter teamAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item, teamCursor,
					new String[] { "name" },
					new int[] { android.R.id.text1 });
			teamAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			teamSpinner.setAdapter(teamAdapter);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the feedback item with id 4 only if the menu does not already have it, so repeated
		// calls do not duplicate it.
		if (menu.findItem(4) == null) {
			menu.add(0, 4, 0,
					R.string.feedback).setIcon(R.drawable.ic_menu_feedback);
		}
		return true;
	}

}
