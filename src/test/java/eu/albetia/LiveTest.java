/*
 * Drives LiveActivity under Robolectric against the server's seeded games. One test opens it from
 * the home screen as a member, steps to tomorrow, filters by a parent league and refreshes.
 * Another feeds it an error broadcast, rotates it and destroys it. A third reaches it as a
 * dashboard tab after choosing guest. Games and leagues arrive asynchronously, so each check polls
 * with waitUntil, and gameRows and indexOf read back what the adapters currently show.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import eu.albetia.activities.logon.LiveActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.tb.R;

/** The games of five days (seed: games 901 and 902 are tomorrow), by league, refreshed. */
public class LiveTest extends AppTest {

	@Test
	public void liveFromHomePagesDaysFiltersByLeagueAndRefreshes() {
		login("anna@example.com", "secret");
		AlbetiaHome home = start(AlbetiaHome.class);
		click(home, R.id.buttonLive);
		// Starting from the intent the home screen fired gives the live screen the same extras a
		// real tap would.
		LiveActivity live = start(LiveActivity.class, nextStarted(home)).get();
		// The screen opens on today, and buttonRight moves one day forward.
		assertEquals("Today", text(live, R.id.textViewMiddle));
		assertEquals(View.VISIBLE, live.findViewById(R.id.banner_adview).getVisibility());

		click(live, R.id.buttonRight);
		assertEquals("Tomorrow", text(live, R.id.textViewMiddle));
		ListView tomorrow = live.findViewById(R.id.listViewLiveTomorrow);
		// League names show once the leagues that Home asked for have arrived.
		String games = "[Lakeside Rovers vs. Hillside United|Premier League|0, Southport Athletic vs. Bayview|Regional South|0]";
		// The whole joined string is compared, and polled, because a row's league cell stays empty
		// until the leagues have loaded, so an early snapshot would differ.
		waitUntil("tomorrow's games", () -> gameRows(tomorrow).toString().equals(games));
		// A null convertView makes the adapter build a fresh row. Only the trailing clock time is
		// asserted, so whatever precedes it in the cell does not matter.
		View row = tomorrow.getAdapter().getView(0, null, tomorrow);
		assertTrue(((TextView) row.findViewById(R.id.textViewTime)).getText().toString().endsWith("12:00"));

		// Regional League covers its sub-leagues North and South.
		shadowOf(live).clickMenuItem(LiveActivity.MENU_FILTERLEAGUE);
		AlertDialog leagues = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's list fills from a cursor later, so the lookup by name waits for at least
		// two leagues.
		waitUntil("leagues", () -> leagues.getListView().getCount() >= 2);
		// Looking the league up by its name column keeps the click independent of the order the
		// leagues arrive in.
		shadowOf(leagues).clickOnItem(indexOf(leagues.getListView(), "Regional League"));
		// Of the two games, only the one in Regional South stays, because it belongs to a
		// sub-league of Regional League.
		waitUntil("filtered list", () -> tomorrow.getCount() == 1);
		assertEquals("[Southport Athletic vs. Bayview|Regional South|0]", gameRows(tomorrow).toString());

		click(live, R.id.title_button_1);
		// After the refresh the list holds both games again, so the league filter does not outlast
		// a refresh.
		waitUntil("refreshed list", () -> tomorrow.getCount() == 2);
	}

	@Test
	public void errorDialogOutlivesARotationAndClosedLiveLetsGoOfTheLeagues() {
		login("anna@example.com", "secret");
		AlbetiaHome home = start(AlbetiaHome.class);
		click(home, R.id.buttonLive);
		// The controller is kept so the activity can be recreated and then destroyed.
		ActivityController<LiveActivity> c = start(LiveActivity.class, nextStarted(home));
		// What the service sends when the day's games cannot be fetched.
		app().sendBroadcast(new Intent("eu.albetia.game").putExtra("eu.albetia.error", true)
				.putExtra("eu.albetia.error.description", "No connection."));
		assertEquals("No connection.", dialogMessage());
		// The same message is shown again after the activity has been recreated.
		assertEquals("No connection.", rotatedDialogMessage(c, 1));

		// The instance is taken before destroy so its observers and fields can be inspected
		// afterwards.
		LiveActivity live = c.get();
		c.destroy();
		// A destroyed live screen must leave no observer of its own on the league URI.
		assertEquals(0, ownObservers(live, "content://eu.albetia.provider/league"));
		// The cursor in the private field c2 is read by reflection and must be closed once the
		// activity is destroyed.
		assertTrue(((Cursor) ReflectionHelpers.getField(live, "c2")).isClosed());
	}

	@Test
	public void liveIsADashboardTabForGuests() {
		LoginActivity login = start(LoginActivity.class);
		waitUntil("login form", () -> login.findViewById(R.id.buttonGuest).getVisibility() == View.VISIBLE);
		click(login, R.id.buttonGuest);
		DashboardActivity dashboard = start(DashboardActivity.class, nextStarted(login)).get();
		TabHost tabs = dashboard.getTabHost();
		// A guest's dashboard opens on tab index 1.
		assertEquals(1, tabs.getCurrentTab());
		// The tab tagged dummy3 embeds the live screen, and its content intent is what the TabHost
		// would launch.
		Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("dummy3")).getContentAsIntent();
		ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class, tab);
		// The parent is set before setup, so the live screen already sees the dashboard during its
		// creation.
		shadowOf(c.get()).setParent(dashboard);
		LiveActivity live = c.setup().get();
		click(live, R.id.buttonRight);
		ListView tomorrow = live.findViewById(R.id.listViewLiveTomorrow);
		// Guests also get tomorrow's two games.
		waitUntil("tomorrow's games", () -> tomorrow.getCount() == 2);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Title|league|comment count of each row. */
	private static List<String> gameRows(ListView list) {
		// Each row is built fresh from the adapter, so the result reflects the current data rather
		// than any recycled view.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.textViewTitle)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.textViewLeague)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.textViewCommentCount)).getText());
		}
		return out;
	}

	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			// Rows are matched on the cursor's name column, and the first match wins.
			if (name.equals(c.getString(c.getColumnIndex("name")))) {
				return i;
			}
		}
		// A missing league fails the test with its name instead of clicking a wrong row.
		throw new AssertionError("no " + name);
	}
}
