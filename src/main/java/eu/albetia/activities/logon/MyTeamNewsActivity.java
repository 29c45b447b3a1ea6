/*
 * Team screen with two lists, team news feed items at index 0 and team messages at index 1, built
 * by supplying URIs, adapters, list ids, layout and broadcast actions to
 * AlbetiaMultipleListActivity. The same index order runs through getUris, getCursorAdapter,
 * getListIds, getTitleForItem and getIndexForMessage. getUris builds the feed URI from teamId,
 * which only loadIntentExtras sets. A click on either list opens MessageActivity, with the message
 * id for messages or the feed item and feed ids for news.
 */
package eu.albetia.activities.logon;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.albetia.adapters.MessagesAdapter;
import eu.albetia.adapters.NewsAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MyTeamNewsActivity extends AlbetiaMultipleListActivity implements AdapterView.OnItemClickListener
{
	protected String teamId = null;
	
	
	@Override
	protected Uri[] getUris() {
		// String concatenation turns a null teamId into the literal text "null" in the path.
		return new Uri[]{
	    		Uri.parse("content://eu.albetia.provider/feeditem/null/" + teamId),
	    		Uri.parse("content://eu.albetia.provider/message/teammessage")
	    		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ListView lst = (ListView) findViewById (R.id.listViewTeamMessages);
		// Only the messages list is given this activity as its click listener here.
		lst.setOnItemClickListener(this);
		
		Analytics.getInstance().trackPageView("MyTeamActivity");
	}
	
	@Override
	protected void onResume() 
	{
		Analytics.getInstance().setCurrentPage("MyTeamActivity");
		super.onResume();
	}

	protected CursorAdapter[] cursorAdapters = null;
    @Override
    protected CursorAdapter[] getCursorAdapter() 
    {
    	// Built once and cached, so onItemClick can read cursorAdapters[1] directly; a list whose
    	// data is not loaded yet gets a null cursor.
    	if (cursorAdapters == null)
    	{
    		cursorAdapters =  new CursorAdapter[2];
    		cursorAdapters[0] = new NewsAdapter(this, this.getLoaded(0) ? this.getCursor()[0] : null);
    		cursorAdapters[1] = new MessagesAdapter(this, this.getLoaded(1) ? this.getCursor()[1] : null, true);
    	}
	    
	    return cursorAdapters;
    }
	
	    
	@Override
	protected void loadIntentExtras() 
	{
		// The team id from the starting intent, read by getUris.
		teamId = this.getIntent().getStringExtra("eu.albetia.teamid");
	}
	
	@Override
	protected List<String> getActionsToListenFor() 
	{
		List<String> actionsToListenFor = new ArrayList<String>();
		actionsToListenFor.add("eu.albetia.messages");
		actionsToListenFor.add("eu.albetia.feeditem");
		return actionsToListenFor;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.myteamnewstab;
	}

	@Override
	protected int[] getListIds() {
		return new int[] {R.id.listViewTeamNews, R.id.listViewTeamMessages};
	}




	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) 
	{
		// getListIndex turns the clicked view's id back into its list index.
		int listIndex = getListIndex(list.getId());
    	
		if (listIndex == 1)
    	{
    		// open message
    		Cursor cursor = cursorAdapters[1].getCursor();
    		// Moves the shared cursor to the clicked row before reading its columns.
    		cursor.moveToPosition(position);
	    	
	    	// Message ids are read as int and sent as an Integer extra, while feed ids below are
	    	// sent as strings.
	    	Integer messageId = cursor.getInt(cursor.getColumnIndex("id"));
	    	
	    	Intent intent = new Intent(this, MessageActivity.class);
	    	intent.putExtra("eu.albetia.messageid", messageId);
	    	// The flag is the string "true", not a boolean extra.
	    	intent.putExtra("eu.albetia.isteammessage", "true");
	    	startActivity(intent);
    		
    		
    		
    	}
    	else if (listIndex == 0)
    	{
    		// open news item
    		Cursor cursor = this.getCursorAdapter()[listIndex].getCursor();
    		cursor.moveToPosition(position);
	    	
    		String feedItemId = cursor.getString(cursor.getColumnIndex("id"));
    		String feedId = cursor.getString(cursor.getColumnIndex("feedid"));
	    	
	    	Intent intent = new Intent(this, MessageActivity.class);
	    	intent.putExtra("eu.albetia.feeditemid", feedItemId);
	    	intent.putExtra("eu.albetia.feedid", feedId);
	    	intent.putExtra("eu.albetia.feeditemtype", "team");
	    	startActivity(intent);
    	}
	}

	@Override
	public String getTitleForItem(int item) {
		String title = null;
    	switch (item) 
    	{
			case 0:
				title = this.getString(R.string.teamnews);
				break;
			case 1:
				title = this.getString(R.string.teammessages);
				break;
		}
    	
		// Null for any index other than 0 or 1.
		return title;
	}
	
	@Override
	protected int getIndexForMessage(Intent intent) {
		// Type 0 selects the news list; any other value, including -1 when the extra is missing,
		// selects messages.
		return intent.getIntExtra("eu.albetia.type", -1) == 0? 0 : 1;
	}

	@Override
	protected boolean isListExtendable(int index) {
		return true;
	}
	
}
