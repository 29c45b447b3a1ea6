/*
 * Parses a comment list for one parent item, chosen by type and id, into Comment objects that each
 * carry the matching reference key. Persisting stores each comment and broadcasts the item count
 * taken from the list's itemcount attribute. It then notifies a content URI built from the type
 * and id, so observers of that item's comments are told of the change.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.albetia.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Comments extends SimpleResponse {
	
	public final static String VALUE_COMMENTS = "comments";
	
	public static final String VALUE_COMMENT = "comment";
	
	public static final String VALUE_ITEMCOUNT = "itemcount";

	/**
	 * The type code selects both the reference key set on each parsed comment and the URI notified
	 * on persist.
	 */
	public static final int TYPE_MESSAGECOMMENT = 0;

	public static final int TYPE_ALBUMITEMCOMMENT = 1;

	public static final int TYPE_FEEDITEMCOMMENT = 2;

	public static final int TYPE_EVENTITEMCOMMENT = 3;
	
	public final List<Comment> comments = new ArrayList<Comment>();
	
	protected int type = TYPE_MESSAGECOMMENT;
	
	/**
	 * For the message, album-item and event types this must be numeric, or Integer.parseInt throws
	 * NumberFormatException. Feed ids may be any text.
	 */
	protected String id = "0";
	
	
	public Comments(int type, String id) {
		super();
		this.type = type;
		this.id = id;
		this.closingTags.add(VALUE_COMMENTS);
		this.attributeMapping.put(VALUE_COMMENTS, new String[] {Comments.VALUE_ITEMCOUNT});
	}
	

	@Override
	public String[] getStringValues() {
		return null;
	}

	@Override
	public String[] getIntValues() {
		return new String[] {VALUE_ITEMCOUNT};
	}

	@Override
	public String[] getLongValues() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String generateUniqueId() {
		return null;
	}
	
	
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
		if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_COMMENT)) {
			Comment comment;
			// For example, type TYPE_ALBUMITEMCOMMENT with id 12 gives each comment album
			// reference 12. An unknown type leaves the comment without a reference.
			if(type == TYPE_MESSAGECOMMENT) {
				comment = new Comment(null, null, Integer.parseInt(id), null, null);
			} else if(type == TYPE_ALBUMITEMCOMMENT) {
				comment = new Comment(null, null, null, Integer.parseInt(id), null);
			} else if(type == TYPE_FEEDITEMCOMMENT) {
				comment = new Comment(null, id, null, null, null);
			} else if(type == TYPE_EVENTITEMCOMMENT) {
				comment = new Comment(null, null, null, null, Integer.parseInt(id));
			} else {
				comment = new Comment();
			}
			comment.getMessageFromXPP(xpp);
			comments.add(comment);
		}
		super.parseSpecific(xpp);
	}

	public Uri persist(Context ctx) {
		for(Comment comment:comments) {
			comment.persist(ctx);
		}
		eu.albetia.util.Log.v(this.getClass().getName(), "Comment count comments: " + cv.getAsInteger(VALUE_ITEMCOUNT));
		// The itemcount attribute must be present: a missing value makes getAsInteger return null,
		// and intValue then throws NullPointerException.
		if(cv.getAsInteger(VALUE_ITEMCOUNT).intValue() >= 0) {
			Intent i = new Intent("eu.albetia.comment");
			i.putExtra("eu.albetia.extra.itemcount", cv.getAsInteger(VALUE_ITEMCOUNT));
			ctx.sendBroadcast(i);
		}
		switch(type) {
			case TYPE_MESSAGECOMMENT:
				Uri uri = Uri.parse("content://eu.albetia.provider/comment/message/" + id);
				eu.albetia.util.Log.v(this.getClass().getName(), "Notifying " + uri);
				ctx.getContentResolver().notifyChange(uri, null);
				break;
			case TYPE_ALBUMITEMCOMMENT:
				uri = Uri.parse("content://eu.albetia.provider/comment/photo/" + id);
				eu.albetia.util.Log.v(this.getClass().getName(), "Notifying " + uri);
				ctx.getContentResolver().notifyChange(uri, null);
				break;
			case TYPE_EVENTITEMCOMMENT:
				uri = Uri.parse("content://eu.albetia.provider/comment/eventitem/" + id);
				eu.albetia.util.Log.v(this.getClass().getName(), "Notifying " + uri);
				ctx.getContentResolver().notifyChange(uri, null);
				break;
			case TYPE_FEEDITEMCOMMENT:
				try {
					uri = Uri.parse("content://eu.albetia.provider/comment/feeditem/" + URLEncoder.encode(id, "UTF-8").replace("/", "|@|").replace("?", "|§|"));
					eu.albetia.util.Log.v(this.getClass().getName(), "Notifying " + uri);
					ctx.getContentResolver().notifyChange(uri, null);
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
				}
				break;
		}
		
		
		// Returns null without calling super.persist. A type outside the four codes notifies
		// nothing.
		return null;
	}
	

}
