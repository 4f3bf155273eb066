/*
 * Holds app-wide static settings: the server base addresses, the endpoint strings built from them,
 * and holders for the product type, order quote id and gift message id. One screen sets these
 * values and others read them.
 */
package com.seldanix.grouponclone;

import android.app.Application;

public class GroupCloneApplication extends Application {

	@Override
	public void onCreate() {		
		super.onCreate();
	}
	
	// Whether it is a change City Activity
	public static boolean CHANGE_CITY_FLAG=false;
	
	//for Implementing Coupon Code 
		public static boolean COUPON_CODE = false;		
		
	//	Base URL for connecting to the Server
	public static String base = "http://deals.example/";
	public static String baseURL = "http://deals.example/gpc_api/";	 
	
	//	Server Request & Response Files for calling it every time 
	public static String DealRequestFile = GroupCloneApplication.baseURL + "DealRequest.php";
	/**
	 * These endpoint strings are built from baseURL once, when the class loads, so changing
	 * baseURL later does not update them.
	 */
	public static String dealDetailFile = GroupCloneApplication.baseURL + "DealView.php";
	public static String orderDetailFile = GroupCloneApplication.baseURL + "SalesRequest.php";
	public static String checkoutFile = GroupCloneApplication.baseURL + "CheckoutRequest.php";
	public static String customerRequestFile = GroupCloneApplication.baseURL + "CustomerRequest.php";
	public static String categoryFile = GroupCloneApplication.baseURL + "DealRequest.php";
	
	/**
	 * All three start as null. Their plain setters mean the last screen to write a value wins.
	 */
	static String order_quote_id=null;
    static String giftMessageId = null;	
 
	 static String productType=null;

	/**
	 * DealDetailsActivity sets this from the type field each time it parses a deal.
	 */
	public static void setProductType(String pType){
		productType=pType;
	}
	public static String getProductType(){
		return productType;
	}
	
	public static String getOrderQuoteId(){
		return order_quote_id;
	}
	
	public static String getGiftMessageId(){
		return giftMessageId;
	}	
	
	public static void setOrderQuoteId(String quoteid){
		order_quote_id=quoteid;
	}
	
	public static void setGiftMessageId(String giftid){
		giftMessageId=giftid;
	}

}
