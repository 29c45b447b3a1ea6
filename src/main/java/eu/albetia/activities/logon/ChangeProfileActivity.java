/*
 * Shows the signed-in user's profile for editing and keeps it in step with the profile content
 * provider. onCreate maps field ids to column names, looks up the widgets, opens a cursor on the
 * profile URI for the user id from Settings, and calls fillScreen to copy the row into the fields.
 * Later broadcasts on the reload action either refill the screen from a requeried cursor or open
 * an error dialog. The widgets, the cursor c, birthDate, isMale and messageBundle are shared by
 * the listeners, the dialogs and fillScreen. The activity registers itself with its
 * MyProfileActivity parent at creation.
 */
package eu.albetia.activities.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import eu.albetia.MyProfileActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChangeProfileActivity
	extends Activity
	implements RadioGroup.OnCheckedChangeListener, View.OnClickListener 
{
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_FEEDBACK = 1;
	private static final int DIALOG_DATE = 25301;

	public TextView editTextTeam;
	public EditText editTextEmail;
	public EditText editTextFirstName;
	public EditText editTextLastName;
	public EditText editTextMembercard;
	public EditText editTextMembercardOptional;
	public EditText editTextMobilePhone;

	public RadioButton radioButtonMale;
	public RadioButton radioButtonFemale;
	public RadioGroup radioGroupGender;
	public Button buttonBirthdate;
	public CheckBox checkBoxSocio;

	// static for better code readability.
	public static final boolean MALE = true;
	public static final boolean FEMALE = !MALE;
	protected Cursor c = null;
	protected Integer userId = null;
	/**
	 * Maps an EditText view id to the cursor column whose text fillScreen copies into it; it must
	 * be filled before the first fillScreen call.
	 */
	protected Map<Integer, String> valueMapping = null;
	/**
	 * Holds the error text that onCreateDialog reads for DIALOG_ERROR, so it must be set before
	 * that dialog is shown.
	 */
	protected Bundle messageBundle = null;
	/**
	 * An error broadcast stores its description and shows the error dialog; any other broadcast
	 * reloads the profile into the screen.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getBooleanExtra("eu.albetia.error", false))
			{
				messageBundle = new Bundle();
				messageBundle.putString(
					"eu.albetia.error.description",
					intent.getStringExtra("eu.albetia.error.description"));
				showDialog(DIALOG_ERROR);
			}
			else
			{
				Log.v(getClass().getName(), "Reloading !");
				fillScreen();
			}
		}
	};
	/**
	 * Follows the gender radio group through onCheckedChanged.
	 */
	public boolean isMale = MALE;
	public Date birthDate;
	public TextView textViewBirthDate;
	public TextView socioTitle, socioSubtitle;
	/**
	 * Receives a zero-based month, so 1990, 4, 15 becomes new Date(90, 4, 15) and is shown as
	 * "15/5/1990".
	 */
	private DatePickerDialog.OnDateSetListener m_dateSet = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			Log
					.v(getClass().getName(), "Setting date " + year + "-"
							+ monthOfYear + "-" + dayOfMonth);
			birthDate = new Date(year - 1900, monthOfYear, dayOfMonth);
			textViewBirthDate.setText(birthDate.getDate() + "/"
					+ (1 + birthDate.getMonth()) + "/"
					+ (1900 + birthDate.getYear())

			);
		}
	};

	protected void fillScreen()
	{
		Log.v(getClass().getName(),
				"c==null?" + ((c == null) ? "true" : "false"));
		// Opens the cursor lazily if onCreate has not already done so.
		if (c == null)
		{
			c = this.getContentResolver().query(
					Uri.parse("content://eu.albetia.provider/profile/"
							+ userId), null, null, null, null);
		}
		// Requery picks up changes the provider made since the cursor was opened; a row count of
		// zero leaves every field as it was.
		c.requery();
		c.moveToFirst();
		if (c.getCount() != 0)
		{
			Set<Integer> labels = valueMapping.keySet();
			for (Integer labelId : labels)
			{
				// Columns missing from the cursor return -1 and their field is skipped.
				int index = c.getColumnIndex(valueMapping.get(labelId));
				if (index != -1)
				{
					Log.v(getClass().getName(), (valueMapping.get(labelId))
							+ " " + c.getString(index));
					((EditText)findViewById(labelId)).setText(c.getString(index));

				}
			}
			// A card number of 0 counts as no membership: both card fields are disabled and
			// emptied.
			int mcnr = c.getInt(c.getColumnIndex("membercard"));
			Log.v(getClass().getName(), "memberCardNr: " + mcnr);
			
			if (mcnr != 0)
			{
				checkBoxSocio.setChecked(true);
				editTextMembercard.setEnabled(true);
				editTextMembercardOptional.setEnabled(true);
				editTextMembercard.setText(mcnr+"");
			}
			else
			{
				editTextMembercard.setEnabled(false);
				editTextMembercardOptional.setEnabled(false);
				editTextMembercard.setText("");

			}
			
			// As with the main card, 0 shows an empty field.
			int mcnrOpt = c.getInt(c.getColumnIndex("membercardoptional"));

			if (mcnrOpt != 0)
			{
				editTextMembercardOptional.setText(mcnrOpt+"");
			}
			else
			{
				editTextMembercardOptional.setText("");
			}
			
			String gender = c.getString(c.getColumnIndex("gender"));
			// Case-insensitive. Any value other than M or F, or none, leaves the radio buttons as
			// they were.
			if ("M".equalsIgnoreCase(gender))
			{
				radioButtonMale.setChecked(true);
			}
			if ("F".equalsIgnoreCase(gender))
			{
				radioButtonFemale.setChecked(true);
			}
			// The birthday column holds epoch milliseconds; getDate is the day of the month,
			// getMonth is zero-based and getYear counts from 1900, hence the offsets in the text.
			birthDate = new Date(c.getLong(c.getColumnIndex("birthday")));
			textViewBirthDate.setText(birthDate.getDate() + "/"
					+ (1 + birthDate.getMonth()) + "/"
					+ (1900 + birthDate.getYear()));
			editTextTeam.setText(c.getString(c.getColumnIndex("team")));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A restored error dialog shows the text kept in onSaveInstanceState.
		messageBundle = savedInstanceState != null ? savedInstanceState.getBundle("eu.albetia.messagebundle") : null;
		// Checkin in the mother activity (MyProfile) to tell it !
		((MyProfileActivity) getParent()).checkin(this);
		setContentView(R.layout.editprofilescreen);
		Analytics.getInstance().trackPageView("ChangeProfileActivity");
		// The mapping is built before fillScreen runs a few lines below.
		valueMapping = new HashMap<Integer, String>();
		valueMapping.put(R.id.editTextEmail, "email");
		valueMapping.put(R.id.editTextFirstname, "firstname");
		valueMapping.put(R.id.editTextLastname, "lastname");
		valueMapping.put(R.id.editTextMobilePhone, "mobilephone");
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextFirstName = (EditText) findViewById(R.id.editTextFirstname);
		editTextLastName = (EditText) findViewById(R.id.editTextLastname);
		editTextMobilePhone = (EditText) findViewById(R.id.editTextMobilePhone);
		textViewBirthDate = (TextView) findViewById(R.id.textViewBirthdate);
		editTextTeam = (EditText) findViewById(R.id.editTextTeam);
		editTextMembercard = (EditText) findViewById(R.id.editTextMembercard);
		editTextMembercardOptional = (EditText) findViewById(R.id.editTextMembercardOptional);

		radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupGender);
		radioGroupGender.setOnCheckedChangeListener(this);
		radioButtonFemale = (RadioButton) findViewById(R.id.radioButtonFemale);
		radioButtonMale = (RadioButton) findViewById(R.id.radioButtonMale);
		buttonBirthdate = (Button) findViewById(R.id.buttonBirthdate);
		buttonBirthdate.setOnClickListener(this);
		checkBoxSocio = (CheckBox) findViewById(R.id.check1);
		checkBoxSocio.setOnClickListener(this);
		socioTitle =  (TextView) findViewById(R.id.textViewSocioTitle);
		socioSubtitle =  (TextView) findViewById(R.id.textViewSocioNr);
		// The user id feeds the profile URI used here and in fillScreen.
		userId = Settings.getUserId(this);
		c = this.getContentResolver().query(
			Uri.parse("content://eu.albetia.provider/profile/" + userId), 
			null, null, null, null);
		fillScreen();
		Log.v(
			getClass().getName(),
			"Listening for updates on: "
				+ Uri.parse("content://eu.albetia.provider/profile/"
					+ userId));
		// Now watching if we need to update the screen:
		registerReceiver(receiver, new IntentFilter(
			"eu.albetia.action.reloadprofile"));
		// When the hasSocio string resource is "NO", all membership widgets are hidden.
		if (this.getString(R.string.hasSocio).equals("NO"))
		{
			checkBoxSocio.setVisibility(View.GONE);
			editTextMembercard.setVisibility(View.GONE);
			editTextMembercardOptional.setVisibility(View.GONE);
			socioTitle.setVisibility(View.GONE);
			socioSubtitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keeps the error text so a dialog restored after recreation can be rebuilt.
		outState.putBundle("eu.albetia.messagebundle", messageBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() 
	{
		// Closes the cursor and drops the receiver registered in onCreate.
		if (c != null && !c.isClosed()) c.close();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Ids other than the two gender buttons leave isMale unchanged.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.radioButtonMale:
				isMale = MALE;
				break;
			case R.id.radioButtonFemale:
				isMale = FEMALE;
				break;
		}
	}

	public void onClick(View v)
	{
		// Only the membership check box and the birthdate button use this listener, so any other
		// view opens the date picker.
		if (v == checkBoxSocio)
		{
			if (checkBoxSocio.isChecked())
			{
				editTextMembercard.setEnabled(true);
				editTextMembercardOptional.setEnabled(true);
			}
			else
			{
				// Unchecking clears both card numbers as well as disabling them.
				editTextMembercard.setEnabled(false);
				editTextMembercardOptional.setEnabled(false);
				editTextMembercard.setText("");
				editTextMembercardOptional.setText("");
			}
		}
		else
		{
			showDialog(DIALOG_DATE);
		}
	}

	/**
	 * Builds each dialog for showDialog; the error dialogs call removeDialog on Close so the next
	 * showDialog builds them again.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog result;
		switch (id)
		{
			case DIALOG_ERROR:
				result = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.error))
					.setMessage(
						messageBundle
							.getString("eu.albetia.error.description"))
					.setCancelable(false)
					.setPositiveButton(
						"Close",
						new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							removeDialog(DIALOG_ERROR);
						}
					}).create();
				break;
			case DIALOG_FEEDBACK:
			result =
				new AlertDialog.Builder(this).setTitle(
					getString(R.string.error)).setMessage("foutje!")
					.setCancelable(false).setPositiveButton("Close",
						new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							removeDialog(DIALOG_FEEDBACK);
						}
					}).create();
				break;
			case DIALOG_DATE:
				// The picker starts at the current birthDate (today before the profile has
				// loaded), with its year converted back to a full year.
				Date start = birthDate != null ? birthDate : new Date();
				result = new DatePickerDialog(this, m_dateSet, (start
					.getYear() + 1900), start.getMonth(), start
						.getDate());
				break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/**
	 * Turns editing on or off for the name, phone, card and gender controls; the email, team and
	 * birthdate controls are not changed.
	 */
	public void enableFields(boolean enable)
	{
		editTextFirstName.setEnabled(enable);
		editTextLastName.setEnabled(enable);
		editTextMembercard.setEnabled(enable);
		editTextMembercardOptional.setEnabled(enable);
		editTextMobilePhone.setEnabled(enable);
		radioGroupGender.setEnabled(enable);
		radioButtonFemale.setEnabled(enable);
		radioButtonMale.setEnabled(enable);
	}

	@Override
	protected void onResume()
	{
		// Tells Analytics this screen is the current page each time it comes to the front.
		Analytics.getInstance().setCurrentPage("ChangeProfileActivity");
		super.onResume();
	}
}
