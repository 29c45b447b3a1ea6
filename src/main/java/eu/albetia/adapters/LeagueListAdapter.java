/*
 * Lists leagues with a selection mark. Each row shows the league name, and shows the check image
 * only when the leagueright column holds "true". newView inflates the row and binds it straight
 * away.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.tb.R;

public class LeagueListAdapter extends CursorAdapter {

	public LeagueListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView league = (TextView) view.findViewById(R.id.textViewLeague);
		// Prefixing "" turns the column value into a String even when it is null.
		league.setText("" + cursor.getString(cursor.getColumnIndex("name")));

		ImageView selected = (ImageView) view.findViewById(R.id.imageViewLeagueSelected);
		String leagueright = cursor.getString(cursor.getColumnIndex("leagueright"));
		Log.v(getClass().getName(), "leagueright = " + leagueright);
		// Null, or any value other than "true", hides the mark. INVISIBLE keeps its space, so
		// league names stay aligned whether or not they are selected.
		if ((leagueright != null && leagueright.equals("true"))) {
			selected.setVisibility(View.VISIBLE);
		} else {
			selected.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listleaguesettings, parent, false);
		bindView(v, context, cursor);

		return v;
	}

}
