/*
 * Covers status updates end to end. Anna posts a status from the home screen, logs out, and ben
 * then finds it at the top of his notifications. Anna comments on ben's status from the comment
 * list and sees her comment listed. A status opened with the avatar extra removed shows the
 * newspapersmall placeholder. The post helper serves both posting tests, and NotificationsTest
 * supplies the notification list and its row lookup.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.albetia.activities.logon.CommentListActivity;
import eu.albetia.activities.logon.NotificationListActivity;
import eu.albetia.tb.R;
import eu.albetia.util.Settings;

public class StatusTest extends AppTest {

	/** Writes the text on the post screen that the intent opens and waits until it has been sent. */
	static void post(Intent intent, String text) {
		PostActivity post = start(PostActivity.class, intent).get();
		((EditText) post.findViewById(R.id.editTextComment)).setText(text);
		click(post, R.id.buttonPost);
		waitUntil("posted", post::isFinishing);
	}

	@Test
	public void statusShowsToFriends() {
		login("anna@example.com", "secret");
		AlbetiaHome home = start(AlbetiaHome.class);
		home.findViewById(R.id.title_button_2).performClick();
		Intent status = nextStarted(home);
		// The extra tells PostActivity which kind of post to make; the default of -1 makes a
		// missing extra fail the comparison.
		assertEquals(PostActivity.TYPE_UPDATESTATUS, status.getIntExtra("eu.albetia.posttype", -1));
		post(status, "Off to the match!");

		home.findViewById(R.id.title_home_button).performClick();
		// Confirms the logout dialog; the session id then clears asynchronously, so it is polled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("logged out", () -> Settings.getSessionId(app()) == null);
		login("ben@example.com", "secret");
		NotificationListActivity list = NotificationsTest.notifications();
		assertEquals("anna updated their status", NotificationsTest.row(list, 0, R.id.textViewFriendName).getText().toString());
		assertEquals("Off to the match!", NotificationsTest.row(list, 0, R.id.textViewContent).getText().toString());
	}

	@Test
	public void commentOnFriendsStatus() {
		login("anna@example.com", "secret");
		NotificationListActivity list = NotificationsTest.notifications();
		// Row 2 is expected to be ben's status; the same index then goes to performItemClick as
		// both position and id.
		assertEquals("ben updated their status", NotificationsTest.row(list, 2, R.id.textViewFriendName).getText().toString());
		list.getListView().performItemClick(null, 2, 2);
		CommentListActivity comments = start(CommentListActivity.class, nextStarted(list)).get();
		assertEquals("Who's up for five-a-side on Thursday?", ((android.widget.TextView) comments.findViewById(R.id.textViewPreview)).getText().toString());
		// The empty view only becomes visible once loading the comments finds none, so the test
		// waits for it.
		waitUntil("no comments yet", () -> comments.findViewById(R.id.empty_comment_view).getVisibility() == android.view.View.VISIBLE);

		comments.findViewById(R.id.title_button_2).performClick();
		Intent reply = nextStarted(comments);
		assertEquals(PostActivity.TYPE_POSTCOMMENTONEVENTITEM, reply.getIntExtra("eu.albetia.posttype", -1));
		post(reply, "Count me in");
		// The list refreshes asynchronously after the post, so the test waits for exactly one row
		// before reading it.
		waitUntil("comment", () -> comments.getListAdapter().getCount() == 1);
		Cursor c = (Cursor) comments.getListAdapter().getItem(0);
		assertEquals("Count me in", c.getString(c.getColumnIndex("content")));
		assertEquals("anna", c.getString(c.getColumnIndex("nick")));
	}

	@Test
	public void statusCommentsWithoutAvatarOrPictureShowThePlaceholder() {
		login("anna@example.com", "secret");
		NotificationListActivity list = NotificationsTest.notifications();
		list.getListView().performItemClick(null, 2, 2);
		Intent intent = nextStarted(list);
		// With the avatar extra removed, the preview is expected to fall back to the
		// newspapersmall drawable.
		intent.removeExtra("eu.albetia.extra.avatarid");
		CommentListActivity comments = start(CommentListActivity.class, intent).get();
		Drawable preview = ((ImageView) comments.findViewById(R.id.imageViewPreview)).getDrawable();
		// The null check turns a missing drawable into a plain assertion failure instead of a
		// NullPointerException inside shadowOf.
		assertTrue(preview != null && shadowOf(preview).getCreatedFromResId() == R.drawable.newspapersmall);
	}
}
