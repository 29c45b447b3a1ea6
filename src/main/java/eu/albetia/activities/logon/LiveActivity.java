/*
 * Shows five swipeable lists of games, one for each day from two days back to two days ahead, each
 * read from the app's content provider, with a menu dialog that narrows the visible page to one
 * league. onCreate builds a custom title bar and decides whether the league query uses the
 * NOREQUEST projection. It then opens and watches a league cursor, listens for error broadcasts
 * and loads today's page (index 2) first. The arrow buttons move currentItem through the flipper
 * and requery only the page they land on. An error broadcast stores its text in messageBundle,
 * which survives recreation, and then shows an error dialog; onDestroy undoes the league observer,
 * the receiver and the league cursor.
 */
package eu.albetia.activities.logon;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import eu.albetia.LivefeedActivity;
import eu.albetia.adapters.LiveAdapter;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.TbMobclixListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows the games of five consecutive days, filterable by league.
 * 
 */
public class LiveActivity extends AlbetiaMultipleListActivity 
{
	// constants
	public static final String EXTRA_DOREQUEST = "dorequest";
	
	// visibility
	public static final int VISIBILITY_NO_BUTTONS  = 0;
	/**
	 * Compared in onCreate with getTitlebarButtonVisibility(): ONE shows the left title button and
	 * first separator, TWO also shows the right button and second separator.
	 */
	public static final int VISIBILITY_ONE_BUTTON  = 1;
	public static final int VISIBILITY_TWO_BUTTONS = 2;

	
	/**
	 * Handled in onOptionsItemSelected, where it opens DIALOG_FILTERLEAGUE.
	 */
	public static final int MENU_FILTERLEAGUE = Menu.FIRST+9;
	
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_ERROR                      = 1;
	private static final int DIALOG_FILTERLEAGUE  = 10;

	/**
	 * Consumed in onOptionsItemSelected with no action; this class adds no menu item with this id.
	 */
	public static final int MENU_FILTERSTAGE = Menu.FIRST+19;
	
	/**
	 * The what code LiveContentObserver posts to handler, which only logs it.
	 */
	private static final int HANDLER_REQUERY   = 20;
	
	private MobclixMMABannerXLAdView adview;	
	

	/**
	 * League filter, first from the intent extra and later from selectLeague; the value "all"
	 * selects the unfiltered URIs in selectLeague.
	 */
	protected String leagueId = null;
	protected Date date = null;
	
	/**
	 * Projection passed to the league query in onCreate; null unless the intent extra or restored
	 * state switches it to AlbetiaProvider.NOREQUEST.
	 */
	protected String[] doRequest = null;
	
	protected ProgressBar progressBar = null;
	protected ImageButton buttonTopLeft = null;
	protected ImageButton buttonTopRight = null;
	
	/**
	 * Five adapters, one per day page, created lazily in getCursorAdapter; index i matches
	 * getUris()[i], getListIds()[i] and getTitleForItem(i).
	 */
	protected CursorAdapter[] cursorAdapters = null;
	
	protected LiveContentObserver gameContentObserver = new LiveContentObserver();
	protected LeagueContentObserver leaguesContentObserver = new LeagueContentObserver();
	
	/**
	 * Carries the error description that DIALOG_ERROR displays; it is saved in onSaveInstanceState
	 * so a restored dialog still has its text.
	 */
	protected Bundle messageBundle = null;
	
	protected Cursor c = null;
	/**
	 * League cursor opened in onCreate, requeried by LeagueContentObserver and closed in
	 * onDestroy.
	 */
	protected Cursor c2 = null;
	
	// receiver
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("eu.albetia.game")) {				
				
				// A fresh bundle is stored before showDialog; since the dialog's Close button
				// calls removeDialog, the next error builds a new dialog that reads this new text.
				if (intent.getBooleanExtra("eu.albetia.error", false)) {
					
					messageBundle = new Bundle();
					messageBundle.putString("eu.albetia.error.description", intent.getStringExtra("eu.albetia.error.description"));
					
					showDialog(DIALOG_ERROR);
					
				}
				
			}
			
		}
		
	};
	
	/**
	 * When set, the league dialog and selectLeague query the narrower league/<league> URI;
	 * selectLeague clears it after a pick.
	 */
	protected String league = null;
	
	
	/**
	 * Receives HANDLER_REQUERY from LiveContentObserver and only logs the message code.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			Log.v(getClass().getName(), "GOT MESSAGE "+msg.what);
		}
	};
	
	
	Integer profile = null;
	Integer notificationId = null;
	

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		
		// requestWindowFeature must run before setContentView; any exception in the title setup is
		// swallowed, so the activity still starts with whatever title views exist.
		try {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.liveactivitytab);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titleio);
			progressBar = (ProgressBar) getWindow().findViewById(R.id.title_progress_1);
			buttonTopLeft = (ImageButton) getWindow().findViewById(R.id.title_button_1);
			buttonTopRight = (ImageButton) getWindow().findViewById(R.id.title_button_2);
			if (buttonTopLeft != null) {			
				buttonTopLeft.setOnClickListener(this);
			}
			
			
			if (buttonTopRight != null) {			
				buttonTopRight.setOnClickListener(this);
				buttonTopRight.setImageResource(R.drawable.commentbuble);
			}
			
			this.setTitle(getString(R.string.live));
			
			
			// getTitlebarButtonVisibility() here returns VISIBILITY_ONE_BUTTON, so the left button
			// and first separator are shown and the right button keeps its layout visibility.
			if (getTitlebarButtonVisibility() == VISIBILITY_ONE_BUTTON || getTitlebarButtonVisibility() == VISIBILITY_TWO_BUTTONS) {
				buttonTopLeft.setVisibility(View.VISIBLE);
				((ImageView) this.getWindow().findViewById(R.id.title_sep_1)).setVisibility(View.VISIBLE);
				if (getTitlebarButtonVisibility() == VISIBILITY_TWO_BUTTONS) {
					buttonTopRight.setVisibility(View.VISIBLE);
					((ImageView) this.getWindow().findViewById(R.id.title_sep_2)).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
		
		
		super.onCreate(savedInstanceState);
		
		// onSaveInstanceState always stores false, so a recreated activity always queries with
		// NOREQUEST. It also keeps the error text that a restored error dialog shows.
		if (savedInstanceState != null) {
			boolean request = savedInstanceState.getBoolean(EXTRA_DOREQUEST);
			if (!request) {
				doRequest = AlbetiaProvider.NOREQUEST;
			}
			messageBundle = savedInstanceState.getBundle("eu.albetia.messagebundle");
		}
		
		
		// track page view
		Analytics.getInstance().trackPageView("LiveActivity");
		
		// The extra defaults to true, so only an explicit false switches the league query to
		// NOREQUEST.
		boolean doRequestFromIntent = getIntent().getBooleanExtra("eu.albetia.extra.dorequest", true);
		if (!doRequestFromIntent) {
			doRequest = AlbetiaProvider.NOREQUEST;
		}
		
		super.onCreate(savedInstanceState);
		
		leagueId = getIntent().getStringExtra("eu.albetia.leagueid");	
		
		
		ContentResolver cr = getContentResolver();
		
		
		// The observer is registered with notifyForDescendants true, so changes under league/...
		// also requery c2.
		this.c2 = cr.query(Uri.parse("content://eu.albetia.provider/league"), doRequest, null, null, null);
		cr.registerContentObserver(Uri.parse("content://eu.albetia.provider/league"), true, leaguesContentObserver);
		
		// Registered here and unregistered in onDestroy; the pair must stay matched, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(receiver, new IntentFilter("eu.albetia.game"));
		
		// Today's page is shown and loaded with the league filter; the other pages keep the
		// cursors getCursorAdapter gave them until navigated to. cursorAdapters must already be
		// filled at this point.
		viewFlipper.setDisplayedChild(2);		
		currentItem = 2;
		cursorAdapters[currentItem].changeCursor(getContentResolver().query(getUris(leagueId)[currentItem], null, null, null, null));
		
		
		// ad banner
		adview = (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview);
		adview.addMobclixAdViewListener(new TbMobclixListener());
		
		
	}
	
	
	@Override
	protected void refreshData() {
		// Requeries all five pages with the unfiltered URIs; calling getCursorAdapter first
		// ensures the adapter array exists.
		Log.v(getClass().getName(), "refreshing data");
		CursorAdapter[] adapters = getCursorAdapter();
		for (int i=0;i<adapters.length;i++) {
			cursorAdapters[i].changeCursor(getContentResolver().query(getUris()[i], null, null, null, null));		
		}
	}
	
	
	@Override
	protected Uri[] getUris() 
	{
		// Index 0 is today minus two days and index 4 is today plus two, each as a yyyy-mm-dd path
		// segment from getCurrentDate.
		return new Uri[] {
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(-2)),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(-1)),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate()),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(1)),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(2)),
		};
	}
	
	protected Uri[] getUris(String league) 
	{
		// Same five days as getUris() with "/" and the league id appended to each path.
		return new Uri[] {
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(-2)+"/"+league),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(-1)+"/"+league),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate()+"/"+league),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(1)+"/"+league),
				Uri.parse("content://eu.albetia.provider/game/daily/"+getCurrentDate(2)+"/"+league),
		};
	}
	
	@Override
	protected CursorAdapter[] getCursorAdapter() 
	{
		
		// Built once; each adapter gets the base class cursor only when getLoaded reports it
		// ready, otherwise a null cursor that changeCursor replaces later.
		if (cursorAdapters == null) {
			cursorAdapters = new CursorAdapter[5];
			cursorAdapters[0] = new LiveAdapter(this, getLoaded(0) ? getCursor()[0] : null);
			cursorAdapters[1] = new LiveAdapter(this, getLoaded(1) ? getCursor()[1] : null);
			cursorAdapters[2] = new LiveAdapter(this, getLoaded(1) ? getCursor()[2] : null);
			cursorAdapters[3] = new LiveAdapter(this, getLoaded(1) ? getCursor()[3] : null);
			cursorAdapters[4] = new LiveAdapter(this, getLoaded(1) ? getCursor()[4] : null);
		}
		
		return cursorAdapters;
	}
	

		
	@Override
	protected void onResume() {
		
		// track page view
		Analytics.getInstance().setCurrentPage("LiveActivity");
		
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// messageBundle may still be null here; putBundle stores the null and onCreate restores it
		// as null.
		outState.putBoolean(EXTRA_DOREQUEST, false);
		outState.putBundle("eu.albetia.messagebundle", messageBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
	
		if (c2 != null) {
			c2.close();
		}
		getContentResolver().unregisterContentObserver(leaguesContentObserver);
		
		unregisterReceiver(receiver);
				
		super.onDestroy();
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
				
		Dialog dialog = null;
		
		// Activity caches each dialog by id until removeDialog; both dialogs here remove
		// themselves on selection so they are rebuilt with fresh text or cursor.
		switch (id) {
		
			case DIALOG_ERROR:
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.error))
				.setMessage(messageBundle.getString("eu.albetia.error.description"))
				.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						removeDialog(DIALOG_ERROR);						
					}
				
				}).create();
				
				break;
				
			case DIALOG_FILTERLEAGUE:
				
				Cursor cursor = null;
				if (league == null) {
					cursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league"), null, null, null, null);
				}
				else {
					cursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league/"+league), null, null, null, null);
				}
				// The "name" column labels each row, and the clicked row position is handed to
				// selectLeague.
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.selectleague))
				.setCursor(cursor, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						removeDialog(DIALOG_FILTERLEAGUE);
						selectLeague(which);						
					}
				
				}, "name")
				.setPositiveButton("Close", null).create();
		
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
		
	}
	
	
	/**
	 * Reruns the same query the dialog used, so position which points at the same row as long as
	 * the provider returns rows in the same order.
	 */
	protected void selectLeague(int which) 
	{
		Cursor leaguesCursor = null;
		if (league == null) {
			leaguesCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league"), null, null, null, null);			
		}
		else {
			leaguesCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league/"+league), null, null, null, null);
		}
		leaguesCursor.moveToPosition(which);
		
		leagueId = leaguesCursor.getString(leaguesCursor.getColumnIndex("id"));
									
		leaguesCursor.close();
		
		if (league != null) {
			league = null;
		}
		
		
		// Looks up the chosen id as a league. With rows and an id other than "all", today's page
		// is filtered; with no rows, "all" reloads the page unfiltered, for example, and any other
		// id filters it. Only the current page changes.
		Cursor c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/league/"+leagueId), null, null, null, null);
		
		if (c != null && c.getCount() > 0) {
			c.close();
			Log.v(getClass().getName(), "Selected league id : "+leagueId);					
			if (!leagueId.equals("all")) {
				cursorAdapters[currentItem].changeCursor(getContentResolver().query(getUris(leagueId)[currentItem], null, null, null, null));
			}
		}
		else if (c != null) {				
			Log.v(getClass().getName(), "Selected league id : "+leagueId);					
			if (!leagueId.equals("all")) {
				cursorAdapters[currentItem].changeCursor(getContentResolver().query(getUris(leagueId)[currentItem], null, null, null, null));
			}
			else {
				cursorAdapters[currentItem].changeCursor(getContentResolver().query(getUris()[currentItem], null, null, null, null));
			}
			c.close();
		}
		
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
		// filter by league
		menu.add(Menu.NONE, MENU_FILTERLEAGUE, Menu.NONE, R.string.filterleague).setIcon(android.R.drawable.ic_menu_zoom);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		boolean result = false;
				
		// MENU_FILTERSTAGE returns true so the menu counts it as handled; other ids fall through
		// to the base class.
		switch (item.getItemId()) {
			
			case MENU_FILTERLEAGUE:
				showDialog(DIALOG_FILTERLEAGUE);
				result = true;
				break;
				
			case MENU_FILTERSTAGE:
				result = true;
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
				
		}
		
		return result;		
		
	}
	
	
	/**
	 * Create a string representation of the current date (yyyy-mm-dd).
	 */
	protected String getCurrentDate() 
	{
		
		Date date = Calendar.getInstance().getTime();
		
		// Date.getYear counts from 1900 and getMonth from 0, so month index 2 becomes "03"; days
		// below 10 are padded, so day 7 becomes "07".
		return (date.getYear()+1900)+"-"+(date.getMonth()<9 ? "0"+(date.getMonth()+1) : date.getMonth()+1)+"-"+(date.getDate()<10 ? "0"+date.getDate() : date.getDate());
		
	}
	
	/**
	 * Create a string representation of the current date +delta days.
	 */
	protected String getCurrentDate(int delta) 
	{
		
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries over month and year, so delta -2 on the first of a month yields a
		// day of the previous month.
		calendar.add(Calendar.DATE, delta);
		
		Date date = calendar.getTime();
		
		return (date.getYear()+1900)+"-"+(date.getMonth()<9 ? "0"+(date.getMonth()+1) : date.getMonth()+1)+"-"+(date.getDate()<10 ? "0"+date.getDate() : date.getDate());
		
	}
	
	
	protected class LiveContentObserver extends ContentObserver 
	{

		public LiveContentObserver() 
		{
			// A null handler means onChange runs on whichever thread delivers the notification; it
			// forwards work to handler by message.
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) 
		{
			
			Log.v(getClass().getName(), "Games changed !");
			
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REQUERY;
			handler.sendMessage(msg);
									
			
			super.onChange(selfChange);
		}
		
	}

	protected class LeagueContentObserver extends ContentObserver 
	{
		
		public LeagueContentObserver()
		{
			// onChange requeries c2 directly on the delivering thread.
			super(null);			
		}

		@Override
		public void onChange(boolean selfChange)
		{
			Log.v(getClass().getName(), "Leagues changed !");
			if (c2 != null) {
				c2.requery();
			}
			
			super.onChange(selfChange);
		}
		
	}
		
	
	@Override
	protected void loadIntentExtras() 
	{
		// nop
	}
	
	@Override
	protected List<String> getActionsToListenFor() 
	{
		// The single action the base class listens for; matching broadcasts reach handleMessage.
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.friendrequests");
		return actions;
	}
	
	@Override
	protected int getLayout()
	{
		return R.layout.liveactivitytab;
	}
	
	
	@Override
	protected int[] getListIds() 
	{
		// Order must match getUris and getTitleForItem, from two days ago to in two days.
		return new int[] { 
				R.id.listViewLiveTwoDaysAgo, 
				R.id.listViewLiveYesterday, 
				R.id.listViewLiveToday, 
				R.id.listViewLiveTomorrow, 
				R.id.listViewLiveInTwoDays
		};
	}
	
	@Override
	public void handleMessage(Context ctx, Intent i) {
		
		// Each page takes the base class's current cursor for its index, replacing any
		// league-filtered cursor, before the base handling runs.
		cursorAdapters[0].changeCursor(getCursor()[0]);
		cursorAdapters[1].changeCursor(getCursor()[1]);
		cursorAdapters[2].changeCursor(getCursor()[2]);
		cursorAdapters[3].changeCursor(getCursor()[3]);
		cursorAdapters[4].changeCursor(getCursor()[4]);
		
		
		super.handleMessage(ctx, i);
		
	}
	
	
	@Override
	public String getTitleForItem(int item) {
		String title = null;
		
		// The outer pages show the raw yyyy-mm-dd date and the inner three show names; any other
		// index returns null.
		switch (item) {
			case 0:
				title = this.getCurrentDate(-2);
				break;
			case 1:
				title = this.getString(R.string.yesterday);
				break;
			case 2:
				title = this.getString(R.string.today);
				break;
			case 3:
				title = this.getString(R.string.tomorrow);
				break;
			case 4:
				title = this.getCurrentDate(2);
				break;
		}
		
		return title;
		
	}
	
	
	@Override
	public void onClick(View v) 
	{
		
		// Both arrows are re-enabled first, then the one reaching an edge is hidden. With five
		// lists, pressing right at index 3 hides the right arrow (3 == 5-2) and moves to 4;
		// pressing it again at 4 returns early.
		if (v.getId() == R.id.buttonRight || v.getId() == R.id.buttonLeft) {
		
			ImageButton rightButton = (ImageButton)this.findViewById(R.id.buttonRight);
			rightButton.setEnabled(true);
			rightButton.setVisibility(View.VISIBLE);
			
			View leftButton = findViewById(R.id.buttonLeft);
			leftButton.setEnabled(true);
			leftButton.setVisibility(View.VISIBLE);
			
			if (v.getId() == R.id.buttonRight && currentItem == this.getListIds().length-2) {
				v.setVisibility(View.INVISIBLE);
				v.setEnabled(false);										
			}
			if (v.getId() == R.id.buttonRight && currentItem == this.getListIds().length-1) {								
				return;						
			}
			if (v.getId() == R.id.buttonLeft && currentItem == 1) {
				v.setVisibility(View.INVISIBLE);
				v.setEnabled(false);
			}
			if (v.getId() == R.id.buttonLeft && currentItem == 0) {				
				return;						
			}
			
		}
		
		switch (v.getId()) {
			
			case R.id.buttonLeft:
				viewFlipper.showPrevious();
				this.currentItem--;
				if (currentItem == -1) {
					this.currentItem = this.getListIds().length-1;
				}
				// The landing page is queried with the unfiltered URIs, so a league filter is not
				// carried to it.
				cursorAdapters[currentItem].changeCursor(getContentResolver().query(getUris()[currentItem], null, null, null, null));
				super.updateMiddleTitle();
				break;
			case R.id.buttonRight:
				viewFlipper.showNext();
				this.currentItem++;
				if (currentItem == this.getListIds().length) {
					this.currentItem = 0;
				}
				cursorAdapters[currentItem].changeCursor(getContentResolver().query(getUris()[currentItem], null, null, null, null));
				super.updateMiddleTitle();
				break;
		
		}
		
		// The left title button sends the refresh broadcast through button1clicked.
		if (v.getId() == R.id.title_button_1) {
			this.button1clicked();
		}
		
	}

	@Override
	protected int getIndexForMessage(Intent i) {
		return 0;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long index) 
	{
		
		// Reads the row from the visible page's cursor and passes its "id" column as the game id
		// extra.
		Cursor c = cursorAdapters[currentItem].getCursor();
		if (c.moveToPosition(position)) {
			Integer itemId = c.getInt(c.getColumnIndex("id"));
			Intent i = new Intent(this, LivefeedActivity.class);
			i.putExtra("eu.albetia.gameid", itemId);
			startActivity(i);			
		}
		
		
		super.onItemClick(listView, view, position, index);
	}
	
	@Override
	public void onHomeClick(View v) {
		finish();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		
		TextView tv = (TextView) this.getWindow().findViewById(R.id.title_text);
		// With no custom title text view, neither the text nor the base title is set.
		if (tv != null) {
			tv.setText(title);
			super.setTitle(title);
		}
		
	}
	
	
	@Override
	protected int getTitlebarButtonVisibility() {
		return VISIBILITY_ONE_BUTTON;
	}
	
	@Override
	public void button1clicked() {
		
		// button1IsRefresh always returns true here, so every click broadcasts the refresh action.
		if (button1IsRefresh()) {
			sendBroadcast(new Intent("eu.albetia.action.refresh"));			
		}
		
	}

	@Override
	public boolean button1IsRefresh() {
		return true;
	}

}
