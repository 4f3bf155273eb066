/*
 * Checks which menu items the screens built on BaseMenuActivity show when signed out and when
 * signed in, and where each item leads: to a new screen, to the screen's own closing, or to a
 * restart with the same intent. shown rebuilds a menu the way Android does before display. started
 * checks the class of the next activity that a click launched.
 */
package com.seldanix.grouponclone.useraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

import com.seldanix.grouponclone.AllDealsActivity;
import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.CategoryListActivity;
import com.seldanix.grouponclone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The menu of the screens built on BaseMenuActivity. ("Home" is tested with the city list, "share" with
 * the deal details and "referral" with refer a friend.)
 */
public class BaseMenuActivityTest extends AppTestCase {

	/**
	 * The titles of the menu items the screen shows, from a menu built as Android builds it to show it
	 * (these screens do not pass their menu on to Activity, where Robolectric would record it).
	 */
	private static List<String> shown(Activity screen) {
		Menu menu = new MenuBuilder(screen);
		// The menu is created and then prepared, as Android does, so items that
		// onPrepareOptionsMenu hides or shows are counted the way the user sees them.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			// Hidden items stay in the menu, so only the visible ones are collected.
			if (menu.getItem(i).isVisible()) {
				titles.add(menu.getItem(i).getTitle().toString());
			}
		}
		return titles;
	}

	private static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each call looks at the next
		// launch and the checks must follow the clicks in order. If a click launched nothing, the
		// intent is null and the test fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void signedOutTheAccountItemReadsSignInAndTheSignUpScreensSignInItemGoesBack() {
		AllDealsActivity deals = launcher();
		shadowOf(deals).clickMenuItem(R.id.menu_item_category);
		CategoryListActivity categories = follow(deals, CategoryListActivity.class);
		// Signed out, the account item reads "Sign in" instead of "My account".
		assertEquals(Arrays.asList("Home", "Sign in"), shown(categories));
		shadowOf(categories).clickMenuItem(R.id.menu_item_myaccount);
		UserAccountActivity signIn = follow(categories, UserAccountActivity.class);
		assertEquals("Sign in", signIn.getTitle().toString());

		signIn.findViewById(R.id.loginaccount_button_signup).performClick();
		SignupActivity signUp = follow(signIn, SignupActivity.class);
		assertEquals(Arrays.asList("Home", "Categories", "Sign in"), shown(signUp));
		shadowOf(signUp).clickMenuItem(R.id.menu_item_signin);
		// The sign-up screen's "Sign in" item closes that screen instead of starting another,
		// which returns to the sign-in screen below it.
		assertTrue(signUp.isFinishing());
	}

	@Test
	public void signedInTheAccountScreensOfferMyAccountAddNewAddressCategoryRefreshAndUp() {
		UserAccountActivity account = signUp("Mia", "mia" + System.nanoTime() + "@example.com");
		account.findViewById(R.id.myaccount_button_addressbook).performClick();
		EditCustomerAddressActivity book = follow(account, EditCustomerAddressActivity.class);
		assertEquals(Arrays.asList("Home", "My account", "Categories", "Add new address"), shown(book));
		shadowOf(book).clickMenuItem(R.id.menu_item_addnewaddress);
		Intent addNew = started(book, AddCustomerAddress.class);
		// The extras tell the address form that it is adding a new address and which title to
		// show.
		assertEquals("addnew", addNew.getStringExtra("type"));
		assertEquals("Add new address", addNew.getStringExtra("title"));
		shadowOf(book).clickMenuItem(R.id.menu_item_myaccount);
		assertEquals("My account", follow(book, UserAccountActivity.class).getTitle().toString());
		shadowOf(book).clickMenuItem(R.id.menu_item_category);
		started(book, CategoryListActivity.class);
		shadowOf(book).clickMenuItem(android.R.id.home);
		// The home (Up) item only finishes the address book.
		assertTrue(book.isFinishing());

		// refresh closes the screen and opens it again as it was opened
		account.findViewById(R.id.myaccount_button_myorders).performClick();
		CustomerOrdersActivity orders = follow(account, CustomerOrdersActivity.class);
		assertEquals(Arrays.asList("Home", "My account", "Categories", "Refresh"), shown(orders));
		shadowOf(orders).clickMenuItem(R.id.menu_item_refresh);
		assertTrue(orders.isFinishing());
		// Refresh closes the current screen and starts the same screen with an intent equal to the
		// one it was opened with, so its extras carry over.
		assertEquals(orders.getIntent(), started(orders, CustomerOrdersActivity.class));
	}
}
