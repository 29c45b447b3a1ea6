/*
 * Binds comment rows from a cursor into the listitemcomment layout, filling each view only when
 * its column is present. The avatar is fetched by AvatarDownloader from the row's avatarid. The
 * time column goes through DateUtil.fromUnixString and then getHowLongAgo, so the row shows a
 * relative age rather than a date. newView binds the freshly inflated row at once.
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

import eu.albetia.service.AvatarDownloader;
import eu.albetia.tb.R;
import eu.albetia.util.DateUtil;

/**
 * Comment rows: the author's avatar and nick, the text, and how long ago it was written.
 */
public class CommentAdapter extends CursorAdapter {

	public CommentAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nick = (TextView) view.findViewById(R.id.textViewTitle);
		if (cursor.getColumnIndex("nick") != -1)
			nick.setText(cursor.getString(cursor.getColumnIndex("nick")));

		TextView content = (TextView) view.findViewById(R.id.textViewContent);
		if (cursor.getColumnIndex("content") != -1)
			content.setText(cursor.getString(cursor.getColumnIndex("content")));

		ImageView avatar = (ImageView) view.findViewById(R.id.imageViewProfilePicture);
		if (cursor.getColumnIndex("avatarid") != -1)
			new AvatarDownloader().download(cursor.getLong(cursor.getColumnIndex("avatarid")) + "", "60x60x4", context, avatar);

		TextView when = (TextView) view.findViewById(R.id.textViewTime);
		// "time" may be in seconds or in milliseconds; fromUnixString reads both.
		if (cursor.getColumnIndex("time") != -1)
			when.setText(DateUtil.getHowLongAgo(DateUtil.fromUnixString("" + cursor.getLong(cursor.getColumnIndex("time"))), context));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.listitemcomment, parent, false);
		bindView(v, context, cursor);
		return v;
	}
}
