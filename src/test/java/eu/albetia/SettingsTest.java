/*
 * Tests the settings tab under the member's own profile: following a league and toggling an e-mail
 * setting, each checked against the stub server's user record. openSettings logs in, opens the
 * profile and its "dummy3" tab, and waits until the screen's userService is set. mark lays out a
 * list, finds the row showing a text and returns the visibility of that row's selected mark.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowListView;

import eu.albetia.activities.logon.SettingsListActivity;
import eu.albetia.tb.R;
import stubserver.State;

public class SettingsTest extends AppTest {

	/** Home → Profile → tab Settings as Anna (the Profile tab opens first, as on a device). */
	private SettingsListActivity openSettings() {
		login("anna@example.com", "secret");
		MyProfileActivity profile = MyProfileTest.openMyProfile();
		SettingsListActivity settings = tab(profile, "dummy3", SettingsListActivity.class);
		// Waiting for userService comes before any click that has to reach the server.
		waitUntil("service", () -> settings.userService != null);
		return settings;
	}

	/** The mark of the row that shows the text, after the list has laid out its rows. */
	private static int mark(ListView list, String text) {
		ShadowListView rows = shadowOf(list);
		// populateItems lays out the rows so that findItemContainingText can search them.
		rows.populateItems();
		return rows.findItemContainingText(text).findViewById(R.id.imageViewLeagueSelected).getVisibility();
	}

	private static State.User anna() {
		// The stub server's user with key 1 is the account the tests log in as.
		return state().users.get(1);
	}

	@Test
	public void tapOnALeagueFollowsIt() {
		SettingsListActivity settings = openSettings();
		ListView leagues = settings.findViewById(R.id.listViewTeamMatchList);
		waitUntil("leagues", () -> leagues.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, mark(leagues, "Premier League"));
		assertEquals(View.INVISIBLE, mark(leagues, "Regional League"));
		shadowOf(leagues).clickFirstItemContainingText("Regional League");
		// The follow is checked in the server state, not in the list.
		waitUntil("followed", () -> anna().followedLeagues.contains(2));
	}

	@Test
	public void tapOnAnEmailSettingTogglesIt() {
		SettingsListActivity settings = openSettings();
		click(settings, R.id.buttonRight);
		ListView mails = settings.findViewById(R.id.listViewTeamPlayerList);
		// There are 15 e-mail settings, and they load asynchronously after the switch.
		waitUntil("e-mail settings", () -> mails.getAdapter().getCount() == 15);
		assertEquals(View.VISIBLE, mark(mails, "Daily summary"));
		assertEquals(View.INVISIBLE, mark(mails, "Weekly summary"));
		shadowOf(mails).clickFirstItemContainingText("Weekly summary");
		// The wait covers the server record first, and then the row's mark turning visible.
		waitUntil("kept", () -> anna().emailSettings.get("weeklysummary"));
		waitUntil("marked", () -> mark(mails, "Weekly summary") == View.VISIBLE);
	}
}
