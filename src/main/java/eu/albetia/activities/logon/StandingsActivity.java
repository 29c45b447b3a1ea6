/*
 * Shows a league's standings, a round's games and a team's calendar as three lists inside a
 * ViewFlipper. The left and right buttons step through the lists. Cursors are queried from the
 * content provider using the league and team ids taken from the intent. Content observers on the
 * league table and round URIs post messages to a main-thread handler, which requeries the cursors.
 * A broadcast receiver turns error broadcasts into a managed error dialog whose text is kept in
 * messageBundle across restarts. The options menu opens a team picker backed by the standings
 * cursor, and a pick swaps the calendar's cursor.
 */
package eu.albetia.activities.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import eu.albetia.adapters.RoundAdapter;
import eu.albetia.adapters.StandingsAdapter;
import eu.albetia.adapters.TeamMatchListAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

public class StandingsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final int VIEW_STANDINGS = 0;
	public static final int VIEW_ROUND = 1;
	public static final int VIEW_CALENDAR = 2;

	protected ListView listViewStandings = null; // 0
	protected ListView listViewRound = null; // 1
	protected ListView listViewCalendar = null; // 2

	protected StandingsAdapter standingsAdapter = null;
	protected RoundAdapter roundAdapter = null;
	protected TeamMatchListAdapter calendarAdapter = null;

	protected Cursor standingsCursor = null;
	protected Cursor roundCursor = null;
	protected Cursor gamesCursor = null;

	protected ViewFlipper viewFlipper = null;
	protected int currentView = VIEW_STANDINGS;

	protected Button buttonLeft = null;
	protected Button buttonRight = null;

	private String leagueId = null;
	private String teamId = null;

	private static final int DIALOG_ERROR = 1;
	private static final int HANDLER_REQUERY_LEAGUETABLE = 20;
	private static final int HANDLER_REQUERY_LEAGUEROUND = 21;
	/**
	 * Carries the error description for DIALOG_ERROR. The receiver fills it before showDialog,
	 * onCreate restores it, and onCreateDialog reads it, so it must be set before that dialog is
	 * built.
	 */
	protected Bundle messageBundle = null;
	private static final int DIALOG_FILTERLEAGUE = 10;

	private static final int MENU_FILTERTEAM = 30;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only these two actions with the error flag set to true change anything; all other
			// broadcasts are ignored.
			if (intent.getAction().equals("eu.albetia.leaguetable")
					|| intent.getAction().equals("eu.albetia.leagueround")) {
				if (intent.getBooleanExtra("eu.albetia.error", false)) {
					messageBundle = new Bundle();
					messageBundle.putString("eu.albetia.error.description",
							intent.getStringExtra("eu.albetia.error.description"));
					// The Close button calls removeDialog, so the next error builds a fresh dialog
					// with the new text instead of reusing the cached one.
					showDialog(DIALOG_ERROR);
				}
			}

		}

	};

	protected LeagueTableContentObserver leagueTableContentObserver = new LeagueTableContentObserver();
	protected LeagueRoundContentObserver leagueRoundContentObserver = new LeagueRoundContentObserver();

	/**
	 * Built with a null handler, so onChange runs on whichever thread delivers the notification.
	 * It only posts a message, leaving the requery to the main-thread handler.
	 */
	protected class LeagueTableContentObserver extends ContentObserver {

		public LeagueTableContentObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.v(getClass().getName(), "Standings changed !");
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REQUERY_LEAGUETABLE;
			handler.sendMessage(msg);

			super.onChange(selfChange);
		}
	}

	protected class LeagueRoundContentObserver extends ContentObserver {

		public LeagueRoundContentObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.v(getClass().getName(), "Rounds changed !");
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REQUERY_LEAGUEROUND;
			handler.sendMessage(msg);

			super.onChange(selfChange);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so it binds to that looper.
	 * Every cursor requery and adapter swap therefore happens on the UI thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REQUERY_LEAGUETABLE:
				Log.v(getClass().getName(), "HANDLER_REQUERY_LEAGUETABLE");
				standingsCursor.requery();
				break;
			case HANDLER_REQUERY_LEAGUEROUND:
				Log.v(getClass().getName(), "HANDLER_REQUERY_LEAGUEROUND");
				roundCursor.requery();
				// Empty once a round fetched by its id has replaced the current round's row.
				if (!roundCursor.moveToFirst())
					break;
				Integer roundId = roundCursor.getInt(roundCursor
						.getColumnIndex("id"));
				// The round's games come from the first round row's id. For example, id 12 queries
				// game/round/12. changeCursor closes the adapter's previous cursor.
				roundAdapter.changeCursor(getContentResolver().query(
						Uri.parse("content://eu.albetia.provider/game/round/"
								+ roundId), null, null, null, null));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standings);
		Analytics.getInstance().trackPageView("StandingsActivity");
		if (savedInstanceState != null) {
			messageBundle = savedInstanceState.getBundle("messagebundle");
		}

		listViewStandings = (ListView) findViewById(R.id.listViewStandings);
		listViewRound = (ListView) findViewById(R.id.listViewRound);
		listViewCalendar = (ListView) findViewById(R.id.listViewCalendar);

		buttonLeft = (Button) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(this);

		buttonRight = (Button) findViewById(R.id.buttonRight);
		buttonRight.setOnClickListener(this);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperStandings);

		// Either id may be absent, in which case it is null and the URIs below end in "null".
		leagueId = getIntent().getStringExtra("eu.albetia.leagueid");
		teamId = getIntent().getStringExtra("eu.albetia.teamid");

		Log.v(getClass().getName(), "League id: " + leagueId);

		ContentResolver cr = getContentResolver();
		standingsCursor = cr.query(Uri
				.parse("content://eu.albetia.provider/leaguetablerow/"
						+ leagueId), null, null, null, null);
		standingsAdapter = new StandingsAdapter(this, standingsCursor);
		listViewStandings.setAdapter(standingsAdapter);
		listViewStandings.setOnItemClickListener(this);
		// This cursor stays with the activity rather than an adapter. The round list starts empty
		// and first receives games when the handler processes a round change.
		roundCursor = cr.query(
				Uri.parse("content://eu.albetia.provider/leagueround"),
				null, null, null, null);
		roundAdapter = new RoundAdapter(this, null);
		listViewRound.setAdapter(roundAdapter);

		calendarAdapter = new TeamMatchListAdapter(this, cr.query(Uri
				.parse("content://eu.albetia.provider/game/team/" + teamId),
				null, null, null, null));
		listViewCalendar.setAdapter(calendarAdapter);

		// notifyForDescendants is true, so changes to URIs below these paths also reach the
		// observers.
		cr.registerContentObserver(Uri
				.parse("content://eu.albetia.provider/leaguetablerow/"
						+ leagueId), true, leagueTableContentObserver);
		cr.registerContentObserver(Uri
				.parse("content://eu.albetia.provider/leagueround"), true,
				leagueRoundContentObserver);

		registerReceiver(receiver, new IntentFilter("eu.albetia.leaguetable"));
	}

	@Override
	protected void onResume() {

		Analytics.getInstance().setCurrentPage("StandingsActivity");
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.error))
					.setMessage(
							messageBundle
									.getString("eu.albetia.error.description"))
					.setCancelable(false).setPositiveButton("Close",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_ERROR);
								}
							}).create();
			break;
		case DIALOG_FILTERLEAGUE:
			// The picker lists the standings cursor itself, labelled by its "name" column. The
			// index it reports is therefore a row position in that cursor, which selectTeam relies
			// on.
			Cursor teamsCursor = standingsAdapter.getCursor();
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.selectleague))
					.setCursor(teamsCursor,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									selectTeam(which);
								}
							}, "name").setPositiveButton("Close", null)
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Moves the standings cursor to the picked row, reads its "id" and swaps the calendar to that
	 * team's games. For example, picking index 2 reads the third row; if its id is "17", this
	 * queries game/team/17.
	 */
	protected void selectTeam(int which) {
		Cursor teamsCursor = standingsAdapter.getCursor();
		teamsCursor.moveToPosition(which);
		teamId = teamsCursor.getString(teamsCursor.getColumnIndex("id"));
		calendarAdapter.changeCursor(getContentResolver()
				.query(Uri
						.parse("content://eu.albetia.provider/game/team/"
								+ teamId), null, null, null, null));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A managed error dialog is built again on restore, from this bundle.
		outState.putBundle("messagebundle", messageBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The cursors are closed, then the observers are unregistered and pending handler messages
		// dropped, so no queued requery reaches a closed cursor after destruction.
		if (standingsCursor != null) {
			standingsCursor.close();
		}
		if (roundCursor != null) {
			roundCursor.close();
		}
		getContentResolver().unregisterContentObserver(leagueTableContentObserver);
		getContentResolver().unregisterContentObserver(leagueRoundContentObserver);
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLeft:
			// ViewFlipper wraps around, so stepping left from the first list shows the last one
			// and stepping right from the last shows the first.
			viewFlipper.showPrevious();
			break;
		case R.id.buttonRight:
			viewFlipper.showNext();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> list, View arg1, int position,
			long id) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_FILTERTEAM, 0, R.string.filterteam).setIcon(
				android.R.drawable.ic_menu_zoom);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Filter-team is consumed here; every other item is left to the superclass to decide.
		boolean consumed = false;
		switch (item.getItemId()) {
		case MENU_FILTERTEAM:
			showDialog(DIALOG_FILTERLEAGUE);
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
}
