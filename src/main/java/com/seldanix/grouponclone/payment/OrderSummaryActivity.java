/*
 * Shows the pending order read from shared preferences and, when the user places it, sends a
 * placeOrder request and routes to the next screen. onCreate fills the totals and the optional
 * discount and shipping rows, and caches paymentTypeStr and the card fields. paymentProcess_fn
 * builds the request from those fields plus the quote and gift message ids held by
 * GroupCloneApplication, then runs it on a LoadingTask. onTaskFinished parses the reply and calls
 * showOrder, which opens either the confirmation screen or the PayPal screen. The instance is
 * published in a static field so later screens can close it.
 */
package com.seldanix.grouponclone.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class OrderSummaryActivity extends BaseMenuActivity implements LoadingTask.LoadingTaskFinishedListener{

	/*GLOBAL DECLARATION*/
	TextView shippingMethodTextView,subtotalTextView,grandTotalTextView,priceTextView,
	productNameTextView,quantityTextView,shippingRateTextView,subtotalFinalTextView,refferalDiscountTextView;
	JSONObject JSONBundleObject;
	/**
	 * Name of the preferences file that every value on this screen is read from.
	 */
	private static final String groupclone = null;
	SharedPreferences sharedPreferenceObject;
	LinearLayout shippingRateLinearLayout,refferalLinearLayout;
	View shippingRateView,refferalView;
	String currencysymbolStr,serverRequestPathStr,quoteIdStr,paymentTypeStr,productTypeStr,
	shippingRateStr,cardNumberStr,cardcvvNumberStr,cardExpiryMonthStr,cardExpiryYearStr,cardNameStr;
	Button backButton;
	/**
	 * Set in onCreate and never cleared here; OrderConfirmationActivity calls finish() on it.
	 */
	public static Activity ordersummaryActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersummary);
		setTitle(getResources().getString(R.string.ordersummary));
		// Stored before the network check, so the reference exists even when the screen shows
		// nothing.
		ordersummaryActivity = this;
		
		/*CONDITION FOR NETWORK IS AVAILABE OR NOT*/
		if(CommonUtilsClass.isNetConnected(OrderSummaryActivity.this)){ 
			
			/*INITIALIZING SHARED PREFERENCE WITH CONTEXT*/
			sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE); 
			
			/*INITIALIZATION FOR LAYOUT COMPONENTS*/
			productNameTextView = (TextView) findViewById(R.id.ordersummery_textview_productname);
			quantityTextView = (TextView) findViewById(R.id.ordersummery_textview_productqty);
			priceTextView = (TextView) findViewById(R.id.ordersummery_textview_productprice);
			subtotalTextView = (TextView) findViewById(R.id.ordersummery_textview_subtotal);
			subtotalFinalTextView = (TextView) findViewById(R.id.ordersummery_textview_finalsubtotal);
			grandTotalTextView = (TextView) findViewById(R.id.ordersummery_textview_grandtotal);
			shippingMethodTextView = (TextView) findViewById(R.id.ordersummary_textview_shippingmethod);
			refferalDiscountTextView = (TextView) findViewById(R.id.ordersummery_textview_refferaldiscount);
			refferalLinearLayout = (LinearLayout) findViewById(R.id.ordersummery_linearlayout_referfriend);
			refferalView = findViewById(R.id.ordersummary_view_referralview);

			try {

				sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);

				/*FETCHING VALUE FROM SHARED PREFERENCE AND SETTING VALUE TO EACH COMPONENT*/
				currencysymbolStr = sharedPreferenceObject.getString("currencysymbol", "nill").toString();
				shippingRateTextView = (TextView) findViewById(R.id.ordersummery_textview_shippingrate);
				shippingRateLinearLayout = (LinearLayout) findViewById(R.id.ordersummery_linearlayout_shippingrate);
				shippingRateView = findViewById(R.id.ordersummary_view_shippingrate);
				productNameTextView.setText(sharedPreferenceObject.getString("dealname", "nill").toString());	
				quantityTextView.setText(sharedPreferenceObject.getString("orderquantity", "nill").toString());
				priceTextView.setText(sharedPreferenceObject.getString("dealprice", "nill").toString());
				subtotalTextView.setText(sharedPreferenceObject.getString("dealsubtotal", "nill").toString());
				subtotalFinalTextView.setText(sharedPreferenceObject.getString("dealsubtotal", "nill").toString());
				grandTotalTextView.setText(sharedPreferenceObject.getString("grandtotal", "nill").toString());

				int discountamount = sharedPreferenceObject.getInt("otherdiscountint", 0);

				// Only the int discount decides whether the row is visible. The text comes from a
				// separate display key with a minus sign in front, so a stored display value of
				// 5.00 appears as -5.00.
				if(discountamount != 0){ 
					refferalLinearLayout.setVisibility(View.VISIBLE);
					refferalView.setVisibility(View.VISIBLE);
					refferalDiscountTextView.setText("-"+sharedPreferenceObject.getString("otherdiscountdisplay", "nill").toString());
				}else{
					refferalLinearLayout.setVisibility(View.GONE);
					refferalView.setVisibility(View.GONE);
				}

				paymentTypeStr =sharedPreferenceObject.getString("paymenttype", "nill").toString();

				/*RETRIEVING CARD VALUES IF PAYMENT TYPE IS EQUAL TO CCSAVE OR AUTHORIZE (NUMBER AND CVV FROM THE INTENT, EXPIRY FROM SHARED PREFERENCE)*/
				if(paymentTypeStr.equalsIgnoreCase("ccsave") || paymentTypeStr.equalsIgnoreCase("authorizenet")){
					cardNumberStr = getIntent().getStringExtra("cardnumber");
					cardcvvNumberStr = getIntent().getStringExtra("cardcvv");
					cardExpiryMonthStr = sharedPreferenceObject.getString("expirymonth", "nill").toString();
					cardExpiryYearStr = sharedPreferenceObject.getString("expiryyear", "nill").toString();
				}

				/*RETRIEVING VALUE FROM SHARED PREFERENCE WITH KEY VALUE WAS PRODUCTTYPE*/
				productTypeStr = sharedPreferenceObject.getString("producttype", "nill").toString();

				/*CONDITION IF PRODUCT TYPE IS EQUAL TO SIMPLE*/
				if(productTypeStr.equalsIgnoreCase(getResources().getString(R.string.simpletype))){ 

					shippingRateStr = sharedPreferenceObject.getString("shippingrate", "nill").toString();
					shippingRateLinearLayout.setVisibility(View.VISIBLE);
					shippingRateView.setVisibility(View.VISIBLE);
					shippingRateTextView.setText(sharedPreferenceObject.getString("discountdisplay", "nill").toString());

					/*CONDITION IF SHIPPING METHOD CODE IS EQUAL TO FLAT RATE CODE*/
					if(sharedPreferenceObject.getString("shippingcode", "nill").equalsIgnoreCase(getResources().getString(R.string.flatratecode))){
						shippingMethodTextView.setText(getResources().getString(R.string.shippingflatrate));
					 }else if(sharedPreferenceObject.getString("shippingcode", "nill").toString().equalsIgnoreCase(getResources().getString(R.string.freeshippingcode))){
						 shippingMethodTextView.setText(getResources().getString(R.string.freeshipping));
					 }
				}
			}catch (Exception e) {
				CommonUtilsClass.catchException(this, e);
			}
		}else{
			CommonUtilsClass.checkInternetAvailable(OrderSummaryActivity.this);
		}
	}
	
	/*METHOD FOR PAYMENT PROCESS*/
	public void paymentProcess_fn(){
		
		// The dialog is hidden in onTaskFinished once the request returns.
		DialogClass.showProgressDialog(OrderSummaryActivity.this);

		try {
			
			/*CONDITION WHICH IS TRUE WHEN PAYMENT TYPE EQUAL TO CCSAVE OR AUTHORIZENET*/
			if(paymentTypeStr.equalsIgnoreCase("ccsave") || paymentTypeStr.equalsIgnoreCase("authorizenet")){

				/*CREATING AN OBJECT*/
				JSONBundleObject = new JSONObject();

				/*SENDING POST VALUE TO PLACE THE ORDER*/
				JSONBundleObject.put("action","placeOrder");

				/*CREATING INNER JSON OBJECT FOR PAYMENT TYPE*/
				JSONObject jsonInnerObject = new JSONObject();

				/*SENDING PAYMENT METHOD*/
				jsonInnerObject.put("paymentMethod", paymentTypeStr);

				/*SENDING QUOTE ID FOR PLACE ORDER*/
				jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());

				/*SENDING CARD NUMBER*/
				jsonInnerObject.put("ccNumber", URLEncoder.encode(cardNumberStr));

				/*SENDING EXPIRY MONTH*/
				jsonInnerObject.put("ccExpMonth", URLEncoder.encode(cardExpiryMonthStr));

				/*SENDING EXPIRY YEAR*/
				jsonInnerObject.put("ccExpYear", URLEncoder.encode(cardExpiryYearStr));

				/*CONDITION FOR GIFT MESSAGE ID NULL OR NOT*/
				if(GroupCloneApplication.getGiftMessageId() == null){ 

					/*SENDING GIFT MESSAGE ID AS 0*/
					jsonInnerObject.put("giftMessageId", "0");	
				}else{
					/*SENDING GIFTMESSAGEID*/
					jsonInnerObject.put("giftMessageId", GroupCloneApplication.getGiftMessageId());	
				}

				/*SENDING REQUEST TO SERVER*/
				JSONBundleObject.put("data", jsonInnerObject);
				// The data object is nested under the outer action key, giving a params value of
				// the form {action, data:{paymentMethod, quoteId, card fields, giftMessageId}}.
				serverRequestPathStr=GroupCloneApplication.checkoutFile+"?params="+JSONBundleObject;
				/*THE REQUEST PATH CARRIES CARD DETAILS, SO ONLY THE ENDPOINT IS LOGGED*/
				LogUtilsClass.i("PaymentMethods Request path", GroupCloneApplication.checkoutFile);
				new LoadingTask(this,this).execute(serverRequestPathStr);
				
			}else{
				
				/*CREATING AN OBJECT*/
				JSONBundleObject = new JSONObject();

				/*SENDING POST VALUE TO PLACE THE ORDER*/
				JSONBundleObject.put("action","placeOrder");

				/*CREATING INNER JSON OBJECT FOR PAYMENT TYPE*/
				JSONObject jsonInnerObject = new JSONObject();

				/*SENDING PAYMENT TYPE*/
				jsonInnerObject.put("paymentMethod", paymentTypeStr);

				/*SENDING QUOTE ID FOR PLACE ORDER*/
				jsonInnerObject.put("quoteId", GroupCloneApplication.getOrderQuoteId());

				/*CONDITION FOR GIFT MESSAGE ID NULL OR NOT*/
				if(GroupCloneApplication.getGiftMessageId() == null){

					/*SENDING GIFT MESSAGE ID AS 0*/
					jsonInnerObject.put("giftMessageId", "0");	
				}else{
					/*SENDING GIFTMESSAGEID*/
					jsonInnerObject.put("giftMessageId", GroupCloneApplication.getGiftMessageId());	
				}

				/*SENDING REQUEST TO SERVER*/
				JSONBundleObject.put("data", jsonInnerObject);
				// Same request as the card branch without the three card fields; here the full
				// path is logged because it carries none of them.
				serverRequestPathStr=GroupCloneApplication.checkoutFile+"?params="+JSONBundleObject;
				LogUtilsClass.i("PaymentMethods Request path", serverRequestPathStr);
				new LoadingTask(this,this).execute(serverRequestPathStr);
			}
			
			/*EXCEPTION HANDLING FOR CATCH EXCEPTION*/
		}catch (JSONException jsonExeption) {
			CommonUtilsClass.catchException(this, jsonExeption);
		}catch(NullPointerException exception){
			CommonUtilsClass.catchException(this, exception);
        }catch(Exception exception){
        	CommonUtilsClass.catchException(this, exception);
		}
	}
	
	/**
	 * Called with the reply's orderId and its transactionId, which arrives here as incrementIdStr.
	 * Check/money order and the two card types go to the confirmation screen. Every other payment
	 * type goes to PaypalActivity with both ids.
	 */
	public void showOrder(String orderId,String incrementIdStr){ 

		/*CONDITION FOR PAYMENT TYPE EQUAL TO CHECK MONEY ORDER, CCSAVE OR AUTHORIZENET*/
		if(paymentTypeStr.equalsIgnoreCase("checkmo") || paymentTypeStr.equalsIgnoreCase("ccsave")
			|| paymentTypeStr.equalsIgnoreCase("authorizenet")){
			
			Intent orderconfirmIntent = new Intent(OrderSummaryActivity.this,OrderConfirmationActivity.class);
			orderconfirmIntent.putExtra("incrementid", incrementIdStr);
			startActivity(orderconfirmIntent);
			// Only this screen closes here; the checkout screen stays open until the confirmation
			// screen's continue button finishes it.
			finish();
		}else{
			
			Intent paypalIntent = new Intent(OrderSummaryActivity.this,PaypalActivity.class);
			paypalIntent.putExtra("increment_id", incrementIdStr);
			paypalIntent.putExtra("order_id", orderId);
			startActivity(paypalIntent);
			
			// Only the card screen reference is checked for null; the checkout and cart references
			// are called directly, so those screens must have set them.
			if (CardDetailActivity.cardDetailActivityObject != null)
				CardDetailActivity.cardDetailActivityObject.finish();
			CheckoutActivity.checkoutAcvityObject.finish();
			CartActivity.cartActivityObject.finish();
			
			finish();
		}
	}

	@Override
	public void onTaskFinished(String placeOrderResponse) {
		
		DialogClass.hideProgressDialog();

		/*CONDITION FOR SERVER RESPONSE STRING IS NULL*/
		if(placeOrderResponse == null){
			DialogClass.showToast(OrderSummaryActivity.this, getResources().getString(R.string.erroroccurmsg));
			finish();
		}else if(placeOrderResponse.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity))){
			DialogClass.showToast(OrderSummaryActivity.this, getResources().getString(R.string.noInternetConnectivity));
			finish();
		}else{
			LogUtilsClass.i("order detail", placeOrderResponse);

			try {
				JSONObject jsonObjs = new JSONObject(placeOrderResponse);

				// Success needs error equal to no, ignoring case; a missing error key throws
				// JSONException. If error is no but there is no orderId key, nothing happens and
				// the screen stays open. Example:
				// {"error":"no","orderId":"57","transactionId":"100057"} with checkmo opens the
				// confirmation screen showing 100057.
				if(jsonObjs.getString("error").toString().equalsIgnoreCase("no")){
					if(jsonObjs.has("orderId")){
						showOrder(jsonObjs.getString("orderId"),jsonObjs.getString("transactionId"));
					}
				}else{
					// Any other error value shows the server's msg text and closes the summary.
					DialogClass.showToast(OrderSummaryActivity.this, jsonObjs.getString("msg").toString());
					finish();
				}
			}catch (JSONException e) {
				CommonUtilsClass.catchException(this, e);
            }catch(Exception exception){
            	CommonUtilsClass.catchException(this, exception);
    		}
		}
	}

	/*ON CLICK LISTENER FOR PLACE ORDER*/
	public void placeorder(View placeorderView){
		// The public void name(View) signature is the form a layout android:onClick attribute
		// needs; the view argument is not used.
		paymentProcess_fn();
	}
	
	/**
	 * Uses the same menu flags as the confirmation screen except the fourth argument, which is
	 * false here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		/*
		 * HIDING MENU OPTION BY SENDING THE INPUT AS BOOLEAN FALSE
		 * AND UNHIDING MENU OPTION BY SENDING THE INPUT AS BOOLEAN TRUE (METHOD SENDS THE INPUT TO REST OF THE ACTIVITY) 
		 * @PARAM MENU
		 * @PARAM BOOLEAN VALUE GOES NULL TO CLEAR ALL MENU OPTION, FALSE TO HIDE THE CURRENT MENU OPTION AND TRUE TO CHECK AND UNHIDE THE CURRENT MENU 
		 */
		
		CommonUtilsClass.hideMenuOption(menu, false, true, false, false, true, false, false, false,false);
		
		return super.onPrepareOptionsMenu(menu);

	}
}
