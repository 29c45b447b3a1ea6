/*
 * Robolectric tests of the messaging screens, run against the stub server. They cover the inbox
 * tab (paging and opening a message), the unread badge on the home screen, composing to a friend
 * with a gallery picture, replying and the comment list, deleting from the title bar, a server
 * error for an unknown id, and team news. Each test logs in, starts a screen, waits for the lists
 * to fill from the server, then drives the screen with clicks and fed-back activity results. Rows
 * are read by building fresh views from the adapter. The local Gallery provider plays the media
 * store that the compose screen reads a picked picture from.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import eu.albetia.activities.logon.CommentListActivity;
import eu.albetia.activities.logon.ComposeMessageActivity;
import eu.albetia.activities.logon.FriendSelectActivity;
import eu.albetia.activities.logon.MessageActivity;
import eu.albetia.activities.logon.MessageListActivity;
import eu.albetia.activities.logon.MyTeamNewsActivity;
import eu.albetia.provider.AlbetiaProvider;
import eu.albetia.tb.R;

public class MessagesTest extends AppTest {

	// The server keeps its state for the whole class: each test changes only what the others do not read.

	@Test
	public void inboxListsNewestFirstPagesOnScrollAndOpensTheMessage() {
		login("anna@example.com", "secret");
		// The inbox is the "myTeamSpec" tab of InboxActivity; its list fills from the server, so
		// every count is waited for rather than asserted at once.
		ListView list = tab(start(InboxActivity.class), "myTeamSpec", MessageListActivity.class).getListView();
		waitUntil("first page", () -> list.getCount() == 10);
		assertEquals("Sunday", text(row(list, 0), R.id.textViewMessageTitle));
		assertEquals("ben", text(row(list, 0), R.id.textViewMessageFrom));
		assertEquals("0", text(row(list, 0), R.id.textViewCommentCount));
		// Scrolled to the last row: the next frame's layout reports it and the list asks for page 1.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The count is 11 because the first page gave 10 rows and page 1 adds one more, "Training
		// week 10", at position 10.
		waitUntil("second page", () -> list.getCount() == 11);
		assertEquals("Training week 10", text(row(list, 10), R.id.textViewMessageTitle));
		tap(list, 0);
		// Row 0 is the newest message, so the intent it starts must carry that message's id, 501,
		// under "eu.albetia.messageid".
		Intent open = nextStarted((Activity) list.getContext());
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(501, open.getIntExtra("eu.albetia.messageid", 0));
	}

	@Test
	public void readingAMessageShowsItAndLowersTheUnreadCount() {
		login("anna@example.com", "secret");
		ActivityController<AlbetiaHome> home = Robolectric.buildActivity(AlbetiaHome.class).setup();
		TextView badge = home.get().findViewById(R.id.textViewHomescreenInboxBadge);
		// The badge stays hidden until the status arrives, so the test waits for it to become
		// visible before reading the count of 1.
		waitUntil("unread count", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// Pausing home here means the later resume() runs its refresh path, as a device does when
		// the user comes back from the message.
		home.pause();
		// Opening 501 as a received message is what marks it read on the server; the badge check
		// at the end depends on this.
		MessageActivity m = open(501);
		assertTrue(text(m, R.id.textViewMessageFromAndDate).startsWith("ben - "));
		assertEquals("Are you coming to the match on Sunday?", text(m, R.id.textViewMessageContent));
		// The comments button shows the localized label plus the comment count in brackets, here
		// "(0)".
		assertEquals(m.getString(R.string.viewcomments) + " (0)", text(m, R.id.buttonViewComments));
		// Back home; the app asks for the status again 10 s after the last time (not waited for here).
		AlbetiaProvider.flushCache("content://eu.albetia.provider/profilestatus");
		home.resume();
		// With the only unread message read, the badge is no longer visible rather than showing
		// "0".
		waitUntil("unread count lowered", () -> badge.getVisibility() != View.VISIBLE);
	}

	@Test
	public void composeSendsToAFriendWithAPicture() throws Exception {
		login("anna@example.com", "secret");
		InboxActivity inbox = start(InboxActivity.class);
		// title_button_2 in the inbox window starts the compose screen; nextStarted picks up that
		// intent so the real ComposeMessageActivity can be built from it.
		inbox.getWindow().findViewById(R.id.title_button_2).performClick();
		ComposeMessageActivity compose = start(ComposeMessageActivity.class, nextStarted(inbox)).get();
		View send = compose.findViewById(R.id.buttonSend);
		assertFalse(send.isEnabled());
		// performClick runs the listener even on a disabled view, so this checks that the screen
		// itself refuses to send and stay open without a recipient.
		send.performClick();
		assertFalse("no recipient, no send", compose.isFinishing());

		click(compose, R.id.buttonSelectContacts);
		Intent pick = nextStarted(compose);
		FriendSelectActivity friends = start(FriendSelectActivity.class, pick).get();
		ListView friendList = friends.findViewById(R.id.listViewFriends);
		waitUntil("friends", () -> friendList.getCount() == 2);
		Cursor c = (Cursor) friendList.getItemAtPosition(0);
		// The friend rows may come in either order, so the test reads the "nick" column of row 0
		// and taps whichever row is carla.
		tap(friendList, c.getString(c.getColumnIndex("nick")).equals("carla") ? 0 : 1);
		// The friend picker's own result intent is fed back to the compose screen as if the picker
		// had returned to it.
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
		// The recipient field is compared as shown, trailing space included.
		assertEquals("carla ", text(compose, R.id.textViewToContacts));

		// A picture from the gallery (the test plays the gallery, see Gallery).
		File picture = File.createTempFile("pick", ".png");
		// The temp file holds a real 8x8 PNG so the compose screen can decode it into the
		// attachment preview.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		ShadowContentResolver.registerProviderInternal("media", new Gallery(picture.getPath()));
		click(compose, R.id.buttonAddPicture);
		// Item 1 of the picture-source dialog is the gallery choice; the next two asserts check it
		// sent ACTION_PICK on the external images URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = nextStarted(compose);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, compose.findViewById(R.id.imageViewAttachment).getVisibility());
		// A drawable on the attachment view shows the picture was actually loaded, not only that
		// the view was made visible.
		assertTrue("picture shown", ((ImageView) compose.findViewById(R.id.imageViewAttachment)).getDrawable() != null);

		((EditText) compose.findViewById(R.id.editTextSubject)).setText("Lift");
		((EditText) compose.findViewById(R.id.editTextContent)).setText("Shall I pick you up?");
		click(compose, R.id.buttonSend);
		// Finishing right after the click shows sending goes on in the background; the test then
		// waits for the "eu.albetia.sendmessage" broadcast the app emits.
		assertTrue(compose.isFinishing());
		waitUntil("sent", () -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().equals("eu.albetia.sendmessage")));

		ListView outgoing = tab(inbox, "outgoingSpec", MessageListActivity.class).getListView();
		// The outgoing tab holds two rows: the message just sent, newest first, and one that was
		// already there.
		waitUntil("outgoing list", () -> outgoing.getCount() == 2);
		assertEquals("Lift", text(row(outgoing, 0), R.id.textViewMessageTitle));
		assertEquals("carla", text(row(outgoing, 0), R.id.textViewMessageFrom));
		tap(outgoing, 0);
		MessageActivity sent = start(MessageActivity.class, nextStarted((Activity) outgoing.getContext())).get();
		waitUntil("message", () -> text(sent, R.id.textViewMessageTitle).equals("Lift"));
		// The message screen shows its image view when the stored message has a picture, so not
		// GONE means the attachment reached the server.
		assertNotEquals(View.GONE, sent.findViewById(R.id.imageView).getVisibility());

		// The recipient finds it in her inbox.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
		login("carla@example.com", "secret");
		ListView carlasInbox = tab(start(InboxActivity.class), "myTeamSpec", MessageListActivity.class).getListView();
		// Carla's inbox has only the new message, sent by "anna".
		waitUntil("carla's inbox", () -> carlasInbox.getCount() == 1);
		assertEquals("Lift", text(row(carlasInbox, 0), R.id.textViewMessageTitle));
		assertEquals("anna", text(row(carlasInbox, 0), R.id.textViewMessageFrom));
	}

	@Test
	public void aReplyAppearsInTheCommentsAndTheCommentedTab() {
		login("anna@example.com", "secret");
		MessageActivity m = open(502);
		// Reply opens PostActivity for message 502; posting finishes that screen once the server
		// has accepted the comment.
		click(m, R.id.buttonReply);
		PostActivity post = start(PostActivity.class, nextStarted(m)).get();
		((EditText) post.findViewById(R.id.editTextComment)).setText("See you there");
		click(post, R.id.buttonPost);
		waitUntil("posted", post::isFinishing);

		click(m, R.id.buttonViewComments);
		ActivityController<CommentListActivity> c = start(CommentListActivity.class, nextStarted(m));
		CommentListActivity comments = c.get();
		ListView list = comments.getListView();
		waitUntil("comment", () -> list.getCount() == 1);
		// The comment list shows message 502's title, "Re: Sunday", as its preview header.
		assertEquals("Re: Sunday", text(comments, R.id.textViewPreview));
		assertEquals("anna", text(row(list, 0), R.id.textViewTitle));
		assertEquals("See you there", text(row(list, 0), R.id.textViewContent));
		c.destroy();
		// After destroy() no observer of this screen may remain on message 502's URI; zero here
		// shows the screen unregistered what it set up.
		assertEquals(0, ownObservers(comments, "content://eu.albetia.provider/message/502"));

		ListView commented = tab(start(InboxActivity.class), "commentedSpec", MessageListActivity.class).getListView();
		waitUntil("commented tab", () -> commented.getCount() == 1);
		assertEquals("Re: Sunday", text(row(commented, 0), R.id.textViewMessageTitle));
		// The commented tab lists 502 with the count raised to 1 by the reply just posted.
		assertEquals("1", text(row(commented, 0), R.id.textViewCommentCount));
	}

	@Test
	public void deleteFromTheTitleButtonRemovesTheMessage() {
		login("ben@example.com", "secret");
		// Ben's outgoing tab has a single row: the "Sunday" message he sent.
		ListView outgoing = tab(start(InboxActivity.class), "outgoingSpec", MessageListActivity.class).getListView();
		waitUntil("outgoing", () -> outgoing.getCount() == 1);
		tap(outgoing, 0);
		MessageActivity m = start(MessageActivity.class, nextStarted((Activity) outgoing.getContext())).get();
		waitUntil("message", () -> text(m, R.id.textViewMessageTitle).equals("Sunday"));
		m.getWindow().findViewById(R.id.title_button_2).performClick();
		// title_button_2 on the message screen asks for confirmation first; only the positive
		// button of this dialog deletes.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.deletemessage), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("screen closed", m::isFinishing);
		// The outgoing list empties by itself once the deletion is done, without the test
		// reloading it.
		waitUntil("row gone", () -> outgoing.getCount() == 0);
	}

	@Test
	public void anUnknownMessageIdShowsTheServersError() {
		login("anna@example.com", "secret");
		// false skips waiting for content, which never arrives for id 999; the server's error text
		// must appear in a dialog instead.
		assertError(open(999, false), "This message does not exist.");
	}

	@Test
	public void myTeamNewsListsTheTeamMessages() {
		login("anna@example.com", "secret");
		// Team news is the "news" tab of MyTeamActivity, not a tab of the inbox.
		MyTeamNewsActivity news = tab(start(MyTeamActivity.class), "news", MyTeamNewsActivity.class);
		ListView list = news.findViewById(R.id.listViewTeamMessages);
		waitUntil("team messages", () -> list.getCount() == 1);
		assertEquals("Season tickets", text(row(list, 0), R.id.textViewMessageTitle));
		assertEquals("riversidefc", text(row(list, 0), R.id.textViewMessageFrom));
		tap(list, 0);
		Intent open = nextStarted(news);
		assertEquals(503, open.getIntExtra("eu.albetia.messageid", 0));
		// Team messages are opened with "eu.albetia.isteammessage" set to the string "true", not a
		// boolean extra.
		assertEquals("true", open.getStringExtra("eu.albetia.isteammessage"));
	}

	private static MessageActivity open(int id) {
		// Most tests open messages that exist, so this waits for the content.
		return open(id, true);
	}

	/** MessageActivity as an inbox row opens it; waits for the message when it should exist. */
	private static MessageActivity open(int id, boolean exists) {
		// The extras are the ones an inbox row puts on its intent: the id, message type 0 and the
		// "RECEIVED" filter.
		Intent i = new Intent(app(), MessageActivity.class).putExtra("eu.albetia.messageid", id)
				.putExtra("eu.albetia.messagetype", 0).putExtra("eu.albetia.extra.filter", "RECEIVED");
		MessageActivity m = start(MessageActivity.class, i).get();
		if (exists) {
			// The content field is empty until the message arrives, so non-empty text marks the
			// load as done.
			waitUntil("message", () -> !text(m, R.id.textViewMessageContent).isEmpty());
		}
		return m;
	}

	private static void assertError(Activity a, String description) {
		// The latest alert dialog must exist and its message contain the text; String.valueOf
		// turns a null message into "null" instead of throwing.
		waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(description));
		// The screen stays open when it shows an error, so the user can read the dialog.
		assertFalse(a.isFinishing());
	}

	private static View row(ListView list, int position) {
		// Passing null as the convert view makes the adapter build a new row from the current
		// data, even for rows the list has not laid out, such as row 10 after paging.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		// The click gets a real row view, its position and the adapter's id, then idle() runs the
		// work the click posted before the caller looks for started intents.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view also finds views outside the content area, such as the
		// window's title buttons.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The gallery's part: one picked picture, its file path in the "_data" column (not column 1). */
	static class Gallery extends ContentProvider {
		/**
		 * The path of the image file that every query answers with.
		 */
		final String path;

		Gallery(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// These three names are the only columns this provider knows; a projection asking for
			// any other name finds index -1 and fails.
			List<String> columns = Arrays.asList("_id", "_display_name", "_data");
			Object[] values = {1, new File(path).getName(), path};
			// With a projection the row has only the requested columns in that order: asking for
			// {"_data"} gives one column whose value is path, taken from index 2 of values.
			String[] asked = projection != null ? projection : columns.toArray(new String[0]);
			MatrixCursor c = new MatrixCursor(asked);
			c.addRow(Arrays.stream(asked).map(n -> values[columns.indexOf(n)]).toArray());
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a PNG type, which matches the file written for the compose test.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
