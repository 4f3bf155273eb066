/*
 * Follows a deal that has options from its details, through the option list and sign-up, into the
 * cart. The same option row is clicked twice on one options screen. Signed out, it must open the
 * sign-in screen. After the new account is saved, it must open the cart and finish the options
 * screen. The sign-up e-mail carries System.nanoTime, so each run registers an address it has not
 * used before.
 */
package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.payment.CartActivity;
import com.seldanix.grouponclone.useraccount.SignupActivity;
import com.seldanix.grouponclone.useraccount.UserAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choosing a deal option. */
public class CustomDealsActivityTest extends AppTestCase {

	/**
	 * Reads one text view of the row at the position from a freshly built view (no view to
	 * recycle), so rows can be checked whether or not they are laid out on screen.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void anOptionGoesToSignInThenToTheCart() {
		DealDetailsActivity details = DealDetailsActivityTest.openDeal(2);
		assertEquals("See options", text(details, R.id.buttonview_dealdetail_buynow));
		details.findViewById(R.id.buttonview_dealdetail_buynow).performClick();
		CustomDealsActivity options = follow(details, CustomDealsActivity.class);
		ListView list = (ListView) options.findViewById(R.id.customdeal_listview_deallist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Duration", row(list, 0, R.id.textheader));
		// Row 0 is a header, so the option checked here and clicked later is row 2.
		assertEquals("90 minutes", row(list, 2, R.id.sub_deal_text));
		assertEquals("$99.00", row(list, 2, R.id.price_text));
		assertEquals("1 bought", row(list, 2, R.id.sub_deal_boughtcount));

		// signed out: the option leads to the sign-in screen, where the person signs up
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		UserAccountActivity signIn = follow(options, UserAccountActivity.class);
		signIn.findViewById(R.id.loginaccount_button_signup).performClick();
		SignupActivity signup = follow(signIn, SignupActivity.class);
		type(signup, R.id.rfirst_name, "Dana");
		type(signup, R.id.rlast_name, "Reyes");
		type(signup, R.id.remail_address, "dana" + System.nanoTime() + "@example.com");
		type(signup, R.id.rpassword, "secret12");
		type(signup, R.id.rconfirm_password, "secret12");
		// save is called directly with a view from the form, as a click handler would be called;
		// the screen finishing is awaited before the toast is checked.
		signup.save(signup.findViewById(R.id.rpassword));
		waitUntil(signup::isFinishing);
		assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
		assertEquals(UserAccountActivity.class.getName(),
				shadowOf(signup).getNextStartedActivity().getComponent().getClassName());

		// signed in: the same option goes to the cart, which prices it
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		CartActivity cart = follow(options, CartActivity.class);
		assertTrue(options.isFinishing());
		TextView subtotal = (TextView) cart.findViewById(R.id.textview_cart_boxsubtotal);
		// The subtotal stays empty until the cart's quote arrives; the $99.00 it then shows
		// matches the price on option row 2.
		waitUntil(() -> subtotal.getText().length() > 0);
		assertEquals("At Harbor Wellness Spa - 90 minutes",
				((TextView) cart.findViewById(R.id.textview_cart_cartdealsubname)).getText());
		assertEquals("$99.00", subtotal.getText());
	}
}
