/*
 * Shows one coupon's unique id, its image and a redeemed or not-redeemed label, all read from the
 * launching intent's extras "uniqueid", "couponimage" and "couponstate". onCreate sets up the
 * views only when a network connection is detected. It sets a placeholder background and then
 * starts DownloadFilesTask, which hands the image URL to the AQuery object and image view assigned
 * in onCreate, so those fields must be set before the task runs. Without a connection no view is
 * filled and CommonUtilsClass.checkInternetAvailable is called instead.
 */
package com.seldanix.grouponclone.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;

/**
 * QRCodeActivity to display the coupon uniqueid,image code and coupon status
 */
public class QRCodeActivity extends BaseMenuActivity {

    TextView couponCodeTxt;
    AQuery aQueryObject;
    ImageView couponimage;
    Button backButton;
    TextView couponStatusTextView;

    /**
     * onCreate for QRCodeActivity.
     *
     * @param savedInstanceState
     */ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // The AQuery object and view fields are assigned only in this branch, and the image task
        // is started only here too.
        if (CommonUtilsClass.isNetConnected(QRCodeActivity.this)) {
            setTitle(getResources().getString(R.string.qrcode_static));
            aQueryObject = new AQuery(getApplicationContext());
            couponCodeTxt = (TextView) findViewById(R.id.coupon_code);
            couponimage = (ImageView) findViewById(R.id.coupon_image);
            couponStatusTextView = (TextView) findViewById(R.id.qrcode_textview_status);
            try {
                couponCodeTxt.setText(getIntent().getExtras().getString("uniqueid"));
                Log.i("couponimage", "Redeemcouponlistactivity" + this.getIntent().getExtras().getString("couponimage"));
                // The placeholder background is set before the task starts, so the view shows it
                // while no image is loaded.
                couponimage.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_noimagebg));
                DownloadFilesTask downloaddata = new DownloadFilesTask();
                // The empty-string argument is ignored, because doInBackground reads the URL from
                // the intent extras instead.
                downloaddata.execute("");

                // A state of exactly "2", in any letter case, shows the green redeemed label. Any
                // other value, e.g. "1" or "0", shows the red not-redeemed label. A missing extra
                // makes equalsIgnoreCase throw, which lands in the catch below.
                if (getIntent().getExtras().getString("couponstate").equalsIgnoreCase("2")) {
                    couponStatusTextView.setTextColor(getResources().getColor(R.color.green));
                    couponStatusTextView.setText(getResources().getString(R.string.redeemed));
                } else {
                    couponStatusTextView.setTextColor(getResources().getColor(R.color.red));
                    couponStatusTextView.setText(getResources().getString(R.string.notredeemed));
                }
            } catch (Exception e) {
                CommonUtilsClass.catchException(QRCodeActivity.this, e);
            }
        } else {
            CommonUtilsClass.checkInternetAvailable(QRCodeActivity.this);
        }
    }

    /**
     * onBackPressed for QRCodeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * DownloadFilesTask loads the coupon image into the image view in the background.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... img) {
            try {
                // Uses aQueryObject and couponimage assigned in onCreate, with the URL from the
                // "couponimage" extra that RedeemCouponListActivity.newintent puts in.
                aQueryObject.id(couponimage).image(getIntent().getExtras().getString("couponimage"));
                Log.i("couponimage", "Redeemcouponlistactivity------------" + getIntent().getExtras().getString("couponimage"));
            } catch (NullPointerException e) {
                CommonUtilsClass.catchException(QRCodeActivity.this, e);
            } catch (Exception e) {
                CommonUtilsClass.catchException(QRCodeActivity.this, e);
            }
            // The result is always null, and the task has no onPostExecute, so nothing is handed
            // back to the UI thread.
            return null;
        }

    }


    /**
     * hide and show the menu for QRCodeActivity.
     *
     * @return
     */ 
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The last flag is false here, while RedeemCouponListActivity passes true; the other eight
        // flags match.
        CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true, false, false, false, false);
        return super.onPrepareOptionsMenu(menu);
    }


}
