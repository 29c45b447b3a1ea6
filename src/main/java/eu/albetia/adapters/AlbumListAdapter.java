/*
 * Binds album rows from a cursor into the listitemalbums layout, filling each view only when the
 * cursor has its column, so projections that leave some columns out still work. The thumbnail
 * address is built from the row's thumburl with ImageDownloader.generateUrl, and a new
 * ImageDownloader loads it on each bind. newView binds the freshly inflated view at once.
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
 * Album rows: name (R.string.noname when it has none), number of files and a thumbnail fetched
 * through the thumb service. An album without "thumburl" shows no thumbnail.
 */
public class AlbumListAdapter extends CursorAdapter {

	public AlbumListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.textViewAlbumTitle);
		// When the column is missing, the view keeps whatever it showed before, which for a
		// recycled row is another album's value.
		if (cursor.getColumnIndex("name") != -1) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			title.setText(name == null ? context.getString(R.string.noname) : name);
		}

		TextView count = (TextView) view.findViewById(R.id.textViewAlbumCount);
		if (cursor.getColumnIndex("filecount") != -1)
			count.setText("" + cursor.getInt(cursor.getColumnIndex("filecount")));

		ImageView thumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
		if (cursor.getColumnIndex("thumburl") != -1) {
			String thumbUrl = cursor.getString(cursor.getColumnIndex("thumburl"));
			if (thumbUrl != null) {
				// The arguments after the base address are name and value pairs in turn; the size
				// 65 passes through ImageDownloader.scale with the context before it is used as
				// width and height.
				String url = ImageDownloader.generateUrl("http://api.photoservice.example/media/thumb",
						"width", ImageDownloader.scale(context, "65"), "height", ImageDownloader.scale(context, "65"),
						"alpha", "1.0000", "url", thumbUrl);
				new ImageDownloader().download(url, thumbnail, context);
			} else {
				// Cleared so that a recycled view does not keep the previous album's image.
				thumbnail.setImageDrawable(null);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.listitemalbums, parent, false);
		bindView(v, context, cursor);
		return v;
	}
}
