/*
 * Reads a deal's option groups from the JSON text in the "product" extra and flattens them into
 * list rows. Each group becomes a header row, followed by one child row per option value, and
 * CustomListAdapter shows the rows. Other extras, such as currency symbol, quantity, deal id and
 * image URL, are kept in fields on create and copied into the cart intent. When a user with a
 * stored uid taps a row, the row's option id is mapped to a JSON array of its option type ids, and
 * that map goes to CartActivity with the row's name and prices before this screen finishes.
 * Without a uid, UserAccountActivity opens instead.
 */
package com.seldanix.grouponclone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.adapter.CustomListAdapter;
import com.seldanix.grouponclone.payment.CartActivity;
import com.seldanix.grouponclone.useraccount.UserAccountActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Display Custom Deal Options
 */
public class CustomDealsActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set from extras in onCreate and passed on unchanged to CartActivity in onItemClick.
	 */
	String productWeightStr, dealImageUrlStr, dealQuantityStr;
	// Used for sub deal
	String currencySymbolStr;
	String currentDealIdStr;
	ListView customDealListView;
	/**
	 * Null until a logged-in tap creates it in onItemClick, where addObject then fills it.
	 */
	JSONObject selectedoptions;
	private static final String groupclone = null;
	/**
	 * Read in onItemClick for the uid that decides between opening the cart and opening the
	 * account screen.
	 */
	SharedPreferences sharedPreferenceObject;
	Button backButton;
	String productTypeStr;
	String currentCityStr;

	// Initializing the variable values

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customdeal);
		customDealListView = (ListView) findViewById(R.id.customdeal_listview_deallist);
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		this.setTitle(getResources().getString(R.string.choose_deal));
		// Used for getting the intent values
		try {
			currencySymbolStr = getIntent().getStringExtra("symbol");
			dealQuantityStr = getIntent().getStringExtra("qty");
			currentDealIdStr = getIntent().getStringExtra("current_pid");
			productTypeStr = getIntent().getStringExtra("product_type");
			dealImageUrlStr = getIntent().getStringExtra("dealImageUrl");
			productWeightStr = getIntent().getStringExtra("product_weight");
			currentCityStr = getIntent().getStringExtra("current_city");

			// The dialog is hidden at the end of deserializeArray, once the list adapter has been
			// set.
			DialogClass.showProgressDialog(this);
			// Must hold a JSON array of groups; each group needs default_title and values, and
			// each value needs price, default_title, option_type_id, option_id, priceWithSymbol
			// and bought, or the org.json getters throw.
			String product = getIntent().getExtras().getString("product");

			/**
			 * Parsing the json array and update in to list view
			 */

			deserializeArray(product);
		} catch (JSONException error) {
			CommonUtilsClass.catchException(this, error);
		} catch (Exception error) {
			CommonUtilsClass.catchException(this, error);
		}

	}

	/**
	 * Flat rows in JSON order, e.g. [{"default_title":"Size","values":[A,B]}] gives Header Size,
	 * child A, child B.
	 */
	List<CustomeListItemInterface> customItemList;

	/**
	 * Finding the child and parent item for update in to the list view
	 */

	public void deserializeArray(String result) throws JSONException {

		// Every exception, including JSONException, is caught here and sent to catchException, so
		// nothing is ever thrown to the caller.
		try {

			customItemList = new ArrayList<CustomeListItemInterface>();
			LayoutInflater inflater = LayoutInflater.from(this);

			JSONArray optionsJSONArray = new JSONArray(result);

			for (int k = 0; k < optionsJSONArray.length(); k++) {

				JSONObject option = optionsJSONArray.getJSONObject(k);

				// A group without a values array throws here and ends the whole parse, so no list
				// is shown.
				JSONArray valuesJSONArray = option.getJSONArray("values");

				// adding the parent list
				customItemList.add(new Header(option.getString("default_title").toString()));

				for (int j = 0; j < valuesJSONArray.length(); j++) {

					JSONObject valueJSONObject = valuesJSONArray.getJSONObject(j);

					// The price string has two decimals like the deal's specialprice, e.g. 12.5 becomes
					// "12.50" and 12.55 stays "12.55". A zero price gets a "0" on each side of the
					// double's text, giving "00.00".
					if (valueJSONObject.getDouble("price") == 0) {

						// adding the child item (sub deal)

						customItemList.add(new childItem(valueJSONObject.getString("default_title").toString(), "0"
								+ valueJSONObject.getDouble("price") + "0", valueJSONObject.getString("option_type_id").toString(),
								valueJSONObject.getString("option_id").toString(),
								valueJSONObject.getString("priceWithSymbol").toString(), valueJSONObject.getString("bought")
										.toString()));
					} else {
						// Locale.US keeps the decimal separator a dot on any device locale, e.g.
						// 7.5 becomes "7.50" rather than "7,50".
						customItemList.add(new childItem(valueJSONObject.getString("default_title").toString(), String.format(
								Locale.US, "%.2f", valueJSONObject.getDouble("price")), valueJSONObject.getString("option_type_id").toString(),
								valueJSONObject.getString("option_id").toString(), valueJSONObject.getString("priceWithSymbol").toString(),
								valueJSONObject.getString("bought").toString()));
					}
				}

			}
			// The adapter and click listener are set only after every group has parsed.
			final CustomListAdapter adapter = new CustomListAdapter(this, inflater, customItemList);
			customDealListView.setAdapter(adapter);
			customDealListView.setOnItemClickListener(this);
			DialogClass.hideProgressDialog();

		} catch (Exception error) {
			CommonUtilsClass.catchException(this, error);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Puts the option id to type-id array pair into selectedoptions; a repeated key replaces the
	 * earlier value in the JSONObject.
	 */
	void addObject(String sequence, JSONArray value) {
		try {
			selectedoptions.put(sequence, value);
		} catch (JSONException error) {
			CommonUtilsClass.catchException(this, error);
		} catch (NullPointerException error) {
			CommonUtilsClass.catchException(this, error);
		}

	}

	/**
	 * Splits on commas into a JSONArray of strings. StringTokenizer skips empty pieces, so "40,41"
	 * and "40,,41" both give ["40","41"], and "" gives an empty array.
	 */
	public static JSONArray stringToJson(String toconvert) {
		JSONArray array = new JSONArray();
		StringTokenizer tokens = new StringTokenizer(toconvert, ",");
		while (tokens.hasMoreTokens()) {
			array.put(tokens.nextToken());
		}

		return array;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		try {
			// A missing uid reads as "nil"; both "nil" and "" count as logged out.
			if (!"nil".equals(sharedPreferenceObject.getString("uid", "nil"))
					&& !"".equals(sharedPreferenceObject.getString("uid", "nil"))) {
				// Recreated on each tap so only the tapped row's option is sent.
				selectedoptions = new JSONObject();

				// Updating the child item details to view using objects
				childItem childItemObject = (childItem) customDealListView.getAdapter().getItem(position);

				// Send the current deal details and deal price to cart page

				Intent intent = new Intent(getBaseContext(), CartActivity.class);
				// p_name and dealsubname are read from this activity's own extras at tap time
				// rather than being stored in onCreate.
				intent.putExtra("p_name", getIntent().getExtras().getString("p_name"));
				intent.putExtra("qty", dealQuantityStr);
				intent.putExtra("dealsubname", getIntent().getExtras().getString("dealsubname"));
				intent.putExtra("dealImageUrl", dealImageUrlStr);
				intent.putExtra("product_type", productTypeStr);
				intent.putExtra("product_weight", productWeightStr);
				intent.putExtra("customdealname", childItemObject.productName);
				intent.putExtra("current_pid", currentDealIdStr);
				// p_spprice gets the two-decimal text built in deserializeArray, e.g. "12.50",
				// while specialPriceWithSymbol carries the server's text as is.
				intent.putExtra("p_spprice", childItemObject.productPrice);
				intent.putExtra("specialPriceWithSymbol", childItemObject.priceWithSymbol);
				intent.putExtra("symbol", currencySymbolStr);
				intent.putExtra("current_city", currentCityStr);
				intent.putExtra("page", "options");
				// For option id "12" and type ids "40", selectedoptions becomes {"12":["40"]} and
				// is sent as the "options" string extra.
				JSONArray optionTypes = stringToJson(childItemObject.optionTypeId);
				addObject(childItemObject.optionId, optionTypes);

				Bundle extras = new Bundle();
				extras.putString("options", selectedoptions.toString());
				intent.putExtras(extras);
				startActivityForResult(intent, 0);

				// Finishing right after starting the cart drops this screen from the back stack,
				// so Back from the cart does not return here.
				finish();

				/* on selecting deal action */
			} else {

				// If user in not logged in it will be redirected to user
				// account activity

				Intent myaccount_intent = new Intent(CustomDealsActivity.this, UserAccountActivity.class);
				myaccount_intent.putExtra("pagefrom", "choosedeal");
				startActivity(myaccount_intent);

			}

		} catch (Exception error) {
			CommonUtilsClass.catchException(this, error);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Uses the same menu flags as the city selection screen.
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true, false, false, false, false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A header row holding one option group's title; its view type is the ordinal of HEADER_ITEM,
	 * so the adapter keeps header and child views apart.
	 */
	public class Header implements CustomeListItemInterface {
		private final String customDealHeaderName;

		/* during the adapter creation */
		public Header(String name) {
			customDealHeaderName = name;
		}

		public int getViewType() {
			return CustomListAdapter.RowType.HEADER_ITEM.ordinal();
		}

		public View getView(LayoutInflater inflater, View convertView) {
			View view;
			// A freshly inflated header gets its click, touch and long-click listeners cleared; a
			// recycled view is reused as it is and only its text is reset.
			if (convertView == null) {
				view = inflater.inflate(R.layout.inflater_customdeal_header, null);
				view.setOnClickListener(null);
				view.setOnTouchListener(null);
				view.setOnLongClickListener(null);
			} else {
				view = convertView;
			}

			TextView defaultTitle = (TextView) view.findViewById(R.id.textheader);
			defaultTitle.setText(customDealHeaderName);
			return view;
		}
	}

	/**
	 * creating the child item class for getting values from json
	 **/
	public class childItem implements CustomeListItemInterface {
		/**
		 * Stored exactly as given: productPrice is the formatted number text sent to the cart, and
		 * priceWithSymbol is what the row displays.
		 */
		private final String productName;
		private final String boughtcount;
		private final String productPrice;
		private final String optionTypeId;
		private final String optionId;
		private final String priceWithSymbol;

		public childItem(String productName, String productPrice, String optionTypeId, String optionId,
				String priceWithSymbol, String boughtcount) {
			this.productName = productName;
			this.optionTypeId = optionTypeId;
			this.productPrice = productPrice;
			this.optionId = optionId;
			this.priceWithSymbol = priceWithSymbol;
			this.boughtcount = boughtcount;

		}

		public int getViewType() {
			return CustomListAdapter.RowType.LIST_ITEM.ordinal();
		}

		public View getView(LayoutInflater inflater, View convertView) {
			View view;
			// Recycled views skip inflation; all four texts are set below, so no value from an
			// earlier row remains.
			if (convertView == null) {
				view = inflater.inflate(R.layout.inflater_customdeal_subitem, null);

			} else {
				view = convertView;
			}

			TextView dealname_tv = (TextView) view.findViewById(R.id.sub_deal_text);
			TextView but_price_tv = (TextView) view.findViewById(R.id.price_text);
			TextView sub_deal_boughtcount = (TextView) view.findViewById(R.id.sub_deal_boughtcount);
			TextView deal_id = (TextView) view.findViewById(R.id.deal_id);

			dealname_tv.setText(productName);
			// Each child row shows the parent deal id from the outer activity, not its own option
			// id.
			deal_id.setText(currentDealIdStr);
			but_price_tv.setText(priceWithSymbol);
			// The bought count and the localized bought label are joined by one space, e.g. "5 "
			// followed by that label.
			sub_deal_boughtcount.setText(boughtcount + " "
					+ getResources().getString(R.string.bought));

			return view;
		}
	}
}
