/*
 * Walks the sign-up form, opened from the sign-in screen. It checks the form's own field checks
 * first, then a short password that only the server refuses. A successful sign-up must close both
 * the form and the sign-in screen and leave the launcher menu at "My account".
 */
package com.seldanix.grouponclone.useraccount;

import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.accountScreen;
import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.alert;
import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignupActivityTest extends AppTestCase {

	@Test
	public void signUpChecksTheFieldsAndSignsTheNewCustomerIn() {
		UserAccountActivity signIn = accountScreen("Sign in");
		signIn.findViewById(R.id.loginaccount_button_signup).performClick();
		SignupActivity form = follow(signIn, SignupActivity.class);
		assertEquals("Sign up", form.getTitle());
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.rfirst_name).getParent();
		// The save button is taken as the last child of the layout that holds the fields, so a
		// view added after it would break this lookup.
		View save = fields.getChildAt(fields.getChildCount() - 1);

		save.performClick();
		assertEquals("This field cannot be empty", error(form, R.id.rfirst_name));
		type(form, R.id.rfirst_name, "Ann");
		type(form, R.id.rlast_name, "Lee");
		type(form, R.id.remail_address, "ann@example");
		save.performClick();
		assertEquals("Enter a valid e-mail address", error(form, R.id.remail_address));
		String email = "ann" + System.nanoTime() + "@example.com";
		type(form, R.id.remail_address, email);
		type(form, R.id.rpassword, "secret1");
		// The mismatch is caught on the form itself, because the error is read right after the
		// click without any wait.
		type(form, R.id.rconfirm_password, "secret2");
		save.performClick();
		assertEquals("Passwords do not match", error(form, R.id.rconfirm_password));

		// the server refuses a password shorter than 6 characters
		type(form, R.id.rpassword, "abc");
		type(form, R.id.rconfirm_password, "abc");
		save.performClick();
		// The progress dialog is the latest dialog first; waiting for the alert's title view tells
		// the two apart. The message is register's length check, which only comes after its name,
		// e-mail and duplicate-address checks have passed.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_textview_title) != null);
		assertEquals("Deals: Please enter a password of 6 or more characters.", alert());
		assertFalse(form.isFinishing());

		// a '#' in the password reaches the server as typed
		type(form, R.id.rpassword, "pass#word1");
		type(form, R.id.rconfirm_password, "pass#word1");
		save.performClick();
		waitUntil(form::isFinishing);
		assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
		// Sign-up also closes the sign-in screen that started the form, and the form is the one
		// that starts the account screen.
		assertTrue(signIn.isFinishing());
		UserAccountActivity account = follow(form, UserAccountActivity.class);
		assertEquals("My account", account.getTitle());
		accountScreen("My account");
	}
}
