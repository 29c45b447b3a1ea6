/*
 * Shows a single message or news feed item, chosen by whether the launching intent carries a feed
 * item id, and keeps the screen in step with the content provider. onCreate reads the extras,
 * queries the matching provider URI and registers a ContentObserver on it. It then maps view ids
 * to column names and calls fillScreen, which copies the first cursor row into the views and
 * starts image and avatar downloads. When the observer fires, loadMessage requeries and calls
 * fillScreen again. The delete button goes through a confirmation dialog to the bound UserService.
 * The resulting delete action arrives in handleMessage, which removes the local row and closes the
 * screen.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.PostActivity;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.service.DrawableManager;
import eu.albetia.service.ImageDownloader;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.DateUtil;
import eu.albetia.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageActivity extends AlbetiaActivity {
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    protected static final int DIALOG_DELETE = 25401;
    protected static final int DIALOG_NOVIDEO = 25402;

    /**
     * Set from the intent in onCreate; it defaults to 0 when the extra is missing, and loadMessage
     * and deletion both rely on it.
     */
    protected Integer messageId = null;
    protected Cursor messageCursor = null;
    /**
     * Compared with MessageListActivity.TYPE_OUTGOING to choose between the recipient's and the
     * sender's avatar.
     */
    protected Integer messageType = -1;
    protected Button buttonPostComment = null;
    protected Button buttonViewComments = null;
    protected String feedItemId;
    protected String feedId;
    /**
     * The list filter name (for example "SENT") that the list activity passes in; it is used to
     * notify that list's URI after a delete.
     */
    protected String filter;
    protected boolean isTeamMessage = false;
    /**
     * Chooses between the two modes throughout this class: false means a plain message keyed by
     * messageId, true means a feed item keyed by feedItemId.
     */
    protected boolean isFeedItem = false;
    /**
     * Filled by fillScreen from the "videourl" column; an empty or null value hides the video
     * button.
     */
    protected String videoUrl = null;
    protected ImageButton videoButton = null;
    protected ImageView newsPicture = null;
    protected ImageView profilePicture = null;
    protected TextView fromAndDateTextView = null;
    protected String feedItemType;

    /**
     * Maps each TextView id to the cursor column that fills it; fillScreen walks this map.
     */
    protected Map<Integer, String> valueMapping = null;

    /**
     * Created during construction, so the Handler in its constructor belongs to the thread that
     * builds the activity, and onChange is delivered there.
     */
    protected MessageObserver messageObserver = new MessageObserver();

    /**
     * Action strings this screen listens for; handleMessage handles the delete and photo actions
     * itself and passes the rest to the superclass.
     */
    protected List<String> getActionsToListenFor() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("eu.albetia.message");
        list.add("eu.albetia.action.deletemessage");
        list.add("eu.albetia.action.loadphoto");
        return list;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so these fields are already set when the
        // superclass setup runs.
        messageId = getIntent().getIntExtra("eu.albetia.messageid", 0);
        messageType = getIntent().getIntExtra("eu.albetia.messagetype", -1);
        feedItemId = getIntent().getStringExtra("eu.albetia.feeditemid");
        feedId = getIntent().getStringExtra("eu.albetia.feedid");
        feedItemType = getIntent().getStringExtra("eu.albetia.feeditemtype");
        isTeamMessage = (getIntent().getStringExtra("eu.albetia.isteammessage") != null && getIntent().getStringExtra(
                "eu.albetia.isteammessage").equals("true"));

        filter = getIntent().getStringExtra("eu.albetia.extra.filter");

        // A null or empty feed item id selects message mode.
        if(feedItemId != null && !feedItemId.equals(""))
            isFeedItem = true;
        else
            isFeedItem = false;

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.albetia));

        Analytics.getInstance().trackPageView("MessageActivity");

        Log.v(getClass().getName(), "Message ID: " + messageId);

        if(!isFeedItem)
        {
	        Log.v(getClass().getName(), "Registering "
	                + Uri.parse("content://eu.albetia.provider/message/" + messageId));
	        // The observer is registered with notifyForDescendants set to true, so changes to this
	        // URI or any URI below it trigger loadMessage.
	        getContentResolver().registerContentObserver(
	                Uri.parse("content://eu.albetia.provider/message/" + messageId), true, messageObserver);
	        messageCursor = getContentResolver().query(
	                Uri.parse("content://eu.albetia.provider/message/" + messageId), null, null, null, null);
        }
        else
        {
            // the feed item id is encoded so it fits in a single path segment
            try {

                // Any exception here is swallowed, which leaves messageCursor null; fillScreen
                // then returns without filling the views.
                Log.v(getClass().getName(), "Registering "
                        + Uri.parse("content://eu.albetia.provider/feeditem/"
                        + URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?","|§|")));
                messageCursor = getContentResolver().query(
                        Uri.parse("content://eu.albetia.provider/feeditem/"
                                + URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?","|§|")), null, null, null, null);

                getContentResolver().registerContentObserver(
                        Uri.parse("content://eu.albetia.provider/feeditem/"
                                + URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?","|§|")), true, messageObserver);
            } catch (Exception e)
            {
            }
        }

        // Both modes currently use the same three column names.
        valueMapping = new HashMap<Integer, String>();
        if(!isFeedItem)
        {
	        valueMapping.put(R.id.textViewMessageTitle, "title");
	        valueMapping.put(R.id.textViewMessageFromAndDate, "time");
	        valueMapping.put(R.id.textViewMessageContent, "content");
        }
        else
        {
            valueMapping.put(R.id.textViewMessageTitle, "title");
            valueMapping.put(R.id.textViewMessageFromAndDate, "time");
            valueMapping.put(R.id.textViewMessageContent, "content");
        }

        // These views must exist in R.layout.messageactivity, because the listeners are set on
        // them without null checks.
        buttonPostComment = (Button) findViewById(R.id.buttonReply);
        buttonPostComment.setOnClickListener(this);

        buttonViewComments = (Button) findViewById(R.id.buttonViewComments);
        buttonViewComments.setOnClickListener(this);

        videoButton = (ImageButton) findViewById(R.id.imageButtonVideo);
        videoButton.setOnClickListener(this);

        newsPicture = (ImageView) findViewById(R.id.imageViewNewsPicture);
        profilePicture = (ImageView) findViewById(R.id.imageViewProfilePicture);
        fromAndDateTextView = (TextView)findViewById(R.id.textViewMessageFromAndDate);

        // Only one picture slot is shown: messages hide the news picture, and feed items hide the
        // profile picture.
        if(!isFeedItem)
        {
            Log.v(getClass().getName(), "is geen nieuws");
            newsPicture.setVisibility(View.INVISIBLE);
            newsPicture.setPadding(0,10,10,10);
        }
        else
        {
            Log.v(getClass().getName(), "is nieuws");
            profilePicture.setVisibility(View.INVISIBLE);
        }

        fillScreen();
    }

    /**
     * Reply and View comments pass different extras depending on the mode: messages send the
     * message id, and feed items send the feed item id, feed id and feed item type.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.buttonReply) {
            if (!isFeedItem) {
                Intent intent = new Intent(this, PostActivity.class);
                intent.putExtra("eu.albetia.posttype", PostActivity.TYPE_POSTCOMMENTONMESSAGE);
                intent.putExtra("eu.albetia.messageid", messageId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PostActivity.class);
                intent.putExtra("eu.albetia.posttype", PostActivity.TYPE_POSTCOMMENTONFEEDITEM);
                intent.putExtra("eu.albetia.feeditemid", feedItemId);
                intent.putExtra("eu.albetia.feedid", feedId);
                intent.putExtra("eu.albetia.feeditemtype", feedItemType);
                Log.v(getClass().getName(), "feeditemid" + feedItemId + " feedItemType" + feedItemType + " feedId" + feedId);
                startActivity(intent);

            }
        } else if (v.getId() == R.id.buttonViewComments) {

            if (!isFeedItem) {
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("eu.albetia.type", CommentListActivity.TYPE_MESSAGE);
                intent.putExtra("eu.albetia.messageid", messageId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("eu.albetia.type", CommentListActivity.TYPE_FEEDITEM);
                intent.putExtra("eu.albetia.feedid", feedId);
                intent.putExtra("eu.albetia.feeditemid", feedItemId);
                intent.putExtra("eu.albetia.feeditemtype", feedItemType);
                startActivity(intent);
            }
        } else {
            // The video button only shows the "no video" dialog. All clicks not handled above,
            // including this one, also go to the superclass handler.
            if (v.getId() == R.id.imageButtonVideo) {
                showDialog(DIALOG_NOVIDEO);
            }
            super.onClick(v);
        }
    }

    /**
     * Called from MessageObserver.onChange. An open cursor is requeried in place, and a closed one
     * is replaced by a fresh query on the message URI; fillScreen then redraws.
     */
    protected void loadMessage() {
        if (!(messageCursor.isClosed())) {
            messageCursor.requery();
        } else {
            messageCursor = getContentResolver().query(
                    Uri.parse("content://eu.albetia.provider/message/" + messageId), null, null, null, null);
        }

        fillScreen();
    }

    /**
     * Reads only the first row. It returns early if there is no cursor or the cursor is empty, so
     * a failed feed item query leaves the layout's default content in place.
     */
    protected void fillScreen() {

        if (messageCursor == null || messageCursor.getCount() == 0) {
            return;
        }

        ImageView iv = (ImageView) findViewById(R.id.imageViewProfilePicture);
        messageCursor.moveToFirst();
        Set<Integer> labels = valueMapping.keySet();
        for (Integer labelId : labels) {
            int columnIndex = messageCursor.getColumnIndex(valueMapping.get(labelId));
            // A column missing from the cursor (getColumnIndex returns -1) leaves that view
            // untouched.
            if ((columnIndex != -1) && (!messageCursor.isClosed())) {
                if (labelId == R.id.textViewMessageContent) {

                    // In feed item mode, a non-empty "link" column has its spaces removed and is
                    // URL-decoded. It is then appended to the content HTML as a "more..." anchor,
                    // and LinkMovementMethod makes that anchor clickable.
                    String link = "";
                    if(isFeedItem)
                    {
                        link =  messageCursor.getString(messageCursor.getColumnIndex("link"));

                        if (link != null && !link.equals("")) {
                            link = URLDecoder.decode(link.replace(" ",""));
                            Log.v(getClass().getName(), "link "+link);
                            link =  " <a href='"+link+"'>more...</a>";
                        } else {
                            link = "";
                        }
                    }

                    TextView tv = ((TextView) findViewById(labelId));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(Html.fromHtml(messageCursor.getString(columnIndex) + link));
                    tv.setLinkTextColor(getResources().getColor(R.color.text_notification_alt_color));
                } else if(labelId == R.id.textViewMessageFromAndDate) {

                    // Messages show "nick - " followed by the short-formatted date, with the time
                    // column read as epoch milliseconds. Feed items show the time column as a
                    // string, and the view is hidden when that string is blank.
                    String sender = "";
                    if(!isFeedItem) {
                        sender = messageCursor.getString(messageCursor.getColumnIndex("sendernick")) +" - ";
                    }

                    TextView tv = ((TextView) findViewById(labelId));

                    if(!isFeedItem) {
                        tv.setText(sender+DateUtil.formatDateShort(new Date(messageCursor.getLong(columnIndex))));
                    } else {
                        String time = messageCursor.getString(columnIndex);
                        if(time == null || time.trim().length() == 0){
                            tv.setVisibility(View.GONE);
                        } else {
                            tv.setText(messageCursor.getString(columnIndex));
                        }
                    }

                    if(sender != null && sender.equals("Support")){
                        iv.setVisibility(View.GONE);
                    }

                } else {
                    ((TextView) findViewById(labelId)).setText(messageCursor.getString(columnIndex));
                }
            }
        }

        if (!isFeedItem) {
            // If a "videopreview" column exists, both the video URL and the preview are read. If
            // only "videourl" exists, just the URL is read. A thumbnail is downloaded only in the
            // first case.
            int videoPreviewIndex = messageCursor.getColumnIndex("videopreview");
            int videoIndex = messageCursor.getColumnIndex("videourl");
            String videoPreview = null;
            if (videoPreviewIndex != -1) {
                videoUrl = messageCursor.getString(videoIndex);
                videoPreview = messageCursor.getString(videoPreviewIndex);
            } else if (videoPreviewIndex == -1 && videoIndex != -1) {
                videoUrl = messageCursor.getString(videoIndex);
            }

            Log.v(getClass().getName(), "Video URL: " + videoUrl);

            if (videoUrl != null && videoUrl.length() != 0) {
                videoButton.setVisibility(View.VISIBLE);

                if (videoPreviewIndex != -1) {
                    // The thumbnail size scales with R.dimen.unit: a unit of 1.5 rounds to 2,
                    // which requests a 320x240 image. The larger image below would be 1280x960 for
                    // the same unit.
                    String url = ImageDownloader.generateUrl(
                            "http://media-api.example/media/thumb",
                            "width",
                            ""
                                    + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 160),
                            "height",
                            ""
                                    + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 120),
                            "alpha", "1.0000", "url", videoPreview);

                    ImageDownloader downloader = new ImageDownloader();
                    downloader.download(url, videoButton, this);
                }
            }

            if (videoUrl == null || videoUrl.length() == 0) {
                videoButton.setVisibility(View.GONE);
            }

            // The "image" column is read without checking its index, so message cursors are
            // expected to include it. A blank value hides the image view.
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            String image = messageCursor.getString(messageCursor.getColumnIndex("image"));

            if (image != null && image.trim().length() > 0) {
                Log.v(getClass().getSimpleName(), "Image url: " + image);
                Log.v(getClass().getSimpleName(),
                        "Imageview ==null ? " + (imageView == null ? "true" : "false"));

                String url;

                url = ImageDownloader.generateUrl("http://media-api.example/media/thumb", "width", ""
                        + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 640),
                        "height", ""
                        + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 480),
                        "alpha", "1.0000", "url", image);

                Log.v(getClass().getSimpleName(), "URL: " + url);

                new DrawableManager(this).fetchDrawableOnThread(url, imageView);

            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        if (!isFeedItem) {
            // Outgoing messages show the recipient's avatar and all other types show the sender's.
            // The size string is unit*60 twice, so a rounded unit of 2 gives "120x120x4".
            AvatarDownloader downloader = new AvatarDownloader();
            if (messageType == MessageListActivity.TYPE_OUTGOING) {
                Log.v(getClass().getName(), "VALUE_RECIPIENTAVATAR "
                        + messageCursor.getString(messageCursor.getColumnIndex("recepientavatarid")));
                downloader.download(
                        messageCursor.getString(messageCursor.getColumnIndex("recepientavatarid")),
                        "" + ((Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 60)) + "x"
                                + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 60) + "x4",
                        this, iv);
            } else {
                Log.v(getClass().getName(),
                        "VALUE_SENDERAVATAR " + messageCursor.getString(messageCursor.getColumnIndex("senderavatarid")));

                downloader.download(messageCursor.getString(messageCursor.getColumnIndex("senderavatarid")),
                        "" + ((Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 60)) + "x"
                                + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 60) + "x4",
                        this, iv);
            }
        } else if(isFeedItem){
            // NEWS PICTURE
           if (messageCursor.getString(messageCursor.getColumnIndex("image")) == null
                   || !messageCursor.getString(messageCursor.getColumnIndex("image")).contains("http://")) {
               newsPicture.setImageResource(R.drawable.newspaper);
           } else {
               String url = ImageDownloader.generateUrl("http://media-api.example/media/thumb", "width",
                       ""
                               + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 640),
                       "height",
                       ""
                               + (Math.round(getBaseContext().getResources().getDimension(R.dimen.unit)) * 480),
                       "alpha", "1.0000", "url", messageCursor.getString(messageCursor.getColumnIndex("image")));
               Log.v(getClass().getName(), "URL: " + url);

               ImageDownloader downloader = new ImageDownloader();
               downloader.download(url, newsPicture, getBaseContext());
           }
        } else {
            iv.setImageResource(R.drawable.iconslb);
        }

        // The "count" column is read without checking its index. For example, a count of 3 gives
        // the viewcomments string followed by " (3)".
        Integer nrOfComments = messageCursor.getInt(messageCursor.getColumnIndex("count"));

        buttonViewComments = (Button) findViewById(R.id.buttonViewComments);

        if (buttonViewComments != null) {
            buttonViewComments.setText(getString(R.string.viewcomments) + " (" + nrOfComments + ")");

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.messageactivity;
    }

    @Override
    public int getButton1Drawable() {
        return -1;
    }

    @Override
    public int getButton2Drawable() {
        return R.drawable.x;
    }

    @Override
    protected int getTitlebarButtonVisibility() {
        return 2;
    }

    @Override
    public void button2clicked() {
        showDialog(DIALOG_DELETE);
    }

    public boolean button1IsRefresh() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered before the cursor is closed, so loadMessage cannot run
        // against a closed cursor after teardown.
        getContentResolver().unregisterContentObserver(messageObserver);
        if (messageCursor != null) {
            messageCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with bindService in onResume. userService is therefore only connected between
        // resume and pause, and the delete dialog calls it during that window.
        unbindService(serviceConnection);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // startService is called before bindService, so the service keeps running after onPause
        // unbinds.
        Intent bindIntent = new Intent(this, UserService.class);
        startService(bindIntent);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);

        Analytics.getInstance().setCurrentPage("MessageActivity");
        super.onResume();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Casts the binder to UserService.AlbetiaBinder to reach the service instance that is
            // used for deleteMessage.
            userService = ((UserService.AlbetiaBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            userService = null;
        }
    };
    protected UserService userService = null;

    protected class MessageObserver extends ContentObserver {

        public MessageObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any change under the registered URI leads to a full reload and redraw; selfChange is
            // not looked at.
            Log.v(getClass().getName(), "***CHANGE RECEIVED!!!***");
            loadMessage();
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == DIALOG_DELETE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.deletemessage);
            builder.setMessage(R.string.deletemessageconfirmation);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // This only asks the service to delete. The local row is removed later, in
                    // handleMessage, when the delete action arrives without an error flag.
                    userService.deleteMessage(messageId);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
        } else if (id == DIALOG_NOVIDEO) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.albetia);
            builder.setMessage(R.string.nopremnovid);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * A successful delete removes the row "id=messageId" from the provider and notifies the list
     * URI for this screen's filter, so that list refreshes; then the activity finishes. A failed
     * delete, with the error extra true, is passed on to the superclass handler.
     */
    public void handleMessage(Intent intent) {
        if (intent.getAction().equals("eu.albetia.action.deletemessage")
                && !intent.getBooleanExtra("eu.albetia.error", false)) {
            getContentResolver().delete(Uri.parse("content://eu.albetia.provider/message"),
                    "id=" + messageId, null);
            getContentResolver().notifyChange(
                    Uri.parse("content://eu.albetia.provider/message/" + filter), null);
            finish();
        } else if (intent.getAction().equals("eu.albetia.action.loadphoto")) {
            // The busy indicator stays on while the item count is positive; a missing extra
            // defaults to -1 and clears it.
            int counter = intent.getIntExtra("eu.albetia.extra.itemcount", -1);
            setBusy(counter > 0);
        } else {
            super.handleMessage(intent);
        }
    }
}
