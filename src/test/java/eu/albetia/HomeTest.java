/*
 * Tests the home screen: the badges, the next-match banner with its timed steps, and the screen
 * that each button opens for a signed-in user and for a guest. text() reads a view's text, and
 * opens() clicks a view and returns the class of the activity that was started. The last test
 * takes the team's future games out of server state, records the page numbers of match-list
 * broadcasts and then checks what the banner shows and which content observers are left before and
 * after home is destroyed. The games are put back afterwards.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.albetia.activities.logon.LiveActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.SearchActivity;
import eu.albetia.tb.R;
import stubserver.State;

public class HomeTest extends AppTest {

	static String text(AlbetiaHome home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the intent that the click started, so each call checks one click.
	 */
	static String opens(AlbetiaHome home, int id) {
		home.findViewById(id).performClick();
		return nextStarted(home).getComponent().getClassName();
	}

	@Test
	public void badgesNextMatchBannerAndButtons() {
		login("anna@example.com", "secret");
		AlbetiaHome home = start(AlbetiaHome.class);
		// The test waits for the live badge and then reads all four counts.
		waitUntil("badges", () -> home.findViewById(R.id.textViewHomescreenLiveBadge).getVisibility() == View.VISIBLE);
		assertEquals("11", text(home, R.id.textViewHomescreenDashboardBadge));
		assertEquals("1", text(home, R.id.textViewHomescreenInboxBadge));
		assertEquals("1", text(home, R.id.textViewHomescreenFriendsBadge));
		assertEquals("3", text(home, R.id.textViewHomescreenLiveBadge));

		ImageView homeAvatar = home.findViewById(R.id.imageViewHomeAvatar), awayAvatar = home.findViewById(R.id.imageViewAwayAvatar);
		waitUntil("next match", () -> homeAvatar.getDrawable() instanceof BitmapDrawable && awayAvatar.getDrawable() instanceof BitmapDrawable);
		// Moves the main looper's clock forward, so steps posted with a delay run; 5, 3 and 3
		// seconds bring the banner, the ad view and then the powered-by button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutFeetBanner).getVisibility());
		String match = text(home, R.id.textViewCurrentMatch);
		home.findViewById(R.id.layoutFeetBanner).performClick();
		Intent livefeed = nextStarted(home);
		assertEquals(LivefeedActivity.class.getName(), livefeed.getComponent().getClassName());
		// The banner opens the live feed with the jump to comments set.
		assertEquals(1, livefeed.getIntExtra("eu.albetia.jumptocomments", 0));
		// The live game of Riverside FC, or the next one.
		assertEquals(livefeed.getIntExtra("eu.albetia.gameid", 0) == 105 ? "Riverside FC 1 - Harbour Town 0"
				: "Hillside United 0 - Riverside FC 0", match);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, home.findViewById(R.id.banner_adview).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, home.findViewById(R.id.buttonPoweredBy).getVisibility());

		int[] buttons = {R.id.buttonFriends, R.id.buttonDashboard, R.id.buttonInbox, R.id.buttonMyTeam, R.id.buttonScores,
				R.id.buttonProfile, R.id.buttonInvite, R.id.buttonMedia, R.id.buttonLive};
		Class<?>[] screens = {FriendsActivity.class, DashboardActivity.class, InboxActivity.class, MyTeamActivity.class,
				ScoresActivity.class, MyProfileActivity.class, InvitationActivity.class, MediaActivity.class, LiveActivity.class};
		// buttons and screens are paired by index, so both arrays must keep the same order.
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i].getName(), opens(home, buttons[i]));
		}
	}

	@Test
	public void guestsSearchAndAreAskedToLogIn() {
		LoginActivity login = start(LoginActivity.class);
		waitUntil("login form", () -> login.findViewById(R.id.buttonGuest).getVisibility() == View.VISIBLE);
		click(login, R.id.buttonGuest);
		AlbetiaHome home = start(AlbetiaHome.class, nextStarted(login)).get();
		assertEquals(SearchActivity.class.getName(), opens(home, R.id.buttonFriends));
		// Guests who open the inbox or the second title button are sent to login.
		assertEquals(LoginActivity.class.getName(), opens(home, R.id.buttonInbox));
		assertEquals(LoginActivity.class.getName(), opens(home, R.id.title_button_2));
		assertEquals(ScoresActivity.class.getName(), opens(home, R.id.buttonScores));
	}

	/** Riverside FC's current game is its last one: the next page holds no game, the banner stays. */
	@Test
	public void lastGameStaysInTheBannerAndHomeLetsGoAtDestroy() {
		List<State.Game> later = new ArrayList<>();
		synchronized (state()) {
			// add() always returns true, so each removed game (a future game with team 1 at home
			// or away) is also recorded in the list.
			state().games.values().removeIf(g -> g.start > state().now() && (g.homeId == 1 || g.awayId == 1) && later.add(g));
		}
		List<Integer> pages = new ArrayList<>();
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the page extra is recorded as -1.
				pages.add(intent.getIntExtra("eu.albetia.extra.page", -1));
			}
		}, new IntentFilter("eu.albetia.teammatchlist"));
		try {
			login("anna@example.com", "secret");
			ActivityController<AlbetiaHome> c = start(AlbetiaHome.class, new Intent(app(), AlbetiaHome.class));
			AlbetiaHome home = c.get();
			// Page 3 is the one after the current game; it holds no game once the future games are
			// gone.
			waitUntil("the page after the current game", () -> pages.contains(3));
			idle();
			assertEquals("Riverside FC 1 - Harbour Town 0", text(home, R.id.textViewCurrentMatch));
			assertEquals(View.GONE, home.findViewById(R.id.layoutFeetBanner).getVisibility());
			// The page's answer came twice: the team's match observer and one of the page are left.
			String next = "content://eu.albetia.provider/game/teammatch/1/3";
			// The answer for the page arrived twice, so two observers are left on its URI.
			assertEquals(2, observers(next));

			// Home runs through pause, stop and destroy, and must drop its observers on the team
			// URI and on the page URI.
			c.pause().stop().destroy();
			assertEquals(0, observers("content://eu.albetia.provider/game/teammatch/1"));
			assertEquals(0, observers(next));
			// The banner no longer turns.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertEquals(View.VISIBLE, home.findViewById(R.id.buttonPoweredBy).getVisibility());
		} finally {
			synchronized (state()) {
				// Restores the removed games whether or not the test passed, so later tests see
				// the full schedule.
				later.forEach(g -> state().games.put(g.id, g));
			}
		}
	}
}
