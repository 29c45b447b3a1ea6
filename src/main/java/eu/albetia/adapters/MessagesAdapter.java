/*
 * Binds message rows showing the title, the other party's nick and avatar, an optional comment
 * count and a relative time. The type chosen at construction decides whose details appear:
 * outgoing messages show the recipient, and every other type shows the sender. The team-message
 * constructor sets the type to incoming and also sets isTeamMessage, which leads to the sender's
 * nick as well.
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
import eu.albetia.util.Log;

public class MessagesAdapter extends CursorAdapter {

	/**
	 * Values for the type constructor argument. In bindView only TYPE_OUTGOING changes what is
	 * shown; every other value takes the sender path.
	 */
	public static final int TYPE_INCOMING = 0;
	public static final int TYPE_OUTGOING = 1;
	public static final int TYPE_COMMENTED = 2;

	/**
	 * Boxed, and unboxed when compared with == against the int constants. Every constructor
	 * assigns it, so it is not null by the time bindView runs.
	 */
	protected Integer type = null;

	public MessagesAdapter(Context context, Cursor c) {
		super(context, c);
		type = TYPE_INCOMING;
	}

	public MessagesAdapter(Context context, Cursor c, int type) {
		super(context, c);
		this.type = type;
	}

	/**
	 * Set only by the third constructor; the other two leave it false.
	 */
	boolean isTeamMessage = false;

	public MessagesAdapter(Context context, Cursor c, boolean isTeamMessage) {
		super(context, c);
		type = TYPE_INCOMING;
		this.isTeamMessage = isTeamMessage;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView messageTitleView = (TextView) view.findViewById(R.id.textViewMessageTitle);
		TextView messageAuthorView = (TextView) view.findViewById(R.id.textViewMessageFrom);
		TextView messageWhen = (TextView) view.findViewById(R.id.textViewWhen);
		
		// This check comes before the type check, so isTeamMessage decides the fields whenever it
		// is set.
		if (isTeamMessage) {
			messageTitleView.setText(cursor.getString(cursor.getColumnIndex("title")));
			messageAuthorView.setText(cursor.getString(cursor.getColumnIndex("sendernick")));
		}else if (type == TYPE_OUTGOING) {
			messageTitleView.setText(cursor.getString(cursor.getColumnIndex("title")));
			messageAuthorView.setText(cursor.getString(cursor.getColumnIndex("recipientnick")));
		} else {
			messageTitleView.setText(cursor.getString(cursor.getColumnIndex("title")));
			messageAuthorView.setText(cursor.getString(cursor.getColumnIndex("sendernick")));
		}

		ImageView iv = (ImageView) view.findViewById(R.id.imageViewProfilePicture);
		AvatarDownloader downloader = new AvatarDownloader();
		// The avatar does not look at isTeamMessage. Team messages carry the incoming type, so
		// they get the sender's avatar.
		if (type == TYPE_OUTGOING) {
			downloader.download(cursor.getString(cursor.getColumnIndex("recepientavatarid")), "60x60", context, iv);
		} else {
			Log.v(getClass().getName(), "SENDERAVATAR = " + cursor.getString(cursor.getColumnIndex("senderavatarid")));
			downloader.download(cursor.getString(cursor.getColumnIndex("senderavatarid")), "60x60", context, iv);
		}

		int index = cursor.getColumnIndex("count");
		// The count column is optional; when it is missing, the comment counter keeps whatever
		// text it already had.
		if (index != -1) {
			Integer commentCount = cursor.getInt(index);
			TextView comments = (TextView) view.findViewById(R.id.textViewCommentCount);
			comments.setText("" + commentCount);
		}

		Long when = cursor.getLong(cursor.getColumnIndex("time"));
		// The long is turned back into decimal text for DateUtil.fromUnixString, and the resulting
		// Date feeds getHowLongAgo.
		messageWhen.setText(DateUtil.getHowLongAgo(DateUtil.fromUnixString("" + when), context));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listitemmessage, parent, false);
		bindView(v, context, cursor);

		return v;
	}

}
