/*
 * Sends a file upload as a multipart SimpleResponseParser request and shows its progress and
 * outcome as a status bar notification. The constructor copies the album id, title and description
 * out of the parameter map. It also keeps the camera flag and source Uri so the failure
 * notification can reopen the upload screen with the same input. doPreAction posts an ongoing
 * notification and doPostAction replaces it, both under notification id 1, so they are meant to
 * run before and after parse().
 */
package eu.albetia.parser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.albetia.PhotoUploadActivity;
import eu.albetia.activities.logon.AlbumActivity;
import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.SimpleResponse;
import eu.albetia.tb.R;
import eu.albetia.util.Log;

import java.io.InputStream;
import java.util.Map;

public class UploadParser extends SimpleResponseParser {

    protected String albumId = null;
    protected String title = null;
    protected String description = null;
    protected int fromCamera = 0;
    protected Uri selectedUri = null;

    public UploadParser(int type, Map<String, String> parameters,
            String sessionId, InputStream attachment, String attachmentName, int fromCamera, Uri selectedUri) {
        super(type, parameters, sessionId, attachment, attachmentName);
        
        // The parameter map must be non-null. albumId must also hold a decimal integer, because
        // doPostAction parses it with Integer.parseInt.
        albumId = parameters.get(SimpleResponseParser.PARAM_ALBUMID);
        
        Log.v(getClass().getName(), "AlbumId: " + albumId);
        
        title = parameters.get(SimpleResponseParser.PARAM_TITLE);
        description = parameters.get(SimpleResponseParser.PARAM_CONTENT);
        
        this.fromCamera = fromCamera;
        this.selectedUri = selectedUri;
    }

    @Override
    public SimpleResponse parse() throws AlbetiaException {
        return super.parse();
    }

    @Override
    public void doPreAction(Context ctx) {
        super.doPreAction(ctx);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Set the icon, scrolling text and timestamp
        int icon = android.R.drawable.ic_menu_upload;
        Notification notification = new Notification(icon, null, System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the upload entry from being swiped away until doPostAction
        // cancels it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        Intent i = new Intent(ctx, AlbumActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, 0);

        notification.setLatestEventInfo(ctx, "Uploading '" + title + "'", "", contentIntent);
        // Id 1 is shared with doPostAction, which cancels this entry and reuses the id.
        nm.notify(1, notification);

    }

    @Override
    public void doPostAction(Context ctx, boolean succes) {
        super.doPostAction(ctx, succes);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);

        int icon = R.drawable.iconslb;
        int icon_failed = android.R.drawable.stat_notify_error;
        
        Notification notification;
        
        if(succes) {
            Intent i = new Intent(ctx, AlbumActivity.class);
            i.putExtra("eu.albetia.albumid", Integer.parseInt(albumId));
            // A unique action per time stamp makes each Intent distinct, so
            // PendingIntent.getActivity with request code 0 does not return an earlier
            // PendingIntent with stale extras.
            i.setAction("album" + System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, 0);

            notification = new Notification(icon, "", 
                    System.currentTimeMillis());
            
            notification.setLatestEventInfo(ctx, "Uploaded '" + title + "'", "Succesfully uploaded file", contentIntent);
        }
        else {
            // On failure the tap target is PhotoUploadActivity, filled with the album, camera
            // flag, Uri, title and description so the user can try the same upload again.
            Intent i = new Intent(ctx, PhotoUploadActivity.class);
            i.putExtra("eu.albetia.albumid", Integer.parseInt(albumId));
            i.putExtra("eu.albetia.extra.fromcamera", fromCamera);
            i.setData(selectedUri);
            i.putExtra("eu.albetia.title", title);
            i.putExtra("eu.albetia.extra.content", description);
            i.putExtra("eu.albetia.extra.uploadsucceeded", true);
            i.setAction("album" + System.currentTimeMillis());
            
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, 0);
            
            notification = new Notification(icon_failed, "Upload failed", System.currentTimeMillis());
            notification.setLatestEventInfo(ctx, "Failed", "Could not upload '"+title+"'", contentIntent);
        }
        nm.notify(1, notification);
    }

    public int getFromCamera() {
        return fromCamera;
    }

    public Uri getSelectedUri() {
        return selectedUri;
    }

    public void setFromCamera(int fromCamera) {
        this.fromCamera = fromCamera;
    }

    public void setSelectedUri(Uri selectedUri) {
        this.selectedUri = selectedUri;
    }
}
