/*
 * Hosts a two-tab invitation screen. The first tab runs InviteActivity under the e-mail label, and
 * the second runs SimpleAddresBookListActivity under the SMS label. UserService is started and
 * bound in onResume and unbound in onPause, and the connection keeps userService set while it is
 * connected. The second titlebar button does no work of its own: it broadcasts an action chosen by
 * the current tab index. InviteActivity listens for "eu.albetia.action.doinvitefriend" and
 * performs the invite when that action arrives.
 */
package eu.albetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import eu.albetia.activities.logon.SimpleAddresBookListActivity;
import eu.albetia.activities.logon.AlbetiaTabActivity;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;
import eu.albetia.util.TabUtils;

import java.util.ArrayList;
import java.util.List;

public class InvitationActivity extends AlbetiaTabActivity  implements View.OnClickListener {
	
	protected ImageView imageViewAvatar;
	protected EditText textViewUpdateStatus;
	protected Cursor c = null;
	protected Integer userId = null;
	public UserService userService = null;
	/**
	 * Cleared whenever a reload-profile action reaches handleMessage or handleError.
	 */
	protected boolean requestSent = false;
	
	protected SimpleAddresBookListActivity simpleAddressBookList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Analytics.getInstance().trackPageView("invitationactivity");
        
        // Tabs are added in order, so this tab is index 0; button2clicked relies on the
        // address-book tab below being index 1.
        TabHost.TabSpec ts = getTabHost().newTabSpec("dummy");
    	Intent inviteIntent = new Intent(this, InviteActivity.class);
    	// Both tab intents carry this same extra set to true.
    	inviteIntent.putExtra("eu.albetia.disablewindowfeatures", true);
    	ts.setContent(inviteIntent);
    	
    	TabUtils.setTabIndicator(ts, getString(R.string.email), null, TabUtils.prepareTabView(this, getString(R.string.email)));
    	
        
        getTabHost().addTab(ts);
        
        TabHost.TabSpec ts2 = getTabHost().newTabSpec("dummy2");
    	Intent addresbookIntent = new Intent(this, SimpleAddresBookListActivity.class);
    	addresbookIntent.putExtra("eu.albetia.disablewindowfeatures", true);
    	ts2.setContent(addresbookIntent);
    	
    	TabUtils.setTabIndicator(ts2, getString(R.string.sms), null, TabUtils.prepareTabView(this, getString(R.string.sms)));
    	
        
        getTabHost().addTab(ts2);
        
        // Read once per creation; onResume does not refresh it.
        userId = Settings.getUserId(this);
	}
	
	
	protected void fillScreen() {
		
	}
	

	
	/**
	 * Shows the passed title in the title bar's R.id.title_text view, but always hands the fixed
	 * invitefriend string to the superclass. If the window has no such view, tv is null and
	 * setText throws NullPointerException.
	 */
	public void setTitle(CharSequence title) {
		TextView tv = (TextView) getWindow().findViewById(R.id.title_text);
	    tv.setText(title);
	    super.setTitle(getString(R.string.invitefriend));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// bind to the userService
		Intent bindIntent  = new Intent(this, UserService.class);
		// Starting the service as well as binding it keeps it running after onPause unbinds, until
		// something stops it.
		startService(bindIntent);
		
        // The bind result is only logged; userService stays null until onServiceConnected runs
        // later on the main thread.
        if (bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
        	Log.v(getClass().getName(), "Service bound !");
        } else {
        	Log.v(getClass().getName(), "Service not bound !");
        }

        Analytics.getInstance().setCurrentPage("invitationactivity");
		super.onResume();
	}

	/**
	 * Matches the bind in onResume one to one. unbindService does not trigger
	 * onServiceDisconnected, so userService keeps its last reference after a pause.
	 */
	@Override
	protected void onPause() {
		// unbind the userservice
        unbindService(serviceConnection);
        super.onPause();
	}
	
    private ServiceConnection serviceConnection = new ServiceConnection() {
        
    	public void onServiceConnected(ComponentName className, IBinder service) {
       	 // The binder must be a UserService.AlbetiaBinder; any other binder type throws
       	 // ClassCastException here.
       	 userService = ((UserService.AlbetiaBinder)service).getService();
       }

       public void onServiceDisconnected(ComponentName className) {
    	   userService = null;
       }
    };

	public void onClick(View view) {
		// No view ids are handled here, so every click falls through to the superclass.
		switch(view.getId()) {
		
		default:
			break;
		}
		super.onClick(view);
	}
	

	@Override
	public void button1clicked() {
		super.button1clicked();
	}
	
	@Override
	public void button2clicked() {
		// Index 1 is the address-book tab added second in onCreate. Index 0, or any other value,
		// broadcasts the invite action, which InviteActivity answers by calling doRealInvite.
		if (this.getTabHost().getCurrentTab() == 1) {
			Intent sendSms = new Intent("eu.albetia.action.sendsms");
			this.sendBroadcast(sendSms);
		} else {
			Intent doInviteFriend = new Intent("eu.albetia.action.doinvitefriend");
			this.sendBroadcast(doInviteFriend);
		}
		super.button2clicked();
	}
	
    @Override
    public void handleError(Intent intent) {
    	Log.v(getClass().getName(), "handleError received intent with action "+intent.toString());
    	
    	// An intent with no action would make this comparison throw NullPointerException.
    	if (intent.getAction().equals("eu.albetia.action.reloadprofile")) {
    		requestSent=false;
    	}
    	
    	super.handleError(intent);
    }
    
    @Override
    public void handleMessage(Intent intent) {
    	Log.v(getClass().getName(), "handleMessage received intent with action "+intent.toString());
       
    	if (intent.getAction().equals("eu.albetia.action.reloadprofile")) {
    		requestSent=false;
    	}
    	
    	super.handleMessage(intent);
    	
   }

	@Override
	protected List<String> getActionsToListenFor() {
		return new ArrayList<String>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	    
	}


	@Override
	protected void refreshData() {
		
		 
	}


	@Override
	protected int getLayoutId() {
		return R.layout.myteam;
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
		return R.drawable.v;
	}

	/**
	 * Home closes this screen by finishing it.
	 */
	@Override
	public void onHomeClick(View view) {
		finish();	
	}
	
	
}
