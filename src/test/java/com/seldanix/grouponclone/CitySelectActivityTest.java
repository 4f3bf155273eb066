/*
 * Drives the city switch from the launcher in two visits to the city list, both started from the
 * same launcher instance. Leaving through the Home menu item must start the deals screen and
 * finish the list. Picking a city must open a new deals screen titled with that city and listing
 * its deals.
 */
package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class CitySelectActivityTest extends AppTestCase {

	@Test
	public void homeThenChangeCityListsTheChosenCitysDeals() {
		AllDealsActivity launcher = launcher();
		assertEquals("New York", launcher.getSupportActionBar().getTitle());

		// a visit to the city list that ends with "Home" brings the deals screen back
		shadowOf(launcher).clickMenuItem(R.id.menu_item_changecity);
		CitySelectActivity cities = follow(launcher, CitySelectActivity.class);
		shadowOf(cities).clickMenuItem(R.id.menu_item_home);
		assertEquals(AllDealsActivity.class.getName(),
				shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cities.isFinishing());

		// change city for good: the chosen city wins over the one stored by "Home"
		shadowOf(launcher).clickMenuItem(R.id.menu_item_changecity);
		cities = follow(launcher, CitySelectActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.cityselect_listview_citylist);
		assertEquals(3, list.getAdapter().getCount());
		// Asks the adapter for row 1 with no view to recycle, so a new row is built and its city
		// name can be read before that same view is clicked.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Chicago", ((TextView) row.findViewById(R.id.cityselect_textview_cityname)).getText());
		list.performItemClick(row, 1, 1);

		AllDealsActivity chicago = follow(cities, AllDealsActivity.class);
		ListView deals = (ListView) chicago.findViewById(R.id.listview_alldeals_dealslist);
		// The wait ends once the adapter holds at least two rows; the exact three Chicago deals
		// are compared after it.
		waitUntil(() -> deals.getAdapter() != null && deals.getAdapter().getCount() > 1);
		assertEquals("Chicago", chicago.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Deep Dish Pizza Feast $30.00", "Architecture River Tour $28.00",
				"Hot Stone Massage $65.00"), dealRows(deals));
	}
}
