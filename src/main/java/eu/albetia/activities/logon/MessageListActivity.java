/*
 * Lists messages for one filter (received, sent or commented), chosen by the "messagetype" intent
 * extra. The type value is used directly as an index into FILTERS to build the provider URI, to
 * tag opened messages and to accept only intents for the same filter. Tapping a row opens
 * MessageActivity with the row's id, the type and the filter name.
 */
package eu.albetia.activities.logon;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import eu.albetia.adapters.MessagesAdapter;
import eu.albetia.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends AlbetiaListActivity {

    /**
     * These values index FILTERS, so their order must match that array.
     */
    public static final int TYPE_INCOMING = 0;
    public static final int TYPE_OUTGOING = 1;
    public static final int TYPE_COMMENTED = 2;

    public static final String[] FILTERS = { "RECEIVED", "SENT", "COMMENTED" };

    protected Integer type = null;
    protected CursorAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackPageView("MessageListActivity");

    }

    @Override
    protected void onResume() {
        Analytics.getInstance().setCurrentPage("MessageListActivity");
        super.onResume();
    }

    /**
     * The adapter is created once and reused, with the type that loadIntentExtras read.
     */
    @Override
    protected CursorAdapter getCursorAdapter() {
        if (adapter == null) {
            adapter = new MessagesAdapter(this, getCursor(), type);
        }
        return adapter;
    }

    @Override
    protected void loadIntentExtras() {
        // A missing extra gives -1, which makes getUri return null.
        type = getIntent().getIntExtra("eu.albetia.messagetype", -1);
    }

    @Override
    protected List<String> getActionsToListenFor() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("eu.albetia.messages");

        return list;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the "id" column at the tapped position and passes it on as the message id,
        // together with the filter that MessageActivity notifies after a delete.
        Cursor cursor = getCursorAdapter().getCursor();
        cursor.moveToPosition(position);
        Integer messageId = cursor.getInt(cursor.getColumnIndex("id"));

        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("eu.albetia.messageid", messageId);
        intent.putExtra("eu.albetia.messagetype", type);
        intent.putExtra("eu.albetia.extra.filter", FILTERS[type]);
        startActivity(intent);
    }

    @Override
    protected boolean isListExtendable() {
        return true;
    }

    @Override
    protected Uri getUri() {
        switch (type) {
        case MessageListActivity.TYPE_INCOMING:
        case MessageListActivity.TYPE_OUTGOING:
        case MessageListActivity.TYPE_COMMENTED:
            return Uri.parse("content://eu.albetia.provider/message/" + FILTERS[type]);
        default:
            return null;
        }
    }

    @Override
    protected boolean verifyIfIntentForThisList(Intent i) {
        // Accepts an intent only when its filter extra equals this list's filter name, for example
        // "SENT" when type is 1.
        return (i.getStringExtra("eu.albetia.extra.filter").equals(FILTERS[type]));
    }

}
