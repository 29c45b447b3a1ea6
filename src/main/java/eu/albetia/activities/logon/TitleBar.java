/*
 * Static helpers that the base activities call on their own window. install sets the custom title
 * layout and wires its buttons, setBusy and setTitle change views inside that title, errorBundle
 * and errorDialog carry an error text into a managed dialog, and goHome returns to AlbetiaHome. On
 * Android, setFeatureInt for a custom title runs after setContentView. setBusy and setTitle do
 * nothing while the title views are missing.
 */
package eu.albetia.activities.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.albetia.AlbetiaHome;
import eu.albetia.tb.R;

/**
 * What the four base activities share: the custom title with its two buttons, the busy indicator,
 * the title text, the home button's default and the server error dialog 90901.
 */
final class TitleBar {

	/**
	 * No instances are made; every method is static.
	 */
	private TitleBar() {
	}

	/**
	 * Installs layout as the custom title of a window that requested it. visibility 0 shows no
	 * button, 1 button 1 and 2 both; a drawable of -1 keeps the layout's image. Returns buttons 1
	 * and 2, null where the layout has none.
	 */
	static ImageButton[] install(Activity a, int layout, View.OnClickListener listener, int visibility,
			int drawable1, int drawable2) {
		Window window = a.getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout);
		// Either lookup is null when the layout lacks that button, and the loop skips it.
		ImageButton[] buttons = { (ImageButton) window.findViewById(R.id.title_button_1),
				(ImageButton) window.findViewById(R.id.title_button_2) };
		int[] separators = { R.id.title_sep_1, R.id.title_sep_2 };
		int[] drawables = { drawable1, drawable2 };
		// Example: with visibility 1, index 0 and its separator become visible, and index 1 stays
		// as the layout had it, since nothing here hides a button.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null)
				continue;
			buttons[i].setOnClickListener(listener);
			if (visibility > i) {
				buttons[i].setVisibility(View.VISIBLE);
				// The separator is looked up without a null check, so a layout that has a given
				// button needs the matching separator too.
				window.findViewById(separators[i]).setVisibility(View.VISIBLE);
			}
			if (drawables[i] != -1)
				buttons[i].setImageResource(drawables[i]);
		}
		return buttons;
	}

	static void setBusy(Activity a, boolean busy) {
		// This is null while no custom title is installed, and the call then does nothing.
		View progress = a.getWindow().findViewById(R.id.title_progress_1);
		if (progress != null) {
			progress.setVisibility(busy ? View.VISIBLE : View.GONE);
		}
	}

	static void setTitle(Activity a, CharSequence title) {
		TextView tv = (TextView) a.getWindow().findViewById(R.id.title_text);
		if (tv != null) {
			tv.setText(title);
		}
	}

	/**
	 * The description of an error broadcast, which dialog 90901 shows.
	 */
	static Bundle errorBundle(Intent intent) {
		Bundle bundle = new Bundle();
		// Only the description extra is carried over; if the extra is missing, null is stored and
		// the dialog shows no message.
		bundle.putString("eu.albetia.error.description", intent.getStringExtra("eu.albetia.error.description"));
		return bundle;
	}

	static Dialog errorDialog(final Activity a, Bundle messageBundle) {
		// The dialog cannot be cancelled, so only the Close button leaves it.
		return new AlertDialog.Builder(a).setTitle(R.string.error)
				.setMessage(messageBundle.getString("eu.albetia.error.description"))
				.setCancelable(false)
				.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removed, not dismissed, so the next error shows its own text.
						a.removeDialog(90901);
					}
				}).create();
	}

	static void goHome(Activity a) {
		Intent intent = new Intent(a, AlbetiaHome.class);
		// CLEAR_TOP closes the activities that sit above an AlbetiaHome already in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		a.startActivity(intent);
	}
}
