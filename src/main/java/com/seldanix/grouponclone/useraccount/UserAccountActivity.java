/*
 * Shows either a sign-in form or an account menu, depending on whether a user id is stored in
 * shared preferences, and handles both email/password and Facebook login. Email login builds a
 * JSON payload and sends it through CommonUtilsClass.getServerResponse on a worker thread. It then
 * posts accountUpdateResults to the main thread, which stores the returned profile and finishes
 * the activity. Facebook login opens a Session with the email permission, and
 * SessionStatusCallback calls updateView, which fetches the Graph user and passes a facebookLogin
 * payload to SendRequestToServer for the same store-and-finish step. The stored keys (uid,
 * username, email, credit and discount fields) are what the account menu passes to other screens
 * and what logout_fn removes.
 */
package com.seldanix.grouponclone.useraccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LogUtilsClass;
import com.seldanix.grouponclone.utils.ValidateUtilsClass;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserAccountActivity extends BaseMenuActivity implements OnClickListener {

	/**
	 * Used as the preferences name in both onCreate and logout_fn, so both always open the same
	 * preferences store.
	 */
	private static final String groupclone = null;
	JSONObject JSONBundleObject;
	EditText username, password;
	Button signin, signup, backButton;
	/** Fb Login Button */
	Button fbloginButton;

	/** myaccount Activity */
	Button acctInfoButton, addressBookButton, myOrdersButton, subscriptionButton, referFriendButton, logoutButton, myaccountBackButton, addressbookButton, signUpButton;

	/**
	 * result and fresult hold raw server responses; the request step writes them and the
	 * main-thread parsers read them. serverRequestPathStr holds the full URL of the last email
	 * login request.
	 */
	String serverRequestPathStr,result, fresult;
	JSONObject object, fobject;
	SharedPreferences settings;
	/**
	 * Static so the Yes and No listeners created in onClickLogout can reach the same dialog to
	 * dismiss it.
	 */
	public static Dialog logoutDialog;
	DialogClass dialogclass;
	/**
	 * logout_fn sets this to 1, and loginAccountView_fn, which logout_fn calls right after, clears
	 * it back to 0.
	 */
	int logoutFlag;
	static Activity userAccountActivity;

	/** fb */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_loginaccount);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		userAccountActivity  			= this;

		setTitle(getResources().getString(R.string.signin));

		dialogclass = new DialogClass();

		/** fb */
		try {
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			Session session = Session.getActiveSession();

			// A session is only built when none is active; an already active session is reused
			// unchanged.
			if (session == null) {
				if (savedInstanceState != null) {
					// Restores the session from the Bundle that onSaveInstanceState wrote before
					// the activity was recreated.
					session = Session.restoreSession(this, null,statusCallback, savedInstanceState);
				}
				if (session == null) {
					session = new Session(this);
				}
				Session.setActiveSession(session);
				// In this state a cached token was found, so the session is opened for read at
				// once with the email permission; statusCallback then drives updateView.
				if (session.getState().equals( SessionState.CREATED_TOKEN_LOADED)) {
					OpenRequest request = new OpenRequest(this).setCallback(statusCallback);
					request.setPermissions(Arrays.asList("email"));
					session.openForRead(request);
				}
			}

			logoutFlag = 0;
			settings = getSharedPreferences(groupclone, MODE_PRIVATE);
			boolean loggedIn = false;
			// A missing uid reads as "nil", so the user counts as logged in only when a stored uid
			// is non-empty and not "nil" in any case. For example, uid "42" shows the account
			// menu, while no uid shows the sign-in form.
			if (settings.getString("uid", "nil").toString().equalsIgnoreCase(null)|| settings.getString("uid", "nil").toString().length() <= 0 || settings.getString("uid", "nil").toString().equalsIgnoreCase("nil")
									|| settings.getString("uid", "nil").toString().equalsIgnoreCase("")) { /**Not already logged in, authenticate now */

			} else { loggedIn = true; }
			if (loggedIn) {
				myAccountView_fn();
			} else {loginAccountView_fn();}
		} catch (Exception e) { CommonUtilsClass.catchException(this, e); }
	}

	/**
	 * setContentView replaces the whole view tree, so every form field and button is looked up and
	 * wired again. This is also how logout_fn returns from the account menu to the form.
	 */
	public void loginAccountView_fn() {
		setContentView(R.layout.activity_loginaccount);
		setTitle(getResources().getString(R.string.signin));
		if (logoutFlag == 1) { logoutFlag = 0; }

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
		fbloginButton = (Button) findViewById(R.id.flogin);		
		signin = (Button) findViewById(R.id.signin);
		signup = (Button) findViewById(R.id.loginaccount_button_signup);
		signin.setOnClickListener(signinlistener);
		signup.setOnClickListener(signinlistener);
		fbloginButton.setOnClickListener(fbloginlistnener);

	}

	// Login Button Listener
	public OnClickListener signinlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The checks stop at the first failing field: an empty email, then an email failing
			// validateField(2, ...), then an empty password. That field gets the error and focus,
			// and no request is sent.
			if (v == signin) {
				if (TextUtils.isEmpty(username.getText().toString().trim())) {
					username.setError(getResources().getString(R.string.noEmpty));
					username.requestFocus();
				} else if (!ValidateUtilsClass.validateField(2, username.getText().toString())) {
					username.setError(getResources().getString(R.string.notvalidemail));
					username.requestFocus();
				} else if (TextUtils.isEmpty(password.getText().toString().trim())) {
					password.setError(getResources().getString(R.string.noEmpty));
					password.requestFocus();
				} else {
					if (CommonUtilsClass.isNetConnected(getBaseContext())) {

						showdialog();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						Thread t = new Thread() {
							public void run() {

								// The stored uid is dropped before the request, so until
								// accountUpdateResults stores a new id, onCreate treats the user
								// as logged out.
								settings.edit().remove("uid").commit();

								try {

									JSONBundleObject = new JSONObject();
									JSONBundleObject.put("action", "login");
									JSONObject jsonInnerObject = new JSONObject();
									jsonInnerObject.put("email", URLEncoder.encode(username.getText().toString()));
									jsonInnerObject.put("password", URLEncoder.encode(password.getText().toString()));
									JSONBundleObject.put("data", jsonInnerObject);
									serverRequestPathStr = GroupCloneApplication.customerRequestFile + "?params=" + JSONBundleObject;
									// the request path carries the password, so only the endpoint is logged
									LogUtilsClass.i("login request", GroupCloneApplication.customerRequestFile);
									// This blocking call runs on the worker thread, keeping the
									// network wait off the main thread.
									result = CommonUtilsClass.getServerResponse(serverRequestPathStr);
									LogUtilsClass.i("login response", result);
									// Hands off to the main thread; accountUpdateResults reads the
									// shared result field, so result must be set before this post.
									accountHandler.post(accountUpdateResults);

								} catch (JSONException e) {
									CommonUtilsClass.catchException(UserAccountActivity.this, e);
								} catch (NullPointerException e) {
									CommonUtilsClass.catchException(UserAccountActivity.this, e);
								} catch (Exception e) {
									CommonUtilsClass.catchException(UserAccountActivity.this, e);
								}
							}
						};
						t.start();

					}

					else {
						// With no connection, a toast is shown and the activity closes instead of
						// staying on the form.
						DialogClass.showToast(UserAccountActivity.this, getResources().getString(R.string.noInternetConnectivity));
						finish();
					}
				}
			} else if (v == signup) {
				// The form is cleared before leaving, so coming back from sign-up shows empty
				// fields.
				Intent myIntent = new Intent(getBaseContext(),SignupActivity.class);
				username.setText("");
				password.setText("");
				username.requestFocus();
				startActivity(myIntent);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on that thread and may touch views and dialogs.
	 */
	final Handler accountHandler = new Handler();

	/**
	 * A response without "id" shows a generic error, and an id of "nil" or "" shows the
	 * invalid-login dialog. Any other id, for example "42", stores the profile fields and
	 * finishes. commit comes only after every getString, so a response lacking, say,
	 * "credit_amount" throws JSONException and saves nothing.
	 */
	final Runnable accountUpdateResults = new Runnable() {
		public void run() {

			closedialog();
			try {

				JSONTokener tokener = new JSONTokener(result);
				object = (JSONObject) tokener.nextValue();

				Editor editor = settings.edit();
				if (object.has("id")) {
					if (object.getString("id").toString().equalsIgnoreCase("nil")|| object.getString("id").toString().equals("")){
						dialogclass.Commonshowalertdialog(UserAccountActivity.this,getResources().getString(R.string.invalid),getResources().getString(R.string.loginfailed));
					} else {
						DialogClass.showToast(UserAccountActivity.this,getResources().getString(R.string.login_success));
						editor.putString("username", object.getString("firstname").toString());
						// The last name is stored under "usernameInitial", and onClick sends it
						// back out as the "lastname" extra.
						editor.putString("usernameInitial", object.getString("lastname").toString());
						editor.putString("email", object.getString("email").toString());
						editor.putString("uid", object.getString("id").toString());
						editor.putString("subscribestatus", object.getString("subscribed").toString());
						editor.putString("credit_percent", object.getString("credit_percent").toString());
						editor.putString("discount_type", object.getString("discount_type").toString());
						editor.putString("discount_type_label", object.getString("discount_type_label").toString());
						editor.putString("credit_amount", object.getString("credit_amount").toString());
						// Both city keys are written only when the response carries
						// subscribed_city, and then subscribed_city_name is required as well.
						if (object.has("subscribed_city")) {
							editor.putString("subscribecityid", object.getString("subscribed_city").toString());
							editor.putString("subscribecity", object.getString("subscribed_city_name").toString() );}
						editor.commit();
						finish();
					}
				} else {
					
					dialogclass.Commonshowalertdialog(UserAccountActivity.this, getResources().getString(R.string.erroroccured), getResources().getString(R.string.loginfailed));
					
				}
			} catch (JSONException e) {
				CommonUtilsClass.catchException(UserAccountActivity.this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(UserAccountActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(UserAccountActivity.this, e);
			}
		}
	};

	public OnClickListener fbloginlistnener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickLogin();
		}
	};

	/**
	 * Sends the same login request and main-thread handoff as the sign-in button. Here the email
	 * field takes the stored uid value and the password comes from the form, so the form must
	 * already be bound by loginAccountView_fn.
	 */
	public void sendLoginRequest_fn() {
		if (CommonUtilsClass.isNetConnected(getBaseContext())) {

			showdialog();

			Thread t = new Thread() { public void run() {

				SharedPreferences.Editor editor = settings .edit();

				editor.remove("uid");
				editor.remove("password");
				
				try {
					JSONBundleObject = new JSONObject();
					JSONBundleObject.put("action", "login");
					JSONObject jsonInnerObject = new JSONObject();
					jsonInnerObject.put("email", settings.getString("uid", "nil").toString());
					jsonInnerObject.put("password", URLEncoder.encode(password.getText().toString()));
					JSONBundleObject.put("data", jsonInnerObject);
					serverRequestPathStr = GroupCloneApplication.customerRequestFile + "?params=" + JSONBundleObject;
					// the request path carries the password, so only the endpoint is logged
					LogUtilsClass.i("login request", GroupCloneApplication.customerRequestFile);
					result = CommonUtilsClass.getServerResponse(serverRequestPathStr);
					LogUtilsClass.i("login response", result);
					accountHandler.post(accountUpdateResults);

				} catch (JSONException e) {
					CommonUtilsClass.catchException(UserAccountActivity.this, e);
				} catch (NullPointerException e) {
					CommonUtilsClass.catchException(UserAccountActivity.this, e);
				} catch (Exception e) {
					CommonUtilsClass.catchException(UserAccountActivity.this, e);
				}
			}
			};
			t.start();

		}

		else { 
			DialogClass.showToast(UserAccountActivity.this, getResources().getString(R.string.noInternetConnectivity));
			finish();
		}
	}

	/**
	 * Each of the six menu buttons routes to this activity's onClick, which switches on the view
	 * id.
	 */
	private void myAccountView_fn() {

		setContentView(R.layout.activity_myaccount);
		setTitle(getResources().getString(R.string.myaccount));

		/** Account Menu value */
		acctInfoButton 		= (Button) findViewById(R.id.myaccount_button_accountinfo);
		addressBookButton 	= (Button) findViewById(R.id.myaccount_button_addressbook);
		myOrdersButton 		= (Button) findViewById(R.id.myaccount_button_myorders);
		subscriptionButton 	= (Button) findViewById(R.id.newslettersubscribe);
		referFriendButton 	= (Button) findViewById(R.id.myaccount_button_referfriend);
		logoutButton 		= (Button) findViewById(R.id.myaccount_button_logout);

		/** Add OnclickListener for Account Menu */
		acctInfoButton.setOnClickListener(this);
		addressBookButton.setOnClickListener(this);
		myOrdersButton.setOnClickListener(this);
		subscriptionButton.setOnClickListener(this);
		referFriendButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	/*** Dialog */
	public void alertdialogshow(String msg, String title) {
		dialogclass.Commonshowalertdialog(UserAccountActivity.this, msg, title);
	}

	/**
	 * This and closedialog wrap the single progress dialog in DialogClass. onResume,
	 * onActivityResult and both response handlers close it, so it does not outlive a login
	 * attempt.
	 */
	public void showdialog() {
		dialog();
	}

	public void closedialog() {dismissdialog(); }

	/** Start loading progress dialog */
	public void dialog() { DialogClass.showProgressDialog(UserAccountActivity.this);}

	/** Start hiding progress dialog */
	public void dismissdialog() {DialogClass.hideProgressDialog();}

	/** fb */
	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * Every session state change, including failures and closes, goes to updateView, which
		 * acts only when the session is opened.
		 */
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView();
		}
	}

	/**
	 * The callback is added here and removed in onStop, so state changes reach updateView only
	 * between start and stop. An active session must already exist, which onCreate guarantees.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() { super.onStop();  Session.getActiveSession().removeCallback(statusCallback); }

	/**
	 * Forwarding the result lets the Facebook login UI complete the pending open request; the
	 * progress dialog from onClickLogin is closed here too.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		closedialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saved so onCreate can restore the same session when the activity is recreated.
		Session.saveSession(session, outState);
	}

	private void updateView() {

		Session session = Session.getActiveSession();

		// The Graph user is requested only for an opened session; its "email" property depends on
		// the "email" permission asked for when opening.
		if (session.isOpened()) {
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {

					if (user != null) {

						Log.i("emailValue", user.getProperty("email").toString());
						try {
							JSONBundleObject = new JSONObject();
							JSONBundleObject.put("action", "facebookLogin");
							JSONObject jsonInnerObject = new JSONObject();
							jsonInnerObject.put("uid", user.getId());
							jsonInnerObject.put("last_name", user.getLastName());
							// Gender is always sent empty; only id, names and email come from the
							// Graph user.
							jsonInnerObject.put("gender", "");
							jsonInnerObject.put("first_name", user.getFirstName());
							jsonInnerObject.put("email", user.getProperty("email").toString());
							JSONBundleObject.put("data", jsonInnerObject);
							// The payload goes to SendRequestToServer as plain JSON text, which is
							// appended after "?params=" without further encoding.
							SendRequestToServer(JSONBundleObject.toString());
						} catch (JSONException e) {
							CommonUtilsClass.catchException(UserAccountActivity.this, e);
						} catch (NullPointerException e) {
							CommonUtilsClass.catchException(UserAccountActivity.this, e);
						} catch (Exception e) {
							CommonUtilsClass.catchException(UserAccountActivity.this, e);
						}

					}

				} 

			
			});
		}
	}
	

	/** On click Fb Login Signin */
	private void onClickLogin() {
		// The progress dialog stays up until onActivityResult or onResume closes it.
		showdialog();
		Session session = Session.getActiveSession();

		// A session that is neither opened nor closed, whether newly created or holding a loaded
		// token, can be opened in place. Otherwise openActiveSession with allowLoginUI true starts
		// a new active session and shows login UI when needed.
		if (!session.isOpened() && !session.isClosed()) {

			OpenRequest request = new OpenRequest(this).setCallback(statusCallback);

			request.setPermissions(Arrays.asList("email"));

			session.openForRead(request);

		} else {
			Session.openActiveSession(UserAccountActivity.this , true, statusCallback);

		}
	}

	/**
	 * Both branches remove the same preference keys, clear the gift message id and return to the
	 * sign-in form. The only difference is that a session not yet closed is first closed and its
	 * cached token cleared, so the next onCreate will not find a token to reopen.
	 */
	public void logout_fn() {

		Session session = Session.getActiveSession();
		settings = getSharedPreferences(groupclone, MODE_PRIVATE);
		
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
			SharedPreferences.Editor editor = settings.edit();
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
			GroupCloneApplication.setGiftMessageId(null);
			editor.commit();	
			logoutFlag = 1;
			loginAccountView_fn();
		}
		else
		{
			SharedPreferences.Editor editor = settings.edit();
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
			GroupCloneApplication.setGiftMessageId(null);
			editor.commit();	
			logoutFlag = 1;
			loginAccountView_fn();
		}
	}

	/** Click Logout */
	private void onClickLogout() {

		// Not cancelable, so only the Yes or No button can close this dialog.
		logoutDialog = new Dialog(UserAccountActivity.this);
		logoutDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		logoutDialog.setContentView(R.layout.dialog_alertdesign);
		logoutDialog.setCancelable(false);

		// These two positions are reset as soon as the dialog opens, before the user confirms or
		// declines.
		CommonUtilsClass.setshippingMethodposition("null");
		CommonUtilsClass.setPaymentMethodposition("null");

		TextView dialogTitleTextView = (TextView) logoutDialog.findViewById(R.id.alertdialog_textview_title);
		TextView dialogMessageTextView = (TextView) logoutDialog.findViewById(R.id.alertdialog_textview_message);
		Button dialogPositiveButton = (Button) logoutDialog.findViewById(R.id.alertdialog_button_ok);
		Button dialogNegativeButton = (Button) logoutDialog.findViewById( R.id.alertdialog_button_cancel);

		dialogTitleTextView.setText(getResources().getString(R.string.logout));
		dialogMessageTextView.setText(getResources().getString(R.string.logoutmsg));
		dialogPositiveButton.setText(getResources().getString(R.string.displayyes));
		dialogNegativeButton.setText(getResources().getString(R.string.displayno));
		logoutDialog.show();

		dialogPositiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
				logout_fn();

			}
		});
		dialogNegativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
			}
		});

	}

	@Override
	protected void onResume() {
		// Closes any progress dialog left from a login that ended while the activity was in the
		// background, such as during the Facebook login UI.
		super.onResume();
		closedialog();
	}

	/**
	 * The network call runs on whichever thread calls this method, and the parsing is then queued
	 * on the main thread with runOnUiThread.
	 */
	public void SendRequestToServer(String myobj) {

		if (CommonUtilsClass.isNetConnected(UserAccountActivity.this)) {

			try {

				String path = GroupCloneApplication.customerRequestFile + "?params=" + myobj;
				LogUtilsClass.i("FB Request", path);

				fresult = CommonUtilsClass.getServerResponse(path);
				LogUtilsClass.i("FB Result", fresult);

			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(UserAccountActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(UserAccountActivity.this, e);
			}

		}

		else { 
			DialogClass.hideProgressDialog();
			DialogClass.showToast(this,getResources().getString(R.string.noInternetConnectivity));
			finish();
		}


		// A missing id, or an id of "nil" or "", shows the error dialog. Otherwise this stores the
		// full "first last" name as username, the last name as usernameInitial, the credit and
		// discount fields, email, uid and flogin, then finishes. All getString calls come before
		// commit, so a missing field saves nothing.
		runOnUiThread(new Runnable() {
			public void run() {

				closedialog();
				Editor editor = settings.edit();
				try {

					Log.i("fbresult", fresult);
					JSONTokener tokener = new JSONTokener(fresult);

					fobject = (JSONObject) tokener.nextValue();

					if (fobject.has("id")) {
						if (fobject.getString("id").toString().equalsIgnoreCase("nil")|| fobject.getString("id").toString().equalsIgnoreCase("")) {
							dialogclass.Commonshowalertdialog(UserAccountActivity.this,getResources().getString(R.string.erroroccurmsg),getResources().getString(R.string.loginfailed));
						} else {
							editor.putString("usernameInitial", fobject.getString("last_name").toString());
							editor.putString("username", fobject.getString("first_name").toString() + " " + fobject.getString("last_name").toString());
							editor.putString("credit_percent", fobject.getString("credit_percent").toString());
							editor.putString("discount_type", fobject.getString("discount_type").toString());
							editor.putString("discount_type_label", fobject.getString("discount_type_label").toString());
							// The city name is stored only when "subscribed" equals "subscribed",
							// ignoring case.
							if (fobject.getString("subscribed").toString().equalsIgnoreCase("subscribed")) {
								editor.putString("subscribecity", fobject.getString("subscribed_city_name") );
							}
							editor.putString("credit_amount", fobject.getString("credit_amount").toString());
							editor.putString("email", fobject.getString("email").toString());
							editor.putString("uid", fobject.getString("id").toString());
							// Marks the account as a Facebook login; logout_fn removes this key
							// again.
							editor.putString("flogin", "yes");
							editor.commit();
							closedialog();

							finish();

						}
						
					} else { dialogclass.Commonshowalertdialog( UserAccountActivity.this,
                            getResources().getString(R.string.erroroccurmsg),
                            getResources().getString(R.string.loginfailed));
					}
					
				} catch (JSONException e) {
					CommonUtilsClass.catchException(UserAccountActivity.this, e);
				} catch (NullPointerException e) {
					CommonUtilsClass.catchException(UserAccountActivity.this, e);
				} catch (Exception e) {
					CommonUtilsClass.catchException(UserAccountActivity.this, e);
				}
			}
		});
	}

	/**
	 * Takes a View so its signature matches what Android requires for an android:onClick handler
	 * named in a layout.
	 */
	public void forgotclick(View forgotview) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
	}

	public void signupfn() {
		Intent intent = new Intent(this, SignupActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		// Extras are read from preferences with a "nil" default, so a missing key reaches the next
		// screen as the string "nil".
		switch (v.getId()) {

		case R.id.myaccount_button_accountinfo:
			Intent acctInfoIntent = new Intent(getBaseContext(),AccountInformationActivity.class);
			// After a Facebook login, "username" holds the full "first last" name, so that is what
			// arrives as "firstname".
			acctInfoIntent.putExtra("firstname", settings.getString("username", "nil").toString());
			acctInfoIntent.putExtra("lastname", settings.getString("usernameInitial", "nil").toString());
			acctInfoIntent.putExtra("email", settings.getString("email", "nil").toString());
			acctInfoIntent.putExtra("uid", settings.getString("uid", "nil").toString());
			startActivity(acctInfoIntent);
			break;

		case R.id.myaccount_button_addressbook:
			Intent myIntent = new Intent(getBaseContext(),EditCustomerAddressActivity.class);
			startActivity(myIntent);
			break;

		case R.id.myaccount_button_myorders:
			Intent myorderIntent = new Intent(getBaseContext(),CustomerOrdersActivity.class);
			startActivity(myorderIntent);
			break;

		case R.id.newslettersubscribe:
			Intent subcripeintent = new Intent(this, SubscribeActivity.class);
			subcripeintent.putExtra("uid", settings.getString("uid", "nil").toString());
			startActivity(subcripeintent);
			break;

		case R.id.myaccount_button_referfriend:

			Intent referIntent = new Intent(getBaseContext(),ReferaFriendActivity.class);	
			referIntent.putExtra("uid", settings.getString("uid", "nil").toString());
			referIntent.putExtra("credit_percent", settings.getString("credit_percent","nil").toString());
			referIntent.putExtra("credit_amount", settings.getString("credit_amount","nil").toString());
			referIntent.putExtra("discount_type",settings.getString("discount_type", "nil").toString());
			startActivity(referIntent);
			break;

		case R.id.myaccount_button_logout:

			// The logout confirmation appears only with connectivity; without it,
			// checkInternetAvailable handles the offline case.
			if (CommonUtilsClass.isNetConnected(this)) {

				onClickLogout();

			} else {  CommonUtilsClass.checkInternetAvailable(UserAccountActivity.this); }
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Hands this screen's fixed set of visibility flags to the shared helper before the
		// default menu preparation runs.
		CommonUtilsClass.hideMenuOption(menu, false, true, false, false, true, false, false, false, false);
		
		return super.onPrepareOptionsMenu(menu);
	}

}
