/*
 * Shows a dialog with a coupon code field, an apply button and a close icon. Apply passes the
 * typed code to CartActivity through its static couponCodeStr field and dismisses. Close dismisses
 * without touching that field.
 */
package com.seldanix.grouponclone.payment;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.seldanix.grouponclone.R;

public class CouponCodeDialog extends Dialog implements View.OnClickListener {

	Activity activity;
	EditText couponCodeEditText;
	Button applyButton;
	ImageView closeImageView;

	public CouponCodeDialog(final Activity mactivity) {
		super(mactivity);
		this.activity = mactivity;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_discountcode);

		closeImageView = (ImageView) findViewById(R.id.popupview_imageview_close);

		applyButton = (Button) findViewById(R.id.promopopdialog_button_apply);
		couponCodeEditText = (EditText) findViewById(R.id.promopopdialog_edittext_promocode);

		applyButton.setOnClickListener(this);
		closeImageView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popupview_imageview_close:
			dismiss();
			break;
		case R.id.promopopdialog_button_apply:

			// Clears any error left from an earlier empty attempt.
			couponCodeEditText.setError(null);
			// An empty code is rejected only when CartActivity.couponCodeFunctionType equals the
			// applycoupon string. In any other mode an empty string is accepted and stored.
			if (TextUtils.isEmpty(couponCodeEditText.getText())
					&& CartActivity.couponCodeFunctionType
					.equalsIgnoreCase(activity.getResources().getString(
							R.string.applycoupon))) {
				couponCodeEditText.setError(activity.getResources().getString(
						R.string.noEmpty).toString());
				couponCodeEditText.requestFocus();
			} else {
				CartActivity.couponCodeStr = couponCodeEditText.getText()
						.toString();
				dismiss();
			}
			break;
		default:
			break;
		}
	}

}
