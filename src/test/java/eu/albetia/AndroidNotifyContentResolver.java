/*
 * A Robolectric shadow of ContentResolver. It lets the parent notify as usual, then walks the
 * shadow's private observer list by reflection. It sends the change to every other observer
 * registered on the same authority under the notified path. It relies on the fields
 * contentObservers, uri and observer; if those names change, each notifyChange throws
 * IllegalStateException.
 */
package eu.albetia;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Test host part: Android's content service also tells the observers of the URIs below a notified
 * URI (a list on game/daily/D/null hears game/daily/D); Robolectric's ContentResolver tells only
 * those at and above it. AppTest installs it.
 */
@Implements(ContentResolver.class)
public class AndroidNotifyContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
		super.notifyChange(uri, observer, flags);
		try {
			Field list = ShadowContentResolver.class.getDeclaredField("contentObservers");
			list.setAccessible(true);
			// contentObservers is read as a static field, so it is fetched with a null instance.
			for (Object entry : (List<?>) list.get(null)) {
				Field u = entry.getClass().getDeclaredField("uri"), o = entry.getClass().getDeclaredField("observer");
				u.setAccessible(true);
				o.setAccessible(true);
				Uri below = (Uri) u.get(entry);
				ContentObserver other = (ContentObserver) o.get(entry);
				// The added slash keeps a sibling such as game/dailyX from matching game/daily,
				// and String.valueOf turns a null authority or path into "null" rather than
				// throwing; the observer passed in is skipped.
				if (other != observer && String.valueOf(below.getAuthority()).equals(uri.getAuthority())
						&& String.valueOf(below.getPath()).startsWith(uri.getPath() + "/")) {
					// Passes the observer's own registered URI, with selfChange false.
					other.dispatchChange(false, below);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
