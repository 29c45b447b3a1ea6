/*
 * Shows and changes who may see the user's profile, with one radio button each for public, friends
 * only and private. onCreate opens a cursor on the same profile URI and fillScreen checks the
 * button that matches the visibility column. Each check, including one made by fillScreen, goes
 * through onCheckedChanged to setType, which passes the value to the MyProfileActivity parent. A
 * reload broadcast refills the selection.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.albetia.MyProfileActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

public class ChangeProfilePrivacyActivity
	extends Activity
	implements RadioGroup.OnCheckedChangeListener 
{
	/**
	 * Values stored in the visibility column and sent to the parent.
	 */
	public static final String TYPE_PUBLIC = "public";
	public static final String TYPE_PRIVATE = "private";
	public static final String TYPE_FRIEND = "friend";
	protected Cursor c = null;
	protected Integer userId = null;
	protected RadioGroup radioGroup = null;
	protected RadioButton radioButtonPublic = null;
	protected RadioButton radioButtonPrivate = null;
	protected RadioButton radioButtonFriend = null;
	protected Bundle messageBundle = null;
	
	/**
	 * An error broadcast only records its description in messageBundle; any other broadcast
	 * refills the selection.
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
			}
			else
			{
				Log.v(getClass().getName(), "Reloading !");
				fillScreen();
			}
		}
	};
	
	protected void fillScreen()
	{
		Log
				.v(getClass().getName(),
						"c==null?" + ((c == null) ? "true" : "false"));
		// A null cursor leaves the radio buttons as they were.
		if (c != null)
		{
			c.requery();
			c.moveToFirst();
			if (c.getCount() != 0)
			{
				String type =
						c.getString(c.getColumnIndex("visibility"));
				// A visibility value other than the three types leaves the current selection in
				// place.
				if (type.equals(TYPE_FRIEND))
				{
					this.radioButtonFriend.setChecked(true);
				}
				else if (type.equals(TYPE_PUBLIC))
				{
					this.radioButtonPublic.setChecked(true);
				}
				else if (type.equals(TYPE_PRIVATE))
				{
					this.radioButtonPrivate.setChecked(true);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("ChangeProfilePrivacyActivity");
		setContentView(R.layout.editprofileprivacyscreen);
		userId = Settings.getUserId(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroupPrivacy);
		radioGroup.setOnCheckedChangeListener(this);
		this.radioButtonFriend = (RadioButton)findViewById(R.id.radioButtonFriendsOnly);
		this.radioButtonPrivate = (RadioButton)findViewById(R.id.radioButtonPrivate);
		this.radioButtonPublic = (RadioButton)findViewById(R.id.radioButtonPublic);

		// CHECKING WHICH IS ALREADY ENABLED !
		c =
				this.getContentResolver().query(
						Uri.parse("content://eu.albetia.provider/profile/"
								+ userId), null,
						null, null, null);

		fillScreen();
		registerReceiver(receiver, new IntentFilter("eu.albetia.action.reloadprofile"));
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
	 * Ids other than the three privacy buttons are ignored.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		Log.v(getClass().getName(), "CheckedId : " + checkedId);
		switch (checkedId)
		{
			case R.id.radioButtonPublic:
				setType(TYPE_PUBLIC);
				break;
			case R.id.radioButtonFriendsOnly:
				setType(TYPE_FRIEND);
				break;
			case R.id.radioButtonPrivate:
				setType(TYPE_PRIVATE);
				break;
		}

	}

	/**
	 * Requires a MyProfileActivity parent, which receives the chosen visibility string.
	 */
	public void setType(String type)
	{
		((MyProfileActivity)getParent()).setPrivacyType(type);
	}

	@Override
	protected void onResume()
	{
		// Tells Analytics this screen is the current page each time it comes to the front.
		Analytics.getInstance().setCurrentPage("ChangeProfilePrivacyActivity");
		super.onResume();
	}
}
