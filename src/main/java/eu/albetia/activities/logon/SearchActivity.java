/*
 * Shows friend search results in a list backed by a cursor from the app's content provider, using
 * a friendlist search URI with the query appended. An initial query can come from the launching
 * intent's "query" extra. After that, every edit of the search field runs a new query and hands
 * the new cursor to the list adapter. Tapping a row opens a profile for that row's id.
 */
package eu.albetia.activities.logon;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.albetia.ProfileActivity;
import eu.albetia.adapters.FriendAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;

public class SearchActivity extends ListActivity implements TextWatcher{
	
	protected EditText editTextSearch = null;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* set main content view */
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.searchlistactivity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titleio);

		Analytics.getInstance().trackPageView("SearchActivity");

		/* get search query from the intent */
		String search = this.getIntent().getStringExtra("query");

		/* load data in list if a query was given */
		if (search != null && search.length() > 0)
		{
			Cursor c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/friendlist/search/"+search), null, null, null, null);
			
			/* init adapter */
			setListAdapter(new FriendAdapter(this,c,null));
			
		}
		/* set custom title text */
		setTitle(getString(R.string.albetia));
		
		


		editTextSearch=(EditText) findViewById(R.id.editTextSearch);
		editTextSearch.addTextChangedListener(this);

	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("SearchActivity");
		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// This relies on the list adapter being a CursorAdapter whose rows match list positions.
		// The row's integer "id" column becomes the user id extra for the profile screen.
		Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
		cursor.moveToPosition(position);
		Intent profileIntent = new Intent(this, ProfileActivity.class);
		profileIntent.putExtra("eu.albetia.userid", cursor.getInt(cursor.getColumnIndex("id")));
		startActivity(profileIntent);


	}

	/* Custom functions */

	public void onHomeClick(View v) {
		finish();
	}
	/* set custom title text and user supplied title */

	@Override
	public void setTitle(CharSequence title) {

		/* set custom title text */
		TextView tv = (TextView) getWindow().findViewById(R.id.title_text);
		// Writes into the custom title bar view, so this only works once onCreate has installed
		// the custom title layout.
		tv.setText(title);

		/* set the activity title */
		super.setTitle(title);
	}

	@Override
	public void afterTextChanged(Editable textSearch) {
		String query = textSearch.toString();
		// An emptied field runs no query, so the last results stay on screen.
		if (query.length() >= 1)
		{
			Cursor c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/friendlist/search/"+query), null, null, null, null);

			/* swap the cursor of the existing adapter, or create one */
			if(getListAdapter() != null)
				((CursorAdapter)getListAdapter()).changeCursor(c);
			else
				setListAdapter(new FriendAdapter(this,c,null));
		}

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

}
