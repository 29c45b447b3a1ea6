package eu.albetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Settings;
import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the replacement server, which each test class starts with
 * fresh seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The provider binds UserService when the application starts, as on a device. */
	@Before
	public void startApplication() {
		idle();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's requests run on their own threads. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.nanoTime() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls)).get();
	}

	/** The activity that the given one started last, or null. */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("view enabled", v.isEnabled());
		v.performClick();
		idle();
	}

	/** Logs in through the login screen, as the user does, and waits for the session. */
	protected static LoginActivity login(String email, String password) {
		LoginActivity login = start(LoginActivity.class);
		waitUntil("login form", () -> login.findViewById(R.id.buttonLogin).getVisibility() == View.VISIBLE);
		((android.widget.EditText) login.findViewById(R.id.editTextEmail)).setText(email);
		((android.widget.EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		click(login, R.id.buttonLogin);
		// The screen closes once it has handled the login (it clears the stored data then).
		waitUntil("session", () -> Settings.getSessionId(app()) != null && login.isFinishing());
		return login;
	}
}
