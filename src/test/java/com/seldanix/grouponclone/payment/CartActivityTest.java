/*
 * Covers the cart reached by buying a deal: its quote, quantity, coupon dialog and the
 * gift-for-a-friend form. openCart and applyCoupon are shared with the checkout tests. openCart
 * returns the controller rather than the activity, so callers can pause and resume the cart. The
 * gift form is reached either from the cart or directly through gift(), which starts it from an
 * intent and submits a filled form. The outcome shows as a toast and in whether the form finishes.
 */
package com.seldanix.grouponclone.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldanix.grouponclone.AllDealsActivity;
import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.DealDetailsActivity;
import com.seldanix.grouponclone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, its coupon and buying for a friend. */
public class CartActivityTest extends AppTestCase {

	/**
	 * Signs a new customer up, taps the launcher's deal at the position and "buy now" on its details;
	 * returns the cart once it shows its quote.
	 */
	static ActivityController<CartActivity> openCart(int position) {
		// System.nanoTime makes each call's e-mail new, so every call registers a new customer.
		signUp("Cara", "cara" + System.nanoTime() + "@example.com");
		AllDealsActivity deals = launcher();
		ListView list = (ListView) deals.findViewById(R.id.listview_alldeals_dealslist);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		DealDetailsActivity details = follow(deals, DealDetailsActivity.class);
		waitUntil(() -> text(details, R.id.textview_dealdetail_dealname).length() > 0);
		details.findViewById(R.id.buttonview_dealdetail_buynow).performClick();
		// The cart is built from the intent the details screen started, not followed, so its
		// controller can be returned for lifecycle calls; it counts as ready once the grand total
		// has text.
		ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		waitUntil(() -> text(cart.get(), R.id.textview_cart_grandtotal).length() > 0);
		return cart;
	}

	/** Opens the coupon dialog, types the code and presses "apply"; returns the dialog. */
	static Dialog applyCoupon(CartActivity cart, String code) {
		cart.findViewById(R.id.cart_button_applycoupon).performClick();
		// The dialog opened by the apply-coupon button is taken as the most recently shown one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.promopopdialog_edittext_promocode)).setText(code);
		// The dialog is returned open or closed, so callers can tell a refusal in the dialog from
		// a code sent on for checking.
		dialog.findViewById(R.id.promopopdialog_button_apply).performClick();
		return dialog;
	}

	@Test
	public void cartQuotesTheDealAndChangesTheQuantity() {
		CartActivity cart = openCart(1).get();
		assertEquals("Artisan Coffee Pack", text(cart, R.id.textview_cart_cartdealname));
		assertEquals("Three bags of fresh roasted beans", text(cart, R.id.textview_cart_cartdealsubname));
		assertEquals("$15.00", text(cart, R.id.textview_cart_dealprice));
		assertEquals("1", text(cart, R.id.button_cart_puchasequantity));
		assertEquals("$15.00", text(cart, R.id.textview_cart_boxsubtotal));
		assertEquals("$15.00", text(cart, R.id.textview_cart_grandtotal));
		// With no coupon the discount line reads $0.00 and the grand total equals the subtotal.
		assertEquals("(Discount > $0.00)", text(cart, R.id.cart_textview_couponcodediscount));

		// the quantity offered goes up to 10; three of them
		Spinner quantity = (Spinner) cart.findViewById(R.id.spinner_cart_purchasequantity);
		assertEquals(10, quantity.getCount());
		// Selection index 2 is the third entry, quantity 3: 3 × $15.00 = $45.00, with no coupon to
		// take off.
		quantity.setSelection(2);
		assertEquals("3", text(cart, R.id.button_cart_puchasequantity));
		assertEquals("$45.00", text(cart, R.id.textview_cart_boxsubtotal));
		assertEquals("$45.00", text(cart, R.id.textview_cart_grandtotal));
	}

	@Test
	public void couponIsRefusedAppliedAndCancelled() {
		CartActivity cart = openCart(1).get();
		cart.findViewById(R.id.cart_button_cancelcoupon).performClick();
		assertEquals("No coupon code is applied", ShadowToast.getTextOfLatestToast());

		// an empty code is refused in the dialog, an unknown one by the server
		Dialog dialog = applyCoupon(cart, "");
		// An empty code is caught in the dialog: it stays open and the field shows an error.
		assertTrue(dialog.isShowing());
		assertEquals("This field cannot be empty",
				((EditText) dialog.findViewById(R.id.promopopdialog_edittext_promocode)).getError().toString());
		dialog.findViewById(R.id.popupview_imageview_close).performClick();
		assertFalse(dialog.isShowing());
		// An unknown code closes the dialog at once; the refusal arrives later as a toast, hence
		// the wait, and the total stays $15.00.
		assertFalse(applyCoupon(cart, "NOPE").isShowing());
		waitUntil(() -> "The coupon code \"NOPE\" is not valid.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("$15.00", text(cart, R.id.textview_cart_grandtotal));

		// 10% off
		applyCoupon(cart, "SAVE10");
		waitUntil(() -> "Coupon code \"SAVE10\" was applied".equals(ShadowToast.getTextOfLatestToast()));
		// Worked: 10% of $15.00 is $1.50, so the subtotal stays $15.00 and the grand total drops
		// to $13.50.
		assertEquals("(Discount > $1.50)", text(cart, R.id.cart_textview_couponcodediscount));
		assertEquals("$15.00", text(cart, R.id.textview_cart_boxsubtotal));
		assertEquals("$13.50", text(cart, R.id.textview_cart_grandtotal));

		cart.findViewById(R.id.cart_button_cancelcoupon).performClick();
		assertEquals("Coupon code cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals("(Discount > $0.00)", text(cart, R.id.cart_textview_couponcodediscount));
		assertEquals("$15.00", text(cart, R.id.textview_cart_grandtotal));
		// A second cancel finds no coupon and reports that instead of cancelling again.
		cart.findViewById(R.id.cart_button_cancelcoupon).performClick();
		assertEquals("No coupon code is applied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giftForAFriendIsCheckedSavedEditedAndRemoved() {
		ActivityController<CartActivity> cart = openCart(1);
		cart.get().findViewById(R.id.button_cart_buyforfriend).performClick();
		BuyForFriendActivity gift = follow(cart.get(), BuyForFriendActivity.class);
		assertEquals("Gift it", text(gift, R.id.buyforfriend_button_gift));

		// the field checks, in the form's order
		int[] fields = {R.id.buyforfriend_edittext_friendname, R.id.buyforfriend_edittext_yourname,
				R.id.buyforfriend_edittext_friendemail, R.id.buyforfriend_edittext_friendemail,
				R.id.buyforfriend_edittext_message};
		String[] values = {"Ann", "Bob", "ann@", "ann@example.com", "Enjoy the coffee"};
		// Each press of the gift button stops at the first field in error. Press 1 flags the
		// friend's name, press 2 your name, press 3 the empty friend e-mail, press 4 the e-mail
		// ann@ as not valid (i == 3), and press 5 the message. After each press the value for that
		// field is typed, and the press after the loop saves.
		for (int i = 0; i < fields.length; i++) {
			gift.findViewById(R.id.buyforfriend_button_gift).performClick();
			assertEquals(i == 3 ? "Enter a valid e-mail address" : "This field cannot be empty",
					((EditText) gift.findViewById(fields[i])).getError().toString());
			type(gift, fields[i], values[i]);
		}
		gift.findViewById(R.id.buyforfriend_button_gift).performClick();
		// The form finishes after saving, and the toast names the friend entered.
		waitUntil(gift::isFinishing);
		assertEquals("The deal will be sent to Ann.", ShadowToast.getTextOfLatestToast());

		// back in the cart: the gift can be edited or removed
		cart.pause().resume();
		assertEquals(View.VISIBLE, cart.get().findViewById(R.id.cart_editdelete_relativelayout).getVisibility());
		assertEquals(View.GONE, cart.get().findViewById(R.id.cart_buythis_relativelayout).getVisibility());
		cart.get().findViewById(R.id.button_cart_updatebuyforfriend).performClick();
		BuyForFriendActivity edit = follow(cart.get(), BuyForFriendActivity.class);
		// The edit form's fields are filled after it opens, so the message is awaited before the
		// other fields are compared.
		waitUntil(() -> text(edit, R.id.buyforfriend_edittext_message).equals("Enjoy the coffee"));
		assertEquals("Ann", text(edit, R.id.buyforfriend_edittext_friendname));
		assertEquals("Bob", text(edit, R.id.buyforfriend_edittext_yourname));
		assertEquals("ann@example.com", text(edit, R.id.buyforfriend_edittext_friendemail));
		type(edit, R.id.buyforfriend_edittext_friendname, "Anna");
		edit.findViewById(R.id.buyforfriend_button_gift).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("The deal will be sent to Anna.", ShadowToast.getTextOfLatestToast());

		// Resumed again so the cart reflects the edited gift before it is removed; removal swaps
		// the two panels back.
		cart.pause().resume();
		cart.get().findViewById(R.id.button_cart_deletebuyforfriend).performClick();
		waitUntil(() -> "The gift was removed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, cart.get().findViewById(R.id.cart_buythis_relativelayout).getVisibility());
		assertEquals(View.GONE, cart.get().findViewById(R.id.cart_editdelete_relativelayout).getVisibility());
	}

	/** The gift form for the deal, filled with the friend's e-mail; "gift it" is pressed. */
	static BuyForFriendActivity gift(String productId, String email) {
		// Starts the form from an intent with the extras giftType, productId and userid (the
		// literal nill), with no cart involved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyForFriendActivity.class)
				.putExtra("giftType", "buy").putExtra("productId", productId).putExtra("userid", "nill");
		BuyForFriendActivity gift = Robolectric.buildActivity(BuyForFriendActivity.class, intent).setup().get();
		type(gift, R.id.buyforfriend_edittext_friendname, "Ann");
		type(gift, R.id.buyforfriend_edittext_yourname, "Bob");
		type(gift, R.id.buyforfriend_edittext_friendemail, email);
		type(gift, R.id.buyforfriend_edittext_message, "Enjoy");
		gift.findViewById(R.id.buyforfriend_button_gift).performClick();
		return gift;
	}

	@Test
	public void giftToAPlusAddressIsSavedWithoutAnErrorToast() {
		BuyForFriendActivity gift = gift("1", "ann+gifts@example.com");
		waitUntil(gift::isFinishing);
		assertEquals("The deal will be sent to Ann.", ShadowToast.getTextOfLatestToast());
		// Exactly one toast in this test means the plus sign in the address raised no error before
		// the success message.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void giftRefusedByTheServerShowsWhy() {
		// a deal that is no longer offered
		BuyForFriendActivity gift = gift("999", "ann@example.com");
		waitUntil(() -> "This deal is not available.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused gift leaves the form open, with the reason shown as the toast.
		assertFalse(gift.isFinishing());
	}
}
