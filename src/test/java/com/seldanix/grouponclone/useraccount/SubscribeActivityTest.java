/*
 * Checks the newsletter screen of a new customer. With no subscription it offers all three cities
 * and hides the unsubscribe row. After a subscription to Chicago, a newly opened screen names the
 * city and offers only the other two. Unsubscribing then updates that same screen in place.
 */
package com.seldanix.grouponclone.useraccount;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SubscribeActivityTest extends AppTestCase {

	private static SubscribeActivity newsletter(UserAccountActivity account) {
		account.findViewById(R.id.newslettersubscribe).performClick();
		return follow(account, SubscribeActivity.class);
	}

	@Test
	public void subscribesToACitysNewsletterAndUnsubscribes() {
		UserAccountActivity account = signUp("Nina", "nina+" + System.nanoTime() + "@example.com");

		// not subscribed: every city is offered, no way to unsubscribe
		SubscribeActivity screen = newsletter(account);
		Spinner cities = (Spinner) screen.findViewById(R.id.subscribe_spinner_city);
		assertEquals("Pick a city to get its deals by e-mail", text(screen, R.id.subscribeOptionBoxText));
		assertEquals(3, cities.getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.subscribe_linear_unsubscribe).getVisibility());
		screen.findViewById(R.id.subscribe_button_city).performClick();
		// Position 1 of the full list must be Chicago, which the wait confirms through the button
		// text. In the two-city list below, New York and Boston keep the order they had around it.
		cities.setSelection(1);
		waitUntil(() -> text(screen, R.id.subscribe_button_city).equals("Chicago"));
		screen.findViewById(R.id.subscribe_button_subscribe).performClick();
		waitUntil(screen::isFinishing);
		// This text is not subscribe's reply ("You will get the deals of ..."), so the screen
		// composes it itself.
		assertEquals("You are subscribed to Chicago", ShadowToast.getTextOfLatestToast());

		// subscribed: the city is named, the other two are offered, and unsubscribing is offered
		SubscribeActivity subscribed = newsletter(account);
		Spinner others = (Spinner) subscribed.findViewById(R.id.subscribe_spinner_city);
		assertEquals("You are subscribed to Chicago", text(subscribed, R.id.subscribedText));
		assertEquals(2, others.getCount());
		assertEquals("New York", others.getItemAtPosition(0));
		assertEquals("Boston", others.getItemAtPosition(1));
		assertEquals(View.VISIBLE, subscribed.findViewById(R.id.subscribe_linear_unsubscribe).getVisibility());
		subscribed.findViewById(R.id.clickhere_unsubscribe).performClick();
		// The toast is the message subscribe returns for status "2", and the hidden row is the
		// sign that the reply was handled. The spinner read earlier goes back to three cities
		// without the screen being reopened.
		waitUntil(() -> subscribed.findViewById(R.id.subscribe_linear_unsubscribe).getVisibility() == View.GONE);
		assertEquals("You are unsubscribed from the newsletter.", ShadowToast.getTextOfLatestToast());
		assertEquals("Pick a city to get its deals by e-mail", text(subscribed, R.id.subscribeOptionBoxText));
		assertEquals("", text(subscribed, R.id.subscribedText));
		assertEquals(3, others.getCount());
	}
}
