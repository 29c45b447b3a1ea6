/*
 * Collects an e-mail address and a message and asks UserService.inviteFriend to send an
 * invitation. The address is typed in or taken from the system contact picker, which resolves to
 * the contact's first non-empty e-mail row. The invite button is enabled only while
 * StringUtil.isEmailValid accepts the trimmed address, and this is rechecked on every text change.
 * The invite runs from the button or when a "doinvitefriend" action arrives; an "invitefriend"
 * action shows a toast and finishes the screen. The service is bound through the application
 * context in onResume and unbound the same way in onPause.
 */
package eu.albetia;

import android.app.Activity;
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
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import eu.albetia.activities.logon.AlbetiaActivity;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends AlbetiaActivity implements TextWatcher {
    
	protected UserService userService;
	
	protected EditText editTextEmail = null;
	protected EditText editTextMessage = null;
	protected Button buttonSelectContact = null;
	protected Button buttonInvite = null;
	 
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_NOEMAILFORCONTACT = 11;
	public static final int DIALOG_NOEMAILFILLEDIN = 12;
	
	/**
	 * Request code for the contact picker, checked first in onActivityResult.
	 */
	public static final int PICK_CONTACT = 10;
	boolean disableWindowFeatures = true;
	
	/**
	 * handleMessage reacts to exactly these two actions; a new action added here also needs a
	 * branch there.
	 */
	protected List<String> getActionsToListenFor() {
		List<String> result = new ArrayList<String>();
		result.add("eu.albetia.action.invitefriend");
		result.add("eu.albetia.action.doinvitefriend");
		return result;
	}

	@Override
	public int getLayoutId() {
		return R.layout.invitefriendscreen;
	}

	
	/**
	 * Bind and unbind both go through the application context; unbinding through a context other
	 * than the one that bound throws IllegalArgumentException.
	 */
	@Override
	protected void onPause() {
		getApplicationContext().unbindService(serviceConnection);
		super.onPause();
	}

	@Override
	protected void onResume() {
        Analytics.getInstance().setCurrentPage("InviteActivity");
		Intent bindIntent  = new Intent(this, UserService.class);
		// Unlike InvitationActivity, the service is not started first, so with BIND_AUTO_CREATE it
		// runs only while some client holds a binding.
		getApplicationContext().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);


		super.onResume();
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
    	public void onServiceConnected(ComponentName className, IBinder service) {
       	userService = ((UserService.AlbetiaBinder)service).getService();
    
       	
       }

       public void onServiceDisconnected(ComponentName className) {
    	   userService = null;
       }
    };

    /**
     * The views must exist in the invitefriendscreen layout, or registering the listeners throws
     * NullPointerException. Both buttons route their clicks to onClick below.
     */
    public void init(Bundle icicle) {
    	editTextEmail = (EditText) findViewById(R.id.editTextEmail);
    	editTextEmail.addTextChangedListener(this);
    
    	editTextMessage = (EditText) findViewById(R.id.editTextMessage);
    	buttonInvite = (Button) findViewById(R.id.buttonInvite);
    	buttonInvite.setOnClickListener(this); 
    	
    	buttonSelectContact = (Button) findViewById(R.id.buttonSelectContacts);
    	buttonSelectContact.setOnClickListener(this);
    	
    	this.setTitle(getString(R.string.invitefriend));
    	
    }
    
      
    public int getCustomTitle() {
    	return R.layout.titlecustomnobutton;
    }
    
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Analytics.getInstance().trackPageView("InviteActivity");
        
        // Runs validation once at start, so an empty address leaves the invite button disabled.
        // This needs editTextEmail and buttonInvite to be set by the time super.onCreate returns;
        // the null argument is ignored.
        afterTextChanged(null);
    }
    
    @Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		case R.id.buttonInvite:
			doRealInvite();
			break;
		
		case R.id.buttonSelectContacts:
			// Picks from the contacts directory; the chosen contact URI comes back to
			// onActivityResult under PICK_CONTACT.
			Intent contactpickerintent = new Intent(Intent.ACTION_PICK);
			contactpickerintent.setType("vnd.android.cursor.dir/contact");
			startActivityForResult(contactpickerintent, PICK_CONTACT);
			break;
			
		default:
			break;
		}
		// Every click, handled or not, is also passed to the superclass.
		super.onClick(v);
	}
    
    public void doRealInvite() {
    	if (editTextEmail.getText().toString().trim().length() == 0) {
    		
    		showDialog(DIALOG_NOEMAILFILLEDIN);
    	} else if(userService != null){
			userService.inviteFriend(editTextEmail.getText().toString(), editTextMessage.getText().toString());
			}else {
				Log.v(getClass().getName(), "user service is gone.... why? why o why?");
			}
    }
    
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
	    switch (reqCode) {
	        case (PICK_CONTACT):
	        if (resultCode == Activity.RESULT_OK) {
	           Uri contactData = data.getData();
	           // Reads the first row of the picked contact; if there is none, id stays null for
	           // the e-mail query below.
	           Cursor c =  managedQuery(contactData, null, null, null, null);
	           String id = null;
	           
	           if (c.moveToFirst()) {
	        	   
	        	   for(String s : c.getColumnNames()) {
	        		   Log.v(getClass().getName(),s+":"+c.getString(c.getColumnIndex(s)));
	        	   }
	        	  id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
	           }
	           
	           Cursor emailCur = null;
	           Log.v(getClass().getName(), "And the id is... "+id);
	           
	           try {
	        	    // Selects e-mail rows whose contact id matches. An IllegalArgumentException
	        	    // from the query is caught and leaves emailCur null, which leads to the
	        	    // no-email dialog.
	        	    emailCur = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
							new String[]{id}, null);
	        	} catch (IllegalArgumentException e) {
	        		e.printStackTrace();
	        	}
	        	
	        	List<String> emails = new ArrayList<String>();
	        	String email = null;
	        	
	        	if (emailCur != null) {
				
					while (emailCur.moveToNext()) {
						email = emailCur.getString(
								emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						
						Log.v(getClass().getName(), "email: "+email);
						
						// Null and empty addresses are skipped; duplicates are kept in row order.
						if (email != null && email.length()>0) {
							emails.add(email);
							Log.v(getClass().getName(), "Email: "+email);
						}
					}
					
					emailCur.close();
				
				}
				
	        	// Only the first collected address is used. Setting it fires afterTextChanged, so
	        	// the invite button is re-evaluated.
	        	if (emails.size() > 0) {
	        		editTextEmail.setText(emails.get(0));
	        	} else {
	        		if (emails.size() == 0) {
	        			Log.v(getClass().getName(), "email length = 0");
	        			showDialog(DIALOG_NOEMAILFORCONTACT);
	        		}
	        	}
	           
	        }
	    	break;
	    	// A non-OK pick result breaks out above with no change. Other request codes revalidate
	    	// the address and defer to the superclass.
	    	default:
	    		afterTextChanged(null);
	    		super.onActivityResult(reqCode, resultCode, data);
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Both dialogs share one shape: an error title, a message, cancelable, and a Close button
		// that dismisses. The framework calls this only the first time each id is shown and reuses
		// the dialog afterwards.
		if (id == DIALOG_NOEMAILFORCONTACT) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.error));
		    builder.setMessage(getString(R.string.noemailforcontact));
		    builder.setCancelable(true);
		    builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
      
			});
		    dialog = builder.create();
		} else if (id == DIALOG_NOEMAILFILLEDIN) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.error));
		    builder.setMessage(getString(R.string.noemailfilledin));
		    builder.setCancelable(true);
		    builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
      
			});
		    dialog = builder.create();
		    
		}else 
		dialog = super.onCreateDialog(id);
		
		return dialog;
	}

	/**
	 * Both checks run independently. invitefriend shows the sent toast and finishes;
	 * doinvitefriend performs the same invite as the button. An intent with no action throws
	 * NullPointerException.
	 */
	public void handleMessage(Intent intent) {

		if (intent.getAction().equals("eu.albetia.action.invitefriend")) {
			Toast toast = Toast.makeText(this, R.string.invitesent, Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
		if (intent.getAction().equals("eu.albetia.action.doinvitefriend")) {
			doRealInvite();
		}
	}

	/**
	 * Clearing the address makes the text watcher disable the invite button; the superclass
	 * handler is not called.
	 */
	@Override
	public void button1clicked() {
		this.editTextEmail.setText("");
		this.editTextMessage.setText("");
	}
	
	public int getButton1Drawable() {
		return -1;
	}
	
	public int getButton2Drawable() {
		return -1;
	}
	
	@Override
	protected int getTitlebarButtonVisibility() {
		return 1;
	}

	
	/**
	 * Ignores its argument and reads the field directly, so onCreate and onActivityResult can call
	 * it with null.
	 */
	public void afterTextChanged(Editable e) {
		String val = this.editTextEmail.getText().toString().trim();
		if (StringUtil.isEmailValid(val)) {
			buttonInvite.setEnabled(true);
		} else {
			buttonInvite.setEnabled(false);
		}
		
	}

	/**
	 * Only afterTextChanged validates; the other two TextWatcher callbacks are required by the
	 * interface and do nothing.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}



}
