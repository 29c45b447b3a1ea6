/*
 * Tests password recovery. recover types an address and presses the recover button, after which a
 * dialog shows either the sent message or the server's error. One test makes UserService
 * unbindable to show that the button waits for the service.
 */
package eu.albetia;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.EditText;

import org.junit.Test;

import eu.albetia.activities.logon.PasswordRecoveryActivity;
import eu.albetia.service.UserService;
import eu.albetia.tb.R;

public class PasswordRecoveryTest extends AppTest {

	/**
	 * Starts the screen, fills the e-mail field and clicks recover. Callers then read the
	 * resulting dialog.
	 */
	private static PasswordRecoveryActivity recover(String email) {
		PasswordRecoveryActivity recovery = start(PasswordRecoveryActivity.class);
		((EditText) recovery.findViewById(R.id.editTextEmail)).setText(email);
		click(recovery, R.id.buttonRecoverPassword);
		return recovery;
	}

	@Test
	public void knownEmailGetsTheSentDialog() {
		PasswordRecoveryActivity recovery = recover("anna@example.com");
		assertEquals(app().getString(R.string.passwordEmailSend), dialogMessage());
		// Confirming the sent dialog finishes the recovery screen.
		clickDialog(BUTTON_POSITIVE);
		assertTrue(recovery.isFinishing());
	}

	@Test
	public void recoverButtonWaitsForTheService() {
		// With UserService declared unbindable, the screen's bind never connects, so it never gets
		// its service.
		shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), UserService.class));
		PasswordRecoveryActivity recovery = start(PasswordRecoveryActivity.class);
		((EditText) recovery.findViewById(R.id.editTextEmail)).setText("anna@example.com");
		assertFalse(recovery.findViewById(R.id.buttonRecoverPassword).isEnabled());
	}

	@Test
	public void unknownEmailShowsTheServersError() {
		PasswordRecoveryActivity recovery = recover("nobody@example.com");
		// The server's message is the resource string followed by a newline.
		assertEquals(app().getString(R.string.login_email_notExists) + "\n", dialogMessage());
		// After an error, the button is enabled again.
		assertTrue(recovery.findViewById(R.id.buttonRecoverPassword).isEnabled());
	}
}
