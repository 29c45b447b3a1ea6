/*
 * Runs as a bound Android service that turns UI requests into background server calls, so no
 * public method blocks its caller. Each public method builds a parser for one server operation and
 * starts a thread, either a dedicated inner Thread subclass or the shared FetchThread. The inner
 * threads all follow one pattern. They add one to the shared pending counter and call parse().
 * They treat the call as successful only when no AlbetiaException was thrown and the response's
 * errors list is empty. They then persist results through the content provider, broadcast an
 * action, or both; on failure they broadcast an error intent under the same action. Clients reach
 * the instance through AlbetiaBinder after binding, and every change to the pending counter is
 * announced by broadcast.
 */
package eu.albetia.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.parser.AlbumsParser;
import eu.albetia.parser.ChangePasswordParser;
import eu.albetia.parser.CommentsParser;
import eu.albetia.parser.EmailPreferencesParser;
import eu.albetia.parser.FeedItemParser;
import eu.albetia.parser.FilesParser;
import eu.albetia.parser.ForgotPasswordParser;
import eu.albetia.parser.FriendListParser;
import eu.albetia.parser.FriendRequestsParser;
import eu.albetia.parser.GameParser;
import eu.albetia.parser.LeaguePreferencesParser;
import eu.albetia.parser.LeagueRoundParser;
import eu.albetia.parser.LeagueTableParser;
import eu.albetia.parser.LeaguesParser;
import eu.albetia.parser.LoginParser;
import eu.albetia.parser.MessagesParser;
import eu.albetia.parser.NotificationsParser;
import eu.albetia.parser.PlayerProfilesParser;
import eu.albetia.parser.ProfileParser;
import eu.albetia.parser.ProfileStatusParser;
import eu.albetia.parser.RegistrationParser;
import eu.albetia.parser.SimpleResponseParser;
import eu.albetia.parser.SuggestedFriendListParser;
import eu.albetia.parser.TeamsParser;
import eu.albetia.parser.UploadParser;
import eu.albetia.pojo.Comments;
import eu.albetia.pojo.EmailSettings;
import eu.albetia.pojo.FeedItems;
import eu.albetia.pojo.FriendList;
import eu.albetia.pojo.FriendRequests;
import eu.albetia.pojo.Games;
import eu.albetia.pojo.League;
import eu.albetia.pojo.LeagueRound;
import eu.albetia.pojo.LeagueTable;
import eu.albetia.pojo.Leagues;
import eu.albetia.pojo.LoginResponse;
import eu.albetia.pojo.Messages;
import eu.albetia.pojo.Notifications;
import eu.albetia.pojo.PlayerProfiles;
import eu.albetia.pojo.Profile;
import eu.albetia.pojo.Response;
import eu.albetia.pojo.SimpleResponse;
import eu.albetia.pojo.SuggestedFriendList;
import eu.albetia.tb.R;
import eu.albetia.util.FetchThread;
import eu.albetia.util.Log;
import eu.albetia.util.Parameters;
import eu.albetia.util.Settings;
import eu.albetia.util.AlbetiaIntents;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each public request method returns at once, before its thread has done anything. Results reach
 * callers only as broadcast intents or as rows in the eu.albetia.provider content provider, never
 * as return values. Callers therefore listen for the action string named in each thread.
 */
public class UserService extends Service {
	/**
	 * One binder instance is handed out by every onBind call, so all bound clients reach this same
	 * service object.
	 */
	private final IBinder binder = new AlbetiaBinder();
	/**
	 * Counts the requests in flight across all worker threads, which change it concurrently; hence
	 * the atomic type. Every change is followed by sendBroadcast(), so listeners always hear the
	 * latest count.
	 */
	protected AtomicInteger pendingRequestCounter = new AtomicInteger();
	protected final HashMap<String, String> MYSITEBASEURL = new HashMap<String, String>();
	
	@Override
	public void onCreate() {
		Log.v(getClass().getName(), "Service created!");
		super.onCreate();
		sendBroadcast(new Intent("eu.albetia.action.service.started"));
		Log.v(getClass().getName(), "Broadcast sent ! "+Calendar.getInstance().getTimeInMillis());
	}
	
	@Override
	public void onDestroy(){
		Log.v(getClass().getName(), "Service destroyed!");
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory(){
		Log.v(getClass().getName(), "Low memory, destroying!");
		super.onLowMemory();
	}
	
	/**
	 * Called by each worker before its server call. The new count is broadcast immediately, so a
	 * listener on requestschanged sees the request as pending while it runs. Each call must be
	 * matched by exactly one decrementPendingRequest, or the count stays raised.
	 */
	public void incrementPendingRequests(){
		pendingRequestCounter.incrementAndGet();
		
		sendBroadcast();
		
		Log.v(getClass().getName(), String.format("Incremented pending requests, currently %d", pendingRequestCounter.get()));
	}
	
	/**
	 * Ends one request and clamps the counter at zero. With the counter at 0, an extra call first
	 * yields -1, which is set back to 0 before the broadcast, so listeners never receive a
	 * negative count.
	 */
	public void decrementPendingRequest(){
		pendingRequestCounter.decrementAndGet();
		
		if(pendingRequestCounter.get() < 0){
			pendingRequestCounter.set(0);
		}
		
		sendBroadcast();
		
		Log.v(getClass().getName(), String.format("Decremented pending requests, currently %d", pendingRequestCounter.get()));
	}
	
	/**
	 * Forces the count to zero even while requests are still running. Their later decrement calls
	 * would push it below zero, and the clamp in decrementPendingRequest absorbs them.
	 */
	public void resetPendingRequestCounter(){
		pendingRequestCounter.set(0);
		sendBroadcast();
	}
	
	/**
	 * Publishes the current count as an int extra, eu.albetia.pendingrequests, on the
	 * eu.albetia.action.requestschanged action. The value is read at send time, so it may already
	 * include changes made by other threads since the caller's own update.
	 */
	public void sendBroadcast() {
		Intent i = new Intent("eu.albetia.action.requestschanged");
		i.putExtra("eu.albetia.pendingrequests", pendingRequestCounter.get());
		sendBroadcast(i);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(getClass().getName(), "Service bound ! "+Calendar.getInstance().getTimeInMillis());
		return binder;
	}
	
	@Override
	public void unbindService(ServiceConnection conn) {
		Log.v(getClass().getName(),"Service unbound !!!");
		super.unbindService(conn);
	}
	
	/**
	 * The session id is read here on the calling thread and stored in the worker. The request
	 * therefore uses the session that was current at call time, even if it changes before the
	 * thread runs.
	 */
	public void changePassword(String newPassword) {
		Thread t = new ChangePasswordThread(newPassword, Settings.getSessionId(getApplicationContext()));
		t.start();
	}
	
	/**
	 * Password recovery is requested with only the email; the worker sends no session id.
	 */
	public void forgotPassword(String email) {
		Thread t = new ForgotPasswordThread(email);
		t.start();
	}
	
	/**
	 * Only the email is logged. The password goes to the worker, which sends it to the server and,
	 * on success, also writes it to shared preferences.
	 */
	public void login(String email, String password) {
		Log.v(getClass().getName(), "Logging in using " + email);
		Thread t = new LoginThread(email, password);
		t.start();
	}
	/**
	 * Login through an external account id alone; no password is involved, and failures are
	 * reported differently from login().
	 */
	public void loginFacebook(String facebookId) {
		Log.v(getClass().getName(), "Logging in using facebookid " + facebookId);
		Thread t = new LoginFacebookThread(facebookId);
		t.start();
	}
	
	/**
	 * Uses the shared FetchThread rather than a dedicated subclass, with the specifichost resource
	 * string sent next to the email. Appending "" to the session id turns a missing session into
	 * the text "null" instead of passing null.
	 */
	public void resendMail(String email) {
		Log.v(getClass().getName(), "resending confirmation email  " + email);
		SimpleResponseParser resendParser = new SimpleResponseParser(
				                            SimpleResponseParser.TYPE_RESENDMAIL,
				                            Parameters.generateParameters("email", email, 
				                            		"specificHost",getString(R.string.specifichost)), 
						                    Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.resendmail", resendParser,this);
		t.start();
	}
	
	/**
	 * The worker sends only the current session id and clears it locally after the server
	 * confirms.
	 */
	public void logout() {
		Thread t = new LogoutThread();
		t.start();
	}
	
	/**
	 * Marks one notification as read on the server and then in the local provider; see
	 * RemoveNotificationThread.
	 */
	public void removeNotification(Integer notificationId) {
		Thread t = new RemoveNotificationThread(notificationId);
		t.start();
	}
	
	public void removeNotifications() {
		Thread t = new RemoveNotificationsThread();
		t.start();
	}
	
	/**
	 * getMessages and getTeamMessages share MessagesThread and differ only in the parser type
	 * constant, which selects the kind of list the server returns.
	 */
	public void getMessages(String filter, Integer page, Integer pageSize) {
		Thread t = new MessagesThread(MessagesParser.TYPE_MESSAGE_LIST,filter, page, pageSize);
		t.start();
	}
	
	public void getTeamMessages(String filter, Integer page, Integer pageSize) {
		Thread t = new MessagesThread(MessagesParser.TYPE_MESSAGE_TEAM,filter, page, pageSize);
		t.start();
	}
	
	/**
	 * Only forwards the arguments. The worker decides which optional values are sent: null ones
	 * are left out entirely, and dateofbirth is converted to epoch milliseconds.
	 */
	public void register(String username, String password, String email, String primaryteam, String language, String firstname, String lastname,String gender,String mobilephone,Date dateofbirth,String socioNbr, String socioNbrOptional, String fbId,String fbToken) {
		Thread t = new RegistrationThread(username, password, email, primaryteam, language, firstname, lastname,gender,mobilephone,dateofbirth,socioNbr, socioNbrOptional, fbId,fbToken);
		t.start();
	}
	
	/**
	 * status is sent as the filter parameter and echoed back in the eu.albetia.type extra. id must
	 * be numeric text, because the worker parses it for the eu.albetia.userid extra after
	 * persisting.
	 */
	public void getFriendList(String id, String status, Integer page) {
		Thread t = new FriendListThread(id, status, page);
		t.start();
	}
	
	/**
	 * Loads the friend list tied to a notification instead of a user id; success is announced on
	 * its own action, eu.albetia.friendlistfromnotif.
	 */
	public void getFriendListFromNotification(String notificationid) {
		Thread t = new FriendListFromNotificationThread(notificationid);
		t.start();
	}
	
	public void getFriendRequests(Integer page) {
		Thread t = new FriendRequestsThread(page);
		t.start();
	}
	
	/**
	 * A null pageSize makes the worker send 10.
	 */
	public void getFriendSuggested(Integer pageSize) {
		Thread t = new FriendSuggestedThread(pageSize);
		t.start();
	}
	
	/**
	 * page is sent as given, while the user id is read from Settings when the worker runs, not
	 * when this is called.
	 */
	public void getNotifications(String page) {
		Thread t = new NotificationsThread(page);
		t.start();
	}
	
	public void getMessage(Integer id) {
		Thread t = new SingleMessageFetchThread(id);
		t.start();
	}

	public void getProfile(Integer profileId) {
		Thread t = new ProfileFetchThread(profileId);
		t.start();
	}
	
	/**
	 * The lang overload and the one below both leave feedId and feedItemId null; getFeedItem fills
	 * those instead. This one passes lang through, and the other sends null for it.
	 */
	public void getFeedItems(int type, String leagueId, String teamId, Integer page, String lang) {		
		Thread t = new FeedItemsFetchThread(type, leagueId, teamId, page,null,null, lang);
		t.start();		
	}
	
	public void getFeedItems(int type, String leagueId, String teamId, Integer page) {		
		Thread t = new FeedItemsFetchThread(type, leagueId, teamId, page,null,null, null);
		t.start();		
	}
	
	/**
	 * Fetches a single feed item: type TYPE_FEEDITEM with the feed and item ids, and no league,
	 * team, page or language.
	 */
	public void getFeedItem(String feedId, String feedItemId) {
		Thread t = new FeedItemsFetchThread(FeedItemParser.TYPE_FEEDITEM, null, null, null, feedId, feedItemId, null);
		t.start();
	}
	
	/**
	 * Live matches for one date and league; the worker asks for up to 500 and persists them
	 * without a success broadcast.
	 */
	public void getDailyMatchList(String date, String league) {
		Thread t = new DailyMatchThread(date, league);
		t.start();
	}

	/**
	 * With topId null or "registerable", the worker also fetches the sub-leagues of every league
	 * it receives, on the same thread.
	 */
	public void getLeagues(String topId) {
		Thread t = new LeagueFetchThread(topId);
		t.start();
	}
	/**
	 * Every league in the response triggers a further getLeagues call. Each of those is a separate
	 * asynchronous thread, unlike the in-thread recursion inside LeagueFetchThread.
	 */
	public void getLeaguePreferences(String leagueFilter) {
		Thread t = new LeaguePreferencesFetchThread(leagueFilter);
		t.start();
	}

	
	public void getEmailPreferences() {
		Thread t = new EmailPreferencesFetchThread();
		t.start();
	}

	/**
	 * getGameEvent and getGameComment share FetchGameThread. The type chooses events or comments
	 * and also decides which action an error is reported under. Events send no page.
	 */
	public void getGameEvent(Integer gameId) {
		Thread t = new FetchGameThread(GameParser.TYPE_GAMEEVENT, gameId, null);
		t.start();		
	}
	
	public void getGameComment(Integer gameId, Integer page) {
		Thread t = new FetchGameThread(GameParser.TYPE_GAMECOMMENT, gameId,page);
		t.start();		
	}
	
	/**
	 * Converting messageId here means a null Integer reaches the server as the text "null".
	 */
	public void getMessageComments(Integer messageId, Integer page) {
		Thread t =  new FetchMessageCommentsThread(messageId + "", page);
		t.start();
	}
	
	/**
	 * Appending "" to a String only changes a null id, which becomes "null".
	 */
	public void getFeeditemComments(String feedItemId,String feedId, Integer page ) {
		Thread t =  new FetchFeedItemCommentsThread(feedItemId + "",feedId, page);
		t.start();
	}
	
	public void getEventitemComments(Integer eventItemId, Integer page) {
		Thread t =  new FetchEventItemCommentsThread(eventItemId + "", page);
		t.start();		
	}

	/**
	 * Sends the text as the status parameter with type TYPE_SETSTATUS; no item id is involved. The
	 * outcome is reported on eu.albetia.post.
	 */
	public void postUpdate(String update) {
		Thread t =  new PostCommentThread(update);
		t.start();
	}
	
	public void postCommentOnMessage(Integer messageId, String comment) {
		Thread t =  new PostCommentOnMessageThread(messageId, comment);
		t.start();
	}
	
	public void postCommentOnGame(Integer gameId, String comment) {
		Thread t =  new PostCommentOnGameThread(gameId, comment);
		t.start();
	}
	
	/**
	 * Arguments go to the worker in the same order. The worker appends "" to each id and to the
	 * type, so null values are sent as the text "null".
	 */
	public void postCommentOnFeedItem(String feedItemId,String feedItemType, String comment,String feedId) {
		Thread t =  new PostCommentOnFeedItemThread(feedItemId,feedItemType, comment,feedId);
		t.start();
	}
	
	public void postCommentOnEventItem(Integer eventItemId, String comment) {
		Thread t =  new PostCommentOnEventItemThread(eventItemId, comment);
		t.start();
	}

	/**
	 * league is sent as the id parameter; the table is persisted and only failures are broadcast.
	 */
	public void getLeagueTable(String league) {
		Thread t = new LeagueTableThread(league);
		t.start();
	}

	/**
	 * Fetches one round of a league. The success broadcast carries the previous and next round ids
	 * and the round name, which receivers use for paging.
	 */
	public void getLeagueRound(String roundId, String leagueId) {
		Thread t = new LeagueRoundThread(roundId,leagueId);
		t.start();
	}

	/**
	 * A null teamId selects the league-wide match-list parser type, and a team id selects the team
	 * match-list type. Either way the page size is fixed at 20.
	 */
	public void getLeagueMatchList(String leagueId,String teamId, Integer page) {
		Log.v(getClass().getName(), "getLeagueMatchList(" + leagueId +"," + teamId + "," + page + ")");
		Thread t = new LeagueMatchListThread(leagueId,teamId,page);	
		t.start();
	}
	
	/**
	 * Team match list with up to 200 games per page, reported on eu.albetia.teammatchlist.
	 */
	public void getTeamMatchList(String team,Integer page) {
		Thread t = new TeamMatchListThread(team, page);
		t.start();		
	}
	
	/**
	 * Asks for exactly one game (page size 1) at position page, with 0 used when page is null. It
	 * reports on the same action as getTeamMatchList but adds the page from the response.
	 */
	public void getTeamMatch(String team,Integer page) {
		Thread t = new TeamMatchThread(team, page);
		t.start();		
	}
	
	/**
	 * The worker sends teamId as the id parameter together with pos.
	 */
	public void getPlayerProfiles(String teamId, String playerId, String pos) {
		Thread t = new PlayerProfileFetchThread(teamId, playerId, pos);
		t.start();
	}
	
	public void getGamePlayers(Integer gameId) {
		Thread t = new GamePlayerFetchThread(gameId);
		t.start();
	}
	
	/**
	 * The result arrives as eu.albetia.action.emailexists, with a status in
	 * eu.albetia.extra.content. AuthEmailExistsFetchThread also maps one particular server error
	 * to the content "OK".
	 */
	public void getAuthEmailExists(String email) {
		Thread t = new AuthEmailExistsFetchThread(email);
		t.start();			
	}
	/**
	 * accept true sends an add-friend request for target and false a remove-friend request. On
	 * success the cached friend-list rows are cleared.
	 */
	public void handleFriendRequest(Integer target, Boolean accept) {
		Thread t = new HandleFriendRequestThread(target, accept);
		t.start();
	}
	
	/**
	 * The worker sends the same turn-suggestion-down request whichever value accept holds.
	 */
	public void HandleSuggestion(Integer target, Boolean accept) {
		Thread t = new HandleSuggestionThread(target, accept);
		t.start();
	}
	
	/**
	 * Both invite methods include the specifichost resource string. Success for both is announced
	 * on eu.albetia.action.invitefriend, while SMS failures use
	 * eu.albetia.action.invitefriendviasms.
	 */
	public void inviteFriend(String email,String message) {
		Thread t = new InviteFriendThread(email, message);
		t.start();
	}
	public void inviteFriendViaSMS(String cell,String message) {
		Thread t = new InviteFriendViaSMSThread(cell, message);
		t.start();

	}
	
	/**
	 * Search results are parsed with FriendListParser against user/search and persisted like a
	 * friend list. Success sends no broadcast; only failure does.
	 */
	public void search(String query) {
		Thread t = new SearchThread(query);
		t.start();
	}
	
	public void addFriend(Integer userId) {
		Thread t = new AddFriendThread(userId);
		t.start();
		
	}
	
	/**
	 * birthDate is already text here, unlike register's Date. The worker sends it as
	 * dateOfBirthMillis and, on success, writes all the values into the cached profile row for
	 * userId.
	 */
	public void updateProfile(String userId, String firstName, String lastName, String email, String phone, String gender, String birthDate,String membercard,String membercardOptional,String visibility) {
		Thread t = new UpdateProfileThread(userId,firstName, lastName, email, phone, gender, birthDate,membercard,membercardOptional,visibility);
		t.start();
	}
	
	/**
	 * Links an external account to the current profile with an id and token. Success is announced
	 * as eu.albetia.action.facebooklogin.
	 */
	public void updateProfileFacebook(String facebookId,String facebookToken) {
		Thread t = new UpdateProfileFacebookThread(facebookId, facebookToken);
		t.start();
	}
	
	/**
	 * enable becomes the text "true" or "false" both in the request and in the league row's
	 * leagueright column.
	 */
	public void updateLeaguePreferences(String leagueId, boolean enable) {
		Thread t = new UpdateLeaguePreferencesThread(leagueId, enable);
		t.start();
	}
	/**
	 * The preference id itself is used as the request parameter name, and the matching
	 * emailsetting row is updated on success.
	 */
	public void updateEmailPreferences(String emailPrefId, boolean enable) {
		Thread t = new UpdateEmailPreferencesThread(emailPrefId, enable);
		t.start();
	}
	
	/**
	 * The stream is handed to the worker unread and uploaded as the avatar part, with no other
	 * parameters.
	 */
	public void updateProfilePicture(InputStream is) {
		Thread t = new UpdateProfilePictureThread(is);
		t.start();
	}
		
	/**
	 * Album list for a user, with a fixed page size of 500, run through FetchThread under
	 * eu.albetia.action.getalbums.
	 */
	public void getAlbumList(Integer userId) {	
		AlbumsParser albumsParser = new AlbumsParser(AlbumsParser.TYPE_ALBUMLIST,
	                Parameters.generateParameters("id", userId + "", "pagesize", 500 + ""), 
	                Settings.getSessionId(this)+"");
	
		Thread t = new FetchThread("eu.albetia.action.getalbums", albumsParser,this);
		t.start();
	}
	
	/**
	 * The album is created for the logged-in user: the id parameter comes from Settings.getUserId,
	 * not from an argument. type is sent as text.
	 */
	public void createAlbum(String name, Integer type) {
		SimpleResponseParser responseParser = new SimpleResponseParser(
				SimpleResponseParser.TYPE_CREATEALBUM, 
				Parameters.generateParameters("name", name,
						"type", type + "",
						"id", Settings.getUserId(this) + ""),
						Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.createalbum", responseParser, this);
		t.start();
	}
	
	/**
	 * Deletes one album by id. Whether the local cache changes depends on FetchThread and the
	 * parser, not on this method.
	 */
	public void deleteAlbum(Integer albumId) {
		SimpleResponseParser deleteAlbumParser = new SimpleResponseParser(
				SimpleResponseParser.TYPE_DELETEALBUM,
				Parameters.generateParameters("albumId", albumId + ""),
				Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.deletealbum", deleteAlbumParser,this);
		t.start();
	}
	
	/**
	 * Lists the files of one album, up to 500 per page. FilesParser takes no type constant, unlike
	 * the other parsers here.
	 */
	public void getAlbumFileList(Integer albumId) {
		FilesParser filesParser = new FilesParser(
				Parameters.generateParameters("id", albumId + "", "pagesize", 500+""),
				Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.getalbumfilelist", filesParser, this);
		t.start();
	}
	
	/**
	 * The file id is sent under the albumItemId key.
	 */
	public void deleteAlbumItem(Integer fileId) {
		SimpleResponseParser deleteAlbumFile = new SimpleResponseParser(
				SimpleResponseParser.TYPE_DELETEALBUMFILE, 
				Parameters.generateParameters("albumItemId", fileId+""),
				Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.deletealbumitem", deleteAlbumFile, this);
		t.start();
	}
	
	/**
	 * The result is reported on eu.albetia.post, the same action the other comment posts use.
	 */
	public void commentAlbumItem(Integer albumItem,String comment) {
		SimpleResponseParser commentAlbumItemParser = new SimpleResponseParser(SimpleResponseParser.TYPE_COMMENTALBUMITEM,
						Parameters.generateParameters("albumItemId", albumItem + "","comment",comment),
						Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.post", commentAlbumItemParser, this);
		t.start();
	}
	
	/**
	 * fromCamera and selectedUri are given both to the UploadParser constructor and to its
	 * setters. The stream is sent as the media part next to albumId, title and content. The type
	 * constant comes from SimpleResponseParser.
	 */
	public void uploadMedia(InputStream is, Integer albumId,String title,String content,int fromCamera,Uri selectedUri) {
		UploadParser simpleResponseParser = new UploadParser(
				SimpleResponseParser.TYPE_UPLOADMEDIA, Parameters.generateParameters(
						"albumId", albumId + "", 
						"title", title,
						"content", content),
				Settings.getSessionId(getApplicationContext()), is, "media",fromCamera,selectedUri);
		
		simpleResponseParser.setFromCamera(fromCamera);
		simpleResponseParser.setSelectedUri(selectedUri);
		
		Thread t = new FetchThread("eu.albetia.action.uploadmedia", simpleResponseParser, this);
		t.start();
	}
	
	/**
	 * A null page is sent as null rather than the text "null". Results arrive on
	 * eu.albetia.comment, which message, feed and event comment fetches share.
	 */
	public void getAlbumItemComments(Integer albumItem,Integer page) {
		CommentsParser commentsParser = new CommentsParser(CommentsParser.TYPE_ALBUMITEMCOMMENT,
				Parameters.generateParameters("id",albumItem+"",
											  "page",(page == null ? null : page+"")), 
					    Settings.getSessionId(this)+"");
		            
		
		Thread t = new FetchThread("eu.albetia.comment", commentsParser, this);
		t.start();
	}
	
	/**
	 * league is sent as the id parameter; teams arrive through eu.albetia.action.getteams.
	 */
	public void getTeamsFromLeague(String league) {
		TeamsParser teamsParser = new TeamsParser(TeamsParser.TYPE_GETTEAMS,
				Parameters.generateParameters("id", league),
				Settings.getSessionId(this)+"");
		
		
		Thread t = new FetchThread("eu.albetia.action.getteams", teamsParser, this);
		t.start();
	}
	
	/**
	 * fileItemId is sent as thumbId, making that file the album's thumbnail.
	 */
	public void setAlbumThumb(Integer albumId,Integer fileItemId) {
		SimpleResponseParser albumThumbParser = new SimpleResponseParser(SimpleResponseParser.TYPE_SETALBUMTHUMB,
				Parameters.generateParameters("albumId", albumId + "",
											  "thumbId",fileItemId+""),
								Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.setalbumthumb", albumThumbParser, this);
		t.start();
	}
	
	/**
	 * Renames an album; both values are sent as text.
	 */
	public void updateAlbum(Integer albumId,String name) {
		SimpleResponseParser albumThumbParser = new SimpleResponseParser(SimpleResponseParser.TYPE_UPDATEALBUM,
				Parameters.generateParameters("albumId", albumId + "",
											  "name",name),
								Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.updatealbum", albumThumbParser, this);
		t.start();
	}
	
	/**
	 * Updates title and content of one album item by id.
	 */
	public void updateAlbumItem(Integer albumItemId,String title,String content) {
		SimpleResponseParser albumThumbParser = new SimpleResponseParser(SimpleResponseParser.TYPE_UPDATEALBUMITEM,
				Parameters.generateParameters("albumItemId", albumItemId + "",
											  "title",title,
											  "content",content),
								Settings.getSessionId(this)+"");
		
		Thread t = new FetchThread("eu.albetia.action.updatealbumitem", albumThumbParser, this);
		t.start();
	}
	
	/**
	 * Unlike most methods here, the session id is passed without +"", so a missing session stays
	 * null rather than becoming "null".
	 */
	public void deleteMessage(Integer messageId) {
		SimpleResponseParser messageRemoveParser = new SimpleResponseParser(SimpleResponseParser.TYPE_DELETEMESSAGE,
				Parameters.generateParameters("messageId",messageId+""),
				Settings.getSessionId(this));
		
		Thread t = new FetchThread("eu.albetia.action.deletemessage", messageRemoveParser, this);
		t.start();
	}
	
	/**
	 * The attachment stream is sent as the media part, and the recipient id goes under toFriend.
	 */
	public void sendMessage(Integer to,String subject,String content,InputStream attachment) {
		SimpleResponseParser sendMessageParser = new SimpleResponseParser(SimpleResponseParser.TYPE_SENDMESSAGE,
				Parameters.generateParameters("title",subject,
											"toFriend",to+"",
											"content",content),Settings.getSessionId(this),attachment, "media");
		
		Thread t = new FetchThread("eu.albetia.sendmessage", sendMessageParser, this);
		t.start();
	}
	/**
	 * Without a session the request is made as a guest: guest=true and a null session id. With a
	 * session, no extra parameters are sent.
	 */
	public void updateProfileStatus() {
		ProfileStatusParser profileStatusParser;
		if (Settings.getSessionId(this) != null) {
			 profileStatusParser = new ProfileStatusParser(Parameters.generateParameters(), Settings.getSessionId(this));
		}
		else {
			 profileStatusParser = new ProfileStatusParser(Parameters.generateParameters("guest",	"true"), null);	
		}
		Thread t = new FetchThread("eu.albetia.profilestatus", profileStatusParser, this);
		t.start();
		
	}
	
	/*************************************
	 * Implementation details.           *
	 *************************************/
	
	protected class ChangePasswordThread extends Thread {
		private String newPassword;
		private String sessionId;
		
		public ChangePasswordThread(String newPassword, String sessionId) {
			this.newPassword = newPassword; 
			this.sessionId = sessionId;
		}
		
		/**
		 * Sends the single password parameter with the session captured at construction. Success
		 * broadcasts eu.albetia.changepassword. Failure broadcasts an error intent under the same
		 * action, carrying the exception and, when a response exists, its errors list.
		 */
		@Override
		public void run() {
			ChangePasswordParser parser;
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("password", newPassword);
			// The increment comes before the server call so the pending count covers the whole
			// request; the decrement at the end balances it on both branches.
			incrementPendingRequests();
		
			parser = new ChangePasswordParser(m, sessionId);
			Response response = null;
			AlbetiaException albetiaException = null;
			try {
				response = parser.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			// Success needs both conditions: no exception and an empty errors list. A response
			// that carries errors is treated exactly like a thrown failure.
			if (albetiaException == null && response.errors.size() <= 0) {
				sendBroadcast(new Intent("eu.albetia.changepassword"));
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.changepassword", albetiaException, response != null ? response.errors : null, UserService.this));
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Starts password recovery for one email address; the request carries no session.
	 */
	protected class ForgotPasswordThread extends Thread {
		private String email;
		
		public ForgotPasswordThread(String email) {
			this.email = email;
		}
		
		@Override
		public void run() {
			ForgotPasswordParser fpParser;
			Response response = null;
			AlbetiaException albetiaException = null;
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("email", email);
			
			// Built with a null session id, because the request does not depend on a login.
			fpParser = new ForgotPasswordParser(m, null);
		
			incrementPendingRequests();
			try {
				response = fpParser.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			
			if(albetiaException == null && response.errors.size() <= 0){
				Intent i = new Intent();
				i.setAction("eu.albetia.forgotpassword");
				sendBroadcast(i);
			}
			else{
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.forgotpassword", albetiaException, response != null ? response.errors : null, UserService.this));
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Logs in with email and password. On success it records the session, team and league in
	 * Settings and the credentials and ids in the default shared preferences.
	 */
	protected class LoginThread extends Thread {
		private String email;
		private String password;
		
		public LoginThread(String email, String password) {
			this.email = email;
			this.password = password;
		}
		 
		@Override
		public void run() {
			LoginParser l;
			LoginResponse lr = null;
			AlbetiaException albetiaException = null;
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("email", email);
			m.put("password", password);
			// via carries the platformidentifier resource value, as the registration and the other
			// login thread also send.
			m.put("via", getString(R.string.platformidentifier));
			Log.v(getClass().getName(), "Running login thread");
		
			incrementPendingRequests();
			try {
				l = new LoginParser(m, null);
				lr = l.parse();
				Log.v(getClass().getName(), "Status: " + lr.getCv().getAsString("status"));

				// Only a VALID status stores session, team and league through Settings; any other
				// status leaves the earlier values in place.
				if (lr.getCv().getAsString("status").equals("VALID")) {
					Settings.setSessionId(UserService.this, lr.getCv().getAsString("session"));
					Log.v(getClass().getName(), "teamid: " + lr.getCv().getAsString("teamid"));
					Settings.setTeamId(UserService.this, lr.getCv().getAsString("teamid"));
					Log.v(getClass().getName(), "leagueid: " + lr.getCv().getAsString("leagueid"));
					Settings.setLeagueId(UserService.this, lr.getCv().getAsString("leagueid"));
				}
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			
			// Success here depends on the exception and the errors list, not on status. A
			// non-VALID status with no errors still broadcasts eu.albetia.login, carrying whatever
			// session value the response holds.
			if (albetiaException == null && lr.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.login");
				i.putExtra("eu.albetia.sessionid", lr.getCv().getAsString("session"));
				sendBroadcast(i);
				
				// Saves email, password, user id and team id in the default shared preferences.
				// userid is parsed from profileid: "1234" becomes 1234, while a non-numeric value
				// throws NumberFormatException.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("email", email);
				editor.putString("password", password);
				editor.putInt("userid",Integer.parseInt(lr.getCv().getAsString("profileid")));
				editor.putString("teamid", lr.getCv().getAsString("teamid"));
				// commit writes synchronously, which is acceptable because this runs on the worker
				// thread and not the UI thread.
				editor.commit();
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.login", albetiaException, lr != null ? lr.errors : null, UserService.this));
			}
			decrementPendingRequest();
		}
	}
	/**
	 * Login with only an account id. The VALID handling matches LoginThread, but failures are
	 * reported as a plain login broadcast instead of an error intent.
	 */
	protected class LoginFacebookThread extends Thread {
		private String facebookId;
		
		public LoginFacebookThread(String facebookId) {
			this.facebookId = facebookId;
		}
		 
		@Override
		public void run() {
			LoginParser l;
			LoginResponse lr = null;
			AlbetiaException albetiaException = null;
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("facebook", facebookId);
			m.put("via", getString(R.string.platformidentifier));
			Log.v(getClass().getName(), "Running login thread");
		
			incrementPendingRequests();
			try {
				l = new LoginParser(m, null);
				lr = l.parse();
				Log.v(getClass().getName(), "Status: " + lr.getCv().getAsString("status"));

				if (lr.getCv().getAsString("status").equals("VALID")) {
					Settings.setSessionId(UserService.this, lr.getCv().getAsString("session"));
					Log.v(getClass().getName(), "teamid: " + lr.getCv().getAsString("teamid"));
					Settings.setTeamId(UserService.this, lr.getCv().getAsString("teamid"));
					Log.v(getClass().getName(), "leagueid: " + lr.getCv().getAsString("leagueid"));
					Settings.setLeagueId(UserService.this, lr.getCv().getAsString("leagueid"));
				}
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			
			// The editor is opened before the branch because both outcomes write the facebookid
			// key.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();
		    
			// On success the account id, the user id parsed from profileid and the team id are
			// stored; the password keys are left untouched.
			if (albetiaException == null && lr.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.login");
				i.putExtra("eu.albetia.sessionid", lr.getCv().getAsString("session"));
				sendBroadcast(i);	
				
				editor.putString("facebookid", facebookId);
				editor.putInt("userid",Integer.parseInt(lr.getCv().getAsString("profileid")));
				editor.putString("teamid", lr.getCv().getAsString("teamid"));
				
			} else {
				// On failure the stored facebookid is cleared and eu.albetia.login is broadcast
				// with the content "NOT_OK". The same receiver hears both outcomes and must check
				// that extra to tell them apart.
				editor.putString("facebookid", null);
				Intent i = new Intent();
				i.setAction("eu.albetia.login");
				i.putExtra("eu.albetia.extra.content", "NOT_OK");
				sendBroadcast(i);			
			}
			
			// One commit covers either branch, so the cleared or the new id is always written.
			editor.commit();
			decrementPendingRequest();
		}
	}
	
	/**
	 * Ends the server session. The parser gets no parameters, only the current session id.
	 */
	protected class LogoutThread extends Thread {
		public void run() {
			SimpleResponseParser simpleResponseParser;	
			Response logoutResponse = null;
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			try {
				simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_LOGOUT, null, Settings.getSessionId(getApplicationContext()));
				logoutResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			// The stored session id is cleared only after the server confirms. On failure the
			// local session remains and an error intent is sent.
			if(albetiaException == null && logoutResponse.errors.size() <= 0) {
				Settings.setSessionId(getBaseContext(), null);
				Intent i = new Intent();
				i.setAction("eu.albetia.logout");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.logout", albetiaException, logoutResponse != null ? logoutResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Marks one notification as read on the server, then mirrors that in the local provider and
	 * tells observers.
	 */
	protected class RemoveNotificationThread extends Thread {
		Integer notificationId;
		
		public RemoveNotificationThread(Integer notificationId) {
			this.notificationId = notificationId;
		}
		 
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			SimpleResponseParser simpleResponseParser;	
			Response removeNotificationResponse = null; 
		
			try {
				simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_CLOSENOTIFICATION, Parameters.generateParameters("notificationId", notificationId + ""), 
								                   Settings.getSessionId(getApplicationContext()));
				removeNotificationResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			// The local read flag is set only when the server accepted the request, so the cache
			// does not show read items the server still considers unread.
			if(albetiaException == null && removeNotificationResponse.errors.size() <= 0) {
				ContentValues values = new ContentValues();
				values.put("read", true);
				
				// The selection is built by concatenation; id 17 gives "id=17". res holds the
				// number of rows updated and is only logged.
				int res = getContentResolver().update(Uri.parse("content://eu.albetia.provider/notification"), values,
												      "id=" + notificationId, null); 
				
				Log.v(getClass().getName(), "setting read on true for " + notificationId + " " + res + " value id id");
				// notifyChange makes observers of the notification URI re-query, so open lists
				// pick up the read state.
				getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/notification"), null);				
				Intent i = new Intent();
				i.setAction("eu.albetia.hidenotification");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.hidenotification", albetiaException, removeNotificationResponse != null ? removeNotificationResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Same flow as RemoveNotificationThread, for all notifications at once and with no parameters.
	 */
	protected class RemoveNotificationsThread extends Thread {
		public RemoveNotificationsThread() {
			
		}
		 
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			SimpleResponseParser simpleResponseParser;	
			Response removeNotificationsResponse = null; 
		
			try {
				simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_CLOSEALLNOTIFICATIONS, Parameters.generateParameters(),
						                           Settings.getSessionId(getApplicationContext()));
				removeNotificationsResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			if(albetiaException == null && removeNotificationsResponse.errors.size() <= 0) {
				ContentValues values = new ContentValues();
				values.put("read", true);
				
				// A null selection updates every row under the notification URI.
				getContentResolver().update(Uri.parse("content://eu.albetia.provider/notification"), values,null, null); 
				
				Log.v(getClass().getName(), "setting read on true for all notificarions");
			
				getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/notification"), null);	
				
				Intent i = new Intent();
				i.setAction("eu.albetia.hidenotifications");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.hidenotifications", albetiaException, removeNotificationsResponse != null ? removeNotificationsResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Fetches a page of messages of the given type and filter, persists them, then broadcasts the
	 * filter and item count on eu.albetia.messages.
	 */
	protected class MessagesThread extends Thread {
		public String filter = null;
		public Integer page = null;
		public Integer pageSize = null;
		public Integer type = null;
		
		public MessagesThread(Integer type, String filter, Integer page, Integer pageSize) {
			this.filter = filter;
			this.page = page;
			this.pageSize = pageSize;
			this.type = type;
		}
		
		@Override
		public void run() {
			MessagesParser messagesParser;
			Messages messages = null;
			AlbetiaException albetiaException = null;
			
			// The ternaries keep a missing page or page size as null; plain concatenation would
			// send the text "null". For page 3, pageStr is "3".
			String pageStr = page == null ? null : page + "";
			String pageSizeStr = pageSize == null ? null : pageSize + "";
			messagesParser = new MessagesParser(type, 
									            Parameters.generateParameters(MessagesParser.PARAM_FILTER, filter, 
				  					                                          MessagesParser.PARAM_PAGE, pageStr,
				  					                                          MessagesParser.PARAM_PAGESIZE, pageSizeStr),
				  					                                          Settings.getSessionId(getApplicationContext()));
		
			// This thread does not print the stack trace of a failure; the exception reaches
			// listeners only inside the error intent.
			incrementPendingRequests();
			try {
				messages = messagesParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && messages.errors.size() <= 0){
				getContentResolver();
				// persist has returned before the broadcast is sent, so receivers of
				// eu.albetia.messages react after the write was issued.
				messages.persist(UserService.this);
				
				Intent i = new Intent("eu.albetia.messages");
				// The filter is echoed so a receiver can tell which of several concurrent message
				// lists finished.
				i.putExtra("eu.albetia.extra.filter", filter);
				i.putExtra("eu.albetia.extra.itemcount", messages.getCv().getAsInteger("itemcount"));
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.messages", albetiaException, messages == null ? null : messages.errors, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Fetches a user's friend list filtered by connection status, persists it, and broadcasts the
	 * count, the status and the user id.
	 */
	protected class FriendListThread extends Thread {
		private String userId = null;
		private String connexionStatus = null;
		private Integer page = null;
	
		public FriendListThread(String userId,String connexionStatus,Integer page) {
			this.userId = userId;
			this.connexionStatus = connexionStatus;
			this.page = page;
		}

		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			Log.v(getClass().getName(),"Running login thread");
			FriendList fl = null;
			
			try {
				// Fixed path user/friendlist with a page size of 500; connexionStatus is sent as
				// the filter parameter.
				FriendListParser flp = new FriendListParser("user/friendlist", Parameters.generateParameters("id", userId,
																											 "filter", connexionStatus,
																											 "page",page == null ? null : page + "",
						                                                                                     "pagesize", 500 + "")					                                                                                  
										                                                                     ,Settings.getSessionId(getApplicationContext()));
				fl = flp.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			
			if(albetiaException == null && fl.errors.size() <= 0) {
				fl.persist(UserService.this);
				
				Intent i = new Intent("eu.albetia.friendlist");
				i.putExtra("eu.albetia.extra.itemcount", fl.getCv().getAsInteger("itemcount"));
				i.putExtra("eu.albetia.type", connexionStatus);
				// Integer.parseInt needs userId to be numeric text, such as "42". Null or other
				// text throws NumberFormatException after persist has already run.
				i.putExtra("eu.albetia.userid", Integer.parseInt(userId));
				sendBroadcast(i);
			}
			else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.friendlist", albetiaException, fl != null ? fl.errors : null, UserService.this));
				Log.v(getClass().getName(), "ERROR!");
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Loads the friend list linked to one notification. Only notificationId is sent, and success
	 * is announced with no extras.
	 */
	protected class FriendListFromNotificationThread extends Thread {
		private String notificationId = null;
	
		public FriendListFromNotificationThread(String notificationId) {
			this.notificationId = notificationId;
		}

		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			Log.v(getClass().getName(),"Running FriendListFromNotificationThread thread");
			FriendList fl = null;
			
			try {
				FriendListParser flp = new FriendListParser("user/friendlist", Parameters.generateParameters("notificationId", notificationId),Settings.getSessionId(getApplicationContext()));
				fl = flp.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			
			if(albetiaException == null && fl.errors.size() <= 0) {
				fl.persist(UserService.this);
				
				Intent i = new Intent("eu.albetia.friendlistfromnotif");
				sendBroadcast(i);
			}
			else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.friendlistfromnotif", albetiaException,fl != null ? fl.errors : null, UserService.this));
				Log.v(getClass().getName(), "ERROR!");
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Fetches one message by id and persists it. Success sends no broadcast; only failures go out,
	 * under eu.albetia.message.
	 */
	protected class SingleMessageFetchThread extends Thread {
		protected int id;
		
		public SingleMessageFetchThread(int id) {
			this.id = id;
		}
		
		@Override
		public void run() {
			MessagesParser messagesParser;
			Messages messages = null;
			AlbetiaException albetiaException = null;
			
			messagesParser = new MessagesParser(MessagesParser.TYPE_MESSAGE_ITEM, Parameters.generateParameters(MessagesParser.PARAM_ID, id + ""), Settings.getSessionId(getApplicationContext()));			
		
			incrementPendingRequests();
			try {
				messages = messagesParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && messages.errors.size() <= 0){
				messages.persist(UserService.this);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.message", albetiaException, messages == null ? null : messages.errors, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Creates an account from the fields gathered at sign-up, including optional profile,
	 * membership and external-account values.
	 */
	protected class RegistrationThread extends Thread {
		private String username;
		private String password;
		private String email;
		private String primaryteam;
		private String language;
		private String firstname;
		private String lastname;
		private String gender;
		private String mobilephone;
		private String socioNbr;
		private String socioNbrOptional;
		private Date dateofbirth;
		private String fbId;
		private String fbToken;
		
		public RegistrationThread(String username, String password, String email,
								  String primaryteam, String language,String firstname,
								  String lastname,String gender,String mobilephone,
								  Date dateofbirth ,String socioNbr, String socioNbrOptional, String fbId,String fbToken ) {
			this.username = username;
			this.password = password;
			this.email = email;
			this.primaryteam = primaryteam;
			this.language = language;
			this.firstname = firstname;
			this.lastname = lastname;
			this.gender = gender;
			this.mobilephone = mobilephone;
			this.dateofbirth = dateofbirth;
			this.socioNbr = socioNbr;
			this.socioNbrOptional = socioNbrOptional;
			this.fbId = fbId;
			this.fbToken = fbToken;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			RegistrationParser registrationParser;
			Response response = null;
			String birthdate = null;


		    // The Date becomes epoch milliseconds as text: getTime() of 1000 gives "1000". Without
		    // a date nothing is sent for dateOfBirthMillis.
		    if(dateofbirth!=null){
			birthdate = Long.toString(dateofbirth.getTime());
			}
		    
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("username", username);
			m.put("password", password);
			m.put("email", email);
			m.put("primaryTeam", primaryteam);
			m.put("language", language);
			m.put("firstName", firstname);
			m.put("lastName", lastname);
			// The specificHost resource string is included in every registration, as in resendMail
			// and the invites.
			m.put("specificHost",getString(R.string.specifichost));
			// The optional fields are added only when non-null, so the server receives no key at
			// all for a missing value.
			if (gender!=null){
				m.put("gender", gender);	
			}
			if (mobilephone!=null){		
				m.put("mobilePhone", mobilephone);		
			}	
			if (birthdate!=null){	
				m.put("dateOfBirthMillis", birthdate);
			}
			if (socioNbr!=null){	
				m.put("memberCard", socioNbr);		
			}
			if (socioNbrOptional!=null){	
				m.put("memberCardOptional", socioNbrOptional);		
			}
			m.put("via", getString(R.string.platformidentifier));
			
			if (fbId!=null){
			m.put("facebook", fbId);
			}
			if(fbToken!=null){
				m.put("fbToken",fbToken);
			}
			
			// Built with a null session id, since no account exists yet.
			registrationParser = new RegistrationParser(m, null);
			try {
				response = registrationParser.parse();	
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			if (albetiaException == null && response.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.signup");
				sendBroadcast(i);
			}
			else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.signup", albetiaException, response != null ? response.errors : null, UserService.this));
				Log.v(getClass().getName(), "ERROR!");
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Fetches a page of incoming friend requests. Unlike most threads here it broadcasts the item
	 * count before persisting.
	 */
	protected class FriendRequestsThread extends Thread {
		private Integer page = null;
		public FriendRequestsThread(Integer page) {
			this.page = page;
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			FriendRequestsParser frp;
			FriendRequests fr = null;
			incrementPendingRequests();
			try {
				frp = new FriendRequestsParser(Parameters.generateParameters("page", page == null ? null : page + ""),
						                             Settings.getSessionId(getApplicationContext()));
				fr = frp.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			if (albetiaException == null && fr.errors.size() <= 0) {
				Intent i = new Intent("eu.albetia.friendrequests");
				i.putExtra("eu.albetia.extra.itemcount", fr.getCv().getAsInteger("itemcount"));
				sendBroadcast(i);
				
				fr.persist(UserService.this);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.friendrequests", albetiaException, fr != null ? fr.errors : null, UserService.this));
				Log.v(getClass().getName(), "ERROR!");
			}
			decrementPendingRequest();
		}
	}
	/**
	 * Fetches friend suggestions, broadcasts their count and then persists them.
	 */
	protected class FriendSuggestedThread extends Thread {
		/**
		 * The default 10 is replaced by the constructor argument even when that is null; run()
		 * then sends "10" for null.
		 */
		private Integer pageSize = 10;
		public FriendSuggestedThread(Integer pageSize) {
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SuggestedFriendListParser frp;
			SuggestedFriendList fr = null;
			incrementPendingRequests();
			try {
				frp = new SuggestedFriendListParser(Parameters.generateParameters("pagesize", pageSize == null ? "10": pageSize + ""),
						                             Settings.getSessionId(getApplicationContext()));
				fr = frp.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			if (albetiaException == null && fr.errors.size() <= 0) {
				Log.v(getClass().getName(), "send intent ACTION_FRIENDSUGGESTED");

				Intent i = new Intent("eu.albetia.friendsuggested");
				i.putExtra("eu.albetia.extra.itemcount", fr.getCv().getAsInteger("itemcount"));
				sendBroadcast(i);
				
				fr.persist(UserService.this);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.friendsuggested", albetiaException, fr != null ? fr.errors : null, UserService.this));
				Log.v(getClass().getName(), "ERROR!");
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Fetches one page of the current user's notifications and persists them before broadcasting
	 * the count.
	 */
	protected class NotificationsThread extends Thread {
		final String page;

		public NotificationsThread(String page) {
			this.page = page;
		}

		@Override
		public void run() {
			Log.v(getClass().getName(), "*NotificationsThread running*");
			AlbetiaException albetiaException = null;
			NotificationsParser notifParser;
			Notifications notifications = null;
			incrementPendingRequests();
			HashMap<String, String> m = new HashMap<String, String>();
			// The user id comes from Settings at run time; toString() needs a stored id.
			m.put("id", Settings.getUserId(getApplicationContext()).toString());
			m.put("page", page);
			// showall and maxtype are sent as fixed values on every request.
			m.put("showall", "true");
			m.put("maxtype", "15");
			notifParser = new NotificationsParser(m, Settings.getSessionId(getApplicationContext()));
			
		
			try {
				notifications = notifParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && notifications.errors.size() <= 0){
				notifications.persist(UserService.this);
				
				Log.v(getClass().getName(), "Notifications size: " + notifications.notifications.size());
				Intent i = new Intent("eu.albetia.notifications");
				i.putExtra("eu.albetia.extra.itemcount", notifications.getCv().getAsInteger("itemcount"));
				Log.v(getClass().getName(), "*************" + notifications.getCv().getAsInteger("itemcount"));
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.notifications", albetiaException, notifications == null ? null : notifications.errors, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Fetches one profile and persists it. Success sends no broadcast.
	 */
	protected class ProfileFetchThread extends Thread {
		private String profileId;
		
		public ProfileFetchThread(Integer profileId) {
			// The id is stored as text; a null profileId becomes "null".
			this.profileId = profileId + "";
		}

		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			ProfileParser profileParser = new ProfileParser(Parameters.generateParameters("id", profileId),
					                                        Settings.getSessionId(getApplicationContext()));
			
			Profile profile = null;
			incrementPendingRequests();
			try {
				profile = profileParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}			
			if(albetiaException == null && profile.errors.size() <= 0){
				profile.persist(UserService.this);						
			} else {
				// A thrown AlbetiaException leaves profile null, so the error intent is sent only
				// for server-reported errors. A failed parse with no response produces no
				// broadcast at all.
				if(profile != null)
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.profile", albetiaException, profile != null ? profile.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}		
	}
	
	/**
	 * One thread serves both feed lists and single feed items. The type decides which, and the
	 * parameters that do not apply are passed as null.
	 */
	protected class FeedItemsFetchThread extends Thread {
		private String leagueId;
		private String teamId;
		private int type;
		private Integer page;
		private String feedId;
		private String feedItemId;
		private String lang;
		
		public FeedItemsFetchThread(int type, String leagueId,  String teamId, Integer page,String feedId, String feedItemId,String lang) {
			this.leagueId = leagueId;
			this.teamId = teamId;
			this.type = type;
			this.page = page;
			this.feedId = feedId;
			this.feedItemId = feedItemId;
			this.lang = lang;
			
		}

		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			FeedItemParser feedItemParser;
			feedItemParser = new FeedItemParser(type,
					                          Parameters.generateParameters("team", teamId,
					                        		                        "league",leagueId,
					                        		                        "page",page == null ? null : page + "",
					                        		                        "feedid",feedId,
					                        		                        "id",feedItemId,
					                        		                        "lang",lang
					                        		                        ),
						                                                    Settings.getSessionId(getApplicationContext()));
			FeedItems feedItems = null;
			incrementPendingRequests();
			try {
				feedItems = feedItemParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			// The item count and type are broadcast, and then the items are persisted.
			if(albetiaException == null && feedItems.errors.size() <= 0){
				Integer itemCount = feedItems.getCv().getAsInteger("itemcount");
				Log.v(getClass().getName(), "Feeditemcount: " + itemCount);
				Intent i = new Intent("eu.albetia.feeditem");
				i.putExtra("eu.albetia.extra.itemcount", itemCount);
				// The type is echoed so receivers can tell which feed request finished.
				i.putExtra("eu.albetia.type", type);
				sendBroadcast(i);
				feedItems.persist(UserService.this);						
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.feeditem", albetiaException, feedItems != null ? feedItems.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Live games for one date and league, up to 500, persisted with no success broadcast. Failures
	 * use eu.albetia.game.
	 */
	protected class DailyMatchThread extends Thread {
		private String date = null;
		private String league = null;
		
		public DailyMatchThread(String date, String league) {
			this.date = date;
			this.league = league;
		}

		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			GameParser gameParser;
			Games games = null;
			gameParser = new GameParser(GameParser.TYPE_LIVE,
					                    Parameters.generateParameters("league", league,
					                    		                      "date", date,
					                    		                      "pagesize",500+""),
					                    Settings.getSessionId(getApplicationContext()));			
			incrementPendingRequests();
			try {
				games = gameParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && games.errors.size() <= 0){
				games.persist(UserService.this);						
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.game", albetiaException, games != null ? games.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Fetches the leagues under topId and persists them. For the top-level call it also fetches
	 * each league's sub-leagues first.
	 */
	protected class LeagueFetchThread extends Thread {
		protected String topId;
	
		public LeagueFetchThread(String topId) {
			this.topId = topId;
		}
		
		@Override
		public void run() {
			super.run();
			Log.v(getClass().getName(), "leagueparser entry: ");
			AlbetiaException albetiaException = null;
			LeaguesParser leaguesParser;
			Log.v(getClass().getName(), "leagueparser entry: ");
			Leagues leagues = null;
			Log.v(getClass().getName(), "ini elsef: ");
			// leagueFilter comes from a string resource, so the filter is fixed by the app's
			// resources rather than by the caller.
			leaguesParser = new LeaguesParser(Parameters.generateParameters("topleague",topId, "leagueFilter", getString(R.string.leagueFilter)) ,Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			
			try {
				
				leagues = leaguesParser.parse();
				// Recursion happens only from the top-level call. Children receive real league
				// ids, which are neither null nor "registerable" unless an id equals that text, so
				// the tree is fetched one level deep.
				if(topId==null||topId.equals("registerable")){
					// The sub-leagues are stored before their league, in this thread.
					for(League league : leagues.leagues) {
						// run() is called directly, not start(), so each sub-league fetch
						// completes on this thread, one after another. Each child also adds and
						// removes its own pending count, and its errors are broadcast separately.
						new LeagueFetchThread(league.getCv().getAsString("id")).run();
					}
				}
			} catch (AlbetiaException e) {
				albetiaException = e;
			} 

			
			if(albetiaException == null && leagues.errors.size() <= 0){
				leagues.persist(UserService.this);						
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.leagues", albetiaException, leagues != null ? leagues.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
			
			
		}
	}
	

	/**
	 * Fetches the league preference list, starts a league fetch for each entry, persists the list
	 * and announces ACTION_LEAGUESETTINGSLIST.
	 */
	protected class LeaguePreferencesFetchThread extends Thread {
		protected String leagueFilter;
	
		public LeaguePreferencesFetchThread(String leagueFilter) {
			this.leagueFilter = leagueFilter;
		}


		@Override
		public void run() {
			super.run();
			Log.v(getClass().getName(), "LeaguePreferencesparser entry: ");
			AlbetiaException albetiaException = null;
			LeaguePreferencesParser leaguePreferencesParser;
			Log.v(getClass().getName(), "LeaguePreferencesparser entry: ");
			Leagues leagues = null;
			Log.v(getClass().getName(), "ini elsef: ");
			leaguePreferencesParser = new LeaguePreferencesParser(Parameters.generateParameters("leagueFilter", leagueFilter) ,Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			
			try {
				
				leagues = leaguePreferencesParser.parse();
				for(League league : leagues.leagues) {
					// getLeagues starts a separate thread per league. Those fetches run
					// concurrently and may finish after this thread has persisted and broadcast.
					getLeagues(league.getCv().getAsString("id"));
				}
			} catch (AlbetiaException e) {
				albetiaException = e;
			}

			
			// Failures here are reported under eu.albetia.leagues, the same action
			// LeagueFetchThread uses.
			if(albetiaException == null && leagues.errors.size() <= 0){
				leagues.persist(UserService.this);						
				sendBroadcast(new Intent(AlbetiaIntents.ACTION_LEAGUESETTINGSLIST));
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.leagues", albetiaException, leagues != null ? leagues.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
			
			
		}
	}
	
	/**
	 * Fetches the user's email notification settings, persists them and announces
	 * ACTION_EMAILSETTINGSLIST.
	 */
	protected class EmailPreferencesFetchThread extends Thread {

	
		public EmailPreferencesFetchThread() {
		}


		@Override
		public void run() {
			super.run();
			AlbetiaException albetiaException = null;
			EmailPreferencesParser emailPreferencesParser;
			Log.v(getClass().getName(), "ini elsef: ");
			EmailSettings emailSettings = null;
			// Always requests version "2.0" of the settings list.
			emailPreferencesParser = new EmailPreferencesParser(
					Parameters.generateParameters("version", "2.0"), 
					Settings.getSessionId(getApplicationContext()));
			
			incrementPendingRequests();
			
			try {
				
				emailSettings = emailPreferencesParser.parse();
				
				
			} catch (AlbetiaException e) {
				albetiaException = e;
			}

			
			if(albetiaException == null && emailSettings.errors.size() <= 0){
				emailSettings.persist(UserService.this);						
				sendBroadcast(new Intent(AlbetiaIntents.ACTION_EMAILSETTINGSLIST));
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.emailsettingslist",
						albetiaException, 
						emailSettings != null ? emailSettings.errors : null,
						UserService.this));
			}
			decrementPendingRequest();
			super.run();
			
		}
	}
	
	/**
	 * Fetches the player list of one game and persists it. Failures go out as
	 * eu.albetia.matchplayers.
	 */
	protected class GamePlayerFetchThread extends Thread {
		final Integer gameId;
		
		public GamePlayerFetchThread(Integer gameId) {
			this.gameId = gameId;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			GameParser gameParser;
			gameParser = new GameParser(GameParser.TYPE_MATCHPLAYERLIST, Parameters.generateParameters("id", gameId + ""), Settings.getSessionId(getApplicationContext()));			
			Games games = null;
			incrementPendingRequests();
			try {
				games = gameParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}			
			if(albetiaException == null && games.errors.size() <= 0){
				games.persist(UserService.this);					
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.matchplayers", albetiaException, games != null ? games.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}		
	}
	
	/**
	 * Fetches a team's player profiles, optionally narrowed by pos, and persists them. Failures
	 * are reported on eu.albetia.teamplayerlist.
	 */
	protected class PlayerProfileFetchThread extends Thread {
		final String teamId;
		final String playerId;
		final String pos;
		
		public PlayerProfileFetchThread(String teamId, String playerId, String pos) {
			this.teamId = teamId;
			this.playerId = playerId;
			this.pos = pos;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			PlayerProfilesParser playerParser = new PlayerProfilesParser(Parameters.generateParameters("id", teamId, 
													 				"pos", pos), Settings.getSessionId(getApplicationContext()));
			PlayerProfiles playerProfiles = null;
			incrementPendingRequests();
			try {
				playerProfiles = playerParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}			
			if(albetiaException == null && playerProfiles.errors.size() <= 0){
				playerProfiles.persist(UserService.this);					
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.teamplayerlist", albetiaException, playerProfiles != null ? playerProfiles.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}		
	}
	
	/**
	 * Fetches one page of comments on a message. It broadcasts the item count before persisting.
	 */
	protected class FetchMessageCommentsThread extends Thread {
		final String messageId;
		final Integer page;
		
		public FetchMessageCommentsThread(String messageId, Integer page) {
			this.messageId = messageId;
			this.page = page;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			Comments comments = null;
			CommentsParser commentsParser;
			commentsParser = new CommentsParser(CommentsParser.TYPE_MESSAGECOMMENT, 
					               Parameters.generateParameters("id",messageId,"page",page == null ? null : page+""),
					                Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				comments = commentsParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}			
			if(albetiaException == null && comments.errors.size() <= 0){
				Intent i = new Intent("eu.albetia.comment");
				i.putExtra("eu.albetia.extra.itemcount", comments.getCv().getAsInteger("itemcount"));
				sendBroadcast(i);
				comments.persist(UserService.this);	
			} else {		
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.comment", albetiaException, comments != null ? comments.errors : null, UserService.this));				
			}
			decrementPendingRequest();
			super.run();
		}		
	}
	
/**
 * Fetches one page of comments on a feed item within a feed, then persists them.
 */
protected class FetchFeedItemCommentsThread extends Thread {
		final String feedItemId;
		final Integer page;
		final String feedId;
		public FetchFeedItemCommentsThread(String feedItemId,String feedId, Integer page) {
			this.feedItemId = feedItemId;
			this.feedId = feedId;
			this.page = page;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			Comments comments = null;
			CommentsParser commentsParser;
			commentsParser = new CommentsParser(CommentsParser.TYPE_FEEDITEMCOMMENT,
					               Parameters.generateParameters("id",feedItemId,
					            		   						 "feedid",feedId,
					            		   						 "page",page == null ? null : page+""),
					                Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				comments = commentsParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}			
			if(albetiaException == null && comments.errors.size() <= 0){
				// The count is broadcast only when the parsed values hold it under the key
				// eu.albetia.extra.itemcount. Otherwise the comments are persisted with no success
				// broadcast.
				if (comments.getCv().getAsInteger("eu.albetia.extra.itemcount")!=null){
				Intent i = new Intent("eu.albetia.comment");
				i.putExtra("eu.albetia.extra.itemcount", comments.getCv().getAsInteger("eu.albetia.extra.itemcount"));
				sendBroadcast(i);
				Log.v(getClass().getName(), "Comment count: " + comments.getCv().getAsInteger("eu.albetia.extra.itemcount"));
				}
				comments.persist(UserService.this);
				
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.comment", albetiaException, comments != null ? comments.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}		
	}

	/**
	 * Same flow as the feed-item comment thread for an event item, without a feed id.
	 */
	protected class FetchEventItemCommentsThread extends Thread {
		final String eventItemId;
		final Integer page;
		
		public FetchEventItemCommentsThread(String eventItemId, Integer page) {
			this.eventItemId = eventItemId;
			this.page = page;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			Comments comments = null;
			CommentsParser commentsParser;
			commentsParser = new CommentsParser(CommentsParser.TYPE_EVENTITEMCOMMENT,
					               Parameters.generateParameters("id",eventItemId,"page",page == null ? null : page+""),
					                Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				comments = commentsParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}			
			if(albetiaException == null && comments.errors.size() <= 0){
				// As for feed items, a broadcast is sent only if the parsed values carry
				// eu.albetia.extra.itemcount.
				if (comments.getCv().getAsInteger("eu.albetia.extra.itemcount")!=null){
				Intent i = new Intent("eu.albetia.comment");
				i.putExtra("eu.albetia.extra.itemcount", comments.getCv().getAsInteger("eu.albetia.extra.itemcount"));
				sendBroadcast(i);
				Log.v(getClass().getName(), "Comment count: " + comments.getCv().getAsInteger("eu.albetia.extra.itemcount"));
				}
				comments.persist(UserService.this);
				
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.comment", albetiaException, comments != null ? comments.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}		
	}

	/**
	 * Fetches either events or comments for one game, chosen by type, and persists the result.
	 */
	protected class FetchGameThread extends Thread {
		Integer gameId;
		Integer type;
		Integer page;
		
		public FetchGameThread(int type,Integer gameId,Integer page) {
			this.gameId = gameId;
			this.type = type;
			this.page = page;
		}
		
		@Override
		public void run() {
			super.run();
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			GameParser gameParser;
			// For events page is null and is sent as null; for comments page 2 is sent as "2".
			gameParser = new GameParser(type,Parameters.generateParameters( "id", gameId + "",
					                                                  "page", page == null ? null : page + ""
					                                                  ), 
					 													Settings.getSessionId(getApplicationContext()));
			Games games=null;
			try {
				games = gameParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && games.errors.size() <= 0){
				games.persist(UserService.this);					
			} else {
				// The error action follows the request type: comment fetches report on
				// eu.albetia.comment with the other comment lists, and everything else on
				// eu.albetia.livegame.
				sendBroadcast(AlbetiaIntents.createErrorIntent((type.intValue() == GameParser.TYPE_GAMECOMMENT ? "eu.albetia.comment" : "eu.albetia.livegame"), 
						albetiaException, games != null ? games.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}

	/**
	 * Fetches the standings of one league and persists them. Only failures are broadcast.
	 */
	protected class LeagueTableThread extends Thread {
		String league;
		
		public LeagueTableThread(String league) {
			this.league = league;	
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			LeagueTableParser leagueTableParser = new LeagueTableParser(Parameters.generateParameters("id", league), Settings.getSessionId(getApplicationContext()));
			LeagueTable leagueTable = null;
			incrementPendingRequests();
			try {
				leagueTable = leagueTableParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && leagueTable.errors.size() <= 0){
				leagueTable.persist(UserService.this);
			} else{
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.leaguetable", albetiaException, leagueTable != null ? leagueTable.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Fetches one round of a league by round and league id, persists it, and broadcasts the
	 * navigation data.
	 */
	protected class LeagueRoundThread extends Thread {
		String roundId = null;
		String leagueId = null;
		
		public LeagueRoundThread(String roundId, String leagueId) {
			this.roundId = roundId;
			this.leagueId = leagueId;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			LeagueRoundParser leagueRoundParser = new LeagueRoundParser(Parameters.generateParameters("round", roundId, "id", leagueId), Settings.getSessionId(getApplicationContext()));
			LeagueRound leagueRound = null;
			incrementPendingRequests();
			try {
				leagueRound = leagueRoundParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && leagueRound.errors.size() <= 0){
				leagueRound.persist(UserService.this);
				Intent i = new Intent("eu.albetia.leagueround");
				// The previous and next round ids and the round name let a receiver offer paging
				// without reading the provider.
				i.putExtra("eu.albetia.extra.previousroundid", leagueRound.getCv().getAsInteger("previous"));
				i.putExtra("eu.albetia.extra.nextroundid", leagueRound.getCv().getAsInteger("next"));
				i.putExtra("eu.albetia.name", leagueRound.getCv().getAsString("name"));
				sendBroadcast(i);
				Log.v(getClass().getName(), "Broadcast sent for ACTION_LEAGUEROUND with " +
						leagueRound.getCv().getAsInteger("previous") + "/" +
					    leagueRound.getCv().getAsInteger("next") +	"/" +                           
					    leagueRound.getCv().getAsString("name"));
			} else{
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.leagueround", albetiaException, leagueRound != null ? leagueRound.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Pages through a league's matches, or through one team's matches within a league when teamId
	 * is set.
	 */
	protected class LeagueMatchListThread extends Thread {

		String teamId;
		String leagueId;
		Integer page;
		public LeagueMatchListThread(String leagueId,String teamId,Integer page) {
			this.teamId = teamId;
			this.leagueId = leagueId;
			this.page=page;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			GameParser gameParser;
			gameParser = new GameParser(teamId == null ? GameParser.TYPE_LEAGUEMATCHLIST : GameParser.TYPE_TEAMMATCHLIST,
										Parameters.generateParameters("team", teamId, "league", leagueId,"page",page == null ? null : page + "","pagesize", 20 + "","method", "leaguematchlist"), Settings.getSessionId(getApplicationContext()));
			Games games = null;
			incrementPendingRequests();
			try {
				games = gameParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && games.errors.size() <= 0){
				games.persist(UserService.this);
				Intent i = new Intent("eu.albetia.leaguematchlist");
				i.putExtra("eu.albetia.extra.itemcount", games.getCv().getAsInteger("itemcount"));
				Log.v(getClass().getName(), "Item count: " + games.getCv().getAsInteger("itemcount"));
				sendBroadcast(i);			
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.leaguematchlist", albetiaException, games != null ? games.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Pages through one team's matches, up to 200 per page, and broadcasts the count.
	 */
	protected class TeamMatchListThread extends Thread {

		String team;
		Integer page;
		public TeamMatchListThread(String team,Integer page) {
			this.team = team;
			this.page=page;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			GameParser gameParser;
			gameParser = new GameParser(GameParser.TYPE_TEAMMATCHLIST,
										Parameters.generateParameters("team", team,"page",page == null ? null : page + "","pagesize", 200 + "","method", "teammatchlist"), Settings.getSessionId(getApplicationContext()));
			Games games = null;
			incrementPendingRequests();
			try {
				games = gameParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && games.errors.size() <= 0){
				games.persist(UserService.this);
				Intent i = new Intent("eu.albetia.teammatchlist");
				i.putExtra("eu.albetia.extra.itemcount", games.getCv().getAsInteger("itemcount"));
				Log.v(getClass().getName(), "Count: " + games.getCv().getAsInteger("itemcount"));
				sendBroadcast(i);			
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.teammatchlist", albetiaException, games != null ? games.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Fetches a single team match, using a page size of 1 with page as the index.
	 */
	protected class TeamMatchThread extends Thread {

		String team;
		Integer page;
		public TeamMatchThread(String team,Integer page) {
			this.team = team;
			this.page=page;
		}
		
		@Override
		public void run() {
			Log.v(getClass().getName(),"in user service "); 
			AlbetiaException albetiaException = null;
			GameParser gameParser;
			gameParser = new GameParser(GameParser.TYPE_TEAMMATCHLIST,
										Parameters.generateParameters("team", team,"page",page == null ? null : page + "","pagesize", 1 + "","method", "teammatchlist","teammatch",page == null ? "0" : page + ""), Settings.getSessionId(getApplicationContext()));
			Games games = null;
			incrementPendingRequests();
			try {
				games = gameParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if(albetiaException == null && games.errors.size() <= 0){
				games.persist(UserService.this);
				Intent i = new Intent("eu.albetia.teammatchlist");
				i.putExtra("eu.albetia.extra.itemcount", games.getCv().getAsInteger("itemcount"));
				// The page is taken from the response, not from the request, so a receiver learns
				// which position the server actually returned.
				i.putExtra("eu.albetia.extra.page", games.getCv().getAsInteger("page"));
				Log.v(getClass().getName(), "Count: " + games.getCv().getAsInteger("itemcount"));
				Log.v(getClass().getName(), "page: " + games.getCv().getAsInteger("page"));
				sendBroadcast(i);			
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.teammatchlist", albetiaException, games != null ? games.errors : null, UserService.this));
				Log.v(getClass().getName(), "getTeamMessage sends error intent");
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Posts a status update. Success and failure are both reported on eu.albetia.post.
	 */
	protected class PostCommentThread extends Thread {
		String update;
		
		public PostCommentThread(String update) {
			this.update = update;
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_SETSTATUS, Parameters.generateParameters("status", update), Settings.getSessionId(getApplicationContext()));
			
			incrementPendingRequests();
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.post");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.post", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Posts a comment on a message. The message id is sent as text, so a null id becomes "null".
	 */
	protected class PostCommentOnMessageThread extends Thread {
		String update;
		Integer messageId;
		
		public PostCommentOnMessageThread(Integer messageId, String update) {
			Log.v(getClass().getName(), "MessageId: " + messageId + " / Comment: " + update);
			
			this.update = update;
			this.messageId = messageId;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_COMMENTMESSAGE, Parameters.generateParameters("comment", update,"messageId",messageId+""), Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
				e.printStackTrace();
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.post");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.post", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Posts a comment on a game, with the game id sent under the id key.
	 */
	protected class PostCommentOnGameThread extends Thread {
		String update;
		Integer gameId;
		
		public PostCommentOnGameThread(Integer gameId, String update) {
			Log.v(getClass().getName(), "GameId: " + gameId + " / Comment: " + update);
			
			this.update = update;
			this.gameId = gameId;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_COMMENTGAME, Parameters.generateParameters("comment", update,"id", gameId +""), Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
				e.printStackTrace();
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.post");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.post", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
/**
 * Posts a comment on a feed item. Item id, item type and feed id are all appended to "", so a null
 * value is sent as the text "null".
 */
protected class PostCommentOnFeedItemThread extends Thread {
		String update;
		String feedItemId;
		String feedId;
		String feedItemType;
		
		public PostCommentOnFeedItemThread(String feedItemId,String feedItemType, String update,String feedId) {
			Log.v(getClass().getName(), "FeedId: " + feedItemId + " / Comment: " + update + " / feedItemType "+feedItemType);
			
			this.update = update;
			this.feedItemId = feedItemId;
			this.feedId = feedId;
			this.feedItemType = feedItemType;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_COMMENTFEEDITEM, Parameters.generateParameters("comment", update,
																														   "feedItemId", feedItemId +"",
																														   "feedItemType", feedItemType + "",
																														   "feedId" , feedId+""), Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
				e.printStackTrace();
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.post");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.post", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}

/**
 * Posts a comment on an event item. The event id is sent under the messageId key.
 */
protected class PostCommentOnEventItemThread extends Thread {
	String update;
	Integer eventId;
	
	public PostCommentOnEventItemThread(Integer eventId, String update) {
		Log.v(getClass().getName(), "eventId: " + eventId + " / Comment: " + update);
		
		this.update = update;
		this.eventId = eventId; 
	}
	
	@Override
	public void run() {
		AlbetiaException albetiaException = null;
		SimpleResponseParser simpleResponseParser;	
		SimpleResponse simpleResponse = null; 
		simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_COMMENTEVENTITEM, Parameters.generateParameters("comment", update,"messageId", eventId +""), Settings.getSessionId(getApplicationContext()));
		incrementPendingRequests();
		try {
			simpleResponse = simpleResponseParser.parse();
		} catch (AlbetiaException e) {
			albetiaException = e;
			e.printStackTrace();
		}
		
		if (albetiaException == null && simpleResponse.errors.size() <= 0) {
			Intent i = new Intent();
			i.setAction("eu.albetia.post");
			sendBroadcast(i);
		} else {
			sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.post", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
		}
		decrementPendingRequest();
		super.run();
	}
}

	
	/**
	 * Asks the server whether an email address already has an account and reports the answer on
	 * eu.albetia.action.emailexists.
	 */
	protected class AuthEmailExistsFetchThread extends Thread {
		
		private String email = null;
		
		public AuthEmailExistsFetchThread(String email) {
			this.email = email;
		}

		@Override
		public void run() {
			AlbetiaException albetiaException = null;	
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
		
			incrementPendingRequests();
			
			try {
				// ""+email turns a null email into "null" rather than passing null.
				simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_EMAILEXISTS, Parameters.generateParameters("email",""+email), 
								                   Settings.getSessionId(getApplicationContext()));
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			if(albetiaException == null &&  simpleResponse.errors.size() <=0){
				// On success the server's status string is passed through unchanged as the content
				// extra.
				String status = simpleResponse.getCv().getAsString("status");
				Log.v(getClass().getName(), "de status van EMAILEXISTS = " + status);
	
					Intent i = new Intent();
					i.setAction("eu.albetia.action.emailexists");
					i.putExtra("eu.albetia.extra.content", status);
					sendBroadcast(i);
					
			
			}

			else{
				// In this branch, a non-null simpleResponse means parse returned with at least one
				// error, so get(0) has an element to read.
				if(simpleResponse != null){
					Log.v(getClass().getName(), "error name = " + simpleResponse.errors.get(0).getCv().getAsString("description"));
				}
				// An "email exists" error from the server is reported as a positive answer
				if(simpleResponse != null && simpleResponse.errors.get(0).getCv().getAsString("id").equals("emailexists.email.exists")){
					Intent i = new Intent();
					i.setAction("eu.albetia.action.emailexists");
					i.putExtra("eu.albetia.extra.content", "OK");
					sendBroadcast(i);
				}
				else{
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.emailexists", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
				}
			}
				
			decrementPendingRequest();
			super.run();
		}
		
	}
	
	/**
	 * Accepts or rejects a friend request. The request type is fixed at construction from accept.
	 */
	protected class HandleFriendRequestThread extends Thread {
		Integer target;
		Integer type;
		
		public HandleFriendRequestThread(Integer target, Boolean accept) {
			this.target = target;
			
			if(accept) {
				type = SimpleResponseParser.TYPE_ADDFRIEND;
			} else {
				type = SimpleResponseParser.TYPE_REMOVEFRIEND;
			}			
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			simpleResponseParser = new SimpleResponseParser(type.intValue(), Parameters.generateParameters("target", target + ""), Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				// After success, the cached incoming, outgoing, own and suggested friend-list rows
				// are deleted, because the decision can move a user between these lists.
				getContentResolver().delete(Uri.parse("content://eu.albetia.provider/friendlist/inrequests"), null, null);
				getContentResolver().delete(Uri.parse("content://eu.albetia.provider/friendlist/outrequests"), null, null);
				getContentResolver().delete(Uri.parse("content://eu.albetia.provider/friendlist/" + Settings.getUserId(UserService.this)), null, null);		
				getContentResolver().delete(Uri.parse("content://eu.albetia.provider/friendlist/suggested/"), null, null);				
				
				Intent i = new Intent();
				i.setAction("eu.albetia.friendrequests");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.friendrequests", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Declines a friend suggestion and clears the cached suggestions on success. Success is
	 * announced on eu.albetia.friendrequests.
	 */
	protected class HandleSuggestionThread extends Thread {
		Integer suggestionId;
		Boolean accept;
		
		public HandleSuggestionThread(Integer suggestionId, Boolean accept) {
			this.suggestionId = suggestionId;
			this.accept = accept;
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_TURNSUGGESTIONDOWN, Parameters.generateParameters("target", suggestionId + ""), Settings.getSessionId(getApplicationContext()));
			incrementPendingRequests();
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				getContentResolver().delete(Uri.parse("content://eu.albetia.provider/friendlist/suggested/"), null, null);				
				
				Intent i = new Intent();
				i.setAction("eu.albetia.friendrequests");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.friendrequests", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Sends a friend request to userId with the same request type used to accept one. No cached
	 * lists are cleared, unlike HandleFriendRequestThread.
	 */
	protected class AddFriendThread extends Thread {
		Integer userId;
		
		public AddFriendThread(Integer userId) {
			this.userId = userId;
			
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			incrementPendingRequests();
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_ADDFRIEND, Parameters.generateParameters("target", userId + ""), Settings.getSessionId(getApplicationContext()));
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.friendrequests");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.friendrequests", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	
/**
 * Invites someone by email with a message and the specifichost resource.
 */
protected class InviteFriendThread extends Thread {
		
		String email = null;
		String message = null; 
		public InviteFriendThread(String email,String message) {
			this.email = email;
			this.message = message;
			
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			SimpleResponseParser simpleResponseParser;	
			SimpleResponse simpleResponse = null; 
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_INVITEFRIEND, Parameters.generateParameters("email", email,"message",message, 
							                     "specificHost",getString(R.string.specifichost)), Settings.getSessionId(getApplicationContext()));
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.action.invitefriend");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.invitefriend", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}

/**
 * Invites someone by phone number. Success uses the email invite's action, and failure has its own
 * action.
 */
protected class InviteFriendViaSMSThread extends Thread {
	
	String cell = null;
	String message = null; 
	public InviteFriendViaSMSThread(String cell,String message) {
		this.cell = cell;
		this.message = message;
		
	}
	@Override
	public void run() {
		AlbetiaException albetiaException = null;
		incrementPendingRequests();
		SimpleResponseParser simpleResponseParser;	
		SimpleResponse simpleResponse = null; 
		simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_INVITEFRIENDVIASMS, Parameters.generateParameters("cell", cell,"message",message,"specificHost",getString(R.string.specifichost)), Settings.getSessionId(getApplicationContext()));
		try {
			simpleResponse = simpleResponseParser.parse();
		} catch (AlbetiaException e) {
			albetiaException = e;
		}
		if (albetiaException == null && simpleResponse.errors.size() <= 0) {
			Intent i = new Intent();
			i.setAction("eu.albetia.action.invitefriend");
			sendBroadcast(i);
		} else {
			sendBroadcast(AlbetiaIntents.createErrorIntent
					                            ("eu.albetia.action.invitefriendviasms", albetiaException,
					                            		simpleResponse != null ? simpleResponse.errors : null,
					                            				UserService.this));
		}
		decrementPendingRequest();
		super.run();
	}
}
	
	/**
	 * Searches users by text and persists the matches through the friend-list parser.
	 */
	protected class SearchThread extends Thread {
		String query;
		
		public SearchThread(String query) {
			this.query = query;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			incrementPendingRequests();
			Log.v(getClass().getName(),"Running login thread");
			FriendList fl = null;
			
			try {
				FriendListParser flp = new FriendListParser("user/search", Parameters.generateParameters("search", query),
				                                                                                         Settings.getSessionId(getApplicationContext()));
				fl = flp.parse();
			} catch (AlbetiaException e) {
				e.printStackTrace();
				albetiaException = e;
			}
			
			if(albetiaException == null && fl.errors.size() <= 0) {
				fl.persist(UserService.this);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.search", albetiaException, fl != null ? fl.errors : null, UserService.this));
				Log.v(getClass().getName(), "ERROR!");
			}
			decrementPendingRequest();
		}
	}
	
	/**
	 * Returned by onBind; getService hands local clients the running service object so they can
	 * call its request methods directly.
	 */
	public class AlbetiaBinder extends Binder {
		public UserService getService() {
			return UserService.this;
		}
	}
	
	/**
	 * Sends edited profile fields and, on success, copies them into the cached profile row so the
	 * UI can reload without a new fetch.
	 */
	protected class UpdateProfileThread extends Thread {
		String userId;
		String firstName;
		String lastName;
		String email;
		String phone;
		String gender;
		String birthDate;
		String membercard;
		String membercardOptional;
		String visibility;
		
		public UpdateProfileThread(String userId, String firstName, String lastName, String email, String phone, String gender, String birthDate,String membercard,String membercardOptional,String visibility) {
			this.userId = userId;
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
			this.phone = phone;
			this.gender = gender;
			this.birthDate = birthDate;
			this.membercard = membercard;
			this.membercardOptional = membercardOptional;
			this.visibility = visibility;
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;
			incrementPendingRequests();		
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_UPDATEPROFILE, 
					Parameters.generateParameters("firstName",firstName,
							                      "lastName",lastName,
							                      "email",email,
							                      "mobilePhone",phone,
							                      "gender",gender,
							                      "dateOfBirthMillis",birthDate,
							                      "memberCard",membercard,
							                      "memberCardOptional",membercardOptional,
							                      "visibility",visibility),
					                      Settings.getSessionId(getApplicationContext()));

			SimpleResponse simpleResponse = null;
			
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				// Column names are lowercase forms of the request keys, such as mobilePhone to
				// mobilephone and dateOfBirthMillis to birthday. A null field is written as null
				// into its column.
				ContentValues values = new ContentValues();
				Log.v(getClass().getName(), "phone number = " + phone);
				values.put("firstname", firstName);
				values.put("lastname", lastName);
				values.put("email", email);
				values.put("visibility", visibility);
				values.put("mobilephone", phone);
				values.put("gender",gender);
				values.put("birthday",birthDate);
				values.put("membercard",membercard);
				values.put("membercardoptional",membercardOptional);
				// userId is used both in the URI path and in the id=? selection, so only that one
				// row changes.
				getContentResolver().update(Uri.parse("content://eu.albetia.provider/profile/" + userId), values, "id=?", new String[] { userId });
				Intent i = new Intent();
				i.setAction("eu.albetia.action.reloadprofile");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.reloadprofile", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	
	/**
	 * Turns one league preference on or off on the server and in the cached league row.
	 */
	protected class UpdateLeaguePreferencesThread extends Thread {
		String leagueId;
		boolean enable;
		
		public UpdateLeaguePreferencesThread(String leagueId, boolean enable) {
			this.leagueId = leagueId;
			this.enable = enable;
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;
			incrementPendingRequests();

			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_UPDATELEAGUEPREFERENCES, Parameters.generateParameters("leagueId", leagueId, 
																														"enable", enable ? "true" : "false"), Settings.getSessionId(getApplicationContext()));
			SimpleResponse simpleResponse = null;
			
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				ContentValues values = new ContentValues();
				values.put("leagueright",enable ? "true" : "false");
				
				getContentResolver().update(
						Uri.parse("content://eu.albetia.provider/league"),
						values,
						"id=?", new String[] { leagueId });
				// Success is announced as eu.albetia.action.reloadprofile, the same action the
				// profile and email-preference updates use.
				Intent i = new Intent();
				i.setAction("eu.albetia.action.reloadprofile");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.reloadprofile", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
		
	}

	/**
	 * Turns one email preference on or off on the server and in the cached emailsetting row.
	 */
	protected class UpdateEmailPreferencesThread extends Thread {
		String emailPrefId;
		boolean enable;
		
		public UpdateEmailPreferencesThread(String emailPrefId, boolean enable) {
			this.emailPrefId = emailPrefId;
			this.enable = enable;
		}
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			
			incrementPendingRequests();

			SimpleResponseParser simpleResponseParser;
			// The preference id itself is the parameter name
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_UPDATEEMAILPREFERENCES, 
					Parameters.generateParameters(
											emailPrefId, enable ? "true" : "false"), 
											Settings.getSessionId(getApplicationContext()));
			
			SimpleResponse simpleResponse = null;
			
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				ContentValues values = new ContentValues();
				// The cached setting column stores the same "true"/"false" text that was sent.
				values.put("setting",enable ? "true" : "false");
				
				getContentResolver().update(
						Uri.parse("content://eu.albetia.provider/emailsetting"),
						values,
						"id=?", new String[] { emailPrefId });
				Intent i = new Intent();
				i.setAction("eu.albetia.action.reloadprofile");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.reloadprofile", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
		
	}

	/**
	 * Links an external account to the profile through a profile update carrying only its id and
	 * token.
	 */
	protected class UpdateProfileFacebookThread extends Thread {
		String facebookId;
		String facebookToken;
		
		public UpdateProfileFacebookThread(String facebookId, String facebookToken) {
			this.facebookId = facebookId;
			this.facebookToken = facebookToken;
			Log.v(getClass().getName(), "facebookId"+facebookId);
		}
		
		@Override
		public void run() {
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;
			incrementPendingRequests();		
						
					simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_UPDATEPROFILE, 
							Parameters.generateParameters("facebook",facebookId,"facebookToken",facebookToken), 
							                      Settings.getSessionId(getApplicationContext()));
					
			SimpleResponse simpleResponse = null;
			
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.action.facebooklogin");
				sendBroadcast(i);
			} else {
				// The outcomes use different actions: success is eu.albetia.action.facebooklogin,
				// while failure is reported as eu.albetia.action.reloadprofile.
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.reloadprofile", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
	}
	

	/**
	 * Uploads a new profile picture from the given stream, sent as the avatar part.
	 */
	protected class UpdateProfilePictureThread extends Thread {
		protected InputStream stream;
		
		public UpdateProfilePictureThread(InputStream stream) {
			this.stream = stream;
		}
		
		@Override
		public void run() {
			incrementPendingRequests();
			AlbetiaException albetiaException = null;
			SimpleResponseParser simpleResponseParser;
			// Parameters are null; only the session id and the stream are sent.
			simpleResponseParser = new SimpleResponseParser(SimpleResponseParser.TYPE_UPLOADAVATAR,
                    null,Settings.getSessionId(getApplicationContext()),this.stream, "avatar");
			SimpleResponse simpleResponse = null;
			
			try {
				simpleResponse = simpleResponseParser.parse();
			} catch (AlbetiaException e) {
				albetiaException = e;
			}
			
			if (albetiaException == null && simpleResponse.errors.size() <= 0) {
				Intent i = new Intent();
				i.setAction("eu.albetia.action.uploadavatar");
				sendBroadcast(i);
			} else {
				sendBroadcast(AlbetiaIntents.createErrorIntent("eu.albetia.action.uploadavatar", albetiaException, simpleResponse != null ? simpleResponse.errors : null, UserService.this));
			}
			decrementPendingRequest();
			super.run();
		}
		
	}
}
