/*
 * Collects a friend's name, the sender's name, the friend's email and a message, then sends them
 * to the checkout endpoint as a buyitForFriend request, with the whole JSON request placed in the
 * params query value. When giftType equals the edit string, it first requests getGiftInformation
 * for the gift message id held by GroupCloneApplication and fills the form from the reply. Both
 * requests go through LoadingTask with this activity as listener, and onTaskFinished tells the
 * replies apart by their action field. A successful gift stores the returned giftMessageId back in
 * GroupCloneApplication and closes the screen.
 */
package com.seldanix.grouponclone.payment;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BuyForFriendActivity extends BaseMenuActivity implements
		LoadingTask.LoadingTaskFinishedListener, View.OnClickListener {

	EditText friendNameTextView, yourNameTextView, friendEmailTextView,
	messageTextView;
	Button giftItButton, backButton;
	/**
	 * Nothing in this class reassigns it, so the friend email is always required and validated.
	 * deserializeEditValues fills the email field only when the server reports the same "1".
	 */
	String couponToStr = "1";

	/**
	 * Rebuilt before each request. serverRequestPathStr is then the checkout path plus "?params="
	 * plus this object's JSON text.
	 */
	JSONObject JSONBundleObject;
	String serverRequestPathStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyforfriend);
		setTitle(getResources().getString(R.string.giftyourfriend));
		friendNameTextView = (EditText) findViewById(R.id.buyforfriend_edittext_friendname);
		yourNameTextView = (EditText) findViewById(R.id.buyforfriend_edittext_yourname);
		friendEmailTextView = (EditText) findViewById(R.id.buyforfriend_edittext_friendemail);
		messageTextView = (EditText) findViewById(R.id.buyforfriend_edittext_message);

		giftItButton = (Button) findViewById(R.id.buyforfriend_button_gift);
		giftItButton.setOnClickListener(this);

		if (CommonUtilsClass.isNetConnected(BuyForFriendActivity.this)) {
			try {
				// A missing extras bundle or giftType extra throws NullPointerException here,
				// which the catch blocks below pass to CommonUtilsClass.catchException.
				if (getIntent().getExtras().getString("giftType")
						.equalsIgnoreCase(
								getResources().getString(R.string.edit))) {
					// onTaskFinished hides this dialog whatever the reply is.
					DialogClass.showProgressDialog(BuyForFriendActivity.this);

					JSONBundleObject = new JSONObject();

					JSONBundleObject.put("action", "getGiftInformation");
					LogUtilsClass.i("giftMessageId",
							GroupCloneApplication.getGiftMessageId());
					JSONBundleObject.put("giftMessageId",
							GroupCloneApplication.getGiftMessageId());

					serverRequestPathStr = GroupCloneApplication.checkoutFile
							+ "?params=" + JSONBundleObject;

					LogUtilsClass.i("getGiftInformation - request",
							serverRequestPathStr);
					new LoadingTask(BuyForFriendActivity.this,
							BuyForFriendActivity.this)
					.execute(serverRequestPathStr);
				} else {
					// Outside edit mode the button reads giftit; in edit mode it keeps the label
					// from the layout.
					giftItButton.setText(getResources().getString(
							R.string.giftit));
				}
			} catch (JSONException e) {
				CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
			}
		} else {
			// Offline, no request is sent from here.
			CommonUtilsClass
			.checkInternetAvailable(BuyForFriendActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyforfriend_button_gift: {
			giftIt_fn();
		}
		default:
			break;
		}
	}

	/**
	 * Fills the form from a getGiftInformation reply. getString throws JSONException at the first
	 * missing key, so fields set before that point keep their new text and the rest stay
	 * unchanged.
	 */
	public void deserializeEditValues(String response) {
		try {
			JSONObject jsonobj = new JSONObject(response);
			friendNameTextView.setText(jsonobj.getString("friendName"));
			yourNameTextView.setText(jsonobj.getString("senderName"));
			messageTextView.setText(jsonobj.getString("giftMessage"));

			if (jsonobj.getString("couponTo").equalsIgnoreCase("1")) {
				friendEmailTextView.setText(jsonobj.getString("friendEmail"));
			}

		} catch (JSONException e) {
			CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
		}
	}

	/**
	 * Handles the buyitForFriend reply, where an error value equal to the no string means success.
	 * The server's errorMessage is shown as a toast either way. Only on success is giftMessageId
	 * saved and the activity finished; on failure the form stays open for correction and retry.
	 */
	public void deserializeArray(String response) {
		try {
			JSONObject jsonobj = new JSONObject(response);

			if (jsonobj
					.getString("error")
					.equalsIgnoreCase(
							BuyForFriendActivity.this.getResources().getString(
									R.string.no))) {
				DialogClass.showToast(BuyForFriendActivity.this,
						jsonobj.getString("errorMessage").toString());
				// Stored so that opening this screen in edit mode can request the same gift by
				// this id in onCreate.
				GroupCloneApplication.setGiftMessageId(jsonobj.getString("giftMessageId").toString());
				LogUtilsClass.i("giftMessageId",GroupCloneApplication.getGiftMessageId());
				finish();
			} else {
				DialogClass.showToast(BuyForFriendActivity.this,
						jsonobj.getString("errorMessage").toString());
			}
		} catch (JSONException e) {
			CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
		} catch (NullPointerException e) {
			CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
		} catch (Exception e) {
			CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
		}
	}

	@Override
	public void onTaskFinished(String response) {
		DialogClass.hideProgressDialog();
		// A null reply and the noInternetConnectivity text both close the screen after a toast,
		// and whatever was typed is discarded.
		if (response == null) {
			DialogClass.showToast(BuyForFriendActivity.this, getResources()
					.getString(R.string.erroroccurmsg));
			BuyForFriendActivity.this.finish();
		} else if (response.equalsIgnoreCase(getResources().getString(
				R.string.noInternetConnectivity))) {
			DialogClass.showToast(BuyForFriendActivity.this, getResources()
					.getString(R.string.noInternetConnectivity));
			BuyForFriendActivity.this.finish();
		} else {
			try {
				LogUtilsClass.i("buyforfriend Response Stirng", response);
				JSONObject jsonobject = new JSONObject(response);

				// Dispatch relies on the reply carrying an action value. A reply without it throws
				// JSONException, and neither handler runs.
				if (jsonobject.getString("action").equalsIgnoreCase(
						"getGiftInformation")) {
					deserializeEditValues(response);
				} else {
					deserializeArray(response);
				}

			} catch (JSONException e) {
				CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
			} catch (NullPointerException e) {
				CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
			} catch (Exception e) {
				CommonUtilsClass.catchException(BuyForFriendActivity.this, e);
			}
		}
	}

	/**
	 * Checks the fields in order: friend name, sender name, friend email (empty, then format),
	 * then message. It stops at the first failure, marks that field with an error and moves focus
	 * to it. Only when every check passes is the request built and sent.
	 */
	public void giftIt_fn() {

		// Trimmed text is tested, so a name made only of spaces counts as empty.
		if (friendNameTextView.getText().toString().trim()
				.equalsIgnoreCase("")
				|| !(friendNameTextView.getText().toString().trim().length() > 0)) {
			friendNameTextView.setError(getResources().getString(
					R.string.noEmpty));
			friendNameTextView.requestFocus();
		} else {
			if (yourNameTextView.getText().toString().trim()
					.equalsIgnoreCase("")
					|| !(yourNameTextView.getText().toString().trim().length() > 0)) {
				yourNameTextView.setError(getResources().getString(
						R.string.noEmpty));
				yourNameTextView.requestFocus();
			} else {
				if (couponToStr.equalsIgnoreCase("1")
						&& friendEmailTextView.getText().toString().trim()
						.equalsIgnoreCase("")) {
					friendEmailTextView.setError(getResources().getString(
							R.string.noEmpty));
					friendEmailTextView.requestFocus();
				} else {
					// Field type 2 validates an e-mail address
					if (couponToStr.equalsIgnoreCase("1")
							&& !ValidateUtilsClass.validateField(
									2,
									friendEmailTextView.getText().toString())) {
						friendEmailTextView.setError(getResources().getString(
								R.string.notvalidemail));
						friendEmailTextView.requestFocus();
					} else {
						if (messageTextView.getText().toString().trim()
								.equalsIgnoreCase("")
								|| !(messageTextView.getText().toString()
										.trim().length() > 0)) {
							messageTextView.setError(getResources().getString(
									R.string.noEmpty));
							messageTextView.requestFocus();
						} else {
							try {
								DialogClass
								.showProgressDialog(BuyForFriendActivity.this);
								JSONBundleObject = new JSONObject();

								JSONBundleObject.put("action",
										"buyitForFriend");

								JSONObject jsonInnerObject = new JSONObject();
								// A missing userid extra throws NullPointerException from
								// toString(), which is caught below before any request is sent.
								jsonInnerObject.put("customerId",
										getIntent().getExtras()
										.getString("userid").toString());
								// URLEncoder.encode uses the platform default charset and turns
								// spaces into '+', so "Ann Lee" is sent as "Ann+Lee". The JSON
								// text is then appended to the URL as is.
								jsonInnerObject
								.put("senderName",
										URLEncoder.encode(yourNameTextView.getText()
										.toString().trim()));
								jsonInnerObject.put("friendName",
										URLEncoder.encode(friendNameTextView.getText()
										.toString().trim()));

								jsonInnerObject.put(
										"giftMessage",
										URLEncoder.encode(messageTextView.getText().toString().trim()));

								jsonInnerObject.put("friendEmail",
										URLEncoder.encode(friendEmailTextView.getText()
										.toString().trim()));
								// couponTo and productId go into the request unencoded.
								jsonInnerObject.put("couponTo", couponToStr);
								jsonInnerObject.put("productId",
										getIntent().getExtras()
										.getString("productId"));

								JSONBundleObject.put("data", jsonInnerObject);

								serverRequestPathStr = GroupCloneApplication.checkoutFile
										+ "?params=" + JSONBundleObject;

								LogUtilsClass.i("Buy for friend request",
										serverRequestPathStr);
								new LoadingTask(BuyForFriendActivity.this,
										BuyForFriendActivity.this)
								.execute(serverRequestPathStr);
							} catch (JSONException e) {
								CommonUtilsClass.catchException(
										BuyForFriendActivity.this, e);
							} catch (NullPointerException e) {
								CommonUtilsClass.catchException(
										BuyForFriendActivity.this, e);
							} catch (Exception e) {
								CommonUtilsClass.catchException(
										BuyForFriendActivity.this, e);
							}

						}
					}
				}

			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CommonUtilsClass.hideMenuOption(menu, false, true, false, false, true,
				false, false, false, false);
		return super.onPrepareOptionsMenu(menu);
	}
}
