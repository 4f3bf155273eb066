/*
 * Lets a signed-in customer invite a friend by email and shows the referral credit they earn. When
 * the network is up, onCreate binds the form and setValues_fn fetches customer info for the uid in
 * the intent extras, waiting for the reply in the same call. deserializeCustInfo_fn caches that
 * reply in shared preferences and keeps it in the object field, and its discount type decides
 * which credit row appears. Pressing invite reads the remaining count from that stored reply,
 * validates the form and sends an inviteFriend request through a LoadingTask. The reply arrives in
 * onTaskFinished, which toasts the server message and closes the screen; a missing or failed reply
 * also ends the activity.
 */
package com.seldanix.grouponclone.useraccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;
import com.seldanix.grouponclone.utils.ValidateUtilsClass;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity used to implement the refer friend feature
 * 
 * */
public class ReferaFriendActivity extends BaseMenuActivity implements
		View.OnClickListener, LoadingTask.LoadingTaskFinishedListener {

	Button inviteButton, backButton, referListButton;
	EditText referNameEditText, referEmailEditText, referSubjectEditText,
			referMessageEditText;
	TextView flateratevalueTextView, percentageValueTextView;
	String serverRequestPathStr;
	/**
	 * JSONBundleObject is created once in onCreate and reused for both requests; object holds the
	 * customer-info reply that inviteFriend_fn reads later, so it stays null if that fetch never
	 * parsed.
	 */
	JSONObject JSONBundleObject, object;
	LinearLayout referFlatrateLayout, referPercentageLayout;
	private static final String groupclone = null;
	SharedPreferences sharedPreferenceObject;
	SharedPreferences.Editor editor;
	/**
	 * Kept as text because the server value may be the word null, which inviteFriend_fn checks
	 * before trying to parse a number.
	 */
	String remainingReferFriendInvite;
	ReferralInivitaionActivity referraActivityObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referfriend);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle(getResources().getString(R.string.referralinvitation));
		// When offline no views are bound and no request is made; only checkInternetAvailable
		// runs.
		if(CommonUtilsClass.isNetConnected(ReferaFriendActivity.this)){
			try{
			JSONBundleObject = new JSONObject();
			sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
			// The editor must exist before deserializeCustInfo_fn writes the customer fields
			// through it.
			editor = sharedPreferenceObject.edit();
			referFlatrateLayout = (LinearLayout) findViewById(R.id.referfriend_linearlayout_earnedflatrate);
			referPercentageLayout = (LinearLayout) findViewById(R.id.referfriend_linearlayout_earnedpercentage);
			referNameEditText = (EditText) findViewById(R.id.referfriend_edittext_name);
			referEmailEditText = (EditText) findViewById(R.id.referfriend_edittext_email);			
			referSubjectEditText = (EditText) findViewById(R.id.referfriend_edittext_subject);
			referMessageEditText = (EditText) findViewById(R.id.referfriend_edittext_message);
			flateratevalueTextView = (TextView) findViewById(R.id.referfriend_textview_flateratevalue);
			percentageValueTextView = (TextView) findViewById(R.id.referfriend_textview_percentagevalue);
			inviteButton = (Button) findViewById(R.id.referfriend_button_invite);
			// Only the invite button gets a click listener here, so onClick only ever sees that
			// id.
			inviteButton.setOnClickListener(this);
			// Runs last because the reply handling writes into the views bound above; if any
			// lookup had thrown, the request is skipped.
			setValues_fn();
		}catch (Exception e){
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
		}
	  }else{
		  CommonUtilsClass.checkInternetAvailable(ReferaFriendActivity.this);
	  }
	}

	/**
	 * Requests the customer information from the server and shows the
	 * earned referral credit
	 */
	public void setValues_fn() {
		// The dialog is hidden only at the end of a fully parsed reply in deserializeCustInfo_fn,
		// not on this method's own error paths.
		DialogClass.showProgressDialog(ReferaFriendActivity.this);
		try {
			JSONBundleObject.put("action", "getCustomerInfo");
			// If the intent has no extras, getExtras() is null and the NullPointerException is
			// caught below, so no request is sent.
			JSONBundleObject.put("customerId",
					getIntent().getExtras().getString("uid"));
			// The JSON text is appended as is, giving something like
			// customerRequestFile?params={"action":"getCustomerInfo","customerId":"42"}.
			serverRequestPathStr = GroupCloneApplication.customerRequestFile + "?params="+ JSONBundleObject;
			LogUtilsClass.i("customer information request",
					serverRequestPathStr);
			// This call returns the body directly rather than through a LoadingTask, so the reply
			// is handled before setValues_fn returns; null is treated as a failed request.
			String responseStr = CommonUtilsClass
					.getServerResponse(serverRequestPathStr);
			if (responseStr == null) {
				DialogClass.showToast(ReferaFriendActivity.this, getResources()
						.getString(R.string.erroroccurmsg));
				finish();
			} else {
				LogUtilsClass.i("customer information response", responseStr);
				deserializeCustInfo_fn(responseStr);
			}
		} catch (JSONException e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
		}  catch (Exception e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
		}
	}
	/**
	 * Parses the customer information response, stores it in the shared
	 * preferences and shows the flat rate or percentage credit
	 * */
	public void deserializeCustInfo_fn(String responseStr) {
		try {
			// getString throws JSONException for any missing key, so every field read here must be
			// present except the city pair guarded below.
			object = new JSONObject(responseStr);
			editor.putString("username", object.getString("firstname")
					.toString());
			// The last name is stored under the usernameInitial key; SignupActivity uses the same
			// key for it.
			editor.putString("usernameInitial", object.getString("lastname")
					.toString());
			editor.putString("email", object.getString("email").toString());
			editor.putString("uid", object.getString("id").toString());
			editor.putString("subscribestatus", object.getString("subscribed")
					.toString());
			editor.putString("credit_percent",
					object.getString("credit_percent").toString());
			editor.putString("discount_type",
					object.getString("discount_type").toString());
			editor.putString("discount_type_label",
					object.getString("discount_type_label").toString());
			editor.putString("credit_amount",
					object.getString("credit_amount").toString());
			// Both city keys are written only when subscribed_city exists, and then
			// subscribed_city_name is required as well.
			if (object.has("subscribed_city")) {
				editor.putString("subscribecityid",
						object.getString("subscribed_city").toString());
				editor.putString("subscribecity",
						object.getString("subscribed_city_name").toString());
			}
			editor.commit();
			// A discount_type of exactly "1" shows the flat-rate row with credit_amount; any other
			// value, such as "2", shows the percentage row with credit_percent.
			if (object.getString("discount_type").equals("1")) {
				referFlatrateLayout.setVisibility(View.VISIBLE);
				flateratevalueTextView.setText(object.getString("credit_amount")
						.toString());
			} else {
				referPercentageLayout.setVisibility(View.VISIBLE);
				percentageValueTextView.setText(object.getString(
						"credit_percent").toString());
			}
			// Reached only when every read above succeeded.
			DialogClass.hideProgressDialog();
		} catch (JSONException e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
		}
	}

	/**
	 * Checks name, then email presence, then email format, then subject, then message; the first
	 * failing field gets the error text and focus, and nothing is sent until all pass.
	 */
	public void maxInviteFriend_fn() {
		if (TextUtils.isEmpty(referNameEditText.getText())) {
			referNameEditText
					.setError(getResources().getString(R.string.noEmpty)
							.toString());
			referNameEditText.requestFocus();
		} else if (TextUtils.isEmpty(referEmailEditText.getText())) {
			referEmailEditText
					.setError(getResources().getString(R.string.noEmpty)
							.toString());
			referEmailEditText.requestFocus();
		} else if (!ValidateUtilsClass.validateField(
				2,
				referEmailEditText.getText().toString())) {
			// validateField is called with selector 2 on the email text; a false result marks the
			// field with notvalidemail.
			referEmailEditText.setError(getResources().getString(
					R.string.notvalidemail).toString());
			referEmailEditText.requestFocus();
		} else if (TextUtils.isEmpty(referSubjectEditText.getText())) {
			referSubjectEditText
					.setError(getResources().getString(R.string.noEmpty)
							.toString());
			referSubjectEditText.requestFocus();
		} else if (TextUtils.isEmpty(referMessageEditText.getText())) {
			referMessageEditText
					.setError(getResources().getString(R.string.noEmpty)
							.toString());
			referMessageEditText.requestFocus();
		} else {
			DialogClass.showProgressDialog(ReferaFriendActivity.this);
			try {
				// Only action is replaced here; the customerId put by setValues_fn is still in the
				// bundle, so this request carries it alongside the data object.
				JSONBundleObject.put("action", "inviteFriend");
				JSONObject jsonInnerObject = new JSONObject();
				jsonInnerObject.put("customer_id",
						getIntent().getExtras().getString("uid"));
				// Each field is URL-encoded before it goes into the JSON, so a message such as "Hi
				// Ann" is sent as "Hi+Ann".
				jsonInnerObject.put("email",
						URLEncoder.encode(referEmailEditText.getText().toString()));
				jsonInnerObject.put("name",
						URLEncoder.encode(referNameEditText.getText().toString()));
				jsonInnerObject.put("subject",
						URLEncoder.encode(referSubjectEditText.getText().toString()));
				jsonInnerObject.put("message",
						URLEncoder.encode(referMessageEditText.getText().toString()));
				JSONBundleObject.put("data", jsonInnerObject);
				serverRequestPathStr = GroupCloneApplication.customerRequestFile + "?params=" + JSONBundleObject;
				LogUtilsClass.i("Refer a friend  request", serverRequestPathStr);
				LoadingTask loadTask = new LoadingTask(
						ReferaFriendActivity.this, ReferaFriendActivity.this);
				// The request runs asynchronously; onTaskFinished receives the reply and hides the
				// progress dialog shown above.
				loadTask.execute(serverRequestPathStr);
			} catch (JSONException e) {
				CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
			}
		}
	}

	public void inviteFriend_fn() {
		try {
			// Reads the reply kept by deserializeCustInfo_fn; if that reply was never stored or
			// lacks remaining, the exception is reported and no invite is attempted.
			remainingReferFriendInvite = object.getString("remaining")
					.toString();
		} catch (JSONException e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
			return;
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
			return;
		}
		// The text null takes the same path as a positive count, going straight to form
		// validation.
		if (remainingReferFriendInvite.equalsIgnoreCase("null")) {
			maxInviteFriend_fn();
		} else if (Integer.parseInt(remainingReferFriendInvite) <= 0) {
			DialogClass.showToast(ReferaFriendActivity.this, getResources()
					.getString(R.string.nomorefriends));
			finish();
		} else {
			maxInviteFriend_fn();
		}
	}

	@Override
	public void onTaskFinished(String result) {
		DialogClass.hideProgressDialog();
		if (result == null) {
			DialogClass.showToast(ReferaFriendActivity.this, getResources()
					.getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			// A result equal to the no-connectivity resource text is treated as a connectivity
			// failure, not as a server reply.
			DialogClass.showToast(ReferaFriendActivity.this, getResources()
					.getString(R.string.noInternetConnectivity));
			finish();
		} else {
			LogUtilsClass.i("invite friend response", result);
			try {
				// Any reply that parses must carry a message key; that text is shown whatever the
				// outcome and the screen closes, while a reply that fails to parse leaves the
				// screen open.
				JSONObject jsonObjectMessage = new JSONObject(result);
				DialogClass.showToast(ReferaFriendActivity.this,
						jsonObjectMessage.getString("message").toString());
				finish();
			} catch (JSONException e) {
				CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(ReferaFriendActivity.this, e);
			}
		}
	}

	@Override
	public void onClick(View viewClicked) {
		switch (viewClicked.getId()) {
		case R.id.referfriend_button_invite:
			inviteFriend_fn();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu flags are passed by position to hideMenuOption; this set differs from the
		// referral list screen only in the seventh flag.
		CommonUtilsClass.hideMenuOption(menu,false,true,false,true,true,
			    false,true,false,true);
		return super.onPrepareOptionsMenu(menu);
	} 	
}
