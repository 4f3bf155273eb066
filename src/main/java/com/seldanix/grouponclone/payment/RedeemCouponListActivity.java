/*
 * Fetches the coupons of one order, given by the "code" extra, and lists them; tapping a row opens
 * QRCodeActivity for that coupon. onCreate builds a JSON request, shows a progress dialog and
 * starts a LoadingTask. onTaskFinished hides the dialog and closes the screen on a null or
 * no-connection response; otherwise it calls deserializeArray and then setadapter.
 * deserializeArray fills three parallel lists of unique ids, image URLs and statuses that share
 * indices. The adapter gets two of these lists, and the click listener reads all three at the
 * clicked position.
 */
package com.seldanix.grouponclone.payment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.adapter.RedeemCouponAdapter;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * RedeemCouponListActivity to display the list of coupon purchased by the user
 */
public class RedeemCouponListActivity extends BaseMenuActivity implements LoadingTask.LoadingTaskFinishedListener {

    String orderIdStr;
    JSONObject JSONBundleObject;
    String serverRequestPathStr;
    private ListView couponListView;
    /**
     * Entry i of this list, of CouponUniqueIdArrayList and of QRImageUrlArrayList describes the
     * same coupon, and deserializeArray keeps the three aligned.
     */
    ArrayList<String> couponStatusArrayList;
    RedeemCouponAdapter redeemAdapterObject;
    ArrayList<String> CouponUniqueIdArrayList;
    Button backButton;
    ArrayList<String> QRImageUrlArrayList;
    TextView noCouponTextView;

    /**
     * onCreate for RedeemCouponListActivity.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponlist);
        setTitle(getResources().getString(R.string.couponcode_head));
        // The lists and views are created only when connected; otherwise they stay null and no
        // request is sent.
        if (CommonUtilsClass.isNetConnected(RedeemCouponListActivity.this)) {
            couponStatusArrayList = new ArrayList<>();
            CouponUniqueIdArrayList = new ArrayList<>();
            QRImageUrlArrayList = new ArrayList<>();
            couponListView = (ListView) findViewById(R.id.couponlist_listview_coupons);
            noCouponTextView = (TextView) findViewById(R.id.couponlist_textview_nocoupon);
            // The order id from the "code" extra is the only variable input to the request.
            orderIdStr = getIntent().getExtras().getString("code");
            couponListView.setOnItemClickListener(listlistener);
            // The dialog shown here is hidden as the first step of onTaskFinished.
            DialogClass.showProgressDialog(RedeemCouponListActivity.this);

            try {
                JSONBundleObject = new JSONObject();
                JSONBundleObject.put("action", "qrcode");
                JSONBundleObject.put("orderId", orderIdStr);
                // String concatenation calls JSONObject.toString, so the path ends with "?params="
                // followed by the JSON text holding the "action" and "orderId" keys.
                serverRequestPathStr = GroupCloneApplication.orderDetailFile + "?params=" + JSONBundleObject;
                LogUtilsClass.i("coupon list of order request", serverRequestPathStr);
                // This activity is passed in both roles, the second being the
                // LoadingTaskFinishedListener it implements; onTaskFinished is that interface's
                // handler.
                new LoadingTask(RedeemCouponListActivity.this, RedeemCouponListActivity.this).execute(serverRequestPathStr);


            } catch (JSONException e) {
                CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);
            } catch (NullPointerException e) {
                CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);

            } catch (Exception e) {
                CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);
            }
        } else {
            CommonUtilsClass.checkInternetAvailable(RedeemCouponListActivity.this);
        }
    }

    public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One position indexes all three lists. This works because deserializeArray inserts
            // into each list at index 0 in the same loop pass, and the adapter rows follow that
            // same order.
            newintent(QRImageUrlArrayList.get(position), CouponUniqueIdArrayList.get(position), couponStatusArrayList.get(position));

        }
    };


    /**
     * newintent is used to navigate to new activity.
     *
     * @param imageurl
     * @param uniqueid
     * @param couponstate
     */

    public void newintent(String imageurl, String uniqueid, String couponstate) {
        // The extra keys "couponimage", "uniqueid" and "couponstate" must match the keys
        // QRCodeActivity reads.
        Intent QrCodeIntent = new Intent(RedeemCouponListActivity.this, QRCodeActivity.class);
        QrCodeIntent.putExtra("couponimage", imageurl);
        Log.i("couponimage", "Redeemcouponlistactivity" + imageurl);
        QrCodeIntent.putExtra("uniqueid", uniqueid);
        QrCodeIntent.putExtra("couponstate", couponstate);
        startActivity(QrCodeIntent);
    }

    /*
     * deserializeArray parses the coupon response into the coupon id, image url and status lists.
     */
    public void deserializeArray(String couponArrayStr) throws JSONException {
        try {
            JSONObject jsonmain = (JSONObject) new JSONTokener(couponArrayStr).nextValue();
            // The "count" field, not the array length, decides between the empty message and
            // filling the lists. A missing "count" throws a JSONException that is caught below,
            // leaving the lists empty.
            int couponCountInt = jsonmain.getInt("count");
            if (couponCountInt != 0) {
                noCouponTextView.setVisibility(View.INVISIBLE);
                JSONArray jsonObjsArry = jsonmain.getJSONArray("orderid");
                for (int i = 0; i < jsonObjsArry.length(); i++) {
                    JSONObject jsonObjs = jsonObjsArry.getJSONObject(i);
                    // Inserting at index 0 reverses the server order. An array of coupons A, B, C
                    // becomes C, B, A in every list, so row 0 shows the last coupon sent.
                    CouponUniqueIdArrayList.add(0, jsonObjs.getString("uniqueid").toString());
                    QRImageUrlArrayList.add(0, jsonObjs.getString("coupon").toString());
                    couponStatusArrayList.add(0, jsonObjs.getString("status").toString());
                }
            } else {
                // With a count of 0 the lists stay empty, and onTaskFinished still calls
                // setadapter, so an empty list sits under the message.
                noCouponTextView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);
        } catch (NullPointerException e) {
            CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);
        } catch (Exception e) {
            CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);
        }
    }

    /*
    *   Function setadapter used to set the adapter to listview to populate all the listview item.
    */
    public void setadapter() {
        // Only the unique-id and status lists reach the adapter; the image URLs are read only when
        // a row is clicked.
        redeemAdapterObject = new RedeemCouponAdapter(RedeemCouponListActivity.this, CouponUniqueIdArrayList, couponStatusArrayList);
        couponListView.setAdapter(redeemAdapterObject);
    }

    /**
     * onResume for RedeemCouponListActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * onStart for RedeemCouponListActivity.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * onBackPressed for RedeemCouponListActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * onTaskFinished receives the server response, deserializes it and fills the list.
     */
    @Override
    public void onTaskFinished(String response) {
        // The dialog is hidden before branching, so it closes on every outcome.
        DialogClass.hideProgressDialog();
        if (response == null) {
            DialogClass.showToast(RedeemCouponListActivity.this, getResources().getString(R.string.erroroccurmsg));
            finish();
        } else if (response.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity))) {
            DialogClass.showToast(RedeemCouponListActivity.this, getResources().getString(R.string.noInternetConnectivity));
            finish();
        } else {
            try {
                LogUtilsClass.i("Coupon list response", response);
                // deserializeArray catches its own exceptions, so setadapter runs even when
                // parsing fails.
                deserializeArray(response);
                setadapter();

            } catch (JSONException e) {
                CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);
            } catch (Exception e) {
                CommonUtilsClass.catchException(RedeemCouponListActivity.this, e);
            }
        }
    }

    /**
     * hide and show the menu for RedeemCouponListActivity.
     *
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These flags match QRCodeActivity's call except the last one, which is true here.
        CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true, false, false, false, true);
        return super.onPrepareOptionsMenu(menu);
    }


}
