/*
 * Shows the signed-in user's own profile: a status line and an avatar above three tabs for profile
 * fields, privacy and settings. Profile data comes from a content-provider cursor keyed by the
 * stored user id. fillScreen copies that cursor into the views, and ProfileObserver re-reads it
 * whenever the provider reports a change. Saves and avatar uploads go through a UserService that
 * is bound in onResume and unbound in onPause, and a picture chosen while the service is unbound
 * waits in pendingAvatar. The profile tab must call checkin before a save does anything, and
 * reloadprofile or uploadavatar broadcasts re-enable its fields after a request.
 */
package eu.albetia;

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
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import eu.albetia.activities.logon.ChangeProfileActivity;
import eu.albetia.activities.logon.ChangeProfilePrivacyActivity;
import eu.albetia.activities.logon.SettingsListActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.service.AvatarDownloader;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;
import eu.albetia.util.TabUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyProfileActivity extends AlbetiaTabActivity implements View.OnClickListener  {
	
	/**
	 * Cursor over the profile row. button1clicked, handleMessage, refreshData and the observer all
	 * replace it, and onDestroy closes whichever one is current.
	 */
	protected Cursor c=null;
	protected EditText textViewUpdateStatus;
	protected ImageView imageViewAvatar;
	protected Integer userId=null;
	public UserService userService=null;
	/**
	 * Set to true while an updateProfile request is outstanding. It goes back to false on a
	 * reloadprofile message or error, on an uploadavatar message, or when the member card check
	 * stops the save.
	 */
	protected boolean requestSent=false;
	protected static final int DIALOG_FEEDBACK_SOCIONONR=102;
	protected static final int DIALOG_SELECTPICTURESOURCE = 98;
	protected static final int REQUEST_PHOTO=100;
	protected static final int REQUEST_GALLERY=101;
	protected static final int REQUEST_UPDATESTATUS=26701;
	private Uri outputFileUri=null;
	/**
	 * Holds a picture stream that arrived while userService was null. onServiceConnected sends it
	 * and clears it, so at most one stream waits, and a newer pick replaces an older one.
	 */
	private InputStream pendingAvatar=null;
	/**
	 * Id of the avatar last shown. The value 0 means none is known yet, and ProfileObserver then
	 * takes the full fillScreen path instead of the avatar-only path.
	 */
	protected Long avatarId=0L;
	protected ProfileObserver profileObserver=new ProfileObserver();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Analytics.getInstance().trackPageView("MyProfileActivity");
		
		imageViewAvatar=(ImageView)findViewById(R.id.imageViewProfilePicture);
		imageViewAvatar.setOnClickListener(this);
		
		textViewUpdateStatus=(EditText)findViewById(R.id.textViewUpdateStatusProfile);
		textViewUpdateStatus.setOnClickListener(this);
		
		// The order of addTab calls sets the tab order: profile, then privacy, then settings.
		TabHost.TabSpec tp = this.getTabHost().newTabSpec("dummy");
		tp.setContent(new Intent(this,ChangeProfileActivity.class));
		TabUtils.setTabIndicator(tp,
                getString(R.string.profile), null,
                TabUtils.prepareTabView(this,getString(R.string.profile)));        
		getTabHost().addTab(tp);   
		
		TabHost.TabSpec spec2 = this.getTabHost().newTabSpec("dummy2");
		Intent i2 = new Intent(this,ChangeProfilePrivacyActivity.class);
		spec2.setContent(i2);
		TabUtils.setTabIndicator(spec2,
                getString(R.string.privacy), null,
                TabUtils.prepareTabView(this,getString(R.string.privacy)));        
		getTabHost().addTab(spec2);
		
		TabHost.TabSpec spec3 = this.getTabHost().newTabSpec("dummy3");
		Intent i3 = new Intent(this,SettingsListActivity.class);
		spec3.setContent(i3);
		TabUtils.setTabIndicator(spec3,
                getString(R.string.settings), null,
                TabUtils.prepareTabView(this,getString(R.string.settings)));        
        getTabHost().addTab(spec3);

		userId=Settings.getUserId(this);
        c=this.getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/"+userId),null, null, null, null);
   		fillScreen();
   		
   		Log.v(getClass().getName(),"Listening for updates on: "+Uri.parse("content://eu.albetia.provider/profile/"+userId));
   		
   		// notifyForDescendants is true, so changes to URIs below this profile path also reach
   		// ProfileObserver.
   		this.getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/profile/"+userId),true,profileObserver);
	}
	
	/**
	 * Requeries the cursor so it reflects the provider, then fills the status text. It starts an
	 * avatar download only when the result has an avatarid column, and keeps the visibility value
	 * in privacyType for the next save. A null cursor or an empty result leaves the screen
	 * unchanged.
	 */
	protected void fillScreen() {
		Log.v(getClass().getName(),"c==null?"+(c==null?"true":"false"));
		
		if(c!=null) {
			Log.v(getClass().getName(),"Count: "+c.getCount());
			
			c.requery();
			c.moveToFirst();
			
			if(c.getCount()!=0) {
				Log.v(getClass().getName(),"Update Status text: "+c.getString(c.getColumnIndex("message")));
				textViewUpdateStatus.setText(c.getString(c.getColumnIndex("message")));
				if(c.getColumnIndex("avatarid")!=-1) {
					AvatarDownloader a=new AvatarDownloader();
					// The avatar id is passed as a decimal string, with the same size argument
					// that ProfileObserver uses.
					a.download(""+c.getLong(c.getColumnIndex("avatarid")), "60x60x4", this, imageViewAvatar);
					avatarId=c.getLong(c.getColumnIndex("avatarid"));
				}
				
				// saveProfile sends this value unless setPrivacyType replaces it first.
				privacyType=c.getString(c.getColumnIndex("visibility"));
			}
		}
	}
	
	/**
	 * Puts the given title into the custom title bar view, but always passes the My Profile string
	 * to the framework title.
	 */
	@Override
    public void setTitle(CharSequence title)
    {
		TextView tv=(TextView)this.getWindow().findViewById(R.id.title_text);
		tv.setText(title);
		
    	super.setTitle(this.getString(R.string.myprofile));
    }
	
	@Override 
	protected void onDestroy() {
		if(c!=null && !c.isClosed())
			c.close();
		this.getContentResolver().unregisterContentObserver(profileObserver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		Intent i=new Intent(this, UserService.class);
		// Starting the service before binding keeps it running after onPause unbinds it. Binding
		// on every onResume pairs with the unbind in onPause.
		this.startService(i);
		if(this.bindService(i, serviceConnection, BIND_AUTO_CREATE)) {
			Log.v(getClass().getName(),"Service bound !");
		} else {
			Log.v(getClass().getName(),"Service not bound !");
		}
		
		
		Analytics.getInstance().setCurrentPage("MyProfileActivity");
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		this.unbindService(serviceConnection);
		super.onPause();
	}
	
	/**
	 * Sets userService while the activity is bound. saveProfile and saveAvatar depend on it, and a
	 * queued avatar is sent as soon as the connection arrives.
	 */
	private ServiceConnection serviceConnection=new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className,
                IBinder service) {
	        userService = ((UserService.AlbetiaBinder)service).getService();
	        if(pendingAvatar!=null) {
	        	userService.updateProfilePicture(pendingAvatar);
	        	pendingAvatar=null;
	        }
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName comp) {
	        userService = null;
	    }
	};

	@Override
	protected int getLayoutId() {
		return R.layout.myprofile;
	}

	@Override
	public void onClick(View v) {
		// A tap on the avatar opens the picture-source dialog. A tap on the status opens
		// PostActivity in update-status mode, and an OK result from it triggers refreshData. Any
		// other view falls through to the base handler.
		switch(v.getId()) {
		case R.id.imageViewProfilePicture:
			Log.v(this.getClass().getName(),"Selecting picture");
			showDialog (DIALOG_SELECTPICTURESOURCE);
			break;
			
		case R.id.textViewUpdateStatusProfile:
			Intent i=new Intent(this,PostActivity.class);
			i.putExtra("eu.albetia.posttype", PostActivity.TYPE_UPDATESTATUS);
			startActivityForResult(i,REQUEST_UPDATESTATUS);
			break;
		}
		
		super.onClick(v);
	}
	
	@Override
	protected int getButton1Drawable() {
		return -1;
	}
	
	@Override
	protected int getButton2Drawable() {
		return R.drawable.save;
	}
	
	@Override
	public void button1clicked() {
		// Deletes the local profile row, queries the same URI again, refills the screen and
		// registers the observer on that URI once more.
		this.getContentResolver().delete(Uri.parse("content://eu.albetia.provider/profile/"+userId), null, null);
	    c=this.getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/"+userId),null, null, null, null);	
	    fillScreen();
	    
	    Log.v(getClass().getName(),"Listening for updates on: "+Uri.parse("content://eu.albetia.provider/profile/"+userId));
   		
   		this.getContentResolver().registerContentObserver(Uri.parse("content://eu.albetia.provider/profile/"+userId),true,profileObserver);
	    
		super.button1clicked();
	}

	@Override
	public void button2clicked() {
		saveProfile();		
		super.button2clicked();
	}
	
	/**
	 * Does nothing until ChangeProfileActivity has checked in. Fields stay disabled and
	 * requestSent stays true until a reloadprofile message or error arrives, or until the member
	 * card check stops the save.
	 */
	protected void saveProfile() {
		Log.v(getClass().getName(),this.getTabHost().getTabContentView().getChildAt(0).toString());
		if(changeProfileActivity!=null) {
			// The flag is set and the fields are disabled before the form is read, so the form
			// cannot change while the request is being built.
			this.requestSent=true;
			changeProfileActivity.enableFields(false);
			
			String firstName=changeProfileActivity.editTextFirstName.getText().toString();
			String lastName=changeProfileActivity.editTextLastName.getText().toString();
			String email=changeProfileActivity.editTextEmail.getText().toString();
			String phone=changeProfileActivity.editTextMobilePhone.getText().toString();
			Log.v(getClass().getName(),"phone number = "+phone);
			String gender;
			// isMale selects M, anything else F.
			if(changeProfileActivity.isMale)
				gender="M";
			else
				gender="F";
			String membercard=changeProfileActivity.editTextMembercard.getText().toString();
			// An empty member card is sent as 0. If the socio box is checked, though, a card
			// number is required, so the flag and the fields are restored and the error dialog is
			// shown without sending anything.
			if(membercard.equals("")) {
				membercard="0";
				if(changeProfileActivity.checkBoxSocio.isChecked()) {
					this.requestSent=false;
					changeProfileActivity.enableFields(true);
					showDialog(DIALOG_FEEDBACK_SOCIONONR);
					return;
				}
			}
			String membercard_op=changeProfileActivity.editTextMembercardOptional.getText().toString();
			// An empty optional card is likewise sent as 0.
			if(membercard_op.equals(""))
				membercard_op="0";
			try {
				// The user id and the birthDate getTime value are both sent as decimal strings.
				userService.updateProfile(""+userId, firstName, lastName, email, phone, gender, ""+changeProfileActivity.birthDate.getTime(), membercard, membercard_op, privacyType);
			}
			catch(NullPointerException e){}
		}
	}
	
	@Override
	public void handleError(Intent i) {
		Log.v(this.getClass().getName(),"handleError received intent with action "+i.toString());
		// Only a reloadprofile error releases the form here; every error, including this one,
		// still goes on to the base handler.
		if(i.getAction().equals("eu.albetia.action.reloadprofile")) {
			requestSent=false;
			changeProfileActivity.enableFields(true);
		}
		super.handleError(i);
	}
	
	@Override
	public void handleMessage(Intent i) {
		Log.v(this.getClass().getName(),"handleMessage received intent with action "+i.toString());
		if(i.getAction().equals("eu.albetia.action.reloadprofile")) {
			requestSent=false;
			changeProfileActivity.enableFields(true);
		} else if(i.getAction().equals("eu.albetia.action.uploadavatar")) {
			changeProfileActivity.enableFields(true);
			requestSent=false;
			this.getContentResolver().delete(Uri.parse("content://eu.albetia.provider/profile/"+userId), null, null);
	        c=this.getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/"+userId),null, null, null, null);
		}

		super.handleMessage(i);			
	}
	
	protected ChangeProfileActivity changeProfileActivity=null;
	/**
	 * ChangeProfileActivity registers itself here. Until it does, saveProfile does nothing, and
	 * handleMessage and handleError rely on this reference.
	 */
	public void checkin(ChangeProfileActivity activity) {
		changeProfileActivity=activity;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_SELECTPICTURESOURCE:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.fromsource));
				builder.setItems(R.array.fromsource, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        switch(item) {
				        case 0:
				        	// The camera writes to avatar.jpg at the root of external storage, and
				        	// REQUEST_PHOTO reads the same path back.
				        	File path = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
				        	outputFileUri=Uri.fromFile(path);
				        	Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
				        	cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
				        	startActivityForResult(cameraIntent,REQUEST_PHOTO);
				        	break;
				        case 1:
				        	// Item 1 lets the user pick an existing image, and its content URI
				        	// returns through REQUEST_GALLERY.
				        	Intent pickIntent=new Intent(Intent.ACTION_PICK);
				        	
				        	// Picks from the media store of the user's own pictures.
				        	pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				        	startActivityForResult(pickIntent,REQUEST_GALLERY);
				        }
				    }
				});
				builder.setCancelable(true);
				builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	               }
				});
				dialog = builder.create();
				break;
			case DIALOG_FEEDBACK_SOCIONONR:
		    	dialog=new AlertDialog.Builder(this)
		    	.setTitle(getString(R.string.error))
		    	.setMessage(R.string.feedback_sociononr)
		    	.setCancelable(false)
		    	.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int wh) {
					    // The dialog is removed rather than dismissed, so onCreateDialog builds it
					    // afresh the next time.
					    MyProfileActivity.this.removeDialog(DIALOG_FEEDBACK_SOCIONONR);
					}
				 })
		    	.create();
				break;
			default:
				dialog=super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
    		case REQUEST_GALLERY:
    			if(resultCode==RESULT_OK) {
    				InputStream is;

    				try {
    					Uri selectedUri=data.getData();
    					// Queries the returned content URI and reads column 1 of the first row as
    					// a file path, which is then opened as a stream.
    					Cursor c=this.getContentResolver().query(selectedUri,null,null,null,null);
    					c.moveToFirst();
    					String fileName = c.getString(1);

    					File file = new File(fileName);
    					is=new FileInputStream(file);
    					
    					// The stream is sent at once if the service is bound, or held until
    					// onServiceConnected.
    					saveAvatar(is);
    					
    				} catch (IOException e) {
						e.printStackTrace();
					}
    			}
    			break;
    			
    		case REQUEST_PHOTO:
    			if(resultCode==RESULT_OK) {
    				InputStream is;

    				try {
						// This is the same file the camera intent was told to write.
						File f = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
				    	is =new FileInputStream(f);
				    	
				    	saveAvatar(is);

					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
    			}
    			break;
    			
    		case REQUEST_UPDATESTATUS:
    			if(resultCode==RESULT_OK) {
    				// Runs only after a status post returned OK.
    				refreshData();
    			}
    			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Deletes the local profile row, closes the current cursor and queries anew, then lets the
	 * base class refresh as well.
	 */
	protected void refreshData() {
		this.getContentResolver().delete(Uri.parse("content://eu.albetia.provider/profile/"+userId), null, null);
        c.close();
        c=this.getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/"+userId),null, null, null, null);
		
		super.refreshData();
	}

	/**
	 * A null stream is ignored. A picture that arrives before the service is connected (the result
	 * comes before onResume binds it) is sent from onServiceConnected.
	 */
	public void saveAvatar(InputStream is) {
		if(is!=null && userService==null) {
			pendingAvatar=is;
		} else if(is!=null) {
			userService.updateProfilePicture(is);
		}
	}
	
	/**
	 * Set either from the visibility column in fillScreen or through setPrivacyType, whichever ran
	 * last.
	 */
	protected String privacyType=null;
	public void setPrivacyType(String privacyType) {
		Log.v(getClass().getName(),privacyType);
		this.privacyType = privacyType;
	}
	
	@Override
	public void onHomeClick(View v) {
		this.finish();
	}

	@Override
	protected int getTitlebarButtonVisibility() {
		return 2;
	}
	
	/**
	 * The Handler is created when the activity is constructed, so onChange runs on the thread that
	 * built the activity.
	 */
	protected class ProfileObserver extends ContentObserver {
		public ProfileObserver() {
			super(new Handler());
		}
		
		public void onChange (boolean selfChange) {
			// Requeries an open cursor; if the cursor is null or closed, a new query replaces it.
			if((c!=null) && !c.isClosed())
				c.requery();
			else
				c=MyProfileActivity.this.getContentResolver().query(Uri.parse("content://eu.albetia.provider/profile/"+userId),null, null, null, null);
			Log.v(getClass().getName(),getClass().getName()+" changed!");
			c.moveToFirst();
			
			// The avatar-only path needs a row whose avatar id differs from the one shown and a
			// nonzero shown id. With avatarId 5 and a row holding 7, avatarId becomes 7 and the
			// image downloads, with no broadcast. Every other case, including the first load and
			// an empty result, refills the screen and broadcasts reloadprofile.
			if((c.getCount()>0) && (c.getColumnIndex("avatarid")!=-1) && (c.getLong(c.getColumnIndex("avatarid"))!=avatarId.longValue()) && (avatarId.longValue()!=0)) {
				Log.v(getClass().getName(),"onChange: Avatar change");
				avatarId=c.getLong(c.getColumnIndex("avatarid"));
				AvatarDownloader a=new AvatarDownloader();
				a.download(""+c.getLong(c.getColumnIndex("avatarid")), "60x60x4", MyProfileActivity.this, imageViewAvatar);
			} else {
				Log.v(getClass().getName(),"onChange: Profile change");
				fillScreen();
				MyProfileActivity.this.sendBroadcast(new Intent("eu.albetia.action.reloadprofile"));
			}
			super.onChange(selfChange);
		}
	}
	
	@Override
	protected List<String> getActionsToListenFor() {
		List<String> l=new ArrayList<String>();
		l.add("eu.albetia.action.reloadprofile");
		l.add("eu.albetia.action.uploadavatar");
		return l;
	}

}
