/*
 * Robolectric tests of the own-profile screen: editing and saving fields, reloading from the
 * server, the birthdate picker, the member-card check, a refused save, privacy settings, a new
 * avatar from the gallery or the camera, and the status line. openProfile logs in, builds
 * MyProfileActivity with its Profile tab, and waits until the fields are filled and the user
 * service is bound. Then tests press the parent's title buttons: 2 saves and 1 reloads. Server
 * side, the tests read and change state() directly; every change is made inside a synchronized
 * block on it, the lock the server answers under, to play another device.
 */
package eu.albetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import javax.imageio.ImageIO;

import eu.albetia.activities.logon.ChangeProfileActivity;
import eu.albetia.activities.logon.ChangeProfilePrivacyActivity;
import eu.albetia.pojo.Notification;
import eu.albetia.tb.R;
import stubserver.State;

public class MyProfileTest extends AppTest {

	/**
	 * Set by openProfile or openMyProfile in each test; the parent that owns the title buttons and
	 * the picture and status views.
	 */
	private MyProfileActivity profile;

	/**
	 * Home → Profile as a logged-in user. A device starts the first tab (Profile) inside the parent's
	 * onCreate, before any broadcast reaches the parent; so does this.
	 */
	static MyProfileActivity openMyProfile() {
		ActivityController<MyProfileActivity> c =
				Robolectric.buildActivity(MyProfileActivity.class, new Intent(app(), MyProfileActivity.class)).create();
		// tab() runs after create() and before start(), so the Profile tab's activity already
		// exists when the parent goes on to start and resume.
		tab(c.get(), "dummy", ChangeProfileActivity.class);
		c.start().postCreate(null).resume().visible();
		// idle() lets the work posted during resume run before the screen is handed back.
		idle();
		return c.get();
	}

	private ChangeProfileActivity openProfile(String email) {
		login(email, "secret");
		profile = openMyProfile();
		ChangeProfileActivity edit = profile.changeProfileActivity;
		// Both conditions are needed: the filled first name shows the profile arrived, and a bound
		// userService is what the later save and reload calls go through.
		waitUntil("profile", () -> edit.editTextFirstName.getText().length() > 0 && profile.userService != null);
		return edit;
	}

	private static State.User user(int id) {
		// The tests use ids 1 anna, 2 ben, 3 carla, 4 dave and 6 finn, matching the accounts they
		// log in with.
		return state().users.get(id);
	}

	@Test
	public void editedProfileIsSavedAndReloaded() {
		ChangeProfileActivity edit = openProfile("anna@example.com");
		assertEquals("Riverside FC", edit.editTextTeam.getText().toString());
		// Dates show as day/month/year, as the 9/3/1991 check below confirms.
		assertEquals("12/4/1990", edit.textViewBirthDate.getText().toString());
		edit.editTextFirstName.setText("Annie");
		edit.editTextMobilePhone.setText("0687654321");
		click(edit, R.id.buttonBirthdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so (1991, 2, 9) is 9 March 1991, shown as
		// "9/3/1991".
		picker.updateDate(1991, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("9/3/1991", edit.textViewBirthDate.getText().toString());

		profile.findViewById(R.id.title_button_2).performClick();
		// The fields are disabled as soon as the save starts and enabled again when the answer
		// comes, so enabled again marks the end of the save.
		assertFalse("fields locked while saving", edit.editTextFirstName.isEnabled());
		waitUntil("saved", () -> edit.editTextFirstName.isEnabled());
		assertEquals("Annie", user(1).firstname);
		assertEquals("0687654321", user(1).mobilephone);
		// The deprecated Date constructor counts years from 1900 and months from 0: (91, 2, 9) is
		// local midnight of 9 March 1991, and the server keeps that as milliseconds.
		assertEquals(Long.valueOf(new Date(91, 2, 9).getTime()), user(1).birthday);

		// Another device changes the phone number; title button 1 reloads what the server has.
		synchronized (state()) {
			user(1).mobilephone = "0611111111";
		}
		click(profile, R.id.title_button_1);
		waitUntil("reloaded", () -> edit.editTextMobilePhone.getText().toString().equals("0611111111"));
		// The first name still reads "Annie" after the reload, so the reload shows what the server
		// stored, not the old value.
		assertEquals("Annie", edit.editTextFirstName.getText().toString());
	}

	@Test
	public void birthdatePickerOpensBeforeTheProfileHasArrived() {
		login("anna@example.com", "secret");
		// The server holds its answers until the block ends.
		synchronized (state()) {
			profile = openMyProfile();
			click(profile.changeProfileActivity, R.id.buttonBirthdate);
			// The picker must open even though the profile and its birth date have not come in
			// yet.
			assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		}
	}

	@Test
	public void profileWithoutGenderOpens() {
		ChangeProfileActivity edit = openProfile("club@riverside.example");
		// A profile with no gender leaves both radio buttons unchecked, and opening it does not
		// fail.
		assertFalse(edit.radioButtonMale.isChecked() || edit.radioButtonFemale.isChecked());
	}

	@Test
	public void ticksMemberBoxWithoutCardStopsTheSave() {
		ChangeProfileActivity edit = openProfile("anna@example.com");
		// Her card ticks the (hidden, hasSocio is NO) member box. Another device removes the card
		// (the app sends "0" for none); the reload empties the card field and leaves the box ticked.
		assertTrue(edit.checkBoxSocio.isChecked());
		assertEquals(View.GONE, edit.checkBoxSocio.getVisibility());
		synchronized (state()) {
			user(1).membercard = "0";
		}
		click(profile, R.id.title_button_1);
		waitUntil("card gone", () -> edit.editTextMembercard.getText().length() == 0);
		// The first name on the server is kept so the test can show that the refused save never
		// reached it.
		String name = user(1).firstname;
		edit.editTextFirstName.setText("Nobody");
		click(profile, R.id.title_button_2);
		// The save stops at once with the feedback_sociononr message: the member box is still
		// ticked but the card field is empty.
		assertEquals(profile.getString(R.string.feedback_sociononr),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(name, user(1).firstname);
		// After the refusal the fields are unlocked again, so the user can correct them.
		assertTrue("fields unlocked", edit.editTextFirstName.isEnabled());
	}

	@Test
	public void refusedSaveShowsTheServerError() {
		ChangeProfileActivity edit = openProfile("ben@example.com");
		edit.editTextEmail.setText("anna@example.com");
		click(profile, R.id.title_button_2);
		waitUntil("answer", () -> edit.editTextFirstName.isEnabled());
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("This e-mail address is already registered."));
		assertEquals("ben@example.com", user(2).email);
	}

	@Test
	public void privateProfileHidesDetailsFromFriends() throws Exception {
		openProfile("carla@example.com");
		// The "dummy2" tab of the profile screen holds the privacy settings; Carla starts out
		// public.
		ChangeProfilePrivacyActivity privacy = tab(profile, "dummy2", ChangeProfilePrivacyActivity.class);
		assertTrue(((RadioButton) privacy.findViewById(R.id.radioButtonPublic)).isChecked());
		click(privacy, R.id.radioButtonPrivate);
		click(profile, R.id.title_button_2);
		waitUntil("saved", () -> "private".equals(user(3).visibility));

		// What Anna, her friend, now gets from user/profile.
		String session;
		synchronized (state()) {
			// A session is made for Anna straight in the server state, so the check sees exactly
			// what a friend's request gets.
			session = state().newSession(user(1));
		}
		String seen = get("http://api.albetia.eu/user/profile?id=3&session=" + session);
		// A private profile still gives the nick but leaves out detail fields such as the first
		// name.
		assertTrue(seen, seen.contains("<nick>carla</nick>") && !seen.contains("<firstname>"));
	}

	@Test
	public void savedPrivacyStaysWhenANameIsSavedNext() {
		ChangeProfileActivity edit = openProfile("carla@example.com");
		ChangeProfilePrivacyActivity privacy = tab(profile, "dummy2", ChangeProfilePrivacyActivity.class);
		click(privacy, R.id.radioButtonFriendsOnly);
		click(profile, R.id.title_button_2);
		waitUntil("saved", () -> "friend".equals(user(3).visibility) && edit.editTextFirstName.isEnabled());
		edit.editTextLastName.setText("Diaz Lopez");
		click(profile, R.id.title_button_2);
		waitUntil("name saved", () -> "Diaz Lopez".equals(user(3).lastname));
		// A second save that changes only the last name must keep the visibility set by the first
		// save.
		assertEquals("friend", user(3).visibility);
	}

	@Test
	public void pictureFromGalleryBecomesTheAvatar() throws Exception {
		openProfile("finn@example.com");
		click(profile, R.id.imageViewProfilePicture);
		// Item 1 of the picture dialog is the gallery; the pick goes to the external images URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// The gallery: a picture file and the media store row whose column 1 names it.
		File file = picture(new File(app().getCacheDir(), "red.jpg"), 0xFF0000);
		// The picked URI ends in 7, matching the _id of the single row the provider below returns.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// This provider ignores the projection and always returns _id and _data, so the
				// screen must find the file path by the column name "_data".
				MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data"});
				rows.addRow(new Object[] {7, file.getPath()});
				return rows;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return "image/jpeg"; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Done when the screen's avatarId equals the server's and the server's has changed from 6.
		waitUntil("new avatar shown", () -> profile.avatarId == user(6).avatarId && user(6).avatarId != 6);

		BufferedImage served;
		try (InputStream in = new URL("http://api.sportsteam.example/user/avatar/60x60x4/" + user(6).avatarId).openStream()) {
			served = ImageIO.read(in);
		}
		// The server's 60x60 image is sampled at its centre; the red part of that pixel must be
		// above 0xE00000, which leaves room for JPEG and scaling loss from the pure 0xFF0000
		// picture.
		assertTrue(Integer.toHexString(served.getRGB(30, 30)), (served.getRGB(30, 30) & 0xFF0000) > 0xE00000);
		// Changing the avatar also notifies user 3 with a FRIEND_AVATAR_CHANGE notification.
		assertTrue(state().notifications.values().stream().anyMatch(n -> n.userId == 3 && n.type == Notification.FRIEND_AVATAR_CHANGE));
	}

	@Test
	public void photoFromCameraIsUploaded() throws Exception {
		openProfile("ben@example.com");
		click(profile, R.id.imageViewProfilePicture);
		// Item 0 of the picture dialog is the camera, which must be an ACTION_IMAGE_CAPTURE
		// intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera app writes its photo where EXTRA_OUTPUT says.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()), 0x0000FF);
		// A camera that writes to EXTRA_OUTPUT returns no data intent, so the result carries null
		// and the screen must read the photo from its own output path.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitUntil("uploaded", () -> state().avatarImages.containsKey(user(2).avatarId));
	}

	/** The system recreated the screen behind the camera: the photo comes back before onResume binds the service. */
	@Test
	public void photoReturnedToARecreatedScreenIsUploaded() throws Exception {
		openProfile("dave@example.com");
		int avatar = user(4).avatarId;
		click(profile, R.id.imageViewProfilePicture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Uri out = shadowOf(profile).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()), 0x00FF00);
		ActivityController<MyProfileActivity> again =
				Robolectric.buildActivity(MyProfileActivity.class, new Intent(app(), MyProfileActivity.class)).create();
		tab(again.get(), "dummy", ChangeProfileActivity.class);
		again.start().postCreate(null);
		// The photo result reaches the new instance after postCreate and before resume(); the
		// upload must still happen once resume binds the service.
		again.get().onActivityResult(MyProfileActivity.REQUEST_PHOTO, Activity.RESULT_OK, null);
		again.resume();
		// Both checks are needed: a new avatar id on the user, and an image stored under that id.
		waitUntil("uploaded", () -> user(4).avatarId != avatar && state().avatarImages.containsKey(user(4).avatarId));
	}

	@Test
	public void statusFieldOpensPostActivity() {
		openProfile("anna@example.com");
		TextView status = profile.findViewById(R.id.textViewUpdateStatusProfile);
		assertEquals("Ready for Sunday!", status.getText().toString());
		click(profile, R.id.textViewUpdateStatusProfile);
		ShadowActivity.IntentForResult post = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(PostActivity.class.getName(), post.intent.getComponent().getClassName());
		// -1 as the default means a missing extra cannot pass as a valid post type.
		assertEquals(PostActivity.TYPE_UPDATESTATUS, post.intent.getIntExtra("eu.albetia.posttype", -1));

		// PostActivity posts the status and reports OK: the screen reloads it.
		synchronized (state()) {
			// This stands in for what PostActivity would have posted; the screen can only see it
			// by loading it again.
			user(1).statusMessage = "Match day!";
		}
		// An OK result from PostActivity is what makes the profile screen reload the status line.
		shadowOf(profile).receiveResult(post.intent, Activity.RESULT_OK, null);
		waitUntil("new status", () -> status.getText().toString().equals("Match day!"));
	}

	private static File picture(File file, int rgb) throws Exception {
		// A 64x64 image filled with one colour, so any pixel can be checked after encoding and
		// scaling.
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		// The parent folder is created first, since a camera output path may point into a folder
		// that does not exist yet.
		file.getParentFile().mkdirs();
		// The image is always written as JPEG, whatever the file name says.
		ImageIO.write(img, "jpg", file);
		return file;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The whole response body is read and decoded as UTF-8, so XML from the server can be
			// checked with contains.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
