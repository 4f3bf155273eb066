/*
 * Shows one address per row of a list, built from parallel string lists that the constructor
 * receives and that are read at the same position index. getView inflates a new row or reuses one,
 * then fills in the name, street, city line, phone and address id. It then marks the row selected
 * or not by comparing its address id with an id fetched from CommonUtilsClass. The boolean passed
 * to the constructor picks which stored id is used: the billing one when true, the shipping one
 * when false. The lists are held by reference, so the caller's later edits show the next time rows
 * are drawn.
 */
package com.seldanix.grouponclone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

public class AddAddressAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> firstNameArrayList;
	private ArrayList<String> lastNameArrayList;
	private ArrayList<String> streetArrayList;
	private ArrayList<String> cityArrayList;
	private ArrayList<String> stateArrayList;
	private ArrayList<String> zipcodeArrayList;
	private ArrayList<String> countryArrayList;
	private ArrayList<String> phoneNumberArrayList;
	/**
	 * Its entries are compared with the stored billing or shipping id to choose each row's
	 * selection icon.
	 */
	private ArrayList<String> addressIdArrayList;
	private ArrayList<String> defaultAddressFlagArrayList;
	private static LayoutInflater inflater = null;
	CommonUtilsClass commonUtilsClass;
	String retrivebillingposition,retriveshippingposition;
	/**
	 * Chooses the branch in getView: true compares against the billing id, false against the
	 * shipping id.
	 */
	boolean addressCurrentStatus;
	ViewHolder holder;

	public AddAddressAdapter(Activity context,
			ArrayList<String> firstNameArg, ArrayList<String> lastNameArg,
			ArrayList<String> streetArg, ArrayList<String> cityArg,
			ArrayList<String> stateArg, ArrayList<String> zipcodeArg,
			ArrayList<String> countryArg, ArrayList<String> phoneNumberArg,
			ArrayList<String> addressIdArg,boolean status) {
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
		addressCurrentStatus = status;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count comes from the first-name list alone, so every other list read in getView
		// must hold at least as many entries, or binding a row throws IndexOutOfBoundsException.
		return firstNameArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than any address data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views are looked up once and cached in the tag. Otherwise the cached holder is
		// reused and the lookups are skipped.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_addressitem, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.addressitem_textview_billingname);
			holder.streetTextView = (TextView) convertView
					.findViewById(R.id.addressitem_textview_billingstreet);
			holder.cityTextView = (TextView) convertView
					.findViewById(R.id.addressitem_textview_billingcitycountry);
			holder.phoneNumberTextView = (TextView) convertView
					.findViewById(R.id.addressitem_textview_billingphonenumber);
			holder.addressIdTextView = (TextView) convertView
					.findViewById(R.id.addressitem_textview_addressid);
			holder.defaultAddressImageView = (ImageView) convertView
					.findViewById(R.id.addressitem_radiobutton_selection);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// First and last name are joined with a space between them.
		holder.nameTextView
				.setText(firstNameArrayList.get(position) + " "
						+ lastNameArrayList.get(position));
		holder.streetTextView.setText(streetArrayList.get(position));
		// Builds the city line as city, a dash, zip, a comma, then country: city "Springfield",
		// zip "12345" and country "US" give "Springfield - 12345, US".
		holder.cityTextView.setText(cityArrayList.get(position) + " - "
				+ zipcodeArrayList.get(position) + ", "
				+ countryArrayList.get(position));
		holder.phoneNumberTextView.setText(phoneNumberArrayList.get(position));
		holder.addressIdTextView.setText(addressIdArrayList.get(position));

		if (addressCurrentStatus) {
			// The stored id is read again on every row bind, so a selection saved elsewhere
			// appears the next time rows are drawn.
			retrivebillingposition = CommonUtilsClass.retrivebillingposition();
			LogUtilsClass.i("retrivebillingposition", "AddressAdapter"
					+ retrivebillingposition);

			// When no id is stored the icon is not touched, and the row keeps whatever drawable it
			// already had.
			if (retrivebillingposition != null) {
				// The match ignores case: a stored "A12" selects the row whose id is "a12".
				if (retrivebillingposition.equalsIgnoreCase(addressIdArrayList
						.get(position))) {
					LogUtilsClass.i("retrivebillingposition",
							"AddressAdapter--->" + retrivebillingposition);
					holder.defaultAddressImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressselect));
				} else {
					holder.defaultAddressImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressdeselect));
				}
			}
		} else {
			retriveshippingposition = CommonUtilsClass
					.retriveshippingposition();
			LogUtilsClass.i("retriveshippingposition", "AddressAdapter"
					+ retriveshippingposition);

			if (retriveshippingposition != null) {
				if (retriveshippingposition.equalsIgnoreCase(addressIdArrayList
						.get(position))) {
					LogUtilsClass.i("retriveshippingposition",
							"AddressAdapter---->" + retriveshippingposition);
					holder.defaultAddressImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressselect));
				} else {
					holder.defaultAddressImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressdeselect));
				}
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView nameTextView;
		public TextView streetTextView;
		public TextView cityTextView;
		public TextView phoneNumberTextView;
		public TextView addressIdTextView;
		public ImageView defaultAddressImageView;
	}
}
