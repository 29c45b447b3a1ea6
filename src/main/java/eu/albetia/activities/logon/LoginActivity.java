/*
 * Runs the sign-in screen: it fills the form from default shared preferences, hides it, and starts
 * and binds UserService from a background task. Once the service connects, it logs in on its own
 * with the stored password, or with a stored Facebook id, or else shows the form. Login requests
 * go through UserService, and results come back as broadcast intents handled in handleMessage.
 * Success either returns RESULT_OK (in-app mode) or clears provider content and opens AlbetiaHome.
 * Errors reopen the form and show a dialog. A Facebook id with no account leads to an email-exists
 * check, and from there to profile coupling or a signup offer.
 */
package eu.albetia.activities.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import eu.albetia.AlbetiaHome;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AlbetiaActivity implements
        View.OnClickListener, TextWatcher {

    /**
     * Dialog id for the signup offer shown when the Facebook email has no account; handled in
     * onCreateDialog next to the generic error dialog 90901.
     */
    protected final static int DIALOG_EMAIL_NOT_FOUND = 8784994;

    private Button loginButton;
    private Button facebookButton;
    private Button guestButton;
    private EditText emailField;
    private EditText passwordField;
    private TextView signupTextView;
    private TextView recoverTextView;
    private TextView facebookCouplingTextView;
    private TextView pleaseLoginTextView;

    private UserService userService;
    /**
     * Set by getMyInfo from the Graph "me" response, or read back from the "facebookid" preference
     * at auto-login. Sent by doLoginFacebook and by profile coupling.
     */
    private String facebookId = null;
    private String facebookToken = null;
    private String facebookName = null;
    private String facebookFirstName = null;
    private String facebookLastName = null;

    /**
     * Email and profile fields are filled only after a successful getMyInfo. While they stay null,
     * the email-exists lookup is skipped and the signup form gets null extras.
     */
    private String facebookEmail = null;
    private String facebookGender = null;

    /**
     * Holds "inApp" when another screen asked for login. That hides the guest button and makes
     * success return a result instead of opening AlbetiaHome.
     */
    private String loginMode;

    /**
     * Lets only one login request be in flight from doLogin or doLoginFacebook. It is cleared by
     * handleError and by any "eu.albetia.login" broadcast.
     */
    private Boolean requestSent 	= false;

    /**
     * Created lazily on the first Facebook button click, so it stays null on paths that never
     * touch that button.
     */
    Facebook facebook = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics
        Analytics.getInstance().startTracker(this);
        // Tracking starts here and is stopped in onDestroy.
        Analytics.getInstance().trackPageView("recoverActivity");

        loginButton 		= (Button) findViewById(R.id.buttonLogin);
        loginButton.setOnClickListener(this);
        facebookButton 		= (Button) findViewById(R.id.buttonFacebook);
        facebookButton.setOnClickListener(this);
        guestButton	 		= (Button) findViewById(R.id.buttonGuest);
        guestButton.setOnClickListener(this);
        emailField 			= (EditText) findViewById(R.id.editTextEmail);
        passwordField 		= (EditText) findViewById(R.id.editTextPassword);
        emailField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        signupTextView 		= (TextView) findViewById(R.id.textViewSignup);
        recoverTextView 	= (TextView) findViewById(R.id.textViewForgotPassword);

        signupTextView.setOnClickListener(this);
        recoverTextView.setOnClickListener(this);

        facebookCouplingTextView 	= (TextView) findViewById(R.id.textviewfacebookcoupling);
        facebookCouplingTextView.setText(String.format(getString(R.string.facebookcouplingtext),getString(R.string.app_name)));

        pleaseLoginTextView = (TextView) findViewById(R.id.textviewpleaselogin);
        pleaseLoginTextView.setText(getString(R.string.logintousefeat));


        // Credentials saved under "email" and "password" prefill the form; the serviceConnection
        // callback then decides from them whether to log in on its own.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        String email 		= sp.getString("email", "");
        String password 	= sp.getString("password", "");

        emailField.setText(email);
        passwordField.setText(password);

        // in "inApp" mode the login was requested from within the app, so no guest login is offered
        if (getIntent() != null) {
            loginMode = "";
            // getStringExtra returns null when the extra is absent. Every later loginMode check
            // tests for null before equals.
            loginMode = getIntent().getStringExtra("eu.albetia.inappmode");
            Log.v(getClass().getName(),"this is the loginMode...."+loginMode);
            if (loginMode != null && loginMode.equals("inApp")) {
                pleaseLoginTextView.setVisibility(View.VISIBLE);
                guestButton.setVisibility(View.INVISIBLE);
            }
        } else {
            loginMode = "";
        }
        // Binding is asynchronous, so userService stays null until onServiceConnected runs. The
        // login methods dereference it and must not be called before then.
        new CreateUserService().execute();

        setTitle(this.getString(R.string.albetia));

        // Sets the initial enabled state of the login button from the prefilled text. The Editable
        // argument is not used.
        afterTextChanged(null);
        // The form stays hidden until the service connection chooses between auto-login and
        // showing the form.
        setScreenInvisible();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(getClass().getName(), "activityresult !!!!!!");
        // Passes the result of the Facebook authorization activity back to the SDK so the
        // DialogListener registered in onClick gets its callback.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }


    /**
     * Service Connection Class used for binding to the UserService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs on the main thread once the bind succeeds and starts auto-login. It has three
        // outcomes: a typed or saved password triggers doLogin, a saved Facebook id triggers
        // doLoginFacebook, and anything else just reveals the form.
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            userService = ((UserService.AlbetiaBinder) binder).getService();

            // this introduces the autologin
            if(emailField.getText().toString() == null || passwordField.getText().toString() == null || passwordField.getText().toString().equals(""))
            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                facebookId = sp.getString("facebookid", "");

                if (facebookId != null && !facebookId.equals("")) {
                    doLoginFacebook();
                } else {
                    setScreenVisible();
                }
            }
            else
            {
                doLogin();
            }


        }

        // Drops the reference so later calls fail fast instead of reaching a dead binder.
        public void onServiceDisconnected(ComponentName className) {
            userService = null;
        }
    };

    /**
     * Starts UserService as a started service, so it outlives this binding, and then binds it. The
     * binder arrives later through serviceConnection; the returned Long is always null.
     */
    private class CreateUserService extends
            AsyncTask<String, Integer, Long> {
        @Override
        protected void onPreExecute() {
        }

        // start and bind the UserService
        @Override
        protected Long doInBackground(String... args) {

            Intent intent = new Intent(LoginActivity.this, UserService.class);
            startService(intent);
            bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }

    @Override
    public boolean hasTitlebar() {
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view. Title-bar buttons are compared by reference because they
        // come from the base class, not from this layout.
        if(v.getId()==R.id.buttonLogin){
            doLogin();
        }else if(v.getId()==R.id.buttonFacebook){
            if (facebook == null) {
                // The app id comes from string resources; the same instance is reused so
                // authorizeCallback reaches the pending authorization.
                facebook =  new Facebook(getString(R.string.facebookid));
            }

            // Asks for email so getMyInfo can read it; getMyInfo reads "email" with getString,
            // which throws on a missing key.
            facebook.authorize(this, new String[]{"email", "read_stream", "offline_access"}, new Facebook.DialogListener() {

                @Override
                public void onCancel() {
                    Log.v(getClass().getName(),"facebook gecanceld");

                }

                @Override
                public void onComplete(Bundle values) {
                    Log.v(getClass().getName(),"facebook succesvol");
                    getMyInfo();
                }

                @Override
                public void onError(DialogError e) {

                }

                @Override
                public void onFacebookError(FacebookError e) {

                    Log.v(getClass().getName(), "facebook error" + e.getLocalizedMessage());

                    // A Facebook error wipes the stored email, password and Facebook id, so the
                    // next auto-login shows the form. The session, team and league settings are
                    // also cleared through Settings.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("email", "");
                    editor.putString("password", "");
                    editor.putString("facebookid", "");
                    Settings.setSessionId(getBaseContext(), null);
                    Settings.setTeamId(getBaseContext(),null);
                    Settings.setLeagueId(getBaseContext(),null);
                    editor.commit();
                }

            });
        }else if(v.getId()==R.id.buttonGuest){
            doGuestLogin();
        }  else if (v.getId() == R.id.textViewForgotPassword) {
            Intent i = new Intent(this, PasswordRecoveryActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.textViewSignup) {
            Intent i = new Intent(this, SignupActivity.class);
            startActivity(i);
        }else if (v == buttonTopLeft) {
            this.button1clicked();
        } else if (v == buttonTopRight) {
            this.button2clicked();
        }
    }

    /**
     * Fetches the Graph "me" object synchronously on the calling thread and keeps its fields for
     * login and signup. The id is committed before the other fields are read, so a response
     * missing "email" still saves the id. It then stops at the JSONException without calling
     * doLoginFacebook.
     */
    private void getMyInfo() {
        try {
            JSONObject json_data = Util.parseJson(facebook.request("me"));
            String name = json_data.getString("name");
            Log.v("my name is", name);
            Log.v("my name is", json_data.getString("last_name"));
            Log.v("my email is", json_data.getString("email"));
            Log.v("my gender is", json_data.getString("gender"));
            Log.v("my id is", json_data.getString("id"));
            facebookId = json_data.getString("id");

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("facebookid",facebookId);
            editor.commit();

            facebookEmail	= json_data.getString("email");
            facebookFirstName	= json_data.getString("first_name");
            facebookLastName	= json_data.getString("last_name");
            facebookName	= json_data.getString("name");
            facebookGender	= json_data.getString("gender");
            // Sends only the id; the profile fields wait here in case the server reports no
            // account and the signup dialog is needed.
            doLoginFacebook();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FacebookError e) {
            e.printStackTrace();
        }

    }

    /**
     * Locks the whole form while the request runs. handleError or the "eu.albetia.login"
     * broadcast unlocks it. A call made while a request is pending is ignored.
     */
    public void doLogin() {
        if(requestSent == false) {
            requestSent = true;
            loginButton.setEnabled(false);
            emailField.setEnabled(false);
            passwordField.setEnabled(false);
            facebookButton.setEnabled(false);
            guestButton.setEnabled(false);
            // Sends the current field text even if it differs from what was saved in preferences.
            userService.login(emailField.getText().toString(), passwordField.getText().toString());
        }
    }

    /**
     * Opens the home screen as a guest. The extra and the Settings flag both mark guest mode.
     * finish() removes the login screen from the back stack.
     */
    public void doGuestLogin()
    {
        // Clear the locally stored content
        getContentResolver().delete(
                Uri.parse("content://eu.albetia.provider/deleteall"),
                null, null);

        Intent i = new Intent(this, AlbetiaHome.class);
        i.putExtra("eu.albetia.isguest",true);

        Settings.setIsGuest(getBaseContext(), true);
        startActivity(i);
        finish();
    }

    /**
     * Uses the same single-request lock and form locking as doLogin, but sends only facebookId.
     */
    public void doLoginFacebook() {
        if(requestSent == false) {
            requestSent = true;
            loginButton.setEnabled(false);
            emailField.setEnabled(false);
            passwordField.setEnabled(false);
            facebookButton.setEnabled(false);
            guestButton.setEnabled(false);
            userService.loginFacebook(facebookId);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Log.v(getClass().getName(),"tettekerusshow dialog "+id);

        // Id 90901 is the login error dialog built from messageBundle. The description text is
        // matched exactly, including its trailing newline, to choose the variant; unmatched text
        // falls through to the base class.
        switch(id){
            case 90901:
                if(messageBundle.getString("eu.albetia.error.description").equals("Email doesn't exist.\n")) {
                    Log.v(getClass().getName(), "DIALOG_EMAIL_NOT_FOUND crashes");
                    return getEmailNotFoundDialog();
                }
                if(messageBundle.getString("eu.albetia.error.description").equals("???login.password.unconfirmed???\n")) {
                    return (new AlertDialog.Builder(LoginActivity.this))
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.unconfirmed))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // removeDialog rather than dismiss, so the next
                                    // showDialog(90901) runs onCreateDialog again with the new
                                    // messageBundle instead of reusing this dialog.
                                    removeDialog(90901);

                                }
                            })
                            .setPositiveButton(getString(R.string.resend), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Resends to whatever is in the email field at click time.
                                    userService.resendMail(emailField.getText().toString());
                                    removeDialog(90901);
                                }
                            })
                            .create();
                }
                if(messageBundle.getString("eu.albetia.error.description").equals("???login.facebook.notExists???\n")) {
                    // first we will check if the email exists in albetia's system
                    if(facebookEmail != null)
                    {
                        // Starts the email-exists lookup while the signup dialog is still
                        // returned; its answer arrives later as the emailexists broadcast.
                        userService.getAuthEmailExists(facebookEmail);
                    }
                    Log.v(getClass().getName(), "DIALOG_EMAIL_NOT_FOUND echt wel not found");
                    return getEmailNotFoundDialog();
                }
                return super.onCreateDialog(id);
            case DIALOG_EMAIL_NOT_FOUND:
                Log.v(getClass().getName(), "DIALOG_EMAIL_NOT_FOUND echt wel not found");
                return getEmailNotFoundDialog();

        }

        return super.onCreateDialog(id);

    }

    /**
     * Offers registration prefilled from the Facebook profile. All profile extras are passed as
     * they are, nulls included, and the access token is added only if the Facebook client exists.
     */
    protected AlertDialog getEmailNotFoundDialog() {
        return (new AlertDialog.Builder(LoginActivity.this))
                .setTitle(getString(R.string.welcome))
                .setMessage(getString(R.string.emailFacebookNotFound))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent i = new Intent(getApplicationContext(),SignupActivity.class);
                        i.putExtra("eu.albetia.email", facebookEmail);
                        i.putExtra("eu.albetia.name", facebookName);
                        i.putExtra("eu.albetia.firstname", facebookFirstName);
                        i.putExtra("eu.albetia.lastname", facebookLastName);
                        i.putExtra("eu.albetia.gender", facebookGender);
                        i.putExtra("eu.albetia.facebookid", facebookId);
                        // The account being created still needs a password of its own.
                        i.putExtra("eu.albetia.needspassword",true); // need password for this auth_user
                        if (facebook != null) {
                            i.putExtra("eu.albetia.facebooktoken", facebook.getAccessToken());
                        }

                        startActivity(i);

                        removeDialog(90901);
                    }
                })
                .create();
    }


    @Override
    protected void onDestroy() {
        // Releases the binding made by CreateUserService before the activity goes away.
        unbindService(serviceConnection);
        // stop the statistics
        Analytics.getInstance().stopTracker();
        super.onDestroy();
    }

    @Override
    protected List<String> getActionsToListenFor() {
        // These are the broadcast actions that handleMessage below branches on.
        List<String> actions = new ArrayList<String>();
        actions.add("eu.albetia.login");
        actions.add("eu.albetia.action.resendmail");
        actions.add("eu.albetia.action.emailexists");
        actions.add("eu.albetia.action.facebooklogin");
        return actions;
    }

    @Override
    public int getLayoutId() {
        return R.layout.loginscreen;
    }

    @Override
    public void onHomeClick(View v) {
        finish();
    }


    @Override
    public void button1clicked() {
        // setText fires afterTextChanged, so clearing both fields also disables the login button
        // before doLogout runs.
        emailField.setText("");
        passwordField.setText("");
        doLogout();
    }

    /**
     * Coupling mode shows the credential form without signup, recovery or Facebook buttons.
     * handleMessage checks that the coupling text is visible to decide whether to attach the
     * Facebook id after a successful login.
     */
    public void prepareLoginViewForCouplingFacebook() {
        loginButton.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        emailField.setVisibility(View.VISIBLE);
        recoverTextView.setVisibility(View.INVISIBLE);
        signupTextView.setVisibility(View.INVISIBLE);
        facebookButton.setVisibility(View.GONE);
        facebookCouplingTextView.setVisibility(View.VISIBLE);

    }

    public void setScreenVisible() {

        loginButton.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        emailField.setVisibility(View.VISIBLE);
        recoverTextView.setVisibility(View.VISIBLE);
        signupTextView.setVisibility(View.VISIBLE);
        facebookButton.setVisibility(View.VISIBLE);
        facebookCouplingTextView.setVisibility(View.GONE);
        // In-app mode keeps the guest button hidden even when the rest of the form is shown.
        if(loginMode == null || !loginMode.equals("inApp"))  guestButton.setVisibility(View.VISIBLE);

    }

    public void setScreenInvisible() {

        loginButton.setVisibility(View.INVISIBLE);
        passwordField.setVisibility(View.INVISIBLE);
        emailField.setVisibility(View.INVISIBLE);
        recoverTextView.setVisibility(View.INVISIBLE);
        signupTextView.setVisibility(View.INVISIBLE);
        facebookButton.setVisibility(View.INVISIBLE);
        facebookCouplingTextView.setVisibility(View.GONE);
        guestButton.setVisibility(View.INVISIBLE);

    }

    @Override
    public void handleError(Intent intent) {
        // Clears the lock set by doLogin or doLoginFacebook and unlocks the form so the user can
        // try again.
        requestSent 	= false;
        loginButton.setEnabled(true);
        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        facebookButton.setEnabled(true);
        guestButton.setEnabled(true);

        setScreenVisible();
    }

    @Override
    public void handleMessage(Intent intent) {
        Log.v(getClass().getName(),"in handle messsage ..."+intent.getAction().toString());


        if (intent.getAction().equals("eu.albetia.login")) {
            // Any login answer, success or failure, releases the lock so a new request can be
            // sent.
            requestSent = false;
            // If the Login failed because of facebook error (cause we couldn't find the email address) then dialoog
            // else update profile facebook + login
            if (intent.getStringExtra("eu.albetia.extra.content") != null &&
                    intent.getStringExtra("eu.albetia.extra.content").equals("NOT_OK")) {
                if (facebookEmail != null) {
                    if (facebookEmail != null) {
                        userService.getAuthEmailExists(facebookEmail);
                    }
                }
            } else if (intent.getBooleanExtra("eu.albetia.error", false)) {
                // The bundle is read by onCreateDialog when building dialog 90901.
                messageBundle = new Bundle();
                messageBundle.putString("eu.albetia.error.description",
                        intent.getStringExtra("eu.albetia.error.description"));
                setScreenVisible();
                showDialog(90901);

            } else {
                if (facebookCouplingTextView.getVisibility() == View.VISIBLE) {
                    // Only in coupling mode: the account just logged in with email and password
                    // gets the Facebook id and token attached.
                    userService.updateProfileFacebook(facebookId, facebook.getAccessToken());
                }
                Settings.setIsGuest(getBaseContext(), false);
                // In-app login: set the result and return to the activity that requested the login
                if (loginMode != null && loginMode.equals("inApp")) {

                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();

                } else {
                    // Clear the locally stored content
                    getContentResolver().delete(
                            Uri.parse("content://eu.albetia.provider/deleteall"),
                            null, null);

                    Intent i = new Intent(this, AlbetiaHome.class);
                    startActivity(i);
                    finish();
                }


            }

            // Reached on every login answer; after success the activity is already finishing, so
            // this matters for the failure paths.
            loginButton.setEnabled(true);
            emailField.setEnabled(true);
            passwordField.setEnabled(true);
            facebookButton.setEnabled(true);
            guestButton.setEnabled(true);
        } else if (intent.getAction().equals("eu.albetia.action.resendmail")) {
            Log.v(getClass().getName(), "in RESENDMAIL");
        } else if (intent.getAction().equals("eu.albetia.action.facebooklogin")) {
            doLoginFacebook();
        } else if (intent.getAction().equals("eu.albetia.action.emailexists")) {

            Log.v(getClass().getName(), "in ACTION_EMAILEXISTS");

            // Success means an account already uses the Facebook email, so that profile is linked
            // to the Facebook id.
            if(intent.getStringExtra("eu.albetia.extra.content").equals("OK")) {
                //we will login then with the profile that has the same email as facebook ...
                if (facebookId != null) {
                    userService.updateProfileFacebook(facebookId, facebook.getAccessToken());
                }
            } else {
                Log.v(getClass().getName(), "email = " + facebookEmail);
                // Shows the dialog only for a real address. It skips both null and the literal
                // text "null" that a JSON field can yield.
                if(facebookEmail != null && !(""+facebookEmail).equals("null") && !facebookEmail.equals("null")) {
                    Log.v(getClass().getName(),"will show dialog ");
                    showDialog(DIALOG_EMAIL_NOT_FOUND);
                } else {
                    Log.v(getClass().getName(),"do nothing");
                    //we cannot do anything
                }
            }
        } else {
            super.handleMessage(intent);
        }
    }

    @Override
    public int getButton1Drawable() {
        return -1;
    }

    @Override
    public int getButton2Drawable() {
        return -1;
    }

    @Override
    protected int getTitlebarButtonVisibility() {
        return 1;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Items are added only when their ids are absent, so repeated calls do not duplicate them.
        if (menu.findItem(3) == null) menu.add(Menu.NONE, 3, Menu.NONE, R.string.live).setIcon(R.drawable.ic_lock_live);
        if (menu.findItem(4) == null) menu.add(Menu.NONE, 4, Menu.NONE, R.string.feedback).setIcon(R.drawable.ic_menu_feedback);



        return true;
    }



    @Override
    public void afterTextChanged(Editable arg0) {
        // Trimming means blanks alone do not count. For example, email "a@b" with password "  "
        // gives a trimmed length of 0, so the button stays disabled.
        if(passwordField.getText().toString().trim().length() > 0 && emailField.getText().toString().trim().length() > 0)
        {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // do nothing

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing

    }

}
