/*
 * Fills a list of referral rows from four parallel string lists: name, email, accepted status and
 * discount status, all read at the same position. Row views are inflated once and recycled through
 * a ViewHolder kept in the view's tag. Each getView call rewrites every text and background, so a
 * recycled row never shows its previous content. Status cells turn green when their value matches
 * the yes string, and rows alternate between two background colours.
 */
package com.seldanix.grouponclone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldanix.grouponclone.R;

import java.util.ArrayList;

public class ReferralListAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares it, and each constructor replaces it with an
	 * inflater from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;

	/**
	 * All four lists are read at the same index, so each must hold at least getCount() entries; a
	 * shorter one makes get throw IndexOutOfBoundsException.
	 */
	private ArrayList<String> referralNameArrayList;
	private ArrayList<String> referralEmailArrayList;
	private ArrayList<String> referralAcceptArrayList;
	private ArrayList<String> discountCreditArrayList;

	public ReferralListAdapter(Activity activityObj,
			ArrayList<String> nameArrayList, ArrayList<String> emailArrayList,
			ArrayList<String> acceptArrayList,
			ArrayList<String> discountArrayList) {

		activity = activityObj;
		referralNameArrayList = nameArrayList;
		referralEmailArrayList = emailArrayList;
		referralAcceptArrayList = acceptArrayList;
		discountCreditArrayList = discountArrayList;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// The row count comes from the email list alone.
		return referralEmailArrayList.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not a data object, so callers must look values up in the
		// lists themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View responsedView,
			ViewGroup parent) {
		View vi = responsedView;
		ViewHolder holder;

		if (vi == null) {
			// Inflated without a parent, so the layout parameters of the row's root element are
			// not applied.
			vi = inflater.inflate(R.layout.adapter_referallist, null);

			holder = new ViewHolder();

			holder.referlistLinearLayout = (LinearLayout) vi
					.findViewById(R.id.referallist_linearlayout_referlist);
			holder.referralNameTextView = (TextView) vi
					.findViewById(R.id.referalitem_textview_name);
			holder.referralEmailTextView = (TextView) vi
					.findViewById(R.id.referalitem_textview_email);
			holder.acceptedTextView = (TextView) vi
					.findViewById(R.id.referalitem_textview_acceptedstatus);
			holder.discountTextView = (TextView) vi
					.findViewById(R.id.referalitem_textview_discountstatus);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.referralNameTextView.setText(referralNameArrayList.get(position));
		holder.referralEmailTextView.setText(referralEmailArrayList.get(position));
		holder.acceptedTextView.setText(referralAcceptArrayList.get(position));
		holder.discountTextView.setText(discountCreditArrayList.get(position));

		// The match ignores case, so any casing of the yes string gets green and every other value
		// gets gray. Both branches set a drawable because a recycled row would otherwise keep its
		// last one.
		if (referralAcceptArrayList.get(position).equalsIgnoreCase(
				activity.getResources().getString(R.string.yes))) {
			holder.acceptedTextView.setBackgroundDrawable(activity
					.getResources()
					.getDrawable(R.drawable.bg_referralstatusgreen));
		} else {
			holder.acceptedTextView.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.bg_referralstatusgray));
		}

		if (discountCreditArrayList.get(position).equalsIgnoreCase(
				activity.getResources().getString(R.string.yes))) {
			holder.discountTextView.setBackgroundDrawable(activity
					.getResources()
					.getDrawable(R.drawable.bg_referralstatusgreen));
		} else {
			holder.discountTextView.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.bg_referralstatusgray));
		}

		// Alternate row backgrounds
		if (position % 2 == 0) {
			holder.referlistLinearLayout.setBackgroundColor(activity
					.getResources().getColor(R.color.referralitembg));
		} else {
			holder.referlistLinearLayout.setBackgroundColor(Color.WHITE);
		}
		return vi;

	}

	/**
	 * Holds the looked-up child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		LinearLayout referlistLinearLayout;

		public TextView referralNameTextView, referralEmailTextView,
		acceptedTextView, discountTextView;
	}
}
