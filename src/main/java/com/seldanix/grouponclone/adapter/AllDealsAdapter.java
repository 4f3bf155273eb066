/*
 * Lists deals from a list of string maps, one map per row. Each recycled row is filled with the
 * name, the crossed-out regular price, the special price, the bought count and an image that
 * AQuery loads from a URL. getView reads each map by fixed keys, and getItem returns the whole map
 * for a row.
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
import java.util.HashMap;

public class AllDealsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> listdetails;
	private static LayoutInflater inflater = null;
	/**
	 * A single AQuery instance, built on the activity, loads the image for every row.
	 */
	AQuery aQueryObject;
	public AllDealsAdapter(Activity context,
			ArrayList<HashMap<String, String>> listcollection) {
		activity = context;
		listdetails = listcollection;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQueryObject = new AQuery(activity);
	}

	@Override
	public int getCount() {
		return listdetails.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the row's map, so callers get the deal data itself.
		return listdetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolderObject;
		if (convertView == null) {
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
		// The strike-through flag is OR-ed into the existing paint flags. Setting it again on a
		// recycled row changes nothing, so it is safe to run on every bind.
		viewHolderObject.realPriceTextView
				.setPaintFlags(viewHolderObject.realPriceTextView
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolderObject.realPriceTextView.setText(listdetails.get(position)
				.get("dealprice"));
		viewHolderObject.dealNameTextView
				.setText(listdetails.get(position).get("dealname"));
		viewHolderObject.specialPriceTextView.setText(listdetails
				.get(position).get("dealspecialprice"));
		// A map without "dealpurchasequantity" yields the text "null" before the bought label,
		// because Java string concatenation prints a null reference that way.
		viewHolderObject.boughtCountTextView.setText(listdetails.get(position)
				.get("dealpurchasequantity")
				+ " " + activity.getResources().getString(R.string.bought));
		// The image URL is also stored as the view's tag before AQuery loads the image at that URL
		// into the view.
		viewHolderObject.dealImageView
				.setTag(listdetails.get(position).get("dealimage"));
		aQueryObject.id(viewHolderObject.dealImageView)
				.image(listdetails.get(position).get("dealimage"));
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
