package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class SearchDealActivityTest extends AppTestCase {

	private static void search(Activity activity, String text) {
		SearchView view = (SearchView) MenuItemCompat.getActionView(
				shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
		view.setQuery(text, true);
	}

	@Test
	public void searchPagesThroughResultsAndSearchesAgain() {
		AllDealsActivity launcher = launcher();
		search(launcher, "a");
		SearchDealActivity results = follow(launcher, SearchDealActivity.class);
		ListView list = (ListView) results.findViewById(R.id.listview_alldeals_dealslist);
		TextView none = (TextView) results.findViewById(R.id.textview_alldeals_nodeals);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// all 13 deals of New York match: ten and the pending row
		assertEquals(11, list.getAdapter().getCount());

		// the pending row loads page 2, which follows page 1
		list.getAdapter().getView(10, null, list);
		waitUntil(() -> dealRows(list).size() == 13);
		assertEquals("Sushi Dinner for Two $59.00", dealRows(list).get(0));
		assertEquals("Cooking Class $49.00", dealRows(list).get(10));
		assertEquals("Yoga Pass $30.00", dealRows(list).get(12));

		// search again from the results, within the same city
		search(results, "massage");
		waitUntil(() -> dealRows(list).size() == 1);
		assertEquals(Arrays.asList("Deep Tissue Massage $69.00"), dealRows(list));

		search(results, "submarine");
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("No deals found", none.getText());
		assertEquals(0, dealRows(list).size());
	}
}
