// Stand-in for a device (used by the README's start command, not a test): starts the replacement
// server, then the app's launcher activity in Robolectric with its real service and provider, waits
// until its requests have settled, prints the texts on show and writes a picture to target/start.png.
package stubdevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The app's requests in flight, as UserService announces them. */
	private int pending;
	private long lastNews = System.nanoTime();

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					pending = intent.getIntExtra("eu.albetia.pendingrequests", 0);
					lastNews = System.nanoTime();
				}
			}, new IntentFilter("eu.albetia.action.requestschanged"));
			// A device creates the app's provider when the process starts; Robolectric only on first use.
			app.getContentResolver().acquireContentProviderClient("eu.albetia.provider").release();
			settle();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity shown = launch(intent);
			// A launcher that finished at once (no session: AlbetiaHome -> LoginActivity) hands over.
			Intent next;
			// Robolectric only records started activities and does not show them, so each one is
			// built here by hand, where a device would bring it up itself.
			while (shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null) {
				shown = launch(next);
			}
			System.out.println("Screen on show: " + shown.getClass().getName());
			View decor = shown.getWindow().getDecorView();
			// The decor view is given a fixed size of 480 by 800 pixels instead of the screen size
			// a device would supply.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			printTexts(decor);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/start.png");
		} finally {
			server.stop();
		}
	}

	private Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/**
	 * Runs the main looper until it has been idle for half a second with no request pending (the
	 * count UserService announces can lag, so two quiet seconds without news also do), at most 30 s.
	 */
	private void settle() throws InterruptedException {
		long start = System.nanoTime(), end = start + 30_000_000_000L;
		int quiet = 0;
		while (quiet < 10 && System.nanoTime() < end) {
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = idle && (pending == 0 || System.nanoTime() - lastNews > 2_000_000_000L) ? quiet + 1 : 0;
			Thread.sleep(50);
		}
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) {
				System.out.println("  " + t.getText());
			} else if (t.getHint() != null) {
				System.out.println("  [" + t.getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
