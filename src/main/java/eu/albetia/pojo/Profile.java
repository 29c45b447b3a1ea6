/*
 * Holds one user profile parsed from a profile, from_profile or sender element, together with
 * values describing how the profile was reached. Every constructor chains back to the
 * three-argument form. That form registers all three wrapper tags as closing tags with id and
 * visibility attributes, and stores the origin arguments with fixed placeholders for nulls.
 * generateUniqueId hashes id, origin friend, search value and request flag together.
 * setUniqueMaker defaults online to "false" before handing on to the base.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.Log;
import eu.albetia.util.MD5;

import java.util.ArrayList;
import java.util.List;

public class Profile extends ContentValuesBasedPojo {

	public static final String SQL_TABLE_PROFILE = "profile";
	
	public static final String VISIBILITY_PUBLIC = "public";
	public static final String VISIBILITY_FRIEND = "friend";
	public static final String VISIBILITY_PRIVATE = "private";
	public static final String VISIBILITY_OWN = "own";
	public static final String VISIBILITY_MINIMAL = "minimal";
	public static final String VISIBILITY_FULL = "full";
	
    public static final String VALUE_PROFILE = "profile";
    public static final String VALUE_ID = "id";
    public static final String VALUE_VISIBILITY = "visibility";
    public static final String VALUE_EMAIL = "email";
    public static final String VALUE_CREATED = "created";
    public static final String VALUE_AVATARID = "avatarid";
    public static final String VALUE_FIRSTNAME = "firstname";
    public static final String VALUE_LASTNAME = "lastname";
    public static final String VALUE_BIRTHDAY = "birthday";
    public static final String VALUE_MEMBERCARD = "membercard";
    public static final String VALUE_MEMBERCARDOPTIONAL = "membercardoptional";
    public static final String VALUE_NICK = "nick";
    public static final String VALUE_LANGUAGE = "language";
    public static final String VALUE_DESCRIPTION = "description";
    public static final String VALUE_GENDER = "gender";
	public static final String VALUE_FROM_FRIEND = "from_friend";
    public static final String VALUE_FROM_SEARCH = "from_search";
	public static final String VALUE_ISFRIEND = "isfriend";
	public static final String VALUE_REQUEST = "request";
	public static final String VALUE_MESSAGE = "message";
	public static final String VALUE_TIME = "time";
	public static final String VALUE_FROM_NOTIFICATIONID = "from_notificationid";
	public static final String VALUE_ISSENTFRIENDREQUEST = "issentfriendrequest";
	public static final String VALUE_ONLINE = "online";
	public static final String VALUE_MOBILEPHONE = "mobilephone";
	public static final String VALUE_TEAM = "team";
	public static final String VALUE_FROM_SUGGESTED = "from_suggested";

	public static final String VALUE_SENDER = "sender";
	public static final String VALUE_FROMPROFILE = "from_profile";
	public static final String VALUE_RECIPIENTS = "recipients";
	public static final String VALUE_PROFILEVISIBILITY = "profilevisibility";
	public static final String VALUE_LAST_ONLINE = "last_online";
	
	public static final String VALUE_SUGGESTEDFRIENDID = "sugfriendid";
	public static final String VALUE_SUGGESTEDFRIENDINCOMMON = "sugfriendincommon";
	public static final String VALUE_SUGGESTEDFRIENDTYPE = "sugfriendtype";
	
	public Message message;
	public Status status;
	/**
	 * Created empty. Nothing in this class adds teams to it or sets message or status.
	 */
	public final List<Team> teams = new ArrayList<Team>();
	
	public static final String[] stringValues = {VALUE_EMAIL, VALUE_VISIBILITY, VALUE_NICK, VALUE_FIRSTNAME, VALUE_LASTNAME, VALUE_LANGUAGE, VALUE_DESCRIPTION, 
		                                         VALUE_GENDER, VALUE_ISFRIEND, VALUE_REQUEST, VALUE_ISSENTFRIENDREQUEST, VALUE_FROM_SEARCH, VALUE_ONLINE,  VALUE_MESSAGE, VALUE_MOBILEPHONE, VALUE_TEAM, 
		                                         VALUE_FROM_SUGGESTED, VALUE_FROM_FRIEND, VALUE_SUGGESTEDFRIENDID, VALUE_SUGGESTEDFRIENDINCOMMON, VALUE_SUGGESTEDFRIENDTYPE};
	public static final String[] intValues = {VALUE_ID, VALUE_AVATARID, VALUE_MEMBERCARD, VALUE_MEMBERCARDOPTIONAL, VALUE_FROM_NOTIFICATIONID};
	public static final String[] longValues = {VALUE_BIRTHDAY, VALUE_CREATED, VALUE_TIME, VALUE_LAST_ONLINE};

    @Override
	public String[] getStringValues() {
		return stringValues;
	}

	@Override
	public String[] getIntValues() {
		return intValues;
	}
	
	@Override
	public String[] getLongValues() {
		return longValues;
	}
	
	public Profile(Integer fromFriend, String fromSearch, Boolean issentfriendrequest) {
		super();

		// id and visibility are read from any of the three wrapper tags, request from isfriend,
		// and time from message.
		attributeMapping.put(VALUE_PROFILE, new String[] {VALUE_ID, VALUE_VISIBILITY});
		attributeMapping.put(VALUE_FROMPROFILE, new String[] {VALUE_ID, VALUE_VISIBILITY});
		attributeMapping.put(VALUE_SENDER, new String[] {VALUE_ID, VALUE_VISIBILITY});
		attributeMapping.put(VALUE_ISFRIEND, new String[] {VALUE_REQUEST});
		attributeMapping.put(VALUE_MESSAGE, new String[] {VALUE_TIME});
		closingTags.add(VALUE_PROFILE);
		closingTags.add(VALUE_FROMPROFILE);
		closingTags.add(VALUE_SENDER);
		
		// A missing fromFriend becomes -1 and a missing fromSearch becomes the text "null", so
		// generateUniqueId finds a value for both after construction.
		if (fromFriend!=null)cv.put(VALUE_FROM_FRIEND, fromFriend);
		else cv.put(VALUE_FROM_FRIEND, -1);
		
		if (fromSearch!=null)cv.put(VALUE_FROM_SEARCH, fromSearch);
		else cv.put(VALUE_FROM_SEARCH, "null");
		
		// issentfriendrequest is stored as "true" or "false" only when given. When it is null the
		// key stays absent, and generateUniqueId appends "null" for it.
		if (issentfriendrequest!=null) {			
			cv.put(VALUE_ISSENTFRIENDREQUEST, issentfriendrequest ? "true" : "false");
		}
		
	}

	/**
	 * Adds the suggestion origin, storing the text "null" when none is given.
	 */
	public Profile(Integer fromFriend, String fromSearch, Boolean issentfriendrequest, String fromSuggested) {
		this(fromFriend,fromSearch,issentfriendrequest);
		
		if (fromSuggested!=null)cv.put(VALUE_FROM_SUGGESTED, fromSuggested);
		else cv.put(VALUE_FROM_SUGGESTED, "null");
	}
	
	/**
	 * Suggested-friend details each default to the text "null". None of them takes part in
	 * generateUniqueId, so two profiles differing only here hash alike.
	 */
	public Profile(Integer fromFriend, String fromSearch, Boolean issentfriendrequest, String fromSuggested, String sugFriendId,  String sugFriendIdInCommon, String sugFriendIdType) {
		this(fromFriend,fromSearch,issentfriendrequest,fromSuggested);
		
		if (sugFriendId!=null)cv.put(VALUE_SUGGESTEDFRIENDID, sugFriendId);
		else cv.put(VALUE_SUGGESTEDFRIENDID, "null");
		
		if (sugFriendIdInCommon!=null)cv.put(VALUE_SUGGESTEDFRIENDINCOMMON, sugFriendIdInCommon);
		else cv.put(VALUE_SUGGESTEDFRIENDINCOMMON, "null");
		
		if (sugFriendIdType!=null)cv.put(VALUE_SUGGESTEDFRIENDTYPE, sugFriendIdType);
		else cv.put(VALUE_SUGGESTEDFRIENDTYPE, "null");
		
	}
	
	public Profile(Integer fromFriend, String fromSearch, Boolean issentfriendrequest, Integer notificationId) {
		this(fromFriend,fromSearch,issentfriendrequest);
		
		// A notification id of null or -1 counts as none, and the key is left out. The null check
		// runs first, so the comparison with -1 never unboxes null.
		if (notificationId != null && notificationId != -1) cv.put(VALUE_FROM_NOTIFICATIONID, notificationId);
	}
	
	@Override
	public String getName() {
		return VALUE_PROFILE;
	}

	@Override
	public String generateUniqueId() {
		Integer temp = cv.getAsInteger(VALUE_ID);
		if (temp==null) temp = 0;
		Integer temp2 = cv.getAsInteger(VALUE_FROM_FRIEND);
		if (temp2==null) temp2=0;
		String temp3 = cv.getAsString(VALUE_FROM_SEARCH);
		String temp4 = cv.getAsString(VALUE_ISSENTFRIENDREQUEST);
		
		Log.v(getClass().getName(), ""+temp+temp2+temp3+temp4);
		// The parts are joined with no separator. For example, id 12, fromFriend -1, fromSearch
		// "null" and no request flag give "12-1nullnull". A missing id or fromFriend contributes
		// 0.
		return MD5.md5(""+temp+temp2+temp3+temp4);
	}
	
	@Override
	public void setUniqueMaker() {
		String temp = cv.getAsString(VALUE_ONLINE);
		// An online value that is missing or only whitespace is set to "false" before the base
		// method runs, so the base sees the default rather than an empty value.
		if (temp == null || temp.trim().length()==0) {
			cv.put(VALUE_ONLINE, "false");
		}
		super.setUniqueMaker();
	}
	
	@Override
	public Uri persist(Context context) {
		return super.persist(context);
	}

}
