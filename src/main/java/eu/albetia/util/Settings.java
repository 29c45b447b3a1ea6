/*
 * Stores the signed-in session and the user's choices in the default SharedPreferences. Each value
 * has a static getter and setter keyed by the constants below. Language, league, and team getters
 * fall back to string resources when nothing is stored. Those fallbacks are not written back.
 * Setters save with commit, which writes synchronously.
 */
package eu.albetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.albetia.tb.R;

public class Settings {

	/**
	 * Preference keys; the data already saved on a device depends on them, so changing one loses
	 * that value.
	 */
	public static final String SESSIONID = "sessionid";
	public static final String LANGUAGEID = "languageid";
	public static final String LEAGUEID = "leagueid";
	public static final String TEAMID = "teamid";
	public static final String USERID = "userid";
	public static final String GUEST = "guest";

	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String FACEBOOKID = "facebookid"; 

	public static final String BASEURL = "https://api.sportsapp.example/";

	public static String getSessionId(Context ctx) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		// Null until a session id has been stored.
		return prefs.getString(SESSIONID, null);
	}

	public static void setSessionId(Context ctx, String sessionId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SESSIONID, sessionId);
		editor.commit();
	}

	public static String getLanguage(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		String lang = prefs.getString(LANGUAGEID, null);

		// With no stored language, the resource default is returned each time.
		if (lang == null) {
			lang = ctx.getString(R.string.language);
		}

		return lang;
	}

	public static void setLanguage(Context ctx, String languageId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LANGUAGEID, languageId);
		editor.commit();

	}

	public static String getTeamId(Context ctx) {

		String teamid;
		// The stored team counts only when the hasClubChoice resource is exactly "YES". Otherwise
		// the resource team id is always returned, whatever setTeamId stored.
		if (ctx.getString(R.string.hasClubChoice).equals("YES"))
		{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		 teamid = prefs.getString(TEAMID, null);

		if (teamid == null) {
			Log.v("Settings ", "teamid is null");
			teamid = ctx.getString(R.string.teamid);
		}
		}
		else
		{
			teamid = ctx.getString(R.string.teamid);
			
		}
		return teamid;
	}

	public static void setTeamId(Context ctx, String teamId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();

		// Passing null removes the key, so getTeamId falls back to the resource team again.
		if (teamId != null) {
			editor.putString(TEAMID, teamId);
		} else {
			editor.remove(TEAMID);
		}

		editor.commit();
	}

	public static String getLeagueId(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		String leagueid = prefs.getString(LEAGUEID, null);

		if (leagueid == null) {
			leagueid = ctx.getString(R.string.leagueid);
		}

		return leagueid;
	}

	public static void setLeagueId(Context ctx, String leagueId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();

		// Null removes the key, so getLeagueId returns the resource league.
		if (leagueId != null) {
			editor.putString(LEAGUEID, leagueId);
		} else {
			editor.remove(LEAGUEID);
		}

		editor.commit();
	}

	public static Integer getUserId(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		// Returns 0 when no user id is stored, including after setUserId(null), so callers never
		// get null.
		return prefs.getInt(USERID, 0);

	}

	public static void setUserId(Context ctx, Integer userId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();

		if (userId != null) {
			editor.putInt(USERID, userId);
		} else {
			editor.remove(USERID);
		}

		editor.commit();
	}
	
	public static boolean getIsGuest(Context ctx)
	{
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(ctx);
		// False when the flag has never been set.
		return prefs.getBoolean(GUEST, false);
	}
	
	public static void setIsGuest(Context ctx, boolean isGuest)
	{
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(ctx);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(GUEST, isGuest);
		editor.commit();
	}

}
