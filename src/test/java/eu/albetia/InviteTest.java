/*
 * Tests the invitation screen by e-mail and by SMS against a contacts provider that is registered
 * before each test. The provider answers from CONTACTS: one contact with an e-mail address, one
 * without, and one with a number the server rejects. pickContact() feeds a chosen contact back
 * into the e-mail tab as a pick result; smsTab() ticks rows in the address book tab and sends.
 * Each test then reads the invitations recorded in server state through invitationsWith().
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import eu.albetia.activities.logon.SimpleAddresBookListActivity;
import eu.albetia.tb.R;
import stubserver.State;

public class InviteTest extends AppTest {

	/** The phone's address book: id, name, e-mail (or null), number. */
	static final String[][] CONTACTS = {{"1", "Lisa", "lisa@example.org", "+31 6 1234 5678"},
			{"2", "Tom", null, "0612345679"}, {"3", "Zoe", null, "12"}};

	/** The contacts provider of the phone (Robolectric has none): contacts/#, data/emails, data/phones. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The last path segment picks the query: "phones" returns every contact; "emails"
			// returns the contact whose id is args[0], only if it has an e-mail; anything else is
			// taken as a contact id. Since && binds tighter than ||, e.g. contacts/2 gives Tom
			// with his number, and emails with {"2"} gives nothing.
			String kind = uri.getPathSegments().get(uri.getPathSegments().size() - 1);
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
			for (String[] p : CONTACTS) {
				if (kind.equals("phones") || kind.equals("emails") && p[2] != null && p[0].equals(args[0]) || kind.equals(p[0])) {
					// data1 holds the e-mail for an e-mail query and the number for the others.
					c.addRow(new Object[] {p[0], p[1], kind.equals("emails") ? p[2] : p[3]});
				}
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private InvitationActivity invitation;

	@Before
	public void openInvitation() {
		// Registered before the activity starts, so its contact lookups reach this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login("anna@example.com", "secret");
		invitation = start(InvitationActivity.class);
	}

	/**
	 * Matches the exact stored e-mail or cell number, read under the server's lock.
	 */
	private List<State.Invitation> invitationsWith(String what) {
		List<State.Invitation> out = new ArrayList<>();
		synchronized (state()) {
			for (State.Invitation i : state().invitations.values()) {
				if (what.equals(i.email) || what.equals(i.cell)) {
					out.add(i);
				}
			}
		}
		return out;
	}

	private InviteActivity pickContact(String id) {
		InviteActivity invite = startTab(invitation, InviteActivity.class);
		click(invite, R.id.buttonSelectContacts);
		Intent pick = nextStarted(invite);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered as if the user had chosen the contact with this id.
		shadowOf(invite).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
		idle();
		return invite;
	}

	@Test
	public void invitesAContactByEmailFromTheTitleButton() {
		InviteActivity invite = pickContact("1");
		assertEquals("lisa@example.org", ((EditText) invite.findViewById(R.id.editTextEmail)).getText().toString());
		((EditText) invite.findViewById(R.id.editTextMessage)).setText("Come and play");
		// The title button of the enclosing screen sends the invitation from the tab.
		click(invitation, R.id.title_button_2);
		waitUntil("invitation sent", invite::isFinishing);
		assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
		List<State.Invitation> sent = invitationsWith("lisa@example.org");
		assertEquals(1, sent.size());
		assertEquals("Come and play", sent.get(0).message);
	}

	@Test
	public void typedAddressCanBeSentOnlyWhenValid() {
		InviteActivity invite = startTab(invitation, InviteActivity.class);
		EditText email = invite.findViewById(R.id.editTextEmail);
		// An address without a top-level domain leaves the button disabled.
		email.setText("max@example");
		assertFalse(invite.findViewById(R.id.buttonInvite).isEnabled());
		email.setText(" max@example.net ");
		click(invite, R.id.buttonInvite);
		waitUntil("invitation sent", invite::isFinishing);
		// The padded address is found by its exact trimmed form, so it was stored trimmed.
		assertEquals(1, invitationsWith("max@example.net").size());
	}

	@Test
	public void contactWithoutEmailGivesTheNoEmailDialog() {
		// Contact 2 has no e-mail, so the dialog shows and the field stays empty.
		InviteActivity invite = pickContact("2");
		assertEquals("This contact has no e-mail address.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", ((EditText) invite.findViewById(R.id.editTextEmail)).getText().toString());
		assertFalse(invite.findViewById(R.id.buttonInvite).isEnabled());
	}

	private SimpleAddresBookListActivity smsTab(int... rows) {
		invitation.getTabHost().setCurrentTab(1);
		SimpleAddresBookListActivity book = startTab(invitation, SimpleAddresBookListActivity.class);
		ListView list = book.getListView();
		// All three contacts must be loaded and the loading view gone before rows are clicked.
		assertEquals(3, list.getCount());
		assertEquals(View.GONE, book.findViewById(R.id.loading_generic_view).getVisibility());
		for (int row : rows) {
			// Each click toggles a tick, so the row given twice in 0, 1, 2, 2 ends unticked.
			list.performItemClick(null, row, 0);
		}
		click(invitation, R.id.title_button_2);
		return book;
	}

	@Test
	public void invitesTickedContactsBySms() {
		smsTab(0, 1, 2, 2);
		waitUntil("two invitations", () -> invitationsWith("0612345679").size() == 1 && invitationsWith("+31 6 1234 5678").size() == 1);
		// With no message typed, the SMS invitation carries the default text.
		assertEquals("Join me on Albetia!", invitationsWith("0612345679").get(0).message);
		waitUntil("toast", () -> "Invitation sent".equals(ShadowToast.getTextOfLatestToast()));
		// Row 2 was unticked, so nothing was sent to its number.
		assertTrue(invitationsWith("12").isEmpty());
	}

	@Test
	public void smsToABadNumberShowsTheServerError() {
		smsTab(2);
		waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server's error text is shown in a dialog, and no invitation is stored.
		assertEquals("Not a valid mobile number: 12", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
		assertTrue(invitationsWith("12").isEmpty());
	}
}
