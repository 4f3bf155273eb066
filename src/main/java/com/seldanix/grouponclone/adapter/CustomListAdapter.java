/*
 * Lets each list item build its own row. Each item supplies its view type, and getView hands the
 * shared inflater and any recycled view to the item at that position.
 */
package com.seldanix.grouponclone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldanix.grouponclone.CustomeListItemInterface;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter<CustomeListItemInterface> {
	
	private Context contextObject;
	private List<CustomeListItemInterface> customItemsList;
	private LayoutInflater inflater;

	public CustomListAdapter(Context context, LayoutInflater inflater,
			List<CustomeListItemInterface> customItemsList) {
		super(context, 0, customItemsList);
		contextObject = context;
		this.customItemsList = customItemsList;
		this.inflater = inflater;
	}

	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	@Override
	public int getViewTypeCount() {
		// Two types, one per RowType value. Each item's getViewType must return 0 or 1 so ListView
		// keeps separate recycle pools for list rows and headers.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return customItemsList.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return customItemsList.get(position).getView(inflater, convertView);
	}

}
