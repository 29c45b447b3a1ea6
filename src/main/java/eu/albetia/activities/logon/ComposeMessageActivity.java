/*
 * Shows a screen for writing a message to a single recipient, with an optional picture attached,
 * and sends it through a bound UserService. The recipient comes from intent extras, from
 * FriendSelectActivity's result or from a contact dialog; setRecipient stores it in the to map and
 * shows its nick. A picture comes from the camera or the gallery, is kept in selectedFile and is
 * previewed by updateImage. onResume binds the service and onPause unbinds it, and the connection
 * callbacks set or clear userService. Send needs both a recipient and a connected service, passes
 * the subject, text and an optional file stream to sendMessage, then closes the screen.
 */
package eu.albetia.activities.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import eu.albetia.service.UserService;
import eu.albetia.tb.R;
import eu.albetia.util.Analytics;
import eu.albetia.util.Log;
import eu.albetia.util.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComposeMessageActivity extends AlbetiaActivity {
    /**
     * Recipients keyed by user id. setRecipient clears the map before adding, so it holds at most one
     * entry.
     */
    protected final Map<Integer, String> to = new HashMap<Integer, String>();
    protected TextView textViewTo = null;
    protected EditText editTextSubject = null;
    protected EditText editTextContent = null;
    protected Button buttonTo = null;
    protected ImageView attachment = null;
    protected Button buttonSend = null;
    protected Button buttonAddPicture = null;
    protected File selectedFile = null;
    /**
     * Used as a showDialog id; onCreateDialog builds a single-choice friend list for it.
     */
    protected final int DIALOG_SELECTCONTACTS = 55;
    protected final int DIALOG_SELECTPICTURESOURCE = 25200;

    /**
     * Request codes that onActivityResult switches on to tell the camera, gallery and
     * friend-picker results apart, so they must all differ.
     */
    protected final int REQUEST_PHOTO = 25368;
    protected final int REQUEST_GALLERY = 25369;
    /**
     * Set when the camera is chosen; the camera writes to this fixed file, and onActivityResult
     * rebuilds the same path rather than reading this field.
     */
    protected Uri outputFileUri = null;
    public final static int REQUEST_FRIEND_SELECT = 25303;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; Send does nothing
     * while it is null.
     */
    protected UserService userService;

    @Override
    protected List<String> getActionsToListenFor() {
        List<String> actions = new ArrayList<String>();
        actions.add("eu.albetia.message");
        actions.add("eu.albetia.sendmessage");
        return actions;
    }

    public int getLayoutId() {
        return R.layout.newmessagescreen;
    }

    /**
     * Called when the activity is first created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.albetia));
        Analytics.getInstance().trackPageView("ComposeMessageActivity");
        textViewTo = (TextView) this.findViewById(R.id.textViewToContacts);
        textViewTo.setOnClickListener(this);
        editTextSubject = (EditText) this.findViewById(R.id.editTextSubject);
        editTextContent = (EditText) this.findViewById(R.id.editTextContent);
        buttonSend = (Button) this.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(this);
        buttonAddPicture = (Button) this.findViewById(R.id.buttonAddPicture);
        buttonAddPicture.setOnClickListener(this);
        buttonTo = (Button) this.findViewById(R.id.buttonSelectContacts);
        buttonTo.setOnClickListener(this);
        attachment = (ImageView) this.findViewById(R.id.imageViewAttachment);
        // -1 is the default when no user id extra was passed, meaning no preset recipient. When
        // one is given, the contact button is disabled so the preset recipient stays.
        Integer userId = getIntent().getIntExtra("eu.albetia.userid", -1);
        String userNick = getIntent().getStringExtra("eu.albetia.usernick");
        Log.v(this.getClass().getName(), "Meegegeven userid = " + userId);
        Log.v(this.getClass().getName(), "Meegegeven userNick = " + userNick);
        if (userId != -1) {
            buttonTo.setEnabled(false);
            this.setRecipient(userId, userNick);
        }
        // With no file chosen yet, this hides the attachment view on first show.
        updateImage();
    }

    public void onClick(View v) {
        // Both the recipient text and the contact button open the friend picker, passing the
        // current user's id; its choice returns in onActivityResult under REQUEST_FRIEND_SELECT.
        if (v.getId() == textViewTo.getId()
                || v.getId() == buttonTo.getId()) {
            Intent i = new Intent(this, FriendSelectActivity.class);
            i.putExtra("eu.albetia.userid", Settings.getUserId(this));
            startActivityForResult(i, REQUEST_FRIEND_SELECT);
        } else if (v.getId() == buttonSend.getId()) {
            // With no recipient chosen, or before the service has connected, Send does nothing here
            // apart from the base handling below.
            if (!to.isEmpty() && userService != null) {
                FileInputStream fis = null;
                // If the file cannot be opened, the stack trace is printed and fis stays null, so
                // sendMessage is called with a null stream.
                if (selectedFile != null) {
                    try {
                        fis = new FileInputStream(selectedFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The recipient id is the first key of the map; setRecipient keeps at most one
                // entry, so this is the chosen recipient. The screen finishes right away without
                // waiting for the send outcome.
                userService.sendMessage((Integer) (to.keySet().toArray()[0]),
                        editTextSubject.getText().toString(), editTextContent
                        .getText().toString(), fis);
                finish();
            }
        } else if (v.getId() == buttonAddPicture.getId()) {
            showDialog(DIALOG_SELECTPICTURESOURCE);
        }
        // Runs after every branch, including clicks on views not handled here.
        super.onClick(v);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        if (id == DIALOG_SELECTCONTACTS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select contact");
            // Lists the current user's friends, labelled by the "nick" column, with item 0
            // preselected.
            Cursor c = getContentResolver().query(
                    Uri.parse("content://eu.albetia.provider/friendlist/"
                            + Settings.getUserId(this)), null, null, null, null);
            c.moveToFirst();
            Log.v(this.getClass().getName(), c == null ? "Cursor is null"
                    : "Cursor is not null, count is " + c.getCount());
            builder.setSingleChoiceItems(c, 0, "nick",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice handler queries the same URI again and moves to the
                            // tapped position to read id and nick, so it relies on both queries
                            // returning rows in the same order.
                            Cursor c = getContentResolver().query(
                                    Uri.parse("content://eu.albetia.provider/friendlist/"
                                            + Settings.getUserId(ComposeMessageActivity.this)), null,
                                    null, null, null);
                            c.moveToPosition(which);
                            int id = c.getInt(c.getColumnIndex("id"));
                            String nick = c.getString(c.getColumnIndex("nick"));
                            setRecipient(id, nick);
                            c.close();
                        }

                    });
            builder.setCancelable(true);
            // Select only dismisses; the recipient is already set when an item is tapped.
            builder.setPositiveButton("Select",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            result = builder.create();
        } else if (id == DIALOG_SELECTPICTURESOURCE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.fromsource));
            builder.setItems(R.array.fromsource,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:// camera
                                    // Each capture writes to the same avatar.jpg in external
                                    // storage, overwriting any earlier capture.
                                    File file = new File(Environment.getExternalStorageDirectory(),
                                            "avatar.jpg");
                                    outputFileUri = Uri.fromFile(file);
                                    Intent cameraIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            outputFileUri);
                                    startActivityForResult(cameraIntent, REQUEST_PHOTO);
                                    break;
                                case 1:// photo gallery
                                    // Asks a picker for one image from external media; the result
                                    // arrives under REQUEST_GALLERY.
                                    Intent i = new Intent(Intent.ACTION_PICK);
                                    i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(i, REQUEST_GALLERY);
                                    break;
                            }

                        }
                    });
            builder.setCancelable(true);
            builder.setNeutralButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            result = builder.create();
        } else {
            result = super.onCreateDialog(id);
        }
        return result;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("test", "resultaat =" + requestCode);

        switch (requestCode) {
            case REQUEST_FRIEND_SELECT: {
                if (resultCode == RESULT_OK) {
                    // If the picker returns no id extra, -1 is stored as the recipient.
                    int id = data.getIntExtra("id", -1);
                    String nick = data.getStringExtra("nick");
                    this.setRecipient(id, nick);
                }
                break;
            }
            case REQUEST_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    // The same path that was given to the camera as EXTRA_OUTPUT, so a successful
                    // capture is read back from there.
                    selectedFile = new File(Environment.getExternalStorageDirectory(),
                            "avatar.jpg");
                    updateImage();
                }
                break;
            }
            case REQUEST_GALLERY: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedUri = data.getData();
                    // Maps the picked content URI to a filesystem path through the DATA column, so
                    // the image can be opened as a plain File for preview and upload.
                    Cursor c = getContentResolver().query(selectedUri,
                            new String[] {MediaStore.Images.Media.DATA}, null, null, null);
                    c.moveToFirst();
                    // The one column asked for is the file path.
                    String fileName = c.getString(0);
                    selectedFile = new File(fileName);
                    updateImage();
                }
                break;
            }
        }
        // Runs for every request code, including ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void updateImage() {
        if (selectedFile == null) {
            attachment.setVisibility(View.GONE);
        } else {
            attachment.setVisibility(View.VISIBLE);
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
            // view visible but with no image.
            attachment.setImageBitmap(BitmapFactory.decodeFile(selectedFile
                    .getAbsolutePath()));
        }
    }

    protected void rearrange() {
        // Joins every nick with a trailing space; one recipient with nick "x" gives "x ".
        StringBuilder b = new StringBuilder();
        Iterator<Map.Entry<Integer, String>> j = to.entrySet().iterator();
        while (j.hasNext()) {
            Map.Entry<Integer, String> currentEntry = j.next();
            b.append(currentEntry.getValue() + " ");
        }
        textViewTo.setText(b.toString());
    }

    public void setRecipient(int recipientId, String recipientNick) {
        // Clearing first keeps a single recipient, so a new choice replaces the old one instead of
        // adding to it.
        to.clear();
        to.put(recipientId, recipientNick);
        rearrange();
        // Always enabled here, since an entry was just put.
        buttonSend.setEnabled(!to.isEmpty());
    }

    protected void onResume() {
        final Intent bindIntent = new Intent(this, UserService.class);
        // Starting the service as well as binding to it means it is not destroyed merely because
        // this screen unbinds in onPause.
        startService(bindIntent);
        if (bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE)) {
            Log.v(getClass().getName(), "Service bound !");
        } else {
            Log.v(getClass().getName(), "Service not bound !");
        }
        Analytics.getInstance().setCurrentPage("ComposeMessageActivity");
        super.onResume();
    }

    protected void onPause() {
        // Matches the bind in onResume, so the connection lives only while the screen is in the
        // foreground.
        unbindService(serviceConnection);
        super.onPause();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(final ComponentName name,
                                       final IBinder service) {
            // The binder must be UserService's AlbetiaBinder for this cast to succeed.
            userService = ((UserService.AlbetiaBinder) service)
                    .getService();
        }

        public void onServiceDisconnected(final ComponentName name) {
            userService = null;
        }
    };

    public void handleMessage(Intent intent) {
        // A send broadcast without the error flag closes the screen; a send error and every other
        // action go to the base handler.
        if (intent.getAction().equals("eu.albetia.sendmessage")
                && !intent.getBooleanExtra("eu.albetia.error", false)) {
            finish();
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
}
