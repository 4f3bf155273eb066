/*
 * Exercises the My orders screen and the screens behind it against the app's server. It first
 * shows an empty list for a new user, then places two orders through server requests and checks
 * their rows, detail screens, coupon list and QR code screen. send and placeOrder only prepare
 * data, posting the same requests the address form, cart and checkout would send, so the screens
 * under test read real orders. tapRow and drawn let the test click list rows and compare image
 * views with drawable resources.
 */
package com.seldanix.grouponclone.useraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.payment.OrderDetailsActivity;
import com.seldanix.grouponclone.payment.QRCodeActivity;
import com.seldanix.grouponclone.payment.RedeemCouponListActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class CustomerOrdersActivityTest extends AppTestCase {

	/** Setup: one request as the app sends it (the file's URL, "?params=" and the JSON text). */
	static JSONObject send(String file, String action, String key, Object value) throws JSONException {
		// params carries the action plus one key, and its JSON text is appended to the URL as it
		// is. The reply is parsed as a JSON object, so a reply that is not JSON throws
		// JSONException.
		JSONObject params = new JSONObject().put("action", action).put(key, value);
		return new JSONObject(CommonUtilsClass.getServerResponse(file + "?params=" + params));
	}

	/**
	 * Setup, not the path under test (the buying path has its own tests): an address for the customer
	 * and an order of a virtual deal, through the requests that the address form, the cart and the
	 * checkout send. Returns the order's id.
	 */
	static String placeOrder(String customerId, String dealId, int qty, String payment) throws JSONException {
		String customers = GroupCloneApplication.customerRequestFile;
		String checkout = GroupCloneApplication.checkoutFile;
		// The address has to exist before the cart can be given a billing address.
		send(customers, "addBillingAddress", "data", new JSONObject().put("customerId", customerId)
				.put("firstname", "Ada").put("lastname", "Tester").put("street", "Main").put("city", "Austin")
				.put("state", "").put("regionId", "57").put("postcode", "73301").put("countryId", "US")
				.put("telephone", "5551234567"));
		JSONArray addresses = send(customers, "retriveCustomerAddress", "customerId", customerId).getJSONArray("value");
		// The newest address is taken to be the last in the list, so this relies on the server
		// listing addresses oldest first.
		String addressId = addresses.getJSONObject(addresses.length() - 1).getString("id");
		// addDealToCart creates the quote, and its id is needed by saveAddressToCart,
		// savePaymentToCart and placeOrder, so these four calls must run in this order.
		String quote = send(checkout, "addDealToCart", "data", new JSONObject().put("customerId", customerId)
				.put("productId", dealId).put("qty", String.valueOf(qty)).put("options", "")).getString("quote");
		send(checkout, "saveAddressToCart", "data", new JSONObject().put("quoteId", quote)
				.put("customerId", customerId).put("billingAddressId", addressId));
		send(checkout, "savePaymentToCart", "data", new JSONObject().put("paymentMethod", payment).put("quoteId", quote));
		return send(checkout, "placeOrder", "data", new JSONObject().put("paymentMethod", payment)
				.put("quoteId", quote).put("giftMessageId", "0")).getString("orderId");
	}

	private static View tapRow(ListView list, int position) {
		// The row is built straight from the adapter, so it exists whether or not the list has
		// been laid out; the position also serves as the id passed to the click listener.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static int drawn(Activity screen, int id) {
		// Robolectric's drawable shadow records the resource id the drawable was created from, and
		// the test compares it with R.drawable constants.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static CustomerOrdersActivity myOrders(UserAccountActivity account) {
		account.findViewById(R.id.myaccount_button_myorders).performClick();
		return follow(account, CustomerOrdersActivity.class);
	}

	@Test
	public void myOrdersShowAnOrdersDetailsCouponsAndQrCode() throws JSONException {
		UserAccountActivity account = signUp("Otto", "otto" + System.nanoTime() + "@example.com");
		CustomerOrdersActivity none = myOrders(account);
		// A new user has no orders, so the no-orders text is shown.
		waitUntil(() -> none.findViewById(R.id.customerorder_textview_noorders).getVisibility() == View.VISIBLE);

		// uid is read from the preferences file with a null name, where the account data sits
		// after sign-up.
		String uid = account.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("uid", null);
		// Deal 6 is ordered twice and paid by check or money order, then deal 11 is ordered once
		// through PayPal standard; the second order is newer, so it is listed first.
		placeOrder(uid, "6", 2, "checkmo");
		placeOrder(uid, "11", 1, "paypal_standard");

		// newest first: the unpaid PayPal order in red, the paid one in green
		CustomerOrdersActivity orders = myOrders(account);
		ListView list = (ListView) orders.findViewById(R.id.customerorder_list_orderlist);
		// The adapter is set only once the orders have arrived, so its presence marks the load as
		// done.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View paid = list.getAdapter().getView(1, null, list);
		// The id is a 1 followed by eight digits, as in "Order Id : 100000123".
		assertTrue(text(paid, R.id.textview_orderlistitem_orderid).matches("Order Id : 1\\d{8}"));
		assertEquals("Order Total : $90.00", text(paid, R.id.textview_orderlistitem_ordertotal));
		assertEquals("Payment : Check / Money order", text(paid, R.id.textview_orderlistitem_orderpaymethod));
		assertEquals("processing", text(paid, R.id.textview_orderlistitem_orderstatus));
		// The PayPal order is unpaid, so its status stays pending_payment and shows in red, while
		// the check order is processing and shows in green.
		TextView unpaidStatus = (TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.textview_orderlistitem_orderstatus);
		assertEquals("pending_payment", unpaidStatus.getText().toString());
		assertEquals(orders.getResources().getColor(R.color.red), unpaidStatus.getCurrentTextColor());
		assertEquals(orders.getResources().getColor(R.color.green),
				((TextView) paid.findViewById(R.id.textview_orderlistitem_orderstatus)).getCurrentTextColor());

		// the unpaid order of a deal short of its target: no coupons to redeem
		tapRow(list, 0);
		OrderDetailsActivity unpaid = follow(orders, OrderDetailsActivity.class);
		waitUntil(() -> text(unpaid, R.id.textview_orderdetail_dealname).equals("Cooking Class"));
		assertEquals(View.INVISIBLE, unpaid.findViewById(R.id.button_orderdetail_redeemcoupon).getVisibility());
		// This deal has not reached its target, so the redeem button is hidden and the
		// not-achieved image is shown.
		assertEquals(R.drawable.image_dealnotachived, drawn(unpaid, R.id.imageview_orderdetail_dealstatus));

		tapRow(list, 1);
		OrderDetailsActivity details = follow(orders, OrderDetailsActivity.class);
		waitUntil(() -> text(details, R.id.textview_orderdetail_dealname).equals("Pottery Class"));
		// The detail screen shows the same id as the list, with "#" in place of the list's label.
		assertEquals(text(paid, R.id.textview_orderlistitem_orderid).replace("Order Id : ", "#"),
				text(details, R.id.textview_orderdetail_orderid));
		assertEquals("2", text(details, R.id.textview_orderdetails_orderqty));
		assertEquals("$90.00", text(details, R.id.textview_orderdetail_ordertotal));
		assertEquals(R.drawable.image_dealachieved, drawn(details, R.id.imageview_orderdetail_dealstatus));

		// its two coupons, and one coupon's code, QR image and state
		details.findViewById(R.id.button_orderdetail_redeemcoupon).performClick();
		RedeemCouponListActivity coupons = follow(details, RedeemCouponListActivity.class);
		ListView couponList = (ListView) coupons.findViewById(R.id.couponlist_listview_coupons);
		waitUntil(() -> couponList.getAdapter() != null);
		// There are two coupons, one for each unit of the quantity-2 order.
		assertEquals(2, couponList.getAdapter().getCount());
		View second = tapRow(couponList, 1);
		// Coupons are numbered from 1 in list order, and the label has two spaces before the '#'.
		assertEquals("Coupon  #2", text(second, R.id.couponcodeCount));
		assertEquals("Not redeemed", text(second, R.id.couponstatus));
		QRCodeActivity qr = follow(coupons, QRCodeActivity.class);
		// The code is eight upper-case hex characters.
		assertTrue(text(qr, R.id.coupon_code).matches("[0-9A-F]{8}"));
		assertEquals("Not redeemed", text(qr, R.id.qrcode_textview_status));
		// The QR image arrives later than the texts, hence the wait.
		waitUntil(() -> ((ImageView) qr.findViewById(R.id.coupon_image)).getDrawable() != null);
	}
}
