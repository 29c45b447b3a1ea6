/*
 * Shows one profile, loaded from the content provider for the user id passed in the starting
 * intent, as pairs of value and label views. onCreate opens the cursor and fills the screen, and
 * the "reloadprofile" broadcast fills it again. The cursor is held in a field that fillScreen
 * requeries, or reopens if it was closed. onDestroy closes the cursor and unregisters the
 * receiver. For each field, both views are hidden when the column is absent or empty and shown
 * with the text otherwise, so a refill can hide or show a pair again.
 */
package eu.albetia.activities.logon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.DateUtil;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.util.Date;

public class SingleProfileActivity extends Activity {

	/**
	 * Value views; each one is paired with the label of the same name in the next group, and
	 * fillScreen always sets the visibility of both together.
	 */
	protected TextView textViewName = null, textViewPhone = null,
			textViewEmail = null, textViewBiography = null,
			textViewBirthday = null, textViewTeam = null;

	protected TextView textViewNameLabel = null, textViewPhoneLabel = null,
			textViewEmailLabel = null, textViewBiographyLabel = null,
			textViewBirthdayLabel = null, textViewTeamLabel = null;

	/**
	 * Profile cursor shared by onCreate, fillScreen and onDestroy; fillScreen leaves it on the row
	 * it chose.
	 */
	protected Cursor c = null;

	protected Integer userId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("SingleProfileActivity");
		setContentView(R.layout.profilescreen);

		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewBiography = (TextView) findViewById(R.id.textViewBiography);
		textViewEmail = (TextView) findViewById(R.id.textViewEmail);
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);
		textViewBirthday = (TextView) findViewById(R.id.textViewBirthday);
		textViewTeam = (TextView) findViewById(R.id.textViewTeam);

		textViewNameLabel = (TextView) findViewById(R.id.textViewNameLabel);
		textViewBiographyLabel = (TextView) findViewById(R.id.textViewBioLabel);
		textViewEmailLabel = (TextView) findViewById(R.id.textViewEmailLabel);
		textViewPhoneLabel = (TextView) findViewById(R.id.textViewPhoneLabel);
		textViewBirthdayLabel = (TextView) findViewById(R.id.textViewBirthdayLabel);
		textViewTeamLabel = (TextView) findViewById(R.id.textViewTeamLabel);

		// Falls back to 0 when the extra is missing, so the query URI then ends in "/0".
		userId = getIntent().getIntExtra("eu.albetia.userid", 0);

		// Opened before the first fillScreen so that call requeries this cursor instead of opening
		// a second one.
		c = getContentResolver().query(
				Uri.parse("content://eu.albetia.provider/profile/"
						+ userId), null, null, null, null);

		fillScreen();

		// Registered only after the first fill; onDestroy unregisters the same receiver, so the
		// two calls must stay paired.
		registerReceiver(receiver, new IntentFilter(
				"eu.albetia.action.reloadprofile"));
	}

	@Override
	protected void onResume() {

		Analytics.getInstance().setCurrentPage("SingleProfileActivity");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (c != null && !c.isClosed()) {
			c.close();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	protected BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast reloads the whole screen from the cursor; the intent's
			// extras are not read.
			Log.v(getClass().getName(), "Received intent!");
			fillScreen();
		}

	};

	protected void fillScreen() {
		// An open cursor is refreshed in place with requery. A null or closed one is replaced by a
		// new query on the same URI.
		if (c != null && !c.isClosed()) {
			c.requery();
			c.moveToFirst();
		} else {
			c = getContentResolver().query(
					Uri.parse("content://eu.albetia.provider/profile/"
							+ userId), null, null, null, null);
		}
		// A null cursor or zero rows leaves every view exactly as it was before the call.
		if (c != null && c.getCount() != 0) {
			Log.v(getClass().getName(), "Cursor count: " + c.getCount());

			// prefer the row as seen by the logged-in user, otherwise use the last row
			c.moveToFirst();
			// Stops on the first row whose from_friend equals the logged-in user id. Example: with
			// from_friend values 5, 7, 9 and user id 7 it stops on the second row; with user id 3
			// it runs past the end.
			while (!c.isAfterLast()) {
				if (c.getInt(c.getColumnIndex("from_friend")) == Settings
						.getUserId(this)) {
					Log.v(getClass().getName(), "Found!");
					break;
				}
				c.moveToNext();
			}
			// Reading columns after the last row is not possible, so the cursor steps back onto
			// the final row, which becomes the fallback.
			if (c.isAfterLast()) {
				c.moveToPrevious();
			}

			// Logs every column of the chosen row, which helps when a field unexpectedly stays
			// hidden.
			for (String colName : c.getColumnNames()) {
				Log.v(getClass().getName(), colName + " : "
						+ c.getString(c.getColumnIndex(colName)));
			}

			// mobilephone
			if (c.getColumnIndex("mobilephone") == -1
					|| c.getString(c.getColumnIndex("mobilephone")) == null) {
				textViewPhone.setVisibility(View.GONE);
				textViewPhoneLabel.setVisibility(View.GONE);
			} else {
				textViewPhone.setText(c.getString(c.getColumnIndex("mobilephone")));
				textViewPhone.setVisibility(View.VISIBLE);
				textViewPhoneLabel.setVisibility(View.VISIBLE);
			}

			// email
			if (c.getColumnIndex("email") == -1 || c.getString(c.getColumnIndex("email")) == null) {
				textViewEmail.setVisibility(View.GONE);
				textViewEmailLabel.setVisibility(View.GONE);
			} else {
				textViewEmail.setText(c.getString(c.getColumnIndex("email")));
				textViewEmail.setVisibility(View.VISIBLE);
				textViewEmailLabel.setVisibility(View.VISIBLE);
			}

			// name
			if (c.getColumnIndex("firstname") == -1 || c.getString(c.getColumnIndex("firstname")) == null) {
				textViewName.setVisibility(View.GONE);
				textViewNameLabel.setVisibility(View.GONE);
			} else {
				// Only firstname decides visibility here; lastname is appended without its own
				// check.
				textViewName.setText(c.getString(c.getColumnIndex("firstname"))
						+ " " + c.getString(c.getColumnIndex("lastname")));
				textViewName.setVisibility(View.VISIBLE);
				textViewNameLabel.setVisibility(View.VISIBLE);
			}

			// description
			if (c.getColumnIndex("description") == -1
					|| c.getString(c.getColumnIndex("description")) == null
					|| c.getString(c.getColumnIndex("description")).trim()
							.length() <= 0) {
				textViewBiography.setVisibility(View.GONE);
				textViewBiographyLabel.setVisibility(View.GONE);
			} else {
				textViewBiography.setText(c.getString(c
						.getColumnIndex("description")));
				textViewBiography.setVisibility(View.VISIBLE);
				textViewBiographyLabel.setVisibility(View.VISIBLE);
			}
			// birthday
			if (c.getColumnIndex("birthday") == -1 || c.getLong(c.getColumnIndex("birthday")) == 0) {
				textViewBirthday.setVisibility(View.GONE);
				textViewBirthdayLabel.setVisibility(View.GONE);
			} else {
				textViewBirthday
						.setText(DateUtil.formatDateShort(new Date(c.getLong(c.getColumnIndex("birthday")))));
				textViewBirthday.setVisibility(View.VISIBLE);
				textViewBirthdayLabel.setVisibility(View.VISIBLE);
			}
			// team
			if (c.getColumnIndex("team") == -1 || c.getString(c.getColumnIndex("team")) == null) {
				textViewTeam.setVisibility(View.GONE);
				textViewTeamLabel.setVisibility(View.GONE);
			} else {
				textViewTeam.setText(c.getString(c.getColumnIndex("team")));
				textViewTeam.setVisibility(View.VISIBLE);
				textViewTeamLabel.setVisibility(View.VISIBLE);
			}
		}
	}
}
