/*
 * Robolectric tests of the category screens against the backend replacement. They cover the tree
 * expanding and collapsing through its +/- buttons, the screen closing with a message when
 * offline, and a category listing its deals or closing with the server's message. rows renders
 * each row as indent, name and button text, so whole trees compare as lists of strings. tapButton
 * clicks a row's button by building that row through the adapter.
 */
package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The category tree and the deals of a category. */
public class CategoryListActivityTest extends AppTestCase {

	private static CategoryListActivity openCategories() {
		AllDealsActivity launcher = launcher();
		shadowOf(launcher).clickMenuItem(R.id.menu_item_category);
		CategoryListActivity categories = follow(launcher, CategoryListActivity.class);
		// The adapter is set once the category reply has been handled.
		waitUntil(() -> ((ListView) categories.findViewById(R.id.categorylist)).getAdapter() != null);
		return categories;
	}

	/** Each row as shown: indent, name and the +/- button's text when it shows one. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through getView rather than read from the screen, so rows outside the
			// visible area are included too.
			View row = list.getAdapter().getView(i, null, list);
			Button button = (Button) row.findViewById(R.id.row_cell_btn_multilevel);
			rows.add(((TextView) row.findViewById(R.id.row_cell_text_dummy_multilevel)).getText() + ""
					+ ((TextView) row.findViewById(R.id.row_cell_text_multilevel)).getText()
					+ (button.getVisibility() == View.VISIBLE ? " " + button.getText() : ""));
		}
		return rows;
	}

	private static void tapButton(ListView list, int position) {
		// The row view is built fresh for the position, so no layout pass is needed before the
		// click.
		list.getAdapter().getView(position, null, list).findViewById(R.id.row_cell_btn_multilevel).performClick();
	}

	@Test
	public void categoryTreeExpandsAndCollapses() {
		ListView list = (ListView) openCategories().findViewById(R.id.categorylist);
		assertEquals(Arrays.asList("Food and Drink +", "Health and Beauty +", "Things to Do +", "Travel"), rows(list));

		// the sub-categories come from the stored table
		tapButton(list, 0);
		// Opening Food and Drink adds its two children, which moves Health and Beauty from
		// position 1 to 3, so the second tap is at 3.
		tapButton(list, 3);
		assertEquals(Arrays.asList("Food and Drink -", "---Restaurants", "---Cafes and Bakeries",
				"Health and Beauty -", "---Spa and Massage", "---Hair and Nails", "Things to Do +", "Travel"), rows(list));

		// Collapsing one parent leaves the other open; Health and Beauty is back at position 1.
		tapButton(list, 0);
		assertEquals(Arrays.asList("Food and Drink +", "Health and Beauty -", "---Spa and Massage",
				"---Hair and Nails", "Things to Do +", "Travel"), rows(list));
		tapButton(list, 1);
		assertEquals(Arrays.asList("Food and Drink +", "Health and Beauty +", "Things to Do +", "Travel"), rows(list));
	}

	@Test
	public void offlineTheCategoriesCloseWithAMessage() {
		AllDealsActivity launcher = launcher();
		shadowOf(launcher).clickMenuItem(R.id.menu_item_category);
		// the connection drops before the screen sends its request
		shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		CategoryListActivity categories = follow(launcher, CategoryListActivity.class);
		// The screen closes on its own, so waitUntil watches isFinishing.
		waitUntil(categories::isFinishing);
		assertTrue(ShadowToast.showedToast("No internet connection"));
	}

	@Test
	public void aCategoryListsItsDealsOrTheServersMessage() {
		CategoryListActivity categories = openCategories();
		ListView list = (ListView) categories.findViewById(R.id.categorylist);
		// Opening Food and Drink puts Restaurants at position 1.
		tapButton(list, 0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		CategoryDetailActivity restaurants = follow(categories, CategoryDetailActivity.class);
		ListView deals = (ListView) restaurants.findViewById(R.id.listview_alldeals_dealslist);
		waitUntil(() -> deals.getAdapter() != null);
		assertEquals("Restaurants", restaurants.getTitle());
		assertEquals(Arrays.asList("Sushi Dinner for Two $59.00", "Steakhouse Voucher $50.00"), dealRows(deals));

		// a deal opens its details in place of the list
		deals.performItemClick(deals.getAdapter().getView(1, null, deals), 1, 1);
		// The second deal row, Steakhouse Voucher, carries deal id 7 in the backend's data.
		assertEquals("7", shadowOf(restaurants).getNextStartedActivity().getStringExtra("dealid"));
		assertTrue(restaurants.isFinishing());

		// Travel has no deals: the server's message, and the screen closes
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		// Food and Drink is still open, so Travel was at position 5: Food and Drink, its two
		// children, Health and Beauty, Things to Do, Travel.
		CategoryDetailActivity travel = follow(categories, CategoryDetailActivity.class);
		waitUntil(travel::isFinishing);
		assertEquals("There are no deals in this category yet.", ShadowToast.getTextOfLatestToast());
	}
}
