/*
 * Shows the rows of the provider's notification table in a list that AlbetiaListActivity drives
 * through the hooks overridden here. getUri names the table, getCursorAdapter wraps the base
 * class's cursor, getActionsToListenFor names the broadcast this list reacts to, and
 * isListExtendable allows more pages. A tap reads the row under the adapter's cursor and calls
 * removeNotification for a row whose read column is "false". It then builds an Intent for the
 * screen that matches the row's type. Both the tap and the menu cast getParent() to
 * DashboardActivity, so the activity must run as that activity's tab.
 */
package eu.albetia.activities.logon;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.albetia.DashboardActivity;
import eu.albetia.FriendsActivity;
import eu.albetia.ProfileActivity;
import eu.albetia.adapters.NotificationAdapter;
import eu.albetia.pojo.Notification;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications, newest first; the first tab of DashboardActivity for members. The
 * provider fetches further pages when the list is scrolled to its end. A tap marks the
 * notification read and opens what it is about; the menu marks all read.
 */
public class NotificationListActivity extends AlbetiaListActivity {

	/**
	 * Id of the "read all" menu item, which onOptionsItemSelected compares against, so it must not
	 * clash with an item id the base class adds.
	 */
	private static final int MENU_READALL = 25801;

	/**
	 * Built on first request and reused afterwards, so the list and the click handler read the
	 * same cursor.
	 */
	protected CursorAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracked once per created instance, while onResume below only sets the current page each
		// time the screen comes back.
		Analytics.getInstance().trackPageView(Analytics.PAGEVIEW_NOTIFICATIONLISTACTIVITY);
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage(Analytics.PAGEVIEW_NOTIFICATIONLISTACTIVITY);
		super.onResume();
	}

	@Override
	protected Uri getUri() {
		// The URI the list's rows are read from.
		return Uri.parse("content://eu.albetia.provider/notification");
	}

	@Override
	protected CursorAdapter getCursorAdapter() {
		// The adapter is created lazily from getCursor(), and later calls return this same object.
		if (adapter == null) {
			adapter = new NotificationAdapter(this, getCursor());
		}
		return adapter;
	}

	@Override
	protected void loadIntentExtras() {
		// Nothing extra here.
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.notifications");
		return actions;
	}

	@Override
	protected boolean isListExtendable() {
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Uses the adapter's own cursor rather than a new query, so that position points at the
		// tapped row.
		Cursor c = getCursorAdapter().getCursor();
		// A position the cursor cannot reach, such as one from a list that has since changed,
		// opens nothing.
		if (!c.moveToPosition(position)) {
			return;
		}
		// userService is null until the parent's service has connected; in that case marking is
		// skipped, but the matching screen still opens.
		UserService userService = ((DashboardActivity) getParent()).userService;
		// The read column is compared as text, and only the exact string "false" counts as unread,
		// so a null or any other value sends no call.
		if (userService != null && "false".equals(c.getString(c.getColumnIndex("read")))) {
			userService.removeNotification(c.getInt(c.getColumnIndex("id")));
		}
		// targetid is read as text; the branches that need a number parse it with
		// Integer.parseInt, which throws NumberFormatException on a value that is not a number.
		String targetId = c.getString(c.getColumnIndex("targetid"));
		Intent intent = null;
		// Each case chooses the target screen and the extras it carries; a type that no case lists
		// leaves intent null, and the tap only marks the row.
		switch (c.getInt(c.getColumnIndex("type"))) {
		case Notification.TEAM_MESSAGE:
		case Notification.FRIEND_MESSAGE:
			intent = new Intent(this, MessageActivity.class);
			intent.putExtra("eu.albetia.messageid", Integer.parseInt(targetId));
			intent.putExtra("eu.albetia.messagetype", MessageListActivity.TYPE_INCOMING);
			intent.putExtra("eu.albetia.extra.filter", MessageListActivity.FILTERS[MessageListActivity.TYPE_INCOMING]);
			// Sent as the text "true" or "false" rather than as a boolean extra.
			intent.putExtra("eu.albetia.isteammessage", "" + (c.getInt(c.getColumnIndex("type")) == Notification.TEAM_MESSAGE));
			break;
		case Notification.FRIEND_MESSAGE_COMMENT:
		case Notification.TEAM_MESSAGE_COMMENT:
			intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("eu.albetia.type", CommentListActivity.TYPE_MESSAGE);
			intent.putExtra("eu.albetia.messageid", Integer.parseInt(targetId));
			break;
		case Notification.FEED_COMMENT:
			intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("eu.albetia.type", CommentListActivity.TYPE_FEEDITEM);
			intent.putExtra("eu.albetia.feeditemid", targetId);
			intent.putExtra("eu.albetia.feedid", c.getString(c.getColumnIndex("feedid")));
			intent.putExtra("eu.albetia.feeditemtype", c.getString(c.getColumnIndex("feed_type")));
			break;
		case Notification.FILE_UPLOAD:
		case Notification.FRIEND_ALBUM_FILE_UPLOAD:
		case Notification.ALBUM_ITEM_COMMENT:
		case Notification.TEAM_ALBUM_UPLOAD:
			intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("eu.albetia.type", CommentListActivity.TYPE_PHOTO);
			intent.putExtra("eu.albetia.photoid", c.getInt(c.getColumnIndex("fileid")));
			intent.putExtra("eu.albetia.extra.thumburl", c.getString(c.getColumnIndex("thumburl")));
			intent.putExtra("eu.albetia.title", c.getString(c.getColumnIndex("filename")));
			intent.putExtra("eu.albetia.photodescription", c.getString(c.getColumnIndex("filedescription")));
			// A comment is on the user's own photo; an upload is the sender's.
			intent.putExtra("eu.albetia.userid", c.getInt(c.getColumnIndex("type")) == Notification.ALBUM_ITEM_COMMENT
					? Settings.getUserId(this) : c.getInt(c.getColumnIndex("fromprofileid")));
			break;
		case Notification.PROFILE_STATUS_CHANGE:
		case Notification.FRIEND_AVATAR_CHANGE:
			intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("eu.albetia.type", CommentListActivity.TYPE_STATUSCHANGE);
			intent.putExtra("eu.albetia.extra.eventid", c.getInt(c.getColumnIndex("eventId")));
			intent.putExtra("eu.albetia.extra.content", c.getString(c.getColumnIndex("content")));
			intent.putExtra("eu.albetia.extra.avatarid", c.getInt(c.getColumnIndex("fromavatarid")));
			break;
		case Notification.FRIEND_REQUEST:
			intent = new Intent(this, FriendsActivity.class);
			intent.putExtra("eu.albetia.userid", Settings.getUserId(this));
			break;
		case Notification.FRIEND_REQUEST_ACCEPT:
		case Notification.FRIEND_RECEIVED_NEW_FRIEND:
			intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("eu.albetia.userid", Integer.parseInt(targetId));
			break;
		case Notification.FRIEND_RECEIVED_CLUSTERED:
			intent = new Intent(this, FriendListActivity.class);
			// Passes this notification's own id, not its targetid.
			intent.putExtra("eu.albetia.notificationid", c.getInt(c.getColumnIndex("id")));
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Added after the base class's items; returning true lets the menu show.
		menu.add(Menu.NONE, MENU_READALL, Menu.NONE, R.string.readall);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The same parent cast as in the click handler; without a service, the item goes on to the
		// base class.
		UserService userService = ((DashboardActivity) getParent()).userService;
		if (item.getItemId() == MENU_READALL && userService != null) {
			userService.removeNotifications();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
