/*
 * Drives the sign-up screen against the test server: the league and team spinners filling from it,
 * the screen's own refusal of empty first and last names, a successful registration followed by a
 * login with the new account, and the server refusing an e-mail that is already in use. The form
 * helper opens a fresh screen and fills every text field, always with the password "secret". Each
 * test then only has to click check2 and the sign-up button.
 */
package eu.albetia;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import eu.albetia.activities.logon.SignupActivity;
import eu.albetia.tb.R;

public class SignupTest extends AppTest {

	/**
	 * Opens a new SignupActivity on every call, so tests share no screen state; the nick goes into
	 * the username field.
	 */
	private static SignupActivity form(String nick, String email, String first, String last) {
		SignupActivity signup = start(SignupActivity.class);
		((EditText) signup.findViewById(R.id.editTextUsername)).setText(nick);
		((EditText) signup.findViewById(R.id.editTextPassword)).setText("secret");
		((EditText) signup.findViewById(R.id.editTextEmail)).setText(email);
		((EditText) signup.findViewById(R.id.editTextFirstname)).setText(first);
		((EditText) signup.findViewById(R.id.editTextLastname)).setText(last);
		return signup;
	}

	@Test
	public void leagueAndTeamListsFillFromTheServer() {
		SignupActivity signup = start(SignupActivity.class);
		Spinner leagues = signup.findViewById(R.id.leagueSpinner);
		// The adapter fills asynchronously, so the count is polled instead of read once; three is
		// the number of registerable leagues the test server is expected to offer.
		waitUntil("registerable leagues", () -> leagues.getAdapter().getCount() == 3);
		leagues.setSelection(0);
		assertEquals("Premier League", ((Cursor) leagues.getSelectedItem()).getString(((Cursor) leagues.getSelectedItem()).getColumnIndex("name")));
		// What the spinner does on a selection (the team choice is hidden while hasClubChoice is NO).
		leagues.getOnItemSelectedListener().onItemSelected(leagues, null, 0, 0);
		Spinner teams = signup.findViewById(R.id.teamSpinner);
		// Right after the selection the team adapter can still be null, hence the null check
		// before counting the four teams.
		waitUntil("teams of the league", () -> teams.getAdapter() != null && teams.getAdapter().getCount() == 4);
	}

	@Test
	public void emptyNamesAndUntickedTermsAreRefused() {
		SignupActivity signup = form("newbie", "new@example.com", "", "");
		// With check2 unticked the button starts disabled; clicking check2 first is what lets the
		// following click reach the name checks.
		assertFalse(signup.findViewById(R.id.buttonSignup).isEnabled());
		click(signup, R.id.check2);
		click(signup, R.id.buttonSignup);
		// The first name is checked before the last name, so filling in only the first name moves
		// the refusal on to the last name.
		assertEquals(app().getString(R.string.emptyfirstname), dialogMessage());
		clickDialog(BUTTON_POSITIVE);
		((EditText) signup.findViewById(R.id.editTextFirstname)).setText("New");
		click(signup, R.id.buttonSignup);
		assertEquals(app().getString(R.string.emptylastname), dialogMessage());
		// The server state is locked because the server thread also uses it; the lookup proves
		// that neither refused attempt created an account.
		synchronized (server.state) {
			assertEquals(null, server.state.userByEmail("new@example.com"));
		}
	}

	@Test
	public void newAccountRegistersAndLogsIn() {
		SignupActivity signup = form("gina", "gina@example.com", "Gina", "Green");
		click(signup, R.id.check2);
		click(signup, R.id.buttonSignup);
		assertEquals(app().getString(R.string.succesfulRegistered), dialogMessage());
		clickDialog(BUTTON_POSITIVE);
		// Confirming the success dialog closes the screen, and the "secret" password set by form
		// is then used to log in.
		assertTrue(signup.isFinishing());
		login("gina@example.com", "secret");
		assertEquals("gina@example.com", sessionUser());
	}

	@Test
	public void takenEmailShowsTheServersError() {
		SignupActivity signup = form("anna2", "anna@example.com", "Anna", "Other");
		click(signup, R.id.check2);
		click(signup, R.id.buttonSignup);
		// The dialog shows the server's own message followed by a newline, and the button is
		// enabled again so the user can retry.
		assertEquals("This e-mail address is already registered.\n", dialogMessage());
		assertTrue(signup.findViewById(R.id.buttonSignup).isEnabled());
	}
}
