/*
 * Shows a list of cities, with each row holding a name and its id from two parallel lists that
 * getView reads at the same position, reusing rows through the cached holder.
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

public class CitySelectionAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> cityNameArrayList;
	private ArrayList<String> cityIdArrayList;
	private static LayoutInflater inflater = null;

	public CitySelectionAdapter(Activity context,
			ArrayList<String> cityNameArg, ArrayList<String> cityIdArg) {
		activity = context;
		cityNameArrayList = cityNameArg;
		cityIdArrayList = cityIdArg;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Only the name list sets the count. The id list needs at least as many entries, or
		// binding a row throws IndexOutOfBoundsException.
		return cityNameArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not a city; the name and id lists hold the data.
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
			convertView = inflater.inflate(R.layout.adapter_cityselect, null);
			holder = new ViewHolder();
			holder.cityNameTextView = (TextView) convertView
					.findViewById(R.id.cityselect_textview_cityname);
			holder.cityIdTextView = (TextView) convertView
					.findViewById(R.id.cityselect_textview_cityid);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.cityNameTextView.setText(cityNameArrayList.get(position));
		// The id goes into its own text view, so it can be read back from the row's views along
		// with the name.
		holder.cityIdTextView.setText(cityIdArrayList.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView cityNameTextView;
		public TextView cityIdTextView;
	}
}
