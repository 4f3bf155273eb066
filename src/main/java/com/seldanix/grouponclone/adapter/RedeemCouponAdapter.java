/*
 * Shows one row per coupon, labelled by its position and colored by a status code. Two parallel
 * string lists are indexed by position. getCount follows the code list, so the status list must be
 * at least as long. The coupon codes themselves are never displayed; they only set the row count.
 */
package com.seldanix.grouponclone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldanix.grouponclone.R;

import java.util.ArrayList;

public class RedeemCouponAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> couponUniqueCodeArrayList, couponStatusArrayList;
	private static LayoutInflater inflater = null;

	public RedeemCouponAdapter(Activity context,
			ArrayList<String> couponUniqueCodeArg,
			ArrayList<String> couponStatusArg) {
		activity = context;
		couponUniqueCodeArrayList = couponUniqueCodeArg;
		couponStatusArrayList = couponStatusArg;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return couponUniqueCodeArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// Holder for caching the coupon count and status textViews
	public static class ViewHolder {
		public TextView couponcodeCountTextView, couponStatusTextView;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.adapter_redeemcoupon, null);
			holder = new ViewHolder();
			holder.couponcodeCountTextView = (TextView) vi
					.findViewById(R.id.couponcodeCount);
			holder.couponStatusTextView = (TextView) vi
					.findViewById(R.id.couponstatus);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// Rows are numbered from one: position 2 shows the couponcode_head text, two spaces, then
		// "#3".
		holder.couponcodeCountTextView.setText(activity.getResources()
				.getString(R.string.couponcode_head)
				+ "  #" + (i + 1));
		// Status "2" shows the redeemed text in green, and "1" shows the not-redeemed text in red.
		// The case-insensitive match makes no difference for these digits.
		if (couponStatusArrayList.get(i).equalsIgnoreCase("2")) {
			holder.couponStatusTextView.setText(activity.getResources()
					.getString(R.string.redeemed));
			holder.couponStatusTextView.setTextColor(activity.getResources()
					.getColor(R.color.green));
		} else if (couponStatusArrayList.get(i).equalsIgnoreCase("1")) {
			holder.couponStatusTextView.setText(activity.getResources()
					.getString(R.string.notredeemed));
			holder.couponStatusTextView.setTextColor(activity.getResources()
					.getColor(R.color.red));
		}
		return vi;
	}
}
