/*
 * Serves sports, social and media data to the app from a local SQLite cache, and on most queries
 * asks a bound UserService to refresh that cache from its remote source. Every call matches its
 * uri against uriMatcher, then reads path segments to pick a request type and its ids. A query may
 * trigger a service fetch, throttled per uri and page through the static lastRequests map, before
 * it reads the matching rows and registers the cursor for change notifications. insert and
 * bulkInsert replace rows by their _id and some notify observers. delete drops cached rows and
 * cache keys so that the next query fetches again. onCreate must run first: it starts and binds
 * the service and opens the database, rebuilding every table when the stored schema version
 * differs from DB_VERSION.
 */
package eu.albetia.provider;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import eu.albetia.parser.FeedItemParser;
import eu.albetia.parser.MessagesParser;
import eu.albetia.pojo.Album;
import eu.albetia.pojo.Comment;
import eu.albetia.pojo.EmailSetting;
import eu.albetia.pojo.Event;
import eu.albetia.pojo.FeedItem;
import eu.albetia.pojo.File;
import eu.albetia.pojo.FriendList;
import eu.albetia.pojo.Game;
import eu.albetia.pojo.League;
import eu.albetia.pojo.LeagueRound;
import eu.albetia.pojo.LeagueTableRow;
import eu.albetia.pojo.Message;
import eu.albetia.pojo.Notification;
import eu.albetia.pojo.Player;
import eu.albetia.pojo.PlayerProfile;
import eu.albetia.pojo.Profile;
import eu.albetia.pojo.ProfileStatus;
import eu.albetia.pojo.Team;
import eu.albetia.service.UserService;
import eu.albetia.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The content provider for the authority eu.albetia.provider. It holds one writable database and
 * one service binding for its whole life, and shares the request-time cache statically across
 * instances.
 */
public class AlbetiaProvider extends ContentProvider {
	public static final String PROVIDER_NAME = "eu.albetia.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ PROVIDER_NAME);
	/**
	 * Codes returned by uriMatcher. Many paths share one code, so each handler tells them apart
	 * again by segment count and text. Note that album/# yields FILE, not ALBUM.
	 */
	public static final int FRIENDLIST = 0;
	public static final int FRIENDREQUESTS = 1;
	public static final int NOTIFICATIONS = 2;
	public static final int PROFILE = 3;
	public static final int PROFILESTATUS = 4;
	public static final int FRIENDSEARCH = 6;
	public static final int MESSAGES = 7;
	public static final int FEEDITEM = 8;
	public static final int LIVE = 9;
	public static final int LEAGUES = 10;
	public static final int EVENT = 11;
	public static final int GAME_COMMENT = 12;
	public static final int LEAGUE_TABLE = 13;
	public static final int LEAGUE_ROUND = 14;
	public static final int PLAYER_PROFILE = 15;
	public static final int GAMEPLAYERS = 16;
	public static final int ALBUM = 17;
	public static final int FILE = 18;
	public static final int TEAM = 19;
	public static final int DELETEALL = 20;
	public static final int EVENTITEM = 21;
	public static final int EMAILSETTINGS = 22;

	// request types for friend lists
	private static final int TYPE_FRIENDLIST = 0;
	private static final int TYPE_FRIENDREQUESTS = 1;
	private static final int TYPE_REQUESTED_FRIENDS = 2;
	private static final int TYPE_FRIENDSEARCH = 3;
	private static final int TYPE_SUGGESTED_FRIENDLIST = 4;
	private static final int TYPE_FRIENDLIST_FROM_NOTIFICATION = 5;

	// request types for messages
	private static final int TYPE_MESSAGE_SINGLE = 0;
	private static final int TYPE_TEAM_MESSAGE_LIST = 1;
	private static final int TYPE_MESSAGE_LIST = 2;

	// request types for games
	private static final int TYPE_DAILY = 0;
	private static final int TYPE_SEASON = 1;
	private static final int TYPE_ROUND = 2;
	private static final int TYPE_TEAM = 3;
	private static final int TYPE_SINGLE_GAME = 4;
	private static final int TYPE_TEAM_SINGLE_GAME = 5;

	// request types for comments
	private static final int COMMENT_TYPE_GAME = 0;
	private static final int COMMENT_TYPE_MESSAGE = 1;
	private static final int COMMENT_TYPE_PHOTO = 2;
	private static final int COMMENT_TYPE_FEEDITEM = 3;
	private static final int COMMENT_TYPE_EVENT = 4;

	// request types for league rounds
	private static final int TYPE_LEAGUE_ROUNDS = 0;
	private static final int TYPE_LEAGUE_MATCHES = 1;

	// request types for player profiles
	private static final int TYPE_PROFILE_ALL = 0;
	private static final int TYPE_PROFILE_SINGLE = 1;

	/**
	 * Path of the uri that makes delete empty every table and clear the request cache.
	 */
	public static final String DELETE_ALL = "deleteall";
	public static final String DB_NAME = "eu.albetia";
	/**
	 * Stored under the DBVERSION preference. onCreate compares the stored value with this one, and
	 * any difference drops and recreates every table, which discards all cached data.
	 */
	public static final int DB_VERSION = 125;
	/**
	 * Pass this exact array as the projection to read cached rows without starting a fetch. The
	 * handlers compare by reference, so an equal but separate array still triggers a fetch.
	 */
	public static final String[] NOREQUEST = { "NOREQUEST" };
	// map to save the last request time per uri (and page)
	protected static final HashMap<String, Long> lastRequests = new HashMap<String, Long>();

	private static final UriMatcher uriMatcher;

	static {
		// Paths with "#" match only digits and paths with "*" match any single segment. Literal
		// segments such as RECEIVED or teammessage are registered next to them under the same
		// code.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, DELETE_ALL, DELETEALL);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/#", FRIENDLIST);
		uriMatcher
				.addURI(PROVIDER_NAME, "friendlist/notification/#", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/#/ONLINE", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/#/OFFLINE", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/inrequests", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/outrequests", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/search/*", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/suggested/", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "friendlist/suggested/#", FRIENDLIST);
		uriMatcher.addURI(PROVIDER_NAME, "notification", NOTIFICATIONS);
		uriMatcher.addURI(PROVIDER_NAME, "notification/#", NOTIFICATIONS);
		uriMatcher.addURI(PROVIDER_NAME, "message", MESSAGES);
		uriMatcher.addURI(PROVIDER_NAME, "message/RECEIVED", MESSAGES);
		uriMatcher.addURI(PROVIDER_NAME, "message/SENT", MESSAGES);
		uriMatcher.addURI(PROVIDER_NAME, "message/COMMENTED", MESSAGES);
		uriMatcher.addURI(PROVIDER_NAME, "message/#", MESSAGES);
		uriMatcher.addURI(PROVIDER_NAME, "message/teammessage", MESSAGES);
		uriMatcher.addURI(PROVIDER_NAME, "profile", PROFILE);
		uriMatcher.addURI(PROVIDER_NAME, "profile/#", PROFILE);
		uriMatcher.addURI(PROVIDER_NAME, "feeditem", FEEDITEM);
		uriMatcher.addURI(PROVIDER_NAME, "feeditem/*", FEEDITEM);
		uriMatcher.addURI(PROVIDER_NAME, "feeditem/teamnews/*", FEEDITEM);
		uriMatcher.addURI(PROVIDER_NAME, "feeditem/leaguenews/*", FEEDITEM);
		uriMatcher.addURI(PROVIDER_NAME, "feeditem/*/*", FEEDITEM);
		uriMatcher.addURI(PROVIDER_NAME, "feeditem/*/*/*", FEEDITEM);
		uriMatcher.addURI(PROVIDER_NAME, "game/daily/*/*", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/daily/*", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/round/#", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/team/*", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/teammatch/*", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/teammatch/*/*", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/season/*", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/season/*/*", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "game/#", LIVE);
		uriMatcher.addURI(PROVIDER_NAME, "league", LEAGUES);
		uriMatcher.addURI(PROVIDER_NAME, "league/from/*", LEAGUES);
		uriMatcher.addURI(PROVIDER_NAME, "league/settings/*", LEAGUES);
		uriMatcher.addURI(PROVIDER_NAME, "league/*", LEAGUES);
		uriMatcher.addURI(PROVIDER_NAME, "event", EVENT);
		uriMatcher.addURI(PROVIDER_NAME, "event/#", EVENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment/game/#", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment/game/#/#", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment/message/#", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment/photo/#", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment/feeditem/*", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment/feeditem/*/*", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "comment/eventitem/#", GAME_COMMENT);
		uriMatcher.addURI(PROVIDER_NAME, "leaguetablerow", LEAGUE_TABLE);
		uriMatcher.addURI(PROVIDER_NAME, "leaguetablerow/*", LEAGUE_TABLE);
		uriMatcher.addURI(PROVIDER_NAME, "leaguetablerow/*/*", LEAGUE_TABLE);
		uriMatcher.addURI(PROVIDER_NAME, "leagueround", LEAGUE_ROUND);
		uriMatcher.addURI(PROVIDER_NAME, "leagueround/matches", LEAGUE_ROUND);
		uriMatcher
				.addURI(PROVIDER_NAME, "leagueround/matches/*", LEAGUE_ROUND);
		uriMatcher.addURI(PROVIDER_NAME, "leagueround/#", LEAGUE_ROUND);
		uriMatcher.addURI(PROVIDER_NAME, "leagueround/#/#", LEAGUE_ROUND);
		uriMatcher.addURI(PROVIDER_NAME, "leagueround/*/#", LEAGUE_ROUND);
		uriMatcher
				.addURI(PROVIDER_NAME, "playerprofile", PLAYER_PROFILE);
		uriMatcher.addURI(PROVIDER_NAME, "playerprofile/*",
				PLAYER_PROFILE);
		uriMatcher.addURI(PROVIDER_NAME, "playerprofile/*/#",
				PLAYER_PROFILE);
		uriMatcher.addURI(PROVIDER_NAME, "player", GAMEPLAYERS);
		uriMatcher.addURI(PROVIDER_NAME, "player/#", GAMEPLAYERS);
		uriMatcher.addURI(PROVIDER_NAME, "album", ALBUM);
		uriMatcher.addURI(PROVIDER_NAME, "album/user/#", ALBUM);
		uriMatcher.addURI(PROVIDER_NAME, "album/file/#", ALBUM);
		// album/# returns the files of one album (FILE), while album/user/# and album/file/#
		// address album rows (ALBUM).
		uriMatcher.addURI(PROVIDER_NAME, "album/#", FILE);
		uriMatcher.addURI(PROVIDER_NAME, "file", FILE);
		uriMatcher.addURI(PROVIDER_NAME, "profilestatus", PROFILESTATUS);
		uriMatcher.addURI(PROVIDER_NAME, "team", TEAM);
		uriMatcher.addURI(PROVIDER_NAME, "team/*", TEAM);
		uriMatcher.addURI(PROVIDER_NAME, "emailsetting", EMAILSETTINGS);

	}

	/**
	 * Opened once in onCreate and used directly by every operation. It is never closed here.
	 */
	public SQLiteDatabase db;
	public DatabaseHelper dbHelper;
	/**
	 * The notification page last sent to the service. A query that names a different page skips
	 * the 500 ms throttle for notifications.
	 */
	public int currentNotificationsPage = 0;

	/**
	 * Registered in onCreate for the "eu.albetia.action.service.started" action. When the service
	 * announces itself, this calls getUserService, which binds if no binding exists yet.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(getClass().getName(), "Service started. Binding to provider.");
			getUserService();
		}
	};
	// service binding
	private UserService userService;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(getClass().getName(),
					"onServiceConnected invoked"
							+ Calendar.getInstance().getTimeInMillis());
			// The cast works only for the local binder type UserService.AlbetiaBinder, which means
			// the service has to run in this process.
			userService = ((UserService.AlbetiaBinder) service).getService();
			Log.v(getClass().getName(),
					"UserService!=null?" + ((userService != null) ? "true" : "false"));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			userService = null;

		}
	};

	/**
	 * Removes every key that begins with the given uri. This drops all pages of that uri, and also
	 * longer uris that share the prefix: flushCache of ".../friendlist/5" removes
	 * ".../friendlist/5null", ".../friendlist/5/ONLINE2" and ".../friendlist/55null". Removing
	 * through the iterator avoids a ConcurrentModificationException.
	 */
	public static void flushCache(String uri) {
		Iterator<String> keys = lastRequests.keySet().iterator();
		while (keys.hasNext()) {
			if (keys.next().startsWith(uri))
				keys.remove();
		}
	}

	@Override
	public boolean onCreate() {
		Log.v(getClass().getName(), "onCreate invoked! "
				+ Calendar.getInstance().getTimeInMillis());
		// start the service
		getContext().startService(new Intent(getContext(), UserService.class));
		// bind the service
		Intent bindIntent = new Intent(getContext(), UserService.class);
		getContext().bindService(bindIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		Log.v(getClass().getName(),
				"Requested to bind service "
						+ Calendar.getInstance().getTimeInMillis());

		// registering a service listener
		getContext().registerReceiver(receiver,
				new IntentFilter("eu.albetia.action.service.started"));
		
		
		Context context = getContext();
		dbHelper = new DatabaseHelper(context);
		// getWritableDatabase runs DatabaseHelper.onCreate when the database file does not exist
		// yet, and runs onUpgrade when the file's version is lower than DB_VERSION.
		db = dbHelper.getWritableDatabase();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		try {
			int dbversion = settings.getInt("DBVERSION", 0);

			// The preference defaults to 0, so on a fresh install the tables just created are
			// dropped and created again. onUpgrade writes DBVERSION, so later starts skip this
			// step.
			if (dbversion != DB_VERSION)
				dbHelper.onUpgrade(db, DB_VERSION, DB_VERSION);

		} catch (Exception e) {
			// When the rebuild fails, the stored version is set to DB_VERSION - 1. The next
			// onCreate then sees a mismatch and tries the rebuild again.
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("DBVERSION", DB_VERSION - 1);
			edit.commit();
		}
		return db != null;
	}
	
	public ServiceConnection getServiceConnection(){
		return serviceConnection;
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		Log.v(getClass().getName(), "Delete called with Uri " + uri);
		if (uriMatcher.match(uri) == DELETEALL) {
			try {
				// This runs before beginTransaction because SQLite refuses VACUUM inside an open
				// transaction.
				db.execSQL("PRAGMA synchronous=OFF; PRAGMA count_changes=OFF; VACUUM;");
				// All tables are emptied in one transaction. If any delete throws, endTransaction
				// runs without the success flag, and the whole batch rolls back.
				db.beginTransaction();
				db.delete("friendlist", null, null);
				db.delete("notification", null, null);
				db.delete("profile", null, null);
				db.delete("message", null, null);
				db.delete("feeditem", null, null);
				db.delete("game", null, null);
				db.delete("league", null, null);
				db.delete("event", null, null);
				db.delete("comment", null, null);
				db.delete("leaguetablerow", null, null);
				db.delete("leagueround", null, null);
				db.delete("playerprofile", null, null);
				db.delete("player", null, null);
				db.delete("album", null, null);
				db.delete("file", null, null);
				db.delete("profilestatus", null, null);
				db.delete("team", null, null);
				db.delete("emailsetting", null, null);
				db.setTransactionSuccessful();	
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			
			// After the cache keys are cleared, every following query fetches again instead of
			// waiting out a throttle window.
			lastRequests.clear();
		} else if (uriMatcher.match(uri) == GAME_COMMENT) {

			Log.v(getClass().getName(), "Deleting all comments from DB...");
			// This ignores which comment path was used: every comment of every type is removed.
			return db.delete("comment", null, null);
		} else if (uriMatcher.match(uri) == ALBUM
				|| uriMatcher.match(uri) == FILE) {
			// Segment 1 picks what is deleted. "user" deletes the album rows of the user id in
			// segment 2, so album/user/42 deletes rows with userid=42. "file" deletes the file row
			// whose id is segment 2. Any other value is taken as an album id, as in album/7. The
			// plain file path has one segment, and get(1) throws there.
			String id = uri.getPathSegments().get(1);
			if (id.equals("user")) {
				String userId = uri.getPathSegments().get(2);
				return db.delete("album", "userid" + "=" + userId,
						null);
			} else if (id.equals("file")) {
				String fileid = uri.getPathSegments().get(2);
				Log.v(getClass().getName(), "fileid " + fileid
						+ " is being deleted");
				return db.delete(File.SQL_TABLE, File.VALUE_ID + "=?",
						new String[] { fileid });
			} else {
				return db.delete("album", "id" + "=" + id,
						null);
			}
		} else if (uriMatcher.match(uri) == NOTIFICATIONS) {
			String notificationId = null;
			if (uri.getPathSegments().size() > 1) {
				notificationId = uri.getPathSegments().get(1);
			}
			
			// Observers of the base notification uri are told of the change for both single and
			// full deletes.
			getContext().getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/notification"), null);
			
			// notification/15 deletes only id 15, and plain notification empties the table.
			if (notificationId != null) {
				return db.delete("notification",
						"id" + "=" + notificationId, null);
			} else {
				return db.delete("notification",
						null, null);
			}
			
			
		} else if (uriMatcher.match(uri) == FEEDITEM) {
			// Needs the form feeditem/<league>/<team>. The literal text "null" means absent, and
			// team takes precedence. For example, feeditem/7/null deletes rows with leagueid 7.
			// With both absent, nothing is deleted and the method returns -1.
			String leagueId = uri.getPathSegments().get(1);
			String teamId = uri.getPathSegments().get(2);
			leagueId = (leagueId != null && leagueId.equals("null") ? null
					: leagueId);
			teamId = (teamId != null && teamId.equals("null") ? null : teamId);
			if (teamId != null) {
				return db.delete("feeditem",
						"teamid" + "=?", new String[] { teamId });
			} else if (leagueId != null) {
				return db.delete("feeditem", "leagueid"
						+ "=?", new String[] { leagueId });
			}
		} else if (uriMatcher.match(uri) == FRIENDLIST) {

			Log.v(getClass().getName(), "friendlist wordt gewist...");
			// Segment 1 is either a keyword or, failing every keyword, a friend id. friendlist/12
			// deletes the stored list of friend 12, and friendlist/notification/9 deletes the
			// profiles stored for notification 9.
			String type = uri.getPathSegments().get(1);
			String friendId = null;
			String notificationId = null;
			int foundType = TYPE_FRIENDLIST;
			if (type.equals("inrequests") || type.equals("outrequests")) {
				foundType = TYPE_FRIENDREQUESTS;
			} else if (type.equals("suggested")) {
				foundType = TYPE_SUGGESTED_FRIENDLIST;
			} else if (type.equals("notification")) {
				notificationId = uri.getPathSegments().get(2);
				foundType = TYPE_FRIENDLIST_FROM_NOTIFICATION;
			} else {
				friendId = type;
			}

			Log.v(getClass().getName(), "in DELETE FRIENDLIST");
			// get friends
			int deleted = 0;
			switch (foundType) {
			case TYPE_FRIENDREQUESTS:
				Log.v(getClass().getName(), "Deleting sent friend request");

				// Both inrequests and outrequests land here, and both remove every stored request
				// row, incoming ('false') and outgoing ('true') alike.
				deleted = db
						.delete("profile", "issentfriendrequest"
								+ "='true' or issentfriendrequest" + "='false'",
								null);
				break;
			case TYPE_FRIENDLIST:
				Log.v(getClass().getName(),"Deleting stored friend list from user "+ friendId);
				deleted = db.delete("profile", "from_friend"
						+ "=" + friendId, null);
				break;
			case TYPE_SUGGESTED_FRIENDLIST:
				Log.v(getClass().getName(),"Deleting stored suggested friend list from user");
				deleted = db.delete("profile", "from_suggested"
						+ "='true'", null);
				break;
			case TYPE_FRIENDLIST_FROM_NOTIFICATION: 
				Log.v(getClass().getName(), "Deleting stored friend from notification");
				deleted = db.delete("profile", "from_notificationid"
						+ "=" + notificationId, null);
				break;
			
			}
			// Drops the cache keys for this uri and all its pages, so the next query of this list
			// fetches again at once, before notifying the open cursors.
			flushCache(uri.toString());
			getContext().getContentResolver().notifyChange(uri, null);
			return deleted;

		} else if (uriMatcher.match(uri) == PROFILE) {
			String friendId = uri.getPathSegments().get(1);
			Log.v(getClass().getName(), "Delete profile " + friendId);
			// Profile queries key on the bare uri with no page, so removing that exact key allows
			// one new fetch.
			lastRequests.remove(uri.toString());
			return db.delete("profile", "id" + "="
					+ friendId, null);
		} else if (uriMatcher.match(uri) == MESSAGES) {
			// The where clause is used as given and selectionArgs is ignored, so callers must put
			// any values into the where text itself. The same holds for email settings.
			return db.delete("message", where, null);
		} else if (uriMatcher.match(uri) == EMAILSETTINGS) {
			return db.delete("emailsetting", where, null);
		}
		Log.v(getClass().getName(), "Delete did notch any Uri");
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		String type = "";
		switch (uriMatcher.match(uri)) {
		case FRIENDLIST:
			type = "vnd.eu.albetia.dir/friends";
			break;
		case NOTIFICATIONS:
			type = "vnd.eu.albetia.dir/notifications";
			break;
		case PROFILESTATUS:
			type = "vnd.eu.albetia.dir/profilestatus";
			break;
		case MESSAGES:
			type = "vnd.eu.albetia.dir/messages";
			break;
		case FEEDITEM:
			type = "vnd.eu.albetia.dir/feeditems";
			break;
		case LIVE:
			type = "vnd.eu.albetia.dir/games";
			break;
		case LEAGUES:
			type = "vnd.eu.albetia.dir/leagues";
			break;
		case EVENT:
			type = "vnd.eu.albetia.dir/event";
			break;
		case GAME_COMMENT:
			type = "vnd.eu.albetia.dir/comment";
			break;
		case LEAGUE_TABLE:
			type = "vnd.eu.albetia.dir/leaguetable";
			break;
		case LEAGUE_ROUND:
			type = "vnd.eu.albetia.dir/leagueround";
			break;
		case PLAYER_PROFILE:
			type = "vnd.eu.albetia.dir/playerprofile";
			break;
		case GAMEPLAYERS:
			type = "vnd.eu.albetia.dir/gameplayer";
			break;
		case ALBUM:
			type = "vnd.eu.albetia.dir/album";
			break;
		case FILE:
			type = "vnd.eu.albetia.dir/file";
			break;
		case TEAM:
			type = "vnd.eu.albetia.dir/team";
			break;
		case EMAILSETTINGS:
			type = "vnd.eu.albetia.dir/emailsettings";
			break;
		default:
			Log.v(getClass().getName(), "Unsupported URI: " + uri);
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues cv) {
		if (uriMatcher.match(uri) == FRIENDLIST) {
			// delete duplicates
			String fromFriend = cv.getAsString("from_friend");
			if (fromFriend != null && fromFriend.length() > 0)
				db.delete(
						"friendlist",
						"_id='" + cv.getAsString("_id") + "' and from_friend="
								+ cv.getAsString("from_friend"),
						null);
			else
				db.delete("friendlist", "_id='" + cv.getAsString("_id")
						+ "'", null);
			db.insert("friendlist", "", cv);
			getContext().getContentResolver().notifyChange(
					Uri.parse("content://" + PROVIDER_NAME
							+ "/friendlist/"
							+ cv.getAsString("from_friend")),
					null);
		} else if (uriMatcher.match(uri) == NOTIFICATIONS) {
			db.delete("notification", "_id='" + cv.getAsString("_id")
					+ "'", null);
			// Notification inserts announce no change, so open notification cursors are not told
			// here.
			db.insert("notification", "", cv);
		} else if (uriMatcher.match(uri) == MESSAGES) {
			db.delete("message", "_id='" + cv.getAsString("_id") + "'",
					null);
			db.insert("message", "", cv);
			// Announces message/<id>, the uri a single-message cursor is registered on.
			getContext().getContentResolver().notifyChange(
					Uri.parse("content://" + PROVIDER_NAME
							+ "/message"
							+ "/" + cv.getAsInteger("id")),
					null);

		} else if (uriMatcher.match(uri) == PROFILE) {
			db.delete("profile", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("profile", "", cv);
			// Announces profile/<id>, the uri that the profile query registers its cursor on.
			getContext().getContentResolver().notifyChange(
					Uri.parse("content://" + PROVIDER_NAME
							+ "/profile/"
							+ cv.getAsInteger("id")), null);
			Log.v(getClass().getName(),"Notifying change: "+Uri.parse("content://" + PROVIDER_NAME
							+ "/profile/"
							+ cv.getAsInteger("id")));
		} else if (uriMatcher.match(uri) == FEEDITEM) {
			db.delete("feeditem", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("feeditem", "", cv);
			getContext().getContentResolver().notifyChange(
					Uri.parse("content://" + PROVIDER_NAME
							+ "/feeditem/"
							+ cv.getAsInteger("id")), null);
		} else if (uriMatcher.match(uri) == LIVE) {
			db.delete("game", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("game", "", cv);
		} else if (uriMatcher.match(uri) == LEAGUES) {
			db.delete("league", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("league", "", cv);
		} else if (uriMatcher.match(uri) == EVENT) {
			db.delete("event", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("event", "", cv);
		} else if (uriMatcher.match(uri) == GAME_COMMENT) {
			db.delete("comment", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("comment", "", cv);
			Log.v(getClass().getName(), "Inserting comment");
		} else if (uriMatcher.match(uri) == LEAGUE_TABLE) {
			db.delete("leaguetablerow", "_id='" + cv.getAsString("_id") + "'",
					null);
			db.insert("leaguetablerow", "", cv);
		} else if (uriMatcher.match(uri) == LEAGUE_ROUND) {
			db.delete("leagueround", "_id='" + cv.getAsString("_id") + "'",
					null);
			// Every insert also removes all rows flagged noidselector=1. Afterwards at most one
			// such row remains: the row just inserted, if it carries the flag.
			db.delete("leagueround", "noidselector" + "=1" , null);
			db.insert("leagueround", "", cv);
		} else if (uriMatcher.match(uri) == PLAYER_PROFILE) {
			db.delete("playerprofile", "_id='" + cv.getAsString("_id") + "'",
					null);
			db.insert("playerprofile", "", cv);
			// Built as playerprofile/<team>/<id>, the same shape as a single-player query uri.
			getContext().getContentResolver().notifyChange(
					Uri.parse("content://" + PROVIDER_NAME
							+ "/playerprofile"
							+ "/" + cv.getAsString("team")
							+ "/" + cv.getAsInteger("id")), null);
		} else if (uriMatcher.match(uri) == GAMEPLAYERS) {
			db.delete("player", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("player", "", cv);
		} else if (uriMatcher.match(uri) == ALBUM) {
			db.delete("album", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("album", "", cv);
		} else if (uriMatcher.match(uri) == FILE) {
			db.delete("file", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("file", "", cv);
		} else if (uriMatcher.match(uri) == PROFILESTATUS) {
			// Profile status is kept as a single row: the table is emptied before each insert.
			// Email settings are handled the same way.
			db.delete("profilestatus", null, null);
			db.insert("profilestatus", "", cv);
		} else if (uriMatcher.match(uri) == TEAM) {
			db.delete("team", "_id='" + cv.getAsString("_id") + "'", null);
			db.insert("team", "", cv);
		} else if (uriMatcher.match(uri) == EMAILSETTINGS) {
			db.delete("emailsetting", null, null);
			db.insert("emailsetting", "", cv);
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Integer page = null;
				
		// selection is used for paging
		if (selection != null && selection.length() > 0)
			try {
				page = Integer.parseInt(selection);
			} catch (NumberFormatException e) {
			}

		Log.v(getClass().getName(), "Uri: "+uri.toString());
		Cursor c = null;
		if (uriMatcher.match(uri) == FRIENDLIST) {
			String from_friend = null;
			String status = null;
			String query = null;
			String nrOfResults = null;
			String idFromNotification = null;

			int foundType = TYPE_FRIENDLIST;
			// get paramaters
			if (uri.getPathSegments().size() > 1
					&& uri.getPathSegments().get(1).equals("search")) {
				// search
				query = uri.getPathSegments().get(2);
				foundType = TYPE_FRIENDSEARCH;
			} else if (uri.getPathSegments().size() > 1
					&& uri.getPathSegments().get(1).equals("inrequests")) {
				// friend requests
				foundType = TYPE_FRIENDREQUESTS;
			} else if (uri.getPathSegments().size() > 1
					&& uri.getPathSegments().get(1).equals("outrequests")) {
				// sent friend requests
				foundType = TYPE_REQUESTED_FRIENDS;
			} else if (uri.getPathSegments().size() > 1
					&& uri.getPathSegments().get(1).equals("suggested")) {
				// suggested friends
				nrOfResults = uri.getPathSegments().size() > 2 ? uri.getPathSegments().get(2) : null;
				// friendlist/suggested with no count asks for 10 suggestions.
				if (nrOfResults == null) {
					nrOfResults = "10";
				}
				foundType = TYPE_SUGGESTED_FRIENDLIST;
			} else if (uri.getPathSegments().size() > 1
					&& uri.getPathSegments().get(1).equals("notification")) {
				// friendlist from notification
				idFromNotification = uri.getPathSegments().get(2);
				Log.v(getClass().getName(), "From notification !!!!");
				foundType = TYPE_FRIENDLIST_FROM_NOTIFICATION;
			} else if (uri.getPathSegments().size() > 1) {
				// friendlist, store in from_friend
				Log.v(getClass().getName(),
						"in else  !!!!"
								+ uri.getPathSegments().get(1));
				from_friend = uri.getPathSegments().get(1);
				foundType = TYPE_FRIENDLIST;
			}

			// A third segment on the plain list form is an online filter. friendlist/12/ONLINE
			// gives from_friend 12 and status ONLINE. The search, suggested and notification forms
			// use their third segment for other values and are excluded here.
			if (uri.getPathSegments().size() > 2
					&& !uri.getPathSegments().get(1)
							.equals("notification")
					&& !uri.getPathSegments().get(1).equals("search")
					&& !uri.getPathSegments().get(1)
							.equals("suggested")) {
				status = uri.getPathSegments().get(2);
				if (status.length() == 0) {
					status = null;
				}
				foundType = TYPE_FRIENDLIST;
			}

			Log.v(getClass().getName(),  "Type: " + foundType);
			Log.v(getClass().getName(), "Connexion status: " + status);

			// do request
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString() + page)
					||Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString() + page) > 10 * 1000) {
					if (foundType == TYPE_FRIENDLIST) {
						getUserService().getFriendList(from_friend, status, page);
					} else if (foundType == TYPE_FRIENDLIST_FROM_NOTIFICATION) {
						getUserService().getFriendListFromNotification(idFromNotification);
					} else if (foundType == TYPE_FRIENDREQUESTS) {
						getUserService().getFriendRequests(page);
					} else if (foundType == TYPE_FRIENDSEARCH) {
						getUserService().search(query);
					} else if (foundType == TYPE_SUGGESTED_FRIENDLIST) {
						getUserService().getFriendSuggested(Integer
								.valueOf(nrOfResults));
					}
					lastRequests.put(uri.toString() + page, Calendar
							.getInstance().getTime().getTime());
				}
			}
			
			// select query
			if (foundType == TYPE_FRIENDLIST && status == null) {
				// When selection is present, it is appended as a further SQL condition after the
				// from_friend match.
				c = db.query("profile", null, "from_friend"
						+ "=" + from_friend
						+ (selection == null ? "" : " and " + selection),
						null, null, null, null);
				Log.v(getClass().getName(), "TYPE_FRIENDLIST & connexionStatus = null "+"from_friend"
						+ "=" + from_friend
						+ (selection == null ? "" : " and " + selection));
			} else if (foundType == TYPE_FRIENDLIST && status != null) {
				Log.v(getClass().getName(), "TYPE_FRIENDLIST & connexionStatus != null");
				// friendlist filtered on online status
				c = db.query("profile", null, "from_friend"
						+ "=" + from_friend + " and "
						+ "online" + "='"
						+ (status.equals("ONLINE") ? "true" : "false") + "'",
						null, null, null, null);
			} else if (foundType == TYPE_FRIENDREQUESTS) {
				// friend requests(incoming)
				c = db.query("profile", null,
						"issentfriendrequest" + "='false'", null,
						null, null, null);
			} else if (foundType == TYPE_REQUESTED_FRIENDS) {
				// requested friends(outgoing)
				c = db.query("profile", null,
						"issentfriendrequest" + "='true'", null,
						null, null, null);
			} else if (foundType == TYPE_FRIENDSEARCH) {
				c = db.query("profile", null,
						"from_search" + "='" + query.replace("'", "''") + "'", null,
						null, null, null);
			} else if (foundType == TYPE_SUGGESTED_FRIENDLIST) {
				Log.v(getClass().getName(), "wil query value from suggested = 'true'");
				c = db.query("profile", null, "from_suggested" + "='true'",
						null, null, null, null);
			}
			// Kept apart from the chain above because the notification type never reaches any of
			// those branches.
			if (foundType == TYPE_FRIENDLIST_FROM_NOTIFICATION) {
				Log.v(getClass().getName(), "wil query value from notification = " + idFromNotification);
				c = db.query("profile", null, "from_notificationid"
						+ "=" + idFromNotification,
						null, null, null, null);
			}

			Log.v(getClass().getName(), "Friend list, count: "+c.getCount());
			// The cursor is told to re-query when a change is announced on this uri or on a uri
			// below it.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == NOTIFICATIONS) {
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				// Notifications use a 500 ms window. A selection naming a page other than
				// currentNotificationsPage also forces a fetch. In this branch, Integer.parseInt
				// is applied to selection directly, so a non-numeric selection throws
				// NumberFormatException.
				if (!lastRequests.containsKey(uri.toString()+page)
						|| (Calendar.getInstance().getTime().getTime() - lastRequests.get(uri.toString()+page) > 500
							|| (	selection!= null && 
									Integer.parseInt(selection) != currentNotificationsPage
								))) {
					// String concatenation turns a null page into the text "null" for the service.
					getUserService().getNotifications(page +"");
					if (selection!= null)
						currentNotificationsPage = Integer.parseInt(selection);
					lastRequests.put(uri.toString()+page, Calendar.getInstance().getTime().getTime());
				}
			}

			// return cursor to db
			c = db.query("notification", null, null, null, null, null,
					"created" + " desc");
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == MESSAGES) {
			Log.v(getClass().getName(), "***MESSAGES*** " + uri);
			// Examples: message/SENT gives the SENT list, message/teammessage the team list, and
			// message/42 the single message 42. Plain message falls into the list type with no
			// message type.
			List<String> pathSegments = uri.getPathSegments();
			Integer messageId = null;
			String type = null;
			int foundType = TYPE_MESSAGE_SINGLE;
			if (pathSegments.size() > 1 && pathSegments.get(1).equals("RECEIVED")) {
				foundType = TYPE_MESSAGE_LIST;
				type = "RECEIVED";
			} else if (pathSegments.size() > 1
					&& pathSegments.get(1).equals("SENT")) {
				foundType = TYPE_MESSAGE_LIST;
				type = "SENT";
			} else if (pathSegments.size() > 1
					&& pathSegments.get(1).equals("COMMENTED")) {
				foundType = TYPE_MESSAGE_LIST;
				type = "COMMENTED";
			} else if (pathSegments.size() == 2
					&& pathSegments.get(1).equals("teammessage")) {
				foundType = TYPE_TEAM_MESSAGE_LIST;
			} else if (pathSegments.size() == 2) {
				messageId = Integer.parseInt(pathSegments.get(1));
				foundType = TYPE_MESSAGE_SINGLE;
			} else {
				foundType = TYPE_MESSAGE_LIST;
			}
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString()+page)
					|| Calendar.getInstance().getTime().getTime() - lastRequests.get(uri.toString()+page) > 10 * 1000) {
					if (foundType == TYPE_MESSAGE_SINGLE) {
						getUserService().getMessage(messageId);
					} else if (foundType == TYPE_TEAM_MESSAGE_LIST) {
						getUserService().getTeamMessages(null, page, null);
					} else if (foundType == TYPE_MESSAGE_LIST) {
						getUserService().getMessages(type, page, null);
					}
					lastRequests.put(uri.toString() + page, Calendar.getInstance().getTime().getTime());
				}
			}

			// return cursor to db
			if (foundType == TYPE_MESSAGE_LIST) {
				// With no type, the list reads the rows of MessagesParser.VALUE_RECEIVED, while
				// the service was asked for a null type.
				c = db.query("message", null, "messagetype" + "='" + (type == null ? MessagesParser.VALUE_RECEIVED : type) + "'",
						null, null, null, "time" + " desc");
			} else if (foundType == TYPE_TEAM_MESSAGE_LIST) {
				c = db.query("message", null, "messagetype" + "='" + MessagesParser.VALUE_TEAMMESSAGE + "'",
						null, null, null, "time" + " desc");
			} else {
				// Single-message rows are told apart from list rows by a null messagetype, so the
				// same id can be stored once in each form.
				c = db.query("message", null, (messageId == null ? null : "id" + "="
							+ messageId + " and " + "messagetype" + " is null"), null, null, null, "time" + " desc");
			}
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == PROFILE) {
			// Needs profile/<digits>. A profile is fetched only once per cache key, with no time
			// window. A new fetch happens only after delete on this uri, a deleteall, or a
			// flushCache that covers the key.
			String userId = uri.getPathSegments().get(1);


			Log.v(getClass().getName(), "Querying profile...");
			// get from REST service
			if (projection != null && projection == NOREQUEST
					|| lastRequests.containsKey(uri.toString()) || getUserService() == null) {
				Log.v(getClass().getName(),
						"Not getting profile through service...");
			} else {
				Log.v(getClass().getName(),
						"Getting profile through service...");
				getUserService().getProfile(Integer
						.parseInt(userId));
				lastRequests.put(uri
						.toString(), Calendar
						.getInstance().getTime().getTime());
			}
			// return cursor to db
			c = db.query("profile", null,
						"id" + "="
								+ userId
								+ " and "
								+ "("
								+ "from_friend"
								+ "='null' or "
								+ "from_friend"
								+ " =-1) and "
								+ "from_search"
								+ "='null'", null,
							null, null, null);
			Log.v(getClass().getName(), "Profile size is "+c.getCount());
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == FEEDITEM) {
			// With two segments, the second is either "<feedId>;<itemId>" or a bare item id, so
			// feeditem/3;abc gives feedId 3 and item abc. With three or more segments, they are
			// league, team and an optional language, so feeditem/7/null/nl gives league 7, no
			// team, language nl.
			String feedId = null;
			String feedItemId = null;
			if (uri.getPathSegments().size() == 2) {

				String path = uri.getPathSegments().get(1);
				String[] splitted = path.split(";");
				Log.v(getClass().getName(), "Path segment for feed item: "+path);
				if (splitted.length > 1) {
					feedId = splitted[0];
					feedItemId = splitted[1];
					Log.v(getClass().getName(), "FeedId: "+feedId+" FeedItemId: "+feedItemId);
				} else {
					feedItemId = uri.getPathSegments().get(1);
				}
			}
			

			String teamId = null;
			String leagueId = null;
			String lang = null;
			
			if (uri.getPathSegments().size() > 2)
				leagueId = uri.getPathSegments().get(1);
			leagueId = (leagueId != null && leagueId.equals("null")?null:leagueId);
			if (uri.getPathSegments().size() > 2) {
				teamId = uri.getPathSegments().get(2);
			}
			teamId = (teamId!= null && teamId.equals("null")?null:teamId);
			
			if (uri.getPathSegments().size() > 3) {
				lang = uri.getPathSegments().get(3);
			}
			
			
			
			Log.v(getClass().getName(), "TeamId: "+teamId + " LeagueId: "+leagueId);

			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				// A list fetch runs only when no single item was named. A team id selects team
				// news, and otherwise league news is fetched, passing the language when a fourth
				// segment gave one.
				if (feedItemId == null
						&& (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000)) {

					// 0 for team, 1 for league
					if (teamId != null) {
						getUserService().getFeedItems(FeedItemParser.TYPE_TEAMNEWS, leagueId, teamId, page);
						Log.v(getClass().getName(), "Getting feed items for "+teamId);
					} else {
						Log.v(getClass().getName(), "tis leaguenews... ");
						if (lang == null) {
							Log.v(getClass().getName(), "... zonder taal"+lang);
							getUserService().getFeedItems(FeedItemParser.TYPE_LEAGUENEWS, leagueId, teamId, page);
						} else {
							Log.v(getClass().getName(), "... met taal"+lang);
							getUserService().getFeedItems(FeedItemParser.TYPE_LEAGUENEWS, leagueId, teamId, page,lang);
						}
					}
		

					lastRequests.put(uri
							.toString()+page, Calendar
							.getInstance().getTime().getTime());

				}
			}
			// get single feed item
			if (feedId != null && feedItemId != null && getUserService() != null
					&& (!lastRequests.containsKey(uri.toString()+page)
					|| Calendar.getInstance().getTime().getTime()
							- lastRequests.get(uri.toString()+page) > 10 * 1000)) {
				getUserService().getFeedItem(feedId,
						feedItemId);
				lastRequests.put(uri
						.toString(), Calendar
						.getInstance().getTime().getTime());
			}
			// return cursor to db
			c = null;
			if (feedItemId != null) {
				Log.v(getClass().getName(), "feedItemId = "+feedItemId.replace("|@|", "/").replace("|§|", "?"));
				Log.v(getClass().getName(), "FeedItemId: " + feedItemId.replace("|@|", "/").replace("|§|", "?"));
				// Inside the path, "|@|" stands for "/" and "|§|" for "?", which cannot appear
				// inside a single segment. For example, a|@|b|§|c=1 becomes a/b?c=1 before the
				// lookup, with apostrophes doubled.
				c = db.query("feeditem", null, "id"
						+ "='" + feedItemId.replace("|@|", "/").replace("|§|", "?").replace("'", "''") + "'",
						null, null, null, null);
				Log.v(getClass().getName(), "Feedcount: " + c.getCount());
			}
			else if (leagueId != null) {
				c = db.query("feeditem", null, "leagueid"
						+ "=?", new String[] { leagueId }, null, null, null);
				
			} else if (teamId != null) {
				c = db.query("feeditem", null, "teamid"
					+ "=?", new String[] { teamId }, null, null, null);
			}
			
			// A bare feeditem path sets no id, so c stays null and the caller receives null.
			if (c != null)
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == LIVE) {
			// Path forms: game/daily/<date>[/<league>], game/season/<team>[/<league>],
			// game/round/<id>, game/team/<team>, game/teammatch/<team>[/<page>], and game/<id> for
			// one game. The text "null" stands for an absent date, team or league. Plain game has
			// no segment 1, so the get(1) calls below throw.
			Log.v(getClass().getName(), "Is live !");
			String requestLeagueId = null;
			int foundType = TYPE_DAILY;
			if (uri.getPathSegments().size() > 3
					&& uri.getPathSegments().get(1).equals("daily")) {
				requestLeagueId = uri.getPathSegments().get(3);
				requestLeagueId = (requestLeagueId.equals("null") ? null
						: requestLeagueId);
				foundType = TYPE_DAILY;
			}
			String teamId = null;
			if (uri.getPathSegments().size() > 2
					&& uri.getPathSegments().get(1).equals("season")) {
				Log.v(getClass().getName(), "Is season !");
				teamId = uri.getPathSegments().get(2);
				teamId = (teamId.equals("null") ? null
						: teamId);
				if (uri.getPathSegments().size() > 3) {
					requestLeagueId = uri.getPathSegments().get(3);
					requestLeagueId = (requestLeagueId.equals("null") ? null
							: requestLeagueId);
				}
				foundType = TYPE_SEASON;
			}

			String date = null;
			if (uri.getPathSegments().get(1).equals("daily") ) {
				date = uri.getPathSegments().get(2);
				date = (date.equals("null") ? null
						: date);
				foundType = TYPE_DAILY;
			}

			String roundId = null;
			if (uri.getPathSegments().get(1).equals("round")) {
				roundId = uri.getPathSegments().get(2);
				foundType = TYPE_ROUND;
			}
			if (uri.getPathSegments().get(1).equals("team")) {
				teamId = uri.getPathSegments().get(2);
				foundType = TYPE_TEAM;
			}
			if (uri.getPathSegments().get(1).equals("teammatch")) {
				teamId = uri.getPathSegments().get(2);
				foundType = TYPE_TEAM_SINGLE_GAME;
				Log.v(getClass().getName(), "in teammatch");
				if(uri.getPathSegments().size() > 3){
					Log.v(getClass().getName(), "in teammatch+if");
					String pageString = uri.getPathSegments().get(3);
					// The fourth segment replaces any page taken from selection. Non-digit text
					// throws NumberFormatException.
					page = Integer.valueOf(pageString);
				}
				Log.v(getClass().getName(), "TYPE_TEAM_SINGLE_GAME");
			}

			String matchId = null;
			// Checked last, so any two-segment path such as game/42 becomes a single-game request,
			// whatever the earlier checks set.
			if (uri.getPathSegments().size() == 2) {
				// single game
				foundType = TYPE_SINGLE_GAME;
				matchId = uri.getPathSegments().get(1);
			}
			Log.v(getClass().getName(), " (TYPE_DAILY = 0, TYPE_SEASON = 1; TYPE_ROUND = 2;TYPE_TEAM = 3;TYPE_SINGLE_GAME = 4;TYPE_TEAM_SINGLE_GAME = 5;) TYPE==" + foundType);

			// get from REST service
				Log.v(getClass().getName(), "Type==SEASON?" + (foundType == TYPE_SEASON ? "true" : "false"));
			// Apart from the single team match, these fetches have no throttle window: every query
			// with a bound service fetches again.
			boolean bound = getUserService() != null;
			if (!bound) {
				// the service is still binding: nothing is fetched, so nothing is recorded
			} else if (foundType == TYPE_DAILY) {
				// Cached games for the date are removed before the fetch. String.valueOf turns a
				// null date into the text "null", so that text is used as the match in both this
				// delete and the later read.
				db.delete("game", "date" + "=?", new String[] { String.valueOf(date) });
				getUserService().getDailyMatchList(date, requestLeagueId);
			} else if (foundType == TYPE_ROUND) {
				getUserService().getLeagueRound(roundId, requestLeagueId);
			} else if (foundType == TYPE_TEAM) {
				// A null page or page 0 means the first page: the previous team match list is
				// cleared, so pages 1, 2 and so on then accumulate from an empty list.
				if(page == null || page  == 0){
					db.delete("game", "method" +"='teammatchlist'", null);
				}
				getUserService().getTeamMatchList(teamId,page);
			} else if (foundType == TYPE_TEAM_SINGLE_GAME) {
				if (projection == null || projection != NOREQUEST) {
					// This is the only game type throttled, with a window of 100 seconds.
					if (!lastRequests.containsKey(uri.toString()+page) || Calendar.getInstance().getTime().getTime() - lastRequests.get(uri.toString()+page) > 100 * 1000) {
						if (page == null || page  == 0) {
							db.delete("game","method" +"='teammatchlist'", null);
						}
						if (getUserService() != null) {
							getUserService().getTeamMatch(teamId,page);
						}
					}
				}
			} else if (foundType == TYPE_SEASON) {
				if(page == null || page  == 0){
					db.delete("game", "method" +"='leaguematchlist'", null);
				}
				getUserService().getLeagueMatchList(requestLeagueId, teamId,page);
			
			} else if (foundType == TYPE_SINGLE_GAME) {
				// The stored game is removed first, so the cursor holds no row for it until the
				// service's result is stored.
				db.delete("game", "id" + "=" + matchId, null);
				Log.v(getClass().getName(), "deletin game with id = " + matchId);
				getUserService().getGameEvent(Integer.parseInt(matchId));
			}
			
			// put in requests hashmap
			if (bound)
				lastRequests.put(uri.toString()+page, Calendar.getInstance().getTime().getTime());
			
			// select query
			c = null;
				// Season reads match both league and team when both are set. With no team they
				// match the league only, and with no league they match the team only. In the first
				// case String.valueOf yields "null" if the league is also absent.
				if (foundType == TYPE_SEASON) {
				if (requestLeagueId != null && teamId != null) {
					c = db.query("game", null, "league" + "=? and " + "team" + "=? and "
							+"method" +"='leaguematchlist'", new String[] { requestLeagueId, teamId }, null, null,null);
				} else if (teamId == null) {
					c = db.query("game", null, "league" + "=? and "+"method" +"='leaguematchlist'",
							new String[] { String.valueOf(requestLeagueId) }, null, null, null);
				} else if (requestLeagueId == null) {
					c = db.query("game", null, "team" + "=? and "+"method" +"='leaguematchlist'",
							new String[] { teamId }, null, null, null);
				}
				Log.v(getClass().getName(), "TYPE SEASON - Count: "+c.getCount());
			} else if (foundType == TYPE_TEAM) {

				c = db.query("game", null, "team" + "=? and "+"method" +"='teammatchlist'", new String[] { teamId }, null, null, null);
			} else if (foundType == TYPE_TEAM_SINGLE_GAME) {

				c = db.query("game", null, "team" + "=? and "+"method" +"='teammatchlist'", new String[] { teamId }, null, null, null);
			} else if (foundType == TYPE_SINGLE_GAME) {
				
				c = db.query("game", null, "id"
						+ "=" + matchId, null, null, null, null);
				
			} else if (foundType == TYPE_DAILY) {
				c = db.query("game", null, "date"
						+ "=?", new String[] { String.valueOf(date) }, null, null, null);
			} else if (roundId != null) {
				c = db.query("game", null, "roundidref"
						+ "=" + roundId, null, null, null, null);
			} else if (teamId != null) {
				c = db.query("game", null, "team" + "=?",
						new String[] { teamId }, null, null, null);
			}
			Log.v(getClass().getName(), "Setting notification uri to "+uri);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == LEAGUES) {

	
			// league/settings/<filter> reloads preference leagues, while league, a blank segment
			// or league/registerable reloads the full list. Both wipe the league table before
			// fetching and use a 10-second window keyed on the bare uri. Any other segment 1 only
			// reads the children of that parent id.
			String topId = null;
			if (uri.getPathSegments().size() > 1)
				topId = uri.getPathSegments().get(1);
			Log.d("teeest", "topid = "+topId);
			if (topId != null && topId.equals("settings") && getUserService() != null
				&& (!lastRequests.containsKey(uri.toString())
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()) > 10 * 1000)) {
				
				String leagueFilter = uri.getPathSegments().get(2);
				db.delete("league", null, null);
				getUserService().getLeaguePreferences(leagueFilter);
				
				lastRequests.put(uri.toString(), Calendar.getInstance().getTime()
						.getTime());
				
			} else if ((topId == null || topId.trim().length() == 0 || topId.equals("registerable")) && getUserService() != null
					&& (!lastRequests.containsKey(uri.toString()) || Calendar
					.getInstance().getTime().getTime()
					- lastRequests.get(uri.toString()) > 10 * 1000)) {
				db.delete("league", null, null);
				getUserService().getLeagues(null);
				lastRequests.put(uri.toString(), Calendar.getInstance()
						.getTime().getTime());
			}
			// select query
			c = null;
			// The selection keyword notodos leaves out the row whose id is 'all'.
			String noTodos = "";
			if (selection != null && selection.equals("notodos"))
				noTodos = " and id<>'all'";
			if (topId == null) {
				// An empty topid marks the top-level leagues.
				c = db.query("league", null, "topid" + "=''" + noTodos, null, null, null, null);
			} else if (topId.equals("registerable")) {
				c = db.query("league", null, "registerable" + "='true'", null, null, null, "name");
			} else if (topId.equals("settings")) {
				// The "or id is null" part is needed because id != 'all' is not true for a NULL id
				// in SQL, and such rows would otherwise drop out.
				c = db.query("league", null, "topid" + "=''" + noTodos + " and (" + "id" + " != 'all'" + " or " + "id" + " is null)", null, null, null, "name");
			} else {
				c = db.query("league", null, "topid" + "=?", new String[] { topId }, null, null, "name");
			}
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == EVENT) {

			// The game id is optional. A fetch needs one, and without it every stored event is
			// returned, ordered by sequence.
			Integer gameId = null;
			if (uri.getPathSegments().size() > 1)
				gameId = Integer.parseInt(uri.getPathSegments().get(1));
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (gameId != null
						&& (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000)) {
					getUserService().getGameEvent(gameId);
					lastRequests.put(uri
							.toString()+page, Calendar.getInstance().getTime().getTime());
				}

			}
			// select query

			if (gameId == null) {
				c = db.query("event", null, null, null, null, null,
						"sequence");
			} else {
				c = db.query("event", null, "id" + "="
						+ gameId, null, null, null, "sequence");
			}
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == GAME_COMMENT) {
			// Segment 1 decides the comment type, and any value other than game, photo, feeditem
			// or eventitem is read as a message comment. Plain comment has no segment 1 and
			// throws.
			Integer gameId = null;
			Integer id = null;
				Integer messageId = null;
				String feedItemId = null;
				String feedId = null;
				Integer eventId = null;
				Integer photoId = null;
				Log.v(getClass().getName(), "Pathsegment: "+uri.getPathSegments().get(1));
				int commentType;
				if (uri.getPathSegments().get(1).equals("game")) {
					commentType = COMMENT_TYPE_GAME;
					Log.v(getClass().getName(), "Type = Game");
				} else if (uri.getPathSegments().get(1).equals("photo")) {
					commentType = COMMENT_TYPE_PHOTO;
					Log.v(getClass().getName(), "Type = photo");
				} else if (uri.getPathSegments().get(1).equals("feeditem")) {
					commentType = COMMENT_TYPE_FEEDITEM;
					Log.v(getClass().getName(), "Type = feeditem");
				} else if (uri.getPathSegments().get(1).equals("eventitem")) {
					commentType = COMMENT_TYPE_EVENT;
					Log.v(getClass().getName(), "Type = eventitem");
				} else {
					commentType = COMMENT_TYPE_MESSAGE;
					Log.v(getClass().getName(), "Type = message");
				}
				if (commentType == COMMENT_TYPE_MESSAGE)
					messageId = Integer.parseInt(uri.getPathSegments().get(2));
				if (commentType == COMMENT_TYPE_PHOTO)
					photoId = Integer.parseInt(uri.getPathSegments().get(2));
				if (commentType == COMMENT_TYPE_FEEDITEM) {
					feedItemId = uri.getPathSegments().get(2);
					// Feed item ids are decoded as in the feed-item query: "|@|" to "/" and "|§|"
					// to "?", with apostrophes doubled.
					feedItemId = feedItemId.replace("|@|", "/").replace("|§|", "?").replace("'", "''");
					if (uri.getPathSegments().size() > 3)
						feedId = uri.getPathSegments().get(3);
						
				}
				if (commentType == COMMENT_TYPE_EVENT)
					eventId = Integer.parseInt(uri.getPathSegments().get(2));
				if (uri.getPathSegments().size() > 3)
					id = Integer.parseInt(uri.getPathSegments().get(3));
				// Segment 2 is parsed into gameId for every non-feed type, so a message, photo or
				// event id also lands there. Only the game branch reads it.
				if (uri.getPathSegments().size() > 2 && commentType != COMMENT_TYPE_FEEDITEM)
					gameId = Integer.parseInt(uri.getPathSegments().get(2));
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 1 * 1000) {
					if (commentType == COMMENT_TYPE_GAME) {
						Log.v(getClass().getName(), "page "+page);
						getUserService().getGameComment(gameId, page);
					} else if (commentType == COMMENT_TYPE_MESSAGE) {
						getUserService().getMessageComments(messageId, page);
					} else if (commentType == COMMENT_TYPE_PHOTO) {
						getUserService().getAlbumItemComments(photoId, page);
					} else if (commentType == COMMENT_TYPE_FEEDITEM) {
						getUserService().getFeeditemComments(feedItemId, feedId, page);
					} else if (commentType == COMMENT_TYPE_EVENT) {
						getUserService().getEventitemComments(eventId, page);
					}
					lastRequests.put(uri.toString()+page, Calendar.getInstance().getTime().getTime());
				}
			}

			// select query
			c = null;
			if (commentType == COMMENT_TYPE_GAME) {
				// comment/game/12 reads every comment with gameref 12, while comment/game/12/34
				// reads only comment 34 of that game.
				if (gameId == null)
					c = db.query("comment", null, null, null, null,
							null, null);
				else {
					if (id == null) {
						c = db.query("comment", null,
								"gameref" + "=" + gameId, null,
								null, null, null);
					} else {
						c = db
								.query("comment", null,
										"id"
												+ "="
												+ id
												+ " and "
												+ "gameref"
												+ "="
												+ gameId, null, null, null,
										null);
					}
				}
			} else if (commentType == COMMENT_TYPE_MESSAGE) {
				c = db.query("comment", null, "message"
						+ "=" + messageId, null, null, null, null);
				Log.v(getClass().getName(), "Cursor count: "+c.getCount());
			} else if (commentType == COMMENT_TYPE_FEEDITEM) {
				c = db.query("comment", null, "feedref"
						+ "='" +
						feedItemId.replace("'", "''") + "'", null, null, null,
						null);
				Log.v(getClass().getName(), "Cursor count: "+c.getCount());
			} else if (commentType == COMMENT_TYPE_EVENT) {
				c = db.query("comment", null, "eventref"
						+ "=" + eventId, null, null, null, null);
				Log.v(getClass().getName(), "Cursor count: "+c.getCount());
			} else if (commentType == COMMENT_TYPE_PHOTO) {
				// Photo comments are read newest id first.
				c = db.query("comment", null, "album"
						+ "=" + photoId, null, null, null, "id" + " Desc");
				Log.v(getClass().getName(), "Cursor count: "+c.getCount());
			}
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == LEAGUE_TABLE) {
			// With no league segment, the service is still asked and every stored table row is
			// returned.
			String requestLeagueId = null;
			if (uri.getPathSegments().size() > 1)
				requestLeagueId = uri.getPathSegments().get(1);
			Log.v(getClass().getName(), "LeagueId in content provider: "+ requestLeagueId);
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000) {
					getUserService().getLeagueTable(requestLeagueId);
					lastRequests.put(uri
							.toString()+page, Calendar.getInstance().getTime().getTime());
				}

			}

			// select query
			c = null;
			if (requestLeagueId == null) {
				c = db.query("leaguetablerow", null, null, null, null,
						null, null);
			} else {
				c = db.query("leaguetablerow", null,
						"leagueid"+"=?", new String[] { requestLeagueId }, null, null,
						null);
			}
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == LEAGUE_ROUND) {
			// Path forms: leagueround reads the round list, leagueround/matches[/<league>] reads
			// games without a round, leagueround/<round> reads the games of a round, and
			// leagueround/<league>/<round> does the same with a league for the fetch.
			int type = TYPE_LEAGUE_ROUNDS;
			String requestLeagueId = null;
			String roundId = null;
			if (uri.getPathSegments().size() > 1
					&& uri.getPathSegments().get(1).equals("matches")) {
				type = TYPE_LEAGUE_MATCHES;
				if (uri.getPathSegments().size() > 2)
					requestLeagueId = uri.getPathSegments().get(2);
			} else if (uri.getPathSegments().size() == 3) {
				roundId = uri.getPathSegments().get(2);
				requestLeagueId = uri.getPathSegments().get(1);
				type = TYPE_LEAGUE_ROUNDS;
			} else if (uri.getPathSegments().size() == 2) {
				roundId = uri.getPathSegments().get(1);
				type = TYPE_LEAGUE_ROUNDS;
			}
			Log.v(getClass().getName(),"RoundId in content provider: "+ roundId);
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000) {
					// Before a fetch that names no round, games flagged noroundid=1 are cleared,
					// so a fresh round-less set replaces the old one.
					if (roundId == null)
							db.delete("game", "noroundid" +"=1", null);
					getUserService().getLeagueRound(roundId,
							requestLeagueId);
					lastRequests.put(uri
							.toString()+page, Calendar.getInstance().getTime().getTime());
				}

			}

			Log.v(getClass().getName(),"RoundId: "+ roundId);
			Log.v(getClass().getName(),"LeagueId: "+ requestLeagueId);
			
			// select query
			c = null;
			// The round list comes from the row flagged noidselector=1, which insert keeps to at
			// most one.
			if (type == TYPE_LEAGUE_ROUNDS && roundId == null) {
				Log.v(getClass().getName(),"Using VALUE_NOIDSELECTOR");
				c = db.query("leagueround", null,
						"noidselector" +"=1",
						null, null, null, null);
			} else if (roundId != null) {
				c = db.query("game", null, "roundidref"
						+ "=" + roundId, null, null, null, null);
			} else {
				c = db.query("game", null, "noroundid" +"=1", null, null, null, null);
			}
			if (c != null)
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == PLAYER_PROFILE) {
			// Needs playerprofile/<team> or playerprofile/<team>/<player>. The bare path has no
			// segment 1 and throws.
			int type = TYPE_PROFILE_ALL;
			String teamId = null;
			String pid = null;
			if (uri.getPathSegments().size() == 3) {
				// profile single
				type = TYPE_PROFILE_SINGLE;
			}
			teamId = uri.getPathSegments().get(1);
			Log.v(getClass().getName(), "Team id: "+teamId);
			if (type == TYPE_PROFILE_SINGLE) {
				pid = uri.getPathSegments().get(2);
			}
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000) {
					getUserService().getPlayerProfiles(teamId, pid, null);
					lastRequests.put(uri
							.toString()+page, Calendar.getInstance().getTime().getTime());
				}

			}

			// select query
			c = null;
			Log.v(getClass().getName(), "---"+type);
			switch (type) {
			case TYPE_PROFILE_SINGLE:
				c = db.query("playerprofile", null,
						"teamid"+"=? and "
								+ "id" + "=" + pid, new String[] { teamId }, null, null, null);
				break;

			case TYPE_PROFILE_ALL:
				c = db.query("playerprofile", null,
						"teamid"+"=?", new String[] { teamId }, null, null, null);
				break;

			default:
				break;
			}
			if (c != null)
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == GAMEPLAYERS) {
			// Needs player/<digits>. The player table's id column is matched against that game id.
			String gameId = uri.getPathSegments().get(1);
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000) {
					getUserService().getGamePlayers(Integer.parseInt(gameId));
					lastRequests.put(uri
							.toString()+page, Calendar.getInstance().getTime().getTime());
				}

			}

			c = db.query("player", null, "id" + "="
					+ gameId, null, null, null, null);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == ALBUM) {
			// Only three-segment paths set userId. With a bound service, anything shorter reaches
			// Integer.parseInt(null), which throws NumberFormatException.
			String userId = null;
			if (uri.getPathSegments().size() == 3) {
				userId = uri.getPathSegments().get(2);
			}
			
			
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				// No throttle check here: every query with a bound service fetches the album list
				// again, although the time is still recorded.
				getUserService().getAlbumList(Integer.parseInt(userId));
				lastRequests.put(uri
							.toString()+page, Calendar.getInstance().getTime().getTime());
			
			}
	

			c = db.query("album", null, "userid"+"=" + userId, null, null,
					null, null);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == FILE) {
			// Only album/<id> sets albumId. Plain file leaves it null, and with a bound service
			// Integer.parseInt then throws.
			String albumId = null;
			if (uri.getPathSegments().size() == 2) {
				albumId = uri.getPathSegments().get(1);
			}
			
			
			Log.v(getClass().getName()," refreshing albumfilelist");
			// get from REST service
			if ((projection == null || projection != NOREQUEST) && getUserService() != null) {
				if (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000) {
					getUserService().getAlbumFileList(Integer.parseInt(albumId));
					Log.v(getClass().getName()," refreshing albumfilelist er in ");
					lastRequests.put(uri
							.toString()+page, Calendar.getInstance().getTime().getTime());
				}
			}
	

			c = db.query("file", null, "albumid"+"=" + albumId, null, null,
					null, null);
			Log.v(getClass().getName(), "File count: "+c.getCount());
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == PROFILESTATUS) {
			// get from REST service
			if (getUserService() != null && (!lastRequests.containsKey(uri.toString()+page)
						|| Calendar.getInstance().getTime().getTime()
								- lastRequests.get(uri.toString()+page) > 10 * 1000)) {
				Log.v(getClass().getName(), "Userservice ? "+(userService == null?"null":"not null"));
				getUserService().updateProfileStatus();
				lastRequests.put(uri
						.toString()+page, Calendar.getInstance().getTime().getTime());
			}

			
	

			c = db.query("profilestatus", null, null, null, null, null, null);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == TEAM) {
			String leagueId = null;
			if (uri.getPathSegments().size() == 2) {
				leagueId = uri.getPathSegments().get(1);
			}
			
			// Teams are fetched once per key with no time window. When no league segment is given,
			// String.valueOf makes the read match the text "null".
			if (getUserService() != null && lastRequests.get(uri.toString()+page) == null) {
				getUserService().getTeamsFromLeague(leagueId);
				lastRequests.put(uri
						.toString()+page, Calendar.getInstance().getTime().getTime());
			}
	

			c = db.query("team", null, "league=?", new String[] { String.valueOf(leagueId) }, null, null, null);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else if (uriMatcher.match(uri) == EMAILSETTINGS) {
			Log.v(getClass().getName(), "in emailsettings voor if");
			// Email settings are also fetched only once per key, until the cache key is cleared.
			if (getUserService() != null && lastRequests.get(uri.toString()+page) == null) {
				Log.v(getClass().getName(), "in emailsettings if");
				getUserService().getEmailPreferences();
				lastRequests.put(uri
						.toString()+page, Calendar.getInstance().getTime().getTime());
			}
			Log.v(getClass().getName(), uri.getPath());
			
			c = db.query("emailsetting", null, null, null, null, null, null);
			
			
			// The first row is read only to log its setting. The cursor is returned still
			// positioned on that row.
			if (c.moveToPosition(0)) {
				String temp = c.getString(c.getColumnIndex("setting"));
				
				Log.v(getClass().getName(), "tempdink = " + temp);
			}
			
						
			c.setNotificationUri(getContext().getContentResolver(), uri);
			
			
		}
		
		// Null for an unmatched uri, and in the feed-item, round and player-profile cases when no
		// branch ran a query.
		return c;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		Log.v(getClass().getName(), "bulkInsert with uri "+uri +" and "+values.length+" values");
		String tableName = null;
		if (uriMatcher.match(uri) == NOTIFICATIONS) {
			tableName = "notification";
		} else if (uriMatcher.match(uri) == FEEDITEM) {
			tableName = "feeditem";
		} else if (uriMatcher.match(uri) == LIVE) {
			tableName = "game";
		} else if (uriMatcher.match(uri) == GAMEPLAYERS) {
			tableName = "player";
		} else if (uriMatcher.match(uri) == EVENT) {
			Log.v(getClass().getName(), "Bulk persisting event!");
			tableName = "event";
		} else if (uriMatcher.match(uri) == GAME_COMMENT) {
			tableName = "comment";
		} else if (uriMatcher.match(uri) == PLAYER_PROFILE) {
			tableName = "playerprofile";
		} else if (uriMatcher.match(uri) == LEAGUE_TABLE) {
			tableName = "leaguetablerow";
		} else if (uriMatcher.match(uri) == MESSAGES) {
			tableName = "message";
		} else if (uriMatcher.match(uri) == PROFILE) {
			tableName = "profile";
		} else if (uriMatcher.match(uri) == LEAGUES) {
			tableName = "league";
		} else if (uriMatcher.match(uri) == TEAM) {
			tableName = "team";
		} else if (uriMatcher.match(uri) == FRIENDLIST) {
			tableName = "profile";
		} else if (uriMatcher.match(uri) == EMAILSETTINGS) {
			tableName = "emailsetting";
		}

		if (tableName != null) {
			try {
				db.beginTransaction();
				for (ContentValues cv : values) {
					// Android's insert returns -1 when the row is refused, for example on a
					// constraint conflict. The same values are then applied as an update of the
					// row with that _id.
					long response = db.insert(tableName, "", cv);
					if (response == -1){
						Log.v(getClass().getName(), "Trying update instead of insert for "+tableName+" with _id = "+cv.getAsString("_id"));
						db.update(tableName, cv, "_id='" + cv.getAsString("_id") + "'", null);
					}
					else {
						Log.v(getClass().getName(), "insert succeeded for "+tableName);
					}
				}
				// All rows commit together. An SQLException rolls back the whole batch, because
				// endTransaction then runs without the success flag.
				db.setTransactionSuccessful();
				Log.v(getClass().getName(), "transaction finished succesful");
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} else {
			Log.v(getClass().getName(), "data not inserted couldn't find table... "+uri);
		}
		
		return 1;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.v(getClass().getName(), "Update method invoked on content provider with Uri "+uri);
		if (uriMatcher.match(uri) == PROFILE) {
			Log.v(getClass().getName(), "Update method / updating profile"+uri);
			db.update("profile", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} 
		if (uriMatcher.match(uri) == LEAGUES) {
			Log.v(getClass().getName(), "Update method / updating league"+uri);
			db.update("league", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		if (uriMatcher.match(uri) == EMAILSETTINGS) {
			Log.v(getClass().getName(), "Update method / updating emailsettings"+uri);
				db.update("emailsetting", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
			}
		if (uriMatcher.match(uri) == NOTIFICATIONS) {
			db.update("notification", values, selection, selectionArgs);
		}
		
		
		return 0;
	}

	/**
	 * @return userService, may still be null while the service is binding
	 */
	protected UserService getUserService() {
		
		if (userService == null) {
			// start the service
			Intent bindIntent = new Intent(getContext(), UserService.class);
			getContext().startService(bindIntent);
			// bind the service
			getContext().bindService(bindIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			Log.v(getClass().getName(), "getUserService() bound - "+userService);
			
			if (userService == null) {
				// start the service
				getContext().startService(
						new Intent(getContext(), UserService.class));
				// bind the service
				Intent bindIntent2 = new Intent(getContext(), UserService.class);
				getContext().bindService(bindIntent2, serviceConnection,
						Context.BIND_AUTO_CREATE);
				Log.v(getClass().getName(),
						"Requested to bind service "
								+ Calendar.getInstance().getTimeInMillis());
			}
			return userService;
		} else {
			Log.v(getClass().getName(), "getUserService() reusing - "+userService);
			return userService;
		}
		
	}

	/**
	 * Builds the schema from the entity classes. Each entity is created with placeholder arguments
	 * only to obtain its CREATE statement.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {

		Context context;

		DatabaseHelper(Context context) {
			// Passing DB_VERSION makes the framework call onUpgrade when the file's stored version
			// is lower, next to the preference check in the provider's onCreate.
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v(getClass().getName(), "onCreate database started");
			Log.v(getClass().getName(), new FriendList(null, null, null)
					.getCreateSQLStatement());
			Log.v(getClass().getName(), new ProfileStatus()
					.getCreateSQLStatement());
			// When a table is added, it must also be added to the drop list in onUpgrade and to
			// the deleteall branch of delete, or it survives rebuilds and wipes.
			db.execSQL(new FriendList(null, null, null).getCreateSQLStatement());
			db.execSQL(new Notification().getCreateSQLStatement());
			db.execSQL(new Profile(null, null, null).getCreateSQLStatement());
			db.execSQL(new Message().getCreateSQLStatement());
			db.execSQL(new FeedItem(null, null).getCreateSQLStatement());
			db.execSQL(new Game(null, null, null, null).getCreateSQLStatement());
			db.execSQL(new League(null).getCreateSQLStatement());
			db.execSQL(new Event(0, 0).getCreateSQLStatement());
			db.execSQL(new Comment(null, null, null, null, null)
					.getCreateSQLStatement());
			db.execSQL(new LeagueTableRow(null).getCreateSQLStatement());
			db.execSQL(new LeagueRound(null).getCreateSQLStatement());
			db.execSQL(new PlayerProfile().getCreateSQLStatement());
			db.execSQL(new Player(0, null).getCreateSQLStatement());
			db.execSQL(new Album(null).getCreateSQLStatement());
			db.execSQL(new File(null).getCreateSQLStatement());
			db.execSQL(new ProfileStatus().getCreateSQLStatement());
			db.execSQL(new Team().getCreateSQLStatement());
			db.execSQL(new EmailSetting().getCreateSQLStatement());
			Log.v(getClass().getName(), "onCreate database ended");

		}

		// drops all tables and recreates them
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The version arguments are ignored: every table is dropped, so all cached data is
			// lost. DBVERSION is then written, so the provider's check matches, and onCreate
			// recreates the empty tables.
			Log.v(getClass().getName(), "Updating db to version " + DB_VERSION);
			db.execSQL("drop table if exists friendlist");
			db.execSQL("drop table if exists notification");
			db.execSQL("drop table if exists message");
			db.execSQL("drop table if exists profile");
			db.execSQL("drop table if exists feeditem");
			db.execSQL("drop table if exists game");
			db.execSQL("drop table if exists league");
			db.execSQL("drop table if exists event");
			db.execSQL("drop table if exists comment");
			db.execSQL("drop table if exists leaguetablerow");
			db.execSQL("drop table if exists leagueround");
			db.execSQL("drop table if exists playerprofile");
			db.execSQL("drop table if exists player");
			db.execSQL("drop table if exists album");
			db.execSQL("drop table if exists file");
			db.execSQL("drop table if exists profilestatus");
			db.execSQL("drop table if exists team");
			db.execSQL("drop table if exists emailsetting");

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("DBVERSION", DB_VERSION);
			edit.commit();

			onCreate(db);

		}
	}
}
