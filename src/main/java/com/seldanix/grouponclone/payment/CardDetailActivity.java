/*
 * Takes card holder name, card number, CVV and expiry, and sends the payment method, card number
 * and expiry for the current order quote as a savePaymentToCart request. The reply carries the
 * cart totals. On success the totals and expiry go into shared preferences, the card number and
 * CVV travel in the intent, and OrderSummaryActivity opens while this screen finishes. The
 * activity also publishes itself through a static field that onDestroy clears.
 */
package com.seldanix.grouponclone.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailActivity extends BaseMenuActivity implements
View.OnClickListener, LoadingTask.LoadingTaskFinishedListener {

	EditText cardNameEditText, cardNumberEditText, cvvNumberEditText,
	expiryMonthEditText, expiryYearEditText;
	Button continueButton;
	TextView paymentNameTextView;

	JSONObject JSONBundleObject;
	String serverRequestPathStr, grandTotalStr, shippingAmountStr,
	subTotalStr, shippingMethodStr, otherDiscountAmountStr;
	/**
	 * Whole-number copies of the shipping and discount amounts, read with getInt alongside the
	 * symbol-formatted strings.
	 */
	int shippingAmountInt, otherDiscountAmtInt;

	private static final String groupclone = null;
	SharedPreferences sharedPreferenceObject;
	SharedPreferences.Editor editorObject;
	public static Activity cardDetailActivityObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carddetails);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Views and the click listener are bound only when a connection is present; offline, none
		// of the fields are looked up.
		if (CommonUtilsClass.isNetConnected(CardDetailActivity.this)) {
			setTitle(getResources().getString(R.string.carddetail));

			cardNameEditText = (EditText) findViewById(R.id.carddetails_edittext_cardname);
			cardNumberEditText = (EditText) findViewById(R.id.carddetails_edittext_cardnumber);
			cvvNumberEditText = (EditText) findViewById(R.id.carddetails_edittext_cvvnumber);
			expiryMonthEditText = (EditText) findViewById(R.id.carddetails_edittext_expirymonth);
			expiryYearEditText = (EditText) findViewById(R.id.carddetails_edittext_expiryyear);

			paymentNameTextView = (TextView) findViewById(R.id.carddetails_textview_cardpaymentname);
			cardDetailActivityObject = CardDetailActivity.this;
			sharedPreferenceObject = getSharedPreferences(groupclone,
					MODE_PRIVATE);
			// The editor is created once here and reused by orderSummeryIntent_fn for all of its
			// writes.
			editorObject = sharedPreferenceObject.edit();
			paymentNameTextView.setText(getIntent().getStringExtra(
					"paymentname"));

			continueButton = (Button) findViewById(R.id.carddetails_button_placeorder);
			continueButton.setOnClickListener(this);
		} else {
			CommonUtilsClass.checkInternetAvailable(CardDetailActivity.this);
		}

	}

	// --Check Validate Field
	public void gotoPlaceOrder_Fn() {
		// Only emptiness is checked: any non-empty text in all five fields passes. If any field is
		// empty, one toast covers them all.
		if (!TextUtils.isEmpty(cardNameEditText.getText().toString())
				&& !TextUtils.isEmpty(cardNumberEditText.getText().toString())
				&& !TextUtils
				.isEmpty(cvvNumberEditText.getText().toString())
				&& !TextUtils.isEmpty(expiryMonthEditText.getText()
						.toString())
						&& !TextUtils.isEmpty(expiryYearEditText.getText()
								.toString())) {
			paymentProcess_fn();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalidcardmsg), Toast.LENGTH_SHORT).show();
		}

	}

	/*
	 * Builds the savePaymentToCart request and sends it to the server.
	 */
	public void paymentProcess_fn() {
		// Shown before the request starts; onTaskFinished hides it when the reply arrives.
		DialogClass.showProgressDialog(CardDetailActivity.this);
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "savePaymentToCart");

			JSONObject jsonInnerObject = new JSONObject();
			// The card name and CVV are not part of this request. The quote id from
			// GroupCloneApplication ties the payment to the current cart.
			jsonInnerObject.put("paymentMethod", getIntent().getExtras()
					.getString("paymentcode"));
			// Encoded with URLEncoder because the JSON text is appended to the checkout path after
			// "?params=".
			jsonInnerObject.put("ccNumber", URLEncoder.encode(cardNumberEditText.getText()
					.toString()));
			jsonInnerObject.put("ccExpMonth", URLEncoder.encode(expiryMonthEditText.getText()
					.toString()));
			jsonInnerObject.put("ccExpYear", URLEncoder.encode(expiryYearEditText.getText()
					.toString()));
			jsonInnerObject.put("quoteId",
					GroupCloneApplication.getOrderQuoteId());

			JSONBundleObject.put("data", jsonInnerObject);
			serverRequestPathStr = GroupCloneApplication.checkoutFile + "?"
					+ "params=" + JSONBundleObject;
			LogUtilsClass.i("PaymentMethods Request path",
					GroupCloneApplication.checkoutFile);
			new LoadingTask(CardDetailActivity.this, CardDetailActivity.this)
			.execute(serverRequestPathStr);
		} catch (JSONException e) {
			CommonUtilsClass.catchException(CardDetailActivity.this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(CardDetailActivity.this, e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carddetails_button_placeorder: {
			gotoPlaceOrder_Fn();
		}
		default:
			break;
		}
	}

	/*
	 * Reads the cart totals from the web service response.
	 */

	@Override
	public void onTaskFinished(String response) {
		DialogClass.hideProgressDialog();
		// A null reply or the noInternetConnectivity text closes the screen after a toast, and the
		// typed card details are lost.
		if (response == null) {
			DialogClass.showToast(CardDetailActivity.this, getResources()
					.getString(R.string.erroroccurmsg));
			CardDetailActivity.this.finish();
		} else if (response.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			DialogClass.showToast(CardDetailActivity.this, getResources()
					.getString(R.string.noInternetConnectivity));
			CardDetailActivity.this.finish();
		} else {
			LogUtilsClass.i("server response ", response);
			try {
				JSONObject jsonObjs = new JSONObject(response);
				// Compared with the literal "yes", ignoring case. On error, error_msg is shown and
				// the screen stays open for another attempt.
				if (jsonObjs.getString("error").equalsIgnoreCase("yes")) {
					DialogClass.showToast(CardDetailActivity.this, jsonObjs
							.getString("error_msg").toString());
				} else {
					subTotalStr = jsonObjs.getString("subtotal_with_symbol")
							.toString();
					grandTotalStr = jsonObjs.getString(
							"grand_total_with_symbol").toString();
					shippingAmountStr = jsonObjs.getString(
							"shipping_amount_with_symbol").toString();
					// getInt throws JSONException when the key is missing or not numeric. That
					// skips orderSummeryIntent_fn and leaves this screen open.
					shippingAmountInt = jsonObjs
							.getInt("shipping_amount");
					otherDiscountAmountStr = jsonObjs.getString(
							"discount_amount_with_symbol").toString();
					otherDiscountAmtInt = jsonObjs.getInt("discount_amount");
					orderSummeryIntent_fn();
				}
			} catch (JSONException e) {
				CommonUtilsClass.catchException(CardDetailActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(CardDetailActivity.this, e);
			}
		}

	}

	/*
	 * Re-enables the continue button.
	 */

	@Override
	protected void onResume() {
		super.onResume();
		continueButton.setEnabled(true);

	}

	/*
	 * Lets go of this screen when the static still points at it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cardDetailActivityObject == this)
			cardDetailActivityObject = null;
	}

	/*
	 * Stores the order values and opens the order summary. The card number and CVV go with the
	 * intent only; they are not kept in the preferences.
	 */

	public void orderSummeryIntent_fn() {
		Intent orderSummaryIntent = new Intent(CardDetailActivity.this,
				OrderSummaryActivity.class);

		// The shipping values are written under the discountdisplay and discountint keys, so
		// whatever reads those keys gets the shipping amounts.
		editorObject.putString("dealsubtotal", subTotalStr);
		editorObject.putString("grandtotal", grandTotalStr);
		editorObject.putString("discountdisplay", shippingAmountStr);
		editorObject.putInt("discountint", shippingAmountInt);
		editorObject.putString("otherdiscountdisplay",
				otherDiscountAmountStr);
		editorObject.putInt("otherdiscountint", otherDiscountAmtInt);
		orderSummaryIntent
		.putExtra("cardnumber", cardNumberEditText.getText().toString());
		orderSummaryIntent
		.putExtra("cardcvv", cvvNumberEditText.getText().toString());
		// Clears any card number or CVV left under these keys by an earlier write, so the
		// preference file holds neither after this commit.
		editorObject.remove("cardnumber");
		editorObject.remove("cardcvv");
		editorObject.putString("expirymonth", expiryMonthEditText
				.getText().toString());
		editorObject.putString("expiryyear", expiryYearEditText
				.getText().toString());
		// commit() writes synchronously, so the values are stored before OrderSummaryActivity
		// starts and can read them.
		editorObject.commit();
		startActivity(orderSummaryIntent);
		// Finishing takes this screen off the back stack, so going back from the summary does not
		// return to the card form.
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		CommonUtilsClass.hideMenuOption(menu, false, true, false, false, true,
				false, false, false, false);
		return super.onPrepareOptionsMenu(menu);
	}
}
