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
import eu.albetia.util.Log;

public class NewsAdapter extends CursorAdapter {

	public NewsAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView newsTitle = (TextView) view.findViewById(R.id.textViewTitle);
		newsTitle.setText(cursor.getString(cursor.getColumnIndex("title")));

		ImageView newsImage = (ImageView) view.findViewById(R.id.imageViewNewsImage);

		
		
		// The count column is optional; without it, the comment counter is left as it is.
		int index = cursor.getColumnIndex("count");
		if (index != -1) {
			Integer commentCount = cursor.getInt(index);
			TextView comments = (TextView) view.findViewById(R.id.textViewCommentCount);
			comments.setText("" + commentCount);
		}

		if (!cursor.getString(cursor.getColumnIndex("image")).contains("http://")) {
			newsImage.setImageResource(R.drawable.newspapersmall);
		} else {
			// Width and height are the unit dimension rounded to whole pixels and then multiplied
			// by 100. For example, a unit of 1.5 rounds to 2 and gives 200. The source image
			// address is passed as the url parameter.
			String url = ImageDownloader.generateUrl("http://api.sportsfeed.example/media/thumb", "width", (Math.round(context.getResources().getDimension(R.dimen.unit)) * 100) + "", "height", (Math.round(context.getResources().getDimension(R.dimen.unit)) * 100) + "", "alpha", "1.0000", "url",
					cursor.getString(cursor.getColumnIndex("image")));

			
			
			// A new downloader is made on every bind; the loaded image goes into the row's own
			// ImageView.
			ImageDownloader downloader = new ImageDownloader();

			downloader.download(url, newsImage, context);

			Log.v(getClass().getName(), "Image URL: " + url);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listitemnews, parent, false);
		bindView(v, context, cursor);

		return v;
	}

}
