package eu.albetia.activities.logon;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;

import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;

import java.util.List;

/**
 * Base of the screens with one list of provider rows. The first query (getCursor, with doRequest
 * as projection) makes the provider fetch the data; the service's broadcast for the list then
 * reaches handleMessage. Lists with isListExtendable fetch the next page when the last row is
 * scrolled into view.
 */
public abstract class AlbetiaListActivity extends ListActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Projection for the provider: null fetches from the server, AlbetiaProvider.NOREQUEST shows
	 * only the stored rows (restored screen or "eu.albetia.extra.dorequest" false).
	 */
	protected String[] doRequest = null;
	protected View emptyView = null;
	protected ImageButton buttonTopLeft = null;
	protected ImageButton buttonTopRight = null;
	/**
	 * Set once scrollTo has placed the list on its interesting row.
	 */
	protected boolean allreadyFocused = false;
	/**
	 * True inside a tab: no custom title then.
	 */
	protected boolean disableWindowFeatures = false;
	protected Bundle messageBundle = null;

	private View loadingView = null;
	private Cursor cursor = null;
	/**
	 * True once a broadcast for this list has arrived.
	 */
	private boolean loaded = false;
	/**
	 * Paging: last page asked for, the total from "eu.albetia.extra.itemcount" (-1 unknown) and
	 * whether a page is on its way.
	 */
	private int page = 0;
	private int itemCount = -1;
	private boolean pageRequested = false;

	protected abstract Uri getUri();

	protected abstract CursorAdapter getCursorAdapter();

	/**
	 * Called in onCreate before anything is queried.
	 */
	protected abstract void loadIntentExtras();

	protected abstract List<String> getActionsToListenFor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableWindowFeatures = getIntent().getBooleanExtra("eu.albetia.disablewindowfeatures", false);
		if (savedInstanceState != null || !getIntent().getBooleanExtra("eu.albetia.extra.dorequest", true)) {
			doRequest = AlbetiaProvider.NOREQUEST;
		}
		loadIntentExtras();

		boolean customTitle = !isCustomTitleDisabled() && !disableWindowFeatures;
		if (customTitle) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		setContentView(getContentView());
		if (customTitle) {
			// getTitlebarButtonVisibility runs before the drawable getters, which may read fields it sets.
			ImageButton[] buttons = TitleBar.install(this, getCustomTitle(), this, getTitlebarButtonVisibility(),
					getButton1Drawable(), getButton2Drawable());
			buttonTopLeft = buttons[0];
			buttonTopRight = buttons[1];
		}

		emptyView = findViewById(getEmptyViewId());
		loadingView = findViewById(getLoadingViewId());
		// Registered before the first query, whose answer may come back before onCreate ends.
		IntentFilter filter = new IntentFilter("eu.albetia.action.requestschanged");
		filter.addAction("eu.albetia.action.refresh");
		for (String action : getActionsToListenFor())
			filter.addAction(action);
		registerReceiver(receiver, filter);
		// Without a request no broadcast will come, so the stored rows are final.
		loaded = doRequest != null;
		setListAdapter(getCursorAdapter());
		getCursorAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showListState();
			}
		});
		getListView().setOnScrollListener(this);
		showListState();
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

	/**
	 * A successful broadcast: "eu.albetia.action.refresh" reloads the list, a broadcast for this
	 * list (verifyIfIntentForThisList) shows its rows.
	 */
	protected void handleMessage(Intent intent) {
		if (intent.getAction().equals("eu.albetia.action.refresh")) {
			refreshData();
		} else if (verifyIfIntentForThisList(intent)) {
			loaded = true;
			pageRequested = false;
			if (intent.hasExtra("eu.albetia.extra.itemcount")) {
				itemCount = intent.getIntExtra("eu.albetia.extra.itemcount", -1);
			}
			Cursor c = getCursorAdapter().getCursor();
			if (c != null) {
				c.requery();
			}
			showListState();
			if (!allreadyFocused) {
				int position = scrollTo();
				if (position >= 0) {
					setSelection(position);
				}
			}
		}
	}

	public void handleError(Intent intent) {
		// The list will not load any further.
		loaded = true;
		pageRequested = false;
		showListState();
	}

	/**
	 * Loading view until the list has loaded, then the empty view if it has no rows.
	 */
	private void showListState() {
		int count = getCursorAdapter().getCount();
		if (loadingView != null) {
			loadingView.setVisibility(!loaded && count == 0 ? View.VISIBLE : View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(loaded && count == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Queried once, with doRequest as projection.
	 */
	protected Cursor getCursor() {
		if (cursor == null) {
			cursor = getContentResolver().query(getUri(), doRequest, null, null, null);
		}
		return cursor;
	}

	protected void refreshData() {
		getCursorAdapter().changeCursor(getContentResolver().query(getUri(), null, null, null, null));
		resetPaging();
	}

	protected void resetPaging() {
		page = 0;
		itemCount = -1;
		pageRequested = false;
	}

	protected boolean verifyIfIntentForThisList(Intent intent) {
		return true;
	}

	protected boolean isListExtendable() {
		return false;
	}

	/**
	 * Rows per page. The provider asks for pages by number, so the base does not need it.
	 */
	public int getPageSize() {
		return 10;
	}

	/**
	 * Position to select once the rows have arrived; -1 for none.
	 */
	public int scrollTo() {
		return -1;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is visible and the server has more rows: the provider takes the
		// selection as the page number and fetches that page.
		if (isListExtendable() && !pageRequested && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount < itemCount) {
			pageRequested = true;
			page++;
			Cursor c = getContentResolver().query(getUri(), null, String.valueOf(page), null, null);
			if (c != null) {
				c.close();
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public int getContentView() {
		return R.layout.listlayout;
	}

	public int getCustomTitle() {
		return R.layout.titleio;
	}

	/**
	 * Only lists that are also opened on their own have a title bar.
	 */
	protected boolean isCustomTitleDisabled() {
		return true;
	}

	protected int getTitlebarButtonVisibility() {
		return 0;
	}

	protected int getButton1Drawable() {
		return -1;
	}

	protected int getButton2Drawable() {
		return -1;
	}

	protected int getEmptyViewId() {
		return R.id.empty_generic_view;
	}

	protected int getLoadingViewId() {
		return R.id.loading_generic_view;
	}

	public void setBusy(boolean busy) {
		TitleBar.setBusy(this, busy);
	}

	@Override
	public void setTitle(CharSequence title) {
		TitleBar.setTitle(this, title);
		super.setTitle(title);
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
