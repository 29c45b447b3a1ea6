/*
 * Fetches Drawables from URLs over HTTP and caches them in a static soft-reference map, keyed by
 * URL and shared by all instances. While a URL is in the static requests list, fetch refuses a
 * second concurrent request for it. fetchDrawable retries when no drawable is produced.
 * fetchDrawableOnThread with a view serves cache hits at once on the caller's thread. Otherwise it
 * runs fetchDrawable on a new thread and hands the result back through a Handler bound to the
 * caller's thread to set it on the view. The static loading counter counts these worker threads,
 * and each change is broadcast.
 */
package eu.albetia.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import eu.albetia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrawableManager {
	
    protected static final Map<String, SoftReference<Drawable>> drawableMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    
    protected static final Collection<String> requests = Collections.synchronizedList(new ArrayList<String>());
    
    protected static final Collection<String> failedRequests = Collections.synchronizedList(new ArrayList<String> ());
    
    /**
     * Set only after the sixth attempt at a URL produces no drawable, and never reset by this
     * class.
     */
    protected boolean imageIsCorrupt = false;

    protected String tempUrlString;

    protected static int LOADINGCOUNTER = 0;
    
    private final Context mContext;
    
    public DrawableManager (Context context) {
        mContext = context;
    }
    
    public void fetchDrawableOnThread(final String urlString) {
    	// The worker thread reads the URL from this field when it runs, not from the parameter.
    	tempUrlString = urlString;
        Thread thread = new Thread() {
                @Override
                public void run() {
                	fetchDrawable(tempUrlString,0);
                	
                }
            };
        thread.start();
    }
    
    public Drawable fetchDrawable(String urlString,int nrOfRetries) {

        SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
        
        if (drawableRef != null) {
            Drawable drawable = drawableRef.get();          
            if (drawable != null)
                return drawable;
            
            // Reference has expired so remove the key from drawableMap
            drawableMap.remove(urlString);
        } 
        
        Log.v(this.getClass().getSimpleName(), "image url:" + urlString);
        try {
            
        	Drawable drawable = null;
        
	    	drawable = Drawable.createFromStream(fetch(urlString), "src");
	    	
	    	// Removing the URL once its stream has been consumed lets the retry below, and later
	    	// calls, request it again.
	    	requests.remove(urlString);
	    	
	    	if (drawable == null) {
	    		// nrOfRetries starts at 0 and grows by one per recursive call, so a URL gets at
	    		// most six attempts (0 to 5) before the corrupt flag is set and null is returned.
	    		if (nrOfRetries == 5) {
	    			this.imageIsCorrupt = true;
	    		} else {
	    				drawable = fetchDrawable(urlString, nrOfRetries+1);
	    		}
	    	}
		    	
            // A null result is cached too; its referent is null, so the next lookup removes the
            // entry and tries again.
            drawableRef= new SoftReference<Drawable>(drawable);
            drawableMap.put(urlString, drawableRef);
            
            return drawableRef.get();  
            
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }

        return null;
    }
    
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
       
    	SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
    	
    	if (drawableRef != null) {
    		Drawable drawable = drawableRef.get();          
    		if (drawable != null) {
    			imageView.setImageDrawable(drawableRef.get());
    			return;
    		}
    		
    		// Reference has expired so remove the key from drawableMap
    		drawableMap.remove(urlString);
    	} 
    	
    	// The no-argument Handler binds to the calling thread's Looper, so this method must be
    	// called from a thread that has one, normally the UI thread, for the view update to run
    	// there.
    	final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                Drawable mDrawable = (Drawable) message.obj;
                imageView.setImageDrawable(mDrawable);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Increment and decrement bracket the fetch, so the broadcast count is the number
                // of worker threads still loading.
                incrementLoadingCounter();
                
                Drawable drawable = null;
                drawable = fetchDrawable(urlString,0);
                // A null result is not posted, so the view keeps whatever it showed before.
                if (drawable != null) {
	                Message message = handler.obtainMessage(1, drawable);
	                handler.sendMessage(message);
                }
                decrementLoadingCounter();
            }
        };
        thread.start();
    }

    /**
     * Returns null without any network call for a URL already in flight. Otherwise it records the
     * URL as in flight and returns the response body stream for the caller to decode.
     */
    private InputStream fetch(String urlString) throws MalformedURLException, IOException {
    	
    	InputStream is = null;
    	
    	if (requests.contains(urlString)) 
    	{
    		Log.v(this.getClass().getName(),"Duplicate request to "+urlString+", rejecting.");
    		return null;
    	}
    	Log.v(this.getClass().getName(),"Fetching from "+urlString);
    	
    	requests.add(urlString);
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	HttpGet request = new HttpGet(urlString);
    	HttpResponse response = httpClient.execute(request);
    	is = response.getEntity().getContent();
        return is;
    }
        
    protected void incrementLoadingCounter() {
        int count;
        // The counter is static and shared by all instances, so it is guarded by the class lock.
        // The new value is captured inside the lock, so each broadcast carries the count right
        // after its own change.
        synchronized (DrawableManager.class) {
            count = ++LOADINGCOUNTER;
        }
        
        Intent intent=new Intent("eu.albetia.action.loadphoto");
		intent.putExtra("eu.albetia.extra.itemcount",count);
		mContext.sendBroadcast(intent);
    }

    protected void decrementLoadingCounter() {
        int count;
        synchronized (DrawableManager.class) {
            count = --LOADINGCOUNTER;
        }
         
        Intent intent=new Intent("eu.albetia.action.loadphoto");
		intent.putExtra("eu.albetia.extra.itemcount",count);
		mContext.sendBroadcast(intent);
    }

}
