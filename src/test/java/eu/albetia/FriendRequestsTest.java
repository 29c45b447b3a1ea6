/*
 * Covers the request tab of the Friends screen for a seeded user who has two incoming requests and
 * one outgoing. open() logs in, switches to the second tab, turns to the outgoing list if asked
 * and waits until rows have loaded. Each test then clicks a row, picks a dialog item through the
 * FriendsTest helpers and waits for the list to change. The tests share server state, so the
 * accept test first restores the request that the decline test may have removed.
 */
package eu.albetia;


import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import eu.albetia.activities.logon.FriendListActivity;
import eu.albetia.activities.logon.FriendRequestsActivity;
import eu.albetia.tb.R;

/** ivy has requests from hugo and jade and one to kai (seed). */
public class FriendRequestsTest extends AppTest {

	/**
	 * Both are kept by open() so a test can reach other tabs of the same Friends screen.
	 */
	private FriendsActivity friends;
	private FriendRequestsActivity requests;

	/**
	 * 0 opens the incoming list; any other value opens the outgoing one, which buttonRight
	 * switches to.
	 */
	private ListView open(int list) {
		friends = FriendsTest.friends("ivy@example.com");
		requests = tab(friends, "dummy2", FriendRequestsActivity.class);
		if (list == 1) {
			click(requests, R.id.buttonRight);
		}
		ListView view = requests.findViewById(list == 0 ? R.id.listViewFriendRequestsIncoming : R.id.listViewFriendRequestsOutgoing);
		// Rows arrive asynchronously; clicking before this would find nothing to click.
		waitUntil("requests", () -> !rows(view).isEmpty());
		return view;
	}

	@Test
	public void acceptMakesBothFriends() {
		synchronized (state()) {
			// jade's request stands, whatever the decline test did with it.
			state().requestFriend(state().userByEmail("jade@example.com"), state().userByEmail("ivy@example.com"));
		}
		ListView incoming = open(0);
		FriendsTest.clickRow(incoming, "hugo");
		// Item 0 of the request dialog accepts; item 1 declines.
		FriendsTest.choose(0);
		// The other request is still listed once the accept has cleared the stored requests.
		waitUntil("accepted", () -> rows(incoming).toString().equals("[jade]"));
		ListView mine = tab(friends, "dummy", FriendListActivity.class).findViewById(R.id.listViewFriends);
		waitUntil("hugo is a friend", () -> rows(mine).toString().contains("hugo"));

		// hugo's friends, on his profile
		Intent intent = new Intent(app(), ProfileActivity.class).putExtra("eu.albetia.userid", 61);
		ProfileActivity profile = start(ProfileActivity.class, intent).get();
		ListView his = tab(profile, "dummy2", FriendListActivity.class).findViewById(R.id.listViewFriends);
		waitUntil("ivy is hugo's friend", () -> rows(his).toString().contains("ivy"));
	}

	@Test
	public void declineRemovesTheRequest() {
		ListView incoming = open(0);
		FriendsTest.clickRow(incoming, "jade");
		FriendsTest.choose(1);
		waitUntil("declined", () -> !rows(incoming).contains("jade"));
	}

	@Test
	public void cancelRemovesTheSentRequest() {
		// On the outgoing list, item 0 of the dialog cancels the sent request.
		ListView outgoing = open(1);
		FriendsTest.clickRow(outgoing, "kai");
		FriendsTest.choose(0);
		waitUntil("cancelled", () -> !rows(outgoing).contains("kai"));
	}
}
