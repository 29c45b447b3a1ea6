package eu.albetia.activities.logon;

import android.net.Uri;
import android.os.Bundle;
import android.widget.CursorAdapter;

import eu.albetia.adapters.NotificationAdapter;
import eu.albetia.util.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications, newest first; the first tab of DashboardActivity for members. The
 * provider fetches further pages when the list is scrolled to its end.
 */
public class NotificationListActivity extends AlbetiaListActivity {

	protected CursorAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView(Analytics.PAGEVIEW_NOTIFICATIONLISTACTIVITY);
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage(Analytics.PAGEVIEW_NOTIFICATIONLISTACTIVITY);
		super.onResume();
	}

	@Override
	protected Uri getUri() {
		return Uri.parse("content://eu.albetia.provider/notification");
	}

	@Override
	protected CursorAdapter getCursorAdapter() {
		if (adapter == null) {
			adapter = new NotificationAdapter(this, getCursor());
		}
		return adapter;
	}

	@Override
	protected void loadIntentExtras() {
		// Nothing extra here.
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.notifications");
		return actions;
	}

	@Override
	protected boolean isListExtendable() {
		return true;
	}

}
