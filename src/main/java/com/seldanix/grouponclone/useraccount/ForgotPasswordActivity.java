/*
 * Sends a password-reset request for an entered email address and reports the server's message.
 * The send button calls sendPassword_fn, which checks the field and, if it passes, sends a
 * forgetPassword request through LoadingTask. onTaskFinished parses the reply and either closes
 * the screen or clears the field for another try.
 */
package com.seldanix.grouponclone.useraccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;
import com.seldanix.grouponclone.utils.ValidateUtilsClass;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseMenuActivity implements
		View.OnClickListener, LoadingTask.LoadingTaskFinishedListener {

	Button backButton;
	Button sendPswButton;
	EditText emailEditText;
	/**
	 * Created once in onCreate and reused for every send. put replaces the action and data keys,
	 * so each repeated send carries only the latest email.
	 */
	JSONObject JSONBundleObject;
	String serverRequestPathStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle(getResources().getString(R.string.forget_psw_title));
		
		try {
			JSONBundleObject = new JSONObject();
			emailEditText = (EditText) findViewById(R.id.forgotpass_edittext_emailid);
			sendPswButton = (Button) findViewById(R.id.forgotpsw_button_send);
			sendPswButton.setOnClickListener(this);
		} catch (Exception e) {
			CommonUtilsClass.catchException(this, e);
		}
	}

	public void sendPassword_fn() {

		// Empty input and invalid input each set an error on the field and move focus to it. No
		// request is made in either case.
		if (TextUtils.isEmpty(emailEditText.getText())) {
			emailEditText.setError(getResources().getString(R.string.noEmpty)
					.toString());
			emailEditText.requestFocus();
		} else if (!ValidateUtilsClass.validateField(2, emailEditText.getText()
				.toString())) {
			emailEditText.setError(getResources().getString(
					R.string.notvalidemail).toString());
			emailEditText.requestFocus();
		} else {
			DialogClass.showProgressDialog(this);
			try {
				JSONBundleObject.put("action", "forgetPassword");
				JSONObject jsonInnerObject = new JSONObject();
				jsonInnerObject.put("email", URLEncoder.encode(emailEditText.getText().toString()));
				JSONBundleObject.put("data", jsonInnerObject);
				serverRequestPathStr = GroupCloneApplication.customerRequestFile
						+ "?params=" + JSONBundleObject;
				LogUtilsClass.i("forgot password request", serverRequestPathStr);

				new LoadingTask(ForgotPasswordActivity.this,
						ForgotPasswordActivity.this)
						.execute(serverRequestPathStr);

			} catch (JSONException e) {
				CommonUtilsClass.catchException(this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(this, e);
			} 
		}
	}

	@Override
	public void onTaskFinished(String result) {
		DialogClass.hideProgressDialog();
		if (result == null) {
			DialogClass.showToast(ForgotPasswordActivity.this, getResources()
					.getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			DialogClass.showToast(ForgotPasswordActivity.this,
					getResources().getString(R.string.noInternetConnectivity));
			finish();
		} else {
			LogUtilsClass.i("forgot password response", result);
			try {
				JSONObject object = new JSONObject(result);
				JSONArray jsonarrayobject = object.getJSONArray("values");
				JSONObject jsoninnerobject = jsonarrayobject.getJSONObject(0);
				// getInt is called again for each branch, so a missing flag throws here and goes
				// to the catches, with no toast.
				if (jsoninnerobject.getInt("flag") == 1) {
					DialogClass.showToast(ForgotPasswordActivity.this,
							jsoninnerobject.getString("message").toString());
					finish();
				} else if (jsoninnerobject.getInt("flag") == 0) {
					DialogClass.showToast(ForgotPasswordActivity.this,
							jsoninnerobject.getString("message").toString());
					emailEditText.setText("");
					emailEditText.setFocusable(true);
				}
			} catch (JSONException e) {
				CommonUtilsClass.catchException(this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(this, e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotpsw_button_send:
			sendPassword_fn();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CommonUtilsClass.hideMenuOption(menu, false, true, false, false, true,
				false, false, false, false);
		return super.onPrepareOptionsMenu(menu);
	}
}
