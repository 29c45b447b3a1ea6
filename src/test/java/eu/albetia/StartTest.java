/*
 * Checks how the home screen starts. With nothing in the default shared preferences it hands over
 * to the login screen. With an email and password stored there, the login screen signs in by
 * itself, finishes and reopens home with anna's session.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;

import eu.albetia.activities.logon.LoginActivity;

public class StartTest extends AppTest {

	@Test
	public void withNothingStoredHomeOpensLogin() {
		AlbetiaHome home = start(AlbetiaHome.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void storedCredentialsSignInByThemselves() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("email", "anna@example.com").putString("password", "secret").commit();
		Intent toLogin = nextStarted(start(AlbetiaHome.class));
		LoginActivity login = start(LoginActivity.class, toLogin).get();
		waitUntil("automatic sign-in", login::isFinishing);
		assertEquals(AlbetiaHome.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("anna@example.com", sessionUser());
	}
}
