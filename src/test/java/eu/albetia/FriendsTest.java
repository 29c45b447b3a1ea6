/*
 * Tests the Friends screen's tabs (all, online and offline friends; suggestions; requests) and the
 * people search. The static helpers are also used by FriendRequestsTest: friends() logs in and
 * opens the screen, clickRow() clicks a list row by its text, and choose() picks an item in the
 * dialog that the click opened. A usual test opens a tab by its tag, waits for rows, clicks,
 * chooses and then checks either the next started intent or the rows. The guest test reaches
 * search both from home and through a system search intent.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import eu.albetia.activities.logon.FriendListActivity;
import eu.albetia.activities.logon.FriendRequestsActivity;
import eu.albetia.activities.logon.FriendSuggestListActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.SearchActivity;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;
import eu.albetia.util.Settings;

public class FriendsTest extends AppTest {

	/** Logs in and opens Friends with the intent of the home screen's Friends button (the guest test clicks it). */
	protected static FriendsActivity friends(String email) {
		login(email, "secret");
		// The user id is read from Settings after login, the same id the home button puts in.
		Intent intent = new Intent(app(), FriendsActivity.class).putExtra("eu.albetia.userid", Settings.getUserId(app()));
		return start(FriendsActivity.class, intent).get();
	}

	protected static void choose(int item) {
		// Picks the item by index in the most recent alert dialog, then idles so its effect runs
		// before the test goes on.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	protected static void clickRow(ListView list, String text) {
		// The text is matched as a substring, so the first row that contains it wins, e.g. "carla"
		// matches a row that starts with "carla " and goes on.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// A freshly built row view is passed, and the position doubles as the item id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		// The message lists all rows, so a failure shows what the list held.
		throw new AssertionError(text + " not in " + rows);
	}

	@Test
	public void friendListShowsAllOnlineAndOfflineFriends() {
		// Home → Friends as the user goes: Home has fetched the friend list itself just before.
		AlbetiaHome home = start(AlbetiaHome.class, nextStarted(login("anna@example.com", "secret"))).get();
		Uri stored = Uri.parse("content://eu.albetia.provider/friendlist/" + Settings.getUserId(app()));
		// The friend list is stored in the provider at this URI; the test waits for both friends
		// to be there before opening Friends.
		waitUntil("home's friend list", () -> app().getContentResolver().query(stored, AlbetiaProvider.NOREQUEST, null, null, null).getCount() == 2);
		click(home, R.id.buttonFriends);
		FriendListActivity list = tab(start(FriendsActivity.class, nextStarted(home)).get(), "dummy", FriendListActivity.class);
		ListView all = list.findViewById(R.id.listViewFriends);
		// Because home has already stored the list, the tab shows no loading view.
		assertEquals(View.GONE, list.findViewById(R.id.loading_generic_view).getVisibility());
		assertTrue(rows(all).toString(), rows(all).contains("ben") && rows(all).stream().anyMatch(r -> r.startsWith("carla ")));

		// buttonRight steps from all to online, then on to offline.
		click(list, R.id.buttonRight);
		assertEquals(list.getString(R.string.onlinefriends), ((TextView) list.findViewById(R.id.textViewMiddle)).getText());
		assertEquals("[ben]", rows(list.findViewById(R.id.listViewFriendsOnline)).toString());
		click(list, R.id.buttonRight);
		List<String> offline = rows(list.findViewById(R.id.listViewFriendsOffline));
		assertTrue(offline.toString(), offline.stream().anyMatch(r -> r.startsWith("carla ")) && !offline.contains("ben"));

		// The avatar's actions open the profile; so does the row.
		all.getAdapter().getView(0, null, all).findViewById(R.id.imageViewProfilePicture).performClick();
		idle();
		// Item 1 of the avatar's dialog opens the profile.
		choose(1);
		Intent profile = nextStarted(list);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		clickRow(all, "ben");
		// Clicking the row itself opens the profile with that friend's user id, 2.
		assertEquals(2, nextStarted(list).getIntExtra("eu.albetia.userid", 0));
	}

	@Test
	public void dismissedSuggestionIsGoneAndItsProfileOpens() {
		FriendSuggestListActivity suggest = tab(friends("anna@example.com"), "dummy3", FriendSuggestListActivity.class);
		ListView list = suggest.getListView();
		// Rows load asynchronously; the suggestion's reason is part of its row text.
		waitUntil("suggestions", () -> rows(list).toString().contains("hugo also supports Riverside FC"));
		clickRow(list, "hugo");
		// The profile is opened first, because item 1 dismisses the suggestion and removes its
		// row.
		choose(2);
		assertEquals(61, nextStarted(suggest).getIntExtra("eu.albetia.userid", 0));
		clickRow(list, "hugo");
		choose(1);
		waitUntil("hugo dismissed", () -> !rows(list).toString().contains("hugo"));
	}

	@Test
	public void requestToSuggestionIsOutgoing() {
		FriendsActivity friends = friends("anna@example.com");
		FriendSuggestListActivity suggest = tab(friends, "dummy3", FriendSuggestListActivity.class);
		waitUntil("suggestions", () -> rows(suggest.getListView()).contains("finn has 1 friends in common with you"));
		clickRow(suggest.getListView(), "finn");
		// Item 0 sends a friend request; the suggestion row then disappears and the user shows up
		// in the outgoing list.
		choose(0);
		waitUntil("finn requested", () -> !rows(suggest.getListView()).toString().contains("finn"));
		FriendRequestsActivity requests = tab(friends, "dummy2", FriendRequestsActivity.class);
		click(requests, R.id.buttonRight);
		waitUntil("outgoing request", () -> rows(requests.findViewById(R.id.listViewFriendRequestsOutgoing)).contains("finn"));
	}

	@Test
	public void closedRequestAndSuggestionTabsStopWatchingTheirLists() {
		FriendsActivity friends = friends("anna@example.com");
		FriendRequestsActivity requests = tab(friends, "dummy2", FriendRequestsActivity.class);
		FriendSuggestListActivity suggest = tab(friends, "dummy3", FriendSuggestListActivity.class);
		// Friends closes, and its tabs with it.
		new Instrumentation().callActivityOnDestroy(requests);
		new Instrumentation().callActivityOnDestroy(suggest);
		assertEquals(0, ownObservers(requests, "content://eu.albetia.provider/friendlist/inrequests")
				+ ownObservers(requests, "content://eu.albetia.provider/friendlist/outrequests")
				+ ownObservers(suggest, "content://eu.albetia.provider/friendlist/suggested/10"));
	}

	@Test
	public void searchFindsPeopleAlsoWithASpaceAndIgnoresEmptyText() {
		FriendsActivity friends = friends("anna@example.com");
		click(friends, R.id.title_button_2);
		SearchActivity search = start(SearchActivity.class, nextStarted(friends)).get();
		EditText text = search.findViewById(R.id.editTextSearch);
		// A first and last name separated by a space must still give exactly one result.
		text.setText("carla diaz");
		waitUntil("result", () -> rows(search.getListView()).size() == 1);
		assertTrue(rows(search.getListView()).get(0).startsWith("carla "));
		search.getListView().performItemClick(null, 0, 0);
		// Clicking the result opens that person with user id 3.
		assertEquals(3, nextStarted(search).getIntExtra("eu.albetia.userid", 0));

		// Clearing the text runs no query: the last results stay.
		text.setText("");
		idle();
		assertEquals(1, rows(search.getListView()).size());
	}

	@Test
	public void guestHomeFriendsAndSystemSearchOpenSearch() {
		LoginActivity login = start(LoginActivity.class);
		waitUntil("login form", () -> login.findViewById(R.id.buttonGuest).getVisibility() == View.VISIBLE);
		click(login, R.id.buttonGuest);
		AlbetiaHome home = start(AlbetiaHome.class, nextStarted(login)).get();
		click(home, R.id.buttonFriends);
		assertEquals(SearchActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		// "query" is the extra key that SearchManager.QUERY names, and a partial name is enough
		// for a match.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app(), SearchActivity.class).putExtra("query", "fin");
		SearchActivity search = start(SearchActivity.class, intent).get();
		waitUntil("result", () -> rows(search.getListView()).toString().contains("finn"));
	}
}
