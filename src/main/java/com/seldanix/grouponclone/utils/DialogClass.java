/*
 * Keeps one static progress dialog and one static alert dialog for the whole app, so a later show
 * replaces the reference an earlier caller held. showProgressDialog and hideProgressDialog pair
 * across screens: one screen shows, and a reply handler or error handler hides. showToast shows
 * long toasts in the centre of the screen.
 */
package com.seldanix.grouponclone.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seldanix.grouponclone.R;

public class DialogClass {
	private static ProgressDialog progressdialog;
	public static Dialog dialog;

	/**
	 * Indeterminate, with an empty title and no cancel by the user. Each call overwrites the
	 * shared reference, so hideProgressDialog reaches only the most recently shown dialog.
	 */
	public static void showProgressDialog(Context con) {
		progressdialog = ProgressDialog.show(con, "", con.getResources()
				.getString(R.string.loadingprocess), true);
		progressdialog.setCancelable(false);
		progressdialog.show();
	}

	/**
	 * Does nothing when no dialog was ever shown or it is already dismissed.
	 */
	public static void hideProgressDialog() {
		if (progressdialog != null && progressdialog.isShowing())
			progressdialog.dismiss();
	}

	/**
	 * A one-button alert: the cancel button and the divider view are hidden, and OK dismisses the
	 * dialog stored in the static field.
	 */
	public void Commonshowalertdialog(final Context context,
			final String message, final String title) {

		dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alertdesign);
		dialog.setCancelable(false);

		View verticalView = dialog
				.findViewById(R.id.alertdialog_view_verticalview);
		TextView dialogTitleTextView = (TextView) dialog
				.findViewById(R.id.alertdialog_textview_title);
		TextView dialogMessageTextView = (TextView) dialog
				.findViewById(R.id.alertdialog_textview_message);
		Button dialogPositiveButton = (Button) dialog
				.findViewById(R.id.alertdialog_button_ok);
		Button dialogNegativeButton = (Button) dialog
				.findViewById(R.id.alertdialog_button_cancel);
		dialogTitleTextView.setText(title);
		dialogMessageTextView.setText(message);
		dialogNegativeButton.setVisibility(View.GONE);
		verticalView.setVisibility(View.GONE);

		dialog.show();

		dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public static void showToast(Context con, String msg) {
		Toast mytoast = Toast.makeText(con, msg, Toast.LENGTH_LONG);
		mytoast.setGravity(Gravity.CENTER, 0, 0);
		mytoast.show();
	}

}
