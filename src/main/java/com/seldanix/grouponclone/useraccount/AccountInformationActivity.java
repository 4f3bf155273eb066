/*
 * Shows the signed-in customer's name and email in editable fields loaded from the server, and
 * sends edits back along with an optional password change. onCreate wires the views and calls
 * sendAccountInfoRequest, whose own inline callback fills the fields and caches the profile in
 * SharedPreferences through deserializeCustInfo_fn. The save button runs changePassword_fn, which
 * validates the form and sends a changeCustomerInfo request whose reply reaches onTaskFinished.
 * Both requests reuse the JSONBundleObject field and read the customer id from the launching
 * intent's "uid" extra. The changePswFlag set by the checkbox decides which fields are checked and
 * sent, and what happens after a successful save.
 */
package com.seldanix.grouponclone.useraccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LoadingTask.LoadingTaskFinishedListener;
import com.seldanix.grouponclone.utils.LogUtilsClass;
import com.seldanix.grouponclone.utils.ValidateUtilsClass;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that renders the user account information screen
 *  
 */

public class AccountInformationActivity extends BaseMenuActivity implements LoadingTaskFinishedListener, OnClickListener {
	
	// final variables
	private static final String groupclone = null;
	
	// server objects
	String serverRequestPathStr;
	
	// sharedpreferences objects
	SharedPreferences sharedPreferenceObject;
	/**
	 * Opened once in onCreate; deserializeCustInfo_fn stages profile values into it and commits
	 * them each time the info request returns.
	 */
	SharedPreferences.Editor editor;
	
	//EditText objects
	EditText firstNameEditText,lastNameEditText, emailEditText, oldPswEditText, newPswEditText, confirmPswEditText;
	
	//Button objects
	Button saveButton, backButton;
	CheckBox changePswCheckBox;
	LinearLayout changePswLinearLayout;
	
	// miscellaneous
	JSONObject JSONBundleObject;
	
	/**
	 * Mirrors the checkbox state; false means only name and email are validated and sent, and the
	 * preference wipe in onTaskFinished is skipped.
	 */
	boolean changePswFlag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_accountinformation);
	this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	// check network connection
	if (CommonUtilsClass.isNetConnected(AccountInformationActivity.this))
	{
	// Everything from here runs only when a connection is found; offline, the layout shows with no
	// request sent and no listeners set.
	setTitle(getResources().getString(R.string.accountinformation)); 
	// initialise objects
	sharedPreferenceObject = getSharedPreferences(groupclone,
			MODE_PRIVATE);
	JSONBundleObject = new JSONObject();
	// initialise objects
	saveButton = (Button)findViewById(R.id.accountinfo_button_save);
	changePswCheckBox = (CheckBox)findViewById(R.id.accountinfo_checkbox_changepsw);
	firstNameEditText = (EditText)findViewById(R.id.accountinfo_edittext_firstname);
	lastNameEditText = (EditText)findViewById(R.id.accountinfo_edittext_lastname);
	emailEditText = (EditText)findViewById(R.id.accountinfo_edittext_email);
	oldPswEditText = (EditText)findViewById(R.id.accountinfo_edittext_oldpsw);
	newPswEditText = (EditText)findViewById(R.id.accountinfo_edittext_newpsw);
	confirmPswEditText = (EditText)findViewById(R.id.accountinfo_edittext_confirmpsw);
	// Each password field gets the default typeface and a masking transformation, so input shows
	// as dots in the same font as the other fields.
	oldPswEditText.setTypeface(Typeface.DEFAULT);
	oldPswEditText.setTransformationMethod(new PasswordTransformationMethod());
	newPswEditText.setTypeface(Typeface.DEFAULT);
	newPswEditText.setTransformationMethod(new PasswordTransformationMethod());
	confirmPswEditText.setTypeface(Typeface.DEFAULT);
	confirmPswEditText.setTransformationMethod(new PasswordTransformationMethod());
	changePswLinearLayout = (LinearLayout)findViewById(R.id.accountinfo_linearlayout_changepsw);
	//set OnClickListener
	saveButton.setOnClickListener(this);
	// The editor must exist before sendAccountInfoRequest runs, because its callback writes into
	// it.
	editor = sharedPreferenceObject.edit();		
	try
	{
		// Starts the asynchronous profile load; the fields are filled in later from its callback.
		sendAccountInfoRequest();
		// add listeners
		changePswCheckBox.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) {
				// Checking clears all three password fields, so input from an earlier toggle is
				// never sent; unchecking only hides them, and changePswFlag false makes
				// changePassword_fn ignore their contents.
				if(((CheckBox)v).isChecked())
				{
					changePswFlag = true;
					changePswLinearLayout.setVisibility(View.VISIBLE);
					// initialise editTexts
					newPswEditText.setText("");
					confirmPswEditText.setText("");
					oldPswEditText.setText("");
				}
				else
				{
					changePswFlag = false;
					changePswLinearLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	catch (Exception ex) {
		CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
	}
	}
	else {
		// alert nointernetconnectivity
		CommonUtilsClass.checkInternetAvailable(AccountInformationActivity.this);
	}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Method that requests the customer information
	 */
	
	public void sendAccountInfoRequest() {
		// The dialog stays up until deserializeCustInfo_fn succeeds; a null result finishes the
		// activity instead.
		DialogClass.showProgressDialog(AccountInformationActivity.this);
		
		try {
			// put overwrites action and customerId on the shared object but leaves any other key,
			// such as data from an earlier save, in place.
			JSONBundleObject.put("action", "getCustomerInfo");
			// getExtras() returns null when the intent has no extras, which lands in the
			// NullPointerException catch, and no task is started.
			JSONBundleObject.put("customerId",getIntent().getExtras().getString("uid"));
			// The JSON text becomes the params query value as is, giving something like
			// ...?params={"action":"getCustomerInfo","customerId":"42"}.
			serverRequestPathStr = GroupCloneApplication.customerRequestFile + "?params=" + JSONBundleObject;
			LogUtilsClass.i("customer information request",serverRequestPathStr);
			
			// This request uses its own inline listener rather than the activity's onTaskFinished,
			// so its replies never go through the success and error handling there.
			new LoadingTask(new LoadingTaskFinishedListener() {
				@Override
				public void onTaskFinished(String result) {
			if(result==null)
			{
				// toast error occur msg
				DialogClass.showToast(AccountInformationActivity.this,getResources().getString(R.string.erroroccurmsg));
				finish();
			}
			else
			{
			LogUtilsClass.i("customer information response",result);
			deserializeCustInfo_fn(result);
			}
				}
			}, AccountInformationActivity.this).execute(serverRequestPathStr);
		} 
		catch (JSONException ex) {
		CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
		}
		catch (NullPointerException ex) {
		CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
		}
		catch (Exception ex) {
		CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
		}
	}

	public void deserializeCustInfo_fn(String result)
	{
	
	try {
		// getString throws JSONException when a key is absent, so every key read outside the has
		// check is required; on a throw the staged writes are not committed and the catch handles
		// it.
		JSONObject customerInfoObject = new JSONObject(result);
		firstNameEditText.setText(customerInfoObject.getString("firstname"));
		lastNameEditText.setText(customerInfoObject.getString("lastname"));
		emailEditText.setText(customerInfoObject.getString("email"));
		// Profile values are cached under these key names, with firstname stored as username and
		// lastname as usernameInitial.
		editor.putString("username", customerInfoObject.getString("firstname").toString());
		editor.putString("usernameInitial", customerInfoObject.getString("lastname").toString());
		editor.putString("email", customerInfoObject.getString("email").toString());
		editor.putString("uid", customerInfoObject.getString("id").toString());
		editor.putString("subscribestatus", customerInfoObject.getString("subscribed").toString());
		editor.putString("credit_percent",customerInfoObject.getString("credit_percent").toString());
		editor.putString("discount_type",customerInfoObject.getString("discount_type").toString());
		editor.putString("discount_type_label",customerInfoObject.getString("discount_type_label").toString());
		editor.putString("credit_amount",customerInfoObject.getString("credit_amount").toString());
		// City keys are written only when the response has subscribed_city; otherwise any earlier
		// cached values stay.
		if(customerInfoObject.has("subscribed_city"))
		{
		editor.putString("subscribecityid",customerInfoObject.getString("subscribed_city").toString());
		editor.putString("subscribecity", customerInfoObject.getString("subscribed_city_name").toString());
		}
		// commit writes the staged values synchronously before the dialog is hidden.
		editor.commit();
		DialogClass.hideProgressDialog();
	}
	catch (JSONException ex) {
		CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
	} catch (NullPointerException ex) {
		CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
	} catch (Exception ex) {
		CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
	}
	}
	/**
	 * Methods after executing server request
	 * @param   result   Parameter that returns the Server Response
	 */

	@Override
	public void onTaskFinished(String result) {
		// Handles only the changeCustomerInfo reply, since changePassword_fn passes this activity
		// as the listener.
		DialogClass.hideProgressDialog();
		// A null result and the noInternetConnectivity text, compared ignoring case, are both
		// treated as failure and close the screen.
		if (result == null) {
			// display error message
			DialogClass.showToast(AccountInformationActivity.this, getResources().getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity))) {
			
			// no internet connectivity message
			DialogClass.showToast(AccountInformationActivity.this,getResources().getString(R.string.noInternetConnectivity));
			finish();
		} else {
			DialogClass.hideProgressDialog();
			LogUtilsClass.i("account information result", result);
			try {
				// A success value equal to R.string.no, ignoring case, means the server refused;
				// its error text is shown and the user stays on the form. Any other value counts
				// as success.
				JSONObject responseObject = new JSONObject(result);
				String successTagStr = responseObject.getString("success").toString();
				if (successTagStr.equalsIgnoreCase(getResources().getString(R.string.no))) {
					DialogClass.showToast(AccountInformationActivity.this,responseObject.getString("error").toString());
				} 
				else {
					
					// After a password change the cached login data is wiped before the account
					// screen is restarted.
					if(changePswFlag)
					{
						DialogClass.showToast(AccountInformationActivity.this,getResources().getString(R.string.pswsuccess));
						SharedPreferences.Editor editor = sharedPreferenceObject.edit();
						editor.remove("uid");
						editor.remove("username");
						editor.remove("usernameInitial");
						editor.remove("password");						
						editor.remove("email");
						editor.remove("subscribecity");
						editor.remove("credit_percent");
						editor.remove("credit_amount");
						editor.remove("discount_type");
						editor.remove("discount_type_label");
						editor.remove("flogin");				
						// clear() makes commit drop every key in this preferences file, so keys
						// not removed by name, such as subscribecityid and subscribestatus, go
						// too.
						editor.clear();
						editor.commit();
						// The earlier UserAccountActivity is closed through its static reference
						// and replaced by a new instance before this screen finishes.
						UserAccountActivity.userAccountActivity.finish();
						Intent myaccount = new Intent(AccountInformationActivity.this,UserAccountActivity.class);
						startActivity(myaccount);
						finish();
					}
					else
					{
						DialogClass.showToast(AccountInformationActivity.this,getResources().getString(R.string.actinfochanged));
						// Reloads the profile so the cached preferences pick up the saved values;
						// the reload runs asynchronously while this screen finishes right after.
						sendAccountInfoRequest();
						UserAccountActivity.userAccountActivity.finish();
						Intent myaccount = new Intent(AccountInformationActivity.this,UserAccountActivity.class);
						startActivity(myaccount);
						finish();
					}
				}

			}
			catch (JSONException ex) {
				CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
			} catch (NullPointerException ex) {
				CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
			} catch (Exception ex) {
				CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
			}
		}	
	}
	
	/**
	 * Method that change the password
	 */
	
	public void changePassword_fn() {
		
		// Checks run in a fixed order and stop at the first failure, which gets an error mark and
		// focus; a field holding only spaces is also emptied.
		if(TextUtils.isEmpty(firstNameEditText.getText().toString().trim())) {
			firstNameEditText.setError(getResources().getString(R.string.noEmpty).toString());
			firstNameEditText.setText("");
			firstNameEditText.requestFocus();
		} 
		else if(TextUtils.isEmpty(lastNameEditText.getText().toString().trim())) {
			lastNameEditText.setError(getResources().getString(R.string.noEmpty).toString());
			lastNameEditText.setText("");
			lastNameEditText.requestFocus();
		} 
		else if(TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
			emailEditText.setError(getResources().getString(R.string.noEmpty).toString());			
			emailEditText.setText("");
			emailEditText.requestFocus();
			
		} else if(!ValidateUtilsClass.validateField(2, emailEditText.getText().toString().trim())) {
				// A failing email keeps its typed text so it can be corrected, unlike the
				// empty-field cases.
				emailEditText.setError(getResources().getString(R.string.notvalidemail).toString());
				emailEditText.requestFocus();
			}
		else if(changePswFlag&&TextUtils.isEmpty(oldPswEditText.getText().toString().trim())) {
			oldPswEditText.setError(getResources().getString(R.string.noEmpty).toString());
			oldPswEditText.setText("");
			oldPswEditText.requestFocus();
		} 
		else if(changePswFlag&&TextUtils.isEmpty(newPswEditText.getText().toString().trim())) {
			newPswEditText.setError(getResources().getString(R.string.noEmpty).toString());
			newPswEditText.setText("");
			newPswEditText.requestFocus();
		} 
		else if(changePswFlag&&TextUtils.isEmpty(confirmPswEditText.getText().toString().trim())) {
			confirmPswEditText.setError(getResources().getString(R.string.noEmpty).toString());			
			confirmPswEditText.setText("");
			confirmPswEditText.requestFocus();
			
		}	else if(changePswFlag&&newPswEditText.getText().toString().trim().length()<6) {
			// Length is counted after trimming, so "abc12 " has length 5 and fails the minimum of
			// 6.
			newPswEditText.setError(getResources().getString(R.string.pswlength).toString());
			newPswEditText.setText("");
			newPswEditText.requestFocus();
		} 	else if(changePswFlag&&confirmPswEditText.getText().toString().trim().length()<6) {
			confirmPswEditText.setError(getResources().getString(R.string.pswlength).toString());			
			confirmPswEditText.setText("");
			confirmPswEditText.requestFocus();
			
		} 
		else if(changePswFlag&&!confirmPswEditText.getText().toString().trim().equals(newPswEditText.getText().toString().trim())) {
			// The match compares trimmed values and only shows a toast, with no field marked.
			DialogClass.showToast(AccountInformationActivity.this,getResources().getString(R.string.pswnotmatch));
		    
		} 
		else {
		DialogClass.showProgressDialog(AccountInformationActivity.this);
		
		try {
			// The shared object now carries action changeCustomerInfo and a nested data object;
			// customerId goes inside data here, while any customerId left by the info request
			// stays at top level too.
			JSONBundleObject.put("action", "changeCustomerInfo");
			JSONObject jsonInnerObject = new JSONObject();
			jsonInnerObject.put("customerId",getIntent().getExtras().getString("uid"));
			// Values are URL-encoded before going into the JSON; names and email are sent
			// untrimmed, while passwords are trimmed to match the values that passed validation.
			jsonInnerObject.put("firstname",URLEncoder.encode(firstNameEditText.getText().toString()));
			jsonInnerObject.put("lastname",URLEncoder.encode(lastNameEditText.getText().toString()));
			jsonInnerObject.put("email", URLEncoder.encode(emailEditText.getText().toString()));
			
			if(changePswFlag)
			{
			
			// changePassword is sent as the string "1" or "0", and the password fields are
			// included only with "1".
			jsonInnerObject.put("changePassword","1");			
			jsonInnerObject.put("oldPassword",URLEncoder.encode(oldPswEditText.getText().toString().trim()));
			jsonInnerObject.put("newPassword",URLEncoder.encode(newPswEditText.getText().toString().trim()));
			jsonInnerObject.put("confirmPassword",URLEncoder.encode(confirmPswEditText.getText().toString().trim()));
			
			}
			else
			{
			jsonInnerObject.put("changePassword","0");
			}
			
			JSONBundleObject.put("data", jsonInnerObject);
			serverRequestPathStr = GroupCloneApplication.customerRequestFile + "?params=" + JSONBundleObject;		
			// the request carries the passwords, so only the target is logged
			LogUtilsClass.i("change password request",GroupCloneApplication.customerRequestFile);
			
			// This activity is passed as the listener, so the reply arrives in onTaskFinished.
			new LoadingTask(AccountInformationActivity.this, AccountInformationActivity.this).execute(serverRequestPathStr);
		}
		catch (JSONException ex) {
			CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
		}
		catch (NullPointerException ex) {
			CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
		}
		catch (Exception ex) {
			CommonUtilsClass.catchException(AccountInformationActivity.this, ex);
		}
		}
	}
	/**
	 * OnClick listeners
	 */
	
	@Override
	public void onClick(View v) {
		
	// Only the save button is registered with this listener; the checkbox has its own.
	switch(v.getId()) {
		
		case R.id.accountinfo_button_save:		
			changePassword_fn();
			break;
	}
	}
	/**
	 * Method that hide items in optionsmenu
	 */
	
	    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			// The flags are passed by position to hideMenuOption before the base class prepares
			// the menu.
			CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true,false, false, false, true);
			return super.onPrepareOptionsMenu(menu);
		}

}
