/*
 * Tests the account screen: e-mail sign-in, the signed-in menu with its log-out dialog, and
 * Facebook sign-in through the SDK's LoginActivity and a FacebookStandIn. Its static helpers are
 * shared with the other account tests; they open the screen from the launcher, answer the log-out
 * dialog, and read field errors, alerts and the stored preferences. Signed-in state is checked in
 * two ways: by the keys in the preferences and by the launcher menu title, "Sign in" or "My
 * account".
 */
package com.seldanix.grouponclone.useraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.seldanix.grouponclone.AllDealsActivity;
import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.facebook.FacebookStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserAccountActivityTest extends AppTestCase {

	/** The app's account preferences (the file named "null"). */
	static SharedPreferences account() {
		return RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE);
	}

	/** Launcher, menu "sign in" / "my account": the account screen. */
	static UserAccountActivity accountScreen(String menuTitle) {
		AllDealsActivity deals = launcher();
		// Asserting the title before the click makes every call also a check of whether someone is
		// signed in. That is why tests end with a call whose result they drop.
		assertEquals(menuTitle, shadowOf(deals).getOptionsMenu().findItem(R.id.menu_item_myaccount).getTitle());
		shadowOf(deals).clickMenuItem(R.id.menu_item_myaccount);
		return follow(deals, UserAccountActivity.class);
	}

	/** "Log out" on the account menu, answered with the dialog's "yes" or "no". */
	static void logOut(UserAccountActivity account, boolean yes) {
		account.findViewById(R.id.myaccount_button_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Log out", text(dialog.findViewById(R.id.alertdialog_textview_title)));
		assertEquals("Do you want to log out?", text(dialog.findViewById(R.id.alertdialog_textview_message)));
		// The dialog is taken as the latest one shown, so no other dialog may open between the
		// click and the reads above.
		dialog.findViewById(yes ? R.id.alertdialog_button_ok : R.id.alertdialog_button_cancel).performClick();
	}

	/**
	 * String.valueOf turns a missing error into the text "null" rather than a null reference.
	 */
	static String error(Activity screen, int field) {
		return String.valueOf(((EditText) screen.findViewById(field)).getError());
	}

	/** The title and message of the alert dialog shown last. */
	static String alert() {
		// This reads the latest dialog without waiting, so callers wait for its title view first,
		// because a progress dialog may still be the latest one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return text(dialog.findViewById(R.id.alertdialog_textview_title)) + ": "
				+ text(dialog.findViewById(R.id.alertdialog_textview_message));
	}

	@Test
	public void signInWithEmailRefusesEmptyAndInvalidFieldsAndAWrongPassword() {
		String email = "sig" + System.nanoTime() + "@example.com";
		// The later successful sign-in with secret1 shows that this is the password signUp gives;
		// logging out leaves the sign-in form.
		logOut(signUp("Sig", email), true);
		UserAccountActivity signIn = accountScreen("Sign in");

		signIn.findViewById(R.id.signin).performClick();
		assertEquals("This field cannot be empty", error(signIn, R.id.username));
		// The checks run in order: empty e-mail, then invalid e-mail, then empty password. Each is
		// shown on its own field right after the click.
		type(signIn, R.id.username, "sig.example.com");
		signIn.findViewById(R.id.signin).performClick();
		assertEquals("Enter a valid e-mail address", error(signIn, R.id.username));
		type(signIn, R.id.username, email);
		signIn.findViewById(R.id.signin).performClick();
		assertEquals("This field cannot be empty", error(signIn, R.id.password));

		type(signIn, R.id.password, "wrong12");
		signIn.findViewById(R.id.signin).performClick();
		// the progress dialog shows first, then the alert
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_textview_title) != null);
		assertEquals("Sign-in failed: Invalid e-mail address or password", alert());
		assertFalse(signIn.isFinishing());
		assertNull(account().getString("uid", null));

		type(signIn, R.id.password, "secret1");
		// signUp above may already have shown "Signed in", so the toast record is cleared to make
		// the check below prove that this sign-in worked.
		ShadowToast.reset();
		signIn.findViewById(R.id.signin).performClick();
		waitUntil(signIn::isFinishing);
		assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
		assertEquals(email, account().getString("email", null));
		assertEquals("Sig", account().getString("username", null));
		// The preferences keep the e-mail and the name but never the password.
		assertNull(account().getString("password", null));
		accountScreen("My account");
	}

	@Test
	public void myAccountShowsTheAccountMenuAndLogoutAsksBeforeSigningOut() {
		signUp("Lou", "lou" + System.nanoTime() + "@example.com");
		UserAccountActivity account = accountScreen("My account");
		assertEquals("My account", account.getTitle());
		// isShown also requires every parent view to be visible, so this checks that the signed-in
		// menu is really on screen.
		for (int button : new int[] {R.id.myaccount_button_accountinfo, R.id.myaccount_button_addressbook,
				R.id.myaccount_button_myorders, R.id.newslettersubscribe, R.id.myaccount_button_referfriend}) {
			assertTrue(account.findViewById(button).isShown());
		}

		// Answering no must leave the customer signed in, with uid kept and log out still shown.
		// Answering yes turns the same screen into the sign-in form and clears uid and email.
		logOut(account, false);
		assertTrue(account.findViewById(R.id.myaccount_button_logout).isShown());
		assertTrue(account().contains("uid"));
		logOut(account, true);
		assertTrue(account.findViewById(R.id.signin).isShown());
		assertEquals("Sign in", account.getTitle());
		assertFalse(account().contains("uid"));
		assertFalse(account().contains("email"));
		accountScreen("Sign in");
	}

	@Test
	public void facebookSignInOpensTheSdkSessionAndSignsInWithTheFacebookUser() throws Exception {
		FacebookStandIn facebook = new FacebookStandIn();
		facebook.start();
		// a session not yet opened, as a new process has (the one of earlier tests is closed)
		Session.setActiveSession(new Session(RuntimeEnvironment.getApplication()));
		// the installer grants the manifest's normal permissions
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		UserAccountActivity signIn = accountScreen("Sign in");
		signIn.findViewById(R.id.flogin).performClick();

		// the SDK's session starts its LoginActivity, whose web dialog shows Facebook's sign-in page
		IntentForResult login = shadowOf(signIn).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Robolectric only records startActivityForResult, so the SDK's LoginActivity is built
		// here from the intent signIn asked for.
		ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, login.intent);
		shadowOf(page.get()).setCallingPackage(signIn.getPackageName());
		page.setup();
		String email = "fay" + System.nanoTime() + "@example.com";
		facebook.signIn(new JSONObject().put("id", "4711").put("first_name", "Fay").put("last_name", "Book")
				.put("name", "Fay Book").put("email", email));
		waitUntil(page.get()::isFinishing);
		// Robolectric does not carry a result back by itself, so LoginActivity's result code and
		// intent are handed to signIn here.
		shadowOf(signIn).receiveResult(login.intent, shadowOf(page.get()).getResultCode(),
				shadowOf(page.get()).getResultIntent());

		// the opened session's "me" request gives the user that the app signs in with (facebookLogin)
		waitUntil(signIn::isFinishing);
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(email, account().getString("email", null));
		assertEquals("Fay Book", account().getString("username", null));
		// facebookLogin in the backend creates a customer for an unknown e-mail, so this sign-in
		// needs no earlier sign-up.
		assertEquals("yes", account().getString("flogin", null));

		// signing out closes the Facebook session too
		logOut(accountScreen("My account"), true);
		assertTrue(Session.getActiveSession().isClosed());
		assertFalse(account().contains("uid"));
		facebook.stop();
	}
}
