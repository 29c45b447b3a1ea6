/*
 * Gathers the file elements of an album response into File objects tagged with the album id and
 * saves them. parseSpecific creates a File for each file start tag, lets it parse itself, and then
 * passes the event to SimpleResponse. persist saves each file, notifies the album URI and returns
 * the superclass result. The response has no values or table of its own, so its key lists, name
 * and unique id are all null.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POJO voor de files van een album
 */
public class Files extends SimpleResponse {


    /**
     * data
     */
    public static final String VALUE_FILES = "files";
    public static final String VALUE_FILE = "file";


	/**
	 * Filled in document order by parseSpecific.
	 */
	public final List<File> files = new ArrayList<File>();


	/**
	 * Passed to every File and used in the album notification URI.
	 */
	protected final Integer albumId;

	/**
	 * @param albumId the album the files belong to
	 */
	public Files(Integer albumId) {
		super();
		this.albumId = albumId;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getStringValues() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getIntValues() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getLongValues() {
		return null;
	}


    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
         return null; // no SQL mapping here
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String generateUniqueId() {
        return null;
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (xpp.getEventType() == XmlPullParser.START_TAG) {
            if (xpp.getName().equals(File.VALUE_FILE)) {
                File file = new File(albumId);
                // The File reads the rest of its element from the parser itself.
                file.getMessageFromXPP(xpp);
                files.add(file);
            }
        }
        // Every event, not just file tags, also goes to SimpleResponse.
        super.parseSpecific(xpp);
    }

	@Override
	public Uri persist(Context ctx) {
		for (File a: files) {
			a.persist(ctx);
		}
        Log.v(this.getClass().getName(), "Notifying URI: " + Uri.parse("content://eu.albetia.provider/album/" + albumId));
		// Sent once, after all files are saved, so observers of album 42 see ".../album/42" change
		// only when the whole list is stored.
		ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/album/" + albumId), null);

		return super.persist(ctx);
	}


}
