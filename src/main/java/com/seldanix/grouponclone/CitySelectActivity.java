/*
 * Shows the city list from the static name and id lists held by AllDealsActivity. When the network
 * is up, a tap opens AllDealsActivity with the chosen city's name and id. Otherwise nothing starts
 * and checkInternetAvailable runs. The adapter and the listener both read the two lists by list
 * position, so the lists must stay parallel. The options menu is trimmed each time it is prepared,
 * and onResume forces that preparation again.
 */
package com.seldanix.grouponclone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seldanix.grouponclone.adapter.CitySelectionAdapter;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.LogUtilsClass;

/**
 * 
 * @description Used to select City page CitySelectActivity.java
 */
public class CitySelectActivity extends BaseMenuActivity {
	ListView cityNameList;
	CitySelectionAdapter cityNameAdapter;
	/* on list city select items */

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
		// Position indexes both static lists directly, so a row's name and id come from the same
		// index; if the id list is shorter than the name list, tapping a late row throws here.
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			if (CommonUtilsClass.isNetConnected(CitySelectActivity.this)) {
				LogUtilsClass.i("item", "Itemclicked groupclone");
				GroupCloneApplication.CHANGE_CITY_FLAG = false;// for change city
				String currentCityNameStr = AllDealsActivity.cityNameArrayList.get(position);
				String currentCityIdStr = AllDealsActivity.cityIdArrayList.get(position);
				Intent intent = new Intent(CitySelectActivity.this, AllDealsActivity.class);
				intent.putExtra("fromCitySelect", "fromCitySelect");// for change
																	// city
				intent.putExtra("currentCityNameStr", currentCityNameStr);
				intent.putExtra("currentCityIdStr", currentCityIdStr);
				startActivity(intent);
			} else {
				// Offline taps start nothing and hand over to checkInternetAvailable instead.
				CommonUtilsClass.checkInternetAvailable(CitySelectActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cityselect);
		cityNameList = (ListView) findViewById(R.id.cityselect_listview_citylist);
		// The adapter gets the same two static lists the click listener indexes, so a row's
		// position always matches its list index.
		cityNameAdapter = new CitySelectionAdapter(CitySelectActivity.this, AllDealsActivity.cityNameArrayList,
				AllDealsActivity.cityIdArrayList);
		cityNameList.setAdapter(cityNameAdapter);
		cityNameList.setOnItemClickListener(listlistener);
		this.setTitle(getResources().getString(R.string.selectcity));

	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides or shows fixed menu entries; what each flag means is defined in hideMenuOption.
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true, false, false, false, false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// Invalidating the menu after super makes onPrepareOptionsMenu run again, so the hidden
		// entries are reapplied on every return to this screen.
		super.onResume();
		// resume main menu
		ActivityCompat.invalidateOptionsMenu(this);
	}
}
