/*
 * Adds nothing to LiveAdapter, so round lists get their own adapter type with the same binding.
 */
package eu.albetia.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * The games of one round. They are game rows like the live lists, so they are bound the same way.
 */
public class RoundAdapter extends LiveAdapter {

	public RoundAdapter(Context context, Cursor c) {
		super(context, c);
	}
}
