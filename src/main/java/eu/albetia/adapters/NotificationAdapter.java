/*
 * Binds notification rows with a headline formatted from a per-type string resource, optional
 * content text, bold styling for unread rows, the sender's avatar and a relative time. The type
 * column starts at 1 and indexes Notification.notificationDescription after one is subtracted.
 * Type 15 picks between two formats based on the numberofnewfriends column.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.pojo.Notification;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.tb.R;
import eu.albetia.util.DateUtil;
import eu.albetia.util.Log;

public class NotificationAdapter extends CursorAdapter {

	public NotificationAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ImageView imageView = (ImageView) view.findViewById(R.id.imageViewProfilePicture);
		TextView friendNameView = (TextView) view.findViewById(R.id.textViewFriendName);
		TextView contentView = (TextView) view.findViewById(R.id.textViewContent);
		TextView textViewWhen = (TextView) view.findViewById(R.id.textViewWhen);

		String nick = cursor.getString(cursor.getColumnIndex("fromnick"));
		// Example: type 3 reads entry 2. The type must lie between 1 and the array's length, or
		// the array lookup throws.
		String toFormat = context.getString(Notification.notificationDescription[cursor.getInt(cursor.getColumnIndex("type"))-1]);
		Long when = cursor.getLong(cursor.getColumnIndex("created"));

		Log.v(getClass().getName(), cursor.getInt(cursor.getColumnIndex("type")) + "");
		// For type 15, a count above one fills the type's own format with the nick and the count.
		// A count of one or less switches to entry 12 and passes only the nick.
		if(cursor.getInt(cursor.getColumnIndex("type")) == 15){
			Integer aantalFriends = cursor.getInt(cursor.getColumnIndex("numberofnewfriends"));
			if(aantalFriends > 1)
				friendNameView.setText(String.format(toFormat, nick, aantalFriends));
			else{
				toFormat= context.getString(Notification.notificationDescription[12]);
				friendNameView.setText(String.format(toFormat, nick));
			}
		}
		else
			friendNameView.setText(String.format(toFormat, nick));
		
		
		
		// read must be non-null. Exactly "false" makes the row bold, and anything else makes it
		// normal. Both branches set the typeface, so a reused row never keeps the previous row's
		// style.
		if(cursor.getString(cursor.getColumnIndex("read")).equals("false")){
			friendNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			contentView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		else{
			friendNameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			contentView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

		String content = cursor.getString(cursor.getColumnIndex("content"));
		// Whitespace-only content counts as empty. INVISIBLE keeps the content's space, and the
		// text is cleared as well.
		if (content != null && content.trim().length() > 0) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(cursor.getString(cursor.getColumnIndex("content")));
		} else {
			contentView.setVisibility(View.INVISIBLE);
			contentView.setText("");
		}

		AvatarDownloader downloader = new AvatarDownloader();

		// Each side is 60 times the unit dimension as a float; for example, a unit of 2.0 gives
		// "120.0x120.0x4".
		downloader.download(cursor.getLong(cursor.getColumnIndex("fromavatarid")) + "", (60 * context.getResources().getDimension(R.dimen.unit)) + "x"
				+ (60 * context.getResources().getDimension(R.dimen.unit)) + "x4", context, imageView);

		// The created long goes through the same text-then-fromUnixString path as message times.
		textViewWhen.setText(DateUtil.getHowLongAgo(DateUtil.fromUnixString("" + when), context));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listitemnotification, parent, false);
		bindView(v, context, cursor);

		return v;
	}

}
