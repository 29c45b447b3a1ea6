/*
 * Starts each screen directly with its own intent once anna is logged in and the provider binding
 * has gone through. Each test checks the screen's list against the test server's data, that its
 * error dialog survives a rotation, or that closing the screen leaves no content observers on its
 * URIs. The row helper builds a fresh row view from the adapter to read one text. The intent
 * helper puts the team and league extras on the intent.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import eu.albetia.activities.deprecated.NewsActivity;
import eu.albetia.activities.deprecated.NotificationActivity;
import eu.albetia.activities.deprecated.OldFriendsActivity;
import eu.albetia.activities.logon.MessagesActivity;
import eu.albetia.activities.logon.StandingsActivity;
import eu.albetia.tb.R;

/** The screens that the manifest declares and no other screen starts, each started by its own intent. */
public class UnlinkedScreensTest extends AppTest {

	/**
	 * These screens query the provider before anything binds UserService, and in Robolectric the
	 * provider's bind at application start does not connect. A query binds it again (getUserService);
	 * the screens are started once a query goes through, as on a device where the bind has long connected.
	 */
	@Before
	public void loginAnna() {
		login("anna@example.com", "secret");
		waitForProviderBinding();
	}

	private static String row(ListView lv, int i, int id) {
		// Waits until the list holds more than i rows so that index i exists; getView gets no
		// recycled view, so a fresh row is built each time.
		waitUntil("row " + i, () -> lv.getCount() > i);
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static Intent intent(Class<?> cls, String team, String league) {
		// A null league is still put as an extra, with a null value.
		return new Intent(app(), cls).putExtra("eu.albetia.teamid", team).putExtra("eu.albetia.leagueid", league);
	}

	@Test
	public void newsActivityListsTheTeamFeed() {
		ActivityController<NewsActivity> c = start(NewsActivity.class, intent(NewsActivity.class, "1", null));
		ListActivity news = c.get();
		// Two team news items are expected; their order is left open, so row 0 may hold either
		// title.
		waitUntil("team news", () -> news.getListView().getCount() == 2);
		assertTrue(row(news.getListView(), 0, R.id.textViewTitle).matches("New signing: Max Ford|Training moved to Friday"));
		// Taking the controller through pause, stop and destroy must leave no observer on the feed
		// item URI whose count is checked.
		c.pause().stop().destroy();
		assertEquals(0, observers("content://eu.albetia.provider/feeditem/null/1"));
	}

	@Test
	public void notificationActivityListsTheNotifications() {
		ListActivity list = start(NotificationActivity.class);
		assertEquals("dave wants to be your friend", row(list.getListView(), 0, R.id.textViewFriendName));
	}

	@Test
	public void messagesActivityListsTheReceivedMessages() {
		ListActivity list = start(MessagesActivity.class);
		assertEquals("Sunday", row(list.getListView(), 0, R.id.textViewMessageTitle));
		assertEquals("ben", row(list.getListView(), 0, R.id.textViewMessageFrom));
		// All ten received messages are expected in the list, not only the first row.
		assertEquals(10, list.getListView().getCount());
	}

	/** Refused by the server (its sessions forgotten), the list shows the error, also after a rotation. */
	@Test
	public void messagesActivityShowsItsErrorAlsoAfterRotationAndStopsObservingAtClose() {
		// Settles before the clear, so the clear happens after the login's pending work.
		settle();
		synchronized (state()) {
			// With every session forgotten, the server refuses anna's session id on the next
			// request.
			state().sessions.clear();
		}
		ActivityController<MessagesActivity> messages = start(MessagesActivity.class, new Intent(app(), MessagesActivity.class));
		String error = dialogMessage();
		// Only this first comparison trims; the untrimmed text is then compared with the rotated
		// dialog, so both must match exactly.
		assertEquals(app().getString(R.string.sessionlost), error.trim());
		assertEquals(error, rotatedDialogMessage(messages, 1));
		messages.pause().stop().destroy();
		assertEquals(0, observers("content://eu.albetia.provider/message"));
	}

	@Test
	public void standingsOfAnUnknownLeagueShowTheErrorAlsoAfterRotationAndStopObservingAtClose() {
		// League 999 is not in the server data, so the standings request fails with "Unknown
		// league.".
		ActivityController<StandingsActivity> standings = start(StandingsActivity.class, intent(StandingsActivity.class, "1", "999"));
		assertEquals("Unknown league.", dialogMessage().trim());
		assertEquals("Unknown league.", rotatedDialogMessage(standings, 1).trim());
		standings.pause().stop();
		// a round that arrives as the screen closes is not read from its closed cursor
		app().getContentResolver().notifyChange(android.net.Uri.parse("content://eu.albetia.provider/leagueround"), null);
		standings.destroy();
		// Runs the main looper so that any work posted by that notification has run before the
		// observers are counted.
		idle();
		assertEquals(0, observers("content://eu.albetia.provider/leaguetablerow/999"));
		// Both URIs the screen watched, the table rows of league 999 and the league rounds, must
		// be left without observers.
		assertEquals(0, observers("content://eu.albetia.provider/leagueround"));
	}

	@Test
	public void standingsActivityShowsTheLeagueTableAndTheTeamCalendar() {
		StandingsActivity standings = start(StandingsActivity.class, intent(StandingsActivity.class, "1", "1")).get();
		ListView table = standings.findViewById(R.id.listViewStandings), calendar = standings.findViewById(R.id.listViewCalendar);
		// League 1 is expected to hold four teams in the table.
		waitUntil("four teams", () -> table.getCount() == 4);
		assertEquals("1", row(table, 0, R.id.textViewP));
		// The first row's textViewP reads 1 and the fourth row's reads 4; which team comes first
		// is left open by the pattern below.
		assertEquals("4", row(table, 3, R.id.textViewP));
		assertTrue(row(table, 0, R.id.textViewTeam).matches("Riverside FC|Hillside United|Lakeside Rovers|Harbour Town"));
		// Team 1's calendar only has to be non-empty.
		waitUntil("team 1's games", () -> calendar.getCount() > 0);
	}

	@Test
	public void oldFriendsActivityOpensWithAnEmptyTabHost() {
		OldFriendsActivity old = start(OldFriendsActivity.class);
		// The tab host comes up with no tabs added.
		assertEquals(0, ((TabHost) old.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
	}

	@Test
	public void inviteViaSmsActivitySendsAnEmailInvitation() {
		InviteViaSMSActivity invite = start(InviteViaSMSActivity.class);
		((EditText) invite.findViewById(R.id.editTextEmail)).setText("zoe@example.org");
		click(invite, R.id.buttonInvite);
		// Finishing marks the send as done; the toast and the server's invitation list, read under
		// the state lock, then confirm it.
		waitUntil("invitation sent", invite::isFinishing);
		assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
		synchronized (state()) {
			assertTrue(state().invitations.values().stream().anyMatch(i -> "zoe@example.org".equals(i.email)));
		}
	}
}
