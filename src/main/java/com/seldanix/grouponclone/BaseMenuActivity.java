/*
 * Gives every activity that extends it the same action bar and options menu. onCreateOptionsMenu
 * styles the support action bar and forces the overflow menu through reflection. It then opens the
 * preference stores and titles the account item by login state. onOptionsItemSelected sends each
 * item to another screen, a reload, a share chooser or finish. checkLogin reads "uid" from
 * sharedPreferenceObject, so the preference fields set in onCreateOptionsMenu must exist before
 * items are handled. Items that break out of the switch reach the superclass handler; the rest
 * return true themselves.
 */
package com.seldanix.grouponclone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.seldanix.grouponclone.useraccount.AddCustomerAddress;
import com.seldanix.grouponclone.useraccount.ReferralInivitaionActivity;
import com.seldanix.grouponclone.useraccount.UserAccountActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.lang.reflect.Field;

public class BaseMenuActivity extends ActionBarActivity {
	SharedPreferences sharedPreferenceObject;
	MenuItem accountMenuItem;
	/**
	 * Static, so it holds the action bar of whichever activity built its menu last.
	 */
	public static ActionBar baseMenuActionBarObject;
	private static final String groupclone = null;
	SharedPreferences citypreference;
	SharedPreferences.Editor cityeditorObject;
	private static final String cityclone = null;
	SharedPreferences.Editor editorObject;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.allactivitymenu, menu);
		accountMenuItem = menu.findItem(R.id.menu_item_myaccount);
		baseMenuActionBarObject = getSupportActionBar();
		baseMenuActionBarObject.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlegray)));
		baseMenuActionBarObject.setIcon(getResources().getDrawable(R.drawable.icon_actionbarlogo));
		baseMenuActionBarObject.setDisplayHomeAsUpEnabled(true);
		// Pretend there is no hardware menu key so the overflow menu is always shown
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// If the platform class lacks this private field, getDeclaredField throws, the catch
			// only prints the trace, and the menu is built as usual.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// groupclone and cityclone are both null, so these two lookups pass the same name and
		// reach one store; both editors write to it.
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		citypreference = getSharedPreferences(cityclone, MODE_PRIVATE);
		cityeditorObject = citypreference.edit();
		editorObject = sharedPreferenceObject.edit();

		// The account item reads "My account" or "Sign in" depending on whether a usable uid is
		// stored.
		if (checkLogin()) {
			accountMenuItem.setTitle(getResources().getString(R.string.myaccount));
		} else {
			accountMenuItem.setTitle(getResources().getString(R.string.signin));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Cases that return handled report true without consulting the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_item_home:
		{
			cityeditorObject.putString("clickfrom", "menuhome");
			// commit writes synchronously, so "clickfrom" is stored before AllDealsActivity
			// starts.
			cityeditorObject.commit();
			Intent homeintent = new Intent(getBaseContext(),	AllDealsActivity.class);
			// Reorder-to-front brings an existing AllDealsActivity forward instead of stacking a
			// new one; finish then closes the current screen.
			homeintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(homeintent, 0);
			finish();
		}
		break;

		case R.id.menu_item_myaccount:
		{
			// Re-read so checkLogin sees the current store; both branches open UserAccountActivity
			// with the same extra, and only the signed-in one adds the fade transition.
			sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);       
			if (checkLogin()) {
				Intent myIntent = new Intent(getBaseContext(),UserAccountActivity.class);
				myIntent.putExtra("sampleData", "nothing");
				startActivityForResult(myIntent, 0);
				overridePendingTransition(R.anim.fade,R.anim.hold);
			} else {
				Intent myaccount = new Intent(getBaseContext(),UserAccountActivity.class);
				myaccount.putExtra("sampleData","nothing");
				startActivityForResult(myaccount, 0);
			}
		}
		break;

		case R.id.menu_item_category:
		{
			if (CommonUtilsClass.isNetConnected(getBaseContext())) {
				Intent category = new Intent(getBaseContext(),CategoryListActivity.class);
				startActivityForResult(category, 0);
				// Returns without the superclass call; the offline branch breaks and reaches it.
				return handled;
			} else {
				CommonUtilsClass.checkInternetAvailable(BaseMenuActivity.this);
			}
		}
		break;

		case R.id.menu_item_changecity:
			Intent choosecity = new Intent(BaseMenuActivity.this,CitySelectActivity.class);
			startActivity(choosecity);
			break;
		case R.id.menu_item_addnewaddress:
			if (CommonUtilsClass.isNetConnected(BaseMenuActivity.this)) {
				Intent myIntent = new Intent(getBaseContext(),AddCustomerAddress.class);
				myIntent.putExtra("title",getResources().getString(R.string.add_new_address));
				myIntent.putExtra("type",getResources().getString(R.string.addnew));
				startActivity(myIntent);
			} else {
				CommonUtilsClass.checkInternetAvailable(BaseMenuActivity.this);
			}

			return handled;
		case R.id.menu_item_refresh:
			if (CommonUtilsClass.isNetConnected(BaseMenuActivity.this)) {
				// The launch intent is reused so the restarted screen gets the same extras.
				Intent refreshIntent = getIntent();
				finish();
				startActivity(refreshIntent);
			} else {
				CommonUtilsClass.checkInternetAvailable(BaseMenuActivity.this);
			}

			return handled;
		case R.id.menu_item_signin: {
			finish();
		}
		return handled;
		case R.id.menu_item_referral: {

			Intent intent = new Intent(getBaseContext(),ReferralInivitaionActivity.class);
			// Precondition: this activity was started with extras holding "uid", or getExtras
			// returns null here.
			intent.putExtra("customerid",getIntent().getExtras().getString("uid"));
			startActivity(intent);
		}
		break;
		case R.id.menu_item_share: {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			
			// Reads the static DealDetailsActivity.paramsBundle, which must already hold "name",
			// "picture" and "link".
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,DealDetailsActivity.paramsBundle.getString("name"));
			sharingIntent.putExtra(Intent.EXTRA_TEMPLATE,DealDetailsActivity.paramsBundle.getString("picture"));
			sharingIntent.putExtra(Intent.EXTRA_TEXT,DealDetailsActivity.paramsBundle.getString("link"));
			LogUtilsClass.i("name", DealDetailsActivity.paramsBundle.getString("name") + " groupclone");
			LogUtilsClass.i("link",DealDetailsActivity.paramsBundle.getString("link") + " groupclone");
			LogUtilsClass.i("link",DealDetailsActivity.paramsBundle.getString("picture") + " groupclone");
			startActivity(Intent.createChooser(sharingIntent, "Share Link:"));

		}
		break;
		case android.R.id.home:
			finish();
			return handled;
		default:
			break;
		}
		// Reached by items that broke out of the switch, including unknown ids via default.
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Signed in only when the stored uid is non-empty and not "nil" in any case: "42" gives true,
	 * while "NIL", "" or a missing key (default "nil") give false.
	 */
	private boolean checkLogin() {
		return !sharedPreferenceObject.getString("uid", "nil").toString().equalsIgnoreCase("nil") &&
				sharedPreferenceObject.getString("uid", "nil").toString().length() > 0 && 
				!sharedPreferenceObject.getString("uid", "nil").toString().equalsIgnoreCase("nil") && 
				!sharedPreferenceObject.getString("uid", "nil").toString().equalsIgnoreCase("") ;
	}
}
