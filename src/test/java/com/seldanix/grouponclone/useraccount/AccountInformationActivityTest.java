/*
 * Drives the account information screen end to end against the app's server. It loads a new user's
 * name and e-mail, rejects an empty name and a bad address, and saves a changed name. It then
 * changes the password through its local and server-side checks and signs in with the new
 * password. The helpers open the screen from the account screen and wait for its load or for a
 * toast, because these screens fill in and answer only after the server replies.
 */
package com.seldanix.grouponclone.useraccount;

import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.account;
import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.accountScreen;
import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountInformationActivityTest extends AppTestCase {

	private static AccountInformationActivity open(UserAccountActivity account) {
		account.findViewById(R.id.myaccount_button_accountinfo).performClick();
		AccountInformationActivity info = follow(account, AccountInformationActivity.class);
		// The fields stay empty until the account data has arrived, so reading them before the
		// e-mail appears would compare empty text.
		waitUntil(() -> text(info, R.id.accountinfo_edittext_email).length() > 0);
		return info;
	}

	private static void saveAndWaitForToast(AccountInformationActivity info) {
		// The toast record is cleared first so that the wait below ends on the toast this save
		// produces, not on one left over from an earlier step.
		ShadowToast.reset();
		info.findViewById(R.id.accountinfo_button_save).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void accountInformationShowsAndSavesTheNameAndChangesThePassword() {
		// The nanoTime suffix keeps the e-mail unique, so sign-up on the shared server never meets
		// an address registered by an earlier run.
		String email = "kim" + System.nanoTime() + "@example.com";
		signUp("Kim", email);
		UserAccountActivity account = accountScreen("My account");
		AccountInformationActivity info = open(account);
		assertEquals("Kim", text(info.findViewById(R.id.accountinfo_edittext_firstname)));
		// The last name is expected here even though this test passed only a first name and an
		// e-mail to signUp.
		assertEquals("Tester", text(info.findViewById(R.id.accountinfo_edittext_lastname)));
		assertEquals(email, text(info.findViewById(R.id.accountinfo_edittext_email)));

		// A lone space fails the same check as no text at all, so blank input counts as empty.
		type(info, R.id.accountinfo_edittext_firstname, " ");
		info.findViewById(R.id.accountinfo_button_save).performClick();
		assertEquals("This field cannot be empty", error(info, R.id.accountinfo_edittext_firstname));
		type(info, R.id.accountinfo_edittext_firstname, "Kimberly Ann");
		type(info, R.id.accountinfo_edittext_email, "kim@");
		info.findViewById(R.id.accountinfo_button_save).performClick();
		assertEquals("Enter a valid e-mail address", error(info, R.id.accountinfo_edittext_email));
		type(info, R.id.accountinfo_edittext_email, email);
		saveAndWaitForToast(info);
		assertEquals("Your account information was saved", ShadowToast.getTextOfLatestToast());
		// A successful save closes both the information screen and the account screen beneath it,
		// and the account screen is then reached anew through the information screen.
		assertTrue(info.isFinishing());
		assertTrue(account.isFinishing());
		// The stored user name changes only once the server has replied, hence the wait.
		waitUntil(() -> "Kimberly Ann".equals(account().getString("username", null)));
		account = follow(info, UserAccountActivity.class);

		// password change: length and match checked here, the old password by the server
		info = open(account);
		View changePassword = info.findViewById(R.id.accountinfo_checkbox_changepsw);
		changePassword.performClick();
		assertTrue(info.findViewById(R.id.accountinfo_linearlayout_changepsw).isShown());
		type(info, R.id.accountinfo_edittext_oldpsw, "secret1");
		// Five characters is one short of the six that the length check asks for.
		type(info, R.id.accountinfo_edittext_newpsw, "short");
		type(info, R.id.accountinfo_edittext_confirmpsw, "short");
		info.findViewById(R.id.accountinfo_button_save).performClick();
		assertEquals("Password must have at least 6 characters", error(info, R.id.accountinfo_edittext_newpsw));
		type(info, R.id.accountinfo_edittext_newpsw, "new#pass1");
		type(info, R.id.accountinfo_edittext_confirmpsw, "new#pass2");
		info.findViewById(R.id.accountinfo_button_save).performClick();
		// A mismatch is reported as a toast, not as a field error as the length check is.
		assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
		// "wrong11" has seven characters, so it passes the local checks and only the server can
		// reject it; the screen then stays open.
		type(info, R.id.accountinfo_edittext_oldpsw, "wrong11");
		type(info, R.id.accountinfo_edittext_confirmpsw, "new#pass1");
		saveAndWaitForToast(info);
		assertEquals("The current password is wrong.", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());

		// a changed password signs the user out and starts the account screen once
		type(info, R.id.accountinfo_edittext_oldpsw, "secret1");
		saveAndWaitForToast(info);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		assertTrue(account.isFinishing());
		// Once the password is changed, uid is gone from the stored account data, which marks the
		// user as signed out.
		assertNull(account().getString("uid", null));
		UserAccountActivity signIn = follow(info, UserAccountActivity.class);
		// Neither the screen nor the application started a second activity, so the account screen
		// was opened exactly once.
		assertNull(shadowOf(info).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the new password, with its '#', signs in
		type(signIn, R.id.username, email);
		// A '#' left unescaped in a request URL would start a fragment and cut the password short,
		// so signing in with this password shows it reached the server whole.
		type(signIn, R.id.password, "new#pass1");
		signIn.findViewById(R.id.signin).performClick();
		waitUntil(signIn::isFinishing);
		// The name returns from the server on sign-in, which proves the earlier save was kept
		// there and not only on the device.
		assertEquals("Kimberly Ann", account().getString("username", null));
	}
}
