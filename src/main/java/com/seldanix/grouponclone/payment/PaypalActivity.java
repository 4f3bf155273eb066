/*
 * Runs the PayPal payment step in a WebView. It loads the server's PayPal redirect page for the
 * order id passed in the intent and shows a progress dialog until the page chain settles. The
 * nested client tracks redirects through two shared flags, so the dialog is hidden only after the
 * last page in a redirect chain finishes. It also records the final URL, which the back key checks
 * so the screen closes once a success or cancel page is reached.
 */
package com.seldanix.grouponclone.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;

public class PaypalActivity extends Activity{

	/*GLOBAL DECLARATION*/
	WebView webView;
	Button homeButton;
	boolean loadingFinished = true;
	boolean redirect = false;
	String increment_id,order_id,details,finalurl,returnUrl;
	int subStringPosition;
	String originalUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentbrowse);

		/* CONDITION FOR NETWORK IS AVAILABE OR NOT */
		if(CommonUtilsClass.isNetConnected(PaypalActivity.this)){ 
			
		/* INITIALIZATION FOR LAYOUT COMPONENTS */
		homeButton = (Button)findViewById(R.id.homebutton);

		/*SETTING ON CLICK LISTENER FOR HOME BUTTON*/
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
			
		/*RETRIEVING VALUE FROM INTENT*/
		try{
			// A missing extra makes getString return null and toString throw, which goes to the
			// NullPointerException handler before any page loads.
			increment_id = getIntent().getExtras().getString("increment_id").toString().trim();
			order_id = getIntent().getExtras().getString("order_id").toString().trim();

			DialogClass.showProgressDialog(PaypalActivity.this);
			webView = (WebView)findViewById(R.id.webview);

			/*CREATING AN OBJECT */
			webView.setWebViewClient(new myWebClient());
			webView.getSettings().setJavaScriptEnabled(true);
			String url = GroupCloneApplication.baseURL+"paypal/redirect.php?id="+order_id;
			webView.loadUrl(url);
		}catch(NullPointerException exception){
			CommonUtilsClass.catchException(this, exception);
        }catch(Exception exception){
        	CommonUtilsClass.catchException(this, exception);
		}
	}else{
		CommonUtilsClass.checkInternetAvailable(PaypalActivity.this);
	}
	}

	/* FUNCTION FOR PRESSING BACK BUTTON FROM KEYBOARD */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			// Only the last path segment is compared. For example, .../paypal/success.php gives
			// success.php and closes the screen, while a trailing query such as success.php?tx=1
			// does not match, so the view goes back instead.
			subStringPosition = finalurl.lastIndexOf("/") + 1;
			returnUrl = finalurl.substring(subStringPosition);
			if(returnUrl.equalsIgnoreCase("success.php") || returnUrl.equalsIgnoreCase("cancel.php")){
				finish();
			}else {
				webView.goBack();
			}
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class myWebClient extends WebViewClient{

		/* EVENT FOR CHECK PROCESS IS FINISHED OR NOT */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingFinished = false;
		}

		/* METHOD FOR OVERRIDE CURRENT WEBVIEW LOADING */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A new URL arriving while a page is still loading marks a redirect. The URL is loaded
			// in this same view, and returning true tells WebView the app has handled it.
			if (!loadingFinished) {
				redirect = true;
			}
			loadingFinished = false;
			view.loadUrl(url);
			return true;
		}

		/* EVENT FOR CHECK PROCESS IS FINISHED OR NOT AND HIDING PROGRESS DIALOG */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			finalurl = url;

			// Example: page A starts and redirects to B before finishing, so A's finish only
			// clears redirect and the dialog stays; B's finish then sets loadingFinished and hides
			// it.
			if (!redirect) {
				loadingFinished = true;
			}

			if (loadingFinished && !redirect) {
				DialogClass.hideProgressDialog();
			} else {
				redirect = false;
			}
		}

		/* CALL BACK METHOD FOR TO HANDLE ERROR */
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			Toast.makeText(getApplicationContext(), " " + description,Toast.LENGTH_SHORT).show();
			DialogClass.hideProgressDialog();
		}

		/*CALL BACK METHOD FOR SSL ERROR*/
		@Override
		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
			Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
			// Cancelling stops the load of the page that raised the error; the toast shows the
			// error's text.
			handler.cancel();
		}
	}

}
