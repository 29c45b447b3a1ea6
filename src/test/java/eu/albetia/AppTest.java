/*
 * Base class for app tests. Each class starts a StubServer, and each test forces the content
 * provider into existence and clears its fetch cache. Every test ends by waiting until no app
 * thread is left. The helpers drive the Robolectric main looper by hand: actions call idle(), and
 * waitUntil polls a condition with idle() between short sleeps, because requests finish on
 * background threads. The tab helpers rebuild what TabHost does on a device, and the list and
 * dialog helpers read what the user would see.
 */
package eu.albetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;
import eu.albetia.util.Settings;
import stubserver.State;
import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the replacement server, which each test class starts with
 * fresh seed data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidNotifyContentResolver.class)
public abstract class AppTest {

	/** The replacement server of this test class; tests may look at its state. */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		// Shared by every test of a subclass, so state that one test leaves behind is still there
		// for the next test of the same class.
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The running server's state: what an action stored, or a change made outside the app (lock it while changing it). */
	protected static State state() {
		return server.state;
	}

	/**
	 * The provider binds UserService when the application starts, as on a device (Robolectric
	 * creates a provider only on first use, so it is created here).
	 */
	@Before
	public void startApplication() {
		// Acquiring a client creates the provider; it is released at once, since only that side
		// effect is needed.
		app().getContentResolver().acquireContentProviderClient("eu.albetia.provider").release();
		// A new process does not remember the previous test's requests (the provider's fetch throttle).
		AlbetiaProvider.flushCache("");
		idle();
	}

	/** The app's request threads finish within their test, so that none uses the next test's Android. */
	@After
	public void settle() {
		// A live thread whose class lies in the app's packages counts as an unfinished request;
		// the test fails once waitUntil's 60 seconds pass.
		waitUntil("the app's requests", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("eu.albetia.")));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs the main looper's queued tasks now, on the test thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's requests run on their own threads. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// This is 60 seconds in nanoseconds; nanoTime does not jump when the wall clock changes.
		long end = System.nanoTime() + 60_000_000_000L;
		idle();
		while (!condition.getAsBoolean()) {
			// Checked before each sleep, so a condition that never holds fails after about 60
			// seconds with the given description.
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
		// setup() runs create, start, postCreate, resume and visible, and idle then lets posted
		// work run.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls)).get();
	}

	/** Starts the current tab's activity inside its tab activity, the part that TabHost plays on a device. */
	protected static <T extends Activity> T startTab(TabActivity host, Class<T> cls) {
		// The intent that the current tab would launch; the check below stops a test whose tab
		// shows a different activity.
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertTrue("tab shows " + cls.getSimpleName(), intent.getComponent().getClassName().equals(cls.getName()));
		return tab(host, host.getTabHost().getCurrentTabTag(), cls);
	}

	/** The activity that the given one started last, or null. */
	protected static Intent nextStarted(Activity a) {
		// The returned intent is taken from the shadow's queue, so a second call gives another
		// intent or null.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails instead of clicking a disabled view, which performClick would still dispatch.
		assertTrue("view enabled", v.isEnabled());
		v.performClick();
		idle();
	}

	/** Waits for the alert dialog on show and returns its message. */
	protected static String dialogMessage() {
		// Waiting is needed because a dialog raised by a server reply only shows after the request
		// thread has finished.
		waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// String.valueOf shows a missing message as "null" rather than throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Rotates the screen and returns the message of its managed dialog id as Android builds it again
	 * on restore (restoreManagedDialogs calls onCreateDialog); Robolectric's showDialog keeps no
	 * managed dialogs, so its recreate() rebuilds none.
	 */
	protected static String rotatedDialogMessage(ActivityController<? extends Activity> c, int id) {
		c.recreate();
		// Reflection is used because onCreateDialog is protected; it runs on the recreated
		// activity, so the state restored there shapes the message.
		AlertDialog d = ReflectionHelpers.callInstanceMethod(c.get(), "onCreateDialog", ReflectionHelpers.ClassParameter.from(int.class, id));
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Clicks a button (e.g. AlertDialog.BUTTON_POSITIVE) of the alert dialog on show. */
	protected static void clickDialog(int which) {
		// Needs a dialog already shown, for example after dialogMessage; with none,
		// getLatestAlertDialog is null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** The e-mail of the user whom the server knows by the app's stored session, or null. */
	protected static String sessionUser() {
		// Locked on the state because the server changes it from its own threads.
		synchronized (server.state) {
			State.User u = server.state.userForSession(Settings.getSessionId(app()));
			return u == null ? null : u.email;
		}
	}

	/**
	 * Starts the activity behind a tab as a device does (Robolectric's TabHost does not): from the
	 * tab's content intent, with the tab activity as its parent and its window in the tab content.
	 */
	protected static <T extends Activity> T tab(TabActivity parent, String tag, Class<T> cls) {
		TabHost host = parent.getTabHost();
		// Uses the content intent of the tab with this tag, whichever tab is current.
		ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
		// Without a parent, code that casts getParent(), as NotificationListActivity does, would
		// fail.
		shadowOf(c.get()).setParent(parent);
		// Runs the life-cycle steps in device order, up to resume.
		c.create().start().postCreate(null).resume();
		FrameLayout content = parent.findViewById(android.R.id.tabcontent);
		// Adding the decor view to the tab content lets findViewById on the parent reach the tab's
		// views.
		content.addView(c.get().getWindow().getDecorView());
		// Set so that TabHost's own code sees this frame as its content view.
		ReflectionHelpers.setField(host, "mTabContent", content);
		idle();
		return c.get();
	}

	/** Logs in through the login screen, as the user does, and waits for the session. */
	protected static LoginActivity login(String email, String password) {
		LoginActivity login = start(LoginActivity.class);
		// Typing waits until the login button is visible.
		waitUntil("login form", () -> login.findViewById(R.id.buttonLogin).getVisibility() == View.VISIBLE);
		((android.widget.EditText) login.findViewById(R.id.editTextEmail)).setText(email);
		((android.widget.EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		click(login, R.id.buttonLogin);
		// The login screen closes once it has cleared the local store (the provider's first use).
		waitUntil("session", () -> Settings.getSessionId(app()) != null && login.isFinishing());
		idle();
		return login;
	}

	/**
	 * The provider's bind at application start may not have connected yet; a query binds it again
	 * (getUserService). Queries until the provider holds the service, as on a device where the bind has long connected.
	 */
	protected static void waitForProviderBinding() {
		ContentProviderClient client = app().getContentResolver().acquireContentProviderClient("eu.albetia.provider");
		// The local provider object is kept after the client is released, so its userService field
		// can still be read.
		ContentProvider provider = client.getLocalContentProvider();
		client.release();
		waitUntil("provider bound to UserService", () -> {
			// Each query may start a new bind; the cursor is closed at once.
			app().getContentResolver().query(Uri.parse("content://eu.albetia.provider/profilestatus"), null, null, null, null).close();
			// Reads the provider's private userService field by reflection.
			return ReflectionHelpers.getField(provider, "userService") != null;
		});
	}

	/** How many content observers are registered for exactly this URI. */
	protected static int observers(String uri) {
		return shadowOf(app().getContentResolver()).getContentObservers(Uri.parse(uri)).size();
	}

	/** How many observers of the activity's own classes watch the URI (none once it is destroyed). */
	protected static long ownObservers(Activity a, String uri) {
		return shadowOf(app().getContentResolver()).getContentObservers(Uri.parse(uri)).stream()
				.filter(o -> o.getClass().getEnclosingClass() == a.getClass()).count();
	}

	/** The texts of each row of a list, as the adapter shows them. */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// getView with a null convertView builds a fresh row each time; with no adapter the list
		// is empty.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(text(a.getView(i, null, list)).trim());
		}
		return out;
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			// Only visible text views count, so a hidden header or badge is left out; each text
			// gets a trailing space, which rows() trims.
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		}
		StringBuilder sb = new StringBuilder();
		// Walks the children depth-first in order; a view that is neither a TextView nor a
		// ViewGroup adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
