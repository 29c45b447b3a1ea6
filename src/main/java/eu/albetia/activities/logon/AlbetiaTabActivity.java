package eu.albetia.activities.logon;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;
import eu.albetia.util.TabUtils;

import java.util.List;

/**
 * Base of the screens with tabs. onCreate sets the layout from getLayoutId (it must hold the
 * TabHost), installs the custom title and registers one receiver for getActionsToListenFor.
 * Subclasses add their tabs after super.onCreate.
 */
public abstract class AlbetiaTabActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Request code of the in-app login (LoginActivity in "inApp" mode).
	 */
	private static final int DO_LOGON = 0;

	/**
	 * Projection for the provider: null fetches from the server, AlbetiaProvider.NOREQUEST shows
	 * only the stored data (restored screen or "eu.albetia.extra.dorequest" false).
	 */
	protected String[] doRequest = null;
	protected ImageButton buttonTopLeft = null;
	protected ImageButton buttonTopRight = null;
	protected Bundle messageBundle = null;

	protected abstract int getLayoutId();

	protected abstract int getButton1Drawable();

	protected abstract int getButton2Drawable();

	/**
	 * 0: no title buttons, 1: button 1, 2: both buttons.
	 */
	protected abstract int getTitlebarButtonVisibility();

	protected abstract List<String> getActionsToListenFor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null || !getIntent().getBooleanExtra("eu.albetia.extra.dorequest", true)) {
			doRequest = AlbetiaProvider.NOREQUEST;
		}

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(getLayoutId());
		ImageButton[] buttons = TitleBar.install(this, R.layout.titleio, this, getTitlebarButtonVisibility(),
				getButton1Drawable(), getButton2Drawable());
		buttonTopLeft = buttons[0];
		buttonTopRight = buttons[1];

		IntentFilter filter = new IntentFilter("eu.albetia.action.requestschanged");
		for (String action : getActionsToListenFor())
			filter.addAction(action);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("eu.albetia.action.requestschanged")) {
				setBusy(intent.getIntExtra("eu.albetia.pendingrequests", 0) > 0);
			} else if (intent.getBooleanExtra("eu.albetia.error", false)) {
				// Filled before showDialog, because onCreateDialog reads the description from it.
				messageBundle = TitleBar.errorBundle(intent);
				handleError(intent);
				showDialog(90901);
			} else {
				handleMessage(intent);
			}
		}

	};

	public void handleMessage(Intent intent) {
	}

	public void handleError(Intent intent) {
	}

	public void setBusy(boolean busy) {
		TitleBar.setBusy(this, busy);
	}

	@Override
	public void setTitle(CharSequence title) {
		TitleBar.setTitle(this, title);
		super.setTitle(title);
	}

	public View prepareTabView(String label) {
		return TabUtils.prepareTabView(this, label);
	}

	/**
	 * The list tabs reload on this broadcast.
	 */
	protected void refreshData() {
		sendBroadcast(new Intent("eu.albetia.action.refresh"));
	}

	public void onClick(View v) {
		if (v == buttonTopLeft) {
			button1clicked();
		} else if (v == buttonTopRight) {
			button2clicked();
		}
	}

	public void button1clicked() {
		if (button1IsRefresh()) {
			refreshData();
		}
	}

	public void button2clicked() {
	}

	public boolean button1IsRefresh() {
		return false;
	}

	public void onHomeClick(View v) {
		TitleBar.goHome(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The guest has just logged in: the screen is opened again, now with the member tabs.
		if (requestCode == DO_LOGON && resultCode == RESULT_OK) {
			startActivity(getIntent());
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 90901:
			dialog = TitleBar.errorDialog(this, messageBundle);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

}
