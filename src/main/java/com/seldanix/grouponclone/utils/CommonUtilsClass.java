/*
 * Static helpers used by the screens: a network check, two blocking HTTP GETs (one returns the
 * body as a String, the other as a stream), space escaping for request URLs, and shared handlers
 * that hide the progress dialog, toast and close an activity. It also sets the visibility of the
 * app's nine menu items. The four public static strings are process-wide slots for billing,
 * shipping, shipping-method and payment-method positions, written and read through the matching
 * set/retrive pairs.
 */
package com.seldanix.grouponclone.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;

import com.seldanix.grouponclone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CommonUtilsClass {
	/**
	 * Null until the matching setter runs; every caller shares the same values.
	 */
	public static String shippingretrive, paymentMethodretrive, billingretrive, shippingMethodretrive;

	/**
	 * Copies in 1024-byte chunks until read returns -1. An exception ends the copy and is rethrown
	 * unchecked, so the caller does not go on with a partial copy. Neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			while (true) {
				// Read bytes from input stream

				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;

				// Write bytes to output stream
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Returns true as soon as any network reports CONNECTED; returns false for a null array or
	 * when none is connected.
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] info = conMgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Returns the body only for HTTP 200. Any other status or any exception gives null, which
	 * callers treat as failure. The body is read byte by byte into memory and decoded with the
	 * platform default charset, and the connection is disconnected in every case.
	 */
	public static String getServerResponse(String url) {
		String result = null;
		HttpURLConnection linkConnection = null;
		try {
			URL linkurl = new URL(url);
			linkConnection = (HttpURLConnection) linkurl.openConnection();
			if (linkConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream linkinStream = linkConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int j;
				while ((j = linkinStream.read()) != -1)
					baos.write(j);
				byte[] data = baos.toByteArray();
				result = new String(data);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (linkConnection != null)
				linkConnection.disconnect();
		}
		return result;
	}

	/**
	 * Returns a stream over the body of an HTTP 200 reply, or null otherwise.
	 */
	public static InputStream OpenHttpConnection(final String strURL)
			throws IOException {
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		// Errors while connecting return null, but a malformed URL throws from the lines above.
		// The caller must close the returned stream; without one the connection is released here.
		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		} catch (Exception ex) {
		}
		if (inputStream == null && conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).disconnect();
		return inputStream;
	}

	/**
	 * Replaces only the space character: "a b" becomes "a%20b". Tabs and other characters pass
	 * unchanged, and the result is logged.
	 */
	public static String removeWhiteSpace(String url) {
		url = url.replaceAll(" ", "%20");
		LogUtilsClass.i("server Request path", url);
		return url;
	}

	/**
	 * The shared progress dialog is dismissed first, so it is not left showing over the activity
	 * being closed.
	 */
	public static void catchException(Activity acitivity, final Exception e) {
		e.printStackTrace();
		DialogClass.hideProgressDialog();
		DialogClass.showToast(acitivity,
				acitivity.getResources().getString(R.string.erroroccurmsg));
		acitivity.finish();
	}

	public static void checkInternetAvailable(Activity acitivity) {
		DialogClass.hideProgressDialog();
		DialogClass
				.showToast(
						acitivity,
						acitivity.getResources().getString(
								R.string.noInternetConnectivity));
		acitivity.finish();
	}

	/**
	 * findItem results are used without a null check, so the menu must contain all nine item ids.
	 */
	public static void hideMenuOption(Menu menu, boolean share, boolean home,
			boolean changecity, boolean myaccount, boolean category,
			boolean signin, boolean referral, boolean addnew, boolean refresh) {
		MenuItem item = menu.findItem(R.id.menu_item_share);
		item.setVisible(share);

		item = menu.findItem(R.id.menu_item_home);
		item.setVisible(home);

		item = menu.findItem(R.id.menu_item_changecity);
		item.setVisible(changecity);

		item = menu.findItem(R.id.menu_item_myaccount);
		item.setVisible(myaccount);

		item = menu.findItem(R.id.menu_item_category);
		item.setVisible(category);

		item = menu.findItem(R.id.menu_item_signin);
		item.setVisible(signin);

		item = menu.findItem(R.id.menu_item_referral);
		item.setVisible(referral);

		item = menu.findItem(R.id.menu_item_addnewaddress);
		item.setVisible(addnew);

		item = menu.findItem(R.id.menu_item_refresh);
		item.setVisible(refresh);
	}

	/**
	 * Each setter returns the value it just stored.
	 */
	public static String setbillingposition(String check) {
		billingretrive = check;
		return billingretrive;
	}

	public static String retrivebillingposition() {
		return billingretrive;
	}

	public static String setshippingposition(String check) {
		shippingretrive = check;
		return shippingretrive;
	}

	public static String retriveshippingposition() {
		return shippingretrive;
	}

	public static String setshippingMethodposition(String check) {
		shippingMethodretrive = check;
		return shippingMethodretrive;
	}

	public static String retriveshippingMethodposition() {
		return shippingMethodretrive;
	}

	public static String setPaymentMethodposition(String check) {
		paymentMethodretrive = check;
		return paymentMethodretrive;
	}

	public static String retrivePaymentMethodposition() {
		return paymentMethodretrive;
	}

}
