/*
 * Lists the players of one game, whose id comes from the launching intent and is built into the
 * provider URI. Broadcasts for the match-players action go to the base list activity.
 */
package eu.albetia.activities.logon;

import android.net.Uri;
import android.os.Bundle;
import android.widget.CursorAdapter;

import eu.albetia.adapters.GamePlayerAdapter;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class GamePlayersListActivity
		extends
			AlbetiaListActivity
{
	GamePlayerAdapter adapter = null;
	Integer gameId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("GamePlayersListActivity");
	}

	@Override
	protected void onResume()
	{
		Analytics.getInstance().setCurrentPage("GamePlayersListActivity");
		super.onResume();
	}

	@Override
	protected CursorAdapter getCursorAdapter()
	{
		if (adapter == null)
		{
			adapter = new GamePlayerAdapter(this, getCursor());
		}
		return adapter;
	}

	@Override
	protected void loadIntentExtras()
	{
		// A missing extra yields 0, so getUri then builds .../provider/player/0.
		gameId = getIntent().getIntExtra("eu.albetia.gameid", 0);

	}

	@Override
	protected List<String> getActionsToListenFor()
	{
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.matchplayers");
		return actions;
	}

	@Override
	protected Uri getUri()
	{
		return Uri.parse("content://eu.albetia.provider/player/" + gameId);
	}

	@Override
	protected int getEmptyViewId()
	{
		return R.id.empty_generic_view;
	}

	@Override
	protected int getLoadingViewId()
	{
		return R.id.loading_generic_view;
	}

}
