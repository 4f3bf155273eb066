/*
 * Lists a customer's saved addresses and lets each row start an edit or a server-side delete.
 * Eleven parallel string lists, indexed by position, hold the address fields, and getCount follows
 * the first-name list. Edit packs the row's fields into extras and opens AddCustomerAddress.
 * Delete asks for confirmation in a custom dialog, then sends a removeBillingAddress JSON request
 * through LoadingTask with this adapter as the listener. onTaskFinished reacts to the reply with a
 * toast and finishes the activity. Both actions first check connectivity and otherwise hand off to
 * CommonUtilsClass.checkInternetAvailable.
 */
package com.seldanix.grouponclone.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.useraccount.AddCustomerAddress;
import com.seldanix.grouponclone.useraccount.EditCustomerAddressActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCustomerAddressAdapter extends BaseAdapter implements
		LoadingTask.LoadingTaskFinishedListener {
	private Activity activity;
	private ArrayList<String> firstNameArrayList, lastNameArrayList,
			streetArrayList, cityArrayList, stateArrayList, zipcodeArrayList,
			countryArrayList, phoneNumberArrayList, addressIdArrayList,
			defaultAddressFlagArrayList, regionArrayList;
	private static LayoutInflater inflater = null;
	/**
	 * Static, so it refers to the dialog created by the latest delete click. The Yes and No
	 * listeners dismiss whatever dialog this field holds when they run.
	 */
	public static Dialog alertDialog;
	/**
	 * Rebuilt before each delete request: the customer request file path with the JSON text
	 * appended as the params value.
	 */
	String serverRequestPathStr;
	/**
	 * Recreated on every confirmed delete, holding the action name and the clicked row's address
	 * id.
	 */
	JSONObject JSONBundleObject;

	public EditCustomerAddressAdapter(Activity context,
			ArrayList<String> firstNameArg, ArrayList<String> lastNameArg,
			ArrayList<String> streetArg, ArrayList<String> cityArg,
			ArrayList<String> stateArg, ArrayList<String> zipcodeArg,
			ArrayList<String> countryArg, ArrayList<String> phoneNumberArg,
			ArrayList<String> addressIdArg,
			ArrayList<String> defaultAddressFlagArg,
			ArrayList<String> regionArrayArg) {
		activity = context;
		firstNameArrayList = firstNameArg;
		lastNameArrayList = lastNameArg;
		streetArrayList = streetArg;
		cityArrayList = cityArg;
		stateArrayList = stateArg;
		zipcodeArrayList = zipcodeArg;
		countryArrayList = countryArg;
		phoneNumberArrayList = phoneNumberArg;
		addressIdArrayList = addressIdArg;
		defaultAddressFlagArrayList = defaultAddressFlagArg;
		regionArrayList = regionArrayArg;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return firstNameArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// Holder for caching the address row views
	ViewHolder holder;

	public static class ViewHolder {
		public TextView nameTextView;
		public TextView streetTextView;
		public TextView cityTextView;
		public TextView phoneNumberTextView;
		public TextView addressIdTextView;
		RelativeLayout editAddressRelativeLayout;
		RelativeLayout deleteAddressRelativeLayout;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflation and findViewById run only for new rows. Recycled rows reuse the holder stored
		// as the view's tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.adapter_customeraddress, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) vi
					.findViewById(R.id.addressitem_textview_billingname);
			holder.streetTextView = (TextView) vi
					.findViewById(R.id.addressitem_textview_billingstreet);
			holder.cityTextView = (TextView) vi
					.findViewById(R.id.addressitem_textview_billingcitycountry);
			holder.phoneNumberTextView = (TextView) vi
					.findViewById(R.id.addressitem_textview_billingphonenumber);
			holder.addressIdTextView = (TextView) vi
					.findViewById(R.id.addressitem_textview_addressid);
			holder.editAddressRelativeLayout = (RelativeLayout) vi
					.findViewById(R.id.customeraddress_relativelayout_edit);
			holder.deleteAddressRelativeLayout = (RelativeLayout) vi
					.findViewById(R.id.customeraddress_relativelayout_delete);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.nameTextView.setText(firstNameArrayList.get(i) + " "
				+ lastNameArrayList.get(i));
		holder.streetTextView.setText(streetArrayList.get(i));
		// For city "Austin", zipcode "78701" and country "US" this shows "Austin - 78701, US". The
		// state is not shown in the row but is passed to the edit screen.
		holder.cityTextView.setText(cityArrayList.get(i) + " - "
				+ zipcodeArrayList.get(i) + ", " + countryArrayList.get(i));
		holder.phoneNumberTextView.setText(phoneNumberArrayList.get(i));
		holder.addressIdTextView.setText(addressIdArrayList.get(i));

		// to edit the address
		holder.editAddressRelativeLayout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is replaced on each bind, so a recycled row always uses its
						// current position. The extra key strings, for example "phonenumbber", are
						// what the receiving screen reads, so they must match it exactly.
						if (CommonUtilsClass.isNetConnected(activity)) {
							Intent addressIntent = new Intent(activity,
									AddCustomerAddress.class);
							addressIntent.putExtra("type", "edit");
							addressIntent.putExtra("title", activity
									.getResources().getString(
											R.string.editaddress));
							addressIntent.putExtra("firstname",
									firstNameArrayList.get(i));
							addressIntent.putExtra("lastname",
									lastNameArrayList.get(i));
							addressIntent.putExtra("streetaddress",
									streetArrayList.get(i));
							addressIntent.putExtra("city", cityArrayList.get(i));
							addressIntent.putExtra("state",
									stateArrayList.get(i));
							addressIntent.putExtra("zipcode",
									zipcodeArrayList.get(i));
							addressIntent.putExtra("phonenumbber",
									phoneNumberArrayList.get(i));
							addressIntent.putExtra("addressid",
									addressIdArrayList.get(i));
							addressIntent.putExtra("countryid",
									countryArrayList.get(i));
							addressIntent.putExtra("regionid",
									regionArrayList.get(i));
							activity.startActivity(addressIntent);
						} else {
							CommonUtilsClass.checkInternetAvailable(activity);
						}
					}
				});
		holder.deleteAddressRelativeLayout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtilsClass.isNetConnected(activity)) {
							// requestFeature must be called before setContentView. Android rejects
							// window features requested after content has been set.
							alertDialog = new Dialog(activity);
							// Requesting for no title on Alertdialog
							alertDialog.getWindow().requestFeature(
									Window.FEATURE_NO_TITLE);
							// For Setting Dialog view
							alertDialog
									.setContentView(R.layout.dialog_alertdesign);
							// Back presses and outside touches do not close the dialog, so only
							// the two buttons below can close it.
							alertDialog.setCancelable(false);
							TextView dialogTitleTextView = (TextView) alertDialog
									.findViewById(R.id.alertdialog_textview_title);
							TextView dialogMessageTextView = (TextView) alertDialog
									.findViewById(R.id.alertdialog_textview_message);
							Button dialogPositiveButton = (Button) alertDialog
									.findViewById(R.id.alertdialog_button_ok);
							Button dialogNegativeButton = (Button) alertDialog
									.findViewById(R.id.alertdialog_button_cancel);
							dialogTitleTextView.setText(activity
									.getResources().getString(
											R.string.deletetitle));
							dialogMessageTextView.setText(activity
									.getResources().getString(
											R.string.deleteconfirmationmsg));
							dialogPositiveButton.setText(activity
									.getResources().getString(
											R.string.displayyes));
							dialogNegativeButton.setText(activity
									.getResources().getString(
											R.string.displayno));
							// The button listeners are attached after show. This still works
							// because clicks are delivered later on the UI thread.
							alertDialog.show();
							dialogNegativeButton
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});

							dialogPositiveButton
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The confirmation dialog closes before the progress
											// dialog appears; onTaskFinished hides the progress
											// dialog again.
											alertDialog.dismiss();
											// Showing the ProgressDialog
											DialogClass
													.showProgressDialog(activity);
											// Build the remove address
											// request using Json
											try {
												JSONBundleObject = new JSONObject();
												JSONBundleObject.put("action",
														"removeBillingAddress");
												JSONBundleObject
														.put("customerBillingAddressId",
																addressIdArrayList
																		.get(i));
											} catch (JSONException je) {
												je.printStackTrace();
											}
											// For a row whose id is "42", the path becomes the
											// request file followed by ?params= and the JSON text
											// holding action removeBillingAddress and
											// customerBillingAddressId "42".
											serverRequestPathStr = GroupCloneApplication.customerRequestFile
													+ "?params="
													+ JSONBundleObject;
											LogUtilsClass.i(
													"dealDetail Request path",
													serverRequestPathStr);
											// LoadingTask runs the request and calls
											// onTaskFinished on this adapter. The address id was
											// copied into the JSON before the task started, so
											// later list changes do not alter the request.
											LoadingTask loadingtask = new LoadingTask(
													EditCustomerAddressAdapter.this,
													activity);
											loadingtask
													.execute(serverRequestPathStr);
										}
									});
						} else {
							CommonUtilsClass.checkInternetAvailable(activity);
						}
					}
				});
		return vi;
	}

	/**
	 * Listener for LoadingTask Finished. Handle data from JSONObject
	 * 
	 * @param resultDatas
	 */
	@Override
	public void onTaskFinished(String resultDatas) {
		// A null result means the request failed. A result equal to the no-connectivity string
		// means the task found no network. Both cases show a toast and finish the activity that
		// owns this list. Any other result is parsed as the server reply.
		DialogClass.hideProgressDialog();
		if (resultDatas == null) {
			DialogClass.showToast(activity, activity.getResources().getString(
					R.string.erroroccurmsg));
			activity.finish();
		} else if (resultDatas.equalsIgnoreCase(activity.getResources()
				.getString(R.string.noInternetConnectivity))) {
			DialogClass.showToast(activity, activity.getResources().getString(
					R.string.noInternetConnectivity));
			activity.finish();
		} else {
			DialogClass.hideProgressDialog();
			LogUtilsClass.i("delete Response", resultDatas);
			try {
				JSONObject jsonobject = new JSONObject(resultDatas);
				// On a parseable response a fresh EditCustomerAddressActivity is started before
				// this one finishes, and the toast shows the server's "value" field. If the
				// response is not JSON or has no "value", the error toast shows and this one finishes.
				Intent customerIntent = new Intent(activity,
						EditCustomerAddressActivity.class);
				activity.startActivity(customerIntent);
				DialogClass.showToast(activity, jsonobject.getString("value")
						.toString());
				activity.finish();
			} catch (JSONException error) {
				CommonUtilsClass.catchException(activity, error);
			}
		}
	}
}
