/*
 * Tests the refer-a-friend screen and its invitation list against the referral state kept by the
 * backend. One scenario checks the form's own field checks and sends an invitation. It then has
 * the friend register and pay through the send and placeOrder helpers of
 * CustomerOrdersActivityTest, which should raise the inviter's credit and mark the invitation.
 * Finally it uses up the invitation limit so that the screen refuses. A second test opens the
 * screen for a customer id the backend does not know.
 */
package com.seldanix.grouponclone.useraccount;

import static com.seldanix.grouponclone.useraccount.CustomerOrdersActivityTest.placeOrder;
import static com.seldanix.grouponclone.useraccount.CustomerOrdersActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReferaFriendActivityTest extends AppTestCase {

	private static ReferaFriendActivity referFriend(UserAccountActivity account) {
		account.findViewById(R.id.myaccount_button_referfriend).performClick();
		return follow(account, ReferaFriendActivity.class);
	}

	/** Presses "invite" and returns the error the form then shows on the given field. */
	private static String inviteError(Activity screen, int field) {
		screen.findViewById(R.id.referfriend_button_invite).performClick();
		CharSequence error = ((EditText) screen.findViewById(field)).getError();
		// Unlike UserAccountActivityTest.error, a field without an error gives null here, not the
		// text "null".
		return error == null ? null : error.toString();
	}

	@Test
	public void invitesAFriendEarnsTheCreditListsInvitationsUntilNoneAreLeft() throws JSONException {
		UserAccountActivity account = signUp("Rita", "rita" + System.nanoTime() + "@example.com");
		// This is the customer id that signUp left in the account preferences; the inviteFriend
		// calls further down send it as customer_id.
		String uid = account.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("uid", null);
		String friend = "fred" + System.nanoTime() + "@example.com";

		// no credit earned and nobody invited yet
		ReferaFriendActivity screen = referFriend(account);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.referfriend_linearlayout_earnedflatrate).getVisibility());
		assertEquals("$0.00", text(screen, R.id.referfriend_textview_flateratevalue));
		shadowOf(screen).clickMenuItem(R.id.menu_item_referral);
		ReferralInivitaionActivity noneYet = follow(screen, ReferralInivitaionActivity.class);
		waitUntil(() -> noneYet.findViewById(R.id.referrallist_textview_norecords).getVisibility() == View.VISIBLE);

		// the form's checks, then the invitation
		String empty = "This field cannot be empty";
		// Each click must stop at the first empty or invalid field, in the order name, e-mail,
		// subject, message, and the error is read from that field right after the click.
		assertEquals(empty, inviteError(screen, R.id.referfriend_edittext_name));
		// A '+' here and the '&' in the message have special meaning in a query string (URLDecoder
		// turns '+' into a space), and the list row asserted later must still show "Fred + Co".
		type(screen, R.id.referfriend_edittext_name, "Fred + Co");
		assertEquals(empty, inviteError(screen, R.id.referfriend_edittext_email));
		type(screen, R.id.referfriend_edittext_email, "fred@");
		assertEquals("Enter a valid e-mail address", inviteError(screen, R.id.referfriend_edittext_email));
		type(screen, R.id.referfriend_edittext_email, friend);
		assertEquals(empty, inviteError(screen, R.id.referfriend_edittext_subject));
		type(screen, R.id.referfriend_edittext_subject, "Good deals");
		assertEquals(empty, inviteError(screen, R.id.referfriend_edittext_message));
		type(screen, R.id.referfriend_edittext_message, "Have a look & join");
		screen.findViewById(R.id.referfriend_button_invite).performClick();
		waitUntil(screen::isFinishing);
		assertEquals("Your invitation was sent to " + friend + ".", ShadowToast.getTextOfLatestToast());

		// setup: the friend signs up and pays a first order, which earns the credit
		String customers = GroupCloneApplication.customerRequestFile;
		JSONObject fred = send(customers, "register", "data", new JSONObject().put("firstname", "Fred")
				.put("lastname", "Tester").put("email", friend).put("password", "secret1").put("confirmation", "secret1"));
		// register makes newCustomer mark the matching invitation as accepted. The first paid
		// order then runs creditReferrer, which sets discount_credit and adds the catalogue's
		// creditPerFriend to Rita's credit. That gives the "$5.00" and the "yes yes" asserted
		// below.
		placeOrder(fred.getString("id"), "6", 1, "checkmo");

		ReferaFriendActivity earned = referFriend(account);
		assertEquals("$5.00", text(earned, R.id.referfriend_textview_flateratevalue));
		shadowOf(earned).clickMenuItem(R.id.menu_item_referral);
		ReferralInivitaionActivity invited = follow(earned, ReferralInivitaionActivity.class);
		ListView list = (ListView) invited.findViewById(R.id.referrallist_listview_referrallist);
		// The list is filled after the screen opens, so its count is read only once an adapter
		// exists.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Fred + Co " + friend + " yes yes", text(row, R.id.referalitem_textview_name) + " "
				+ text(row, R.id.referalitem_textview_email) + " " + text(row, R.id.referalitem_textview_acceptedstatus)
				+ " " + text(row, R.id.referalitem_textview_discountstatus));

		// setup: two more invitations use up the three allowed; the screen then refuses to invite
		for (int i = 0; i < 2; i++) {
			// These go to the backend directly, not through the screen. remaining() counts every
			// invitation of this inviter, Fred's included, so it reaches zero.
			send(customers, "inviteFriend", "data", new JSONObject().put("customer_id", uid)
					.put("email", "pal" + i + System.nanoTime() + "@example.com").put("name", "Pal")
					.put("subject", "Deals").put("message", "Join"));
		}
		ReferaFriendActivity noneLeft = referFriend(account);
		// There is no waitUntil here: the refusal must come at once from the count the screen
		// loaded, and its toast lacks the full stop that inviteFriend's own reply ends with.
		noneLeft.findViewById(R.id.referfriend_button_invite).performClick();
		assertTrue(noneLeft.isFinishing());
		assertEquals("You have no invitations left", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteOnAScreenWhoseCreditFailedToLoadDoesNotCrash() {
		// nextId hands out customer ids from 101 upwards, so "0" names no customer and
		// customerInfo answers with an error. The screen finishes during setup, and the click
		// after that must not throw.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferaFriendActivity.class).putExtra("uid", "0");
		ReferaFriendActivity screen = Robolectric.buildActivity(ReferaFriendActivity.class, intent).setup().get();
		assertTrue(screen.isFinishing());
		screen.findViewById(R.id.referfriend_button_invite).performClick();
	}
}
