/*
 * Turns the friend list into a picker: tapping a friend returns its nick and id to the caller with
 * RESULT_OK and closes the screen, and Back returns RESULT_CANCELED.
 */
package eu.albetia.activities.logon;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

public class FriendSelectActivity extends FriendListActivity
{
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		Log.v(getClass().getName(), l.getClass().getName());
		CursorAdapter adapter = (CursorAdapter) l.getAdapter();

		Cursor s = adapter.getCursor();
		s.moveToPosition(position);
		profile = s.getInt(s.getColumnIndex("id"));
		Log.v(getClass().getName(), "Showing dialog for " + profile);
		// The result intent carries the nick and id columns of the tapped row under the extras
		// "nick" and "id".
		Intent i = new Intent();
		i.putExtra("nick", s.getString(s.getColumnIndex("nick")));
		i.putExtra("id", s.getInt(s.getColumnIndex("id")));
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Setting the result before super.onBackPressed ensures it is in place when the activity
		// finishes.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
