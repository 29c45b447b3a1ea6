/*
 * Shows one row of a league standings table for each cursor row. newView inflates the
 * listitemstanding layout and fills it at once through bindView. bindView finds nine TextViews and
 * writes the cursor's position, team name and match figures into them, turning each integer column
 * into text.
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

public class StandingsAdapter extends CursorAdapter {
	
	public StandingsAdapter(Context context, Cursor c) {
		super(context, c);
	}
	
	/**
	 * Reads only the cursor's current row. The columns pos, name, win, gamesplayed, draw, lost,
	 * gf, ga and points must exist, because getColumnIndex returns -1 for a missing column.
	 */
	public void bindView(View view, Context context, Cursor c)
	{
		TextView Pos= (TextView) view.findViewById(R.id.textViewP);
		TextView Team = (TextView) view.findViewById(R.id.textViewTeam);
		TextView W = (TextView) view.findViewById(R.id.textViewW);
		TextView GP = (TextView) view.findViewById(R.id.textViewGP);
		TextView D = (TextView) view.findViewById(R.id.textViewD);
		TextView L = (TextView) view.findViewById(R.id.textViewL);
		TextView GF = (TextView) view.findViewById(R.id.textViewGF);
		TextView GA = (TextView) view.findViewById(R.id.textViewGA);
		TextView Pts = (TextView) view.findViewById(R.id.textViewPTs);
		
		// Appending "" turns the int into its decimal text, so setText gets a CharSequence; an int
		// alone would be read as a string resource id.
		Pos.setText(c.getInt(c.getColumnIndex("pos"))+"");
		Team.setText(c.getString(c.getColumnIndex("name")));
		W.setText(c.getInt(c.getColumnIndex("win"))+"");
		GP.setText(c.getInt(c.getColumnIndex("gamesplayed"))+"");
		D.setText(c.getInt(c.getColumnIndex("draw"))+"");
		L.setText(c.getInt(c.getColumnIndex("lost"))+"");
		GF.setText(c.getInt(c.getColumnIndex("gf"))+"");
		GA.setText(c.getInt(c.getColumnIndex("ga"))+"");
		Pts.setText(c.getInt(c.getColumnIndex("points"))+"");
	}
	
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// With attachToRoot false, the list attaches the row itself, while the parent still
		// supplies the layout parameters.
		View v = LayoutInflater.from(context).inflate(R.layout.listitemstanding, parent, false );
		bindView( v, context, cursor );
		return v;
	}

		

}
