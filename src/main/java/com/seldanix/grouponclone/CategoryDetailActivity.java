/*
 * Shows the deals of one category in one city. onCreate builds a JSON request from the "cityid"
 * and "categoryid" extras and runs a LoadingTask. The task calls onTaskFinished with the response
 * text. For a usable response, deserializeArray fills six parallel lists, and setadapter hands
 * five of them to the list view. A tapped row opens DealDetailsActivity with the id at the same
 * position, so every list must keep one order and length.
 */
package com.seldanix.grouponclone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.adapter.CategoryDealAdapter;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailActivity extends BaseMenuActivity implements LoadingTask.LoadingTaskFinishedListener {
	/**
	 * Index i of each list describes the same deal; dealIdArrayList is not given to the adapter
	 * but is read by position on a tap.
	 */
	ArrayList<String> dealNameArrayList, realPriceArrayList,
	specialPriceArrayList,dealImageurlArrayList,dealBoughtcountArrayList,dealIdArrayList;
	JSONObject JSONBundleObject;
	TextView categoryTitleTextView;
	ListView dealsListListView;
	CategoryDealAdapter categoryDealsAdapterObject;
	Button citySelectButton;
	String serverRequestPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alldeals);
		dealsListListView = (ListView)findViewById(R.id.listview_alldeals_dealslist);
		dealsListListView.setOnItemClickListener(listlistener);
		dealNameArrayList = new ArrayList<String>();
		realPriceArrayList = new ArrayList<String>();
		specialPriceArrayList = new ArrayList<String>();
		dealImageurlArrayList = new ArrayList<String>();
		dealBoughtcountArrayList = new ArrayList<String>();
		dealIdArrayList = new ArrayList<String>();
		// The title comes from the "categoryName" extra, which CategoryListActivity sets to the
		// category key.
		setTitle(getIntent().getStringExtra("categoryName").toString());

		if (CommonUtilsClass.isNetConnected(CategoryDetailActivity.this)) {
			// The dialog opened here is closed in onTaskFinished.
			DialogClass.showProgressDialog(CategoryDetailActivity.this);
			try {
				JSONBundleObject = new JSONObject();
				JSONBundleObject.put("action","alldeals");
				JSONBundleObject.put("city",getIntent().getExtras().getString("cityid"));
				JSONBundleObject.put("category",getIntent().getExtras().getString("categoryid"));
				// The JSON text is appended as the params query value, such as
				// params={"action":"alldeals","city":"3","category":"7"}.
				serverRequestPath = GroupCloneApplication.DealRequestFile	+ "?params=" +  JSONBundleObject;
				LogUtilsClass.i("category deals request path", serverRequestPath);
				// This activity is passed both as context and as the listener whose onTaskFinished
				// receives the result.
				new LoadingTask(CategoryDetailActivity.this,CategoryDetailActivity.this).execute(serverRequestPath);
			} catch (JSONException error) {
				CommonUtilsClass.catchException(this,error);
			} catch (Exception error) {
				CommonUtilsClass.catchException(this,error);
			}
		} else {
			CommonUtilsClass.checkInternetAvailable(CategoryDetailActivity.this);
		}
	}

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes dealIdArrayList, which matches the adapter rows only because all
			// lists were filled together.
			showDealDetail(dealIdArrayList.get(position));
		}
	};

	public void showDealDetail(String dealId) {
		Intent dealDetailIntent = new Intent(getBaseContext(),DealDetailsActivity.class);
		dealDetailIntent.putExtra("dealid",dealId);
		// Finishing first drops this screen, so going back from the detail does not return to it.
		finish();
		startActivity(dealDetailIntent);
	}

	public void deserializeArray(String ClientProcessResponse) throws JSONException {
		try {
			JSONObject jsonobject = new JSONObject(ClientProcessResponse);
			JSONArray countJSONArray = jsonobject.getJSONArray("count");
			// The deal count is the "count" field of the first element of the "count" array, as in
			// {"count":[{"count":2}],"moredeals":[...]}.
			int dealCountInt = countJSONArray.getJSONObject(0).getInt("count");

			if (dealCountInt != 0) {
				JSONArray jsonarry = jsonobject.getJSONArray("moredeals");
				for (int i = 0; i < jsonarry.length(); i++) {
					JSONObject jsonobj = jsonarry.getJSONObject(i);
					// The lists start empty, so add at index i appends in response order; a
					// missing key throws into the catch below.
					dealNameArrayList.add(i,jsonobj.getString("name").toString());
					dealImageurlArrayList.add(i,jsonobj.getString("imageurl").toString());
					realPriceArrayList.add(i,jsonobj.getString("price").toString());
					specialPriceArrayList.add(i,jsonobj.getString("specialprice").toString());
					dealIdArrayList.add(i,jsonobj.getString("id").toString());
					dealBoughtcountArrayList.add(i,jsonobj.getString("purchasedquantity").toString());
				}
				setadapter();
			} else {
				// A count of 0 shows the server's "message" text and closes the screen.
				DialogClass.showToast(getApplicationContext(),jsonobject.getString("message"));
				finish();
			}
		} catch (Exception error) {
			CommonUtilsClass.catchException(this,error);
		}
	}

	public void setadapter() {
		categoryDealsAdapterObject = new CategoryDealAdapter(CategoryDetailActivity.this, dealNameArrayList,
				realPriceArrayList,specialPriceArrayList,dealImageurlArrayList,dealBoughtcountArrayList);
		dealsListListView.setAdapter(categoryDealsAdapterObject);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onTaskFinished(String ClientProcessResponse) {
		DialogClass.hideProgressDialog();
		// A null result gets the generic error toast and closes the screen.
		if (ClientProcessResponse == null) {
			DialogClass.showToast(CategoryDetailActivity.this,CategoryDetailActivity.this.getResources().getString(R.string.erroroccurmsg));
			finish();
		} else if (ClientProcessResponse.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity))) {
			DialogClass.showToast(CategoryDetailActivity.this,getResources().getString(R.string.noInternetConnectivity));
			finish();
		} else {
			LogUtilsClass.i("category deals result",ClientProcessResponse);
			try {
				deserializeArray(ClientProcessResponse);
			} catch (JSONException error) {
				CommonUtilsClass.catchException(this,error);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs every time the menu is prepared, before the default preparation.
		CommonUtilsClass.hideMenuOption(menu, false,true,false,true,true, false,false,false,false);
		return super.onPrepareOptionsMenu(menu);
	}
}
