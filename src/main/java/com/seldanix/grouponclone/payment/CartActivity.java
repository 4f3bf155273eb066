/*
 * Shows one deal in a cart and keeps a server-side quote matched to the screen. On create it reads
 * the deal from intent extras and removes any quote id the application still holds with a
 * "removeQuoteFromCart" call. It then fills the quantity spinner and sends "addDealToCart" through
 * a LoadingTask whose reply comes back to onTaskFinished. Replies carrying totals go to
 * setFieldValues_fn, which stores the new quote id and sets newQuoteFlag so later spinner picks
 * call updateQuote_fn. Coupon, quantity and gift requests all go to the same checkout endpoint,
 * with their JSON appended as a "params" query.
 */
package com.seldanix.grouponclone.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.DealDetailsActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CartActivity extends BaseMenuActivity implements
		AdapterView.OnItemSelectedListener, LoadingTask.LoadingTaskFinishedListener, View.OnClickListener {

	/**
	 * Public static reference to this activity, assigned in onCreate only when a network
	 * connection is present.
	 */
	public static Activity cartActivityObject;
	/**
	 * Quantity labels "1" to n, with n capped at 10, built by loadQuantitySpinner and backing the
	 * spinner adapter.
	 */
	public static String[] dealCountStrArray;
	Bundle dealDetailBundle;
	/**
	 * Coupon text for the apply flow: reset to "" before the coupon dialog opens, and read in the
	 * dismiss listener, where a non-empty value triggers addCouponCode_fn; also shown in the
	 * "applied" toast.
	 */
	public static String couponCodeStr;
	/**
	 * Holds either the applycoupon or the cancelcoupon string resource, switched when a coupon is
	 * applied or cancelled.
	 */
	public static String couponCodeFunctionType;
	loadImageClass loadimageclassObject;
	JSONObject jsonObject;
	CouponCodeDialog couponCodeDialogObject;

	/**
	 * purchaseQuantityCountStr mirrors the quantity button text; the total strings stay null until
	 * setFieldValues_fn parses a reply.
	 */
	public String intentPageStr, serverRequestPathStr, productWeightStr,
			dealIdStr, quoteIdStr, dealPriceStr, subTotalStr,
			discountAmountStr, currencySymbolStr, dealNameStr,
			purchaseQuantityCountStr, purchaseTotalStr, grandTotalStr, productTypeStr,
			dealQuantityCountStr;

	/**
	 * Used as the preferences name in every getSharedPreferences call here, so the "uid" reads and
	 * the address-id removals all go to the same preferences file.
	 */
	private static final String groupclone = null;
	AQuery aQueryObject;
	/**
	 * JSONBundleObject is rebuilt for every request; jsonObjectOption is set only when the page
	 * extra is "options".
	 */
	JSONObject JSONBundleObject, jsonObjectOption = null;
	public String selectedOptionsStr;
	ArrayAdapter<String> dealCountArrayAdapter;
	int spinnerPositionInt;
	Spinner purchasequantitySpinner;
	SharedPreferences sharedPreferenceObject;
	float creditPercentageFloat, dealPriceFloat;
	TextView grandTotalTextView, dealPriceTextView, cartDealNameTextView,
			subTotalTextView, cartSubDealNameTextView, couponCodeDiscountTextView;
	RelativeLayout buyThisRelativeLayout, editDeleteRelativeLayout;
	Button couponCodeButton, cancelCouponButton, purchaseQuantityButton,
			checkoutButton, buyforfriendButton, updateBuyforfriendButton,
			deleteBuyforfriendButton, backButton;
	ImageView dealImageImageView;
	double discountAmountDouble;
	/**
	 * Stays false until setFieldValues_fn succeeds, so spinner selections do not send
	 * "updateToCart" before a quote id has been stored.
	 */
	boolean newQuoteFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		setTitle(getResources().getString(R.string.cart));

		// Views, listeners and requests are set up only with a connection; otherwise only
		// checkInternetAvailable runs.
		if (CommonUtilsClass.isNetConnected(this)) {
			aQueryObject = new AQuery(this);

			// initialize static variable
			cartActivityObject = this;
			// Clearing the gift message id makes onResume show the buy-for-friend buttons rather
			// than edit/delete.
			GroupCloneApplication.setGiftMessageId(null);
			couponCodeFunctionType = getResources().getString(
					R.string.applycoupon);
			// With COUPON_CODE false, a tap on cancel-coupon only shows the "no coupon applied"
			// toast.
			GroupCloneApplication.COUPON_CODE = false;

			LogUtilsClass.i("promocode cart create", GroupCloneApplication.COUPON_CODE + "");

			// Initializing Layout
			buyThisRelativeLayout = (RelativeLayout) findViewById(R.id.cart_buythis_relativelayout);
			editDeleteRelativeLayout = (RelativeLayout) findViewById(R.id.cart_editdelete_relativelayout);
			couponCodeButton = (Button) findViewById(R.id.cart_button_applycoupon);
			cancelCouponButton = (Button) findViewById(R.id.cart_button_cancelcoupon);
			cartDealNameTextView = (TextView) findViewById(R.id.textview_cart_cartdealname);
			cartSubDealNameTextView = (TextView) findViewById(R.id.textview_cart_cartdealsubname);
			dealPriceTextView = (TextView) findViewById(R.id.textview_cart_dealprice);
			subTotalTextView = (TextView) findViewById(R.id.textview_cart_boxsubtotal);
			grandTotalTextView = (TextView) findViewById(R.id.textview_cart_grandtotal);
			couponCodeDiscountTextView = (TextView) findViewById(R.id.cart_textview_couponcodediscount);
			dealImageImageView = (ImageView) findViewById(R.id.imageview_cart_dealimage);
			purchasequantitySpinner = (Spinner) findViewById(R.id.spinner_cart_purchasequantity);
			purchaseQuantityButton = (Button) findViewById(R.id.button_cart_puchasequantity);
			checkoutButton = (Button) findViewById(R.id.button_cart_checkout);
			buyforfriendButton = (Button) findViewById(R.id.button_cart_buyforfriend);
			updateBuyforfriendButton = (Button) findViewById(R.id.button_cart_updatebuyforfriend);
			deleteBuyforfriendButton = (Button) findViewById(R.id.button_cart_deletebuyforfriend);

			buyforfriendButton.setOnClickListener(this);
			updateBuyforfriendButton.setOnClickListener(this);
			deleteBuyforfriendButton.setOnClickListener(this);
			couponCodeButton.setOnClickListener(this);
			cancelCouponButton.setOnClickListener(this);
			purchasequantitySpinner.setOnItemSelectedListener(this);
			purchaseQuantityButton.setOnClickListener(this);
			checkoutButton.setOnClickListener(this);
			purchaseQuantityButton.setClickable(true);
			// Starts the quantity from the button's layout text until a spinner selection replaces
			// it.
			purchaseQuantityCountStr = purchaseQuantityButton.getText()
					.toString();

			// getting intent data
			try {
				dealDetailBundle = getIntent().getExtras();

				if (dealDetailBundle != null) {
					// Each getString(...).toString() throws a NullPointerException when its key is
					// missing; the catch below then leaves every later field unset.
					loadDealImage_fn(dealDetailBundle.getString("dealImageUrl")
							.toString());
					dealPriceStr = dealDetailBundle.getString("p_spprice")
							.toString();
					dealPriceTextView.setText(dealDetailBundle.getString(
							"specialPriceWithSymbol").toString());
					cartDealNameTextView.setText(dealDetailBundle.getString(
							"p_name").toString());
					// With a custom name the sub-line reads "dealsubname - customdealname";
					// otherwise it is just the sub name.
					if (dealDetailBundle.containsKey("customdealname")) {
						cartSubDealNameTextView.setText(dealDetailBundle
								.getString("dealsubname").toString()
								+ " - "
								+ dealDetailBundle.getString("customdealname")
										.toString());
					} else {
						cartSubDealNameTextView.setText(dealDetailBundle
								.getString("dealsubname").toString());
					}

					intentPageStr = dealDetailBundle.getString("page")
							.toString();

					// Only the "options" page parses the selected options as JSON; createQuote_fn
					// sends an empty string for every other page.
					if (intentPageStr.equalsIgnoreCase("options")) {
						selectedOptionsStr = dealDetailBundle
								.getString("options").toString();
						jsonObjectOption = new JSONObject(selectedOptionsStr);
					}
					currencySymbolStr = dealDetailBundle.getString("symbol")
							.toString();
					dealIdStr = dealDetailBundle.getString("current_pid")
							.toString();
					dealNameStr = dealDetailBundle.getString("p_name")
							.toString();
					dealQuantityCountStr = dealDetailBundle.getString("qty")
							.toString();
					productTypeStr = dealDetailBundle.getString("product_type")
							.toString();
					productWeightStr = dealDetailBundle.getString(
							"product_weight").toString();

					// Runs after the extras are read and before createQuote_fn, so the old quote
					// is removed before a new one is requested.
					clearQuote_fn();
				}

			} catch (JSONException e) {
				CommonUtilsClass.catchException(CartActivity.this, e);
			} 
			catch (NullPointerException e) {
				CommonUtilsClass.catchException(CartActivity.this, e);
			} 
			catch (Exception e) {
				CommonUtilsClass.catchException(CartActivity.this, e);
			}
			// Both calls run even when there were no extras or parsing failed part way.
			loadQuantitySpinner();
			createQuote_fn();
		} else {
			CommonUtilsClass.checkInternetAvailable(this);
		}
	}

	// function to add quantity to spinner
	public void loadQuantitySpinner() {
		// The quantity comes from DealDetailsActivity.productQuantityStr; a non-numeric value
		// throws NumberFormatException, which is not caught here.
		int dealCountInt = Integer.parseInt(DealDetailsActivity.productQuantityStr);
		// Example: "25" gives ten entries "1".."10", "3" gives "1","2","3", and "0" gives an empty
		// list.
		if (dealCountInt > 10) {
			dealCountInt = 10;
		}
		dealCountStrArray = new String[dealCountInt];
		for (int count = 1; count <= dealCountInt; count++) {
			// Label count sits at index count - 1, so position 0 shows "1".
			dealCountStrArray[count - 1] = count + "";
		}

		// Creating adapter for spinner
		dealCountArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dealCountStrArray);

		// Drop down layout style - list view with radio button
		dealCountArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		purchasequantitySpinner.setAdapter(dealCountArrayAdapter);
		return;
	}

	// function to clear previous quote
	public void clearQuote_fn() {
		// Runs only when the application holds a quote id; the id itself is not cleared here and
		// is overwritten later by setFieldValues_fn.
		if (GroupCloneApplication.getOrderQuoteId() != null) {
			try {
				// JSON object creation

				JSONBundleObject = new JSONObject();

				// add entry in JSON
				JSONBundleObject.put("action", "removeQuoteFromCart");
				JSONBundleObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());

				// request path
				serverRequestPathStr = GroupCloneApplication.checkoutFile + "?params="
						+ JSONBundleObject;
				LogUtilsClass.i("cart - clear quote- request",
						serverRequestPathStr);
				if (CommonUtilsClass.isNetConnected(this)) {

					// The response is returned directly rather than through a callback; its
					// content is not inspected, and only a null result counts as failure.
					String serverResult = CommonUtilsClass
							.getServerResponse(serverRequestPathStr);
					if (serverResult == null) {
						DialogClass.hideProgressDialog();
						DialogClass.showToast(
								CartActivity.this,
								getResources().getString(
										R.string.erroroccurmsg));
						// finish() does not return from the method; execution continues to the
						// hide call below.
						finish();
					}
				} else {
					DialogClass.hideProgressDialog();
					DialogClass
							.showToast(
									CartActivity.this,
									getResources().getString(
											R.string.noInternetConnectivity));
					finish();
				}
				// Reached on success as well, hiding any progress dialog that is open.
				DialogClass.hideProgressDialog();
			} catch (JSONException e) {
				CommonUtilsClass.catchException(CartActivity.this, e);
			} 
			catch (Exception e) {
				CommonUtilsClass.catchException(CartActivity.this, e);
			}
		}
	}

	// function to create a new quote for the deal
	public void createQuote_fn() {
		// The dialog opened here is hidden in onTaskFinished when the LoadingTask reply arrives.
		DialogClass.showProgressDialog(this);
		// sharedPreferenceObject is assigned in the request methods; buyForFriend_fn and
		// deleteBuyForFriend_fn read it without assigning it, so one of these must have run first.
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		jsonObject = new JSONObject();
		try {

			// JSON object creation

			JSONBundleObject = new JSONObject();

			// add entry in JSON
			JSONBundleObject.put("action", "addDealToCart");
			JSONObject jsonInnerObject = new JSONObject();

			LogUtilsClass.i("customer Id",
					sharedPreferenceObject.getString("uid", "nill").toString());
			// With no extras dealIdStr is null; the NullPointerException is caught below, and no
			// request is sent.
			LogUtilsClass.i("productId", dealIdStr.toString().trim());
			LogUtilsClass.i("qty", purchaseQuantityCountStr.toString().trim());

			// customerId is the stored "uid", or the literal "nill" when none is saved.
			jsonInnerObject.put("customerId", sharedPreferenceObject
					.getString("uid", "nill").toString());

			jsonInnerObject.put("productId", dealIdStr.toString().trim());
			// Reads the button text, which equals purchaseQuantityCountStr at this point.
			jsonInnerObject.put("qty", purchaseQuantityButton.getText()
					.toString().trim());
			if (intentPageStr.equalsIgnoreCase("options")) {
				jsonInnerObject.put("options", jsonObjectOption);
			} else {
				jsonInnerObject.put("options", "");
			}
			JSONBundleObject.put("data", jsonInnerObject);

			// request path
			serverRequestPathStr = GroupCloneApplication.checkoutFile + "?params=" + JSONBundleObject;
			LogUtilsClass.i("cart - quote creation- request",
					serverRequestPathStr);

			// LoadingTask runs the request and calls onTaskFinished; a reply without "action" or
			// "error" keys is passed to setFieldValues_fn.
			new LoadingTask(CartActivity.this, CartActivity.this)
					.execute(serverRequestPathStr);

		} catch (JSONException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (NullPointerException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (Exception e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		}
	}

	// function to update quote after quantity change
	public void updateQuote_fn() {
		// Unlike createQuote_fn, this request is sent and its reply read in place, and the dialog
		// is hidden at the end of the method.
		DialogClass.showProgressDialog(this);
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		jsonObject = new JSONObject();
		try {

			// JSON object creation

			JSONBundleObject = new JSONObject();

			// add entry in JSON
			JSONBundleObject.put("action", "updateToCart");
			JSONObject jsonInnerObject = new JSONObject();

			jsonInnerObject.put("customerId", sharedPreferenceObject
					.getString("uid", "nill").toString());
			jsonInnerObject.put("productId", dealIdStr.toString().trim());
			// Uses the quote id stored by setFieldValues_fn.
			jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());
			// Takes the quantity that onItemSelected stored just before calling here.
			jsonInnerObject.put("qty", purchaseQuantityCountStr.toString()
					.trim());

			JSONBundleObject.put("data", jsonInnerObject);

			// request path
			serverRequestPathStr = GroupCloneApplication.checkoutFile + "?params=" + JSONBundleObject;
			String pathResult = CommonUtilsClass
					.getServerResponse(serverRequestPathStr);
			// A null reply only shows a toast; the totals already on screen stay as they were.
			if (pathResult != null) {
				setFieldValues_fn(pathResult);
			} else {
				Toast.makeText(getApplicationContext(),
						"Error occured!please try again later",
						Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (NullPointerException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (Exception e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		}

		// Outside the try, so the dialog is hidden even after a caught exception.
		DialogClass.hideProgressDialog();
	}

	// function to set result to fields
	public void setFieldValues_fn(String result) {
		try {
			// The cast requires the reply to be a JSON object.
			JSONObject jsonObject = (JSONObject) new JSONTokener(result)
					.nextValue();

			// All four keys are read before the quote id is stored, so a reply missing any of them
			// leaves the previous quote id and newQuoteFlag unchanged.
			quoteIdStr = jsonObject.getString("quote").toString();
			subTotalStr = jsonObject.getString("subtotal_with_symbol")
					.toString();
			purchaseTotalStr = jsonObject.getString("grand_total").toString();
			grandTotalStr = jsonObject.getString("grand_total_with_symbol")
					.toString();

			// The stored id is sent by the update, coupon and cancel requests; the flag turns on
			// spinner-driven updates.
			GroupCloneApplication.setOrderQuoteId(quoteIdStr);
			newQuoteFlag = true;

			// clearing billing address id and shipping address id from shared
			// preference
			SharedPreferences.Editor editorObject = sharedPreferenceObject.edit();
			editorObject.remove("billingAddressId");
			editorObject.remove("shippingAddressId");
			editorObject.commit();

			subTotalTextView.setText(subTotalStr);
			grandTotalTextView.setText(grandTotalStr);

			// The discount keys are read after the totals are shown, so a reply without them
			// updates the totals but leaves the discount label unchanged.
			discountAmountStr = jsonObject.getString(
					"discount_amount_with_symbol").toString();
			discountAmountDouble = jsonObject.getDouble("discount_amount");

			// The label reads "(" + the Discount string + " > " + discount_amount_with_symbol +
			// ")".
			couponCodeDiscountTextView.setText("("
					+ getResources().getString(R.string.Discount)
					+ " > "
					+ jsonObject.getString("discount_amount_with_symbol")
							.toString() + ")");
			couponCodeDiscountTextView.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (NullPointerException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		}
	}

	// function to add coupon code

	public void addCouponCode_fn() {

		// The reply reaches onTaskFinished: an "error" of yes shows error_msg; any other value
		// marks the coupon applied and calls updateQuote_fn.
		DialogClass.showProgressDialog(this);
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		jsonObject = new JSONObject();
		try {

			// JSON object creation

			JSONBundleObject = new JSONObject();

			// add entry in JSON
			JSONBundleObject.put("action", "addPromoCodeToCart");
			JSONObject jsonInnerObject = new JSONObject();

			jsonInnerObject.put("customerId", sharedPreferenceObject
					.getString("uid", "nill").toString());

			// Filled in by the coupon dialog before it is dismissed.
			jsonInnerObject.put("proCode", couponCodeStr);
			jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());

			JSONBundleObject.put("data", jsonInnerObject);

			// request path
			serverRequestPathStr = GroupCloneApplication.checkoutFile + "?params=" + JSONBundleObject;

			new LoadingTask(CartActivity.this, CartActivity.this)
					.execute(serverRequestPathStr);

		} catch (JSONException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (NullPointerException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (Exception e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		}
	}

	// function to cancel the coupon code
	public void cancelCouponCode_fn() {
		// The dialog shown here is hidden in showCouponCodeCancelToast_fn once a non-null reply
		// arrives.
		DialogClass.showProgressDialog(this);
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		jsonObject = new JSONObject();
		try {

			// JSON object creation

			JSONBundleObject = new JSONObject();

			// add entry in JSON
			JSONBundleObject.put("action", "cancelPromoCodeToCart");
			JSONObject jsonInnerObject = new JSONObject();

			jsonInnerObject.put("customerId", sharedPreferenceObject
					.getString("uid", "nill").toString());

			jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());

			JSONBundleObject.put("data", jsonInnerObject);

			// request path
			serverRequestPathStr = GroupCloneApplication.checkoutFile + "?params=" + JSONBundleObject;
			// Sent in place, like updateQuote_fn; a null reply shows an error and closes the cart.
			String result = CommonUtilsClass
					.getServerResponse(serverRequestPathStr);

			if (result == null) {
				DialogClass
						.showToast(CartActivity.this, getResources()
								.getString(R.string.erroroccurmsg));
				finish();
			} else {
				showCouponCodeCancelToast_fn(result);
			}

		} catch (JSONException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (NullPointerException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (Exception e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		}
	}

	// function to show coupon cancel toast and update view
	public void showCouponCodeCancelToast_fn(String result) {
		// Hides the dialog that cancelCouponCode_fn opened.
		DialogClass.hideProgressDialog();
		try {
			JSONObject json = new JSONObject(result);
			// The "error" value is compared with the yes and no string resources; any other value
			// does nothing.
			if (json.getString("error").equalsIgnoreCase(
					getResources().getString(R.string.no))) {
				DialogClass.showToast(CartActivity.this, getResources()
						.getString(R.string.couponcancelmessage));
				GroupCloneApplication.COUPON_CODE = false;
				couponCodeFunctionType = getResources().getString(
						R.string.applycoupon);

				// Totals are first set from the cancel reply, then updateQuote_fn sends
				// "updateToCart" to refresh them with the current quantity.
				setFieldValues_fn(result);
				updateQuote_fn();
			} else if (json.getString("error").equalsIgnoreCase(
					getResources().getString(R.string.yes))) {
				DialogClass.showToast(CartActivity.this, getResources()
						.getString(R.string.erroroccurmsg));
			}
		} catch (JSONException je) {
			CommonUtilsClass.catchException(CartActivity.this, je);
		} 
		catch (NullPointerException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (Exception je) {
			CommonUtilsClass.catchException(CartActivity.this, je);
		}
	}

	// function to redirect to check out page
	public void proceedToCheckout_fn() {

		// purchaseTotalStr is the plain grand_total and grandTotalStr is the one with a symbol;
		// both stay null until a quote reply has been applied.
		Intent intent = new Intent(CartActivity.this, CheckoutActivity.class);
		intent.putExtra("symbol", currencySymbolStr);
		intent.putExtra("total", purchaseTotalStr);
		intent.putExtra("product_id", dealIdStr.toString().trim());
		intent.putExtra("producttype", productTypeStr);
		intent.putExtra("productweight", productWeightStr);
		intent.putExtra("product_qty", purchaseQuantityCountStr);
		intent.putExtra("credit", creditPercentageFloat);
		intent.putExtra("dealname", cartDealNameTextView.getText().toString());
		intent.putExtra("grandtotal", grandTotalStr);
		intent.putExtra("dealsubtotal", subTotalStr);
		intent.putExtra("dealprice", dealPriceTextView.getText().toString());
		startActivity(intent);
	}

	// event for quantity spinner
	public void onItemSelected(AdapterView<?> quantityadapter, View view,
			int position, long id) {
		// Example: picking position 2 sets the button to "3" and stores "3" as the quantity to
		// send.
		purchaseQuantityButton
				.setText(quantityadapter.getItemAtPosition(position).toString());
		purchaseQuantityCountStr = purchaseQuantityButton.getText().toString();
		// Before the first quote reply, selections only change the label; createQuote_fn reads the
		// button text when it builds its request.
		if (newQuoteFlag) {
			updateQuote_fn();
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	// Async Task for loading deal Image Url
	public void loadDealImage_fn(String dealImageUrlStr) {
		// aQueryObject is created in onCreate before this call, so onPostExecute can use it.
		loadimageclassObject = new loadImageClass();
		loadimageclassObject.execute(dealImageUrlStr);
	}

	// Async Task for loading deal image; the view is set and AQuery started on the UI thread
	private class loadImageClass extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... dealImageUrlStr) {
			// Passes the URL through unchanged; all the view work happens in onPostExecute.
			return dealImageUrlStr[0];
		}

		@Override
		protected void onPostExecute(String dealImageUrlStr) {
			try {
				// The tag records which URL this view was given before AQuery loads the image into
				// it.
				dealImageImageView.setTag(dealImageUrlStr);
				aQueryObject.id(dealImageImageView).image(dealImageUrlStr);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * buyTypeStr is the buy string resource for a new gift and the edit string resource for an
	 * existing one.
	 */
	public void buyForFriend_fn(String buyTypeStr) {
		Intent buyForFriendIntent = new Intent(getBaseContext(),
				BuyForFriendActivity.class);
		buyForFriendIntent.putExtra("giftType", buyTypeStr);
		buyForFriendIntent.putExtra("productId", dealIdStr.toString().trim());
		buyForFriendIntent.putExtra("userid", sharedPreferenceObject
				.getString("uid", "nill").toString());
		startActivity(buyForFriendIntent);
	}

	// function to remove buy for friend information
	public void deleteBuyForFriend_fn() {

		// No progress dialog is opened here, though onTaskFinished hides one; a reply with an
		// "action" key resets the gift state there.
		try {
			// JSON object creation

			JSONBundleObject = new JSONObject();

			// add entry in JSON
			JSONBundleObject.put("action", "cancelBuyitForFriend");
			JSONObject jsonInnerObject = new JSONObject();

			jsonInnerObject.put("customerId", sharedPreferenceObject
					.getString("uid", "nill").toString());

			// Sends the gift message id the application holds, which onResume also uses to choose
			// the layout.
			jsonInnerObject.put("giftMessageId", GroupCloneApplication.getGiftMessageId());
			JSONBundleObject.put("data", jsonInnerObject);

			// request path
			serverRequestPathStr = GroupCloneApplication.checkoutFile + "?params=" + JSONBundleObject;

			new LoadingTask(CartActivity.this, CartActivity.this)
					.execute(serverRequestPathStr);

		} catch (JSONException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (NullPointerException e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		} 
		catch (Exception e) {
			CommonUtilsClass.catchException(CartActivity.this, e);
		}
	}

	// loading task finished in background
	public void onTaskFinished(String result) {
		DialogClass.hideProgressDialog();
		// A null result shows an error and closes the cart.
		if (result == null) {
			DialogClass.showToast(CartActivity.this, getResources().getString(
					R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			DialogClass.showToast(CartActivity.this, getResources().getString(
					R.string.noInternetConnectivity));
			finish();

		} else {
			LogUtilsClass.i("server Response", result + " gpc");
			try {
				JSONObject jsonObject = new JSONObject(result);

				// Keys are checked in order: "action" for the gift-delete reply, "error" for the
				// coupon reply, and otherwise quote totals, so a reply with both "action" and
				// "error" takes the first branch.
				if (jsonObject.has("action")) {
					DialogClass.showToast(CartActivity.this,
							jsonObject.getString("errorMessage").toString());
					// Clearing the id and swapping the layouts returns the screen to the
					// buy-for-friend state without waiting for onResume.
					GroupCloneApplication.setGiftMessageId(null);
					buyThisRelativeLayout.setVisibility(View.VISIBLE);
					editDeleteRelativeLayout.setVisibility(View.GONE);
				} else if (jsonObject.has("error")) {
					if (jsonObject.getString("error").equalsIgnoreCase(
							getResources().getString(R.string.yes))) {
						DialogClass.showToast(CartActivity.this, jsonObject
								.getString("error_msg").toString());
					} else {
						DialogClass
								.showToast(
										CartActivity.this,
										getResources().getString(
												R.string.couponcode)
												+ " \""
												+ couponCodeStr
												+ "\" "
												+ getResources().getString(
														R.string.wasapplied));
						// With the flag set, a tap on cancel-coupon now calls cancelCouponCode_fn.
						GroupCloneApplication.COUPON_CODE = true;
						couponCodeFunctionType = getResources().getString(
								R.string.cancelcoupon);

						LogUtilsClass.i("couponcode promo response",
								GroupCloneApplication.COUPON_CODE + "");
						// Re-fetches the totals so the discount from the new coupon is shown.
						updateQuote_fn();
					}
				} else {
					setFieldValues_fn(result);
				}

			} catch (JSONException je) {
				CommonUtilsClass.catchException(CartActivity.this, je);
			}
		}
	}

	// on click for all buttons exist in this page
	public void onClick(View view) {
		switch (view.getId()) {
		// for quantity button
		case R.id.button_cart_puchasequantity:
			// The quantity button opens the spinner's drop-down; the selection then comes back
			// through onItemSelected.
			purchasequantitySpinner.performClick();
			break;

		case R.id.cart_button_applycoupon:
			if (CommonUtilsClass.isNetConnected(this)) {
				// Reset so that dismissing the dialog without entering a code sends no request.
				couponCodeStr = "";
				couponCodeDialogObject = new CouponCodeDialog(this);
				couponCodeDialogObject
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								if (!couponCodeStr.equalsIgnoreCase("")) {
									addCouponCode_fn();
								}
							}
						});
				couponCodeDialogObject.show();
			} else {
				CommonUtilsClass.checkInternetAvailable(this);
			}
			break;

		case R.id.cart_button_cancelcoupon:
			if (CommonUtilsClass.isNetConnected(this)) {
				if (GroupCloneApplication.COUPON_CODE) {
					cancelCouponCode_fn();
				} else {
					DialogClass.showToast(CartActivity.this, getResources()
							.getString(R.string.nocoupoapplied));
				}
			} else {
				CommonUtilsClass.checkInternetAvailable(this);
			}
			break;

		case R.id.button_cart_checkout:
			// Disabled so repeated taps do not open several checkout screens; onResume makes it
			// clickable again.
			checkoutButton.setClickable(false);
			try {
				// If dealDetailActivityObject is null, the NullPointerException is caught,
				// reported, and the cart closes without opening checkout.
				DealDetailsActivity.dealDetailActivityObject.finish();
				proceedToCheckout_fn();
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtilsClass.catchException(CartActivity.this, e);
				finish();
			}
			break;

		case R.id.button_cart_buyforfriend:
			buyForFriend_fn(getResources().getString(R.string.buy).toString());
			break;

		case R.id.button_cart_updatebuyforfriend:
			if (CommonUtilsClass.isNetConnected(this)) {
				buyForFriend_fn(getResources().getString(R.string.edit)
						.toString());
			} else {
				CommonUtilsClass.checkInternetAvailable(this);
			}
			break;

		case R.id.button_cart_deletebuyforfriend:
			if (CommonUtilsClass.isNetConnected(this)) {
				deleteBuyForFriend_fn();
			} else {
				CommonUtilsClass.checkInternetAvailable(this);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A gift message id that is set shows the edit/delete buttons; without one the
		// buy-for-friend buttons are shown.
		checkoutButton.setClickable(true);
		if (GroupCloneApplication.getGiftMessageId() != null) {
			editDeleteRelativeLayout.setVisibility(View.VISIBLE);
			buyThisRelativeLayout.setVisibility(View.GONE);
		} else {
			editDeleteRelativeLayout.setVisibility(View.GONE);
			buyThisRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CommonUtilsClass.hideMenuOption(menu, false, true, false, false, true,
				false, false, false, false);
		return super.onPrepareOptionsMenu(menu);
	}

}
