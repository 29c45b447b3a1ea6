/*
 * Lists the media albums of the user whose id arrives in the intent, opens an album on tap, and
 * creates a new album through a dialog that calls the bound UserService. The album list comes from
 * a provider query, and when the service reports "createalbum" the cached rows are deleted and the
 * list is requeried. The service is bound in onResume and unbound in onPause, so userService is
 * set only while bound. The saved-state flag decides whether a recreated activity asks the
 * provider to request data again.
 */
package eu.albetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import eu.albetia.activities.logon.AlbumActivity;
import eu.albetia.activities.logon.AlbetiaActivity;
import eu.albetia.adapters.AlbumListAdapter;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * An activity listing a user's media albums
 *
 */
public class MediaActivity extends AlbetiaActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * The same key is written in onSaveInstanceState and read back in onCreate.
	 */
	public static final String EXTRA_DOREQUEST = "eu.albetia.extra.dorequest";
	protected Integer userId = null;
	protected EditText editText = null;
	protected ImageButton button1 = null;
	protected ImageButton button2 = null;
	
	protected ListView mediaListView;
	protected AlbumListAdapter adapter;
	
	protected final int DIALOG_CREATE_ALBUM = 25301;
	
	protected Cursor c = null;
	protected UserService userService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.media);
		
		/*
		 * Track user
		 */
		Analytics.getInstance().trackPageView("MediaActivity");
		
		// A missing extra gives -1, so the query URI ends in "/user/-1".
		userId = getIntent().getIntExtra("eu.albetia.userid", -1);
		
		String[] doRequest = null;
		// A first start (no saved state) passes a null projection; after recreation the saved flag
		// is false, so NOREQUEST is passed instead.
		if(savedInstanceState != null){
			if(!savedInstanceState.getBoolean(EXTRA_DOREQUEST)){
				doRequest = AlbetiaProvider.NOREQUEST;
			}
		}
		
		
		c = getContentResolver().query(Uri.parse("content://eu.albetia.provider/album/user/"+userId), doRequest, null, null, null);
		mediaListView = (ListView) findViewById(R.id.listViewMedia);
		mediaListView.setAdapter(new AlbumListAdapter(this,c));
		
		mediaListView.setOnItemClickListener(this);
		
		// One EditText is shared by the create-album dialog, so text typed earlier stays in the
		// field when the dialog is shown again.
		editText = new EditText(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Always stores false, so any recreated instance queries with NOREQUEST.
		outState.putBoolean(EXTRA_DOREQUEST, false);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void handleMessage(Intent intent) {
		// Deleting the cached album rows and then querying again gives the list the service's new
		// data; changeCursor closes the adapter's previous cursor.
		if(intent.getAction().equals("eu.albetia.action.createalbum")){
			/*
			 * User service has created the album, relink
			 */
			getContentResolver().delete(Uri.parse("content://eu.albetia.provider/album/user/"+userId), null, null);
			((CursorAdapter)mediaListView.getAdapter()).changeCursor(getContentResolver().query(Uri.parse("content://eu.albetia.provider/album/user/"+userId), null, null, null, null));
		}
		super.handleMessage(intent);
	}

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
	}

	@Override
	protected List<String> getActionsToListenFor() {
		List<String> actions = new ArrayList<String>();
		actions.add("eu.albetia.action.getalbums");
		actions.add("eu.albetia.action.createalbum");
		return actions;
	}

	@Override
	public int getLayoutId() {
		return R.layout.media;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Cursor c= ((AlbumListAdapter)mediaListView.getAdapter()).getCursor();
		c.moveToPosition(position);
		Integer albumId = c.getInt(c.getColumnIndex("id"));
		String title = c.getString(c.getColumnIndex("name"));
		// Rows with album id 0 are ignored on tap.
		if(albumId != 0){
			Intent i = new Intent(this, AlbumActivity.class);
			i.putExtra("eu.albetia.albumid", albumId);
			i.putExtra("eu.albetia.userid", userId);
			i.putExtra("eu.albetia.title", title);
			startActivity(i);
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_CREATE_ALBUM:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(editText);
				builder.setTitle(getString(R.string.choosealbumname));
				builder.setNeutralButton(getString(R.string.ok) , new Dialog.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						// An empty name closes the dialog without creating an album.
						if(editText.getText().toString().length() > 0){
							createAlbum(editText.getText().toString());
						}
						
					}});

				builder.setNegativeButton(getString(R.string.cancel) , new Dialog.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
					
					}});
				builder.setCancelable(true);
				dialog  = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);			
		}
		return dialog;
	}
	
	protected void createAlbum(String name) {
		userService.createAlbum(name, 0);
		
	}
	
	/**
	 * userService stays null until the connection is reported and returns to null on disconnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection(){
		   public void onServiceConnected( ComponentName name, IBinder service) {
		    userService= ((UserService.AlbetiaBinder)service).getService();
		   }
		   public void onServiceDisconnected( ComponentName name) {
		    userService=null;
		   }
		};
	
	@Override
	protected void onResume() {
		// startService also runs before binding, so the service is not tied only to this binding.
		Intent bindIntent= new Intent(this, UserService.class);
	       	startService(bindIntent);
		if(bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)){
	        	Log.v(getClass().getName(),"Service bound !");
		}
		else{
			Log.v(getClass().getName(),"Service not bound !" );
		}
		
		/*
		 * Track user
		 */
		Analytics.getInstance().setCurrentPage("MediaActivity");
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Unbinding here matches the bind in onResume on each pause and resume cycle.
		unbindService(serviceConnection);
		super.onPause();
	}

	public void onHomeClick(View v) {
		finish();
	}
	
	@Override
	public int getButton1Drawable() {
		return -1;
	}
	
	@Override
	public int getButton2Drawable() {
		return R.drawable.add2;
	}
	
	@Override
	protected int getTitlebarButtonVisibility() {
		return 2;
	}
	
	/**
	 * Opens the album-name dialog.
	 */
	public void button2clicked() {
		showDialog(DIALOG_CREATE_ALBUM);
	}
}
