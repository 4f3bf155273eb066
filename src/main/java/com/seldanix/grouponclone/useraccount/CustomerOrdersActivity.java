/*
 * Shows the signed-in customer's past orders in a list and opens order details when a row is
 * tapped. onCreate creates ten parallel string lists and starts one server request through
 * LoadingTask. onTaskFinished receives the reply, deserializeArray appends one entry per order to
 * every list at the same index, and setadapter hands the lists to CustomerOrderAdapter. The click
 * listener uses the row position as an index into the same lists, so all lists must keep the same
 * length and order.
 */
package com.seldanix.grouponclone.useraccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.adapter.CustomerOrderAdapter;
import com.seldanix.grouponclone.payment.OrderDetailsActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOrdersActivity extends BaseMenuActivity implements
		LoadingTask.LoadingTaskFinishedListener {

	private static final String groupclone = null;

	ListView customerOrderList;
	/**
	 * Parallel lists: entry i of each list belongs to the same order. Only onCreate starts a
	 * fetch, so each list is filled once and is never cleared here.
	 */
	ArrayList<String> orderNameArayList;
	ArrayList<String> orderIdArrayList;
	ArrayList<String> orderDealNameArrayList;
	ArrayList<String> orderIncIdArrayList;
	ArrayList<String> orderImageArrayList;
	ArrayList<String> orderStatusArrayList;
	ArrayList<String> couponCodeStatusArrayList;
	ArrayList<String> orderTotalArrayList;
	ArrayList<String> orderDateArrayList;
	ArrayList<String> orderPaymentMethodArrayList;

	CustomerOrderAdapter orderAdapterObject;

	JSONObject JSONBundleObject;

	String serverRequestPathStr;

	Button backButton;

	TextView noOrdersTextView;

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {

			Intent myIntent = new Intent(getBaseContext(),
					OrderDetailsActivity.class);
			// The position comes from the adapter built on these same lists, so it picks the order
			// id and coupon code of the tapped row.
			myIntent.putExtra("orderid", orderIdArrayList.get(position));
			myIntent.putExtra("couponstatus", couponCodeStatusArrayList.get(position));
			
			startActivity(myIntent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerorders);
		setTitle(getResources().getString(R.string.myorders));
		try {

			customerOrderList = (ListView) findViewById(R.id.customerorder_list_orderlist);
			orderNameArayList = new ArrayList<String>();
			orderIdArrayList = new ArrayList<String>();
			orderDealNameArrayList = new ArrayList<String>();
			orderIncIdArrayList = new ArrayList<String>();
			orderImageArrayList = new ArrayList<String>();
			orderStatusArrayList = new ArrayList<String>();
			couponCodeStatusArrayList = new ArrayList<String>();
			orderDateArrayList = new ArrayList<String>();
			orderTotalArrayList = new ArrayList<String>();
			orderPaymentMethodArrayList = new ArrayList<String>();
			noOrdersTextView = (TextView) findViewById(R.id.customerorder_textview_noorders);

			// The request runs asynchronously, so the listener is attached before any rows exist.
			getCustomerOrderList_fn();
			customerOrderList.setOnItemClickListener(listlistener);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/**
	 * Parses {records:{count, orders:[...]}}. A count of 0 only shows the no-orders text.
	 * Otherwise each order's fields are appended at index i, which equals the list size on this
	 * single fill. Any failure, including a missing key, goes to catchException here, so the
	 * declared JSONException never reaches the caller.
	 */
	public void deserializeArray(String serializedArray) throws JSONException {

		try {

			JSONObject object = new JSONObject(serializedArray);

			JSONObject jsonInnerObject = object.getJSONObject("records");
			int orderCount = jsonInnerObject.getInt("count");
			if (orderCount != 0) {
				JSONArray jsonArray = jsonInnerObject.getJSONArray("orders");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonInnerMostObject = jsonArray.getJSONObject(i);

					orderNameArayList.add(i, jsonInnerMostObject.getString(
							"name").toString());

					orderIdArrayList.add(i, jsonInnerMostObject.getString(
							"orderId").toString());

					// Filled from the same "name" key as orderNameArayList.
					orderDealNameArrayList.add(i, jsonInnerMostObject
							.getString("name").toString());

					orderIncIdArrayList.add(i, jsonInnerMostObject.getString(
							"incId").toString());

					orderImageArrayList.add(i, jsonInnerMostObject.getString(
							"imageurl").toString());

					orderStatusArrayList.add(i, jsonInnerMostObject.getString(
							"orderStatus").toString());

					couponCodeStatusArrayList.add(i, jsonInnerMostObject
							.getString("couponCode").toString());

					orderDateArrayList.add(i, jsonInnerMostObject.getString(
							"date").toString());

					orderTotalArrayList.add(i, jsonInnerMostObject.getString(
							"grandtotal").toString());

					orderPaymentMethodArrayList.add(i, jsonInnerMostObject
							.getString("paymentType").toString());

				}
			} else {
				// The adapter is still set afterwards with empty lists, so the list shows no rows
				// under this text.
				noOrdersTextView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/**
	 * Seven of the lists go to the adapter. Order id and coupon code stay in this activity for the
	 * click listener.
	 */
	public void setadapter() {
		orderAdapterObject = new CustomerOrderAdapter(this, orderNameArayList,
				orderIncIdArrayList, orderImageArrayList, orderStatusArrayList,
				orderDateArrayList, orderTotalArrayList,
				orderPaymentMethodArrayList);

		customerOrderList.setAdapter(orderAdapterObject);

	}

	public void back(View v) {
		onBackPressed();
	}

	@SuppressWarnings("static-access")
	public void getCustomerOrderList_fn() {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				groupclone, MODE_PRIVATE);
		// No request runs unless a uid other than the "nil" default is stored. In that case no
		// dialog appears and the list stays empty.
		if (!sharedPreferences.getString("uid", "nil").equals("nil")) {
			DialogClass.showProgressDialog(CustomerOrdersActivity.this);
			try {
				JSONBundleObject = new JSONObject();
				JSONBundleObject.put("action", "customerOrders");
				JSONBundleObject.put("customerId",
						sharedPreferences.getString("uid", ""));
				// Example: with uid 42 the path becomes orderDetailFile followed by
				// ?params={"action":"customerOrders","customerId":"42"}. The JSON text is appended
				// as it is, without URL encoding.
				serverRequestPathStr = GroupCloneApplication.orderDetailFile
						+ "?params=" + JSONBundleObject;
				LogUtilsClass
						.i("path--->LoadingTask-CustomerOrdersActivity",
								serverRequestPathStr + "path");
			} catch (JSONException e) {
				CommonUtilsClass.catchException(this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(this, e);
			}
			new LoadingTask(CustomerOrdersActivity.this,
					CustomerOrdersActivity.this)
					.execute(serverRequestPathStr);
		}
	}

	@Override
	public void onTaskFinished(String result) {
		DialogClass.hideProgressDialog();
		if (result == null) {
			DialogClass.showToast(CustomerOrdersActivity.this,
					getResources().getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			DialogClass.showToast(CustomerOrdersActivity.this,
					getResources().getString(R.string.noInternetConnectivity));
			finish();
		} else {

			LogUtilsClass.i("CustomerOrders Response", result);
			try {

				deserializeArray(result);

			} catch (JSONException e) {
				CommonUtilsClass.catchException(this, e);
			} 
			setadapter();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true,
				false, false, false, true);
		return super.onPrepareOptionsMenu(menu);
	}
}
