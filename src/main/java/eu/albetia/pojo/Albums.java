/*
 * Collects the albums of one user from a list response. On persist it stores each album and then
 * signals observers of that user's album URI.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Albums extends SimpleResponse {
	
	public final static String VALUE_ALBUMLIST = "albumlist";

	public final static String VALUE_ALBUM = "album";
	
	protected final List<Album> albums;
	
	protected Integer userId = null;
	
	public Albums(Integer userId) {
		super();
		this.userId = userId;
		albums = new ArrayList<Album>();
	}
	

	@Override
	public String[] getStringValues() {
		return null;
	}

	@Override
	public String[] getIntValues() {
		return null;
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
		// Every start tag that reaches here starts a new Album, which reads events up to its
		// closing album tag. The parent then sees the parser where that album stopped.
		if(xpp.getEventType() == XmlPullParser.START_TAG) {
			Album album = new Album(userId);
			album.getMessageFromXPP(xpp);
			albums.add(album);
		}
		super.parseSpecific(xpp);
	}
	
	public Uri persist(Context ctx) {
		for(Album album:albums) {
			album.persist(ctx);
		}
		// The notification comes after all inserts, so observers of this user's album URI are told
		// once the whole list is stored.
		ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/album/user/" + userId), null);
		return super.persist(ctx);
	}

}
