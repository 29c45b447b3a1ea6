/*
 * Binds live-match rows in which every field is optional. Each view is filled only when the cursor
 * has the matching column, so one row layout serves cursors with different column sets. The title
 * joins the home and away team names, and the score joins the two goal counts. The start time is
 * formatted as a date, the league id is swapped for a name from Leagues.leagueByIds, and a comment
 * count is shown when one is present.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import eu.albetia.pojo.Leagues;
import eu.albetia.tb.R;
import eu.albetia.util.DateUtil;
import eu.albetia.util.Log;

import java.util.Date;

public class LiveAdapter extends CursorAdapter {

	public LiveAdapter(Context context, Cursor c) {
		super(context, c);
		// Signals any registered data observers as soon as the base constructor has taken the
		// cursor.
		notifyDataSetChanged();
	}

	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.v(getClass().getName(), "bindView: " + cursor.getColumnNames());
		// An empty cursor leaves the row's views as they are.
		if (cursor == null || cursor.getCount() == 0)
			return;

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		// Both team columns must be present; if only one of them exists, the title is not touched.
		if (cursor.getColumnIndex("hometeam") != -1 && cursor.getColumnIndex("awayteam") != -1) {
			textViewTitle.setText(cursor.getString(cursor.getColumnIndex("hometeam")) + " vs. "
					+ cursor.getString(cursor.getColumnIndex("awayteam")));
		}

		TextView textViewScore = (TextView) view.findViewById(R.id.textViewScore);
		// Only homegoal is checked, and awaygoal is read alongside it. For example, goal counts of
		// 2 and 1 give "2 - 1".
		if (cursor.getColumnIndex("homegoal") != -1)
			textViewScore.setText(cursor.getInt(cursor.getColumnIndex("homegoal")) + " - "
					+ cursor.getInt(cursor.getColumnIndex("awaygoal")));

		TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
		if (cursor.getColumnIndex("starttime") != -1)
			textViewTime.setText(DateUtil.formatDate(new Date(cursor.getLong(cursor.getColumnIndex("starttime")))));

		TextView textViewLeague = (TextView) view.findViewById(R.id.textViewLeague);
		if (cursor.getColumnIndex("league") != -1){
			String leagueId = cursor.getString(cursor.getColumnIndex("league"));
			String leagueName = Leagues.leagueByIds.get(leagueId);
			// An id missing from the map is shown as the raw id itself instead of as a name.
			textViewLeague.setText(leagueName==null ? leagueId : leagueName);
		}

		TextView textViewCommentCount = (TextView) view.findViewById(R.id.textViewCommentCount);
		if (cursor.getColumnIndex("count") != -1){
			String commentCount = cursor.getString(cursor.getColumnIndex("count"));
			// A null or empty count hides the counter with INVISIBLE, which keeps its space in the
			// row; a count shows it again.
			if(commentCount != null && !commentCount.equals("")) {
				textViewCommentCount.setText(commentCount);
				textViewCommentCount.setVisibility(View.VISIBLE);
			} else
				textViewCommentCount.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listitemlive, parent, false);
		bindView(v, context, cursor);
		return v;
	}
}
