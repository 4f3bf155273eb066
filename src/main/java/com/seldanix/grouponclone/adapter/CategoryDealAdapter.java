/*
 * Shows deals in the same row layout as the all-deals list, but reads each field from separate
 * parallel string lists instead of one map per row. The constructor keeps the five lists and
 * creates an AQuery bound to the activity. getView reads every list at the same position, crosses
 * out the regular price and starts loading the image from the URL at that position.
 */
package com.seldanix.grouponclone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.seldanix.grouponclone.R;

import java.util.ArrayList;

public class CategoryDealAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Static, so it is shared by every instance and replaced by each constructor call with the
	 * inflater of the latest activity.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<String> dealNameArrayList;
	private ArrayList<String> realPriceArrayList;
	private ArrayList<String> specialPriceArrayList;
	private ArrayList<String> dealImagePathArrayList;
	private ArrayList<String> purchasedQuantityArrayList;
	AQuery aQueryObject;
	public CategoryDealAdapter(Activity context,
			ArrayList<String> dealname, ArrayList<String> dealrealprice,ArrayList<String> dealspecialprice,
			ArrayList<String> imageurl,ArrayList<String> boughtcount) {
		activity = context;
		dealNameArrayList = dealname;
		realPriceArrayList = dealrealprice;
		specialPriceArrayList = dealspecialprice;
		dealImagePathArrayList = imageurl;
		purchasedQuantityArrayList = boughtcount;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQueryObject = new AQuery(activity);
	}

	@Override
	public int getCount() {
		// The row count follows the deal-name list only. The price, image and bought-count lists
		// must be at least as long, or getView throws IndexOutOfBoundsException.
		return dealNameArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than any deal data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolderObject;
		if (convertView == null) {
			// Uses the all-deals layout, so the same view ids and holder fields apply as in that
			// adapter.
			convertView = inflater.inflate(R.layout.adapter_alldealitem, null);
			viewHolderObject = new ViewHolder();
			viewHolderObject.dealNameTextView = (TextView) convertView
					.findViewById(R.id.moreptext);
			viewHolderObject.realPriceTextView = (TextView) convertView
					.findViewById(R.id.strikepcost);
			viewHolderObject.specialPriceTextView = (TextView) convertView
					.findViewById(R.id.morepcost);
			viewHolderObject.dealImageView = (ImageView) convertView
					.findViewById(R.id.morepimage);
			viewHolderObject.boughtCountTextView = (TextView) convertView
					.findViewById(R.id.morebought);
			convertView.setTag(viewHolderObject);
		} else
			viewHolderObject = (ViewHolder) convertView.getTag();
		// OR-ing in the strike-through flag does no harm when a recycled row already has it set.
		viewHolderObject.realPriceTextView
				.setPaintFlags(viewHolderObject.realPriceTextView
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolderObject.realPriceTextView.setText(realPriceArrayList
				.get(position));
		viewHolderObject.dealNameTextView
				.setText(dealNameArrayList.get(position));
		viewHolderObject.specialPriceTextView.setText(specialPriceArrayList
				.get(position));
		// Shows the count, a space and the localized bought label; a count of "12" becomes "12 "
		// followed by that label.
		viewHolderObject.boughtCountTextView
				.setText(purchasedQuantityArrayList.get(position)
						+ " "
						+ activity.getResources().getString(R.string.bought));
		viewHolderObject.dealImageView
				.setTag(dealImagePathArrayList.get(position));
		// The URL at this position is both kept as the view's tag and handed to AQuery, which
		// loads the image into the view.
		aQueryObject.id(viewHolderObject.dealImageView)
				.image(dealImagePathArrayList.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView dealNameTextView;
		public TextView realPriceTextView;
		public TextView specialPriceTextView;
		public ImageView dealImageView;
		public TextView boughtCountTextView;
	}
}
