/*
 * Drives the news screens end to end against the stub server. A member and a guest open the news
 * tab, switch between its two lists, open an item, post a comment and read the comments. The
 * helper tab builds a tab's activity from the intent its host registered and makes the host its
 * parent. row renders a list row through the list's adapter, and open clicks a row and starts the
 * screen the click asked for. Each test logs in or picks guest first, and list checks follow a
 * wait because rows arrive asynchronously.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import eu.albetia.activities.logon.CommentListActivity;
import eu.albetia.activities.logon.LoginActivity;
import eu.albetia.activities.logon.MessageActivity;
import eu.albetia.activities.logon.MyTeamNewsActivity;
import eu.albetia.activities.logon.NewsListActivity;
import eu.albetia.tb.R;

public class NewsTest extends AppTest {

	/** The activity of a tab, built from the tab's intent with the tab activity as parent. */
	private static <T extends Activity> T tab(Class<? extends TabActivity> host, String tag, Class<T> cls) {
		// The host is started first so that its TabHost has registered the tab specs whose content
		// intent is read next.
		TabActivity parent = start(host);
		Intent i = shadowOf(shadowOf(parent.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity(cls, i);
		// The parent is set before setup so that the child's lifecycle callbacks already see the
		// tab host as getParent().
		shadowOf(c.get()).setParent(parent);
		c.setup();
		// idle runs after setup so that work posted during creation has run before the caller
		// inspects the screen.
		idle();
		return c.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row i of a list, as the list's adapter draws it. */
	private static TextView row(ListView lv, int i, int id) {
		// A null convertView makes the adapter inflate and bind a fresh row, so the result shows
		// the current data and not a recycled view. The row is never attached to the list.
		return lv.getAdapter().getView(i, null, lv).findViewById(id);
	}

	/** Clicks row i and returns the screen that the click started. */
	private static <T extends Activity> T open(Activity a, ListView lv, int i, Class<T> cls) {
		// A null view and id 0 still fire the list's item click listener for position i. The
		// intent that the activity then started is launched through start.
		lv.performItemClick(null, i, 0);
		return start(cls, nextStarted(a)).get();
	}

	@Test
	public void memberReadsLeagueAndTeamNewsAndOpensAnItem() {
		login("anna@example.com", "secret");
		NewsListActivity news = tab(DashboardActivity.class, "dummy2", NewsListActivity.class);
		ListView league = news.findViewById(R.id.listViewTeamNews), team = news.findViewById(R.id.listViewLeagueNews);
		// Both lists load asynchronously, so reading rows before the count reaches 2 would race
		// the fetch.
		waitUntil("league news", () -> league.getCount() == 2);
		assertEquals("League news", text(news, R.id.textViewMiddle));
		assertEquals("Riverside FC top the table", row(league, 0, R.id.textViewTitle).getText().toString());
		// An item that no one has commented on shows a count of zero.
		assertEquals("0", row(league, 0, R.id.textViewCommentCount).getText().toString());

		// The right button switches both the header text and the list from league news to team
		// news.
		click(news, R.id.buttonRight);
		assertEquals("Team news", text(news, R.id.textViewMiddle));
		waitUntil("team news", () -> team.getCount() == 2);
		assertEquals("Training moved to Friday", row(team, 0, R.id.textViewTitle).getText().toString());

		// Clicking row 0 of the first list opens MessageActivity, with extras naming the item, its
		// type and its id.
		league.performItemClick(null, 0, 0);
		ActivityController<MessageActivity> opened = start(MessageActivity.class, nextStarted(news));
		MessageActivity item = opened.get();
		assertEquals("league", item.getIntent().getStringExtra("eu.albetia.feeditemtype"));
		assertEquals("Riverside FC top the table", text(item, R.id.textViewMessageTitle));
		// Only the format of the date line is fixed, yyyy-MM-dd HH:mm, so it is checked by
		// pattern.
		assertTrue(text(item, R.id.textViewMessageFromAndDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// After the content comes whitespace and a "more..." suffix. The dots in this pattern
		// match any character.
		assertTrue(text(item, R.id.textViewMessageContent).matches("Riverside FC lead the Premier League after two rounds.\\s+more..."));
		assertEquals("View comments (0)", text(item, R.id.buttonViewComments));
		// Closed, the item lets go of its row and no longer observes it.
		opened.pause().stop().destroy();
		// observers counts the content observers on the item's provider URI, which is built from
		// the id extra the list put into the intent.
		assertEquals(0, observers("content://eu.albetia.provider/feeditem/" + item.getIntent().getStringExtra("eu.albetia.feeditemid")));
		// The cursor field is read by reflection and must be closed once the screen is destroyed.
		assertTrue(((Cursor) ReflectionHelpers.getField(item, "messageCursor")).isClosed());
	}

	@Test
	public void memberCommentsOnANewsItemAndReadsTheComments() {
		login("anna@example.com", "secret");
		NewsListActivity news = tab(DashboardActivity.class, "dummy2", NewsListActivity.class);
		ListView league = news.findViewById(R.id.listViewTeamNews);
		waitUntil("league news", () -> league.getCount() == 2);
		MessageActivity item = open(news, league, 1, MessageActivity.class);

		// Reply starts PostActivity. Posting finishes that screen once the comment is accepted,
		// which is what the next wait relies on.
		click(item, R.id.buttonReply);
		PostActivity post = start(PostActivity.class, nextStarted(item)).get();
		((TextView) post.findViewById(R.id.editTextComment)).setText("What a game!");
		click(post, R.id.buttonPost);
		// isFinishing turns true only after a successful post, so it serves as the completion
		// signal.
		waitUntil("comment posted", post::isFinishing);

		click(item, R.id.buttonViewComments);
		CommentListActivity comments = start(CommentListActivity.class, nextStarted(item)).get();
		ListView list = comments.getListView();
		// The comment list loads after it starts. One row means this test's comment is the only
		// one on the item.
		waitUntil("comment", () -> list.getCount() == 1);
		assertEquals("anna", row(list, 0, R.id.textViewTitle).getText().toString());
		assertEquals("What a game!", row(list, 0, R.id.textViewContent).getText().toString());
		// The preview line shows the title of the item being commented on.
		assertEquals("Round two report", text(comments, R.id.textViewPreview));
		// The comment list fetched the item again: opened anew from the list, it shows the new count.
		assertEquals("View comments (1)", text(open(news, league, 1, MessageActivity.class), R.id.buttonViewComments));
	}

	@Test
	public void guestReadsLeagueNewsInHisLanguageAndCannotComment() {
		LoginActivity login = start(LoginActivity.class);
		// The test waits for the guest button to be enabled before clicking it.
		waitUntil("login form", () -> login.findViewById(R.id.buttonGuest).isEnabled());
		click(login, R.id.buttonGuest);
		NewsListActivity news = tab(DashboardActivity.class, "dummy2", NewsListActivity.class);
		ListView league = news.findViewById(R.id.listViewLeagueNews);
		// Guests can't switch to team news, because the right button stays disabled.
		assertFalse(news.findViewById(R.id.buttonRight).isEnabled());
		waitUntil("league news", () -> league.getCount() == 2);

		MessageActivity item = open(news, league, 0, MessageActivity.class);
		assertEquals("Riverside FC top the table", text(item, R.id.textViewMessageTitle));
		click(item, R.id.buttonReply);
		PostActivity post = start(PostActivity.class, nextStarted(item)).get();
		((TextView) post.findViewById(R.id.editTextComment)).setText("Hello");
		click(post, R.id.buttonPost);
		// The server refuses a guest's comment. The refusal arrives as a dialog, and the post
		// screen stays open.
		waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Please log in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
		assertFalse(post.isFinishing());
	}

	@Test
	public void myTeamNewsTabShowsTheTeamNews() {
		login("anna@example.com", "secret");
		// Here the host is MyTeamActivity with tag "news", and the screen shows only the team
		// list.
		MyTeamNewsActivity news = tab(MyTeamActivity.class, "news", MyTeamNewsActivity.class);
		ListView team = news.findViewById(R.id.listViewTeamNews);
		waitUntil("team news", () -> team.getCount() == 2);
		assertEquals("Team news", text(news, R.id.textViewMiddle));
		assertEquals("New signing: Max Ford", row(team, 1, R.id.textViewTitle).getText().toString());

		MessageActivity item = open(news, team, 1, MessageActivity.class);
		assertEquals("New signing: Max Ford", text(item, R.id.textViewMessageTitle));
		// The content is trimmed because trailing whitespace follows the text, as the pattern in
		// the first test shows.
		assertEquals("Midfielder Max Ford joins Riverside FC.", text(item, R.id.textViewMessageContent).trim());
	}

	@Test
	public void commentsOfANewsItemTheServerDoesNotKnowShowAnError() {
		login("anna@example.com", "secret");
		// The intent is built by hand with an item id the stub server has no item for, so the
		// comment list's fetch fails.
		Intent intent = new Intent(app(), MessageActivity.class).putExtra("eu.albetia.feeditemid", "4999")
				.putExtra("eu.albetia.feedid", "1").putExtra("eu.albetia.feeditemtype", "league");
		MessageActivity item = start(MessageActivity.class, intent).get();
		click(item, R.id.buttonViewComments);
		CommentListActivity comments = start(CommentListActivity.class, nextStarted(item)).get();
		waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This news item does not exist.", shadowOf(dialog).getMessage().toString().trim());
		// After the error the comment list stays empty.
		assertEquals(0, comments.getListView().getCount());
	}
}
