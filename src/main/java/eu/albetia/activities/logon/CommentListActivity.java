/*
 * Displays the comments on one item, which may be a game, message, photo, feed item or status
 * change, picked by the type extra that loadIntentExtras reads. getUri maps the type and ids to a
 * provider comment URI; getCursor queries it once, and getCursorAdapter wraps that cursor in a
 * CommentAdapter. For message and feed item types, onCreate also watches the item's own URI with
 * MessageObserver and loads it into messageCursor, and each change runs loadMessage and then
 * fillScreen to redraw the preview header. The second title button opens PostActivity for the
 * current type, and a successful "eu.albetia.post" broadcast flushes the comment cache and reloads
 * the list.
 */
package eu.albetia.activities.logon;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.albetia.PostActivity;
import eu.albetia.ProfileActivity;
import eu.albetia.adapters.CommentAdapter;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.service.ImageDownloader;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows comments on current item + allows creation of new comment
 * + automatically reloads list when new comment has been made
 */
public class CommentListActivity extends AlbetiaListActivity implements AbsListView.OnScrollListener {
	/**
	 * These values arrive in the "eu.albetia.type" extra and index FILTERS, so they must stay
	 * stable.
	 */
	public static final int TYPE_GAME = 0;
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_PHOTO = 2;
	public static final int TYPE_FEEDITEM = 3;
	public static final int TYPE_STATUSCHANGE = 4;
	
	/**
	 * Selects the comment URI, the header content and the click targets; loadIntentExtras replaces
	 * this default.
	 */
	protected int type = TYPE_GAME;
	
	/**
	 * Comment rows for the list, queried lazily by getCursor and kept for the adapter.
	 */
	protected Cursor cursor = null;
	
	protected ImageView imageViewPreview = null;
	protected TextView textViewPreview = null;
	
	/**
	 * The single row of the message or feed item shown in the header; only the message and feed
	 * item types set it.
	 */
	protected Cursor messageCursor=null;
	
	protected Map<Integer,String> valueMapping = null;
	
	protected CursorAdapter cursorAdapter = null;
	protected Integer eventId;
	protected Integer messageId;
	protected Integer photoId;
	protected Integer gameId;
	protected String feedId;
	protected String feedItemId;
	protected String content;
	protected Integer avatarId;
	protected String thumburl;
	protected String fileName;
	protected String feedItemType;
	/**
	 * Built together with the activity, so onDestroy has an instance to unregister whatever the
	 * type.
	 */
	protected MessageObserver messageObserver=new MessageObserver();
	protected Integer albumId;
	protected Integer userId;
	protected String filedescription;
	
	protected boolean isCustomTitleDisabled() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackPageView("CommentListActivity");
		getListView().setOnScrollListener(this);
		
		imageViewPreview = (ImageView)findViewById(R.id.imageViewPreview);
		textViewPreview = (TextView)findViewById(R.id.textViewPreview);
		imageViewPreview.setOnClickListener(this);
		textViewPreview.setOnClickListener(this);
		
		// The checks below read type and the ids, so loadIntentExtras must have filled them by the
		// time super.onCreate returns. The observer is registered with notifyForDescendants set to
		// true, so changes under this message's URI also run loadMessage.
		if (type == TYPE_MESSAGE) {
			Log.v(getClass().getName(), "Registering " + Uri.parse("content://eu.albetia.provider/message/" + messageId));
			getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/message/" + messageId), true, messageObserver);
			messageCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/message/" + messageId),doRequest, null, null, null);
			fillScreen();
		} else if(type==TYPE_FEEDITEM){
			// The feed item id is URL-encoded into a single path segment, prefixed by "feedId;"
			// when a feed id exists; for example feedId "12" and item id "a b" give
			// feeditem/12;a+b. The watched URI and the queried URI must match, and loadMessage
			// builds the same form.
			if(feedId != null) {
				try {
					
					Log.v(getClass().getName(), "Registering " + Uri.parse("content://eu.albetia.provider/feeditem/" + feedId+";"+URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?", "|§|")));
					getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/feeditem/" + feedId+";"+URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?", "|§|")), true, messageObserver);
					messageCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/feeditem/" + feedId+";"+URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?", "|§|")),doRequest, null, null, null);
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, neither the observer nor the cursor is set, and
					// fillScreen then finds no header row.
					Log.v(getClass().getName(), "UnsupportedEncodingException ");
				}
			}
			else {
				try {
					getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/feeditem/"  +URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?", "|§|")), true, messageObserver);
					messageCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/feeditem/" +URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?", "|§|")),doRequest, null, null, null);
				} catch (UnsupportedEncodingException e) {
					Log.v(getClass().getName(), "UnsupportedEncodingException ");
				}
			}
			
			fillScreen();
		} else if(type== TYPE_STATUSCHANGE) {
			// Status changes have no item cursor. The header text comes straight from the content
			// extra, and the image is the avatar if one is given, else the default drawable when
			// there is no thumbnail, else a 65-unit thumbnail scaled for the screen.
			textViewPreview.setText(getIntent().getStringExtra("eu.albetia.extra.content"));
			if (avatarId != null) {
				AvatarDownloader avatarDownloader = new AvatarDownloader();
				avatarDownloader.download(avatarId + "", "60x60x4", this, this.imageViewPreview);
			} else if(thumburl== null) {
				imageViewPreview.setImageResource(R.drawable.newspapersmall);
			} else {
				String url = ImageDownloader.generateUrl("http://api.mediahost.example/media/thumb",
						"width",ImageDownloader.scale(this,"65"),
						"height",ImageDownloader.scale(this,"65"),
						"alpha","1.0000",
						"url"	,thumburl);
		
				ImageDownloader imageDownloader = new ImageDownloader();
				
				imageViewPreview.setAdjustViewBounds(true);
				imageDownloader.download(url, imageViewPreview, this);
			}
			
		}

		// This chain runs after the one above. A game shows no preview at all, so its layout is
		// hidden.
		if (type == TYPE_GAME) {
			((RelativeLayout) findViewById(R.id.layoutPreview)).setVisibility(View.GONE);
		} else if (type == TYPE_PHOTO) {
			Log.v(getClass().getName(),"content waaaaa"+content);
			if (content != null){
				textViewPreview.setText(content);
			}
			
			// When there is a thumbnail, fileName replaces the content text set just before; the
			// avatar is only a fallback when there is no thumbnail.
			if (thumburl!=null) {
				
				this.setTitle(fileName);
				
				textViewPreview.setText(fileName);

				String url = ImageDownloader.generateUrl("http://api.mediahost.example/media/thumb",
						"width","100",
						"height","100",
						"alpha","1.0000",
						"url"	,thumburl);
		
				ImageDownloader imageDownloader = new ImageDownloader();
				
				imageViewPreview.setAdjustViewBounds(true);
				imageDownloader.download(url, imageViewPreview, this);
			} else if (avatarId != null) {
				AvatarDownloader avatarDownloader = new AvatarDownloader();
				avatarDownloader.download(avatarId + "", "60x60x4", this, this.imageViewPreview);
			}
		}
	}
	
	/**
	 * Queried on first use and reused afterwards, so the adapter and later calls share one cursor.
	 */
	protected Cursor getCursor() {
		if (this.cursor == null)
			this.cursor = getContentResolver().query(getUri(),doRequest, null, null, null);
		
		return this.cursor;
	}
	
	/*
	 * The Activity wil call this to offload the refreshing of the content.
	 */
	@Override
	protected CursorAdapter getCursorAdapter() {
		// Created once; later refreshes go through this same adapter and its cursor.
		if (cursorAdapter == null)
			cursorAdapter = new CommentAdapter(this, getCursor());
		return cursorAdapter;
	}
	
	@Override
	protected void loadIntentExtras() {
		Log.v(getClass().getName(), "Getting intent extras");
		// Type defaults to TYPE_GAME, and the numeric ids default to 0 when the extra is absent
		// (avatarId to null).
		type = getIntent().getIntExtra("eu.albetia.type", TYPE_GAME);
		gameId = getIntent().getIntExtra("eu.albetia.gameid", 0);
		messageId = getIntent().getIntExtra("eu.albetia.messageid", 0);
		photoId = getIntent().getIntExtra("eu.albetia.photoid", 0);
		feedId = getIntent().getStringExtra("eu.albetia.feedid");
		feedItemId = getIntent().getStringExtra("eu.albetia.feeditemid");
		content = getIntent().getStringExtra("eu.albetia.extra.content");
		avatarId = getIntent().hasExtra("eu.albetia.extra.avatarid") ? getIntent().getIntExtra("eu.albetia.extra.avatarid", -1) : null;
		thumburl = getIntent().getStringExtra("eu.albetia.extra.thumburl");
		fileName = getIntent().getStringExtra("eu.albetia.title");
		feedItemType= getIntent().getStringExtra("eu.albetia.feeditemtype");
		eventId=getIntent().getIntExtra("eu.albetia.extra.eventid",0);
		albumId=getIntent().getIntExtra("eu.albetia.albumid", 0);
		userId=getIntent().getIntExtra("eu.albetia.userid", 0);
		filedescription= getIntent().getStringExtra("eu.albetia.photodescription");
		
		

		Log.v(getClass().getName(), "Type: " + type + "Game: " + gameId + " MessageId: " + messageId + " Feed id: " + feedId + " Feed item id: " + feedItemId + " Feed item type: " + feedItemType + " Avatar id: " + avatarId);
		// Ids without a slash are URL-decoded once, and ids that contain one are kept as they are;
		// for example "a%20b" becomes "a b". The decoded form is what onCreate and getUri encode
		// again.
		if(feedItemId != null && !feedItemId.contains("/")) {
			feedItemId = URLDecoder.decode(feedItemId);
			Log.v(getClass().getName(), "nieuwe feeditemid ="+feedItemId);

		}

	}
	
	@Override
	protected List<String> getActionsToListenFor()
	{
	    List<String> actionsToListenFor = new ArrayList<String>();
	    // Both actions are listened for; only "eu.albetia.post" triggers the cache flush in
	    // handleMessage.
	    actionsToListenFor.add("eu.albetia.comment");
	    actionsToListenFor.add("eu.albetia.post");
	    return actionsToListenFor;
	}
	
	/*
	 * Refresh the cache before activating the regular refresh function.
	 */
	@Override  
	protected void handleMessage(Intent intent) {
		Log.v(getClass().getName(), "handling message ");
		// Only a post broadcast without an error extra clears the provider cache and the stored
		// rows for this comment URI before refreshData, so the list is fetched fresh. Both actions
		// still reach the superclass handler.
		if(intent.getAction().equals("eu.albetia.post")){
			if(!intent.getBooleanExtra("eu.albetia.error", false)){
				
			   AlbetiaProvider.flushCache(this.getUri().toString());
			   getContentResolver().delete(this.getUri(), null, null);
			   refreshData();
			   Log.v(getClass().getName(), "in popst ");
			   
		   }
			
	   }
	   super.handleMessage(intent);
		
	}

	/*
	 * Actions when item is clicked
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = getCursorAdapter().getCursor();
		
		// The adapter's cursor is moved to the tapped row, and its "profile" column gives the user
		// id to open. If the row can't be reached, no profile opens, but the superclass still gets
		// the click.
		if (cursor.moveToPosition(position)) {
			Intent profileIntent = new Intent(this, ProfileActivity.class);
			profileIntent.putExtra("eu.albetia.userid", cursor.getInt(cursor.getColumnIndex("profile")));
			startActivity(profileIntent);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected Uri getUri() {
		Uri result = null;
		
		// Each type builds its URI from its own id; for example type 2 with photoId 7 gives
		// comment/photo/7. For feed items the order here is encoded item id, then feed id, unlike
		// the feed item URI in onCreate. An encoding failure or an unknown type returns null.
		switch(type) {
		case TYPE_GAME:
			result = Uri.parse("content://eu.albetia.provider/comment/game/" + gameId);
			break;
		case TYPE_MESSAGE:
			result = Uri.parse("content://eu.albetia.provider/comment/message/" + messageId);
			break;
		case TYPE_PHOTO:
			result = Uri.parse("content://eu.albetia.provider/comment/photo/" + photoId);
			break;
		case TYPE_FEEDITEM:
			try {
				
				result = Uri.parse("content://eu.albetia.provider/comment/feeditem/" + URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?", "|§|") + "/" + feedId);
			} catch (UnsupportedEncodingException e) {
				Log.v(getClass().getName(), "UnsupportedEncodingException ");
			}
			 
			break;
		case TYPE_STATUSCHANGE :
			result = Uri.parse("content://eu.albetia.provider/comment/eventitem/" + eventId);
			break;		
		}
		
		return result;
	}
	
	@Override
	public int getContentView() {
		return R.layout.commentlistactivity;
	}
	
	@Override
	protected int getTitlebarButtonVisibility() {
		return 2;
	}
	
	@Override
	protected int getButton1Drawable() {
		return -1;
	}
	
	@Override
	protected int getButton2Drawable() {
		// Like button 1, the compose button gets no drawable when window features are disabled.
		return disableWindowFeatures ? -1 : R.drawable.commentbuble;
	}
	
	@Override
	protected int getEmptyViewId() {
		return R.id.empty_comment_view;
	}
	
	@Override
	protected int getLoadingViewId() {
		return R.id.loading_comment_view;
	}
	
	@Override
	public boolean button1IsRefresh() {
		return true;
	}
	
	public void onHomeClick(View view) {
		finish();
	}
	protected void loadMessage() {
		
		// An open cursor is refreshed in place; a closed or missing one is queried again, and only
		// for message and feed item types, with the URIs that onCreate watches.
		if(messageCursor != null && !messageCursor.isClosed()){
			messageCursor.requery();
		}
		else	if (type == TYPE_MESSAGE)
			messageCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/message/" + messageId),doRequest, null, null, null);
		else if(type==TYPE_FEEDITEM) {
			try {
				// The feed id prefix is optional, giving the same URI that onCreate registered
				// whether or not a feed id exists.
				messageCursor = getContentResolver().query(Uri.parse("content://eu.albetia.provider/feeditem/" + (feedId != null ? feedId+";" : "")+URLEncoder.encode(feedItemId,"UTF-8").replace("/", "|@|").replace("?", "|§|")),doRequest, null, null, null);
			} catch (UnsupportedEncodingException e) {
				Log.v(getClass().getName(), "UnsupportedEncodingException ");
			}
		}
		
		fillScreen();
		
	}
	@Override
	public void button2clicked() {
		// Each commentable type opens PostActivity with its own post type and id. A game has no
		// branch here, so the button does nothing for it.
		if (type == TYPE_MESSAGE) {
			Intent postIntent = new Intent(this, PostActivity.class);
			postIntent.putExtra("eu.albetia.posttype", PostActivity.TYPE_POSTCOMMENTONMESSAGE);
			postIntent.putExtra("eu.albetia.messageid", messageId);
			startActivity(postIntent);
		}
		if(type==TYPE_FEEDITEM) {
			Log.v(getClass().getName(), "feed item id ="+feedItemId + " feedId "+ feedId);
			Intent postIntent = new Intent(this, PostActivity.class);
			postIntent.putExtra("eu.albetia.posttype", PostActivity.TYPE_POSTCOMMENTONFEEDITEM);
			postIntent.putExtra("eu.albetia.feeditemid", this.feedItemId);
			postIntent.putExtra("eu.albetia.feedid", this.feedId);
			postIntent.putExtra("eu.albetia.feeditemtype", feedItemType);
			startActivity(postIntent);
		
			
		}
		if (type == TYPE_STATUSCHANGE) {
			Intent postIntent = new Intent(this, PostActivity.class);
			postIntent.putExtra("eu.albetia.posttype", PostActivity.TYPE_POSTCOMMENTONEVENTITEM);
			postIntent.putExtra("eu.albetia.extra.eventid", this.eventId);
			startActivity(postIntent);
		}	
		if(type==TYPE_PHOTO) {
			Intent postIntent = new Intent(this, PostActivity.class);
			postIntent.putExtra("eu.albetia.posttype",PostActivity.TYPE_POSTCOMMENTONPHOTO);
			postIntent.putExtra("eu.albetia.photoid", photoId);
			startActivity(postIntent);
		}
	}
	
	protected void fillScreen() {
		
		// For a message, the header needs at least one row; the first row's title is used, or its
		// content when the title is blank.
		if (type==TYPE_MESSAGE) {
			if (messageCursor == null || messageCursor.getCount() == 0)
				return;
			
			messageCursor.moveToFirst();
			emptyView.setVisibility(View.GONE);
			String preview = messageCursor.getString(messageCursor.getColumnIndex("title"));
			if (preview == null || preview.trim().length() == 0) {
				preview = messageCursor.getString(messageCursor.getColumnIndex("content"));
			}
			Log.v(getClass().getName(), "Previewtext: " + preview);
			textViewPreview.setText(preview);
		
			// The image column wins over the sender avatar, and the default drawable is used when
			// both are null.
			if (messageCursor.getString(messageCursor.getColumnIndex("image")) != null) {
				String url = ImageDownloader.generateUrl("http://api.mediahost.example/media/thumb",
						"width","100",
						"height","100",
						"alpha","1.0000",
						"url"	,messageCursor.getString(messageCursor.getColumnIndex("image")));
				ImageDownloader downloader = new ImageDownloader();
				
				imageViewPreview.setAdjustViewBounds(true);
				downloader.download(url, imageViewPreview, this);
			} else if (messageCursor.getString(messageCursor.getColumnIndex("senderavatarid")) != null) {
				String avatarId = messageCursor.getString(messageCursor.getColumnIndex("senderavatarid"));
				AvatarDownloader avadownloader = new AvatarDownloader();
				avadownloader.download(avatarId, "60x60x4", this, this.imageViewPreview);
			} else {
				imageViewPreview.setImageResource(R.drawable.newspapersmall);
			}
		}
		
		// A feed item header always shows the title and the thumbnail built from the image column,
		// with no fallback.
		if (type==TYPE_FEEDITEM && messageCursor != null && messageCursor.getCount() != 0) 
		{	
			// Once header data exists, the empty view is hidden even while the comment list is
			// still empty.
			emptyView.setVisibility(View.GONE);
			messageCursor.moveToFirst();
			Log.v(getClass().getName(), "het zit van binnen2 "+messageCursor.getString(messageCursor.getColumnIndex("title")));
			textViewPreview.setText(messageCursor.getString(messageCursor.getColumnIndex("title")));
		    String url = ImageDownloader.generateUrl("http://api.mediahost.example/media/thumb",
					"width","100",
					"height","100",
					"alpha","1.0000",
					"url"	,messageCursor.getString(messageCursor.getColumnIndex("image")));
			ImageDownloader downloader = new ImageDownloader();
			downloader.download(url, imageViewPreview, this);
		}

	}
	
	/**
	 * Reloads the header row each time the watched item URI changes.
	 */
	protected class MessageObserver extends ContentObserver {

		public MessageObserver() { 
			// The Handler is bound to the thread that constructs the observer, which is the one
			// creating the activity, so onChange runs there and can touch the views.
			super(new Handler());
		}

		public void onChange(boolean selfChange) {  
			Log.v(getClass().getName(),"***CHANGE RECEIVED!!!***");
			loadMessage();
		}

	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before the superclass tears down, so later notifications no longer reach
		// loadMessage.
		getContentResolver().unregisterContentObserver(messageObserver);
		super.onDestroy();
	}
	
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("CommentListActivity");
		super.onResume();
	}
	
	public void onClick(View v) {
		Log.v(getClass().getName(), "onClick");
		Log.v(getClass().getName(), " " + type);
		// Taps on either title button skip opening the item. Every click, including those, is
		// still passed to the superclass.
		if (v != buttonTopLeft && v != buttonTopRight) {
			
			if (type == TYPE_MESSAGE) {
				Intent messageActivity = new Intent(this, MessageActivity.class);
				messageActivity.putExtra("eu.albetia.messageid", messageId);
				messageActivity.putExtra("eu.albetia.messagetype", type);
				// FILTERS is indexed by type, which is TYPE_MESSAGE here.
				messageActivity.putExtra("eu.albetia.extra.filter", MessageListActivity.FILTERS[type]);	
				startActivity(messageActivity);
			}		
			
			if (type == TYPE_FEEDITEM) {
				Intent messageActivity = new Intent(this, MessageActivity.class);
				messageActivity.putExtra("eu.albetia.feeditemid", feedItemId);
				messageActivity.putExtra("eu.albetia.feedid", feedId);
				messageActivity.putExtra("eu.albetia.feeditemtype", feedItemType);
				startActivity(messageActivity);
			}
			//na het klikken op een foto
			if (type == TYPE_PHOTO)
			{
				Log.v("on click","clicker de click");
				
				Log.v(getClass().getName(), "EXTRA_PHOTOID " + photoId+ " EXTRA_ALBUMID " + albumId + "EXTRA_USER_ID"+ userId
						+"EXTRA_THUMBURL"+thumburl+"EXTRA_NAME"+fileName);
				// Passes the photo, album, owner, thumbnail, name and description extras read by
				// loadIntentExtras on to the photo screen.
				Intent photoIntent = new Intent(this, PhotoActivity.class);
				photoIntent.putExtra("eu.albetia.photoid",photoId);
				photoIntent.putExtra("eu.albetia.albumid",albumId);
				photoIntent.putExtra("eu.albetia.userid", userId);
				photoIntent.putExtra("eu.albetia.extra.thumburl", thumburl);
				photoIntent.putExtra("eu.albetia.name", fileName);
				photoIntent.putExtra("eu.albetia.photodescription", filedescription);
				startActivity(photoIntent);
									
			}
		}
		
		super.onClick(v);
	}
	
	@Override
	protected boolean isListExtendable() {
		return true;
	}
}
