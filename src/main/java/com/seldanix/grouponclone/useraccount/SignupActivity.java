/*
 * Registers a new customer account from a five-field form. save, which receives the tapped view,
 * checks the fields in order, builds a register request with each value URL-encoded and sends it
 * through a LoadingTask. onTaskFinished screens out null and no-connectivity results and passes
 * the rest to deserializeArray. A reply with success "yes" and a usable id replaces the stored
 * user data in shared preferences and restarts the user account screen, while other replies show
 * an alert.
 */
package com.seldanix.grouponclone.useraccount;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class Provide the Signup option of the user
 * 
 * */

public class SignupActivity extends BaseMenuActivity implements LoadingTask.LoadingTaskFinishedListener {
	private static final String groupclone = null;
	EditText firstNameEditText, lastNameEditText, emailAddressEditText,
			passwordEditText, confirmPasswordEditText;
	String serverRequestPath, result;
	JSONObject JSONBundleObject, jsonObject;
	DialogClass dialogclass;
	final Handler registerHandler = new Handler();
	SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		setTitle(getResources().getString(R.string.signup));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Kept as an instance because Commonshowalertdialog is called on an object, while the
		// progress and toast helpers are called statically.
		dialogclass = new DialogClass();
		try {
			settings = this.getSharedPreferences(groupclone, MODE_PRIVATE);
			firstNameEditText = (EditText) findViewById(R.id.rfirst_name);
			lastNameEditText = (EditText) findViewById(R.id.rlast_name);
			emailAddressEditText = (EditText) findViewById(R.id.remail_address);
			passwordEditText = (EditText) findViewById(R.id.rpassword);
			confirmPasswordEditText = (EditText) findViewById(R.id.rconfirm_password);
			passwordEditText.setTypeface(Typeface.DEFAULT);
			passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
			confirmPasswordEditText.setTypeface(Typeface.DEFAULT);
			confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
		} catch (Exception e) {
			CommonUtilsClass.catchException(SignupActivity.this, e);
		}
	}

	/**
	 * This method validates the given input from the EditText 1.If the fields
	 * are blank Then it will show the message to enter that field 2.If the
	 * email address is not valid then it will show the message that it is
	 * not a valid email address 3.If the password,confirmpassword are not
	 * equal then it will show the message that both the fields are not same
	 * 4.If all the field validations are passed then it will send the
	 * register request to the server.
	 * */
	public void save(View saveview) {
		// The keyboard is hidden first, whatever the validation outcome.
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(saveview.getWindowToken(), 0);
		String email = emailAddressEditText.getText().toString().trim();
		// Both tests work on trimmed text, so a first name of only spaces counts as empty; they
		// are equivalent, and either one alone gives the same result.
		if (!(firstNameEditText.getText().toString().trim()
				.equalsIgnoreCase(""))
				&& (firstNameEditText.getText().toString().trim().length() > 0)) {
			if (lastNameEditText.getText().toString().trim()
					.equalsIgnoreCase("") || (lastNameEditText.getText()
					.toString().trim().length() <= 0)) {
				lastNameEditText.setError(getResources().getString(
						R.string.noEmpty));
				lastNameEditText.requestFocus();
			} else if (email.trim().equalsIgnoreCase("")) {
				emailAddressEditText.setError(getResources().getString(
						R.string.noEmpty));
				emailAddressEditText.requestFocus();
			} else if (!ValidateUtilsClass.validateField(2,emailAddressEditText.getText().toString())) {
				// validateField is called with selector 2 on the untrimmed email text; a false
				// result marks the field with notvalidemail.
				emailAddressEditText.setError(getResources().getString(
						R.string.notvalidemail));
				emailAddressEditText.requestFocus();
			} else {
				// The password is checked only after the name and email checks have all passed.
				if (passwordEditText.getText().toString().trim()
						.equalsIgnoreCase("")
						|| (passwordEditText.getText().toString().trim()
								.length() <= 0)) {
					passwordEditText.setError(getResources().getString(
							R.string.noEmpty).toString());
					passwordEditText.requestFocus();
				} else if (!confirmPasswordEditText.getText().toString()
						.trim().equalsIgnoreCase("")
						&& (confirmPasswordEditText.getText().toString().trim()
								.length() > 0)) {
					// Both values are trimmed before comparing, so "abc " matches "abc", but the
					// untrimmed text is what gets encoded and sent below.
					if (!confirmPasswordEditText
							.getText()
							.toString()
							.trim()
							.equals(
									passwordEditText.getText().toString()
											.trim())) {
						confirmPasswordEditText.setError(getResources()
								.getString(R.string.passwordMismatch)
								.toString());
						confirmPasswordEditText.requestFocus();
					} else {
						// The progress dialog is hidden in onTaskFinished once the LoadingTask
						// reports back.
						DialogClass.showProgressDialog(SignupActivity.this);
						try {
							JSONBundleObject = new JSONObject();
							JSONBundleObject.put("action", "register");
							JSONObject jsonInnerObject = new JSONObject();
							jsonInnerObject.put("firstname",
									URLEncoder.encode(firstNameEditText.getText().toString()));
							jsonInnerObject.put("lastname",
									URLEncoder.encode(lastNameEditText.getText().toString()));
							jsonInnerObject.put("email",
									URLEncoder.encode(emailAddressEditText.getText().toString()));
							jsonInnerObject.put("password",
									URLEncoder.encode(passwordEditText.getText().toString()));
							// The confirmation is sent along with the password even though the two
							// were already compared here.
							jsonInnerObject.put("confirmation",
									URLEncoder.encode(confirmPasswordEditText.getText().toString()));
							JSONBundleObject.put("data", jsonInnerObject);
							serverRequestPath = GroupCloneApplication.customerRequestFile + "?params=" + JSONBundleObject;
							// The request path carries the password, so only the endpoint is logged
							LogUtilsClass.i("Signup Request Path", GroupCloneApplication.customerRequestFile);
							LoadingTask loadTask = new LoadingTask(SignupActivity.this, SignupActivity.this);
							// The request runs asynchronously; its reply comes back through
							// onTaskFinished.
							loadTask.execute(serverRequestPath);
						} catch (JSONException e) {
							CommonUtilsClass.catchException(SignupActivity.this, e);
						} catch (NullPointerException e) {
							CommonUtilsClass.catchException(SignupActivity.this, e);
						} catch (Exception e) {
							CommonUtilsClass.catchException(SignupActivity.this, e);
						}
					}
				} else {
					confirmPasswordEditText.setError(getResources().getString(
							R.string.noEmpty).toString());
					confirmPasswordEditText.requestFocus();
				}
			}
		} else {
			firstNameEditText.setError(getResources().getString(
					R.string.noEmpty));
			firstNameEditText.requestFocus();
		}
	}

	@Override
	public void onTaskFinished(String result) {
		DialogClass.hideProgressDialog();
		if (result == null) {
			DialogClass.showToast(SignupActivity.this, getResources()
					.getString(R.string.erroroccurmsg));
			finish();
		} else if (result.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			DialogClass.showToast(SignupActivity.this, getResources()
					.getString(R.string.noInternetConnectivity));
			finish();
		} else {
			deserializeArray(result);
		}
	}
	public void deserializeArray(String serializedArray) {
		// An empty reply does nothing: no message is shown and the screen stays open.
		if (!serializedArray.equals("")) {
			try {
				// nextValue is cast to JSONObject, so a reply that is a JSON array or a bare value
				// throws ClassCastException, which the last catch reports.
				jsonObject = (JSONObject) new JSONTokener(serializedArray).nextValue();
				if (jsonObject.getString("success").equalsIgnoreCase("yes")) {
					SharedPreferences.Editor editor = settings.edit();
					// clear runs before the id check, but commit happens only in the accepted
					// branch, so a rejected id leaves the stored preferences unchanged.
					editor.clear();
					// An id of "nil" in any letter case, or an empty id, is treated as a failed
					// login even though success was "yes".
					if (!jsonObject.getString("id").toString().equalsIgnoreCase("nil") && !jsonObject.getString("id").toString().equals("")) {
						editor.putString("username", jsonObject.getString("firstname").toString());
						editor.putString("email", jsonObject.getString("email").toString());
						editor.putString("uid", jsonObject.getString("id").toString());
						editor.putString("usernameInitial", jsonObject.getString("lastname").toString());
						editor.commit();
						DialogClass.showToast(SignupActivity.this, getResources().getString(R.string.login_success));
						finish();
						// Uses a static reference to an existing UserAccountActivity; if it is
						// null, the exception is caught below after the preferences are already
						// committed and this screen is finishing.
						UserAccountActivity.userAccountActivity.finish();
						Intent intent = new Intent(SignupActivity.this, UserAccountActivity.class);
						startActivity(intent);
					} else {
						dialogclass.Commonshowalertdialog(SignupActivity.this,getResources().getString(R.string.erroroccured),        
								getResources().getString(R.string.loginfailed));
					}
				} else {
					// The server's error text and the app name are passed to the alert when
					// success is anything other than "yes".
					dialogclass.Commonshowalertdialog(SignupActivity.this,jsonObject.getString("error"),        
							getResources().getString(R.string.app_name));
				}
			} catch (JSONException e) {
				CommonUtilsClass.catchException(SignupActivity.this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(SignupActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(SignupActivity.this, e);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// These flags are read by hideMenuOption by position and follow the same layout as the
		// other account screens.
		CommonUtilsClass.hideMenuOption(menu, false, true, false, false, true, true, false, false, false);
		return super.onPrepareOptionsMenu(menu);
	} 	
}
