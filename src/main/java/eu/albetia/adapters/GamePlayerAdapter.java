/*
 * Shows a player list in which rows act as grouped sections. Every row shows its number and name,
 * but the translated position and the team name appear only when they differ from the row above.
 * bindView checks this by stepping the shared cursor back one row and then forward again. The
 * grouping therefore only works when rows with the same position and team sit next to each other.
 * translatePosition maps one-letter position codes to string resources through the context kept at
 * construction.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import eu.albetia.tb.R;

public class GamePlayerAdapter extends CursorAdapter {

	/**
	 * Kept for translatePosition, which has no Context parameter of its own.
	 */
	protected Context context = null;

	public GamePlayerAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView playerNumber = (TextView) view.findViewById(R.id.textViewPlayerNumber);
		TextView playerName = (TextView) view.findViewById(R.id.textViewPlayerName);
		TextView playerType = (TextView) view.findViewById(R.id.textViewPlayerType);
		TextView playerTeam = (TextView) view.findViewById(R.id.textViewPlayerTeam);

		playerNumber.setText(cursor.getString(cursor.getColumnIndex("number")));
		playerName.setText(cursor.getString(cursor.getColumnIndex("name")));
		playerTeam.setText(cursor.getString(cursor.getColumnIndex("teamname")));
		boolean showHeader = false;
		boolean showTeamHeader = false;
		// The current row's values are read before the cursor moves, because the move changes what
		// getString returns.
		String currentPosition = cursor.getString(cursor.getColumnIndex("position"));
		String currentPlayerTeam = cursor.getString(cursor.getColumnIndex("teamid"));
		String previousPosition, previousPlayerTeam;
		String translatedPosition = translatePosition(currentPosition);
		playerType.setText(translatedPosition);

		// Headers are shown only where position or team differ from the previous row
		if (cursor.getPosition() == 0) {
			showHeader = true;
			showTeamHeader = true;
		} else {
			// Example: when binding position 3, this reads row 2, and moveToNext below returns the
			// cursor to row 3 so the base adapter finds it where it left it.
			cursor.moveToPosition(cursor.getPosition() - 1);
			previousPosition = cursor.getString(cursor.getColumnIndex("position"));
			previousPlayerTeam = cursor.getString(cursor.getColumnIndex("teamid"));
			if (!previousPosition.equals(currentPosition)) {
				showHeader = true;
			}
			// Team ids are compared as strings, so two rows belong to one team only if their
			// teamid text matches exactly.
			if (!currentPlayerTeam.equals(previousPlayerTeam)) {
				showTeamHeader = true;
			}
			cursor.moveToNext();
		}

		// GONE takes the header text out of the layout, so a run of players with the same position
		// shows a single header.
		playerType.setVisibility(showHeader ? View.VISIBLE : View.GONE);
		playerTeam.setVisibility(showTeamHeader ? View.VISIBLE : View.GONE);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listitemgameplayer, parent, false);
		bindView(v, context, cursor);

		return v;
	}

	/**
	 * Each of the codes G, D, M, F and S maps to one resource string. Any other code returns null,
	 * which leaves the position text empty.
	 */
	protected String translatePosition(String position) {
		if (position.equals("G")) {
			return context.getString(R.string.players_g);
		} else if (position.equals("D")) {
			return context.getString(R.string.players_d);
		} else if (position.equals("M")) {
			return context.getString(R.string.players_m);
		} else if (position.equals("F")) {
			return context.getString(R.string.players_f);
		} else if (position.equals("S")) {
			return context.getString(R.string.players_s);
		}
		return null;
	}

}
