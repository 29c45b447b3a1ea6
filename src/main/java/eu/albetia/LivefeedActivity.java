/*
 * Shows one football match identified by the incoming game id, with three tabs (live feed,
 * players, comments), a header of team names, avatars, score and start time, and buttons that open
 * the match's round or league table. onCreate builds the tabs, queries the content provider for
 * the game row and registers GameObserver on the same URI; each provider change calls fillScreen,
 * which requeries the shared cursor and redraws the header. leagueId and roundId are filled only
 * by fillScreen, so the header buttons do nothing until a game row has been read. onDestroy closes
 * that cursor and unregisters the observer.
 */
package eu.albetia;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import eu.albetia.activities.logon.CommentListActivity;
import eu.albetia.activities.logon.GamePlayersListActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.MatchLiveActivity;
import eu.albetia.activities.logon.SimpleLeagueTableActivity;
import eu.albetia.activities.logon.SimpleRoundActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.DateUtil;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;
import eu.albetia.util.TbMobclixListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LivefeedActivity extends AlbetiaTabActivity implements View.OnClickListener{

	private static final int DO_LOGON = 0;
	protected Integer gameId = null;
	private int roundId;
	protected TextView textViewTitle = null;
	protected TextView textViewTime = null;
	protected TextView textViewScore = null;
	protected Cursor c = null;
	protected ImageButton buttonTopLeft = null;
	protected ImageButton buttonTopRight = null;
	protected ImageButton roundButton = null;
	protected boolean jumpToComments = false;
	/**
	 * Created with the activity; it is registered in onCreate and must be unregistered in
	 * onDestroy, or the provider keeps calling fillScreen on a finished activity.
	 */
	protected GameObserver gameObserver = new GameObserver();
	private String leagueId;
	private String teamId;
	private MobclixMMABannerXLAdView adview;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().setCurrentPage("LiveFeedActivity");
		// A missing extra yields 0, which still builds the URI ".../game/0" below.
		gameId = getIntent().getIntExtra("eu.albetia.gameid",0);
		// Only the exact value 1 opens the comments tab; any other value or a missing extra leaves
		// the live feed tab selected.
		jumpToComments = getIntent().getIntExtra("eu.albetia.jumptocomments",0) == 1 ? true : false;
		TabHost.TabSpec ts;
		
		/*
		 * LiveFeed
		 */
		ts = getTabHost().newTabSpec("dummy");
		Intent intent = new Intent(this,MatchLiveActivity.class);
		intent.putExtra("eu.albetia.gameid", gameId);
		// The live feed tab is told to fetch from the server only when doRequest is null; the same
		// doRequest is passed as the projection of the game query below.
		intent.putExtra("eu.albetia.extra.dorequest", doRequest == null);
		ts.setContent(intent);
		ts.setIndicator(prepareTabView(getString(R.string.livefeed)));

		getTabHost().addTab(ts);
		
		/*
		 * Players
		 */
		ts = getTabHost().newTabSpec("dummy1");
		Intent intent2 = new Intent(this,GamePlayersListActivity.class);
		intent2.putExtra("eu.albetia.gameid", gameId);
		ts.setContent(intent2);
		ts.setIndicator(prepareTabView(getString(R.string.players)));

		getTabHost().addTab(ts);
		
		/*
		 * Comments
		 */
		ts = getTabHost().newTabSpec("dummy2");		
		Intent intent3 = new Intent(this, CommentListActivity.class);
		intent3.putExtra("eu.albetia.gameid", gameId);
		intent3.putExtra("eu.albetia.disablewindowfeatures", true);
		ts.setContent(intent3);
		ts.setIndicator(prepareTabView(getString(R.string.comments)));

		getTabHost().addTab(ts);

		/*
		 * Load data
		 */
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewScore = (TextView) findViewById(R.id.textViewScore);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		roundButton = (ImageButton) findViewById(R.id.roundbutton);
		roundButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both values come from fillScreen; before the game row is read, leagueId is null
				// and roundId is 0, so a click does nothing.
				if(leagueId != null && roundId != 0){
				Intent i = new Intent(LivefeedActivity.this, SimpleRoundActivity.class);
				i.putExtra("eu.albetia.leagueid", leagueId);
				Log.v(getClass().getName(), "dit is de round id " + roundId);
				// The round id is sent as a string, so round 12 arrives as "12".
				i.putExtra("eu.albetia.extra.roundid", ""+ roundId);
				startActivity(i);
				}
			}
		});
		ImageButton leagueButton = (ImageButton) findViewById(R.id.leaguebutton);
		leagueButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(leagueId != null){
				Intent i = new Intent(LivefeedActivity.this, SimpleLeagueTableActivity.class);
				i.putExtra("eu.albetia.leagueid", leagueId);
				startActivity(i);
				}

				
			}
		});
		// A cursor that is missing or empty skips the first fill; the observer registered next
		// fills the header once the provider reports a change.
		c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/game/"+gameId), doRequest, null, null, null);
		if(c!=null && c.getCount()>0){
			fillScreen();
		}
		// Passing true also reports changes on URIs below this game's URI.
		getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/game/"+gameId), true, gameObserver);
		if(jumpToComments){
			// Index 2 is the comments tab, the third one added above.
			getTabHost().setCurrentTab(2);
		}

		adview = (MobclixMMABannerXLAdView) findViewById(R.id.banner_adview);
		adview.addMobclixAdViewListener(new TbMobclixListener());
	}
	/**
	 * Requeries the shared cursor, reads only its first row, and redraws the header from it; it
	 * runs from onCreate and from every GameObserver change. A closed cursor (after onDestroy) or
	 * an empty result leaves the screen untouched.
	 */
	protected void fillScreen() {
		if(c!=null && !c.isClosed()){
			// Without the requery, an observer call would redraw from stale data held in the
			// cursor.
			c.requery();
			if(c.getCount() > 0){
				c.moveToFirst();
				String homeTeam = c.getString(c.getColumnIndex("hometeam"));
				String awayTeam = c.getString(c.getColumnIndex("awayteam"));
				leagueId = c.getString(c.getColumnIndex("league"));
				teamId = c.getString(c.getColumnIndex("team"));
				roundId = c.getInt(c.getColumnIndex("round"));
				Log.v(getClass().getName(), "de round id wordt opgevuld... " + roundId);
				if(roundId == 0){
					// VISIBLE is 0. The first time round 0 is seen, the button is hidden; once it
					// is hidden it stays so. Filling continues in both cases.
					if(roundButton.getVisibility() != View.VISIBLE)
					{
						Log.v(getClass().getName(), "round button already hidden");
					}
					else{
					roundButton.setVisibility(View.INVISIBLE);}
				}else{
					roundButton.setVisibility(View.VISIBLE);
				}
				ImageView imageViewHome = (ImageView)findViewById ( R.id.hometeamImage);
				AvatarDownloader download = new AvatarDownloader();
				// The size string multiplies a float dimension, so a unit of 1.5 gives
				// "90.0x90.0x4".
				download.download(c.getInt(c.getColumnIndex("homeavatarid"))+"", 60 *getBaseContext().getResources().getDimension(R.dimen.unit) + "x" + 60* getBaseContext().getResources().getDimension(R.dimen.unit) +"x4", getBaseContext(), imageViewHome); 

				ImageView imageViewAway = (ImageView)findViewById ( R.id.awayteamImage);
				AvatarDownloader awaydownload = new AvatarDownloader();
				awaydownload.download(c.getInt(c.getColumnIndex("awayavatarid"))+"", 60 *getBaseContext().getResources().getDimension(R.dimen.unit) + "x" + 60* getBaseContext().getResources().getDimension(R.dimen.unit) +"x4", getBaseContext(), imageViewAway); 

				// Removes line breaks before joining, so "Ajax\n" and " PSV" become the title
				// "Ajax-PSV".
				homeTeam = homeTeam.replaceAll("\n", "").trim();
				awayTeam = awayTeam.replaceAll("\n", "").trim();

				textViewTitle.setText(homeTeam+"-"+awayTeam);
				Log.v("test", homeTeam+"-"+awayTeam);
				// A null home score hides the view; a score shows it again.
				if(c.getString(c.getColumnIndex("homegoal"))!=null) {
					textViewScore.setText(c.getString(c.getColumnIndex("homegoal")) + "-" + c.getString(c.getColumnIndex("awaygoal")));
					textViewScore.setVisibility(View.VISIBLE);
				} else
					textViewScore.setVisibility(View.GONE);
					
				// starttime is read as milliseconds since the epoch.
				Date d = new Date(c.getLong(c.getColumnIndex("starttime")));
				textViewTime.setText(DateUtil.formatDate(d));
			}
		}
	}
	@Override
	public View prepareTabView(String text) {
		// Inflates a fresh tab label each call, so every tab gets its own view.
		View tabview = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView tv = (TextView) tabview.findViewById(R.id.textViewTabTitle);
		tv.setText(text);
		return tabview;
	}
	@Override
	public void button2clicked() {
		// Guests are sent to login with DO_LOGON as the request code; signed-in users go straight
		// to posting a comment on this game.
		if(Settings.getIsGuest(getBaseContext())){
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("eu.albetia.inappmode", "inApp");
			this.startActivityForResult(i, DO_LOGON);
		}else{
			Intent i = new Intent(this, PostActivity.class);
			i.putExtra("eu.albetia.posttype", PostActivity.TYPE_POSTCOMMENTONMATCH);
			i.putExtra("eu.albetia.gameid", gameId);
			startActivity(i);
			// The superclass handler runs only in the posting branch, not when a guest is sent to
			// login.
			super.button2clicked();
		}
	}
	@Override
	public void setTitle(CharSequence title) {
		// Writes the title into the custom title bar view as well as the window title.
		TextView tv = (TextView) getWindow().findViewById (R.id.title_text);
		tv.setText(title);
		super.setTitle(title);
	}
	@Override
	protected void onDestroy() {
		// The cursor is closed first; fillScreen checks isClosed, so a late change notification
		// does nothing.
		if(c!=null && !c.isClosed()){
			c.close();
		}
		getContentResolver().unregisterContentObserver(gameObserver);
		super.onDestroy();
	}
	protected class GameObserver extends ContentObserver{

		public GameObserver() {
			// The Handler binds to the looper of the thread that creates the activity, so
			// onChange, and with it the view updates in fillScreen, runs on that thread.
			super(new Handler());
		}


		@Override
		public void onChange(boolean selfChange) {
			fillScreen();
		}
	}
	@Override
	public void onHomeClick(View v) {
		finish();		
	}
	@Override
	protected List<String> getActionsToListenFor() {
		// Returns an empty list, so this screen subscribes to no broadcast actions.
		return new ArrayList<String>();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.livefeedscreen;
	}
	@Override
	protected int getTitlebarButtonVisibility() {
		return 2;
	}
	@Override
	protected int getButton1Drawable() {
		return -1;
	}
	@Override
	protected int getButton2Drawable() {
		return R.drawable.commentbuble;
	}
	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("LiveFeedActivity");
		super.onResume();
	}
}
