/*
 * Drives the forgot-password screen, reached from the sign-in form after a new customer signs up
 * and logs out. It first checks the two field errors the screen shows by itself, then sends an
 * unknown address and a known one. The toast texts match what DealsBackend.forgetPassword answers,
 * and only the known address closes the screen.
 */
package com.seldanix.grouponclone.useraccount;

import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.error;
import static com.seldanix.grouponclone.useraccount.UserAccountActivityTest.logOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends AppTestCase {

	@Test
	public void forgotPasswordChecksTheAddressAndAnswersUnknownAndKnownOnes() {
		String email = "pat+" + System.nanoTime() + "@example.com";
		UserAccountActivity account = signUp("Pat", email);
		logOut(account, true);
		// The link is taken as the fourth child (index 3) of the sign-in button's parent, so a
		// change in that layout's order breaks the lookup; the text assertion on the next line
		// catches that.
		View forgot = ((ViewGroup) account.findViewById(R.id.signin).getParent()).getChildAt(3);
		assertEquals("Forgot password?", text(forgot));
		forgot.performClick();
		ForgotPasswordActivity screen = follow(account, ForgotPasswordActivity.class);
		View send = screen.findViewById(R.id.forgotpsw_button_send);

		send.performClick();
		assertEquals("This field cannot be empty", error(screen, R.id.forgotpass_edittext_emailid));
		type(screen, R.id.forgotpass_edittext_emailid, "pat@");
		send.performClick();
		assertEquals("Enter a valid e-mail address", error(screen, R.id.forgotpass_edittext_emailid));

		type(screen, R.id.forgotpass_edittext_emailid, "nobody" + System.nanoTime() + "@example.com");
		send.performClick();
		// The field being emptied is the sign that the reply for the unknown address has come
		// back; the screen stays open so another address can be tried.
		waitUntil(() -> text(screen.findViewById(R.id.forgotpass_edittext_emailid)).isEmpty());
		assertEquals("There is no account with this e-mail address.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		type(screen, R.id.forgotpass_edittext_emailid, email);
		send.performClick();
		waitUntil(screen::isFinishing);
		assertEquals("A link to reset your password was sent to " + email + ".", ShadowToast.getTextOfLatestToast());
	}
}
