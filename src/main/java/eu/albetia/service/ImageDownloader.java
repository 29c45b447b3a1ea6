/*
 * Downloads bitmaps from URLs into ImageViews on AsyncTasks, sharing a static soft-reference cache
 * keyed by URL. It works like the avatar loader: a DownloadedDrawable placeholder on the view
 * weakly references the task that owns the view. A new download cancels a task for a different URL
 * and skips one for the same URL. A result is applied only if the view still points to that task.
 * For an ImageButton the placeholder and result go into the background instead of the image
 * drawable. The placeholder can show a cached thumbnail while the full image loads. Static helpers
 * build query URLs, media URLs and density-scaled sizes.
 */
package eu.albetia.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.ImageView;

import eu.albetia.tb.R;
import eu.albetia.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {
	/**
	 * Public and static, so any code can read the cached bitmaps; cleared references are removed
	 * lazily when looked up.
	 */
	public static final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	/**
	 * Overwritten on every download call, so it holds the most recent caller's context.
	 */
	protected Context ctx; 
	
	
    /**
     * thumbUrl only chooses the placeholder image; the task always fetches url.
     */
    public void download(String url, ImageView imageView, Context ctx,String thumbUrl) {
    	this.ctx = ctx;
        if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(url, imageView);
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task, ctx, url,thumbUrl);

            // ImageButtons take the placeholder as their background. getBitmapDownloaderTask reads
            // the same slot, so the two branches must stay in step.
            if (imageView instanceof ImageButton)
            	imageView.setBackgroundDrawable(downloadedDrawable);
            else
            	imageView.setImageDrawable(downloadedDrawable);
            task.execute();
        }
    }
    
    public void download(String url, ImageView imageView, Context ctx) {
        // Passing url as thumbUrl means the placeholder falls back to the busy resource unless url
        // itself is already cached.
        download(url, imageView, ctx ,url );
    }

    /**
     * Same rule as the avatar loader: false only when the view already has a live task for an
     * equal URL; any other task is cancelled with interruption.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
        	Drawable drawable;
        	if (imageView instanceof ImageButton) {
        		drawable = imageView.getBackground();
        	} else {
        		drawable = imageView.getDrawable();
        	}
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }
    
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapDownloaderTask(String url, ImageView imageView) {
            this.url = url;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
        	
        	HttpClient client = new DefaultHttpClient(); 
            HttpGet getRequest = new HttpGet(url); 
            Bitmap bmp = null;
            
            // A cache hit returns before any request is executed; a cleared reference is removed
            // so the download below refreshes it.
            if (cache.get(url)!=null) {
            	SoftReference<Bitmap> bitmapRef = cache.get(url);
            	if (bitmapRef.get() != null)
            		return bitmapRef.get();
            	else {
            		cache.remove(url);
            	}
            }
            
            try {
            	
            	HttpResponse response = client.execute(getRequest);

            	 
            	// Anything other than 200 OK counts as a failure.
            	int statusCode = response.getStatusLine().getStatusCode(); 
            	// Any status other than 200 returns null and caches nothing.
            	if(statusCode != HttpStatus.SC_OK) { 
            		Log.v("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url); 
            		return null;
            	} 
            
            	HttpEntity entity = response.getEntity(); 
            	// With no entity the method falls through to return null.
            	if(entity != null) {
                
	            	InputStream inputStream = entity.getContent();
					bmp = BitmapFactory.decodeStream(inputStream);
	            	// A failed decode stores a reference to null, which the next lookup removes.
	            	cache.put(url, new SoftReference<Bitmap>(bmp));
	        		return bmp;
            	}
            } catch (Exception e) {
            	 
              // Could provide a more explicit error message for IOException or IllegalStateException 
              getRequest.abort(); 
              Log.v("ImageDownloader", "Error while retrieving bitmap from " + url); 
            } 
            return null;
            
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	
        	Log.v(this.getClass().getName(),"Setting image button background drawable before isCancelled");
            // A cancelled task normally no longer owns the view, because the download that
            // cancelled it installed a new placeholder, so the identity check below skips it.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == bitmapDownloaderTask) {
                	Log.v(this.getClass().getName(),"Before comparing");
                	 if (imageView instanceof ImageButton) {
                		 Log.v(this.getClass().getName(),"Setting image button background drawable");
                		 ImageButton ib = (ImageButton)imageView;
                		 ib.setBackgroundDrawable(new BitmapDrawable(bitmap));
                		 Log.v(this.getClass().getName(),"Done setting image button background drawable");
                		
                	 } else {
                		 Log.v(this.getClass().getName(),"Setting image drawable");
	                	 imageView.setImageBitmap(bitmap);
	                	 Log.v(this.getClass().getName(),"Done setting image drawable");
                	 }
                } else {
                	Log.v(this.getClass().getName(),"this!=bitmapDownloaderTask");
                }
            } else {
            	Log.v(this.getClass().getName(),"imageViewReference is null");
            }
        }
    }

    static class DownloadedDrawable extends BitmapDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, Context ctx , String url, String thumbUrl) {
            super(getBitmap(ctx,url,thumbUrl));
            bitmapDownloaderTaskReference =
                new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
        
        public static Bitmap getBitmap(Context ctx, String url,String thumbUrl) {
        	// Placeholder order: the full image from the cache, then the cached thumbnail, then
        	// the busy resource. Example: a list thumbnail cached under thumbUrl is shown while
        	// the full-size url loads.
        	if (cache.get(url) != null && cache.get(url).get() != null) {
        		return cache.get(url).get();
        	} else if (thumbUrl != null) {
        		if (cache.get(thumbUrl) != null) {
        			if (cache.get(thumbUrl).get() != null)
        				return cache.get(thumbUrl).get();
        		}
        	}
        	return BitmapFactory.decodeResource(ctx.getResources(), R.drawable.busy);
        }
    }

	/**
	 * strings are name/value pairs: i advances once in the loop header and once in the index, and
	 * only values are URL-encoded. Example: generateUrl("u", "a", "1", "b", "x y") gives
	 * "u?&a=1&b=x+y". An odd count makes the last ++i index past the end and throws.
	 */
	public static String generateUrl(String url,
			String... strings) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("?");
		for (int i = 0; i < strings.length; i++) {
			sb.append("&" + strings[i] + "=" + URLEncoder.encode(strings[++i]));
		}
		return sb.toString();
	}
	
	public static String getMediaUrl(Integer mediaId) {
		// The id is appended by string concatenation, so a null id yields the text "null".
		return "http://api.photoblog.example/media/file/"+mediaId;
	}
	
	/**
	 * Converts a height in density units to rounded pixels, as a string. A height that does not
	 * parse, including null, falls back to 65 units. Example: with R.dimen.unit at 2.0 px, "30"
	 * gives "60" and "abc" gives "130".
	 */
	public static String scale(Context ctx, String height) {
		Integer i;
		try {
			i = Integer.parseInt(height);
		} catch (Exception e)
		{
			return Integer.toString((Math.round(ctx.getResources().getDimension(R.dimen.unit) * 65)));
		} 
		
		return Integer.toString((Math.round(ctx.getResources().getDimension(R.dimen.unit) * i)));
		
	}
	

}
