/*
 * Takes a new customer's cart through checkout to an order: addresses and methods, card, PayPal or
 * check payment, the order summary, the confirmation and the order list. The private helpers run
 * in order. checkout() opens the screen from the cart, and addAddress() gives it its first
 * address. choose() picks entries and continues, payByCard() fills the card screen when the card
 * method was chosen, and placeOrder() submits the summary. Screens that open only after a request
 * returns are reached through await, which polls for the started intent before following it.
 */
package com.seldanix.grouponclone.payment;

import static com.seldanix.grouponclone.payment.CartActivityTest.applyCoupon;
import static com.seldanix.grouponclone.payment.CartActivityTest.openCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldanix.grouponclone.AllDealsActivity;
import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.useraccount.AddCustomerAddress;
import com.seldanix.grouponclone.useraccount.CustomerOrdersActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Checkout, card payment, placing the order and PayPal. */
public class CheckoutActivityTest extends AppTestCase {

	/** Waits until the screen of the given class is started, then follows it. */
	private static <T extends Activity> T await(Activity from, Class<T> screen) {
		// peekNextStartedActivity leaves the intent queued, so polling does not consume it; follow
		// runs only once the next intent names the wanted class.
		waitUntil(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(screen.getName());
		});
		return follow(from, screen);
	}

	private static List<String> rows(Activity screen, int listId, int textId) {
		ListView list = (ListView) screen.findViewById(listId);
		List<String> rows = new ArrayList<>();
		// Each row is built fresh from the adapter with no view to recycle, so every entry is
		// read, not only those laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	private static void tap(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// The clicked view is a freshly built row, and the item id passed is the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** "checkout" in the cart; returns the checkout once it lists the payment methods. */
	private static ActivityController<CheckoutActivity> checkout(CartActivity cart) {
		cart.findViewById(R.id.button_cart_checkout).performClick();
		ActivityController<CheckoutActivity> checkout = Robolectric.buildActivity(CheckoutActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup();
		ListView payment = (ListView) checkout.get().findViewById(R.id.checkout_listview_paymentmethod);
		// The helper returns only once the payment list holds its three methods.
		waitUntil(() -> payment.getAdapter().getCount() == 3);
		return checkout;
	}

	/** Adds an address through the checkout's menu "add new address"; the checkout lists it on its return. */
	private static ActivityController<CheckoutActivity> addAddress(ActivityController<CheckoutActivity> checkout) {
		shadowOf(checkout.get()).clickMenuItem(R.id.menu_item_addnewaddress);
		AddCustomerAddress form = follow(checkout.get(), AddCustomerAddress.class);
		// The region row becomes visible once its choices are there; index 3 is then selected
		// before the text fields are typed.
		waitUntil(() -> form.findViewById(R.id.addaddress_linear_region).getVisibility() == View.VISIBLE);
		((Spinner) form.findViewById(R.id.addaddress_spinner_region)).setSelection(3);
		int[] fields = {R.id.addaddress_edittext_firstname, R.id.addaddress_edittext_lastname,
				R.id.addaddress_edittext_street, R.id.addaddress_edittext_city, R.id.addaddress_edittext_zipcode,
				R.id.addaddress_edittext_phonenumber};
		String[] values = {"Cara", "Tester", "5 Oak St", "Los Angeles", "90001", "5551234567"};
		for (int i = 0; i < fields.length; i++) {
			type(form, fields[i], values[i]);
		}
		form.findViewById(R.id.addaddress_button_save).performClick();
		waitUntil(form::isFinishing);
		// After the form finishes, the test relies on the checkout's resume to reload its
		// addresses; the billing list then holds the one new address.
		checkout.pause().resume();
		ListView billing = (ListView) checkout.get().findViewById(R.id.checkout_listview_billingaddress);
		waitUntil(() -> billing.getAdapter().getCount() == 1);
		return checkout;
	}

	/** Chooses the first address, the shipping method (-1: none shown) and the payment method, then "continue". */
	private static void choose(CheckoutActivity checkout, int shippingMethod, int payment) {
		tap(checkout, R.id.checkout_listview_billingaddress, 0);
		// Indexes follow the listed order: payment 0 Check / Money order, 1 Credit Card (saved), 2
		// PayPal; shipping 0 Flat Rate, 1 Free Shipping. -1 skips both shipping taps, for a deal
		// whose shipping section is hidden.
		if (shippingMethod >= 0) {
			tap(checkout, R.id.checkout_listview_shippingaddress, 0);
			tap(checkout, R.id.checkout_listview_shippingmethod, shippingMethod);
		}
		tap(checkout, R.id.checkout_listview_paymentmethod, payment);
		checkout.findViewById(R.id.checkout_button_continue).performClick();
	}

	/** Fills the card screen with the card number and presses "continue". */
	private static void payByCard(CardDetailActivity card, String number) {
		int[] fields = {R.id.carddetails_edittext_cardname, R.id.carddetails_edittext_cardnumber,
				R.id.carddetails_edittext_cvvnumber, R.id.carddetails_edittext_expirymonth,
				R.id.carddetails_edittext_expiryyear};
		// Only the card number changes between calls; name, CVV and expiry are fixed.
		String[] values = {"Cara Tester", number, "123", "12", "2030"};
		for (int i = 0; i < fields.length; i++) {
			type(card, fields[i], values[i]);
		}
		card.findViewById(R.id.carddetails_button_placeorder).performClick();
	}

	/** Taps the order summary's "place order" button (it has no id). */
	private static void placeOrder(OrderSummaryActivity summary) {
		ArrayList<View> found = new ArrayList<>();
		// The button is found by its text anywhere in the window, and the first match is clicked.
		summary.getWindow().getDecorView().findViewsWithText(found, "Place order", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void checkoutOffersAddressesAndMethodsAndANewAddress() {
		ActivityController<CheckoutActivity> controller = checkout(openCart(1).get());
		CheckoutActivity checkout = controller.get();
		assertEquals("Checkout", checkout.getTitle().toString());
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkout_textview_noaddress).getVisibility());
		assertEquals(List.of("Flat Rate", "Free Shipping"), rows(checkout, R.id.checkout_listview_shippingmethod,
				R.id.textview_checkoutadapter_methodname));
		assertEquals(List.of("Check / Money order", "Credit Card (saved)", "PayPal"), rows(checkout,
				R.id.checkout_listview_paymentmethod, R.id.textview_checkoutadapter_methodname));
		checkout.findViewById(R.id.checkout_button_continue).performClick();
		// Continue with nothing chosen is refused with a toast.
		assertEquals("Choose an address and a method in each list", ShadowToast.getTextOfLatestToast());

		// the new address appears in both address lists
		addAddress(controller);
		assertEquals(View.GONE, checkout.findViewById(R.id.checkout_textview_noaddress).getVisibility());
		assertEquals(List.of("5 Oak St"), rows(checkout, R.id.checkout_listview_billingaddress,
				R.id.addressitem_textview_billingstreet));
		assertEquals(List.of("Los Angeles - 90001, US"), rows(checkout, R.id.checkout_listview_shippingaddress,
				R.id.addressitem_textview_billingcitycountry));

		// free shipping and check / money order: the summary shows the choices and totals
		choose(checkout, 1, 0);
		OrderSummaryActivity summary = await(checkout, OrderSummaryActivity.class);
		assertEquals("Artisan Coffee Pack", text(summary, R.id.ordersummery_textview_productname));
		assertEquals("1", text(summary, R.id.ordersummery_textview_productqty));
		assertEquals("$15.00", text(summary, R.id.ordersummery_textview_productprice));
		assertEquals("Free shipping", text(summary, R.id.ordersummary_textview_shippingmethod));
		assertEquals("$0.00", text(summary, R.id.ordersummery_textview_shippingrate));
		assertEquals(View.GONE, summary.findViewById(R.id.ordersummery_linearlayout_referfriend).getVisibility());
		assertEquals("$15.00", text(summary, R.id.ordersummery_textview_grandtotal));
	}

	@Test
	public void cardDetailsAreCheckedBeforeTheOrderSummary() {
		CartActivity cart = openCart(1).get();
		((Spinner) cart.findViewById(R.id.spinner_cart_purchasequantity)).setSelection(1);
		applyCoupon(cart, "SAVE10");
		// Worked: quantity 2 (index 1) gives $30.00, and SAVE10 takes $3.00 off, making $27.00;
		// the wait covers the coupon request.
		waitUntil(() -> text(cart, R.id.textview_cart_grandtotal).equals("$27.00"));
		CheckoutActivity checkout = addAddress(checkout(cart)).get();
		// Flat Rate with Credit Card (saved) leads to the card screen instead of the summary.
		choose(checkout, 0, 1);
		CardDetailActivity card = await(checkout, CardDetailActivity.class);
		assertEquals("Credit Card (saved)", text(card, R.id.carddetails_textview_cardpaymentname));

		// Pressing with every field blank is refused at once with a toast.
		card.findViewById(R.id.carddetails_button_placeorder).performClick();
		assertEquals("Please fill in all card details", ShadowToast.getTextOfLatestToast());
		payByCard(card, "4111111111111112");
		// The first number is refused; its toast arrives later, so it is polled for.
		waitUntil(() -> "Please enter a valid card number.".equals(ShadowToast.getTextOfLatestToast()));

		// two at $15.00, 10% off, flat rate shipping of $5.00 each
		payByCard(card, "4111111111111111");
		OrderSummaryActivity summary = await(card, OrderSummaryActivity.class);
		assertTrue(card.isFinishing());
		assertEquals("2", text(summary, R.id.ordersummery_textview_productqty));
		assertEquals("$30.00", text(summary, R.id.ordersummery_textview_subtotal));
		assertEquals("-$3.00", text(summary, R.id.ordersummery_textview_refferaldiscount));
		assertEquals("Flat rate", text(summary, R.id.ordersummary_textview_shippingmethod));
		assertEquals("$10.00", text(summary, R.id.ordersummery_textview_shippingrate));
		// Worked: $30.00 − $3.00 + $10.00 = $37.00.
		assertEquals("$37.00", text(summary, R.id.ordersummery_textview_grandtotal));
	}

	@Test
	public void placedOrderIsConfirmedAndShoppingContinues() {
		ActivityController<CheckoutActivity> checkout = addAddress(checkout(openCart(1).get()));
		choose(checkout.get(), 0, 1);
		CardDetailActivity card = await(checkout.get(), CardDetailActivity.class);
		payByCard(card, "4111111111111111");
		OrderSummaryActivity summary = await(card, OrderSummaryActivity.class);
		// the card goes on in memory only, not in the preferences
		SharedPreferences prefs = summary.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		assertFalse(prefs.contains("cardnumber") || prefs.contains("cardcvv"));
		placeOrder(summary);
		OrderConfirmationActivity confirmation = await(summary, OrderConfirmationActivity.class);
		assertTrue(summary.isFinishing());
		String number = text(confirmation, R.id.orderconfirm_textview_orderid);
		// The order number is a 1 followed by eight digits; passing it as the message shows the
		// number when the match fails.
		assertTrue(number, number.matches("1\\d{8}"));

		confirmation.findViewById(R.id.orderconfirm_button_continueshopping).performClick();
		Intent home = shadowOf(confirmation).getNextStartedActivity();
		assertEquals(AllDealsActivity.class.getName(), home.getComponent().getClassName());
		// Continue shopping brings the existing deals screen to the front with
		// FLAG_ACTIVITY_REORDER_TO_FRONT, and both the confirmation and the checkout finish.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertTrue(confirmation.isFinishing());
		assertTrue(checkout.get().isFinishing());

		// "my orders" lists the order, paid and with its total
		CustomerOrdersActivity orders = Robolectric.buildActivity(CustomerOrdersActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.customerorder_list_orderlist);
		// The list loads after the screen opens; the wait ends when it holds exactly one order,
		// the one this new customer just placed.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Order Id : " + number, ((TextView) row.findViewById(R.id.textview_orderlistitem_orderid)).getText());
		// Worked: one item at $15.00 plus $5.00 flat rate shipping gives $20.00.
		assertEquals("Order Total : $20.00",
				((TextView) row.findViewById(R.id.textview_orderlistitem_ordertotal)).getText());
		assertEquals("processing", ((TextView) row.findViewById(R.id.textview_orderlistitem_orderstatus)).getText());
	}

	@Test
	public void payPalOrderOpensItsPaymentPage() throws Exception {
		// a new process: no card screen was ever opened
		CardDetailActivity.cardDetailActivityObject = null;
		CartActivity cart = openCart(5).get();
		assertEquals("Pottery Class", text(cart, R.id.textview_cart_cartdealname));
		CheckoutActivity checkout = addAddress(checkout(cart)).get();
		// a virtual deal is not shipped
		assertEquals(View.GONE, checkout.findViewById(R.id.checkout_linearlayout_shipping).getVisibility());
		// Shipping is skipped (-1) and PayPal chosen (index 2); with no shipping rate shown,
		// $45.00 is the single item's price.
		choose(checkout, -1, 2);
		OrderSummaryActivity summary = await(checkout, OrderSummaryActivity.class);
		assertEquals(View.GONE, summary.findViewById(R.id.ordersummery_linearlayout_shippingrate).getVisibility());
		assertEquals("$45.00", text(summary, R.id.ordersummery_textview_grandtotal));

		// Toasts are cleared first, so the null check below proves that placing a PayPal order
		// showed none.
		ShadowToast.reset();
		placeOrder(summary);
		PaypalActivity paypal = await(summary, PaypalActivity.class);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(summary.isFinishing());
		// The summary, checkout and cart all finish once the PayPal screen opens.
		assertTrue(checkout.isFinishing());
		assertTrue(cart.isFinishing());
		String url = shadowOf((WebView) paypal.findViewById(R.id.webview)).getLastLoadedUrl();
		// The loaded URL carries the order_id extra the PayPal screen was started with.
		assertEquals("http://deals.example/gpc_api/paypal/redirect.php?id=" + paypal.getIntent().getStringExtra("order_id"),
				url);
		// The page is also fetched with java.net.URL; for an unpaid order it must say that the
		// $45.00 for the order's increment_id was not made.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("The payment of $45.00 for order #"
					+ paypal.getIntent().getStringExtra("increment_id") + " was not made."));
		}
	}
}
