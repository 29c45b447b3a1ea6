/*
 * Extends LiveAdapter's game binding with a month header. After the parent binds the row, bindView
 * steps the shared cursor back one row to compare dates and then steps it forward again. It
 * inflates a layout that includes the header view, and it binds that view at once.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.albetia.tb.R;

import java.util.Date;

/**
 * Game rows bound like the live lists, with a "Month year" header above the first game of each
 * month. The header compares "starttime" (epoch milliseconds) with the previous row.
 */
public class TeamMatchListAdapter extends LiveAdapter {

	/**
	 * Indexed by Date.getMonth(), which runs from 0 for January to 11 for December.
	 */
	private static final int[] MONTHS = { R.string.january, R.string.february, R.string.march,
			R.string.april, R.string.may, R.string.june, R.string.july, R.string.august,
			R.string.september, R.string.october, R.string.november, R.string.december };

	public TeamMatchListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		int index = cursor.getColumnIndex("starttime");
		// Without starttime, the row keeps LiveAdapter's binding and the header is left as it was.
		if (index == -1)
			return;

		Date date = new Date(cursor.getLong(index));
		boolean changedMonth = true;
		// The first row always gets a header.
		if (cursor.getPosition() != 0) {
			// Moves the cursor to read the previous row's time and then returns, so it ends on the
			// row being bound; months are taken in the default time zone.
			cursor.moveToPrevious();
			Date previous = new Date(cursor.getLong(index));
			// Example: 31 January and 1 February of one year differ in month, and January 2023 and
			// January 2024 differ in year; either case shows the header.
			changedMonth = previous.getMonth() != date.getMonth() || previous.getYear() != date.getYear();
			cursor.moveToNext();
		}

		TextView header = (TextView) view.findViewById(R.id.textViewHeader);
		if (changedMonth) {
			header.setVisibility(View.VISIBLE);
			// getYear counts from 1900, so 123 gives 2023.
			header.setText(context.getString(MONTHS[date.getMonth()]) + " " + (date.getYear() + 1900));
		} else {
			header.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.listitemlivewithheader, parent, false);
		bindView(v, context, cursor);
		return v;
	}
}
