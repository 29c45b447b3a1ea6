/*
 * Binds e-mail setting rows from a cursor into the listleaguesettings layout. It looks up each
 * label as a string resource named after the row's id and shows a mark for the on state. Each part
 * is filled only when its column is present. newView binds the freshly inflated row at once.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.tb.R;

/**
 * E-mail setting rows, in the league settings row layout. The mark is shown when "setting" is
 * "true"; SettingsListActivity reads that mark to decide which way a click toggles.
 */
public class EmailPrefAdapter extends CursorAdapter {

	public EmailPrefAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView label = (TextView) view.findViewById(R.id.textViewLeague);
		if (cursor.getColumnIndex("id") != -1) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			// The setting id names its label string, e.g. "dailysummary". An id without a string
			// is shown as it is.
			int labelId = id == null ? 0 : context.getResources().getIdentifier(id, "string", context.getPackageName());
			label.setText(labelId == 0 ? id : context.getString(labelId));
		}

		ImageView selected = (ImageView) view.findViewById(R.id.imageViewLeagueSelected);
		if (cursor.getColumnIndex("setting") != -1) {
			String setting = cursor.getString(cursor.getColumnIndex("setting"));
			// Only the exact text "true" shows the mark; null, "1" or "TRUE" hide it.
			selected.setVisibility("true".equals(setting) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.listleaguesettings, parent, false);
		bindView(v, context, cursor);
		return v;
	}
}
