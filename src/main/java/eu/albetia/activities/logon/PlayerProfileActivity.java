/*
 * Shows the profile of one player of a team and lets the title-bar buttons step to the previous or
 * next player. init maps each TextView id to a column name, reads the team and player ids from the
 * intent, registers an observer on the team's playerprofile URI and queries it. moveToPlayer then
 * positions the shared cursor on the requested player. fillScreen copies the mapped columns of the
 * current row into their labels and downloads the picture. On a content change the cursor is
 * requeried and the same player is located again. onDestroy closes the cursor and unregisters the
 * observer.
 */
package eu.albetia.activities.logon;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.service.ImageDownloader;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerProfileActivity extends AlbetiaActivity {

	/**
	 * Maps a view id to the cursor column shown in it; different views may share a column, such as
	 * "position".
	 */
	protected Map<Integer, String> valueMapping = null;
	protected String teamId = null;
	protected Integer playerId = null;
	/**
	 * The row under this cursor is the player on screen, and the previous and next buttons move
	 * it.
	 */
	protected Cursor cursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.albetia);
		Analytics.getInstance().trackPageView("PlayerProfileActivity");
		init();
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("PlayerProfileActivity");
		super.onResume();
	}

	public void init() {
		valueMapping = new HashMap<Integer, String>();
		valueMapping.put(R.id.textViewPlayerName, "name");
		valueMapping.put(R.id.textViewPlayerFunction, "position");
		valueMapping.put(R.id.textViewPlayerNumber, "number");
		valueMapping.put(R.id.textViewNick, "nickname");
		valueMapping.put(R.id.textViewHeight, "height");
		valueMapping.put(R.id.textViewWidth, "weight");
		valueMapping.put(R.id.textViewBirthday, "birthday");
		valueMapping.put(R.id.textViewNationality, "nationality");
		valueMapping.put(R.id.textViewPosition, "position");
		valueMapping.put(R.id.textViewGamesPlayed, "gamesplayed");
		valueMapping.put(R.id.textViewGamesCompleted, "gamescompleted");
		valueMapping.put(R.id.textViewAverageTimePlayed, "timeplayedaverage");
		valueMapping.put(R.id.textViewTotalTimePlayed, "timeplayedtotal");
		valueMapping.put(R.id.textViewFullGames, "fullgames");
		valueMapping.put(R.id.textViewTimesSubstituted, "timessubstituted");
		valueMapping.put(R.id.textViewTimesUnsubstituted, "timesunsubstituted");
		valueMapping.put(R.id.textViewOwnGoals, "owngoals");
		teamId = getIntent().getStringExtra("eu.albetia.teamid");
		playerId = getIntent().getIntExtra("eu.albetia.playerid", -1);
		// Registered for the team's URI and all its descendants, before the query, so rows
		// arriving later trigger a refresh.
		getContentResolver().registerContentObserver(
				Uri.parse("content://eu.albetia.provider/playerprofile/"
						+ teamId), true, playerProfilesContentObserver);
		cursor = getContentResolver().query(
				Uri.parse("content://eu.albetia.provider/playerprofile/"
						+ teamId), null, null, null, null);

		moveToPlayer(playerId);
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		getContentResolver().unregisterContentObserver(playerProfilesContentObserver);
		super.onDestroy();
	}

	protected void contentChanged() {
		// refresh the full screen
		cursor.requery();
		moveToPlayer(playerId);
	}

	protected void moveToPlayer(int playerId) {
		Log.v(this.getClass().getName(), "Moving to player "
				+ playerId);
		boolean found = false;
		// A closed cursor is replaced by a fresh query for the same team before the search.
		if (cursor.isClosed()) {
			cursor = getContentResolver().query(
					Uri.parse("content://eu.albetia.provider/playerprofile/"
							+ teamId), null, null, null, null);
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(cursor
					.getColumnIndex("id")) == playerId) {
				found = true;
				break;
			}
			cursor.moveToNext();
		}
		// An unknown player id falls back to the first row. Without rows (the team's profiles have
		// not arrived yet) the screen waits for the content change that brings them.
		if (!found && !cursor.moveToFirst()) {
			return;
		}
		Log.v(this.getClass().getName(), "Filling screen "
				+ playerId);
		fillScreen();
	}

	protected void fillScreen() {
		Set<Integer> labels = valueMapping.keySet();
		for (Integer labelId : labels) {
			// A column missing from the cursor gives -1, and its label keeps its previous text.
			int index = cursor.getColumnIndex(valueMapping.get(labelId));
			if (index != -1) {
				Log.v(this.getClass().getName(),
						valueMapping.get(labelId));
				TextView label = ((TextView) findViewById(labelId));
				label.setText(cursor.getString(index));
			}
		}
		ImageView imageView = (ImageView) findViewById(R.id.imageViewProfilePicture);
		ImageDownloader downloader = new ImageDownloader();
		// The "picture" column holds the address that ImageDownloader loads into the profile image
		// view.
		downloader.download(
				cursor.getString(cursor
						.getColumnIndex("picture")),
				imageView, this);

	}

	@Override
	public void button1clicked() {
		Log.v(this.getClass().getName(), "Button previous clicked !");
		// Previous does not wrap around. From the first row, moveToPrevious goes before the first
		// row and moveToFirst returns to row 0, so the same player is shown again. An empty cursor
		// returns without change.
		cursor.moveToPrevious();
		if (cursor.isBeforeFirst() && !cursor.moveToFirst()) {
			return;
		}
		// Storing the new id lets contentChanged return to this player after a requery.
		playerId = cursor.getInt(cursor
				.getColumnIndex("id"));
		fillScreen();
	}

	@Override
	public void button2clicked() {
		Log.v(this.getClass().getName(), "Button next clicked !");
		// Next wraps around: with three rows, at row 2 the cursor moves past the last row and
		// moveToFirst brings it back to row 0. An empty cursor returns without change.
		cursor.moveToNext();
		if (cursor.isAfterLast() && !cursor.moveToFirst()) {
			return;
		}
		playerId = cursor.getInt(cursor
				.getColumnIndex("id"));
		fillScreen();
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> retValue = new ArrayList<String>();
		// This activity only registers the team player list action; its handling is left to the
		// superclass.
		retValue.add("eu.albetia.teamplayerlist");
		return retValue;
	}

	@Override
	public int getLayoutId() {
		return R.layout.playerprofilescreen;
	}

	@Override
	public int getButton1Drawable() {
		return R.drawable.button_prev;
	}

	@Override
	public int getButton2Drawable() {
		return R.drawable.button_next;
	}

	@Override
	protected int getTitlebarButtonVisibility() {
		return 2;
	}

	protected class PlayerProfilesContentObserver extends ContentObserver {
		public PlayerProfilesContentObserver() {
			// The Handler is created during activity construction on the main thread, so
			// contentChanged runs there and can update the views.
			super(new Handler());
		}

		@Override
		public void onChange(boolean self) {
			contentChanged();
		}
	}

	protected PlayerProfilesContentObserver playerProfilesContentObserver = new PlayerProfilesContentObserver();
}
