package eu.albetia.activities.logon;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;

import java.util.List;

/**
 * Base of the screens with several lists in a ViewFlipper (R.id.viewFlipper), paged with the
 * buttonLeft/buttonRight arrows of the bottom bar; textViewMiddle shows getTitleForItem. All
 * per-list methods use the same index order as getListIds. A list shows its rows once the local
 * store holds some or a broadcast is routed to it by getIndexForMessage (getLoaded).
 */
public abstract class AlbetiaMultipleListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected ViewFlipper viewFlipper = null;
	/**
	 * Index of the list the flipper shows.
	 */
	protected int currentItem = 0;
	protected TextView middleView = null;
	/**
	 * Set once scrollTo has placed the current list on its interesting row.
	 */
	protected boolean allreadyFocused = false;
	/**
	 * Projection for the provider: null fetches from the server, AlbetiaProvider.NOREQUEST shows
	 * only the stored rows (restored screen or "eu.albetia.extra.dorequest" false).
	 */
	protected String[] doRequest = null;
	protected Bundle messageBundle = null;

	private boolean created = false;
	private View loadingView = null;
	private View emptyView = null;
	private Cursor[] cursors = null;
	private boolean[] loaded = null;
	/**
	 * Paging per list: last page asked for, total from "eu.albetia.extra.itemcount" (-1 unknown)
	 * and whether a page is on its way.
	 */
	private int[] pages = null;
	private int[] itemCounts = null;
	private boolean[] pageRequested = null;

	protected abstract Uri[] getUris();

	protected abstract CursorAdapter[] getCursorAdapter();

	/**
	 * Called in onCreate before anything is queried.
	 */
	protected abstract void loadIntentExtras();

	protected abstract List<String> getActionsToListenFor();

	protected abstract int getLayout();

	protected abstract int[] getListIds();

	public abstract String getTitleForItem(int item);

	/**
	 * Index of the list a broadcast is for; -1 to ignore it.
	 */
	protected abstract int getIndexForMessage(Intent intent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LiveActivity runs this twice; the second run has nothing left to do.
		if (created) {
			return;
		}
		created = true;
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null || !getIntent().getBooleanExtra("eu.albetia.extra.dorequest", true)) {
			doRequest = AlbetiaProvider.NOREQUEST;
		}
		loadIntentExtras();

		setContentView(getLayout());
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		middleView = (TextView) findViewById(R.id.textViewMiddle);
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		findViewById(R.id.buttonRight).setOnClickListener(this);
		loadingView = findViewById(getLoadingViewId());
		emptyView = findViewById(getEmptyViewId());

		int count = getUris() == null ? 0 : getUris().length;
		loaded = new boolean[count];
		pages = new int[count];
		itemCounts = new int[count];
		pageRequested = new boolean[count];
		for (int i = 0; i < count; i++) {
			itemCounts[i] = -1;
		}
		// Registered before the first query, whose answers may come at once.
		IntentFilter filter = new IntentFilter("eu.albetia.action.requestschanged");
		filter.addAction("eu.albetia.action.refresh");
		for (String action : getActionsToListenFor())
			filter.addAction(action);
		registerReceiver(receiver, filter);
		// The first query makes the provider fetch every list.
		getCursor();

		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				showListState();
			}
		};
		int[] listIds = getListIds();
		for (int i = 0; i < listIds.length; i++) {
			ListView lv = (ListView) findViewById(listIds[i]);
			lv.setAdapter(getCursorAdapter()[i]);
			lv.setOnItemClickListener(this);
			lv.setOnScrollListener(scrollListener);
			getCursorAdapter()[i].registerDataSetObserver(observer);
		}
		showListState();
	}

	/**
	 * The middle title is set here, once the subclass's onCreate has set up what
	 * getTitleForItem reads.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		updateMiddleTitle();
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
				handleMessage(context, intent);
			}
		}

	};

	/**
	 * A successful broadcast: "eu.albetia.action.refresh" reloads the lists; otherwise the list
	 * of getIndexForMessage is loaded and shows its rows.
	 */
	public void handleMessage(Context ctx, Intent intent) {
		if (intent.getAction().equals("eu.albetia.action.refresh")) {
			refreshData();
			return;
		}
		int index = getIndexForMessage(intent);
		if (index < 0) {
			return;
		}
		loaded[index] = true;
		pageRequested[index] = false;
		if (intent.hasExtra("eu.albetia.extra.itemcount")) {
			itemCounts[index] = intent.getIntExtra("eu.albetia.extra.itemcount", -1);
		}
		CursorAdapter adapter = getCursorAdapter()[index];
		if (adapter.getCursor() == null) {
			adapter.changeCursor(getCursor()[index]);
		}
		// The kept cursor was queried before these rows arrived.
		if (adapter.getCursor() != null) {
			adapter.getCursor().requery();
		}
		showListState();
		if (index == currentItem && !allreadyFocused) {
			int position = scrollTo();
			if (position >= 0) {
				((ListView) findViewById(getListIds()[currentItem])).setSelection(position);
			}
		}
	}

	public void handleError(Intent intent) {
		// The lists will not load any further.
		for (int i = 0; i < loaded.length; i++) {
			loaded[i] = true;
			pageRequested[i] = false;
		}
		showListState();
	}

	/**
	 * Loading view until the current list has loaded, then the empty view if it has no rows.
	 */
	private void showListState() {
		int count = getCursorAdapter()[currentItem].getCount();
		if (loadingView != null) {
			loadingView.setVisibility(!getLoaded(currentItem) && count == 0 ? View.VISIBLE : View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(getLoaded(currentItem) && count == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * One cursor per URI, queried with doRequest and getSelection, and kept. A cursor that has
	 * been closed (changeCursor closes the old one) is queried again.
	 */
	protected Cursor[] getCursor() {
		Uri[] uris = getUris();
		if (cursors == null) {
			cursors = new Cursor[uris == null ? 0 : uris.length];
		}
		for (int i = 0; i < cursors.length; i++) {
			if (cursors[i] == null || cursors[i].isClosed()) {
				cursors[i] = getContentResolver().query(uris[i], doRequest, getSelection(i), null, null);
			}
		}
		return cursors;
	}

	/**
	 * True once a broadcast for the list has arrived, once the local store holds rows for it (a
	 * fetch the provider skips brings no broadcast), or always when nothing is requested.
	 */
	protected boolean getLoaded(int index) {
		Cursor stored = cursors != null && index < cursors.length ? cursors[index] : null;
		return doRequest == AlbetiaProvider.NOREQUEST || (index < loaded.length && loaded[index])
				|| (stored != null && !stored.isClosed() && stored.getCount() > 0);
	}

	protected int getListIndex(int listViewId) {
		int[] listIds = getListIds();
		for (int i = 0; i < listIds.length; i++) {
			if (listIds[i] == listViewId) {
				return i;
			}
		}
		return -1;
	}

	protected String getSelection(int index) {
		return null;
	}

	protected boolean isListExtendable(int index) {
		return false;
	}

	protected void refreshData() {
		CursorAdapter[] adapters = getCursorAdapter();
		for (int i = 0; i < adapters.length; i++) {
			adapters[i].changeCursor(getContentResolver().query(getUris()[i], null, getSelection(i), null, null));
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The last row is visible and the server has more rows: the provider takes the
			// selection as the page number and fetches that page.
			int index = getListIndex(view.getId());
			if (index >= 0 && isListExtendable(index) && !pageRequested[index] && totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount < itemCounts[index]) {
				pageRequested[index] = true;
				pages[index]++;
				Cursor c = getContentResolver().query(getUris()[index], null, String.valueOf(pages[index]), null, null);
				if (c != null) {
					c.close();
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	};

	/**
	 * Position to select in the current list once its rows have arrived; -1 for none.
	 */
	public int scrollTo() {
		return -1;
	}

	protected void updateMiddleTitle() {
		middleView.setText(getTitleForItem(currentItem));
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Keeps currentItem in step with a flipper that the caller has already moved.
	 */
	protected void changeCurrentItem(int i) {
		currentItem = i;
		showListState();
		updateMiddleTitle();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.buttonLeft || v.getId() == R.id.buttonRight) {
			int count = getListIds().length;
			if (v.getId() == R.id.buttonLeft) {
				viewFlipper.showPrevious();
				currentItem = (currentItem + count - 1) % count;
			} else {
				viewFlipper.showNext();
				currentItem = (currentItem + 1) % count;
			}
			// A list that no broadcast was routed to shows its stored rows when it is shown (requeried:
			// they may have arrived after the query).
			CursorAdapter adapter = getCursorAdapter()[currentItem];
			if (adapter.getCursor() == null && getCursor()[currentItem] != null) {
				adapter.changeCursor(getCursor()[currentItem]);
				adapter.getCursor().requery();
			}
			showListState();
			updateMiddleTitle();
		} else if (v.getId() == R.id.title_button_1) {
			button1clicked();
		} else if (v.getId() == R.id.title_button_2) {
			button2clicked();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

	protected int getTitlebarButtonVisibility() {
		return 0;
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
