/*
 * Checks the deal details screen: the fields it fills, the countdown and its end when the screen
 * is destroyed, the sold-out state, the share intent, and a reply without has_options. openDeal is
 * shared with other test classes and reaches the details the way a person would, by tapping a
 * launcher row. The countdown, image and web description appear only after the screen opens, so
 * those checks poll with waitUntil.
 */
package com.seldanix.grouponclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.seldanix.grouponclone.utils.CommonUtilsClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Deal details and sharing a deal. */
public class DealDetailsActivityTest extends AppTestCase {

	/** Taps the launcher's deal row at the position and waits for its details. */
	static DealDetailsActivity openDeal(int position) {
		AllDealsActivity launcher = launcher();
		ListView list = (ListView) launcher.findViewById(R.id.listview_alldeals_dealslist);
		// The row view is built fresh and clicked with its position as the item id; the screen is
		// returned only once its deal name is filled.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		DealDetailsActivity details = follow(launcher, DealDetailsActivity.class);
		waitUntil(() -> text(details, R.id.textview_dealdetail_dealname).length() > 0);
		return details;
	}

	@Test
	public void detailsShowTheDeal() {
		DealDetailsActivity details = openDeal(1);
		assertEquals("New York", details.getTitle());
		assertEquals("Artisan Coffee Pack", text(details, R.id.textview_dealdetail_dealname));
		assertEquals("Three bags of fresh roasted beans", text(details, R.id.textview_dealdetail_dealsubname));
		assertEquals("$30.00", text(details, R.id.textview_dealdetail_realprice));
		assertEquals("$30.00", text(details, R.id.textview_dealdetail_box_realPrice));
		// Worked: a $30.00 deal sold at $15.00 shows 50% off and a $15.00 saving.
		assertEquals("$15.00", text(details, R.id.textview_dealdetail_specialprice));
		assertEquals("50%", text(details, R.id.textview_dealdetail_box_dealdiscount));
		assertEquals("$15.00", text(details, R.id.textview_dealdetail_box_dealsaving));
		// 8 at first; the buying tests may have added some
		assertTrue(text(details, R.id.textview_dealdetail_boughtcount).matches("\\d+ bought"));
		assertEquals("Buy now", text(details, R.id.buttonview_dealdetail_buynow));

		// the deal ends in 120 hours: the countdown runs from 4 days 23:59:59
		waitUntil(() -> text(details, R.id.textview_dealdeatail_timeleft).startsWith("4 days 23 : 59 : 5"));
		ImageView image = (ImageView) details.findViewById(R.id.imageview_dealdetail_dealimage);
		// The image counts as loaded only when a bitmap drawable 320 pixels wide is set; any other
		// drawable keeps the wait going.
		waitUntil(() -> {
			Drawable d = image.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 320;
		});
		WebView description = (WebView) details.findViewById(R.id.webview_dealdetail_dealdescription);
		// Launcher row 1 is the deal with id 2, as both this URL and the share link show.
		waitUntil(() -> "http://deals.example/gpc_api/DealDetail.php?id=2".equals(shadowOf(description).getLastLoadedUrl()));

		// a deal bought more often than its target
		assertTrue(text(openDeal(0), R.id.textview_dealdetail_boughtcount).matches("Over \\d+ bought"));
	}

	@Test
	public void leavingTheDetailsStopsTheCountdown() {
		ActivityController<DealDetailsActivity> screen = Robolectric.buildActivity(DealDetailsActivity.class,
				new Intent().putExtra("dealid", "2")).setup();
		waitUntil(() -> text(screen.get(), R.id.textview_dealdeatail_timeleft).contains(" : "));
		// The text is read after the controller has paused, stopped and destroyed the screen; the
		// view object remains, so a countdown still running would go on changing it.
		String shown = text(screen.pause().stop().destroy().get(), R.id.textview_dealdeatail_timeleft);
		long end = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(shown, text(screen.get(), R.id.textview_dealdeatail_timeleft));
	}

	@Test
	public void aReplyWithoutTheOptionsFlagIsADealToBuy() throws Exception {
		// The executor now never runs a submitted task, so the screen's own request cannot finish
		// and overwrite the reply fed in by hand below.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the reply is given below
		DealDetailsActivity details = Robolectric.buildActivity(DealDetailsActivity.class,
				new Intent().putExtra("dealid", "2")).setup().get();
		// The reply is the JSON text from getServerResponse for the screen's serverRequestPath,
		// with has_options removed, handed to deserializeArray as if it had come back.
		JSONObject reply = new JSONObject(CommonUtilsClass.getServerResponse(details.serverRequestPath));
		reply.remove("has_options");
		details.deserializeArray(reply.toString());
		assertFalse(details.isFinishing());
		assertEquals("Buy now", text(details, R.id.buttonview_dealdetail_buynow));
	}

	@Test
	public void soldOutDealCannotBeBought() {
		DealDetailsActivity details = openDeal(4);
		assertEquals("Helicopter Tour", text(details, R.id.textview_dealdetail_dealname));
		assertEquals("Sold out", text(details, R.id.buttonview_dealdetail_buynow));
		assertFalse(details.findViewById(R.id.buttonview_dealdetail_buynow).isClickable());
		assertEquals("This deal is sold out", text(details, R.id.textview_dealdetail_boughtcount));
		assertEquals(View.GONE, details.findViewById(R.id.textview_dealdeatail_timeleft).getVisibility());
	}

	@Test
	public void shareSendsTheDealsNameAndLink() {
		DealDetailsActivity details = openDeal(1);
		shadowOf(details).clickMenuItem(R.id.menu_item_share);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; that intent carries the deal
		// name as subject and its link as text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Artisan Coffee Pack", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://deals.example/deal/index/index/id/2", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
