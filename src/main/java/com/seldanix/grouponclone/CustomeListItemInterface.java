/*
 * List rows supply a view type number and build their own view.
 */
package com.seldanix.grouponclone;

import android.view.LayoutInflater;
import android.view.View;

public interface CustomeListItemInterface {
	public int getViewType();

	public View getView(LayoutInflater inflater, View convertView);
}
