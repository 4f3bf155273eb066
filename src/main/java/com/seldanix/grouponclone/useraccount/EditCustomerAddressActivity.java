/*
 * Lists the customer's saved addresses and refreshes them whenever the screen comes back into
 * view. onCreate reads the uid from preferences and wires the two buttons. onResume resets
 * visibility and calls retriveAddress_fn, which sends a retriveCustomerAddress request through
 * LoadingTask. onTaskFinished passes the reply to deserializeArray, which refills parallel
 * per-field lists and rebuilds EditCustomerAddressAdapter through setadapter. serverRequestPathStr
 * is kept so onActivityResult can repeat the same request.
 */
package com.seldanix.grouponclone.useraccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.adapter.EditCustomerAddressAdapter;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCustomerAddressActivity extends BaseMenuActivity implements
		LoadingTask.LoadingTaskFinishedListener, View.OnClickListener {

	private ListView addresslist;
	JSONObject JSONBundleObject;
	EditCustomerAddressAdapter customerAddressAdapter;
	TextView noAddressTextView;

	SharedPreferences sharedPreferenceObject;

	String userid;

	/**
	 * Parallel lists, where index i of each list describes one address. deserializeArray clears
	 * and refills the address lists together.
	 */
	ArrayList<String> firstNameArrayList;
	ArrayList<String> lastNameArrayList;
	ArrayList<String> streetArrayList;
	ArrayList<String> cityArrayList;
	ArrayList<String> shippingMethodNameArrayList;
	ArrayList<String> shippingMethodCodeArrayList;
	ArrayList<String> paymentMethodNameArrayList;
	ArrayList<String> paymentMethodCodeArrayList;
	ArrayList<String> stateArrayList;
	ArrayList<String> zipcode;
	ArrayList<String> countryArrayList;
	ArrayList<String> phoneNumberArrayList;
	ArrayList<String> addressIdArrayList;
	ArrayList<String> regionArrayList;
	String serverRequestPathStr;

	private static final String groupclone = null;
	Button addNewAddressButton;
	Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customeraddress);
		setTitle(getResources().getString(R.string.addressbook));

		firstNameArrayList = new ArrayList<String>();
		lastNameArrayList = new ArrayList<String>();
		streetArrayList = new ArrayList<String>();
		cityArrayList = new ArrayList<String>();
		zipcode = new ArrayList<String>();
		countryArrayList = new ArrayList<String>();
		phoneNumberArrayList = new ArrayList<String>();
		stateArrayList = new ArrayList<String>();
		regionArrayList = new ArrayList<String>();

		addressIdArrayList = new ArrayList<String>();

		shippingMethodNameArrayList = new ArrayList<String>();
		shippingMethodCodeArrayList = new ArrayList<String>();
		paymentMethodNameArrayList = new ArrayList<String>();
		paymentMethodCodeArrayList = new ArrayList<String>();

		noAddressTextView = (TextView) findViewById(R.id.customeraddress_textview_noaddress);
		addNewAddressButton = (Button) findViewById(R.id.customeraddress_button_addnew);
		backButton = (Button) findViewById(R.id.customeraddress_button_back);
		addresslist = (ListView) findViewById(R.id.customeraddress_listview_addresslist);

		try {
			sharedPreferenceObject = getSharedPreferences(groupclone,
					MODE_PRIVATE);
			// The uid is read once here. If nothing is stored, the default "nill" is sent as it
			// is, because retriveAddress_fn does not check it.
			userid = sharedPreferenceObject.getString("uid", "nill").toString();

			addNewAddressButton.setOnClickListener(this);
			backButton.setOnClickListener(this);

		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}

	}

	/**
	 * Builds {"action":"retriveCustomerAddress","customerId":uid} and appends its text after
	 * ?params=. For example, uid 7 gives
	 * customerRequestFile?params={"action":"retriveCustomerAddress","customerId":"7"}. The
	 * progress dialog shown first is hidden in onTaskFinished.
	 */
	public void retriveAddress_fn() {
		DialogClass.showProgressDialog(this);
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "retriveCustomerAddress");
			JSONBundleObject.put("customerId",userid);
					serverRequestPathStr = GroupCloneApplication.customerRequestFile
					+ "?params=" + JSONBundleObject;
			LogUtilsClass.i("Retrive Billing Address path", serverRequestPathStr);
			new LoadingTask(this, EditCustomerAddressActivity.this)
					.execute(serverRequestPathStr);

		} catch (JSONException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 10 empties the address lists and notifies the adapter so stale rows vanish,
		// then resends the stored request. This relies on serverRequestPathStr having been set by
		// an earlier retriveAddress_fn.
		if (resultCode == 10) {
			LogUtilsClass.i("resultCode", String.valueOf(resultCode));

			firstNameArrayList.clear();
			lastNameArrayList.clear();
			streetArrayList.clear();
			cityArrayList.clear();
			zipcode.clear();
			countryArrayList.clear();
			regionArrayList.clear();
			phoneNumberArrayList.clear();
			stateArrayList.clear();
			addressIdArrayList.clear();
			if (customerAddressAdapter != null)
				customerAddressAdapter.notifyDataSetChanged();
			LogUtilsClass.i("onActivityResult", serverRequestPathStr);
			new LoadingTask(EditCustomerAddressActivity.this,
					EditCustomerAddressActivity.this)
					.execute(serverRequestPathStr);
		}
	}

	/**
	 * Expects {count, value:[{firstname, lastname, street, city, telephone, countryid, postalcode,
	 * regionid, region, id}, ...]}. The value array is read before count, so it must be present
	 * even when count is 0. If it is missing, the catch handles it and the empty-state text is not
	 * shown.
	 */
	public void deserializeArray(String serializedArray) throws JSONException {

		try {
			
			JSONObject object = new JSONObject(serializedArray);
			JSONArray jsonArrayObject = object.getJSONArray("value");
			LogUtilsClass.i("address count", String.valueOf(object.getInt("count")));
			if (object.getInt("count") != 0) {
				DialogClass.hideProgressDialog();
				// Clearing before the refill stops repeated fetches from onResume from stacking
				// duplicate rows. With the lists emptied, add(i, ...) appends in order.
				firstNameArrayList.clear();
				lastNameArrayList.clear();
				streetArrayList.clear();
				cityArrayList.clear();
				phoneNumberArrayList.clear();
				countryArrayList.clear();
				regionArrayList.clear();
				zipcode.clear();
				stateArrayList.clear();
				addressIdArrayList.clear();

				for (int i = 0; i < jsonArrayObject.length(); i++) {

					JSONObject jsonInnerObject = jsonArrayObject
							.getJSONObject(i);

					firstNameArrayList.add(i, jsonInnerObject.getString(
							"firstname").toString());

					lastNameArrayList.add(i, jsonInnerObject
							.getString("lastname").toString());

					streetArrayList.add(i, jsonInnerObject.getString("street")
							.toString());

					cityArrayList.add(i, jsonInnerObject.getString("city")
							.toString());

					phoneNumberArrayList.add(i, jsonInnerObject.getString(
							"telephone").toString());

					countryArrayList.add(i, jsonInnerObject.getString(
							"countryid").toString());

					zipcode.add(i, jsonInnerObject.getString("postalcode")
							.toString());

					// regionid goes to regionArrayList, and the region name goes to
					// stateArrayList.
					regionArrayList.add(i, jsonInnerObject.getString("regionid")
							.toString());

					stateArrayList.add(i, jsonInnerObject.getString("region")
							.toString());

					addressIdArrayList.add(i, jsonInnerObject.getString("id")
							.toString());
				}
				// A new adapter is built on every non-empty reply instead of reusing the old one.
				setadapter();
			} else {
				// Zero addresses hides the list and shows the empty text. onResume reverses this
				// before the next fetch.
				addresslist.setVisibility(View.GONE);
				noAddressTextView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	public void setadapter() {

		customerAddressAdapter = new EditCustomerAddressAdapter(this,
				firstNameArrayList, lastNameArrayList, streetArrayList,
				cityArrayList,
				stateArrayList, zipcode, countryArrayList, phoneNumberArrayList,
				addressIdArrayList, addressIdArrayList, regionArrayList);

		addresslist.setAdapter(customerAddressAdapter);
		customerAddressAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Runs on first display and again after returning from AddCustomerAddress, so a newly
		// added address appears without any result being passed back. Visibility is reset first so
		// an earlier empty state does not linger once addresses exist.
		super.onResume();
			
		addresslist.setVisibility(View.VISIBLE);
		noAddressTextView.setVisibility(View.GONE);
		retriveAddress_fn();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Enter key-down hides the soft keyboard and reports the event as handled. Back sets result
	 * 111 and leaves, and still returns false.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean state = false;
		// check if the enter key was pressed
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_ENTER) {

			// hide the ANDROID keyboard from the screen
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			state = true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(111);
			onBackPressed();
		}
		return state;
	}

	@Override
	public void onTaskFinished(String result) {
		DialogClass.hideProgressDialog();
		if (result == null) {
			DialogClass.showToast(EditCustomerAddressActivity.this,getResources().getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity))) {
			DialogClass.showToast(EditCustomerAddressActivity.this,
					getResources().getString(R.string.noInternetConnectivity));
			finish();
		} else {
			LogUtilsClass.i("server Response", result);
			try {
				deserializeArray(result);
			} catch (JSONException e) {
				CommonUtilsClass.catchException(this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(this, e);
			} 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customeraddress_button_back:
			onBackPressed();
			break;
		case R.id.customeraddress_button_addnew:
			// Started without asking for a result, so the refresh comes from onResume. The title
			// and type extras carry the add-new strings.
			Intent addNewIntent = new Intent(getBaseContext(), AddCustomerAddress.class);
			addNewIntent.putExtra("title", getResources().getString(R.string.add_new_address));
			addNewIntent.putExtra("type", getResources().getString(R.string.addnew));
			startActivity(addNewIntent);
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
