/*
 * Binds a customer's order history to list rows. Seven parallel string lists, indexed by row
 * position, hold each order's name, id, total, date, status, payment method and image URL.
 * getCount follows the id list, so the lists that getView reads must hold at least as many
 * entries. getView inflates a row only when no recycled one is given and caches its child views in
 * a ViewHolder tag. It then fills the text, colors the status and loads the image through AQuery.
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

import com.androidquery.AQuery;
import com.seldanix.grouponclone.R;

import java.util.ArrayList;

public class CustomerOrderAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> orderNameArayList, orderIdArrayList,
			orderTotalArrayList, orderImageArrayList, orderDateArrayList,
			orderStatusArrayList, orderPaymentMethodArrayList;
	private static LayoutInflater inflater = null;
	AQuery aQueryObject;

	/**
	 * The lists are stored by reference. Note that the argument order (image, status, date, total)
	 * differs from the order the fields are assigned in.
	 */
	public CustomerOrderAdapter(Activity context,
			ArrayList<String> orderNameArg, ArrayList<String> orderIdArg,
			ArrayList<String> orderImageArg,
			ArrayList<String> orderStatusArg, ArrayList<String> orderDateArg,
			ArrayList<String> orderTotalArg,
			ArrayList<String> orderPaymentMethodArg) {
		activity = context;
		orderNameArayList = orderNameArg;
		orderIdArrayList = orderIdArg;
		orderTotalArrayList = orderTotalArg;
		orderImageArrayList = orderImageArg;
		orderDateArrayList = orderDateArg;
		orderStatusArrayList = orderStatusArg;
		orderPaymentMethodArrayList = orderPaymentMethodArg;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQueryObject = new AQuery(activity);
	}

	@Override
	public int getCount() {
		return orderIdArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position as an Integer, not an order entry; callers read the row's data from
		// the lists.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// view lookups are cached. Otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.adapter_customerorder, null);
			holder = new ViewHolder();
			holder.orderIdTxtView = (TextView) vi
					.findViewById(R.id.textview_orderlistitem_orderid);
			holder.orderTotalTxtView = (TextView) vi
					.findViewById(R.id.textview_orderlistitem_ordertotal);
			holder.orderDateTxtView = (TextView) vi
					.findViewById(R.id.textview_orderlistitem_orderdate);
			holder.orderStatusTxtView = (TextView) vi
					.findViewById(R.id.textview_orderlistitem_orderstatus);
			holder.orderPaymentMethodTxtView = (TextView) vi
					.findViewById(R.id.textview_orderlistitem_orderpaymethod);
			holder.orderImageView = (ImageView) vi
					.findViewById(R.id.imageview_orderlistitem_orderimage);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.orderIdTxtView.setText("Order Id : " + orderIdArrayList.get(i));
		holder.orderTotalTxtView.setText("Order Total : "
				+ orderTotalArrayList.get(i));
		holder.orderDateTxtView.setText("Date : " + orderDateArrayList.get(i));
		holder.orderStatusTxtView.setText(orderStatusArrayList.get(i));
		holder.orderPaymentMethodTxtView.setText("Payment : "
				+ orderPaymentMethodArrayList.get(i));
		// The status is compared case-insensitively with two resource strings. A status equal to
		// either the complete text or the processing text turns green, and any other value turns
		// red. Both branches set a color, so a recycled row never keeps its old color.
		if (orderStatusArrayList
				.get(i)
				.equalsIgnoreCase(
						activity.getResources().getString(
								R.string.completestatus))
				|| orderStatusArrayList
						.get(i)
						.equalsIgnoreCase(
								activity.getResources().getString(
										R.string.processingstatus)))
			holder.orderStatusTxtView.setTextColor(activity.getResources()
					.getColor(R.color.green));
		else
			holder.orderStatusTxtView.setTextColor(activity.getResources()
					.getColor(R.color.red));
		// The id call selects this row's ImageView, and image then loads the URL at the same
		// position into it.
		aQueryObject.id(holder.orderImageView).image(
				orderImageArrayList.get(i));
		return vi;
	}

	public static class ViewHolder {
		public TextView orderIdTxtView;
		public TextView orderTotalTxtView;
		public TextView orderStatusTxtView;
		public TextView orderDateTxtView;
		public ImageView orderImageView;
		public TextView orderPaymentMethodTxtView;
	}

}
