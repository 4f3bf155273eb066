/*
 * Shared setup and helpers for the Robolectric screen tests. One backend replacement is started
 * per JVM and made the HTTP proxy, so the app's requests reach it. The helpers drive screens as a
 * user would: waitUntil runs the main looper until a reply has been handled, follow builds the
 * screen an activity just started from its intent, and launcher, dealRows and signUp chain these
 * into common paths. Tests that change the proxy port must restore it, because every later test
 * relies on it.
 */
package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.backend.DealsBackend;
import com.seldanix.grouponclone.useraccount.SignupActivity;
import com.seldanix.grouponclone.useraccount.UserAccountActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app's screens against the backend replacement (stubs/backend),
 * which the JVM's proxy settings put in the place of deals.example.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Static and started at most once, so all test classes in the JVM share one backend and its
	 * data.
	 */
	protected static DealsBackend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = new DealsBackend(0);
			// start() returns the port the backend listens on, which becomes the proxy port for
			// every HTTP request the app makes.
			int port = backend.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
	}

	/** Runs the main looper until the condition holds, for 20 seconds at the most. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling runs whatever has been posted to the main thread, such as a finished
			// request's callback; without it the condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The pause lets background request threads make progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Fails the test after 20 seconds rather than letting it hang.
		fail("condition not met in time");
	}

	/** Creates, starts and resumes the screen that the given one started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// Comparing class names makes a wrong next screen fail with both names shown.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the new screen sends its first request just as
		// it would on a device.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The text of a TextView. */
	protected static String text(Object textView) {
		return String.valueOf(((TextView) textView).getText());
	}

	/** The text of the TextView with the id inside the view or screen. */
	protected static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	protected static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	/** Types the text into the EditText with the id, as a person would. */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Starts the launcher screen and waits until it lists its city's deals. */
	protected static AllDealsActivity launcher() {
		AllDealsActivity activity = Robolectric.buildActivity(AllDealsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_alldeals_dealslist);
		// More than one row means deals have arrived, not just an adapter with a single row.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return activity;
	}

	/** The "name price" texts of a deal list's rows, leaving out the endless list's pending row. */
	protected static List<String> dealRows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// -1 is the ignore view type, which the pending row uses.
			if (list.getAdapter().getItemViewType(i) != -1) {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(((TextView) row.findViewById(R.id.moreptext)).getText() + " "
						+ ((TextView) row.findViewById(R.id.morepcost)).getText());
			}
		}
		return rows;
	}

	/**
	 * Signs a new customer up as a person would (launcher, menu "sign in", "sign up", the form) and
	 * returns the "my account" screen that follows.
	 */
	protected static UserAccountActivity signUp(String firstName, String email) {
		AllDealsActivity deals = launcher();
		shadowOf(deals).clickMenuItem(R.id.menu_item_myaccount);
		UserAccountActivity signIn = follow(deals, UserAccountActivity.class);
		signIn.findViewById(R.id.loginaccount_button_signup).performClick();
		SignupActivity form = follow(signIn, SignupActivity.class);
		// The password is typed the same way into both the password and confirmation fields so
		// that they match.
		String[] values = {firstName, "Tester", email, "secret1", "secret1"};
		int[] fields = {R.id.rfirst_name, R.id.rlast_name, R.id.remail_address, R.id.rpassword, R.id.rconfirm_password};
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		// save is called with a view, as its click handler would be.
		form.save(form.findViewById(R.id.rpassword));
		// The form closes after the server's reply, and the account screen it started is then
		// followed.
		waitUntil(form::isFinishing);
		return follow(form, UserAccountActivity.class);
	}
}
