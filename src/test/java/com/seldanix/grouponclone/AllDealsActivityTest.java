/*
 * Robolectric tests of the deals list screen, run against the backend replacement that AppTestCase
 * sets up. They cover the first page and endless paging, failed city and deal requests, the
 * change-city flag on a new screen, and a city without deals. Failures are made by pointing the
 * JVM's proxy at port 1 for the length of one test. Each test drives the main looper through
 * waitUntil, because replies are handled there.
 */
package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AllDealsActivityTest extends AppTestCase {

	@Test
	public void launchListsTheFirstCitysDealsAndScrollingLoadsTheNextPage() throws Exception {
		AllDealsActivity activity = launcher();
		ListView list = (ListView) activity.findViewById(R.id.listview_alldeals_dealslist);

		assertEquals("New York", activity.getSupportActionBar().getTitle());
		// ten deals and the pending row of the next page
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Sushi Dinner for Two $59.00", dealRows(list).get(0));
		// a tap on the pending row is not handed to onItemClick, which would read past the deals
		assertFalse(list.getAdapter().isEnabled(10));

		// showing the pending row loads page 2 (3 more deals) after the first
		list.getAdapter().getView(10, null, list);
		// 10 deals plus 3 more plus the pending row make 14 rows.
		waitUntil(() -> list.getAdapter().getCount() == 14);
		assertEquals("Sushi Dinner for Two $59.00", dealRows(list).get(0));
		assertEquals("Yoga Pass $30.00", dealRows(list).get(12));
		// 13 of 13 deals are shown: the pending row goes and no page 3 is asked for
		list.getAdapter().getView(13, null, list);
		// the count changes only on the main thread, which has not run yet
		Thread.sleep(500);
		assertEquals(14, list.getAdapter().getCount());
		// The pending row goes once the main looper runs, leaving 13 rows for 13 deals.
		waitUntil(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void aFailedCityRequestClosesTheScreenWithoutLoadingDeals() {
		// The proxy port is saved and restored in finally, so later tests reach the backend again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			AllDealsActivity activity = Robolectric.buildActivity(AllDealsActivity.class).setup().get();
			waitUntil(activity::isFinishing);
			// The progress dialog must be gone even though the screen closed because of the
			// failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(activity.getString(R.string.erroroccurmsg), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void aFailedDealRequestHidesTheProgressDialog() {
		AllDealsActivity activity = launcher();
		ListView list = (ListView) activity.findViewById(R.id.listview_alldeals_dealslist);
		ListAdapter first = list.getAdapter();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
			// The refresh is done once the list holds a new adapter; only then is the dialog
			// checked.
			waitUntil(() -> list.getAdapter() != first);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewScreenResumingWithTheChangeCityFlagListsTheDealsOnce() {
		// The static flag is set before the screen exists, so its first resume already sees it.
		GroupCloneApplication.CHANGE_CITY_FLAG = true;
		AllDealsActivity activity = Robolectric.buildActivity(AllDealsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_alldeals_dealslist);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// 11 rows, one page plus its pending row, show that the deals were not loaded twice.
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void aCityWithoutDealsShowsTheNoDealsText() {
		AllDealsActivity launcher = launcher();
		shadowOf(launcher).clickMenuItem(R.id.menu_item_changecity);
		CitySelectActivity cities = follow(launcher, CitySelectActivity.class);
		ListView cityList = (ListView) cities.findViewById(R.id.cityselect_listview_citylist);
		// Position 2 of the city list is Boston in the backend's data, as the title check below
		// confirms.
		cityList.performItemClick(null, 2, 2);

		AllDealsActivity boston = follow(cities, AllDealsActivity.class);
		TextView noDeals = (TextView) boston.findViewById(R.id.textview_alldeals_nodeals);
		waitUntil(() -> noDeals.getVisibility() == View.VISIBLE);
		assertEquals("Boston", boston.getSupportActionBar().getTitle());
		assertEquals(boston.getString(R.string.nodeal), noDeals.getText().toString());
	}
}
