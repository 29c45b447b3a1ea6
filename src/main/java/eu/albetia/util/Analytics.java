/*
 * Keeps one shared tracker session for usage statistics, built on the GoogleAnalyticsTracker
 * singleton. Screens report a page view with one of the PAGEVIEW names below, and that name is
 * stored as the current page. Later click events use the current page as the prefix of their
 * label, so trackEvent only sends anything after trackPageView or setCurrentPage has set a
 * non-null page. startTracker and stopTracker open and close the session and flip the started
 * flag. Every tracker call is wrapped so that an exception is printed and swallowed, never passed
 * on to the screen that made the call.
 */
package eu.albetia.util;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import eu.albetia.tb.R;

public class Analytics {
	
	/**
	 * Names recorded as page views and used as event label prefixes. The spelling and case of each
	 * are sent exactly as written, so renaming one changes the name recorded from then on.
	 */
	public static final String PAGEVIEW_HOMESCREEN = "Homescreen";
	public static final String PAGEVIEW_MYPROFILEACTIVITY = "MyProfileActivity";
	public static final String PAGEVIEW_PROFILESETTINGSACTIVITY="profilesettingsactivity";
	public static final String PAGEVIEW_PLAYERPROFILEACTIVITY = "PlayerProfileActivity";
	public static final String PAGEVIEW_PROFILEACTIVITY = "ProfileActivity";
	public static final String PAGEVIEW_CHANGEPROFILEACTIVITY = "ChangeProfileActivity";
	public static final String PAGEVIEW_CHANGEPROFILEAPRIVACYACTIVITY = "ChangeProfilePrivacyActivity";
	public static final String PAGEVIEW_ALBUMACTIVITY = "Albumctivity";
	public static final String PAGEVIEW_LEAGUETABLEACTIVITY = "LeagueTabelActivity";
	public static final String PAGEVIEW_LIVEACTIVITY="LiveActivity";
	public static final String PAGEVIEW_MATCHLIVEACTIVITY="MatchLiveActivity";
	public static final String PAGEVIEW_LIVEFEEDACTIVITY = "LiveFeedActivity";
	public static final String PAGEVIEW_MEDIAACTIVITY = "MediaActivity";
	public static final String PAGEVIEW_MESSAGESACTIVITY = "MessagesActivity";
	public static final String PAGEVIEW_MYTEAMACTIVITY = "MyTeamActivity";
	public static final String PAGEVIEW_NEWSLISTACTIVITY = "NewsListActivity";
	public static final String PAGEVIEW_SCORESACTIVITY = "ScoresActivity";
	public static final String PAGEVIEW_STANDINGSACTIVITY = "StandingsActivity";
	public static final String PAGEVIEW_TEAMMATCHLISTACTIVITY = "TeamMatchListActivity";
	public static final String PAGEVIEW_SEARCHACTIVITY = "SearchActivity";
	public static final String PAGEVIEW_POSTACTIVITY = "PostActivity";
	public static final String PAGEVIEW_INBOXACTIVITY = "InboxActivity";
	public static final String PAGEVIEW_PHOTOUPLOADACTIVITY = "PhotoUploadActivity";
	public static final String PAGEVIEW_PHOTOACTIVITY = "PhotoActivity";
	public static final String PAGEVIEW_COMMENTLISTACTIVITY = "CommentListActivity";
	public static final String PAGEVIEW_NOTIFICATIONLISTACTIVITY = "NotificationListActivity";
	public static final String PAGEVIEW_SIMPLELEAGUETABLEACTIVITY = "SimpleLeagueTableActivity";
	public static final String PAGEVIEW_FRIENDLISTACTIVITY = "friendlistActivity";
	public static final String PAGEVIEW_FRIENDSACTIVITY = "FriendsActivity";
	public static final String PAGEVIEW_FRIENDREQUESTACTIVITY = "FriendRequestActivity";
	public static final String PAGEVIEW_INVITEACTIVITY = "InviteActivity";
	public static final String PAGEVIEW_SIMPLECALENDARACTIVITY = "SimpleCalendarActivity";
	public static final String PAGEVIEW_SIMPLEROUNDACTIVITY = "SimpleRoundActivity";
	public static final String PAGEVIEW_GAMEPLAYERSLISTACTIVITY = "GamePlayersListActivity";
	public static final String PAGEVIEW_FRIENDSELECTACTIVITY = "FriendSelectActivity";
	public static final String PAGEVIEW_SIGNUPACTIVITY = "signupActivity";
	public static final String PAGEVIEW_RECOVERACTIVITY = "recoverActivity";
	public static final String PAGEVIEW_MESSAGELISTACTIVITY = "MessageListActivity";
	public static final String PAGEVIEW_SUGGESTEDFRIENDACTIVITY = "suggestedfriendactivity";
	public static final String PAGEVIEW_VIDEOACTIVITY = "videoActivity";
	public static final String PAGEVIEW_INVITATIONACTIVITY = "invitationactivity";
	public static final String PAGEVIEW_SINGLEPROFILEACTIVITY = "SingleProfileActivity";
	public static final String PAGEVIEW_COMPOSEMESSAGEACTIVITY = "ComposeMessageActivity";
	public static final String PAGEVIEW_MESSAGEACTIVITY = "MessageActivity";
	
	/**
	 * Passed as the action, this gives labels such as "MediaActivity_Click".
	 */
	public static final String EVENT_CLICK = "Click";

	/**
	 * Created eagerly when the class loads; the private constructor means callers must go through
	 * getInstance.
	 */
	private static final Analytics INSTANCE = new Analytics();
	/**
	 * Static and shared by every caller. Each page view or setCurrentPage overwrites it, and null
	 * stops both trackEvent methods from sending.
	 */
	private static String CURRENTPAGE = null;
	
	protected static final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	/**
	 * Set only after start or stop returns without throwing, so a failed start leaves it false.
	 */
	protected boolean trackerStarted = false;
	
	private Analytics() { }
	
	public void startTracker(Context ctx)
	{
	 try
	 {
		// The account key comes from a string resource. The 60 is the dispatch interval, in
		// seconds, that the tracker library's start method takes.
		tracker.start(ctx.getString(R.string.analyticskey), 60, ctx);
		trackerStarted = true;
		Log.v(Analytics.class.getName(), "Tracker started");
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}
	
	public void stopTracker()
	{
	 try
	 {
		tracker.stop();
		trackerStarted = false;
		Log.v(Analytics.class.getName(), "Tracker stopped");
	 } catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}
	
	public boolean isTrackerStarted()
	{
		return trackerStarted;
	}
	
	public void trackPageView(String pageView)
	{
	 try
	 {
		 // The page is stored before the tracker call, so it is still recorded for later events
		 // even if trackPageView throws.
		 CURRENTPAGE = pageView;
		 Log.v(Analytics.class.getName(), "Tracking pageView " + CURRENTPAGE);
		 tracker.trackPageView(pageView);
	 } catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}
	
	public void trackEvent(String action)
	{
	 try
	 {
		// Before any page is known, the event is dropped silently. For example, with current page
		// "MediaActivity" and action EVENT_CLICK, the tracker gets category "click", label text
		// "MediaActivity_Click", "clicked" and value 1.
		if(CURRENTPAGE!=null)
		{
		 Log.v(Analytics.class.getName(), "Tracking event " + CURRENTPAGE + "_" + action);
		 tracker.trackEvent("click", CURRENTPAGE + "_" + action, "clicked", 1);
		}
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}
	
	public void trackEvent(String page, String action)
	{
	 try
	 {
		// The label uses the given page, yet the event is still sent only once some current page
		// has been recorded.
		if(CURRENTPAGE!=null)
		{
		 Log.v(Analytics.class.getName(), "Tracking event " + page + "_" + action);
		 tracker.trackEvent("click", page + "_" + action, "clicked", 1);
		}
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}
	
	public static Analytics getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Changes the event prefix without sending a page view.
	 */
	public void setCurrentPage(String page)
	{
		CURRENTPAGE = page;
	}
	
	

}
