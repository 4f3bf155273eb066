/*
 * Lists checkout methods by name and marks one as chosen, for shipping or for payment depending on
 * the boolean passed to the constructor. getView binds the name at a position and fetches the
 * saved method from CommonUtilsClass. It shows the select icon when the saved method equals the
 * row's name, ignoring case, and the deselect icon otherwise.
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

public class CheckoutMethodAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> methodNameArrayList;
	private static LayoutInflater inflater = null;
	String retriveShippingMethodPosition, retrivePaymentMethodPosition;
	/**
	 * True reads the saved shipping method; false reads the saved payment method.
	 */
	boolean methodStatus;

	public CheckoutMethodAdapter(Activity context,
			ArrayList<String> methodNameArg,boolean status) {
		activity = context;
		methodNameArrayList = methodNameArg;
		methodStatus = status;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count equals the number of method names.
		return methodNameArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the method name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_checkoutmethod,
					null);
			holder = new ViewHolder();
			holder.methodNameTextView = (TextView) convertView
					.findViewById(R.id.textview_checkoutadapter_methodname);
			holder.methodSelectionImageView = (ImageView) convertView
					.findViewById(R.id.shippingmethod_radiobutton_selection);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.methodNameTextView.setText(methodNameArrayList.get(position));

		// The saved value is read again for every row, so a choice saved since the last draw
		// appears on the next redraw.
		if (methodStatus) {
			retriveShippingMethodPosition = CommonUtilsClass
					.retriveshippingMethodposition();

			// With nothing saved, neither icon is set, so the row keeps the drawable from its
			// layout or from the row it was recycled from.
			if (retriveShippingMethodPosition != null) {
				// The comparison uses the method name, not an id: a saved "Flat Rate" selects the
				// row named "flat rate".
				if (retriveShippingMethodPosition
						.equalsIgnoreCase(methodNameArrayList.get(position))) {
					LogUtilsClass.i("retriveShippingMethodPosition",
							"AddressAdapter--->"
									+ retriveShippingMethodPosition);
					holder.methodSelectionImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressselect));
				} else {
					holder.methodSelectionImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressdeselect));
				}
			}
		} else {
			retrivePaymentMethodPosition = CommonUtilsClass
					.retrivePaymentMethodposition();

			if (retrivePaymentMethodPosition != null) {
				if (retrivePaymentMethodPosition
						.equalsIgnoreCase(methodNameArrayList.get(position))) {
					LogUtilsClass.i("retrivePaymentMethodPosition",
							"AddressAdapter--->"
									+ retrivePaymentMethodPosition);
					holder.methodSelectionImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressselect));
				} else {
					holder.methodSelectionImageView.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.icon_addressdeselect));
				}
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView methodNameTextView;
		public ImageView methodSelectionImageView;
	}
}
