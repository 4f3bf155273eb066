/*
 * Displays a category tree flattened into one list of Entity rows. Each row's level sets its dash
 * indent, and its open flag decides whether the button shows plus or minus. Tapping the button of
 * a row that has children either inserts those children, read from DatabaseHelper, right after it,
 * or removes the rows that follow it, clearing any open subrows through removeChilds first. The
 * adapter edits its own list in place and then calls notifyDataSetChanged so the ListView redraws.
 */
package com.seldanix.grouponclone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seldanix.grouponclone.CategoryListActivity;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.storage.DatabaseHelper;
import com.seldanix.grouponclone.storage.Entity;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {
	Context contx;
	ArrayList<Entity> arrayListObject;
	DatabaseHelper dataBaseObject;

	public CategoryListAdapter(Context contextArg, int textViewResourceId,
			ArrayList<Entity> arrayListObject) {
		this.arrayListObject = arrayListObject;
		this.contx = contextArg;
		// Created once here and queried on every expand or collapse tap.
		dataBaseObject = new DatabaseHelper(contx);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final Entity item = getItem(position);

			ViewHolder holderObject;
			if (convertView == null) {
				convertView = View.inflate(this.contx,
						R.layout.adapter_categorylist, null);
				holderObject = new ViewHolder();
				holderObject.categoryNameTextView = (TextView) convertView
						.findViewById(R.id.row_cell_text_multilevel);
				holderObject.dummyTextView = (TextView) convertView
						.findViewById(R.id.row_cell_text_dummy_multilevel);
				holderObject.expandButton = (Button) convertView
						.findViewById(R.id.row_cell_btn_multilevel);
				convertView.setTag(holderObject);
			} else {
				holderObject = (ViewHolder) convertView.getTag();
			}
			// The position is stored on the button, so the click handler reads the row's current
			// index even after the view is recycled for another row.
			holderObject.expandButton.setTag(position);
			holderObject.categoryNameTextView.setTag(position);
			holderObject.categoryNameTextView.setText(item.categoryKeyCls);

			// indent by three dashes per nesting level
			String indentStr = "";
			final int level = item.level;
			for (int i = 0; i < level * 3; i++) {
				indentStr += "-";
			}
			holderObject.dummyTextView.setText(indentStr);
			// A HasChild value above zero shows the button. Rows without children keep the
			// button's space in the layout but hide it.
			if (item.HasChild > 0) {
				holderObject.expandButton.setVisibility(View.VISIBLE);

				if (!item.isOpened) {
					holderObject.expandButton.setText("+");
				} else {
					holderObject.expandButton.setText("-");
				}
			} else {
				holderObject.expandButton.setVisibility(View.INVISIBLE);
			}
			final ViewHolder rowHolder = holderObject;
			holderObject.expandButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int count;
					int tappedPosition = (Integer) rowHolder.expandButton.getTag();
					Entity[] childArray;
					ArrayList<Entity> childList;
					// Children are fetched by the tapped item's parentIdCls, and their count also
					// drives the collapse loop below. The database must therefore return the same
					// rows as when the group was expanded.
					childList = dataBaseObject.getCategoryList(item.parentIdCls);
					int size = childList.size();
					try {
						// The button's current text, not isOpened, decides whether this tap
						// expands or collapses.
						if (rowHolder.expandButton.getText().toString().equals("+")) {
							rowHolder.expandButton.setText("-");
							childArray = new Entity[size];

							// Children sit one level deeper than the parent. Inserting from
							// tappedPosition + 1 onward keeps database order: a parent at 3 with two
							// children puts them at 4 and 5.
							int childLevel = arrayListObject.get(tappedPosition).level + 1;
							for (int i = 0; i < size; i++) {
								childArray[i] = CategoryListActivity.getEntity(childLevel,
												childList.get(i).getHasChild(),
												childList.get(i).getcategoryKey(),
												childList.get(i).getParentIdCls());
							}
							arrayListObject.get(tappedPosition).isOpened = true;
							if (childArray != null) {
								count = tappedPosition + 1;
								for (int i = 0; i < childArray.length; i++) {
									arrayListObject.add(count, childArray[i]);
									count++;
								}
							}
						} else {
							// Collapsing removes size rows at tappedPosition + 1, and each removal
							// shifts the next row into that index; an open row first loses its own
							// subrows. Example: a parent at 3 has children at 4 and 6, the one at
							// 4 is open, and its grandchild is at 5. removeChilds clears 5, then 4
							// is removed, then the sibling, now at 4, is removed.
							rowHolder.expandButton.setText("+");
							arrayListObject.get(tappedPosition).isOpened = false;
							count = tappedPosition + 1;
							for (int i = 0; i < size; i++) {
								if (arrayListObject.get(count).isOpened) {
									removeChilds(arrayListObject.get(count).getHasChild(),
											count);
								}
								arrayListObject.remove(count);
							}
						}
						// notifyDataSetChanged runs on both paths, and again in the catch, so the
						// list redraws even after a partial change.
						notifyDataSetChanged();

					} catch (Exception error) {
						notifyDataSetChanged();
						error.printStackTrace();

					}
				}
			});
		} catch (Exception error) {
			error.printStackTrace();
		}
		return convertView;

	}

	// ## remove all childs from arraylist ###
	public void removeChilds(int CountOfChild, int CurrentIndex) {
		// The index never advances: each remove pulls the next row into CurrentIndex + 1, so
		// CountOfChild removals take that many consecutive rows.
		int i, count = CurrentIndex + 1;
		try {
			for (i = 0; i < CountOfChild; i++) {
				// An open child has its own subrows directly after it. These are removed first,
				// recursively, using its HasChild value as their count.
				if (arrayListObject.get(count).isOpened) {
					int rCount = arrayListObject.get(count).getHasChild();
					removeChilds(rCount, count);
				}
				arrayListObject.remove(count);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	static class ViewHolder {
		TextView categoryNameTextView;
		TextView dummyTextView;
		Button expandButton;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return (arrayListObject == null) ? 0 : arrayListObject.size();
	}

	@Override
	public Entity getItem(int pos) {
		return (arrayListObject == null ? null : arrayListObject.get(pos));
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
