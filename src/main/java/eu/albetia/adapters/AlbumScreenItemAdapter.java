/*
 * Binds the cells of an album grid from a cursor into the albumscreenitem layout. Each part is
 * filled only when its column is present. The thumbnail address is built from thumburl with
 * ImageDownloader.generateUrl at a scaled size of 80, and a new ImageDownloader per bind loads it
 * into the cell. newView binds the freshly inflated cell at once.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.service.ImageDownloader;
import eu.albetia.tb.R;

/**
 * Grid cells of one album: the file's thumbnail, fetched through the thumb service, and a badge
 * with its comment count. The badge is hidden while there are no comments.
 */
public class AlbumScreenItemAdapter extends CursorAdapter {

	public AlbumScreenItemAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView thumbnail = (ImageView) view.findViewById(R.id.albumScreenItem);
		if (cursor.getColumnIndex("thumburl") != -1) {
			String thumbUrl = cursor.getString(cursor.getColumnIndex("thumburl"));
			if (thumbUrl != null) {
				// The arguments after the base address are name and value pairs; 80 passes through
				// ImageDownloader.scale for both width and height.
				String url = ImageDownloader.generateUrl("http://api.photoservice.example/media/thumb",
						"width", ImageDownloader.scale(context, "80"), "height", ImageDownloader.scale(context, "80"),
						"alpha", "1.0000", "url", thumbUrl);
				new ImageDownloader().download(url, thumbnail, context);
			} else {
				// Cleared so that a reused cell does not keep the previous file's picture.
				thumbnail.setImageDrawable(null);
			}
		}

		TextView badge = (TextView) view.findViewById(R.id.albumScreenItemBadge);
		if (cursor.getColumnIndex("commentcount") != -1) {
			int commentCount = cursor.getInt(cursor.getColumnIndex("commentcount"));
			badge.setText("" + commentCount);
			// INVISIBLE rather than GONE keeps the badge's space in the cell; a count of 0 or less
			// hides it.
			badge.setVisibility(commentCount > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.albumscreenitem, parent, false);
		bindView(v, context, cursor);
		return v;
	}
}
