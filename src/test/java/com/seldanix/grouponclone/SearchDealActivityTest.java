/*
 * Searches from the launcher's search action and then from the results screen, which keeps one
 * list and one adapter across pages and new searches. Results come ten deals at a time followed by
 * a pending row, and building that row's view loads the next page. The second test checks that a
 * page requested for an older search, or while offline, adds no rows.
 */
package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchDealActivityTest extends AppTestCase {

	/**
	 * Finds the SearchView behind the activity's search menu item and submits the query, as
	 * pressing search on the keyboard would.
	 */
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

		// the pending row loads page 2, which follows page 1 in the same adapter
		ListAdapter first = list.getAdapter();
		// Building the view at position 10, the pending row, is what requests the next page; no
		// click is needed.
		list.getAdapter().getView(10, null, list);
		waitUntil(() -> dealRows(list).size() == 13);
		assertSame(first, list.getAdapter());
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

		// a sign in the query reaches the server as typed
		search(results, "tour #1");
		// Only the load task reaching FINISHED and the screen staying open are checked, not the
		// rows returned.
		waitUntil(() -> results.loadingTaskObject.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(results.isFinishing());
	}

	@Test
	public void aPageOfTheLastSearchOrOfflineAddsNothing() {
		AllDealsActivity launcher = launcher();
		search(launcher, "a");
		SearchDealActivity results = follow(launcher, SearchDealActivity.class);
		ListView list = (ListView) results.findViewById(R.id.listview_alldeals_dealslist);
		waitUntil(() -> list.getAdapter() != null && dealRows(list).size() == 10);
		// page 2 is still loading when the person searches again
		results.scrollAdapterObject.appendCachedData();
		search(results, "massage");
		long end = System.currentTimeMillis() + 1000;
		// The one-second wait gives a stale page time to arrive; the list must still hold only the
		// massage result.
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(Arrays.asList("Deep Tissue Massage $69.00"), dealRows(list));

		search(results, "a");
		waitUntil(() -> dealRows(list).size() == 10);
		// Offline, asking for page 2 must finish the screen with a toast while the 10 rows already
		// shown stay.
		shadowOf((ConnectivityManager) results.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		list.getAdapter().getView(10, null, list);
		waitUntil(results::isFinishing);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(10, dealRows(list).size());
	}
}
