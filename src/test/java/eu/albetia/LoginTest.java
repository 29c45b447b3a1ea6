/*
 * Tests logging in, logging out and keeping a session with the server's state. form() returns only
 * once the login button is visible, and fill() types into the email and password fields. The tests
 * cover button enabling, server error text, an unconfirmed account whose mail is resent, guest
 * mode and the in-app login that returns a result, logout of a live or already ended session,
 * renewal of a lost session with the stored login, the menu, and UserService.changePassword. Every
 * read or change of server.state happens inside its lock, because the app's requests reach the
 * same object while the test runs.
 */
package eu.albetia;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import eu.albetia.activities.logon.LiveActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.MessageListActivity;
import eu.albetia.activities.logon.PasswordRecoveryActivity;
import eu.albetia.activities.logon.SignupActivity;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Settings;

public class LoginTest extends AppTest {

	private static LoginActivity form() {
		LoginActivity login = start(LoginActivity.class);
		// Waiting for the visible button ensures fills and clicks act on the form that is actually
		// shown.
		waitUntil("login form", () -> login.findViewById(R.id.buttonLogin).getVisibility() == View.VISIBLE);
		return login;
	}

	private static void fill(Activity a, String email, String password) {
		((EditText) a.findViewById(R.id.editTextEmail)).setText(email);
		((EditText) a.findViewById(R.id.editTextPassword)).setText(password);
	}

	@Test
	public void loginUnlocksWithBothFieldsAndOpensHome() {
		LoginActivity login = form();
		// A password of one space keeps the login button disabled, so whitespace-only input counts
		// as empty.
		fill(login, "anna@example.com", " ");
		assertFalse(login.findViewById(R.id.buttonLogin).isEnabled());
		fill(login, "anna@example.com", "secret");
		click(login, R.id.buttonLogin);
		// The login screen finishes itself once it has opened home.
		waitUntil("home", login::isFinishing);
		assertEquals(AlbetiaHome.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("anna@example.com", sessionUser());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = form();
		fill(login, "anna@example.com", "wrong");
		click(login, R.id.buttonLogin);
		// The server's text is shown as sent, followed by a newline.
		assertEquals("Wrong password.\n", dialogMessage());
		assertNull(Settings.getSessionId(app()));
		// After the failure no session is stored and the button is enabled again for a retry.
		assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
	}

	@Test
	public void unconfirmedAccountResendsTheMailThenLogsIn() {
		LoginActivity login = form();
		fill(login, "emma@example.com", "secret");
		click(login, R.id.buttonLogin);
		assertEquals(app().getString(R.string.unconfirmed), dialogMessage());
		// The positive button asks for the confirmation mail again, and the test server confirms
		// the account when it handles that request.
		clickDialog(BUTTON_POSITIVE);
		waitUntil("mail resent", () -> {
			synchronized (server.state) {
				return server.state.userByEmail("emma@example.com").confirmed;
			}
		});
		// The fields still hold the earlier input, so a second click retries the same login.
		click(login, R.id.buttonLogin);
		waitUntil("home", login::isFinishing);
		assertEquals(AlbetiaHome.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void guestOpensHomeAndMembersOnlyButtonLogsInThere() {
		LoginActivity login = form();
		click(login, R.id.buttonGuest);
		Intent guestHome = nextStarted(login);
		// Choosing guest marks the home intent with the isguest extra.
		assertTrue(guestHome.getBooleanExtra("eu.albetia.isguest", false));
		AlbetiaHome home = start(AlbetiaHome.class, guestHome).get();
		assertFalse(home.isFinishing());
		// The inbox needs an account, so a guest's click starts the login screen for a result.
		click(home, R.id.buttonInbox);
		Intent inApp = shadowOf(home).getNextStartedActivityForResult().intent;
		LoginActivity inAppLogin = start(LoginActivity.class, inApp).get();
		waitUntil("login form", () -> inAppLogin.findViewById(R.id.buttonLogin).getVisibility() == View.VISIBLE);
		// In in-app mode the guest button is hidden.
		assertEquals(View.INVISIBLE, inAppLogin.findViewById(R.id.buttonGuest).getVisibility());
		fill(inAppLogin, "anna@example.com", "secret");
		click(inAppLogin, R.id.buttonLogin);
		waitUntil("in-app login", inAppLogin::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(inAppLogin).getResultCode());
		// Robolectric does not route results between activities, so the OK result is handed to
		// home by hand.
		shadowOf(home).receiveResult(inApp, Activity.RESULT_OK, new Intent());
		idle();
		// Home reacts to the successful login by starting itself again, and the guest flag is
		// cleared.
		assertEquals(AlbetiaHome.class.getName(), nextStarted(home).getComponent().getClassName());
		assertFalse(Settings.getIsGuest(app()));
	}

	@Test
	public void logoutEndsTheSessionAndShowsLogin() {
		// A live session, then one that the server has ended already (restart or expiry).
		for (boolean ended : new boolean[] {false, true}) {
			login("anna@example.com", "secret");
			String session = Settings.getSessionId(app());
			AlbetiaHome home = start(AlbetiaHome.class);
			if (ended) {
				// The sessions are cleared after home is up, so logout reaches a server that no
				// longer knows the session.
				endSessions();
			}
			// The home button sits in the window's title bar, so it is looked up through the
			// window.
			home.getWindow().findViewById(R.id.title_home_button).performClick();
			idle();
			assertEquals(app().getString(R.string.areyousure), dialogMessage());
			clickDialog(BUTTON_POSITIVE);
			waitUntil("login screen", home::isFinishing);
			assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
			assertNull(Settings.getSessionId(app()));
			// The stored password is overwritten with an empty string rather than removed.
			assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("password", null));
			synchronized (server.state) {
				// In both rounds the server ends up with no user for the old session.
				assertNull(server.state.userForSession(session));
			}
		}
	}

	@Test
	public void aSessionThatTheServerEndedIsRenewedWithTheStoredLogin() {
		// login() returns the screen whose next started intent opens home.
		AlbetiaHome home = start(AlbetiaHome.class, nextStarted(login("anna@example.com", "secret"))).get();
		endSessions();
		click(home, R.id.buttonInbox);
		// The inbox is opened on its message list tab while the server has no session for the app.
		ListView inbox = startTab(start(InboxActivity.class, nextStarted(home)).get(), MessageListActivity.class).getListView();
		assertEquals(app().getString(R.string.sessionlost) + "\n", dialogMessage());
		// The app logs in again with the stored login, and the session belongs to the same user.
		waitUntil("a new session", () -> "anna@example.com".equals(sessionUser()));
		// The list that was asked for under the lost session stays empty.
		assertEquals(0, inbox.getCount());
		// Back home and into the Inbox again, more than 10 s later (the provider's fetch throttle).
		AlbetiaProvider.flushCache("");
		click(home, R.id.buttonInbox);
		ListView again = startTab(start(InboxActivity.class, nextStarted(home)).get(), MessageListActivity.class).getListView();
		// After the throttle is flushed, the new request succeeds and returns ten messages.
		waitUntil("anna's messages", () -> again.getCount() == 10);
	}

	/** Once the app's requests have settled, the server forgets every session, as after its restart. */
	private void endSessions() {
		// Settling first means the clear comes after the requests the app had already sent.
		settle();
		synchronized (server.state) {
			server.state.sessions.clear();
		}
	}

	@Test
	public void menuOffersLiveAndFeedback() {
		LoginActivity login = form();
		// Menu item 3 on the login screen opens the live screen.
		assertTrue(shadowOf(login).clickMenuItem(3));
		assertEquals(LiveActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		for (Activity a : new Activity[] {login, start(SignupActivity.class), start(PasswordRecoveryActivity.class)}) {
			// Item 4 sends feedback on all three screens.
			assertTrue(shadowOf(a).clickMenuItem(4));
			// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
			Intent mail = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals(app().getString(R.string.supportemail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		}
	}

	/** The service's change of password (no screen calls it): the new password is kept and the session stays. */
	@Test
	public void changePasswordKeepsTheSessionAndTellsTheResult() {
		login("hugo@example.com", "secret");
		// A one-element array lets the anonymous receiver report back.
		boolean[] changed = {false};
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The change counts as done only when the broadcast has no error flag.
				changed[0] = !intent.getBooleanExtra("eu.albetia.error", false);
			}
		}, new IntentFilter("eu.albetia.changepassword"));
		// The service is created directly, and changePassword is called on it without a screen.
		Robolectric.setupService(UserService.class).changePassword("secret2");
		waitUntil("password changed", () -> changed[0]);
		assertEquals("hugo@example.com", sessionUser());
		synchronized (server.state) {
			// The server now holds the new password for the account.
			assertEquals("secret2", server.state.userByEmail("hugo@example.com").password);
		}
	}
}
