/*
 * Checkout runs a chain of server requests. Each is sent through sendRequest_fn, and
 * onTaskFinished routes its reply by requestTypeStr. The first onResume loads the customer's
 * addresses, and that reply sets off the checkout methods request once. Taps on the four lists
 * only record choices in CommonUtilsClass, and address taps also in preferences. Continue turns
 * the recorded choices back into list indexes and saves the addresses and shipping method, then
 * either opens the card details screen or saves the payment and opens the order summary. The
 * address and method lists are filled in place and shared with the adapters, and the preferences
 * editor carries totals and choices to the later screens.
 */
package com.seldanix.grouponclone.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.adapter.AddAddressAdapter;
import com.seldanix.grouponclone.adapter.CheckoutMethodAdapter;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout screen opened by the cart. The customer picks a billing address, for a simple product
 * also a shipping address and shipping method, and a payment method. Continue saves the choices
 * on the quote and goes on to the card details or, for other methods, to the order summary. This
 * screen stays open beneath them; they finish it through checkoutAcvityObject.
 */
public class CheckoutActivity extends BaseMenuActivity implements
		LoadingTask.LoadingTaskFinishedListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Holds the latest instance created; each onCreate replaces it, so it always refers to the
	 * newest checkout screen.
	 */
	public static Activity checkoutAcvityObject;
	/**
	 * Set by AddCustomerAddress after an address was saved; onResume then reloads the addresses.
	 */
	public static boolean addNewFlag;

	ListView billingAddressListView, shippingAddressListView,
			shippingMethodListView, paymentMethodListView;
	LinearLayout shippingLinearLayout;
	TextView noAddressTextView;
	Button continueButton;
	AddAddressAdapter billingAddressAdapter, shippingAddressAdapter;
	CheckoutMethodAdapter shippingMethodAdapter, paymentMethodAdapter;

	/**
	 * Request body for the next sendRequest_fn call; each request builder below replaces it with a
	 * new object before sending.
	 */
	JSONObject JSONBundleObject;
	private static final String groupclone = null;
	SharedPreferences sharedPreferenceObject;
	SharedPreferences.Editor editorObject;

	/**
	 * continueCheckout_fn sets the billing, shipping and payment id and code strings just before
	 * saveAddress_fn reads them; requestTypeStr names the request whose reply is awaited.
	 */
	String userid, serverRequestPathStr, requestTypeStr, currencySymbolStr,
			totalStr, productIdStr, productTypeStr, productWeightStr,
			productQuantityStr, dealNameStr, grandTotalStr, subTotalStr,
			dealPriceStr, billingAddressIdStr, shippingAddressIdStr,
			shippingCodeStr, paymentNameStr, paymentCodeStr;
	float creditFloat;
	/**
	 * firstLoadFlag starts true so that the first onResume loads the addresses; onCreate sets
	 * simpleProductFlag from the product type.
	 */
	boolean simpleProductFlag, firstLoadFlag = true;

	/**
	 * Parallel address lists: index i of each list describes the same address, and both address
	 * adapters read these same list objects, so one fill serves billing and shipping.
	 */
	ArrayList<String> firstNameArrayList;
	ArrayList<String> lastNameArrayList;
	ArrayList<String> streetArrayList;
	ArrayList<String> cityArrayList;
	ArrayList<String> stateArrayList;
	ArrayList<String> zipcode;
	ArrayList<String> countryArrayList;
	ArrayList<String> phoneNumberArrayList;
	ArrayList<String> addressIdArrayList;
	/**
	 * The method name and code lists are parallel too; a choice is stored by name, and its code is
	 * the entry at the same index.
	 */
	ArrayList<String> shippingMethodNameArrayList;
	ArrayList<String> shippingMethodCodeArrayList;
	ArrayList<String> paymentMethodNameArrayList;
	ArrayList<String> paymentMethodCodeArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		setTitle(getResources().getString(R.string.checkout));
		checkoutAcvityObject = CheckoutActivity.this;

		firstNameArrayList = new ArrayList<String>();
		lastNameArrayList = new ArrayList<String>();
		streetArrayList = new ArrayList<String>();
		cityArrayList = new ArrayList<String>();
		stateArrayList = new ArrayList<String>();
		zipcode = new ArrayList<String>();
		countryArrayList = new ArrayList<String>();
		phoneNumberArrayList = new ArrayList<String>();
		addressIdArrayList = new ArrayList<String>();
		shippingMethodNameArrayList = new ArrayList<String>();
		shippingMethodCodeArrayList = new ArrayList<String>();
		paymentMethodNameArrayList = new ArrayList<String>();
		paymentMethodCodeArrayList = new ArrayList<String>();

		billingAddressListView = (ListView) findViewById(R.id.checkout_listview_billingaddress);
		shippingAddressListView = (ListView) findViewById(R.id.checkout_listview_shippingaddress);
		shippingMethodListView = (ListView) findViewById(R.id.checkout_listview_shippingmethod);
		paymentMethodListView = (ListView) findViewById(R.id.checkout_listview_paymentmethod);
		shippingLinearLayout = (LinearLayout) findViewById(R.id.checkout_linearlayout_shipping);
		noAddressTextView = (TextView) findViewById(R.id.checkout_textview_noaddress);
		continueButton = (Button) findViewById(R.id.checkout_button_continue);

		// The lists are filled in place later; the adapters only need notifyDataSetChanged.
		billingAddressAdapter = new AddAddressAdapter(this, firstNameArrayList,
				lastNameArrayList, streetArrayList, cityArrayList,
				stateArrayList, zipcode, countryArrayList,
				phoneNumberArrayList, addressIdArrayList, true);
		// Shares every list with billingAddressAdapter; only the final flag differs.
		shippingAddressAdapter = new AddAddressAdapter(this,
				firstNameArrayList, lastNameArrayList, streetArrayList,
				cityArrayList, stateArrayList, zipcode, countryArrayList,
				phoneNumberArrayList, addressIdArrayList, false);
		shippingMethodAdapter = new CheckoutMethodAdapter(this,
				shippingMethodNameArrayList, true);
		paymentMethodAdapter = new CheckoutMethodAdapter(this,
				paymentMethodNameArrayList, false);
		billingAddressListView.setAdapter(billingAddressAdapter);
		shippingAddressListView.setAdapter(shippingAddressAdapter);
		shippingMethodListView.setAdapter(shippingMethodAdapter);
		paymentMethodListView.setAdapter(paymentMethodAdapter);

		try {
			sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
			editorObject = sharedPreferenceObject.edit();
			// With no stored uid, userid is the text "nill", which the later requests send as
			// customerId.
			userid = sharedPreferenceObject.getString("uid", "nill").toString();

			// If the intent carries no extras or no producttype, the exception lands in the catch
			// below and the list and button listeners are never set.
			Bundle checkoutBundle = getIntent().getExtras();
			currencySymbolStr = checkoutBundle.getString("symbol");
			totalStr = checkoutBundle.getString("total");
			productIdStr = checkoutBundle.getString("product_id");
			productTypeStr = checkoutBundle.getString("producttype");
			productWeightStr = checkoutBundle.getString("productweight");
			productQuantityStr = checkoutBundle.getString("product_qty");
			// getFloat gives 0 when no credit was passed.
			creditFloat = checkoutBundle.getFloat("credit");
			dealNameStr = checkoutBundle.getString("dealname");
			grandTotalStr = checkoutBundle.getString("grandtotal");
			subTotalStr = checkoutBundle.getString("dealsubtotal");
			dealPriceStr = checkoutBundle.getString("dealprice");

			// Only a simple product is shipped, so only it shows the shipping lists.
			simpleProductFlag = productTypeStr.equalsIgnoreCase(getResources()
					.getString(R.string.simpletype));
			if (!simpleProductFlag) {
				shippingLinearLayout.setVisibility(View.GONE);
			}

			billingAddressListView.setOnItemClickListener(this);
			shippingAddressListView.setOnItemClickListener(this);
			shippingMethodListView.setOnItemClickListener(this);
			paymentMethodListView.setOnItemClickListener(this);
			continueButton.setOnClickListener(this);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/*
	 * Loads the customer's addresses at the first start and after a new address was saved.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (firstLoadFlag || addNewFlag) {
			// Both flags are cleared before the request, so later resumes do not reload until
			// AddCustomerAddress sets addNewFlag again.
			firstLoadFlag = false;
			addNewFlag = false;
			retriveAddress_fn();
		}
	}

	/*
	 * Sends a request; requestTypeStr tells onTaskFinished which reply comes back.
	 */
	public void sendRequest_fn(String requestTypeArg, String fileArg) {
		// onTaskFinished hides the dialog again as its first step, whatever the reply.
		DialogClass.showProgressDialog(this);
		// Only one request may be outstanding: a reply is routed by the value stored here when it
		// arrives, so a second request sent before the first reply would route both replies by the
		// later type.
		requestTypeStr = requestTypeArg;
		// The JSON text of JSONBundleObject is appended as it stands after "?params=", e.g.
		// {"action":"retriveCustomerAddress","customerId":"42"} for the address request.
		serverRequestPathStr = fileArg + "?params=" + JSONBundleObject;
		LogUtilsClass.i("Checkout Request path", serverRequestPathStr);
		new LoadingTask(this, CheckoutActivity.this)
				.execute(serverRequestPathStr);
	}

	/**
	 * Asks the customer request file for this customer's addresses; the reply goes to
	 * deserializeArray.
	 */
	public void retriveAddress_fn() {
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "retriveCustomerAddress");
			JSONBundleObject.put("customerId", userid);
			sendRequest_fn("address", GroupCloneApplication.customerRequestFile);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/**
	 * Asks for the shipping and payment methods of the current order quote; the reply goes to
	 * deserializeMethods_fn.
	 */
	public void getCheckoutMethods_fn() {
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "getCheckoutMethods");
			JSONObject jsonInnerObject = new JSONObject();
			jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());
			JSONBundleObject.put("data", jsonInnerObject);
			sendRequest_fn("methods", GroupCloneApplication.checkoutFile);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/*
	 * Saves the chosen addresses and shipping method on the quote.
	 */
	public void saveAddress_fn() {
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "saveAddressToCart");
			JSONObject jsonInnerObject = new JSONObject();
			jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());
			jsonInnerObject.put("customerId", userid);
			jsonInnerObject.put("billingAddressId", billingAddressIdStr);
			// A product that is not shipped sends only the billing address.
			if (simpleProductFlag) {
				jsonInnerObject.put("shippingAddressId", shippingAddressIdStr);
				jsonInnerObject.put("shippingMethod", shippingCodeStr);
			}
			JSONBundleObject.put("data", jsonInnerObject);
			sendRequest_fn("saveaddress", GroupCloneApplication.checkoutFile);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/*
	 * Saves a payment method that needs no card on the quote.
	 */
	public void savePayment_fn() {
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "savePaymentToCart");
			JSONObject jsonInnerObject = new JSONObject();
			jsonInnerObject.put("paymentMethod", paymentCodeStr);
			jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());
			JSONBundleObject.put("data", jsonInnerObject);
			sendRequest_fn("savepayment", GroupCloneApplication.checkoutFile);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	@Override
	public void onTaskFinished(String result) {
		DialogClass.hideProgressDialog();
		// A null result counts as a failed request, and the screen closes with an error message.
		if (result == null) {
			DialogClass.showToast(CheckoutActivity.this, getResources()
					.getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			// The no-internet text arriving in place of a reply also closes the screen.
			DialogClass.showToast(CheckoutActivity.this, getResources()
					.getString(R.string.noInternetConnectivity));
			finish();
		} else {
			LogUtilsClass.i("server Response", result);
			try {
				if (requestTypeStr.equalsIgnoreCase("address")) {
					deserializeArray(result);
				} else if (requestTypeStr.equalsIgnoreCase("methods")) {
					deserializeMethods_fn(result);
				} else if (requestTypeStr.equalsIgnoreCase("saveaddress")) {
					saveAddressResult_fn(result);
				} else {
					// Any other type, in practice "savepayment", goes here.
					savePaymentResult_fn(result);
				}
			} catch (JSONException e) {
				CommonUtilsClass.catchException(this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(this, e);
			}
		}
	}

	/*
	 * Reads the retriveCustomerAddress reply into the address lists, then loads the methods once.
	 */
	public void deserializeArray(String serializedArray) throws JSONException {
		JSONObject object = new JSONObject(serializedArray);
		JSONArray jsonArrayObject = object.getJSONArray("value");
		// When count is 0 the array is not read, so the lists stay empty and the no-address text
		// shows.
		int countInt = object.getInt("count");
		// Clearing before refilling keeps a reload after a new address from duplicating rows.
		firstNameArrayList.clear();
		lastNameArrayList.clear();
		streetArrayList.clear();
		cityArrayList.clear();
		stateArrayList.clear();
		zipcode.clear();
		countryArrayList.clear();
		phoneNumberArrayList.clear();
		addressIdArrayList.clear();
		if (countInt != 0) {
			for (int i = 0; i < jsonArrayObject.length(); i++) {
				JSONObject jsonInnerObject = jsonArrayObject.getJSONObject(i);
				firstNameArrayList.add(jsonInnerObject.getString("firstname"));
				lastNameArrayList.add(jsonInnerObject.getString("lastname"));
				streetArrayList.add(jsonInnerObject.getString("street"));
				cityArrayList.add(jsonInnerObject.getString("city"));
				phoneNumberArrayList.add(jsonInnerObject.getString("telephone"));
				countryArrayList.add(jsonInnerObject.getString("countryid"));
				zipcode.add(jsonInnerObject.getString("postalcode"));
				stateArrayList.add(jsonInnerObject.getString("region"));
				addressIdArrayList.add(jsonInnerObject.getString("id"));
			}
		}
		noAddressTextView.setVisibility(countInt != 0 ? View.GONE : View.VISIBLE);
		billingAddressAdapter.notifyDataSetChanged();
		shippingAddressAdapter.notifyDataSetChanged();

		// Methods are requested once: a reload after a new address finds the payment list filled
		// and skips the request. If the server sent no payment methods, every address reload asks
		// again.
		if (paymentMethodNameArrayList.isEmpty()) {
			getCheckoutMethods_fn();
		}
	}

	/*
	 * Reads the getCheckoutMethods reply into parallel name and code lists.
	 */
	public void deserializeMethods_fn(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		// getJSONArray throws if "shipping" or "payment" is missing, even for a product that is
		// not shipped; onTaskFinished catches the exception and the lists stay as they were.
		readMethods_fn(object.getJSONArray("shipping"),
				shippingMethodNameArrayList, shippingMethodCodeArrayList);
		readMethods_fn(object.getJSONArray("payment"),
				paymentMethodNameArrayList, paymentMethodCodeArrayList);
		shippingMethodAdapter.notifyDataSetChanged();
		paymentMethodAdapter.notifyDataSetChanged();
	}

	public void readMethods_fn(JSONArray jsonArrayObject,
			ArrayList<String> nameArrayList, ArrayList<String> codeArrayList)
			throws JSONException {
		// Clearing first makes a repeated reply replace the entries rather than add to them.
		nameArrayList.clear();
		codeArrayList.clear();
		for (int i = 0; i < jsonArrayObject.length(); i++) {
			JSONObject jsonInnerObject = jsonArrayObject.getJSONObject(i);
			nameArrayList.add(jsonInnerObject.getString("name"));
			codeArrayList.add(jsonInnerObject.getString("code"));
		}
	}

	/*
	 * Stores what the order summary reads, then goes on to the card details or saves the payment.
	 */
	public void saveAddressResult_fn(String result) throws JSONException {
		JSONObject jsonObjs = new JSONObject(result);
		// Only an error value of "no", in any case, counts as success; anything else shows the
		// server's msg and stays on this screen.
		if (jsonObjs.getString("error").equalsIgnoreCase("no")) {
			String shippingRateStr = jsonObjs
					.getString("shipping_amount_with_symbol");
			editorObject.putString("currencysymbol", currencySymbolStr);
			editorObject.putString("dealname", dealNameStr);
			editorObject.putString("orderquantity", productQuantityStr);
			editorObject.putString("dealprice", dealPriceStr);
			editorObject.putString("producttype", productTypeStr);
			editorObject.putString("paymenttype", paymentCodeStr);
			// null for a product that is not shipped, which removes the key.
			editorObject.putString("shippingcode", shippingCodeStr);
			editorObject.putString("shippingrate", shippingRateStr);
			editorObject.commit();

			// ccsave and authorizenet need card data, so they go to CardDetailActivity, which
			// carries on the chain; other codes are saved here through savePayment_fn.
			if (paymentCodeStr.equalsIgnoreCase("ccsave")
					|| paymentCodeStr.equalsIgnoreCase("authorizenet")) {
				Intent cardDetailIntent = new Intent(CheckoutActivity.this,
						CardDetailActivity.class);
				cardDetailIntent.putExtra("paymentname", paymentNameStr);
				cardDetailIntent.putExtra("paymentcode", paymentCodeStr);
				startActivity(cardDetailIntent);
			} else {
				savePayment_fn();
			}
		} else {
			DialogClass.showToast(CheckoutActivity.this,
					jsonObjs.getString("msg"));
		}
	}

	/*
	 * Stores the cart totals as CardDetailActivity does and opens the order summary.
	 */
	public void savePaymentResult_fn(String result) throws JSONException {
		JSONObject jsonObjs = new JSONObject(result);
		// Unlike the address reply, any error value other than "yes" counts as success.
		if (jsonObjs.getString("error").equalsIgnoreCase("yes")) {
			DialogClass.showToast(CheckoutActivity.this,
					jsonObjs.getString("error_msg"));
		} else {
			String subTotalReplyStr = jsonObjs.getString("subtotal_with_symbol");
			String grandTotalReplyStr = jsonObjs
					.getString("grand_total_with_symbol");
			String shippingAmountStr = jsonObjs
					.getString("shipping_amount_with_symbol");
			// getInt throws JSONException when an amount is missing or not a number;
			// onTaskFinished catches it, and no screen opens.
			int shippingAmountInt = jsonObjs.getInt("shipping_amount");
			String discountAmountStr = jsonObjs
					.getString("discount_amount_with_symbol");
			int discountAmountInt = jsonObjs.getInt("discount_amount");

			editorObject.putString("dealsubtotal", subTotalReplyStr);
			editorObject.putString("grandtotal", grandTotalReplyStr);
			editorObject.putString("discountdisplay", shippingAmountStr);
			editorObject.putInt("discountint", shippingAmountInt);
			editorObject.putString("otherdiscountdisplay", discountAmountStr);
			editorObject.putInt("otherdiscountint", discountAmountInt);
			editorObject.commit();
			startActivity(new Intent(CheckoutActivity.this,
					OrderSummaryActivity.class));
		}
	}

	/*
	 * Stores the tapped address id or method name and marks it in its list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Address rows store the address id, both in CommonUtilsClass and in preferences; method
		// rows store the method name, which continueCheckout_fn maps back to a code.
		switch (parent.getId()) {
		case R.id.checkout_listview_billingaddress:
			CommonUtilsClass.setbillingposition(addressIdArrayList.get(position));
			editorObject.putString("billingAddressId", addressIdArrayList.get(position));
			editorObject.commit();
			// Redrawing lets the adapter mark the newly chosen row.
			billingAddressAdapter.notifyDataSetChanged();
			break;
		case R.id.checkout_listview_shippingaddress:
			CommonUtilsClass.setshippingposition(addressIdArrayList.get(position));
			editorObject.putString("shippingAddressId", addressIdArrayList.get(position));
			editorObject.commit();
			shippingAddressAdapter.notifyDataSetChanged();
			break;
		case R.id.checkout_listview_shippingmethod:
			CommonUtilsClass.setshippingMethodposition(shippingMethodNameArrayList
					.get(position));
			shippingMethodAdapter.notifyDataSetChanged();
			break;
		case R.id.checkout_listview_paymentmethod:
			CommonUtilsClass.setPaymentMethodposition(paymentMethodNameArrayList
					.get(position));
			paymentMethodAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/*
	 * Index of the stored choice in the list, or -1 when nothing (null or "null") or a value not in
	 * the list is stored. Compared ignoring case, as the adapters mark it.
	 */
	public int findChoice_fn(ArrayList<String> listArg, String choiceStr) {
		// A choice saved on an earlier visit may name an address or method that is no longer
		// listed, which also gives -1.
		if (choiceStr != null && !choiceStr.equalsIgnoreCase("null")) {
			for (int i = 0; i < listArg.size(); i++) {
				// The first match wins, so if two methods share a name, the first one's code is
				// used.
				if (listArg.get(i).equalsIgnoreCase(choiceStr)) {
					return i;
				}
			}
		}
		return -1;
	}

	/*
	 * Refuses while a shown choice is missing, else saves the addresses.
	 */
	public void continueCheckout_fn() {
		// Example: with addressIdArrayList ["12", "15"] and stored billing choice "15", the index
		// is 1, so billingAddressIdStr becomes "15".
		int billingIndexInt = findChoice_fn(addressIdArrayList,
				CommonUtilsClass.retrivebillingposition());
		int paymentIndexInt = findChoice_fn(paymentMethodNameArrayList,
				CommonUtilsClass.retrivePaymentMethodposition());
		// These start at 0, not -1, so for a product that is not shipped the unused shipping
		// choices pass the check below.
		int shippingIndexInt = 0, shippingMethodIndexInt = 0;
		if (simpleProductFlag) {
			shippingIndexInt = findChoice_fn(addressIdArrayList,
					CommonUtilsClass.retriveshippingposition());
			shippingMethodIndexInt = findChoice_fn(shippingMethodNameArrayList,
					CommonUtilsClass.retriveshippingMethodposition());
		}
		if (billingIndexInt < 0 || paymentIndexInt < 0 || shippingIndexInt < 0
				|| shippingMethodIndexInt < 0) {
			DialogClass.showToast(CheckoutActivity.this, getResources()
					.getString(R.string.checkout_choosemsg));
		} else {
			billingAddressIdStr = addressIdArrayList.get(billingIndexInt);
			paymentNameStr = paymentMethodNameArrayList.get(paymentIndexInt);
			paymentCodeStr = paymentMethodCodeArrayList.get(paymentIndexInt);
			// Cleared so that a value from an earlier Continue is not sent or stored for a product
			// that is not shipped.
			shippingAddressIdStr = null;
			shippingCodeStr = null;
			if (simpleProductFlag) {
				shippingAddressIdStr = addressIdArrayList.get(shippingIndexInt);
				shippingCodeStr = shippingMethodCodeArrayList
						.get(shippingMethodIndexInt);
			}
			// The reply, handled in saveAddressResult_fn, decides the next step.
			saveAddress_fn();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkout_button_continue:
			continueCheckout_fn();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true,
				false, false, true, false);
		return super.onPrepareOptionsMenu(menu);
	}
}
