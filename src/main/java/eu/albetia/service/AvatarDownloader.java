/*
 * Loads avatar bitmaps into an ImageView on a background AsyncTask, keyed by avatar id. download
 * first asks cancelPotentialDownload whether the view already carries a task for the same id,
 * cancelling a task for any other id. It then installs a DownloadedDrawable placeholder that
 * weakly points back to the new task, and starts the task. The task fetches the image through
 * AvatarParser with the session id, decodes it and stores it in the static soft-reference cache.
 * onPostExecute applies the result only if the view's current drawable still points to that same
 * task, so a reused view never shows a stale avatar.
 */
package eu.albetia.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.parser.AvatarParser;
import eu.albetia.tb.R;
import eu.albetia.util.Parameters;
import eu.albetia.util.Settings;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AvatarDownloader {

	public AvatarDownloader() {
	}

	public static final String SIZE_MEDIUM = "60x60x4";
	
	/**
	 * Shared by every instance and thread. Soft values let the collector reclaim bitmaps under
	 * memory pressure; an entry whose referent is gone is removed on the next background lookup.
	 */
	public static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public void download(String avatarId, String size, Context ctx,
			ImageView imageView) {
		if (cancelPotentialDownload(avatarId, imageView)) {
			
			// Only the medium size is rescaled to screen density; other size strings pass through
			// unchanged. Example: if R.dimen.unit resolves to 1.5 px, length = round(90.0) = 90
			// and size becomes "90x90x4".
			if (size.equals(SIZE_MEDIUM)) {
				int length=Math.round((ctx.getResources().getDimension(R.dimen.unit) * 60));
				size=length+"x"+length+"x4";
			}

			BitmapDownloaderTask task = new BitmapDownloaderTask(avatarId, size,
					ctx, imageView);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task,
					ctx, avatarId);
			// The placeholder must be on the view before the task runs, because later download
			// calls and onPostExecute find the owning task only through this drawable.
			imageView.setImageDrawable(downloadedDrawable);
			task.execute();
		}
	}

	/**
	 * Returns false only when the view already has a live task for an equal avatar id. A task
	 * whose id is null or different is cancelled with interruption, and true lets the caller start
	 * a new one.
	 */
	private static boolean cancelPotentialDownload(String avatarId,
			ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapAvatarId = bitmapDownloaderTask.avatarId;
			if ((bitmapAvatarId == null) || (!bitmapAvatarId.equals(avatarId))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null for a null view, a drawable that is not a placeholder, or a task whose weak
	 * reference has been cleared.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String avatarId;
		private String size;
		private Context ctx;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(String avatarId, String size, Context ctx,
				ImageView imageView) {
			this.avatarId = avatarId;
			this.size = size;
			this.ctx = ctx;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			
			// A cache hit returns without any network call; a cleared soft reference is dropped so
			// the fetch below refreshes it.
			if (cache.get(avatarId) != null) {
				if (cache.get(avatarId).get() != null) {
					return cache.get(avatarId).get();
				} else
					cache.remove(avatarId);
			}

			AvatarParser avatarParser = new AvatarParser(Parameters
					.generateParameters("size", size, "id", avatarId),
					Settings.getSessionId(ctx));
			try {
				InputStream is = avatarParser.parse();
				bmp = BitmapFactory.decodeStream(is);
				// If decoding yields null, a reference to null is stored, and the next lookup
				// removes it.
				cache.put(avatarId, new SoftReference<Bitmap>(bmp));
			} catch (AlbetiaException e) {
				// On a parser failure bmp stays null and nothing is cached, so onPostExecute
				// leaves the placeholder in place.
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				if (bitmap != null) {
					// If the view was collected, imageView is null, getBitmapDownloaderTask
					// returns null and the identity check fails, so no call is made on a null
					// view.
					ImageView imageView = imageViewReference.get();
					BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
					// Change bitmap only if this process is still associated
					// with it
					if (this == bitmapDownloaderTask) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	static class DownloadedDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask,
				Context ctx, String avatarId) {

			// The placeholder shows the cached avatar when one is still held, otherwise the
			// default avatar resource.
			super(getAvatarBitmap(ctx, avatarId));
			// Weak, so the placeholder on the view does not keep a finished or cancelled task
			// alive.
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}

		public static Bitmap getAvatarBitmap(Context ctx, String avatarId) {
			if (cache.get(avatarId) != null) {
				if (cache.get(avatarId).get() != null)
					return cache.get(avatarId).get();
			}
			return BitmapFactory.decodeResource(ctx.getResources(),R.drawable.default_avatar);
	
		}
	}

}
