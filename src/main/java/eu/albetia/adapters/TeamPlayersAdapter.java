/*
 * Fills player rows from a cursor with a name, a shirt number and a picture that ImageDownloader
 * loads from the picture column. The rows are expected to be grouped by position. bindView looks
 * at the previous cursor row so that a position header appears only above the first player of each
 * group.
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

public class TeamPlayersAdapter extends CursorAdapter {

	public TeamPlayersAdapter(Context context, Cursor c) {
		super(context, c);
	}

	public void bindView(View view, Context context, Cursor c) {
		ImageView profilePicture = (ImageView) view
				.findViewById(R.id.imageViewProfilePicture);
		TextView PlayerName = (TextView) view
				.findViewById(R.id.textViewPlayerName);
		TextView PlayerNumber = (TextView) view
				.findViewById(R.id.textViewPlayerNumber);

		PlayerName.setText(c.getString(c.getColumnIndex("name")));
		PlayerNumber.setText(c.getInt(c.getColumnIndex("number")) + "");
		
		// A new downloader is made on every bind, with the row's ImageView as the target for the
		// picture at that column value.
		ImageDownloader downloader = new ImageDownloader();
		    downloader.download(c.getString(c.getColumnIndex("picture")), profilePicture, context);
		    
	    // Show a position header when the position differs from the previous row
	    String pos = c.getString(c.getColumnIndex("position"));
	    boolean changedposition = false;
	    // Example: positions A, A, B show headers on rows 0 and 2. Row 0 always gets a header
	    // because it has no previous row.
	    if(c.getPosition()!=0){
	    	// The step back must be paired with the moveToNext below, so the cursor is back on the
	    	// row being bound when the caller reads it again.
	    	c.moveToPrevious();
	    	String prevpos = c.getString(c.getColumnIndex("position"));
	    	// The current row's position must not be null here, because equals is called on it.
	    	if(!pos.equals(prevpos)){
	    		changedposition = true;
	    	}
	    	c.moveToNext();
	    }else{
	    	changedposition = true;
	    }
	    
	    TextView posheader = (TextView) view
				.findViewById(R.id.textViewHeader);
	    
	    if(changedposition){
	    	posheader.setVisibility(View.VISIBLE);
	    	posheader.setText(pos);
	    }else{
	    	// Rows are reused, so the header must be hidden explicitly or a recycled view would
	    	// keep an older header; GONE also removes its space.
	    	posheader.setVisibility(View.GONE);
	    }
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.listitemplayer,
				parent, false);
		bindView(v, context, cursor);
		return v;
	}

}
