/*
 * Shows whether the customer is subscribed to a city, and lets them subscribe to another city or
 * unsubscribe. onCreate binds the views and calls sendAccountInfoRequest, which fetches the
 * customer info synchronously. loadCitySpinner_fn then fills the status text and builds the
 * spinner from the city lists held statically by AllDealsActivity. Taps go to
 * sendServerRequest_fn, which sends a LoadingTask whose reply comes back through onTaskFinished to
 * deserializeServerResponse_fn. Most failures go through CommonUtilsClass.catchException, which
 * shows an error toast and closes the screen.
 */
package com.seldanix.grouponclone.useraccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldanix.grouponclone.AllDealsActivity;
import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends BaseMenuActivity implements
		AdapterView.OnItemSelectedListener, LoadingTask.LoadingTaskFinishedListener,
		View.OnClickListener {

	Button cityButton, backButton, subcribeButton;
	Spinner citySpinner;
	TextView subscribedTextView, unsubscribeTextView, subscribeSubTextView;
	LinearLayout unsubscribeLinearLayout;
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferenceObject;

	/**
	 * Used as the preferences file name in onCreate; the e-mail sent with each subscription
	 * request is read from that file.
	 */
	private static final String groupclone = null;
	JSONObject JSONBundleObject, JSONSubscribeBundleObject;
	String serverRequestPathStr, subscribedCityStr, subscribeCityIdStr,
			subscribeCityNameStr;
	/**
	 * Holds the spinner's items; onItemSelected indexes it by position, so it must stay the same
	 * array that was given to the adapter.
	 */
	String[] updatedCitynameStrArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		// The screen is built only while some network reports CONNECTED; otherwise it shows the
		// no-internet toast and closes.
		if (CommonUtilsClass.isNetConnected(this)) {
			setTitle(getResources().getString(R.string.Subscription));

			try {
				subscribedTextView = (TextView) findViewById(R.id.subscribedText);
				subscribeSubTextView = (TextView) findViewById(R.id.subscribeOptionBoxText);
				sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
				citySpinner = (Spinner) findViewById(R.id.subscribe_spinner_city);
				cityButton = (Button) findViewById(R.id.subscribe_button_city);
				subcribeButton = (Button) findViewById(R.id.subscribe_button_subscribe);

				unsubscribeTextView = (TextView) findViewById(R.id.clickhere_unsubscribe);
				unsubscribeLinearLayout = (LinearLayout) findViewById(R.id.subscribe_linear_unsubscribe);
				sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);

				citySpinner.setOnItemSelectedListener(this);
				cityButton.setOnClickListener(this);
				subcribeButton.setOnClickListener(this);
				unsubscribeTextView.setOnClickListener(this);
				// Runs last because its reply handler writes to the text views, layout and spinner
				// found above.
				sendAccountInfoRequest();
			} catch (Exception e) {
				CommonUtilsClass.catchException(this, e);
			}
		} else
			CommonUtilsClass.checkInternetAvailable(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies the chosen name onto the button; sendServerRequest_fn later maps that button text
		// back to a city id.
		cityButton.setText(updatedCitynameStrArray[position]);
		subscribedCityStr = cityButton.getText().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Sends {"action":"getCustomerInfo","customerId":<uid extra>} as the params query and blocks
	 * until the reply arrives. A null reply (non-200 status or any error) shows a toast and closes
	 * the screen. Without extras or a "uid", the NullPointerException is caught and the screen
	 * closes.
	 */
	public void sendAccountInfoRequest() {
		DialogClass.showProgressDialog(this);
		try {
			JSONSubscribeBundleObject = new JSONObject();
			JSONSubscribeBundleObject.put("action", "getCustomerInfo");
			JSONSubscribeBundleObject.put("customerId",
					getIntent().getExtras().getString("uid"));
			serverRequestPathStr = GroupCloneApplication.customerRequestFile
					+ "?params=" + JSONSubscribeBundleObject;
			LogUtilsClass.i("customer information request", serverRequestPathStr);
			String result = CommonUtilsClass.getServerResponse(
					serverRequestPathStr);
			if (result == null) {
				DialogClass.showToast(this,
						getResources().getString(R.string.erroroccurmsg));
				finish();
			} else {
				LogUtilsClass.i("customer information response", result);
				loadCitySpinner_fn(result);
			}
		} catch (JSONException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/**
	 * The reply's "action" picks the branch. For "subscribe", success "yes" toasts the city on the
	 * button and closes the screen; any other value toasts the server's "message". For
	 * "unsubscribe", the message is shown and the screen is reset. Other actions change nothing,
	 * and a missing key throws JSONException, which closes the screen.
	 */
	public void deserializeServerResponse_fn(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The first else belongs to the inner success check; the following else-if belongs to
			// this action check.
			if (jsonObject.getString("action").toString().equals("subscribe"))
				if (jsonObject.getString("success").toString()
						.equalsIgnoreCase("yes")) {
					DialogClass.showToast(
							getApplicationContext(),
							getResources().getString(R.string.mainsubscribetext)
									+ " "
									+ cityButton.getText().toString());
					finish();
				} else
					DialogClass.showToast(getApplicationContext(), jsonObject
							.getString("message").toString());
			else if (jsonObject.getString("action").toString()
					.equals("unsubscribe")) {
				DialogClass.showToast(getApplicationContext(), jsonObject
						.getString("message").toString());
				// Only "subscribed" is set, to a value other than "subscribed". This drives
				// loadCitySpinner_fn into its not-subscribed branch: all cities are listed and the
				// link is hidden, with no new server call.
				JSONObject json = new JSONObject();
				json.put("subscribed", "Not subscribed");
				loadCitySpinner_fn(json.toString());
			}
		} catch (JSONException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	/**
	 * Any action other than "subscribe" (ignoring case) builds an unsubscribe request.
	 */
	public void sendServerRequest_fn(String action) {
		LogUtilsClass.i("action", action);
		// Exact, case-sensitive match of the button text against the city names; if names repeat,
		// the last match wins. With no match, the id keeps its earlier value, which is null on the
		// first call.
		for (int k = 0; k < AllDealsActivity.citynameStrArray.length; k++) {
			if (AllDealsActivity.citynameStrArray[k].toString().equals(
					cityButton.getText().toString()))
				subscribeCityIdStr = AllDealsActivity.cityIdStrArray[k];
		}
		LogUtilsClass.i("subscribeCityIdStr", subscribeCityIdStr);
		try {
			JSONBundleObject = new JSONObject();
			// The outer action is "subscribe" for both requests; the inner "status" tells them
			// apart: "1" subscribes with city and e-mail, "2" unsubscribes with the e-mail only.
			// The e-mail is "nil" when none is stored.
			JSONBundleObject.put("action", "subscribe");
			JSONObject jsonInnerObject = new JSONObject();
			if (action.equalsIgnoreCase("subscribe")) {
				jsonInnerObject.put("city", subscribeCityIdStr);
				jsonInnerObject.put("email",
						URLEncoder.encode(sharedPreferenceObject.getString("email", "nil")
								.toString()));
				jsonInnerObject.put("status", "1");
			} else {
				jsonInnerObject.put("status", "2");
				jsonInnerObject.put("email",
						URLEncoder.encode(sharedPreferenceObject.getString("email", "nil")
								.toString()));
			}
			JSONBundleObject.put("data", jsonInnerObject);
			serverRequestPathStr = GroupCloneApplication.customerRequestFile
					+ "?params=" + JSONBundleObject;
			// Only spaces are escaped here; the e-mail is encoded above, and other characters of the
			// JSON go into the URL as they are.
			serverRequestPathStr = CommonUtilsClass
					.removeWhiteSpace(serverRequestPathStr);

			LogUtilsClass.i("subscription Request path", serverRequestPathStr);

			// Shown before the task starts; onTaskFinished hides it.
			DialogClass.showProgressDialog(this);
			new LoadingTask(this, this).execute(serverRequestPathStr);
		} catch (JSONException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscribe_button_city:
			// Opens the spinner's dropdown, so the button acts as the visible face of the spinner.
			citySpinner.performClick();
			break;

		case R.id.clickhere_unsubscribe:
			sendServerRequest_fn("unsubscribe");
			break;

		case R.id.subscribe_button_subscribe:
			sendServerRequest_fn("subscribe");
			break;

		}

	}

	/**
	 * Hides the progress dialog left by the caller, then reads "subscribed". The value
	 * "subscribed", ignoring case, shows the city from "subscribed_city_name" and the unsubscribe
	 * link; any other value shows the subscribe prompt. The spinner adapter is built after the try
	 * in both cases.
	 */
	public void loadCitySpinner_fn(final String result) {
		DialogClass.hideProgressDialog();
		LogUtilsClass.i("result", "result" + result);
		try {
			int k = 0;
			JSONObject object = new JSONObject(result);
			LogUtilsClass.i("subscribestatus",
					object.getString("subscribed").toString());
			if (object.getString("subscribed").toString()
					.equalsIgnoreCase("subscribed")) {
				subscribedTextView.setText(getResources().getString(
						R.string.mainsubscribetext)
						+ " "
						+ object.getString("subscribed_city_name").toString());

				subscribeSubTextView.setText(getResources().getString(
						R.string.subscribesubtext));
				unsubscribeLinearLayout.setVisibility(View.VISIBLE);
				subscribeCityNameStr = object.getString("subscribed_city_name")
						.toString();
				// The list is cut to the cities written: with 5 cities and "Paris" subscribed it
				// holds 4. If the name matches no city, all 5 are listed.
				k = 0;
				// List every city except the one already subscribed to
				updatedCitynameStrArray = new String[AllDealsActivity.citynameStrArray.length];
				LogUtilsClass.i("updatedCitynameStrArray",
						updatedCitynameStrArray.length + "");
				LogUtilsClass.i("AllDealsActivity.citynameStrArray",
						AllDealsActivity.citynameStrArray.length + "");
				// The comparison ignores case, and every entry equal to the subscribed name is
				// skipped, not just the first.
				for (int i = 0; i < AllDealsActivity.citynameStrArray.length; i++)
					if (subscribeCityNameStr
							.equalsIgnoreCase(AllDealsActivity.citynameStrArray[i]
									.toString()))
						continue;
					else {
						LogUtilsClass.i("AllDealsActivity.citynameStrArray[i].toString()",
								AllDealsActivity.citynameStrArray[i].toString()
										+ "");
						LogUtilsClass.i("subscribeCityNameStr",
								subscribeCityNameStr + "");
						LogUtilsClass.i("if condition", i + "");
						updatedCitynameStrArray[k++] = AllDealsActivity.citynameStrArray[i]
								.toString();
					}
				// Without this trim, the skipped slots would stay as trailing null entries in the
				// adapter.
				updatedCitynameStrArray = Arrays.copyOf(updatedCitynameStrArray, k);

			} else {
				subscribedTextView.setText("");
				subscribeSubTextView.setText(getResources().getString(
						R.string.subscribetext));
				// The unsubscribe link only shows while subscribed.
				unsubscribeLinearLayout.setVisibility(View.GONE);
				// Copies every city name in order, so spinner positions match AllDealsActivity's
				// arrays.
				updatedCitynameStrArray = new String[AllDealsActivity.citynameStrArray.length];
				for (int i = 0; i < AllDealsActivity.citynameStrArray.length; i++)
					updatedCitynameStrArray[i] = AllDealsActivity.citynameStrArray[i]
							.toString();

			}
		} catch (JSONException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
		// Each item's text goes into R.id.custom_textview of the custom row layout, and the same
		// layout is used for the dropdown rows.
		final ArrayAdapter<String> cityArrayAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_dropdownlistitem, R.id.custom_textview,
				updatedCitynameStrArray);
		cityArrayAdapter
				.setDropDownViewResource(R.layout.spinner_dropdownlistitem);
		citySpinner.setAdapter(cityArrayAdapter);

	}

	@Override
	public void onTaskFinished(final String result) {
		DialogClass.hideProgressDialog();
		if (result == null) {
			DialogClass.showToast(this,
					getResources().getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			DialogClass.showToast(this,
					getResources().getString(R.string.noInternetConnectivity));
			finish();
		} else {
			LogUtilsClass.i("subscription Response ", result);
			deserializeServerResponse_fn(result);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The flags map in order to share, home, changecity, myaccount, category, signin,
		// referral, addnew and refresh. Here home, myaccount, category and refresh are shown, and
		// the rest are hidden.
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true,
				false, false, false, true);
		return super.onPrepareOptionsMenu(menu);
	}
}
