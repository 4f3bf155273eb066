/*
 * Shows one deal. onCreate sends a dealdetails request for the deal id passed in the intent, and
 * LoadingTask hands the response text to onTaskFinished. deserializeArray parses that text into
 * the price, discount, bought-count and sold-out views, then loadDealImage_fn fetches the image
 * and the description page. A repeating task on the shared static timer counts down the seconds
 * left and posts each tick back through a Handler. The buy button goes through gotoCart to the
 * options screen, the cart or the account screen, depending on whether the deal has options and
 * whether a user id is stored.
 */
package com.seldanix.grouponclone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.seldanix.grouponclone.payment.CartActivity;
import com.seldanix.grouponclone.useraccount.UserAccountActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is its own loading callback and click listener, so it is passed to LoadingTask as
 * both the context and the listener.
 */
public class DealDetailsActivity extends BaseMenuActivity implements LoadingTask.LoadingTaskFinishedListener, View.OnClickListener {
	
	AQuery aQueryObject;					//	For using Library AQuery
	JSONObject jsonObject;					//	The Whole JSON Response from the Request File
	/**
	 * Each onCreate sets this to the new instance, so it always refers to the screen opened last.
	 */
	public static Activity dealDetailActivityObject;
	/**
	 * Static and shared by every instance: each successful parse overwrites its name, link,
	 * description, picture and producturl entries and resets message to an empty string.
	 */
	public static final Bundle paramsBundle = new Bundle();
	
	TextView dealNameTextView,timeLeftTextView,dealSpecialPriceTextView,dealDiscountTextView,dealBoughtCountTextView,realPriceTextView,dealSubNameTextView,
			 lefttobuyTextView,realPriceBoxTextView,dealdetailTitleTextView,savingsTextView;
	
	String serverRequestPath,dealIdIntentStr,dealRealPriceStr,specialPriceStr,priceWithSymbol,multiOptionStr, 
			dealImageUrlStr,dealNameIntentStr,specialPriceWithSymbol,productTypeIntentStr,productWeightIntentStr,currentDealIdIntentStr;
	
	//	All Layout Objects
	Typeface typeFaceObject;		
	ImageView dealImageView;
	WebView dealDescription_WebView;
	Button backButton,buynowButton;
	
	private static final String groupclone = null;
	SharedPreferences sharedPreferenceObject;
	
	JSONArray jsonArray;
	/**
	 * Becomes 1 once the countdown task has run, and after that deserializeArray schedules no
	 * second task. The task sets it back to 0 when it cancels itself.
	 */
	int timeFlagInt = 0;
	JSONObject JSONBundleObject;
	/**
	 * Seconds left on the deal. It is set from the response and lowered by one on each tick in
	 * dealtimeResults.
	 */
	long timeDifferSecondLong = 0;
	/**
	 * One timer serves all instances: each screen cancels only its own task, never the timer
	 * itself.
	 */
	public static Timer timer = new Timer();
	UpdateTimeTask updateTimeTaskObject;	//	This screen's countdown task on the shared timer
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealdetail);
		
		// gotoCart reads the uid key from these preferences to decide whether a user is logged in.
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		dealDetailActivityObject=this;
		typeFaceObject=Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
		aQueryObject = new AQuery(this);
		dealNameTextView = (TextView) findViewById(R.id.textview_dealdetail_dealname);
		timeLeftTextView = (TextView) findViewById(R.id.textview_dealdeatail_timeleft);
		realPriceTextView = (TextView) findViewById(R.id.textview_dealdetail_realprice);
		realPriceBoxTextView = (TextView) findViewById(R.id.textview_dealdetail_box_realPrice);
		dealSpecialPriceTextView = (TextView) findViewById(R.id.textview_dealdetail_specialprice);
		dealDiscountTextView = (TextView) findViewById(R.id.textview_dealdetail_box_dealdiscount);
		dealBoughtCountTextView = (TextView) findViewById(R.id.textview_dealdetail_boughtcount);
		savingsTextView = (TextView) findViewById(R.id.textview_dealdetail_box_dealsaving);
		dealSubNameTextView = (TextView) findViewById(R.id.textview_dealdetail_dealsubname);
		lefttobuyTextView = (TextView) findViewById(R.id.textview_dealdetail_staticleft);
		
		dealImageView = (ImageView) findViewById(R.id.imageview_dealdetail_dealimage);
		dealDescription_WebView = (WebView) findViewById(R.id.webview_dealdetail_dealdescription);
		
		buynowButton = (Button) findViewById(R.id.buttonview_dealdetail_buynow);
		buynowButton.setOnClickListener(this);
		
		// Adds the strike-through flag to the existing paint flags, so the original price shows
		// crossed out beside the special price.
		realPriceTextView.setPaintFlags(realPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		setLayoutFont(typeFaceObject, dealNameTextView, dealNameTextView, dealSpecialPriceTextView, savingsTextView, dealDiscountTextView,
				timeLeftTextView, dealBoughtCountTextView, realPriceTextView, dealSubNameTextView);
		
		dealDescription_WebView.setAnimationCacheEnabled(false);
		WebSettings webSettings = dealDescription_WebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// With no connection nothing is requested: a toast is shown and the screen closes at once.
		if(CommonUtilsClass.isNetConnected(DealDetailsActivity.this)){
			try {
				dealIdIntentStr = getIntent().getStringExtra("dealid");
				setTitle(AllDealsActivity.currentCityNameStr);
				DialogClass.showProgressDialog(DealDetailsActivity.this);
				
				/* Request parameters are sent to the server as a JSON object in the URL */
				JSONBundleObject = new JSONObject();
				JSONBundleObject.put("action", "dealdetails");
				JSONBundleObject.put("productid", dealIdIntentStr);  
				JSONBundleObject.put("city", AllDealsActivity.currentCityIdStr);
									
				// The JSON string is appended as it is, giving for example
				// DealRequest.php?params={"action":"dealdetails","productid":"<id>","city":"<cityId>"}.
				// The reply arrives in onTaskFinished.
				serverRequestPath = GroupCloneApplication.DealRequestFile	+ "?params=" + JSONBundleObject;				
				LogUtilsClass.i("dealDetail Request path", serverRequestPath);
				new LoadingTask(DealDetailsActivity.this,DealDetailsActivity.this).execute(serverRequestPath);
			} catch (JSONException e) {
				CommonUtilsClass.catchException(DealDetailsActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(DealDetailsActivity.this, e);
			}
		}else{
			DialogClass.hideProgressDialog();
			DialogClass.showToast(DealDetailsActivity.this, getResources().getString(R.string.noInternetConnectivity));
			finish();
		}
	}
	
	/*
	* The main task of this Function is Deserialize the response and update UI also.
	*/
	public void deserializeArray(String resultStr){
		// A null or empty response closes the screen without showing anything.
		if(resultStr!=null && !resultStr.equalsIgnoreCase("")){
			try{
				// These views are reset before parsing, because the sold-out branch below may hide
				// them again.
				buynowButton.setEnabled(true);
				lefttobuyTextView.setVisibility(View.VISIBLE);
				timeLeftTextView.setVisibility(View.VISIBLE);
				jsonObject = (JSONObject) new JSONTokener(resultStr).nextValue();
				
				paramsBundle.putString("message", "");
				paramsBundle.putString("name", jsonObject.getString("name"));
				paramsBundle.putString("link", GroupCloneApplication.base + "deal/index/index/id/"+jsonObject.getString("id"));
				LogUtilsClass.i("bundle share link",GroupCloneApplication.base + "deal/index/index/id/"+jsonObject.getString("id"));
				paramsBundle.putString("description", jsonObject.getString("description"));
				paramsBundle.putString("picture", jsonObject.getString("imageurl"));
				paramsBundle.putString("producturl",jsonObject.getString("producturl"));
				GroupCloneApplication.setProductType(jsonObject.getString("type"));
				currencySymbolStr = jsonObject.getString("symbol").toString();
				
				// A missing has_options is treated as "0", which means a single deal with no
				// options.
				if(jsonObject.has("has_options")){
					multiOptionStr = jsonObject.getString("has_options").toString();
				} else {
					multiOptionStr = "0";
				}
				
				// Any value other than "0" or "1" leaves the button text unchanged, yet gotoCart
				// still treats every non-"0" value as a deal with options.
				if(multiOptionStr.equalsIgnoreCase("0")){
					buynowButton.setText(getResources().getString(R.string.buynow));
				} else if(multiOptionStr.equalsIgnoreCase("1")){
					// If options is absent, jsonArray stays null and gotoCart sends no product
					// extra.
					if(jsonObject.has("options")){
						jsonArray = jsonObject.getJSONArray("options");
					}					
					buynowButton.setText(getResources().getString(R.string.see_options));
				}
				
				dealNameIntentStr = jsonObject.getString("name").toString();
				dealRealPriceStr = jsonObject.getString("price").toString();
				specialPriceStr = jsonObject.getString("specialprice").toString();
				
				dealSubNameTextView.setText(jsonObject.getString("subtitle"));
				dealNameTextView.setText(jsonObject.getString("name"));
				
				priceWithSymbol = jsonObject.getString("price_with_symbol").toString();
				realPriceTextView.setText(priceWithSymbol);
				realPriceBoxTextView.setText(priceWithSymbol);
				
				specialPriceWithSymbol = jsonObject.getString("specialprice_with_symbol").toString();
				dealSpecialPriceTextView.setText(specialPriceWithSymbol);
				
				dealDiscountTextView.setText(jsonObject.getString("discount") + "%");
				savingsTextView.setText(jsonObject.getString("discountprice_with_symbol").toString());
				
				currentDealIdIntentStr = jsonObject.getString("id").toString();
				productQuantityStr = jsonObject.getString("Qty").toString();
				productTypeIntentStr = jsonObject.getString("type").toString();
				productWeightIntentStr = jsonObject.getString("weight").toString();
									
				// A non-numeric Qty throws NumberFormatException, which the generic catch below
				// handles.
				if(Integer.parseInt(productQuantityStr) == 0){					
					buynowButton.setText(R.string.sold_out);
					// For a sold-out deal the countdown task still runs, but dealtimeResults shows
					// 00 : 00 : 00 while Qty is 0.
					buynowButton.setClickable(false);
					buynowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_soldoutbutton));
					dealBoughtCountTextView.setText(getResources().getString(R.string.dsold));
					dealBoughtCountTextView.setTextColor(getResources().getColor(R.color.red));
					
					lefttobuyTextView.setVisibility(View.GONE);
					timeLeftTextView.setVisibility(View.GONE);
				
		 			buynowButton.setText(getResources().getString(R.string.sold_out));
				}else{
					buynowButton.setClickable(true);
					// A target of 0 always gives "N bought". Otherwise, reaching the target
					// switches to the over wording: with a target of 50, 60 purchased gets the
					// over strings and 40 purchased gets "40 bought".
					if(Integer.parseInt(jsonObject.getString("targetnumber")) == 0) {
						dealBoughtCountTextView.setText(jsonObject.getString("purchasedquantity").toString()+ " " + (getResources().getString(R.string.bought)));
					} else {
						if(Integer.parseInt(jsonObject.getString("purchasedquantity")) >= Integer.parseInt(jsonObject.getString("targetnumber"))) {
							dealBoughtCountTextView.setText((getResources().getString(R.string.over)) + " " + jsonObject.getString("purchasedquantity").toString() + " " +(getResources().getString(R.string.overbought)));
						}else{
							dealBoughtCountTextView.setText(jsonObject.getString("purchasedquantity").toString()+ " " + (getResources().getString(R.string.bought)));
						}
					}
					// Both fields are parsed as int seconds. For example, 1000 and 400 leave 600,
					// which the first tick shows as 0 days 00 : 09 : 59.
					timeDifferSecondLong = Integer.parseInt(jsonObject.getString("stringtodate"))-Integer.parseInt(jsonObject.getString("stringcurrenttime"));				
					
				}				
			
				// The task first runs after 100 ms and then once a second. After its first run the
				// flag is 1, so later parses do not start another task.
				if(timeFlagInt == 0){
					updateTimeTaskObject = new UpdateTimeTask();
					timer.schedule(updateTimeTaskObject, 100,1000);
				}
				
				// The URL is kept so that gotoCart can pass it on as the dealImageUrl extra.
				dealImageUrlStr = jsonObject.getString("imageurl").toString();
				loadDealImage_fn(jsonObject.getString("imageurl").toString());
				
			} catch (JSONException e) {			
				CommonUtilsClass.catchException(DealDetailsActivity.this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(DealDetailsActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(DealDetailsActivity.this, e);
			}
		}else{
			DialogClass.hideProgressDialog();
			finish();
		}
	}
	
	/*
	* This method will set the bold TypeFace of all the given TextViews
	*/
	public static void setLayoutFont(Typeface typeFace, TextView ... textViewArray){
		for (TextView tView : textViewArray) {
			tView.setTypeface(typeFace, Typeface.BOLD);
		}
	}
	
	public void loadDealImage_fn(String imageUrlStr){
		// Dismisses the progress dialog opened in onCreate, since this call is the last step of a
		// successful parse.
		DialogClass.hideProgressDialog();
		dealImageView.setTag(imageUrlStr);
		aQueryObject.id(dealImageView).image(imageUrlStr);
		// A WebView may only be used on the UI thread.
		runOnUiThread(new Runnable() { 
			public void run() { 
				try { 
					// The description comes from a server page for the deal id parsed in
					// deserializeArray, not from text in the response.
					dealDescription_WebView.loadUrl(GroupCloneApplication.baseURL + "DealDetail.php?id=" + currentDealIdIntentStr);
				} catch (Exception e) { 
					CommonUtilsClass.catchException(DealDetailsActivity.this, e);
				} 
			} 
		}); 
	}
	
	public void gotoCart(){
		try {
			Bundle bundle = new Bundle();
			// If the deal has an options array, it is sent as the product extra to whichever
			// screen opens.
			if(jsonArray != null){
				bundle.putString("product", jsonArray.toString());
			}
			// Any has_options value other than "0" opens CustomDealsActivity with no login check.
			// Before a response is parsed, multiOptionStr is null and the resulting exception goes
			// to the catch below.
			if(!multiOptionStr.equalsIgnoreCase("0")){
				Intent chooseIntent = new Intent(getBaseContext(), CustomDealsActivity.class);
				chooseIntent.putExtra("p_name", dealNameIntentStr);
				chooseIntent.putExtra("dealsubname", dealSubNameTextView.getText().toString());
				chooseIntent.putExtra("symbol", currencySymbolStr);
				chooseIntent.putExtra("dealImageUrl", dealImageUrlStr);
				chooseIntent.putExtra("qty", productQuantityStr);
				chooseIntent.putExtra("current_city", AllDealsActivity.currentCityNameStr);
				chooseIntent.putExtra("product_type", productTypeIntentStr);
				chooseIntent.putExtra("current_pid", currentDealIdIntentStr);
				chooseIntent.putExtra("product_weight",productWeightIntentStr);
				chooseIntent.putExtras(bundle);
				startActivity(chooseIntent);
			} else {	
			// A user id counts as stored unless it is missing (read as "nil") or empty. Without
			// one, UserAccountActivity opens with pagefrom set to buynow instead of the cart.
			if(!"nil".equals(sharedPreferenceObject.getString("uid", "nil")) && !"".equals(sharedPreferenceObject.getString("uid", "nil"))){
				Intent cartIntent = new Intent(getBaseContext(), CartActivity.class);
				cartIntent.putExtra("p_name", dealNameIntentStr);
				cartIntent.putExtra("dealsubname", dealSubNameTextView.getText().toString());
				cartIntent.putExtra("dealImageUrl", dealImageUrlStr);
				cartIntent.putExtra("qty", productQuantityStr);
				cartIntent.putExtra("current_pid", currentDealIdIntentStr);
				cartIntent.putExtra("p_spprice", specialPriceStr);
				cartIntent.putExtra("priceWithSymbol", priceWithSymbol);
				cartIntent.putExtra("specialPriceWithSymbol", specialPriceWithSymbol);
				cartIntent.putExtra("page", "buynow");
				cartIntent.putExtra("current_city", AllDealsActivity.currentCityNameStr);
				cartIntent.putExtra("symbol", currencySymbolStr);
				cartIntent.putExtra("product_type", productTypeIntentStr);
				cartIntent.putExtra("product_weight",productWeightIntentStr);
				cartIntent.putExtras(bundle);
				startActivity(cartIntent);
			}else{
				Intent myaccount = new Intent(DealDetailsActivity.this, UserAccountActivity.class);
				myaccount.putExtra("pagefrom", "buynow");
				startActivity(myaccount);
			}
			}
		} catch (Exception e) {
			CommonUtilsClass.catchException(DealDetailsActivity.this, e);
		}		
	}

	@Override
	public void onTaskFinished(String resultStr) {
		DialogClass.hideProgressDialog();
		if(resultStr == null){
			DialogClass.showToast(DealDetailsActivity.this, getResources().getString(R.string.erroroccurmsg));
			finish();
		} else if(resultStr.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity))){
			DialogClass.showToast(DealDetailsActivity.this, getResources().getString(R.string.noInternetConnectivity));
			finish();
		} else{
			LogUtilsClass.i("dealDetail Result Stirng", resultStr);
			deserializeArray(resultStr);
		}
	}

	/**
	 * Static so that dealtimeResults can read the quantity through the class name. Each parse
	 * overwrites it.
	 */
	public static String productQuantityStr;
	/**
	 * Static and overwritten on each parse, then passed as the symbol extra to the options and
	 * cart screens.
	 */
	public static String currencySymbolStr;
	/**
	 * Runs on the timer's own thread. It only decides whether to stop and hands all display work
	 * to the Handler.
	 */
	class UpdateTimeTask extends TimerTask
	{		
		/**
		 * Created together with the task, so it binds to the looper of the thread that calls
		 * deserializeArray. The posted Runnable therefore runs there, not on the timer thread.
		 */
		private Handler dealtimeHandler = new Handler();		
	    public void run()
	    {
	        // A negative remainder cancels only this task and resets the flag, so a later parse
	        // may schedule a new task. At exactly zero the task keeps running, but the text stops
	        // changing.
	        if(timeDifferSecondLong < 0){
	            cancel();
	            timeFlagInt = 0;
	            return;
	        }
	        
	        timeFlagInt = 1;	                
            dealtimeHandler.post(dealtimeResults);
	    }
	    final Runnable dealtimeResults = new Runnable(){
	    	public void run(){
    			// The quantity is checked again on every tick, so a sold-out deal shows zeros
    			// however much time is left.
    			if(Integer.parseInt(DealDetailsActivity.productQuantityStr) == 0){
    	    		timeLeftTextView.setText("00 : 00 : 00");
    	    	}
    	    		 else{
			    	   	 if(timeDifferSecondLong > 0){		    		 		
			    	   	 		// The count drops before formatting. For example, 90062 becomes
			    	   	 		// 90061: that is 25 hours, shown as 1 day and 01 hours; 61 seconds
			    	   	 		// past the hour gives 01 minute; and 90061 - 90000 - 60 leaves 01
			    	   	 		// second.
			    	   	 		timeDifferSecondLong = timeDifferSecondLong - 1;
			    	   	 		int hoursInt = (int) (timeDifferSecondLong/3600);
			     				int days = hoursInt/24;
			     				int totalhours = hoursInt%24;
			     				
			     				int minutesInt = (int) ((timeDifferSecondLong % 3600) / 60);
			     				int secondsInt = (int) (timeDifferSecondLong - (hoursInt * 3600) - (minutesInt * 60));
			     				
			     				String totalhoursStr,minutesStr,secondsStr; 
			     				// Hours, minutes and seconds are padded to two digits, but the day
			     				// count is not.
			     				if(totalhours < 10){totalhoursStr = "0"+String.valueOf(totalhours);}else{totalhoursStr = String.valueOf(totalhours);}
			     				if(minutesInt < 10){minutesStr = "0"+String.valueOf(minutesInt);}else{minutesStr = String.valueOf(minutesInt);}
			     				if(secondsInt < 10){secondsStr = "0"+String.valueOf(secondsInt);}else{secondsStr = String.valueOf(secondsInt);}
			     				
			     				timeLeftTextView.setText(days + " " + getResources().getString(R.string.days) + " " + totalhoursStr + " : " + minutesStr + " : " + secondsStr);			
			    	   	 }
    	    	  }
	    	}
	    }; 	  	    	
	}	

	@Override
	protected void onDestroy() {
		// The countdown repeats on the shared static timer, so it is cancelled when the screen goes.
		if(updateTimeTaskObject != null){
			updateTimeTaskObject.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View resultView) {
		switch (resultView.getId()) {
		case R.id.buttonview_dealdetail_buynow:
			gotoCart();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CommonUtilsClass.hideMenuOption(menu,  true, true, false, true, true, false, false, false, true);
		return super.onPrepareOptionsMenu(menu);
	}
 
}
