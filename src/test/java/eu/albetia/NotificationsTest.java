/*
 * Checks the notification list on the Dashboard: its order, paging, opening rows, marking them
 * read, and the error shown for an unknown session. notifications starts the Dashboard and its
 * notification tab and waits for the first rows. row renders one row through the adapter, and bold
 * reads that row's typeface, which is how the screen marks unread entries. Tests log in first so
 * that the list belongs to the member account.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.albetia.activities.logon.CommentListActivity;
import eu.albetia.activities.logon.NotificationListActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Settings;

public class NotificationsTest extends AppTest {

	/** The Dashboard opens on the notifications tab for members. */
	static NotificationListActivity notifications() {
		DashboardActivity dashboard = start(DashboardActivity.class);
		NotificationListActivity list = startTab(dashboard, NotificationListActivity.class);
		// The tests rely on the first page being loaded, so this waits for a non-empty adapter.
		waitUntil("notifications", () -> list.getListAdapter().getCount() > 0);
		return list;
	}

	static TextView row(NotificationListActivity list, int position, int id) {
		ListView lv = list.getListView();
		return lv.getAdapter().getView(position, null, lv).findViewById(id);
	}

	static boolean bold(NotificationListActivity list, int position) {
		Typeface t = row(list, position, R.id.textViewFriendName).getTypeface();
		// A null typeface or any style other than exactly BOLD counts as read. For example,
		// BOLD_ITALIC would read as not bold.
		return t != null && t.getStyle() == Typeface.BOLD;
	}

	@Test
	public void newestFirstPagedOpenedAndMarkedRead() {
		login("anna@example.com", "secret");
		NotificationListActivity list = notifications();
		ListAdapter rows = list.getListAdapter();
		// The first page holds 10 rows.
		assertEquals(10, rows.getCount());
		assertEquals("dave wants to be your friend", row(list, 0, R.id.textViewFriendName).getText().toString());
		assertEquals("carla updated their status", row(list, 1, R.id.textViewFriendName).getText().toString());
		assertEquals("Watching Riverside FC live now.", row(list, 1, R.id.textViewContent).getText().toString());
		assertTrue(bold(list, 0));

		// Selecting the last row loads the next page. A total of 11 means the second page added
		// one entry.
		list.getListView().setSelection(9);
		waitUntil("second page", () -> rows.getCount() == 11);
		assertEquals("Back from holiday, legs like jelly.", row(list, 10, R.id.textViewContent).getText().toString());

		// Opening row 0 starts FriendsActivity and marks only that row read, so row 1 stays bold.
		list.getListView().performItemClick(null, 0, 0);
		assertEquals(FriendsActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		waitUntil("read", () -> !bold(list, 0));
		assertTrue(bold(list, 1));

		// A status-update row opens CommentListActivity with the status type, the status text and
		// a positive event id.
		list.getListView().performItemClick(null, 1, 1);
		Intent comments = nextStarted(list);
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(CommentListActivity.TYPE_STATUSCHANGE, comments.getIntExtra("eu.albetia.type", -1));
		assertEquals("Watching Riverside FC live now.", comments.getStringExtra("eu.albetia.extra.content"));
		assertTrue(comments.getIntExtra("eu.albetia.extra.eventid", 0) > 0);

		// The menu is built on a RoboMenu so that the read-all item can be found by its title and
		// selected directly.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onOptionsItemSelected(menu.findMenuItem(list.getString(R.string.readall)));
		// Both a first-page row and the second-page row must lose their bold style.
		waitUntil("all read", () -> !bold(list, 1) && !bold(list, 10));
	}

	@Test
	public void unknownSessionShowsErrorDialog() {
		login("anna@example.com", "secret");
		// Overwriting the stored session id after login makes the server reject the notification
		// request.
		Settings.setSessionId(app(), "expired");
		DashboardActivity dashboard = start(DashboardActivity.class);
		NotificationListActivity list = startTab(dashboard, NotificationListActivity.class);
		waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog shows the resource string plus a trailing newline, and the empty view is
		// shown instead of rows.
		assertEquals(app().getString(R.string.sessionlost) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_generic_view).getVisibility());
	}
}
