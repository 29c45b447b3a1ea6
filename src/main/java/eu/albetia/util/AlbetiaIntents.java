/*
 * Defines the string keys that this app's Intents are matched on (action names and extra keys)
 * plus a builder for error Intents. createErrorIntent turns either a thrown AlbetiaException or a
 * list of Error objects into an Intent with the caller's action, an error flag and a readable
 * description. For a list, each error id is looked up for a string resource, with the error's own
 * description as the fallback. A refused stored session also fires a separate ACTION_LOGMEIN
 * broadcast while the Intent is being built. The returned Intent itself is not sent here.
 */
package eu.albetia.util;

import android.content.Context;
import android.content.Intent;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Error;

import java.util.Iterator;
import java.util.List;

/**
 * Holds only static constants and one static method, with no instance state, so nothing needs to
 * be created or set up before use.
 */
public class AlbetiaIntents {

    /**
     * Senders and receivers match actions by exact string, so each value must stay unique and
     * unchanged once in use; the mixed eu.albetia. and eu.albetia.action. prefixes are part of the
     * values and cannot be made uniform without changing every filter that uses them.
     */
    public static final String ACTION_REGISTRATION_ERROR = "eu.albetia.registrationerror";

    public static final String ACTION_LOGIN = "eu.albetia.login";
    public static final String ACTION_FORGOTPASSWORD = "eu.albetia.forgotpassword";
    public static final String ACTION_LOGOUT = "eu.albetia.logout";
    public static final String ACTION_SIGNUP = "eu.albetia.signup";
    public static final String ACTION_FACEBOOKLOGIN = "eu.albetia.action.facebooklogin";

    public static final String ACTION_HIDENOTIFICATION = "eu.albetia.hidenotification";
    public static final String ACTION_HIDENOTIFICATIONS = "eu.albetia.hidenotifications";

    /**
     * The action of an error Intent comes from the caller of createErrorIntent, so these or any
     * other action string can be passed to it.
     */
    public static final String ACTION_LOGIN_ERROR = "eu.albetia.loginerror";
    public static final String ACTION_FORGOTPASSWORD_ERROR = "eu.albetia.forgotpassworderror";
    public static final String ACTION_LOGOUT_ERROR = "eu.albetia.logouterror";
    public static final String ACTION_CHANGEPASSWORD_ERROR = "eu.albetia.changepassworderror";

    public static final String ACTION_COMMENT = "eu.albetia.comment";
    public static final String ACTION_COMMENTALBUMITEM = "eu.albetia.action.commentalbumitem";
    public static final String ACTION_DELETEMESSAGE = "eu.albetia.action.deletemessage";
    public static final String ACTION_DELETEALBUMITEM = "eu.albetia.action.deletealbumitem";
    public static final String ACTION_DELETEALBUM = "eu.albetia.action.deletealbum";
    public static final String ACTION_GETALBUMFILELIST = "eu.albetia.action.getalbumfilelist";
    public static final String ACTION_SETALBUMTHUMB = "eu.albetia.action.setalbumthumb";
    public static final String ACTION_GETALBUMS = "eu.albetia.action.getalbums";
    public static final String ACTION_CREATEALBUM = "eu.albetia.action.createalbum";
    public static final String ACTION_UPDATEALBUM = "eu.albetia.action.updatealbum";
    public static final String ACTION_UPDATEALBUMITEM = "eu.albetia.action.updatealbumitem";
    public static final String ACTION_FEEDITEM = "eu.albetia.feeditem";

    public static final String ACTION_SEARCH = "eu.albetia.action.search";
    public static final String ACTION_SENDMESSAGE = "eu.albetia.sendmessage";
    public static final String ACTION_FRIENDLIST = "eu.albetia.friendlist";
    public static final String ACTION_PROFILESTATUS = "eu.albetia.profilestatus";
    public static final String ACTION_EMAILEXISTS = "eu.albetia.action.emailexists";

    public static final String ACTION_INVITEFRIEND = "eu.albetia.action.invitefriend";
    public static final String ACTION_INVITEFRIENDVIASMS = "eu.albetia.action.invitefriendviasms";
    public static final String ACTION_RELOADPROFILE = "eu.albetia.action.reloadprofile";
    public static final String ACTION_LOADPHOTO = "eu.albetia.action.loadphoto";
    public static final String ACTION_UPDATE_TEAM = "eu.albetia.action.updateteam";
    public static final String ACTION_UPDATE_LEAGUE = "eu.albetia.action.updateleague";
    public static final String ACTION_UPDATE_SUBLEAGUE = "eu.albetia.action.updatesubleague";
    public static final String ACTION_RESENDMAIL = "eu.albetia.action.resendmail";
    public static final String ACTION_GETTEAMS = "eu.albetia.action.getteams";
    /**
     * The value is sendsms although the name says SENDSMSES; receivers see only the value.
     */
    public static final String ACTION_SENDSMSES = "eu.albetia.action.sendsms";
    public static final String ACTION_LEAGUESETTINGSLIST = "eu.albetia.action.leaguesettingslist";
    public static final String ACTION_EMAILSETTINGSLIST = "eu.albetia.action.emailsettingslist";

    public static final String ACTION_DOINVITEFRIEND = "eu.albetia.action.doinvitefriend";
    public static final String ACTION_REQUESTSCHANGED = "eu.albetia.action.requestschanged";

    public static final String ACTION_LEAGUES = "eu.albetia.leagues";
    public static final String ACTION_LEAGUETABLE = "eu.albetia.leaguetable";
    public static final String ACTION_LEAGUEROUND = "eu.albetia.leagueround";
    public static final String ACTION_LEAGUEMATCHLIST = "eu.albetia.leaguematchlist";
    public static final String ACTION_TEAMMATCHLIST = "eu.albetia.teammatchlist";
    public static final String ACTION_TEAMPLAYERLIST = "eu.albetia.teamplayerlist";
    public static final String ACTION_GAME = "eu.albetia.game";
    public static final String ACTION_MESSAGE = "eu.albetia.message";
    public static final String ACTION_MESSAGES = "eu.albetia.messages";
    public static final String ACTION_NOTIFICATIONS = "eu.albetia.notifications";
    public static final String ACTION_REFRESH = "eu.albetia.action.refresh";
    public static final String ACTION_POST = "eu.albetia.post";
    public static final String ACTION_FRIENDSUGGESTED = "eu.albetia.friendsuggested";
    public static final String ACTION_FRIENDREQUESTS = "eu.albetia.friendrequests";
    public static final String ACTION_PROFILE = "eu.albetia.profile";
    public static final String ACTION_SERVICESTARTED = "eu.albetia.action.service.started";
    public static final String ACTION_LIVEGAME = "eu.albetia.livegame";
    public static final String ACTION_MATCHPLAYERS = "eu.albetia.matchplayers";
    public static final String ACTION_FRIENDLISTFROMNOTIF = "eu.albetia.friendlistfromnotif";
    /**
     * createErrorIntent broadcasts this action when the server reports auth.session.invalid while
     * a session id is stored.
     */
    public static final String ACTION_LOGMEIN = "eu.albetia.logmein";

    public static final String ACTION_UPLOADMEDIA = "eu.albetia.action.uploadmedia";
    public static final String ACTION_UPLOADAVATAR = "eu.albetia.action.uploadavatar";



    /**
     * Unlike its neighbours, its name carries no ACTION_ or EXTRA_ prefix, though the value
     * follows the same eu.albetia. scheme.
     */
    public static final String FACEBOOK_NOT_EXISTS = "eu.albetia.facebooknotexists";

    /**
     * Extras are read back by exact key, so the code that writes an extra and the code that reads
     * it must use the same constant.
     */
    public static final String EXTRA_TITLE = "eu.albetia.title";
    /**
     * The value says photodescription while the name is the general EXTRA_DESCRIPTION; only the
     * value travels in the Intent.
     */
    public static final String EXTRA_DESCRIPTION = "eu.albetia.photodescription";
    public static final String EXTRA_SELECTED_URI = "eu.albetia.extra.selectedUri";
    public static final String EXTRA_TYPE = "eu.albetia.type";
    public static final String EXTRA_POSTTYPE = "eu.albetia.posttype";
    public static final String EXTRA_GENDER = "eu.albetia.gender";
    public static final String EXTRA_INAPPMODE = "eu.albetia.inappmode";
    public static final String EXTRA_FILTER = "eu.albetia.extra.filter";
    public static final String EXTRA_DISABLEWINDOWFEATURES = "eu.albetia.disablewindowfeatures";
    public static final String EXTRA_AVATARID = "eu.albetia.extra.avatarid";
    /**
     * createErrorIntent always stores true under this key, whichever branch builds the
     * description.
     */
    public static final String EXTRA_ERROR = "eu.albetia.error";

	/**
	 * Filled by createErrorIntent with either the exception message or one line per listed error.
	 */
	public static final String EXTRA_ERROR_DESCRIPTION = "eu.albetia.error.description";
    public static final String EXTRA_EMAIL = "eu.albetia.email";
    public static final String EXTRA_NAME = "eu.albetia.name";
    public static final String EXTRA_FIRSTNAME = "eu.albetia.firstname";
    public static final String EXTRA_LASTNAME = "eu.albetia.lastname";
    public static final String EXTRA_DOREQUEST = "eu.albetia.extra.dorequest";
    public static final String EXTRA_ALBUMID = "eu.albetia.albumid";
    public static final String EXTRA_PHOTOID = "eu.albetia.photoid";
    public static final String EXTRA_EVENTID = "eu.albetia.extra.eventid";
    public static final String EXTRA_FROM_CAMERA = "eu.albetia.extra.fromcamera";

    public static final String EXTRA_USER_ID = "eu.albetia.userid";
    public static final String EXTRA_USER_NICK = "eu.albetia.usernick";

    public static final String EXTRA_FACEBOOKID = "eu.albetia.facebookid";
    public static final String EXTRA_NEEDSPASSWORD = "eu.albetia.needspassword";
    public static final String EXTRA_PENDINGREQUESTS = "eu.albetia.pendingrequests";
    public static final String EXTRA_MESSAGEID = "eu.albetia.messageid";
    public static final String EXTRA_SESSION_ID = "eu.albetia.sessionid";
    public static final String EXTRA_CONTENT = "eu.albetia.extra.content";
    public static final String EXTRA_FACEBOOKTOKEN = "eu.albetia.facebooktoken";

    public static final String EXTRA_MESSAGE_TYPE = "eu.albetia.messagetype";
    public static final String EXTRA_ISFEEDITEM = "eu.albetia.isfeeditem";
    public static final String EXTRA_ISTEAMMESSAGE = "eu.albetia.isteammessage";
    public static final String EXTRA_ISGUEST = "eu.albetia.isguest";
    public static final String EXTRA_FEEDID = "eu.albetia.feedid";
    public static final String EXTRA_FEEDITEMID = "eu.albetia.feeditemid";
    public static final String EXTRA_LEAGUEID = "eu.albetia.leagueid";
    public static final String EXTRA_ROUNDID = "eu.albetia.extra.roundid";
    public static final String EXTRA_GAMEID = "eu.albetia.gameid";
    public static final String EXTRA_FEEDITEMTYPE = "eu.albetia.feeditemtype";
    public static final String EXTRA_NEXT_ROUNDID = "eu.albetia.extra.nextroundid";
    public static final String EXTRA_PREVIOUS_ROUNDID = "eu.albetia.extra.previousroundid";
    public static final String EXTRA_PLAYERID = "eu.albetia.playerid";
    public static final String EXTRA_TEAMID = "eu.albetia.teamid";
    public static final String EXTRA_JUMPTOCOMMENTS = "eu.albetia.jumptocomments";
    public static final String EXTRA_PAGE = "eu.albetia.extra.page";
    public static final String EXTRA_ITEMCOUNT = "eu.albetia.extra.itemcount";
    public static final String EXTRA_NOTIFICATION_ID = "eu.albetia.notificationid";

    public static final String EXTRA_THUMBURL = "eu.albetia.extra.thumburl";

    /**
     * When te is non-null, its message is the whole description and the list is never read. When
     * te is null, the list supplies one line per error. For example, a list holding an error whose
     * id maps to a resource with text "Wrong password" and an unmapped error with description "Try
     * later" gives "Wrong password\nTry later\n".
     */
    public static Intent createErrorIntent(String action, AlbetiaException te, List<Error> exceptions, Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Set before choosing a branch, so both kinds of input carry the flag.
        intent.putExtra(EXTRA_ERROR, true);
        if (te == null) {
            StringBuilder sb = new StringBuilder();
            // Lines are appended in list order, each followed by a newline, so the text ends with
            // one; an empty list gives an empty description.
            for (Iterator<Error> i = exceptions.iterator(); i.hasNext();) {
                Error error = i.next();
                // The id read here drives both the resource lookup and the session check below.
                String id = error.getCv().getAsString("id");
                String message=null;
                Integer errResId = 0;
                //Get mapped string resource for the error id
                errResId = error.errorMessageMapping.get(id);
                // A stored session that the server refuses has ended: AlbetiaHome logs in again with
                // the stored e-mail and password. A guest has no session to lose and keeps the server's text.
                if ("auth.session.invalid".equals(id)) {
                    // This check runs after the lookup, so for a guest with no stored session it
                    // overrides even a mapped resource and the server's own description is shown.
                    if (Settings.getSessionId(context) == null) {
                        errResId = null;
                    } else {
                        // Sent once for every matching error in the list, before the caller
                        // receives the error Intent, so a list with two such errors broadcasts
                        // twice.
                        context.sendBroadcast(new Intent(ACTION_LOGMEIN));
                    }
                }
                // A null id from the lookup, or one cleared by the session check, means no
                // resource exists, so the text comes from the error itself.
                if (errResId != null) {
                    message = context.getString(errResId);
                } else {
                    //Fall back to the error's own description
                    message = error.getCv().getAsString("description");
                }
                // A null message is appended as the text "null" by StringBuilder.
                sb.append(message).append("\n");
            }
            intent.putExtra(EXTRA_ERROR_DESCRIPTION, sb.toString());
        } else {
            // Whatever the exception's getMessage returns, including null, is stored as is.
            intent.putExtra(EXTRA_ERROR_DESCRIPTION, te.getMessage());
        }

        // The caller decides how to deliver the Intent; building it sends only the possible
        // ACTION_LOGMEIN broadcast.
        return intent;
    }
}
