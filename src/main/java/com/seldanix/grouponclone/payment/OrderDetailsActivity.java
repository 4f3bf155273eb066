/*
 * Fetches one order from the server and fills a detail screen with it, plus an optional button
 * that opens the coupon list for that order. onCreate builds an orderview request from the orderid
 * extra and runs it on a LoadingTask. The task calls back onTaskFinished, which screens out
 * failures and hands the body to deserializeArray. deserializeArray stores the order's id in
 * orderIdIntentStr, which the redeem button later forwards, so the button only has an id to pass
 * once a response has been parsed.
 */
package com.seldanix.grouponclone.payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderDetailsActivity extends BaseMenuActivity implements LoadingTask.LoadingTaskFinishedListener,View.OnClickListener{

	/*GLOBAL DECLARATION*/
	AQuery aQueryLibObject;
	SharedPreferences sharedPreferenceObject;
	private static final String groupclone = null;
	TextView dealNameTextView,orderTotalTextView,orderStatusTextView,orderDateTextView,
	paymentMethodTextView,orderIdTextView,orderQtyTextView;
	ImageView dealImageImageView,dealStatusImageView;
	Button redeemCouponButton;
	Bundle orderListBundle;
	JSONObject JSONBundleObject,jsonObject;
	String serverRequestPath,orderIdIntentStr;
	Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		setTitle(getResources().getString(R.string.orderdetails));
		
		// Without a network the views are never looked up and no request is made, so the screen
		// keeps its bare layout.
		if(CommonUtilsClass.isNetConnected(OrderDetailsActivity.this)){
			
			//CALLING AQUERY CONSTRUCTOR
			aQueryLibObject = new AQuery(this);
			
			//INITIALIZING SHARED PREFERENCE WITH CONTEXT
			sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE); 
			
			//INITIALIZATION OF LAYOUT COMPONENTS
			dealNameTextView = (TextView) findViewById(R.id.textview_orderdetail_dealname);
			orderTotalTextView = (TextView) findViewById(R.id.textview_orderdetail_ordertotal);
			orderStatusTextView = (TextView) findViewById(R.id.textview_orderdetail_orderstatus);
			orderQtyTextView = (TextView) findViewById(R.id.textview_orderdetails_orderqty); 
			orderDateTextView = (TextView) findViewById(R.id.textview_orderdetail_orderdate);
			orderIdTextView = (TextView) findViewById(R.id.textview_orderdetail_orderid);
			paymentMethodTextView = (TextView) findViewById(R.id.textview_orderdetail_paymentmehtod); 
			dealImageImageView = (ImageView) findViewById(R.id.imageview_orderdetail_dealimage);
			dealStatusImageView = (ImageView) findViewById(R.id.imageview_orderdetail_dealstatus);
			redeemCouponButton = (Button) findViewById(R.id.button_orderdetail_redeemcoupon);
			redeemCouponButton.setOnClickListener(this);

			//RETRIEVING VALUE FROM INTENT
	    	try{
				orderListBundle = getIntent().getExtras();

				// With no extras the request is skipped and every field keeps its layout text.
				if(orderListBundle != null){

					JSONBundleObject = new JSONObject();

					/* SENDING POST VALUE TO FETCH THE ORDER DETAIL */
					JSONBundleObject.put("action","orderview");
					JSONBundleObject.put("orderId", orderListBundle.get("orderid"));
					
					/* SENDING THE FULL REQUEST TO SERVER */
					serverRequestPath = GroupCloneApplication.orderDetailFile + "?params="+ JSONBundleObject;
					LogUtilsClass.i("OrderDetail Request Path", serverRequestPath);
					new LoadingTask(this,this).execute(serverRequestPath);

				}
			}catch (JSONException jsonExeption) {
				CommonUtilsClass.catchException(this, jsonExeption);
			}catch(NullPointerException exception){
				CommonUtilsClass.catchException(this, exception);
	        }catch(Exception exception){
	        	CommonUtilsClass.catchException(this, exception);
			}
		}else{
			CommonUtilsClass.checkInternetAvailable(OrderDetailsActivity.this);
		}
	}
	
	/**
	 * Passes the order id from the last parsed response as the code extra; before any response it
	 * is null.
	 */
	public void listCouponsView_fn(){
		
		Intent couponCodeListIntent=new Intent(this, RedeemCouponListActivity.class);
		couponCodeListIntent.putExtra("code", orderIdIntentStr);
		startActivity(couponCodeListIntent);
		
	}

	public void deserializeArray(String dealDetailResponse){

		// An empty body is ignored; null never reaches here because onTaskFinished handles it
		// first.
		if(!dealDetailResponse.equals("") ){

			try{
				// The cast assumes the body is a JSON object; an array or bare value throws
				// ClassCastException, which the general handler catches.
				jsonObject = (JSONObject) new JSONTokener(dealDetailResponse).nextValue();

				// Each getString throws JSONException on a missing key, so views fill only up to
				// the first absent field. If qty is missing, the name, id, total, status and date
				// are shown, but the status image, coupon button and picture keep their previous
				// state.
				orderIdIntentStr = jsonObject.getString("id");
				dealNameTextView.setText(jsonObject.getString("name"));
				orderIdTextView.setText("#"+jsonObject.getString("increment_id"));
				orderTotalTextView.setText(jsonObject.getString("total"));
				orderStatusTextView.setText(jsonObject.getString("status"));
				orderDateTextView.setText(jsonObject.getString("date"));
				orderQtyTextView.setText(jsonObject.getString("qty"));

				// Any dealstatus other than the not_ach string, compared ignoring case, shows the
				// achieved image.
				if(jsonObject.getString("dealstatus").equalsIgnoreCase(getResources().getString(R.string.not_ach))){
					dealStatusImageView.setImageResource(R.drawable.image_dealnotachived);
				}else{
					dealStatusImageView.setImageResource(R.drawable.image_dealachieved);
				}
				
				// Only the exact value 1 shows the button; INVISIBLE hides it but keeps its space
				// in the layout.
				if(jsonObject.getString("couponCode").equalsIgnoreCase("1")){
					redeemCouponButton.setVisibility(View.VISIBLE);	
				}else{
					redeemCouponButton.setVisibility(View.INVISIBLE);
				}
				

				// AQuery loads the picture at imageurl into the deal image view.
				aQueryLibObject.id(dealImageImageView).image(jsonObject.getString("imageurl"));

			}catch (JSONException e) { 
				CommonUtilsClass.catchException(this, e);
	        }catch(NullPointerException exception){
	        	CommonUtilsClass.catchException(this, exception);
	        }catch(Exception exception){
	        	CommonUtilsClass.catchException(this, exception);
			}
		}

	}

	@Override
	public void onTaskFinished(String orderDetail) {

		DialogClass.hideProgressDialog();

		// A null result, or a result equal to the no-internet string, closes the screen after a
		// toast; anything else is treated as the order JSON.
		if(orderDetail == null){
			DialogClass.showToast(OrderDetailsActivity.this, getResources().getString(R.string.erroroccurmsg));
			finish();
		}else if(orderDetail.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity))){
			DialogClass.showToast(OrderDetailsActivity.this, getResources().getString(R.string.noInternetConnectivity));
			finish();
		}else{
			DialogClass.hideProgressDialog();
			LogUtilsClass.i("OrderDetail Server Response", orderDetail);
			deserializeArray(orderDetail);
		}

	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
			
			case R.id.button_orderdetail_redeemcoupon:
				listCouponsView_fn();
			break;
		}
		
	}
	
	/**
	 * Uses the same menu flags as the confirmation screen except the last argument, which is true
	 * here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		/*
		 * HIDING MENU OPTION BY SENDING THE INPUT AS BOOLEAN FALSE
		 * AND UNHIDING MENU OPTION BY SENDING THE INPUT AS BOOLEAN TRUE (METHOD SENDS THE INPUT TO REST OF THE ACTIVITY) 
		 * @PARAM MENU
		 * @PARAM BOOLEAN VALUE GOES NULL TO CLEAR ALL MENU OPTION, FALSE TO HIDE THE CURRENT MENU OPTION AND TRUE TO CHECK AND UNHIDE THE CURRENT MENU 
		 */
		
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true, false, false, false,true);
		
		return super.onPrepareOptionsMenu(menu);

	}

}
