/*
 * Tests the profile screen of other users. It checks which fields show, and the title button's
 * icon and action for a friend, a stranger, a sent request and a guest. friends logs in and starts
 * FriendsActivity, and profile opens a user's profile by id, waiting until the title button is
 * shown. icon reads the drawable resource the button was created from. shown returns a field's
 * text only while it is visible, so hidden fields read as null.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.albetia.activities.logon.ComposeMessageActivity;
import eu.albetia.activities.logon.FriendRequestsActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.SingleProfileActivity;
import eu.albetia.tb.R;

public class ProfileTest extends AppTest {

	/** Logs in and opens Friends, where the profiles are opened from (its rows' intents). */
	private static FriendsActivity friends(String email) {
		login(email, "secret");
		return start(FriendsActivity.class, new Intent(app(), FriendsActivity.class)).get();
	}

	private static ProfileActivity profile(int userId) {
		ProfileActivity p = start(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("eu.albetia.userid", userId)).get();
		// The title button is shown only once the profile has loaded, and icon would be
		// meaningless before that.
		waitUntil("profile", () -> button(p).getVisibility() == View.VISIBLE);
		return p;
	}

	private static ImageButton button(ProfileActivity p) {
		return p.getWindow().findViewById(R.id.title_button_1);
	}

	private static int icon(ProfileActivity p) {
		// getCreatedFromResId gives the resource id the drawable was created from, so tests can
		// compare it with R.drawable values.
		return shadowOf(button(p).getDrawable()).getCreatedFromResId();
	}

	private static String shown(SingleProfileActivity s, int id) {
		TextView v = s.findViewById(id);
		// A hidden view counts as null, whatever text it still holds.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@Test
	public void fieldsFollowVisibilityAndAFriendGetsAMessage() {
		friends("anna@example.com");
		ProfileActivity ben = profile(2);
		// His nick is the title; his status the line beside his picture.
		TextView status = ben.findViewById(R.id.textViewStatus);
		waitUntil("status", () -> status.getText().toString().equals("Who's up for five-a-side on Thursday?"));
		assertEquals("ben", ((TextView) ben.getWindow().findViewById(R.id.title_text)).getText().toString());
		// The media tab is checked only by the class of its content intent, without starting it.
		assertEquals(MediaActivity.class.getName(),
				shadowOf(shadowOf(ben.getTabHost()).getSpecByTag("dummy3")).getContentAsIntent().getComponent().getClassName());
		// The profile fields are in the "dummy" tab.
		SingleProfileActivity fields = tab(ben, "dummy", SingleProfileActivity.class);
		assertEquals("Ben Jones", shown(fields, R.id.textViewName));
		assertEquals("ben@example.com", shown(fields, R.id.textViewEmail));
		assertEquals("Riverside FC", shown(fields, R.id.textViewTeam));
		// The phone field stays hidden even for a friend.
		assertEquals(null, shown(fields, R.id.textViewPhone));
		// A friend gets the new-message icon, and the button opens ComposeMessageActivity.
		assertEquals(R.drawable.newmsg, icon(ben));
		click(ben, R.id.title_button_1);
		assertEquals(ComposeMessageActivity.class.getName(), nextStarted(ben).getComponent().getClassName());

		// dave's profile is private: no fields; he asked anna to be friends, so she can add him
		ProfileActivity dave = profile(4);
		assertEquals(R.drawable.add2, icon(dave));
		SingleProfileActivity hidden = tab(dave, "dummy", SingleProfileActivity.class);
		assertEquals(null, shown(hidden, R.id.textViewName));
		assertEquals(null, shown(hidden, R.id.textViewEmail));
		assertEquals(null, shown(hidden, R.id.textViewTeam));
	}

	@Test
	public void addFriendSendsARequest() {
		FriendsActivity friends = friends("anna@example.com");
		ProfileActivity hugo = profile(61);
		assertEquals(R.drawable.add2, icon(hugo));
		// A one-element array lets the anonymous receiver record a result that the wait lambda can
		// read.
		boolean[] sent = {false};
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Success is recorded only for a friend-request broadcast that lacks the error
				// flag.
				sent[0] = !intent.getBooleanExtra("eu.albetia.error", false);
			}
		}, new IntentFilter("eu.albetia.friendrequests"));
		click(hugo, R.id.title_button_1);
		waitUntil("request sent", () -> sent[0]);
		// A dialog confirms the sent request.
		assertEquals(hugo.getString(R.string.friendadded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		FriendRequestsActivity requests = tab(friends, "dummy2", FriendRequestsActivity.class);
		// The right button switches to outgoing requests, where the new request must appear.
		click(requests, R.id.buttonRight);
		waitUntil("outgoing request", () -> rows(requests.findViewById(R.id.listViewFriendRequestsOutgoing)).toString().contains("hugo"));
	}

	@Test
	public void aSentRequestShowsPending() {
		friends("ivy@example.com");
		// For a user with a request already sent, the button shows the sent-request icon.
		assertEquals(R.drawable.ic_title_profile_sentrequest, icon(profile(64)));
	}

	@Test
	public void guestGetsOnlyTheProfileTabAndMustLogInToAdd() {
		LoginActivity login = start(LoginActivity.class);
		// The test waits for the guest button to be shown before clicking it.
		waitUntil("login form", () -> login.findViewById(R.id.buttonGuest).getVisibility() == View.VISIBLE);
		click(login, R.id.buttonGuest);
		ProfileActivity anna = profile(1);
		// Guests get no "dummy2" tab.
		assertEquals(null, shadowOf(anna.getTabHost()).getSpecByTag("dummy2"));
		// This takes the intent that the login screen started, so the next check reads only the
		// intent the profile started.
		nextStarted(login);
		click(anna, R.id.title_button_1);
		Intent next = nextStarted(anna);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is opened in "inApp" mode.
		assertEquals("inApp", next.getStringExtra("eu.albetia.inappmode"));
	}
}
