/*
 * Writes a status update or a comment on one of several item kinds and sends it through a bound
 * UserService. onCreate chooses the post type from the intent, reads only the id extras that type
 * needs, sets up a custom title bar, binds the service, and registers a receiver for the
 * "eu.albetia.post" broadcast. postUpdate picks the service call that matches the type and sets
 * requestSent. The receiver clears it and then either finishes with RESULT_OK or shows an error
 * dialog holding the broadcast's description. onDestroy undoes the registration and binding made
 * in onCreate.
 */
package eu.albetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.net.URLDecoder;

public class PostActivity extends Activity implements View.OnClickListener {

    /**
     * These values match the "eu.albetia.posttype" extra. A missing extra means a status
     * update.
     */
    public static final int TYPE_UPDATESTATUS = 0;
    public static final int TYPE_POSTCOMMENTONMESSAGE = 1;
    public static final int TYPE_POSTCOMMENTONMATCH = 2;
    public static final int TYPE_POSTCOMMENTONPHOTO = 3;
    public static final int TYPE_POSTCOMMENTONFEEDITEM = 4;
    public static final int TYPE_POSTCOMMENTONEVENTITEM = 5;
    /**
     * Id of the single dialog built in onCreateDialog.
     */
    private static final int DIALOG_ERROR = 0;
    protected Integer type = null;
    protected Integer messageId = null;
    protected Integer gameId = null;
    protected Integer photoId = null;
    protected String feedItemId = null;
    protected String feedId = null;
    protected String feedItemType = null;
    protected Integer eventId = null;
    protected EditText editTextComment = null;
    protected Button buttonPost = null;
    protected Button buttonCancel = null;
    protected ImageButton buttonTopRight = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackPageView("PostActivity");

        // Window features have to be requested before setContentView, and the custom title layout
        // is applied right after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.commentscreen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titleio);
        // The top-right title button posts just as buttonPost does; onClick handles both ids in
        // one case.
        buttonTopRight = ((ImageButton) getWindow().findViewById(R.id.title_button_1));
        buttonTopRight.setVisibility(View.VISIBLE);
        if (buttonTopRight != null) {
            buttonTopRight.setOnClickListener(this);
            // getButton2Drawable returns the save drawable, so the -1 test passes and the icon is
            // set.
            if (getButton2Drawable() != -1)
                buttonTopRight.setImageResource(getButton2Drawable());
        }

        // A missing type extra falls back to a status update.
        type = getIntent().getIntExtra("eu.albetia.posttype", TYPE_UPDATESTATUS);
        // Only the id for the chosen type is read, and the other id fields stay null. A missing
        // int extra becomes 0, while a missing string extra for a feed item becomes null.
        if (type == TYPE_POSTCOMMENTONMESSAGE)
            messageId = getIntent().getIntExtra("eu.albetia.messageid", 0);
        else if (type == TYPE_POSTCOMMENTONMATCH)
            gameId = getIntent().getIntExtra("eu.albetia.gameid", 0);
        else if (type == TYPE_POSTCOMMENTONPHOTO)
            photoId = getIntent().getIntExtra("eu.albetia.photoid", 0);
        else if (type == TYPE_POSTCOMMENTONFEEDITEM) {
            feedItemId = getIntent().getStringExtra("eu.albetia.feeditemid");
            feedId = getIntent().getStringExtra("eu.albetia.feedid");
            feedItemType = getIntent().getStringExtra("eu.albetia.feeditemtype");
        } else if (type == TYPE_POSTCOMMENTONEVENTITEM)
            eventId = getIntent().getIntExtra("eu.albetia.extra.eventid", 0);

        Log.v(getClass().getName(), "Type: " + type);

        editTextComment = (EditText) findViewById(R.id.editTextComment);
        buttonPost = (Button) findViewById(R.id.buttonPost);
        buttonPost.setOnClickListener(this);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        // This goes through the overridden setTitle, which needs the custom title view inflated
        // above. The branch below replaces this title right away.
        setTitle(getString(R.string.albetia));
        if (type == TYPE_UPDATESTATUS) {
            setTitle(R.string.postupdate);
            editTextComment.setHint(R.string.postupdate);
        } else {
            setTitle(R.string.postcomment);
            editTextComment.setHint(R.string.postcomment);
        }

        // The binding and the receiver registered here are released together in onDestroy.
        Intent bindIntent = new Intent(this, UserService.class);
        startService(bindIntent);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(receiver, new IntentFilter("eu.albetia.post"));

    }

    @Override
    public void setTitle(CharSequence title) {
        final TextView tv = (TextView) getWindow().findViewById(R.id.title_text);
        tv.setText(title);
        super.setTitle(title);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_button_1:
            case R.id.buttonPost:
                postUpdate();
                break;
            case R.id.buttonCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default: break;
        }
    }

    protected void postUpdate() {
        // type is unboxed for the switch. A value outside the six constants posts nothing and
        // leaves requestSent unchanged. Every call here needs userService to be connected already.
        switch (type) {
            case TYPE_UPDATESTATUS:
                userService.postUpdate(editTextComment.getText().toString());
                requestSent = true;
                break;
            case TYPE_POSTCOMMENTONMESSAGE:
                userService.postCommentOnMessage(messageId, editTextComment
                        .getText().toString());
                requestSent = true;
                break;
            case TYPE_POSTCOMMENTONMATCH:
                userService.postCommentOnGame(gameId, editTextComment.getText()
                        .toString());
                requestSent = true;
                break;
            case TYPE_POSTCOMMENTONPHOTO:
                userService.commentAlbumItem(photoId, editTextComment.getText()
                        .toString());
                requestSent = true;
                break;
            case TYPE_POSTCOMMENTONFEEDITEM:
                Log.v(getClass().getName(), "TYPE_POSTCOMMENTONFEEDITEM feeditemId " + feedItemId + "feedItemType" + feedItemType);
                userService.postCommentOnFeedItem(
                        URLDecoder.decode(feedItemId), feedItemType,
                        editTextComment.getText().toString(), feedId);
                requestSent = true;
                break;
            case TYPE_POSTCOMMENTONEVENTITEM:
                userService.postCommentOnEventItem(eventId, editTextComment
                        .getText().toString());
                requestSent = true;
                break;
		}

	}

	/**
	 * Handles the result broadcast for a post: the request is no longer pending, and the outcome
	 * decides whether the screen closes.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("eu.albetia.post")) {
				requestSent = false;

				if (intent.getBooleanExtra("eu.albetia.error", false)) {
					// The description is stored here because onCreateDialog reads it from
					// messageBundle when showDialog creates the dialog.
					messageBundle = new Bundle();
					messageBundle.putString("eu.albetia.error.description", intent
							.getStringExtra("eu.albetia.error.description"));
					showDialog(DIALOG_ERROR);
				} else {
					PostActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogToReturn = null;

		switch (id) {
		case DIALOG_ERROR: {
			// The dialog cannot be cancelled, so the close button is the only way out.
			dialogToReturn = new AlertDialog.Builder(this).setTitle(
					getString(R.string.error)).setMessage(
					messageBundle
							.getString("eu.albetia.error.description"))
					.setCancelable(false).setPositiveButton(R.string.close,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Removing the dialog rather than dismissing it makes the next
									// error build a fresh dialog with the new description instead
									// of reusing the old message.
									removeDialog(DIALOG_ERROR);
								}

							}).create();

			break;
		}
		default:
			dialogToReturn = (super.onCreateDialog(id));
		}

		return dialogToReturn;
	}

	public int getButton2Drawable() {
		return R.drawable.save;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().setCurrentPage("PostActivity");
		super.onResume();
	}

	/**
	 * Holds the error description between the broadcast and dialog creation; it is null until the
	 * first error.
	 */
	protected Bundle messageBundle = null;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			userService = ((UserService.AlbetiaBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			userService = null;
		}

	};
	private UserService userService = null;
	/**
	 * True from a postUpdate call until the next "eu.albetia.post" broadcast arrives.
	 */
	private Boolean requestSent = false;

	/**
	 * Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
	 */
	public void onHomeClick(View v) {
		finish();
	}

}
