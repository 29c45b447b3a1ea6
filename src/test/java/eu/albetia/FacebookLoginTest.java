/*
 * Runs the Facebook sign-in from LoginActivity against the test server and checks where each kind
 * of account ends up. A test may first write a temporary properties file and name it in the
 * facebook.account system property. facebookLogin() then clicks the Facebook button, and the test
 * checks either the home screen with its session user, the account linked in server state, or the
 * signup form filled from the account. The @After method clears the property, so every test starts
 * from the default account.
 */
package eu.albetia;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.SignupActivity;
import eu.albetia.tb.R;

/** The Facebook stand-in signs in as stubs/facebook.properties (ben, linked) or as the file a test writes. */
public class FacebookLoginTest extends AppTest {

	@After
	public void defaultAccount() {
		// Without this, an account written by one test would still be used by the next test in the
		// same JVM.
		System.clearProperty("facebook.account");
	}

	private static void facebookAccount(String id, String first, String token) throws IOException {
		File f = File.createTempFile("facebook", ".properties");
		// The file is removed only when the JVM exits, not when the test ends.
		f.deleteOnExit();
		// The e-mail is the lower-cased first name at example.com, so "Carla" gives exactly the
		// address the assertions look up.
		Files.writeString(f.toPath(), "id=" + id + "\nemail=" + first.toLowerCase() + "@example.com\nfirst_name=" + first
				+ "\nlast_name=Fan\nname=" + first + " Fan\ngender=female\naccess_token=" + token + "\n");
		System.setProperty("facebook.account", f.getPath());
	}

	private static LoginActivity facebookLogin() {
		LoginActivity login = start(LoginActivity.class);
		// The button is clicked only once it is visible; the click is what starts the sign-in.
		waitUntil("login form", () -> login.findViewById(R.id.buttonFacebook).getVisibility() == View.VISIBLE);
		click(login, R.id.buttonFacebook);
		return login;
	}

	@Test
	public void linkedAccountLogsIn() {
		LoginActivity login = facebookLogin();
		// Login finishing is the sign that it has started the next screen.
		waitUntil("home", login::isFinishing);
		assertEquals(AlbetiaHome.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("ben@example.com", sessionUser());
	}

	@Test
	public void unknownAccountWithKnownEmailIsLinkedAndLogsIn() throws IOException {
		facebookAccount("100003", "Carla", "fb-token-carla");
		LoginActivity login = facebookLogin();
		waitUntil("home", login::isFinishing);
		assertEquals("carla@example.com", sessionUser());
		// Server state is read under the lock the server holds while it changes it.
		synchronized (server.state) {
			// Linking stores the Facebook id on the existing user that was found by e-mail.
			assertEquals("100003", server.state.userByEmail("carla@example.com").facebookId);
		}
	}

	@Test
	public void unknownAccountWithNewEmailIsOfferedTheSignupForm() throws IOException {
		facebookAccount("100009", "Gina", "fb-token-gina");
		LoginActivity login = facebookLogin();
		assertEquals(app().getString(R.string.emailFacebookNotFound), dialogMessage());
		clickDialog(BUTTON_POSITIVE);
		Intent intent = nextStarted(login);
		// The token travels to the signup screen as an extra.
		assertEquals("fb-token-gina", intent.getStringExtra("eu.albetia.facebooktoken"));
		SignupActivity signup = start(SignupActivity.class, intent).get();
		assertEquals("gina@example.com", ((EditText) signup.findViewById(R.id.editTextEmail)).getText().toString());
		assertEquals("Gina", ((EditText) signup.findViewById(R.id.editTextFirstname)).getText().toString());
		// Nothing is typed into the password field, yet it is filled with exactly six characters.
		assertEquals(6, ((EditText) signup.findViewById(R.id.editTextPassword)).getText().length());
		click(signup, R.id.check2);
		click(signup, R.id.buttonSignup);
		assertEquals(app().getString(R.string.succesfulRegistered), dialogMessage());
		synchronized (server.state) {
			// Facebook gives no phone number; the gender is not one.
			assertEquals(null, server.state.userByEmail("gina@example.com").mobilephone);
		}
	}
}
