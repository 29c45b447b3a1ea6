package eu.albetia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import eu.albetia.activities.logon.ComposeMessageActivity;
import eu.albetia.activities.logon.MessageListActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox screen with three MessageListActivity tabs told apart by the messagetype extra: 0
 * incoming, 1 outgoing, 2 commented.
 */
public class InboxActivity extends AlbetiaTabActivity implements View.OnClickListener {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set title
		setTitle(R.string.messages);
		Analytics.getInstance().trackPageView("InboxActivity");

		// Tab for incoming messages
		TabHost.TabSpec incomingSpec = getTabHost().newTabSpec("myTeamSpec");
		Intent incomingIntent = new Intent(this, MessageListActivity.class);
		incomingIntent.putExtra("eu.albetia.messagetype", MessageListActivity.TYPE_INCOMING);
		// Only the incoming tab receives the dorequest extra, and then always as false.
		if (doRequest != null) {
			incomingIntent.putExtra("eu.albetia.extra.dorequest", false);
		}
		incomingSpec.setContent(incomingIntent);
		incomingSpec.setIndicator(prepareTabView(getString(R.string.incoming)));
		getTabHost().addTab(incomingSpec);

		// Tab for outgoing messages
		TabHost.TabSpec outgoingSpec = getTabHost().newTabSpec("outgoingSpec");
		Intent outgoingIntent = new Intent(this, MessageListActivity.class);
		outgoingIntent.putExtra("eu.albetia.messagetype", MessageListActivity.TYPE_OUTGOING);

		outgoingSpec.setContent(outgoingIntent);
		outgoingSpec.setIndicator(prepareTabView(getString(R.string.outgoing)));
		getTabHost().addTab(outgoingSpec);

		// Tab for commented messages
		TabHost.TabSpec commentedSpec = getTabHost().newTabSpec("commentedSpec");
		Intent commentedIntent = new Intent(this, MessageListActivity.class);
		commentedIntent.putExtra("eu.albetia.messagetype", MessageListActivity.TYPE_COMMENTED);
		commentedSpec.setContent(commentedIntent);
		commentedSpec.setIndicator(prepareTabView(getString(R.string.commented)));
		getTabHost().addTab(commentedSpec);

		Log.v(getClass().getName(), "Team id: " + Settings.getTeamId(this));
	}

	@Override
	public View prepareTabView(final String title) {
		// Inflated without a parent, so the root layout parameters from the tabview layout are not
		// applied.
		View tabview = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView tv = (TextView) tabview.findViewById(R.id.textViewTabTitle);
		tv.setText(title);

		return tabview;
	}

	@Override
	public void setTitle(final CharSequence title) {
		// The window must contain R.id.title_text; otherwise tv is null. onCreate reaches this
		// override through setTitle(int).
		TextView tv = (TextView) getWindow().findViewById(R.id.title_text);
		tv.setText(title);
		super.setTitle(title);
	}

	/**
   * Handle clicks on titlebar items. Overloaded.
   * 
   * @param view
   *          handle to the view that was clicked
   */
	@Override
	public void onClick(final View view) {
		// send message activity
		if (view == buttonTopRight) {
			startActivity(new Intent(this, ComposeMessageActivity.class));
		}
		super.onClick(view);
	}

	/**
   * Get the list of actions to respond to. This screen listens for none.
   * 
   * @return a list with filter names
   */
	@Override
	protected List<String> getActionsToListenFor() {
		return new ArrayList<String>();
	}

	/**
   * Determine the layout id for the layout to show. For this screen, the 'inboxscreen' layout is shown.
   * 
   * @return the layout id
   */
	@Override
	protected int getLayoutId() {
		return R.layout.inboxscreen;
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
		return R.drawable.newmsg;
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("InboxActivity");
		super.onResume();
	}
}
