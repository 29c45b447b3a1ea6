/*
 * Fills each friend-list row from one cursor row with a nick, an online marker, a downloaded
 * avatar, an optional suggestion sentence and a "how long ago" line. newView inflates the row and
 * binds it at once, and the CursorAdapter base calls bindView again whenever it reuses a row. For
 * that reason each branch below sets every view it touches, so no value from an earlier row is
 * left behind. The click listener given at construction is shared by all avatar images, and each
 * image's tag carries its row's friend id.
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

import java.util.Date;

public class FriendAdapter extends CursorAdapter {

	/**
	 * Optional; when null, avatars get neither a click handler nor a tag.
	 */
	protected View.OnClickListener onClickListener;

	public FriendAdapter(Context context, Cursor c, View.OnClickListener onClickListener) {
		super(context, c);
		this.onClickListener = onClickListener;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Read as an int and boxed so that it can be stored as the avatar image's tag.
		Integer friendId = cursor.getInt(cursor.getColumnIndex("id"));
		TextView friendName = (TextView) view.findViewById(R.id.textViewFriendName);
		TextView friendWhoOrWhen = (TextView) view.findViewById(R.id.textViewWhen);
		TextView friendStatus = (TextView) view.findViewById(R.id.textViewFriendStatus);
		friendName.setText(cursor.getString(cursor.getColumnIndex("nick")));

		ImageView imageView = (ImageView) view.findViewById(R.id.imageViewProfilePicture);
		// The friend id goes on the clicked view itself, so one shared listener can be told which
		// row's avatar was tapped.
		if (onClickListener != null) {
			imageView.setOnClickListener(onClickListener);
			imageView.setTag(friendId);
		}
		ImageView imageViewOnline = (ImageView) view.findViewById(R.id.imageViewOnline);
		String online = cursor.getString(cursor.getColumnIndex("online"));
		Log.v(getClass().getName(), "Online? " + online);
		// Only the exact string "true" counts as online. Null or any other value hides the marker
		// with INVISIBLE, which keeps the row's layout unchanged.
		imageViewOnline.setVisibility("true".equals(online) ? View.VISIBLE : View.INVISIBLE);

		AvatarDownloader downloader = new AvatarDownloader();
		// The avatar id is read as a long and turned into a string key, and the image is loaded
		// into the same ImageView that carries the click tag.
		downloader.download(cursor.getLong(cursor.getColumnIndex("avatarid")) + "", "60x60x4", context, imageView);

		// When a friend is suggested

		String isSuggestedFriend = cursor.getString(cursor.getColumnIndex("from_suggested"));
		// Suggested rows clear the name and put the whole sentence in the status line, because the
		// format already includes the nick. A type other than "1" or "2" leaves the status empty, and
		// so do all other rows.
		if (isSuggestedFriend != null && isSuggestedFriend.equals("true")) {

			String message = "";

			// Suggested rows need a non-null sugfriendtype, because equals is called on it below.
			String suggestedFriendType = cursor.getString(cursor.getColumnIndex("sugfriendtype"));
			String suggestedFriendsIncommon = cursor.getString(cursor.getColumnIndex("sugfriendincommon"));

			if (suggestedFriendType.equals("1")) {
				// For type "1", the format receives the nick and the in-common count, both as
				// strings.
				message = String.format(context.getString(R.string.xhasyfriendsincommon),
						cursor.getString(cursor.getColumnIndex("nick")), suggestedFriendsIncommon);
			} else if (suggestedFriendType.equals("2")) {
				message = String.format(context.getString(R.string.xalsosupportsy),
						cursor.getString(cursor.getColumnIndex("nick")),
						cursor.getString(cursor.getColumnIndex("team")));
			}
			friendName.setText("");
			friendStatus.setText(message);
		} else {
			friendStatus.setText("");
		}

		// Online friends, and cursors without a last_online column, both hide the "when" line with
		// GONE, so it takes up no space.
		if ("true".equals(online) || cursor.getColumnIndex("last_online") == -1) {
			friendWhoOrWhen.setVisibility(View.GONE);
		} else {
			// The value is passed straight to new Date, so it is taken as milliseconds since the
			// epoch.
			Long time = cursor.getLong(cursor.getColumnIndex("last_online"));
			// Zero is treated as "no last-online time" and hides the line, the same as for an
			// online friend.
			if (time != 0) {
				friendWhoOrWhen.setVisibility(View.VISIBLE);
				friendWhoOrWhen.setText(DateUtil.getHowLongAgo(new Date(time), context));
			} else {
				friendWhoOrWhen.setVisibility(View.GONE);
			}
		}

	}

	public class ViewHolder {
		int friendId;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listitemfriend, parent, false);
		bindView(v, context, cursor);

		return v;
	}

}
