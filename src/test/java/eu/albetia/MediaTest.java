/*
 * Tests albums and photos against the server state: own and a friend's album lists, an album's
 * grid and a photo, creating and deleting albums, uploads from the gallery and from another app's
 * share, comments on a photo, deleting a photo, and failing uploads. Helpers build on each other:
 * home() starts home and drains its launches, myMedia() opens the media list from there, open()
 * taps a row or cell and starts what it launched, and album() and photo() go straight to a given
 * album. Gallery answers queries for the test.gallery authority once a test registers it.
 * Server-side checks go through state(), with counts taken under its lock.
 */
package eu.albetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import eu.albetia.activities.logon.AlbumActivity;
import eu.albetia.activities.logon.CommentListActivity;
import eu.albetia.activities.logon.PhotoActivity;
import eu.albetia.pojo.Notification;
import eu.albetia.tb.R;

public class MediaTest extends AppTest {

	/** The picture the gallery hands over (a tiny PNG header is enough for the server to keep). */
	private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4, 5};

	/** The gallery's part: one picture, content://test.gallery/images/1. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Each query answers with an _id column and a _data column holding a file path.
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data"});
			// Only image 1 gets a row, and any other id yields an empty cursor.
			if (uri.getLastPathSegment().equals("1")) {
				c.addRow(new Object[] {1, "/sdcard/goal.png"});
			}
			return c;
		}
		/**
		 * Every URI reports the image/png type.
		 */
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Nothing can be written: insert returns null, and delete and update report 0 rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Cell or row i as its adapter draws it. */
	private static View item(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a new view each time.
		return list.getAdapter().getView(i, null, list);
	}

	private static <T extends Activity> T open(Activity a, AdapterView<?> list, int i, Class<T> cls) {
		// Only the position matters to the click, so no view is passed and the id is 0.
		list.performItemClick(null, i, 0);
		return start(cls, nextStarted(a)).get();
	}

	private static void waitForPicture(ImageView v) {
		// Any other drawable, or none, counts as the picture not having loaded yet.
		waitUntil("picture", () -> v.getDrawable() instanceof BitmapDrawable);
	}

	/** The home screen, where the app starts (it also has the provider bind the service). */
	private static AlbetiaHome home() {
		AlbetiaHome home = start(AlbetiaHome.class);
		// The empty loop drains every intent home started, so the next nextStarted(home) returns
		// the one the test's own click causes.
		while (nextStarted(home) != null) {
		}
		return home;
	}

	private static MediaActivity myMedia() {
		AlbetiaHome home = home();
		click(home, R.id.buttonMedia);
		MediaActivity media = start(MediaActivity.class, nextStarted(home)).get();
		// Albums load asynchronously, so the list is non-empty only once they have arrived.
		waitUntil("albums", () -> media.mediaListView.getCount() > 0);
		return media;
	}

	/** The position of the row with that name, or -1. */
	private static int row(ListView list, String name) {
		// The scan compares album titles, and the first match wins.
		for (int i = 0; i < list.getCount(); i++) {
			if (text(item(list, i), R.id.textViewAlbumTitle).equals(name)) {
				return i;
			}
		}
		// -1 lets callers both find a row and assert that it is gone.
		return -1;
	}

	private static android.widget.GridView grid(AlbumActivity a) {
		return a.findViewById(R.id.gridViewMedia);
	}

	private static AlbumActivity album(int id, int owner, String title) {
		home();
		// The album opens directly from its id, owner and title extras.
		return start(AlbumActivity.class, new Intent(app(), AlbumActivity.class).putExtra("eu.albetia.albumid", id)
				.putExtra("eu.albetia.userid", owner).putExtra("eu.albetia.title", title)).get();
	}

	private static PhotoActivity photo(int album, int owner, int index) {
		AlbumActivity a = album(album, owner, "");
		// The wait for more than index cells ensures the click hits an existing cell.
		waitUntil("photos", () -> grid(a).getCount() > index);
		return open(a, grid(a), index, PhotoActivity.class);
	}

	/** Add photo, gallery, and the gallery's answer. */
	private static void pickFromGallery(AlbumActivity album, Uri picked) {
		click(album, R.id.title_button_2);
		// In the add-photo dialog, item 1 is the gallery choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = nextStarted(album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The gallery's answer is simulated by returning the picked URI as the result data.
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	@Test
	public void memberBrowsesHisAlbumsAndOpensAPhoto() {
		login("anna@example.com", "secret");
		MediaActivity media = myMedia();
		int summer = row(media.mediaListView, "Summer tournament");
		View row = item(media.mediaListView, summer);
		assertEquals("Summer tournament", text(row, R.id.textViewAlbumTitle));
		// The album row shows its number of items, here 2.
		assertEquals("2", text(row, R.id.textViewAlbumCount));
		waitForPicture(row.findViewById(R.id.imageViewThumbnail));

		AlbumActivity album = open(media, media.mediaListView, summer, AlbumActivity.class);
		assertEquals("Summer tournament", album.getTitle().toString());
		waitUntil("photos", () -> grid(album).getCount() == 2);
		View cell = item(grid(album), 0);
		// The first cell's badge is visible with 1, and the second cell's badge is hidden.
		assertEquals("1", text(cell, R.id.albumScreenItemBadge));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.albumScreenItemBadge).getVisibility());
		assertEquals(View.INVISIBLE, item(grid(album), 1).findViewById(R.id.albumScreenItemBadge).getVisibility());
		waitForPicture(cell.findViewById(R.id.albumScreenItem));

		PhotoActivity photo = open(album, grid(album), 0, PhotoActivity.class);
		assertEquals("Team photo", photo.getTitle().toString());
		// The comments button's label carries the photo's comment count.
		assertEquals("View comments (1)", text(photo.getWindow().getDecorView(), R.id.buttonViewComments));
		waitForPicture(photo.findViewById(R.id.imageViewPhoto));
		View description = photo.findViewById(R.id.imageDescription);
		assertEquals("The squad before the final", ((TextView) description).getText().toString());
		// Tapping the photo toggles its description between gone and visible.
		click(photo, R.id.imageViewPhoto);
		assertEquals(View.GONE, description.getVisibility());
		click(photo, R.id.imageViewPhoto);
		assertEquals(View.VISIBLE, description.getVisibility());
	}

	@Test
	public void friendsAlbumsShowInHisProfileTabWithoutOwnerButtons() {
		login("anna@example.com", "secret");
		home();
		ProfileActivity profile = start(ProfileActivity.class, new Intent(app(), ProfileActivity.class)
				.putExtra("eu.albetia.userid", 2)).get();
		// The profile's dummy3 tab embeds the friend's media list, built here as the TabHost
		// would.
		Intent i = shadowOf(shadowOf(profile.getTabHost()).getSpecByTag("dummy3")).getContentAsIntent();
		ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class, i);
		shadowOf(c.get()).setParent(profile);
		c.setup();
		MediaActivity media = c.get();
		waitUntil("albums", () -> media.mediaListView.getCount() == 1);
		assertEquals("Away days", text(item(media.mediaListView, 0), R.id.textViewAlbumTitle));

		AlbumActivity album = open(media, media.mediaListView, 0, AlbumActivity.class);
		// A friend's album hides the add button.
		assertEquals(View.GONE, album.findViewById(R.id.title_button_2).getVisibility());
		waitUntil("photos", () -> grid(album).getCount() == 1);
		PhotoActivity photo = open(album, grid(album), 0, PhotoActivity.class);
		click(photo, R.id.title_button_1);
		// On a friend's photo, title_button_1 opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void memberCreatesAnAlbumButNotOneWithoutAName() {
		login("anna@example.com", "secret");
		MediaActivity media = myMedia();
		int albums = media.mediaListView.getCount();
		click(media, R.id.title_button_2);
		// Confirming with the name field empty adds no album.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		idle();
		assertEquals(albums, media.mediaListView.getCount());

		click(media, R.id.title_button_2);
		// The dialog's input is the activity's editText field, filled before confirming.
		media.editText.setText("Cup final");
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		waitUntil("new album", () -> row(media.mediaListView, "Cup final") >= 0);
		assertEquals(albums + 1, media.mediaListView.getCount());
		// The new album starts with 0 items.
		assertEquals("0", text(item(media.mediaListView, row(media.mediaListView, "Cup final")), R.id.textViewAlbumCount));
	}

	@Test
	public void ownerDeletesAnAlbum() {
		login("anna@example.com", "secret");
		MediaActivity media = myMedia();
		AlbumActivity album = open(media, media.mediaListView, row(media.mediaListView, "Spare"), AlbumActivity.class);
		click(album, R.id.title_button_1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil("album closes", album::isFinishing);
		// The server no longer holds album 605 once the album screen has closed.
		assertFalse(state().albums.containsKey(605));
		waitUntil("album gone", () -> row(media.mediaListView, "Spare") < 0);
	}

	@Test
	public void ownerUploadsAPhotoFromTheGallery() throws Exception {
		login("anna@example.com", "secret");
		// Registering Gallery under test.gallery lets the content resolver answer queries on the
		// picked URI.
		ShadowContentResolver.registerProviderInternal("test.gallery", new Gallery());
		Uri picked = Uri.parse("content://test.gallery/images/1");
		// Reading the picked URI yields the PICTURE bytes.
		shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICTURE));
		// Media → Training, not the first album.
		MediaActivity media = myMedia();
		AlbumActivity album = open(media, media.mediaListView, row(media.mediaListView, "Training"), AlbumActivity.class);
		pickFromGallery(album, picked);
		PhotoUploadActivity upload = start(PhotoUploadActivity.class, nextStarted(album)).get();
		// The spinner preselects the album the upload started from.
		assertEquals("Training", ((Spinner) upload.findViewById(R.id.spinnerAlbum)).getSelectedItem());
		// Send stays disabled until a title is entered.
		assertFalse(upload.buttonSend.isEnabled());
		upload.editTextTitle.setText("Kick-off");
		upload.editTextContent.setText("First whistle");
		// Picking and naming a photo takes the user a while: the app asks for an album at most every 10 s.
		Thread.sleep(10_500);
		click(upload, R.id.buttonSend);
		// The upload screen finishes as soon as Send is clicked, and the photo appears in the
		// album later.
		assertTrue(upload.isFinishing());
		waitUntil("photo in album", () -> grid(album).getCount() == 1);

		// The grid's cursor row holds what the server stored for the new photo.
		Cursor c = ((android.widget.CursorAdapter) grid(album).getAdapter()).getCursor();
		c.moveToFirst();
		assertEquals("Kick-off", c.getString(c.getColumnIndex("name")));
		assertEquals("First whistle", c.getString(c.getColumnIndex("description")));
		// Downloading from the stored url must return exactly the bytes that were picked.
		try (InputStream in = new URL(c.getString(c.getColumnIndex("url"))).openStream()) {
			assertArrayEquals(PICTURE, in.readAllBytes());
		}
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The upload's result shows as notification id 1.
		waitUntil("notification", () -> shadowOf(nm).getNotification(1) != null);
		assertEquals("Uploaded 'Kick-off'", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString());
		// The notification opens the album, with the owner's buttons.
		AlbumActivity uploaded = start(AlbumActivity.class, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent()).get();
		assertEquals(View.VISIBLE, uploaded.findViewById(R.id.title_button_2).getVisibility());
	}

	@Test
	public void memberUploadsAnImageSharedFromAnotherApp() {
		login("anna@example.com", "secret");
		myMedia();
		Uri shared = Uri.parse("content://test.gallery/images/1");
		shadowOf(app().getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(PICTURE));
		// A share from another app carries only EXTRA_STREAM, so the album is chosen in the
		// spinner.
		PhotoUploadActivity upload = start(PhotoUploadActivity.class, new Intent(Intent.ACTION_SEND)
				.setClass(app(), PhotoUploadActivity.class).putExtra(Intent.EXTRA_STREAM, shared)).get();
		Spinner albums = upload.findViewById(R.id.spinnerAlbum);
		// The spinner's position is the index of the title in the activity's albums array.
		int oldKit = java.util.Arrays.asList(upload.albums).indexOf("Old kit");
		albums.setSelection(oldKit);
		// Idling lets the selection reach the activity before the count is taken.
		idle();
		long before = filesIn(604);
		upload.editTextTitle.setText("New shirt");
		click(upload, R.id.buttonSend);
		// One new file in album 604 shows the upload went to the album selected in the spinner.
		waitUntil("uploaded", () -> filesIn(604) == before + 1);
	}

	private static long filesIn(int album) {
		synchronized (state()) {
			// The server's files are counted by albumId under the state's lock.
			return state().files.values().stream().filter(f -> f.albumId == album).count();
		}
	}

	@Test
	public void memberCommentsOnAFriendsPhotoAndReadsTheComments() {
		login("anna@example.com", "secret");
		// This opens the first photo of album 603, which belongs to user 2.
		PhotoActivity photo = photo(603, 2, 0);
		click(photo, R.id.buttonPost);
		PostActivity post = start(PostActivity.class, nextStarted(photo)).get();
		((TextView) post.findViewById(R.id.editTextComment)).setText("Nice bus!");
		click(post, R.id.buttonPost);
		waitUntil("comment posted", post::isFinishing);
		// Commenting on someone else's photo leaves the owner, user 2, an ALBUM_ITEM_COMMENT
		// notification.
		assertTrue(state().notifications.values().stream().anyMatch(n -> n.userId == 2 && n.type == Notification.ALBUM_ITEM_COMMENT));

		click(photo, R.id.buttonViewComments);
		CommentListActivity comments = start(CommentListActivity.class, nextStarted(photo)).get();
		ListView list = comments.getListView();
		waitUntil("comment", () -> list.getCount() == 1);
		assertEquals("anna", text(item(list, 0), R.id.textViewTitle));
		assertEquals("Nice bus!", text(item(list, 0), R.id.textViewContent));

		// The photo preview above the comments opens the same photo again.
		click(comments, R.id.imageViewPreview);
		// The controller is kept so the reopened photo screen can be driven through its whole
		// teardown.
		ActivityController<PhotoActivity> opened = start(PhotoActivity.class, nextStarted(comments));
		PhotoActivity again = opened.get();
		assertEquals(photo.getTitle(), again.getTitle());
		waitForPicture(again.findViewById(R.id.imageViewPhoto));
		// Closed, it no longer observes the album.
		long observers = ownObservers(again, "content://eu.albetia.provider/album/603");
		opened.pause().stop().destroy();
		// After pause, stop and destroy, exactly one of its observers on the album is gone.
		assertEquals(observers - 1, ownObservers(again, "content://eu.albetia.provider/album/603"));
	}

	@Test
	public void ownerDeletesAPhoto() {
		login("anna@example.com", "secret");
		// This opens album 604, owned by user 1, directly.
		AlbumActivity album = album(604, 1, "Old kit");
		waitUntil("photos", () -> grid(album).getCount() > 0);
		int photos = grid(album).getCount();
		PhotoActivity photo = open(album, grid(album), 0, PhotoActivity.class);
		assertEquals("Old shirt", photo.getTitle().toString());
		click(photo, R.id.title_button_1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil("photo closes", photo::isFinishing);
		// The server no longer holds file 641 once the photo screen has closed.
		assertFalse(state().files.containsKey(641));
		// The album grid loses exactly one cell.
		waitUntil("photo gone from the album", () -> grid(album).getCount() == photos - 1);
	}

	@Test
	public void galleryPicksWithoutAFileShowTheError() {
		login("anna@example.com", "secret");
		long files = filesIn(602);
		AlbumActivity album = album(602, 1, "Training");
		// No provider is registered for test.nogallery here, and the album shows the upload error
		// instead of starting the upload screen.
		pickFromGallery(album, Uri.parse("content://test.nogallery/images/1"));
		assertEquals(app().getString(R.string.filecannotbeuploaded),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted(album));

		// A file URI with an album extra starts the upload screen directly, without a gallery or
		// an input stream behind it.
		PhotoUploadActivity upload = start(PhotoUploadActivity.class, new Intent(app(), PhotoUploadActivity.class)
				.setData(Uri.parse("file:///sdcard/goal.png")).putExtra("eu.albetia.albumid", 602)).get();
		upload.editTextTitle.setText("Goal");
		click(upload, R.id.buttonSend);
		// The failed send shows an error dialog.
		assertEquals(app().getString(R.string.errorcouldnotuploadimage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse("the screen stays behind its error, with the title", upload.isFinishing());
		// The server gained no file in album 602.
		assertEquals(files, filesIn(602));
	}
}
