/*
 * Renders one match event per row, and the event's type string picks the title, content, icon and
 * avatar. Goals show the player and text with a goal icon. Substitutions and cards show a fixed
 * title and icon, with the player as content. Game start, half time and game end show only a
 * title. The minute is shown when it is non-zero. The avatar slot gets a fixed phase image for
 * start, half time and end, a default icon for avatar id 0, and otherwise an avatar downloaded at
 * a size derived from the unit dimension.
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

public class MatchEventAdapter extends CursorAdapter {

	public MatchEventAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Reset on every bind, so event rows never respond to taps.
		view.setClickable(false);
		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		TextView content = (TextView) view.findViewById(R.id.textViewContent);
		TextView minute = (TextView) view.findViewById(R.id.textViewMinute);
		ImageView image = (ImageView) view.findViewById(R.id.imageViewEventPic);

		// Hidden first, so that any type without an icon, unknown types included, never shows an
		// icon left over from a reused row.
		image.setVisibility(View.INVISIBLE);

		// type must be non-null, because every branch calls equals on it.
		String type = cursor.getString(cursor.getColumnIndex("type"));

		if (type.equals("goal")) {
			if (cursor.getColumnIndex("player") != -1)
				title.setText(cursor.getString(cursor.getColumnIndex("player")));

			if (cursor.getColumnIndex("text") != -1)
				content.setText(cursor.getString(cursor.getColumnIndex("text")));
			image.setImageResource(R.drawable.goal_scored);
			image.setVisibility(View.VISIBLE);
		} else if (type.equals("substitute_in") || type.equals("substitute_out") || type.equals("yellowcard")
				|| type.equals("redcard")) {

			// Within this branch exactly one of the four checks matches, since the outer condition
			// allows only these four types.
			if (type.equals("substitute_in")) {
				title.setText(context.getString(R.string.substitute_in));
				image.setImageResource(R.drawable.substitute_in);
				image.setVisibility(View.VISIBLE);
			}
			if (type.equals("substitute_out")) {
				title.setText(context.getString(R.string.substitute_out));
				image.setImageResource(R.drawable.substitute_out);
				image.setVisibility(View.VISIBLE);
			}
			if (type.equals("yellowcard")) {
				title.setText(context.getString(R.string.yellowcard));
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.yellow_card);
			}
			if (type.equals("redcard")) {
				title.setText(context.getString(R.string.redcard));
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.red_card);
			}

			if (cursor.getColumnIndex("player") != -1)
				content.setText(cursor.getString(cursor.getColumnIndex("player")));
		} else {
			// An unknown type leaves the title as it was and clears the content.
			if (type.equals("gamestarted"))
				title.setText(context.getString(R.string.gamestarted));
			if (type.equals("gameended"))
				title.setText(context.getString(R.string.gameended));
			if (type.equals("halftime"))
				title.setText(context.getString(R.string.halftime));
			content.setText("");
		}

		// A missing column or a minute of 0 clears the text; for example, 67 becomes "67'".
		if (cursor.getColumnIndex("time") != -1 && cursor.getInt(cursor.getColumnIndex("time")) != 0) {
			minute.setText(cursor.getInt(cursor.getColumnIndex("time")) + "'");
		} else {
			minute.setText("");
		}

		// Without an avatarid column, the profile image is left unchanged.
		if (cursor.getColumnIndex("avatarid") != -1) {
			ImageView iv = (ImageView) view.findViewById(R.id.imageViewProfilePicture);
			if (type.equals("gamestarted")) {
				iv.setImageResource(R.drawable.gamestart);
			} else if (type.equals("halftime")) {
				iv.setImageResource(R.drawable.gamemid);
			} else if (type.equals("gameended")) {
				iv.setImageResource(R.drawable.gameend);
			} else {
				if (cursor.getInt(cursor.getColumnIndex("avatarid")) == 0) {
					iv.setImageResource(R.drawable.icon);
				} else {
					AvatarDownloader downloader = new AvatarDownloader();
					// getDimension returns pixels as a float, and each side is that value times
					// 60. For example, a unit of 1.5 gives "90.0x90.0x4".
					downloader.download(cursor.getInt(cursor.getColumnIndex("avatarid")) + "", context
							.getResources().getDimension(R.dimen.unit) * 60 + "x" + context.getResources().getDimension(R.dimen.unit) * 60 + "x4",
							context, iv);
				}
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.listitemevent, parent, false);
		bindView(v, context, cursor);
		return v;
	}

}
