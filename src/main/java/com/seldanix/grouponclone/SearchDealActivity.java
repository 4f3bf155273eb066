package com.seldanix.grouponclone;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.adapter.CategoryDealAdapter;
import com.seldanix.grouponclone.adapter.EndlessAdapter;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDealActivity extends ActionBarActivity {
	ActionBar actionBarObject;
	ListView searchDealListView;
	ScrollAdapter scrollAdapterObject;
	String searchStr = "";
	String defaultSearchString = "false";
	int presentCountInt; // To get the count of total deals
	TextView noDealsTextView;
	JSONObject JSONBundleObject;
	/* Strings to perform server request */
	String serverRequestPathStr;
	String serverResponse;
	LoadingTask loadingTaskObject; // The page load started last
	int urlCountInt; // URL count is used to keep track how many times deal
						// details is loaded
	int dealsPerPageCountInt = 10;
	int dealsStartKeyInt = 1;
	/**
	 * This is static, so every instance shares it and each launch overwrites it.
	 */
	public static String currentSearchCityIdStr;

	/* ArrayList to hold deal details */
	ArrayList<String> dealNameArrayList, realPriceArrayList, dealImageurlArrayList, specialPriceArrayList, dealBoughtcountArrayList,
			dealIdArrayList;
	MenuItem searchItem;
	SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alldeals);
		actionBarObject = getSupportActionBar();
		actionBarObject.removeAllTabs();
		actionBarObject.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlegray)));

		// The starting intent must carry the "searchstring" and "currentcity" extras.
		searchStr = getIntent().getExtras().getString("searchstring");
		currentSearchCityIdStr = getIntent().getExtras().getString("currentcity");

		/*
		 * Internet connectivity check and show the UI data to the user. It it's
		 * not available then show a toast and close the screen
		 */
		if (CommonUtilsClass.isNetConnected(SearchDealActivity.this)) {
			/* To show the overflow */
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				// Clearing this private framework flag makes the action bar show an overflow
				// button even on devices with a hardware menu key. Any reflection failure is only
				// logged, and the screen carries on.
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			searchDealListView = (ListView) findViewById(R.id.listview_alldeals_dealslist); // To
																							// find
																							// a
																							// reference
																							// of
																							// the
																							// object
			noDealsTextView = (TextView) findViewById(R.id.textview_alldeals_nodeals);
			searchDealListView.setOnItemClickListener(listlistener);

			/* Initialise each list */
			dealNameArrayList = new ArrayList<String>();
			realPriceArrayList = new ArrayList<String>();
			specialPriceArrayList = new ArrayList<String>();
			dealImageurlArrayList = new ArrayList<String>();
			dealBoughtcountArrayList = new ArrayList<String>();
			dealIdArrayList = new ArrayList<String>();

			loadDeals_fn();

		} else {

			DialogClass.hideProgressDialog();
			DialogClass.showToast(SearchDealActivity.this, getResources().getString(R.string.noInternetConnectivity));
			finish();
		}
	}

	/* To reset all the values and call the method to set adapter */
	public void loadDeals_fn() {
		DialogClass.showProgressDialog(SearchDealActivity.this);
		// A new search or city restarts at page 1 with empty lists, so old results are not mixed
		// in.
		dealsStartKeyInt = 1;
		dealNameArrayList.clear();
		realPriceArrayList.clear();
		specialPriceArrayList.clear();
		dealImageurlArrayList.clear();
		dealBoughtcountArrayList.clear();
		dealIdArrayList.clear();

		// A page still loading for the earlier search is cancelled, so it cannot append into the
		// cleared lists.
		if (loadingTaskObject != null) {
			loadingTaskObject.cancel(true);
		}
		loadingTaskObject = new LoadingTask();
		loadingTaskObject.execute();
	}

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long Id) {
			/* To show the deal details for selected list item */
			showDealDetail(dealIdArrayList.get(position));

		}
	};

	/* To display the deal detail page for the selected deal */
	public void showDealDetail(String dealId) {
		Intent dealDetailIntent = new Intent(getBaseContext(), DealDetailsActivity.class);
		dealDetailIntent.putExtra("dealid", dealId);
		startActivity(dealDetailIntent);
	}

	/* To send server request */
	private void sendServerRequest() {
		// Cleared first, so a request that fails or is not sent leaves no earlier page to parse
		// again.
		serverResponse = null;
		if (CommonUtilsClass.isNetConnected(SearchDealActivity.this)) {
			try {

				/* To create params */
				JSONBundleObject = new JSONObject();
				JSONBundleObject.put("action", "search");
				JSONBundleObject.put("search", URLEncoder.encode(searchStr));
				JSONBundleObject.put("city", currentSearchCityIdStr);
				JSONBundleObject.put("page", dealsStartKeyInt);
				JSONBundleObject.put("limit", dealsPerPageCountInt);

				
				// The paging parameters travel as a JSON object in the query string.
				serverRequestPathStr = GroupCloneApplication.DealRequestFile + "?params=" + JSONBundleObject;
	
				serverRequestPathStr = CommonUtilsClass.removeWhiteSpace(serverRequestPathStr);
				LogUtilsClass.i("alldeals Request path", serverRequestPathStr + "server");

				/* To get response from the server by sending request */
				serverResponse = CommonUtilsClass.getServerResponse(serverRequestPathStr);

			} catch (JSONException exception) {
				CommonUtilsClass.catchException(SearchDealActivity.this, exception);

			} catch (NullPointerException exception) {
				CommonUtilsClass.catchException(SearchDealActivity.this, exception);

			} catch (Exception exception) {
				CommonUtilsClass.catchException(SearchDealActivity.this, exception);
			}

		} else {

			// This runs inside doInBackground, so the dialog, toast and finish go to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogClass.hideProgressDialog();
					DialogClass.showToast(SearchDealActivity.this, getResources().getString(R.string.noInternetConnectivity));
					presentCountInt = 0;
					finish();
				}
			});
		}

	}

	/* 
	 * To read the details from the response
	 */
	
	public void deserializeArray(String serializedArray) throws JSONException {
		try {
			final JSONObject jsonobject = new JSONObject(serializedArray);
			// A response needs a "count" array even when no deals match, as in
			// {"count":[{"totalCount":"25"}],"moredeals":[...]}. A missing key throws and is
			// caught below.
			final JSONArray jsonInnerarry = jsonobject.getJSONArray("count");
			
			if (jsonobject.has("moredeals")) {
				// Get the count of deals
				noDealsTextView.setVisibility(View.INVISIBLE);
				JSONArray jsonarry = jsonobject.getJSONArray("moredeals");
				// totalCount is the full number of matches, not the number in this page. It drives
				// the paging checks in ScrollAdapter.
				presentCountInt = Integer.parseInt(jsonInnerarry.getJSONObject(0).getString("totalCount"));
				LogUtilsClass.i("asdas", jsonarry.length() + " mycount");
				for (int i = 0; i < jsonarry.length(); i++) {
					JSONObject jsonobj = jsonarry.getJSONObject(i);
					// The six lists are appended in step, so one position refers to the same deal
					// in every list, and a later page follows the earlier ones.
					dealNameArrayList.add(jsonobj.getString("name").toString());
					dealImageurlArrayList.add(jsonobj.getString("imageurl").toString());
					realPriceArrayList.add(jsonobj.getString("price").toString());
					specialPriceArrayList.add(jsonobj.getString("specialprice").toString());
					dealIdArrayList.add(jsonobj.getString("id").toString());
					dealBoughtcountArrayList.add(jsonobj.getString("purchasedquantity").toString());
				}
				DialogClass.hideProgressDialog();
				urlCountInt++;
			} else {

				DialogClass.hideProgressDialog();
				noDealsTextView.setText(getResources().getString(R.string.nosearcdeal));
				noDealsTextView.setVisibility(View.VISIBLE);

			}
		} catch (Exception exception) {
			CommonUtilsClass.catchException(SearchDealActivity.this, exception);
		}
	}

	/* To reload the deals when the city has been changed */
	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before reloading, so one city change triggers only one reload.
		if (GroupCloneApplication.CHANGE_CITY_FLAG) {
			GroupCloneApplication.CHANGE_CITY_FLAG = false;
			loadDeals_fn();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	public void loadFeaturedDealList_fn() {
		// The first page of a search makes a new adapter over the same list objects, so paging
		// state starts fresh. A next page only notifies it, so the list keeps its place.
		if (dealsStartKeyInt == 1) {
			scrollAdapterObject = new ScrollAdapter(getBaseContext());
			searchDealListView.setAdapter(scrollAdapterObject);
		} else {
			scrollAdapterObject.notifyDataSetChanged();
		}
	}

	/*
	 * This method is implemented to listen to the any click events you
	 * implement on to the menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBoolean = true;
		switch (item.getItemId()) {
		// As we need to provide back click on the Application Icon press
		case android.R.id.home:
			finish();
			break;
		default:
			returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}

	/*
	 * This method is implemented to update option menu items. It inflates
	 * the menu from its XML (R.menu.deallistmenu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.deallistmenu, menu);
		searchItem = menu.findItem(R.id.action_search);
		// The search field opens at once. Collapsing it closes this screen (see
		// onMenuItemActionCollapse).
		MenuItemCompat.expandActionView(searchItem);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		LogUtilsClass.i("searchView", "SearchDealActivity" + searchView );

		// The previous query is shown as the hint, not as editable text.
		searchView.setQueryHint(searchStr);
		searchView.setFocusable(false);
		MenuItemCompat.getActionView(searchItem).setFocusable(false);
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				searchView.setFocusable(false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				finish();
				return true;
			}
		});
		SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchStr = query;
				// After the first submit, the hint no longer shows the original query.
				searchView.setQueryHint("Search your deals...");
				loadDeals_fn();
				searchView.setFocusable(false);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		};
		searchView.setOnQueryTextListener(listener);

		return super.onCreateOptionsMenu(menu);
	}

	/* This method is implemented to modify the existing menu */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Menu.findItem returns null for an id not in deallistmenu, so each of these ids must
		// exist there.
		menu.findItem(R.id.menu_item_myaccount).setVisible(false);

		menu.findItem(R.id.menu_item_changecity).setVisible(false);
		menu.findItem(R.id.menu_item_refresh).setVisible(false);
		menu.findItem(R.id.menu_item_category).setVisible(false);

		return true;
	}

	/* This is the class to get the details in background server */
	public class LoadingTask extends AsyncTask<String, Void, String> {



		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request runs off the UI thread. Its result is handed to onPostExecute, which reads
			// it rather than the serverResponse field that a later task may overwrite.
			sendServerRequest();
			return serverResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					LogUtilsClass.i("deal response", result);
					deserializeArray(result);
				} else {
					// A failed request parses nothing, so the dialog is closed here.
					DialogClass.hideProgressDialog();
				}
			} catch (JSONException exception) {
				CommonUtilsClass.catchException(SearchDealActivity.this, exception);
			} catch (Exception exception) {
				CommonUtilsClass.catchException(SearchDealActivity.this, exception);

			}
			// The list is refreshed even when the response is null or fails to parse, so it shows
			// whatever the lists hold.
			loadFeaturedDealList_fn();
		}

	}

	/* Endless adapter that loads the next page of deals and shows a rotating throbber meanwhile */
	class ScrollAdapter extends EndlessAdapter {
		private RotateAnimation rotate = null;
		private final LayoutInflater inflater;

		public ScrollAdapter(Context context) {
			super(new CategoryDealAdapter(SearchDealActivity.this, dealNameArrayList, realPriceArrayList, specialPriceArrayList, dealImageurlArrayList, dealBoughtcountArrayList));
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The throbber turns around its own centre, one full turn per second, with no end.
			rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// This row sits at the end of the list while the next page loads.
			View row = inflater.inflate(R.layout.endless_rowitem_image, null);
			row.setVisibility(View.VISIBLE);
			View child = row.findViewById(R.id.throbber);
			child.setVisibility(View.VISIBLE);
			child.startAnimation(rotate);
			return row;
		}

		@Override
		protected boolean cacheInBackground() {
			// More pages remain while pages loaded so far cover less than totalCount. With 10 per
			// page and a total of 25, page 2 gives 20 < 25, so it continues; page 3 gives 30, so
			// it stops. A total of 0 never pages.
			return (((dealsStartKeyInt * dealsPerPageCountInt) < presentCountInt && presentCountInt != 0) && getWrappedAdapter().getCount() <= presentCountInt);
		}

		@Override
		protected void appendCachedData() {
			// This repeats the page check, so the page counter never passes the last page. Each
			// step starts one more background load.
			if ((dealsStartKeyInt * dealsPerPageCountInt) < presentCountInt) {
				dealsStartKeyInt++;
				loadingTaskObject = new LoadingTask();
				loadingTaskObject.execute();
				scrollAdapterObject.notifyDataSetChanged();
			}
		}
	}
	
	
}
