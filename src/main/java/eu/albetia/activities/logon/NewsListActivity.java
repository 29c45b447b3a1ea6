/*
 * News screen built on AlbetiaMultipleListActivity. Members get two feed lists, one for the league
 * (leagueId, team "null") and one for the team (teamId); guests get only the league list id, and
 * both URIs are the same league query with the language setting appended. onCreate also moves a
 * guest to the next page of viewFlipper and disables the left and right buttons.
 * Settings.getIsGuest is read afresh in getUris, getListIds and onItemClick, so each of them
 * branches on the current setting. A click opens MessageActivity with the row's feed item id, feed
 * id and a league or team type.
 */
package eu.albetia.activities.logon;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;

import eu.albetia.adapters.NewsAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Settings;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends AlbetiaMultipleListActivity
{

    protected String teamId = null;
    protected String leagueId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which is where viewFlipper is used here after being set up.
        if (Settings.getIsGuest(getBaseContext()))
        {
            viewFlipper.showNext();
            final ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
            buttonLeft.setEnabled(false);
            final ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
            buttonRight.setEnabled(false);
        }

        Analytics.getInstance().trackPageView("NewsListActivity");
    }

    @Override
    protected void onResume()
    {
        Analytics.getInstance().setCurrentPage("NewsListActivity");
        super.onResume();
    }

    @Override
    protected Uri[] getUris()
    {
        Uri[] uris;

        // Members: index 0 is the league feed, index 1 the team feed.
        if (!Settings.getIsGuest(getBaseContext()))
        {
            Log.v(this.getClass().getName(), "eigenlijke uris (2)");

            uris = new Uri[]
                            {
                                    Uri.parse("content://eu.albetia.provider/feeditem/" + this.leagueId + "/null"),
                                    Uri.parse("content://eu.albetia.provider/feeditem/null/" + this.teamId)
                            };
        }
        else
        {
            Log.v(this.getClass().getName(), "alternatieve uris (1)");
            // Guests: two identical entries, so the array keeps two elements while getListIds
            // returns only one.
            uris = new Uri[]
                            {

                                    Uri.parse("content://eu.albetia.provider/feeditem/" + this.leagueId + "/null/" + Settings.getLanguage(getBaseContext())),
                                    Uri.parse("content://eu.albetia.provider/feeditem/" + this.leagueId + "/null/" + Settings.getLanguage(getBaseContext()))
                            };
        }

        return uris;
    }

    protected CursorAdapter[] cursorAdapter = null;

    @Override
    protected CursorAdapter[] getCursorAdapter()
    {

        // Built once and reused; both slots hold a NewsAdapter, with a null cursor for any index
        // not yet loaded, whether or not the user is a guest.
        if (cursorAdapter == null)
        {
            Log.v(this.getClass().getName(), "eigenlijke cursorAdapter (2)");

            cursorAdapter = new CursorAdapter[2];

            cursorAdapter[0] = new NewsAdapter(this, this.getLoaded(0) ? this.getCursor()[0] : null);
            cursorAdapter[1] = new NewsAdapter(this, this.getLoaded(1) ? this.getCursor()[1] : null);
        }

        return cursorAdapter;
    }

    @Override
    protected void loadIntentExtras()
    {
        teamId = this.getIntent().getStringExtra("eu.albetia.teamid");
        // Both ids come from the starting intent and are read by getUris.
        leagueId = this.getIntent().getStringExtra("eu.albetia.leagueid");
    }

    @Override
    protected List<String> getActionsToListenFor()
    {
        List<String> actions = new ArrayList<String>();
        actions.add("eu.albetia.feeditem");
        return actions;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.dashboardnewstab;
    }

    @Override
    protected int[] getListIds()
    {
        int[] listIds;
        // Members get two list ids; guests get only the league news list, so a guest's single list
        // is index 0.
        if (!Settings.getIsGuest(getBaseContext()))
        {
            Log.v(this.getClass().getName(), "eigenlijke cursorAdapter (2)");

            int[] ii =
                        {
                                R.id.listViewTeamNews,
                                R.id.listViewLeagueNews
                        };
            listIds = ii;
        }
        else
        {
            Log.v(this.getClass().getName(), "alt cursorAdapter (1)");

            int[] ii =
                        {
                                R.id.listViewLeagueNews
                        };
            listIds = ii;
        }

        return listIds;
    }

    @Override
    public String getTitleForItem(int item)
    {
        String title = null;
        // Index 0 is titled league news and index 1 team news; any other index gives null.
        switch (item)
        {
            case 0:
                title = this.getString(R.string.leaguenews);
                break;
            case 1:
                title = this.getString(R.string.teamnews);
                break;
        }

        return title;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id)
    {
        int listIndex = getListIndex(list.getId());

        // Uses the cached adapter array and moves its cursor to the clicked row before reading
        // columns.
        Cursor cursor = getCursorAdapter()[listIndex].getCursor();
        cursor.moveToPosition(position);

        // Both ids are read as strings and passed on as string extras.
        String feedItemId = cursor.getString(cursor.getColumnIndex("id"));
        String feedId = cursor.getString(cursor.getColumnIndex("feedid"));

        Log.v(this.getClass().getName(), "feeditemid" + feedItemId);

        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("eu.albetia.feeditemid", feedItemId);
        intent.putExtra("eu.albetia.feedid", feedId);
        // For members, index 0 (the league feed of getUris) is opened as a league item and index 1
        // as a team item. A guest's single list is always league.
        if (!Settings.getIsGuest(getBaseContext()))
        {
            intent.putExtra("eu.albetia.feeditemtype", listIndex == 0 ? "league" : "team");
        }
        else
        {
            intent.putExtra("eu.albetia.feeditemtype", "league");
        }
        startActivity(intent);
    }

    @Override
    protected int getIndexForMessage(Intent intent)
    {
        // The reverse of MyTeamNewsActivity: type 0 maps to index 1, any other value, including -1
        // when the extra is missing, maps to index 0.
        return intent.getIntExtra("eu.albetia.type", -1) == 0 ? 1 : 0;
    }

    @Override
    protected int getEmptyViewId()
    {
        // View ids the base class uses for the empty and loading states of this layout.
        return R.id.empty_dashboardnews_view;
    }

    @Override
    protected int getLoadingViewId()
    {
        return R.id.loading_dashboardnews_view;
    }

    @Override
    protected boolean isListExtendable(int index)
    {
        // Every index reports true, so each list here is extendable.
        return true;
    }
}
