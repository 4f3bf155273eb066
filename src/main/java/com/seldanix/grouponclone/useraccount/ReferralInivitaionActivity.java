/*
 * Lists the friends the current customer has invited. When online, onCreate reads the customer id
 * from shared preferences and sends an inviteFriendList request through a LoadingTask.
 * onTaskFinished then either shows the no-records text, or fills four parallel lists from the
 * records array and hands them to a ReferralListAdapter. Index i in each list belongs to the same
 * record, so the lists are always cleared and filled together.
 */
package com.seldanix.grouponclone.useraccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.adapter.ReferralListAdapter;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity for referral invitation listing
 * 
 * */
public class ReferralInivitaionActivity extends BaseMenuActivity implements
		LoadingTask.LoadingTaskFinishedListener {

	private static final String groupclone = null;
	/**
	 * These four lists are parallel: position i of each holds one field of the same referral
	 * record.
	 */
	ArrayList<String> friendNameArrayList, friendEmailArrayList;
	ArrayList<String> referralAcceptArrayList, discountCreditArrayList;
	String serverRequestPath, customerIdStr;
	SharedPreferences sharedPreferenceObject;
	JSONObject JSONBundleObject;
	ListView referralListView;
	TextView noRecordsTextView;
	View referralView;
	ReferralListAdapter referralListAdapterObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referrallist);
		setTitle(getResources().getString(R.string.referralinvitation));
		if(CommonUtilsClass.isNetConnected(ReferralInivitaionActivity.this)){
		referralListView = (ListView) findViewById(R.id.referrallist_listview_referrallist);
		noRecordsTextView = (TextView) findViewById(R.id.referrallist_textview_norecords);
		referralView = findViewById(R.id.referrallist_view_referralview);
		friendEmailArrayList = new ArrayList<String>();
		friendNameArrayList = new ArrayList<String>();
		referralAcceptArrayList = new ArrayList<String>();
		discountCreditArrayList = new ArrayList<String>();
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		// With no uid stored, the literal "nill" is sent as the customer id.
		customerIdStr = sharedPreferenceObject.getString("uid", "nill")
				.toString();
		// The dialog is hidden at the start of onTaskFinished, whatever the result.
		DialogClass.showProgressDialog(ReferralInivitaionActivity.this);
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "inviteFriendList");
			JSONBundleObject.put("customerId", customerIdStr);
			serverRequestPath = GroupCloneApplication.customerRequestFile + "?params="+ JSONBundleObject;
			LogUtilsClass.i("ReferralList Request Path", serverRequestPath);
			LoadingTask loadTask = new LoadingTask(
					ReferralInivitaionActivity.this, ReferralInivitaionActivity.this);
			// The request runs asynchronously and its reply is delivered to onTaskFinished.
			loadTask.execute(serverRequestPath);
		} catch (JSONException e) {
			CommonUtilsClass.catchException(ReferralInivitaionActivity.this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(ReferralInivitaionActivity.this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(ReferralInivitaionActivity.this, e);
		}
		}else{
		CommonUtilsClass.checkInternetAvailable(ReferralInivitaionActivity.this);
		}
	}

	@Override
	public void onTaskFinished(String result) {
		try {
			DialogClass.hideProgressDialog();
			LogUtilsClass.i("referralinvitation issue response", result);
			/*
			 * If response is null Then Show the Dialog to the User that no
			 * Response coming from the server then finish the activity
			 */
			if (result == null) {
				DialogClass.showToast(ReferralInivitaionActivity.this,
						getResources().getString(R.string.erroroccurmsg));
				finish();
			} else if (result.equalsIgnoreCase(getResources().getString(
					R.string.noInternetConnectivity))) {
				// A result equal to the no-connectivity resource text marks a connectivity failure
				// rather than a server reply.
				DialogClass.showToast(ReferralInivitaionActivity.this,
						getResources().getString(R.string.noInternetConnectivity));
				finish();
			} else {
				JSONObject jsonObject = new JSONObject(result);
				// A message equal to the success resource text, ignoring case, means records are
				// present; any other message hides the list and divider view and shows only the
				// no-records text.
				String responseMessage = jsonObject.getString("message");
				if (responseMessage.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
					noRecordsTextView.setVisibility(View.GONE);
					referralListView.setVisibility(View.VISIBLE);
					referralView.setVisibility(View.VISIBLE);
					// Parsing must run before setAdapter so the adapter is built over the filled
					// lists.
					deserializeReferralList_fn(result);
					setAdapter();
				} else {
					noRecordsTextView.setVisibility(View.VISIBLE);
					referralListView.setVisibility(View.GONE);
					referralView.setVisibility(View.GONE);
				}
			}
		} catch (JSONException je) {
			CommonUtilsClass.catchException(ReferralInivitaionActivity.this, je);
		} catch (Exception e1) {
			CommonUtilsClass.catchException(ReferralInivitaionActivity.this, e1);
		}
	}

	/** To set the adapter for referralListView **/
	private void setAdapter() {
		// A new adapter is built on each call, but it wraps the same list objects that
		// deserializeReferralList_fn refills.
		referralListAdapterObject = new ReferralListAdapter(this,
				friendNameArrayList, friendEmailArrayList,
				referralAcceptArrayList, discountCreditArrayList);
		referralListView.setAdapter(referralListAdapterObject);
	}

	/** This part parses the referral records **/
	private void deserializeReferralList_fn(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// If records is missing, the JSONException fires before the clears below, so the lists
			// keep whatever they held before.
			JSONArray jsonArrayObject = jsonObject.getJSONArray("records");
			// Clearing first makes index i equal to the current size, so add(i, ...) appends;
			// without it, new records would be inserted ahead of old ones.
			friendNameArrayList.clear();
			friendEmailArrayList.clear();
			referralAcceptArrayList.clear();
			discountCreditArrayList.clear();
			for (int i = 0; i < jsonArrayObject.length(); i++) {
				JSONObject jsonInnerObject = jsonArrayObject.getJSONObject(i);
				friendNameArrayList.add(i,
						jsonInnerObject.getString("friend_name").toString());
				friendEmailArrayList.add(i,
						jsonInnerObject.getString("friend_email").toString());
				referralAcceptArrayList.add(i,
						jsonInnerObject.getString("referral_accept").toString());
				discountCreditArrayList.add(i,
						jsonInnerObject.getString("discount_credit").toString());
			}
		} catch (JSONException je) {
			CommonUtilsClass.catchException(ReferralInivitaionActivity.this, je);
		} catch (Exception e1) {
			CommonUtilsClass.catchException(ReferralInivitaionActivity.this, e1);
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Same positional flags as the refer-friend screen except the seventh, which is false
		// here.
		CommonUtilsClass.hideMenuOption(menu,false,true,false,true,true,
				 false,false,false,true); 		
		return super.onPrepareOptionsMenu(menu);
	}
}
