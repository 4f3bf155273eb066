/*
 * Lets a user enter a new billing address or change an existing one, then sends it to the server.
 * onCreate requests the country list, and onTaskFinished loads it into the country spinner, whose
 * selection runs countrySelectListner_fn. A US choice fetches the US state list into the region
 * spinner; any other country shows a free-text state field instead. The save button checks the
 * fields in form order and posts an add or update request. Its reply returns through the same
 * onTaskFinished and is told apart from the country reply by its keys. In edit mode the fields are
 * preloaded from intent extras, and the two set flags keep later spinner callbacks from
 * overwriting the stored country and region.
 */
package com.seldanix.grouponclone.useraccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.GroupCloneApplication;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.payment.CheckoutActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask;
import com.seldanix.grouponclone.utils.LoadingTask.LoadingTaskFinishedListener;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add customer address screen .
 * 
 * Add new address and modify address
 *
 */
public class AddCustomerAddress extends BaseMenuActivity implements OnKeyListener, LoadingTaskFinishedListener,
		android.view.View.OnClickListener
{
	/**
	 * Text inputs for the address. stateEditText is only shown, and only required, when the chosen
	 * country is not the US.
	 */
	EditText firstNameEditText, lastNameEditText, streetEditText, cityEditText, phoneNumberEditText, zipcodeEditText,
			stateEditText;
	/**
	 * serverRequestPathStr is overwritten by each request built here. The IntentId values come
	 * from the extras in edit mode, while countryIdStr and regionIdStr hold the current choice
	 * that is sent on save.
	 */
	String serverRequestPathStr, userIdStr, functionTypeStr, regionResultStr, regionIdStr, regionIntentIdStr,
			countryIdStr, countryIntentIdStr;
	SharedPreferences sharedPreferenceObject;
	private static final String groupclone = null;
	JSONObject JSONBundleObject;
	HashMap<String, String> countryCollectionHashMap, regionCollectionHashMap;
	/**
	 * These arrays are static, so every instance of this screen shares them and they keep the last
	 * reply's values. Names and ids are filled in the same loop, so index i in one array matches
	 * index i in the other.
	 */
	public static String[] countryNameStrArray, countryIdStrArray, regionNameStrArray, regionIdStrArray;
	Button addressSaveButton, backButton,  countryButton, regionButton;
	TextView addressTitleTextView;
	LinearLayout regionLinearLayout, stateLinearLayout;
	Spinner countrySpinner, regionSpinner;
	/**
	 * Index of the country whose is_default is 1. It stays 0 when no entry is flagged.
	 */
	int defaultCountryPosInt;
	/**
	 * editAddressIdStr is sent as addressId only on update.
	 */
	String selectedRegionStr, editAddressIdStr;
	ArrayAdapter<String> countryArrayAdapter;
	final Handler registerHandler = new Handler();

	// In edit mode the country and region values are set from [onItemSelected], which fires
	// each time the spinner is set up. To keep later calls from overwriting the selection,
	// the edit values are applied only on the first call.
	
	boolean countrySetFlag = false, regionSetFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcustomeraddress);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		firstNameEditText = (EditText) findViewById(R.id.addaddress_edittext_firstname);
		lastNameEditText = (EditText) findViewById(R.id.addaddress_edittext_lastname);
		stateEditText = (EditText) findViewById(R.id.addaddress_edittext_state);
		cityEditText = (EditText) findViewById(R.id.addaddress_edittext_city);
		zipcodeEditText = (EditText) findViewById(R.id.addaddress_edittext_zipcode);
		phoneNumberEditText = (EditText) findViewById(R.id.addaddress_edittext_phonenumber);
		streetEditText = (EditText) findViewById(R.id.addaddress_edittext_street);
		countrySpinner = (Spinner) findViewById(R.id.addaddress_spinner_country);
		regionSpinner = (Spinner) findViewById(R.id.addaddress_spinner_region);
		countryButton = (Button) findViewById(R.id.addaddress_button_country);
		regionButton = (Button) findViewById(R.id.addaddress_button_region);
		regionLinearLayout = (LinearLayout) findViewById(R.id.addaddress_linear_region);
		stateLinearLayout = (LinearLayout) findViewById(R.id.addaddress_linear_state);

		countryButton.setOnClickListener(this);
		regionButton.setOnClickListener(this);

		addressSaveButton = (Button) findViewById(R.id.addaddress_button_save);

		// Get function type from intent
		functionTypeStr = getIntent().getExtras().getString("type");
		// The title extra is read and dereferenced outside the try block, so it must be present.
		setTitle(getIntent().getExtras().getString("title").toString());
		addressSaveButton.setOnClickListener(this);

		// The progress dialog shown here is hidden in onTaskFinished when the country reply
		// arrives.
		DialogClass.showProgressDialog(AddCustomerAddress.this);
		try
		{ // Country Request file path for sending post parameters to server
			JSONBundleObject = new JSONObject();

			JSONBundleObject.put("action", "countries");
			// Each request here is the base path plus "?params=" and the JSON text, for example
			// {"action":"countries"}.
			serverRequestPathStr = GroupCloneApplication.DealRequestFile + "?params=" + JSONBundleObject;
			// Senting country request path for getting country result
			LogUtilsClass.i("Country Request", serverRequestPathStr);
			new LoadingTask(AddCustomerAddress.this, AddCustomerAddress.this)
					.execute(serverRequestPathStr);

			// The edit fields are filled right after the country request starts. The intent
			// country and region ids are therefore in place before the reply triggers the spinner
			// callback that reads them.
			if (functionTypeStr.equalsIgnoreCase(getResources().getString(R.string.edit)))
				setAddressFields_fn();

		} catch (JSONException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (NullPointerException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (Exception e)
		{
			CommonUtilsClass.catchException(this,e);
		}

	}

	// Set all the field for edit action
	public void setAddressFields_fn()
	{

		// Each edit extra is dereferenced with toString, so every key must be present. The
		// regionid extra may hold the text "null" to mean no stored region, as
		// regionSelectListner_fn checks.
		editAddressIdStr = getIntent().getExtras().getString("addressid").toString();
		countryIntentIdStr = getIntent().getExtras().getString("countryid").toString();
		regionIntentIdStr = getIntent().getExtras().getString("regionid").toString();

		firstNameEditText.setText(getIntent().getExtras().getString("firstname").toString());
		lastNameEditText.setText(getIntent().getExtras().getString("lastname").toString());
		streetEditText.setText(getIntent().getExtras().getString("streetaddress").toString());
		stateEditText.setText(getIntent().getExtras().getString("state").toString());
		cityEditText.setText(getIntent().getExtras().getString("city").toString());
		zipcodeEditText.setText(getIntent().getExtras().getString("zipcode").toString());
		phoneNumberEditText.setText(getIntent().getExtras().getString("phonenumbber").toString());

	}

	// Load the country spinner from the country name array and set it to default position
	public void setCountry_fn()
	{

		DialogClass.showProgressDialog(this);
		for (int i = 0; i < countryNameStrArray.length; i++)
		{

			countryArrayAdapter = new ArrayAdapter<String>(AddCustomerAddress.this,
					android.R.layout.simple_spinner_dropdown_item, countryNameStrArray);

		}
		countryArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter wraps the whole country name array built by deserializeCountryResult_fn.
		countrySpinner.setAdapter(countryArrayAdapter);
		// The spinner reports its selection to the listener after layout. The default country, or
		// in edit mode the stored one, is therefore applied once without a user tap.
		countrySpinner.setSelection(defaultCountryPosInt);
		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int iposition, long id)
			{
				LogUtilsClass.i("country spinner selecteed", "country Spinner Selected");
				// Every selection goes through countrySelectListner_fn, including the initial one
				// and those caused by setSelection in edit mode.
				countrySelectListner_fn(iposition);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		DialogClass.hideProgressDialog();

	}

	// Edit text key Listener
	private void set_onkeylistener(EditText... params)
	{
		for (EditText et : params)
		{
			et.setOnKeyListener(this);
		}
	}

	// Load the region Spinner from the region list fetched from the server

	public void loadRegionSpinner_fn()
	{
		try
		{
			// Senting Region request file path.
			JSONBundleObject = new JSONObject();
			// The "usstates" action returns entries that each carry default_name and region_id,
			// read by deserializeRegionResult_fn.
			JSONBundleObject.put("action", "usstates");

			serverRequestPathStr = GroupCloneApplication.DealRequestFile + "?params=" + JSONBundleObject;
			LogUtilsClass.i("Region Request path", serverRequestPathStr);
			// When offline, the screen is closed instead of waiting for a reply.
			if (!CommonUtilsClass.isNetConnected(this))
			{
			// No Internet connection Toast message
			DialogClass.hideProgressDialog();
				DialogClass.showToast(AddCustomerAddress.this,
						getResources().getString(R.string.noInternetConnectivity));
			finish();

			}
			else
			{
				// The region list is fetched off the UI thread and set on the spinner when it arrives.
				new LoadingTask(new LoadingTaskFinishedListener()
				{
					@Override
					public void onTaskFinished(String result)
					{
						try
						{
				regionResultStr = result;
		DialogClass.hideProgressDialog();
		// The region reply also carries a "result" key. It is handled by this listener rather than
		// the activity's onTaskFinished, which would treat it as the country list.
		deserializeRegionResult_fn(regionResultStr);

		// Setting stringArray values to Region SPinner
		regionLinearLayout.setVisibility(View.VISIBLE);
		stateLinearLayout.setVisibility(View.GONE);
		// Setting this adapter makes the region spinner report its selection. That runs
		// regionSelectListner_fn through the listener attached in countrySelectListner_fn.
		ArrayAdapter<String> regionarrayadapter = new ArrayAdapter<String>(
				AddCustomerAddress.this, android.R.layout.simple_spinner_dropdown_item,
				regionNameStrArray);
		regionarrayadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		regionSpinner.setAdapter(regionarrayadapter);
						} catch (Exception e)
						{
							CommonUtilsClass.catchException(AddCustomerAddress.this,e);
						}
					}
				}, this).execute(serverRequestPathStr);

			}

		} catch (JSONException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (Exception e)
		{
			CommonUtilsClass.catchException(this,e);
		}
		// This runs as soon as the request has started, before the reply comes; the listener hides
		// the dialog again when the reply arrives.
		DialogClass.hideProgressDialog();
	}

	/**
	 * Replaces both region arrays with new ones sized to the reply's "result" array. A parse error
	 * is handled inside, so the declared JSONException does not leave the shown body. After an
	 * error the arrays may be partly filled or still hold the previous reply.
	 */
	public void deserializeRegionResult_fn(String jsonString) throws JSONException
	{
		try
		{
			JSONObject responseObject = new JSONObject(jsonString);
			JSONArray jarray = responseObject.getJSONArray("result");

			regionNameStrArray = new String[jarray.length()];
			regionIdStrArray = new String[jarray.length()];

			for (int i = 0; i < jarray.length(); i++)
			{
				
				regionNameStrArray[i] = jarray.getJSONObject(i).getString("default_name");
				regionIdStrArray[i] = jarray.getJSONObject(i).getString("region_id");

			}
		} catch (Exception e)
		{
			CommonUtilsClass.catchException(this,e);
		}

	}

	/**
	 * Applies a country choice. In edit mode, until the first match, it searches countryIdStrArray
	 * for the intent country id, ignoring case. It then shows that name and moves the spinner
	 * there. countrySetFlag is set only on a match, so the search repeats on later calls until one
	 * is found. Otherwise the name and id at iposition are taken. Example: ids ["AA","BB","CC"]
	 * with intent id "bb" match at index 1.
	 */
	public void countrySelectListner_fn(final int iposition)
	{

		if (functionTypeStr.equalsIgnoreCase("edit") && !countrySetFlag)
		{
			for (int i = 0; i < countryNameStrArray.length; i++)
			{
				if (countryIdStrArray[i].equalsIgnoreCase(countryIntentIdStr))
				{
					countryButton.setText(countryNameStrArray[i]);
					countryIdStr = countryIntentIdStr;
					// Moving the spinner fires onItemSelected again. countrySetFlag is already
					// true by then, so that call takes the plain branch with the same index.
					countrySpinner.setSelection(i);
					countrySetFlag = true;
				}
			}

		}
		else
		{
			LogUtilsClass.i("country spinner add", "country Spinner add");
			countryButton.setText(countryNameStrArray[iposition]);
			countryIdStr = countryIdStrArray[iposition];
		}

		// The US case is chosen by comparing the id with the usId string resource, ignoring case.
		if (countryIdStr.equalsIgnoreCase(getResources().getString(R.string.usId)))// country
		{ // is US
			LogUtilsClass.i("country spinnerUS", "country Spinner US");
			// The region list is requested and the listener below attached; the adapter is set
			// when the list arrives. The listener is attached again on every US selection.
			loadRegionSpinner_fn();

			regionSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int iposition,
						long id)
				{

					adapterView.getItemAtPosition(iposition).toString();
					regionSelectListner_fn(iposition);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});

		}
		else
		{
			// Not US : Show edit text for editing existing text else show default
			regionLinearLayout.setVisibility(View.GONE);
			stateLinearLayout.setVisibility(View.VISIBLE);
			// Fetches the US state list and waits for it, so regionNameStrArray is filled for the
			// name check below.
			nonSelectRegion();
			LogUtilsClass.i("AddcustomerAddress", "");
			// In edit mode the stored state text is compared, ignoring case, with each US region
			// name. On a match the state field is cleared, so a name equal to a US state is not
			// carried over to a non-US country.
			if (functionTypeStr.equalsIgnoreCase("edit"))
			{
				for (int i = 0; i < regionNameStrArray.length; i++)
				{

					if (regionNameStrArray[i].equalsIgnoreCase(getIntent().getExtras()
							.getString("state").toString()))

						stateEditText.setText("");

				}
			}
		}
	}

	/**
	 * Sends the same request as loadRegionSpinner_fn, but takes the reply as the return value of
	 * CommonUtilsClass.getServerResponse. It fills the region arrays and leaves the region spinner
	 * untouched. When offline it closes the screen.
	 */
	public void nonSelectRegion()
	{
		try
		{// Senting Region request file path.

			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "usstates");
			serverRequestPathStr = GroupCloneApplication.DealRequestFile + "?params=" + JSONBundleObject;
			LogUtilsClass.i("Region Request path", serverRequestPathStr);

			if (!CommonUtilsClass.isNetConnected(this))
			{
			// No Internet connection Toast message
			DialogClass.hideProgressDialog();
				DialogClass.showToast(AddCustomerAddress.this,
						getResources().getString(R.string.noInternetConnectivity));
			finish();

			}
			else
			{
				regionResultStr = CommonUtilsClass.getServerResponse(serverRequestPathStr);
		DialogClass.hideProgressDialog();
		deserializeRegionResult_fn(regionResultStr);

			}

		} catch (JSONException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (Exception e)
		{
			CommonUtilsClass.catchException(this,e);
		}
		DialogClass.hideProgressDialog();
	}

	/**
	 * Applies a region choice. In edit mode, the first time, the text "null" in the intent region
	 * id means no stored region, so the region at iposition is taken. Otherwise the arrays are
	 * searched by id and the spinner is moved to the match, and regionSetFlag is set only then.
	 * After that, and in add mode, each selection takes the name and id at iposition.
	 */
	public void regionSelectListner_fn(final int iposition)
	{

		if (functionTypeStr.equalsIgnoreCase("edit") && !regionSetFlag)
		{
			// Mode - edit
			LogUtilsClass.i("regionedit", "edit");
			LogUtilsClass.i("regionIntentIdStr", regionIntentIdStr);
			if (!regionIntentIdStr.equalsIgnoreCase("null"))
			{
				for (int i = 0; i < regionNameStrArray.length; i++)
				{
					// Loop through all the value and check with id matching condition
					if (regionIdStrArray[i].equalsIgnoreCase(regionIntentIdStr))
					{
						regionButton.setText(regionNameStrArray[i]);
						// selectedRegionStr is set only here; the save request sends regionIdStr.
						selectedRegionStr = regionIdStrArray[i];
						regionIdStr = regionIntentIdStr;
						// Set default spinner value
						regionSpinner.setSelection(i);
						regionSetFlag = true;
					}
				}
			}
			else
			{
				// Selected region none and its edit mode
				regionButton.setText(regionNameStrArray[iposition]);
				regionIdStr = regionIdStrArray[iposition];
				regionSetFlag = true;
			}

		}
		else
		{
			// Mode - add new address
			regionButton.setText(regionNameStrArray[iposition]);
			regionIdStr = regionIdStrArray[iposition];

		}

	}

	// Save address information by add new or edit address process
	public void saveAddress_fn(String actiontype)
	{
		// Reads the user id, stored under "uid", from the preferences file named by groupclone.
		sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
		// userid from shared preference
		userIdStr = sharedPreferenceObject.getString("uid", "nill").toString();
		// Fields are checked in form order, and only the first failing one gets an error and
		// focus. Nothing is sent until all pass. Text that is blank after trimming counts as
		// empty.
		if (TextUtils.isEmpty(firstNameEditText.getText().toString().trim()))
		{
			firstNameEditText.setError(getResources().getString(R.string.noEmpty));
			firstNameEditText.requestFocus();
		}

		else if (TextUtils.isEmpty(lastNameEditText.getText().toString().trim()))
		{
			lastNameEditText.setError(getResources().getString(R.string.noEmpty));
			lastNameEditText.requestFocus();
		}

		else if (TextUtils.isEmpty(streetEditText.getText().toString().trim()))
		{
			streetEditText.setError(getResources().getString(R.string.noEmpty));
			streetEditText.requestFocus();
		}
		else if (TextUtils.isEmpty(cityEditText.getText().toString().trim()))
		{
			cityEditText.setError(getResources().getString(R.string.noEmpty));
			cityEditText.requestFocus();
		}
		else if (TextUtils.isEmpty(stateEditText.getText().toString().trim())
				&& stateLinearLayout.getVisibility() == View.VISIBLE)
		{
			// The state field counts only while its layout is shown, which is for a non-US
			// country. While the region spinner is showing, an empty state passes.
			stateEditText.setError(getResources().getString(R.string.noEmpty));
			stateEditText.requestFocus();
		}
		else if (TextUtils.isEmpty(zipcodeEditText.getText().toString().trim()))
		{
			zipcodeEditText.setError(getResources().getString(R.string.noEmpty));
			zipcodeEditText.requestFocus();
		}
		else if (zipcodeEditText.getText().toString().length() < 5
				|| zipcodeEditText.getText().toString().length() > 10)
		{
			// Length is taken from the untrimmed text, so 5 to 10 characters pass: "12345" passes,
			// "1234" fails, and surrounding spaces count toward the length.
			zipcodeEditText.setError(getResources().getString(R.string.chkvalidzip));
			zipcodeEditText.requestFocus();
		}

		else if (TextUtils.isEmpty(phoneNumberEditText.getText().toString().trim()))
		{
			phoneNumberEditText.setError(getResources().getString(R.string.noEmpty));
			phoneNumberEditText.requestFocus();
		}
		else if (phoneNumberEditText.getText().toString().length() < 10
				|| phoneNumberEditText.getText().toString().length() > 15)
		{
			// The same length rule with 10 to 15 characters: a 10-digit entry passes, while 9 or
			// 16 digits fail.
			phoneNumberEditText.setError(getResources().getString(R.string.validphonenumber));
			phoneNumberEditText.requestFocus();
		}
		else
		{
			// Offline, the screen stays open, so the typed entries are kept.
			if (!CommonUtilsClass.isNetConnected(this))
			{
				// No Internet connection Toast message
				DialogClass.hideProgressDialog();
				DialogClass.showToast(AddCustomerAddress.this,
						getResources().getString(R.string.noInternetConnectivity));
			}
			else
			{

				DialogClass.showProgressDialog(AddCustomerAddress.this);
				try
				{// Address request file path for sending post parameters to
					// server
					JSONBundleObject = new JSONObject();
					// actiontype picks the action. A value matching neither resource leaves the
					// action key out.
					if (actiontype.equalsIgnoreCase(getResources().getString(R.string.addnew)))
						JSONBundleObject.put("action", "addBillingAddress");
					else if (actiontype.equalsIgnoreCase(getResources().getString(R.string.edit)))
						JSONBundleObject.put("action", "updateBillingAddress");

					JSONObject jsonInnerObject = new JSONObject();

					// addressId is included only for updates.
					if (actiontype.equalsIgnoreCase(getResources().getString(R.string.edit)))
						jsonInnerObject.put("addressId", editAddressIdStr);

					jsonInnerObject.put("customerId", userIdStr);

					// Text fields are URL-encoded one by one because the JSON itself is appended
					// to the query string as is. The ids go in unencoded.
					jsonInnerObject.put("firstname", URLEncoder.encode(firstNameEditText.getText()
							.toString().trim()));
					jsonInnerObject.put("lastname", URLEncoder.encode(lastNameEditText.getText()
							.toString().trim()));
					jsonInnerObject.put("street", URLEncoder.encode(streetEditText.getText()
							.toString().trim()));
					jsonInnerObject.put("city", URLEncoder.encode(cityEditText.getText().toString()
							.trim()));
					jsonInnerObject.put("state", URLEncoder.encode(stateEditText.getText()
							.toString().trim()));

					// regionId is the spinner choice only while the region layout is shown.
					// Otherwise an empty id is sent along with the typed state.
					if (regionLinearLayout.getVisibility() == View.VISIBLE)
						jsonInnerObject.put("regionId", regionIdStr);
					else
						jsonInnerObject.put("regionId", "");

					jsonInnerObject.put("postcode", URLEncoder.encode(zipcodeEditText.getText()
							.toString().trim()));

					jsonInnerObject.put("countryId", countryIdStr);

					jsonInnerObject.put("telephone", URLEncoder.encode(phoneNumberEditText.getText()
							.toString().trim()));

					JSONBundleObject.put("data", jsonInnerObject);

					// Address requests go to customerRequestFile, not the deal path used for
					// countries and regions. The reply returns to onTaskFinished.
					serverRequestPathStr = GroupCloneApplication.customerRequestFile + "?params="
							+ JSONBundleObject;
					LogUtilsClass.i("Add customer Request path", serverRequestPathStr);

					new LoadingTask(AddCustomerAddress.this, AddCustomerAddress.this)
							.execute(serverRequestPathStr);

				} catch (JSONException e)
				{
					CommonUtilsClass.catchException(this,e);
				} catch (NullPointerException e)
				{
					CommonUtilsClass.catchException(this,e);
				} catch (Exception e)
				{
					CommonUtilsClass.catchException(this,e);
				}
			}
		}

	}

	// Handle the response of the add or edit address request
	public void deserializeAddCustomerResult_fn(String jsonstring)
	{
		try
		{

			JSONObject responseObject = new JSONObject(jsonstring);
			// Success is judged only by the presence of a "count" key; its value is not read. Any
			// other reply shows an error and keeps the screen open for another try.
			if (responseObject.has("count"))
			{
				DialogClass.showToast(AddCustomerAddress.this,
						getResources().getString(R.string.address_saved));
				// The static flag on CheckoutActivity is set before finish, so it is already true
				// when that screen resumes.
				CheckoutActivity.addNewFlag = true;
				finish();

			}
			else
				DialogClass.showToast(AddCustomerAddress.this,
						getResources().getString(R.string.erroroccurmsg));

		} catch (JSONException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (NullPointerException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (Exception e)
		{
			CommonUtilsClass.catchException(this,e);
		}
	}

	/**
	 * Fills the parallel country arrays from each entry's "name" and "value" and records the
	 * default position. Example: is_default values 0,1,0 give defaultCountryPosInt 1. If several
	 * entries are 1, the last one wins.
	 */
	public void deserializeCountryResult_fn(String jsonstring)
	{

		try

		{
			JSONObject responseObject = new JSONObject(jsonstring);

			JSONArray jsonArrayObject = responseObject.getJSONArray("result");

			countryIdStrArray = new String[jsonArrayObject.length()];
			countryNameStrArray = new String[jsonArrayObject.length()];

			for (int i = 0; i < jsonArrayObject.length(); i++)
			{
				countryCollectionHashMap = new HashMap<String, String>();
				countryNameStrArray[i] = jsonArrayObject.getJSONObject(i).getString("name");
				countryIdStrArray[i] = jsonArrayObject.getJSONObject(i).getString("value");
				// Default country position
				if (jsonArrayObject.getJSONObject(i).getInt("is_default") == 1)
					defaultCountryPosInt = i;

				countryCollectionHashMap.put("id", jsonArrayObject.getJSONObject(i).getString(
						"value"));
				countryCollectionHashMap.put("name", jsonArrayObject.getJSONObject(i).getString(
						"name"));

			}

		} catch (JSONException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (NullPointerException e)
		{
			CommonUtilsClass.catchException(this,e);
		} catch (Exception e)
		{
			CommonUtilsClass.catchException(this,e);
		}

	}

	/**
	 * Enter on key-down hides the keyboard and consumes the key. Back calls onBackPressed
	 * regardless of action and still returns false. Other keys are left to default handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// If the keyevent is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
		{
			// Hide keyboard on enter button click
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// return true
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
			onBackPressed();
		// Return false by default
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// The country and region buttons open the matching spinner's dropdown. The select handlers
		// then write the chosen name back onto the button.
		switch (v.getId())
		{

			case R.id.addaddress_button_region:
				regionSpinner.performClick();
				break;

			case R.id.addaddress_button_country:
				countrySpinner.performClick();

				break;

			case R.id.addaddress_button_save:

				// A type matching neither resource makes Save do nothing.
				if (functionTypeStr.equalsIgnoreCase(getResources().getString(R.string.addnew)))
					saveAddress_fn(getResources().getString(R.string.addnew));
				else if (functionTypeStr.equalsIgnoreCase(getResources().getString(R.string.edit)))
					saveAddress_fn(getResources().getString(R.string.edit));

				break;

			default:
				break;
		}
	}

	/**
	 * Receives the country reply and the save reply, since both were started with this activity as
	 * listener. A null result or the no-connectivity text closes the screen. Otherwise a "result"
	 * key marks the country list, which is parsed and loaded into the spinner, and any other reply
	 * is treated as the save result.
	 */
	@Override
	public void onTaskFinished(String result)
	{
		DialogClass.hideProgressDialog();
		if (result == null)
		{
			DialogClass.showToast(AddCustomerAddress.this,
					getResources().getString(R.string.erroroccurmsg));
			finish();
		}

		else if (result.equalsIgnoreCase(getResources().getString(R.string.noInternetConnectivity)))
		{
			DialogClass.showToast(AddCustomerAddress.this,
					getResources().getString(R.string.noInternetConnectivity));
			finish();
		}
		else
		{
			LogUtilsClass.i("New Address Response", result);

			try
			{
				JSONObject responseObject = new JSONObject(result);
				if (responseObject.has("result")) // Check having country data
				{
					deserializeCountryResult_fn(result);
					setCountry_fn();
				}
				else// If the result having post status message
					deserializeAddCustomerResult_fn(result);

			} catch (JSONException e)
			{
				CommonUtilsClass.catchException(this,e);
			} catch (Exception e)
			{
				CommonUtilsClass.catchException(this,e);
			}
		}

	}

	// Set which menu options are hidden on this screen
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		// The boolean flags choose which shared menu items CommonUtilsClass hides on this screen.
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true, false, false, false,
				false);
		return super.onPrepareOptionsMenu(menu);
	}

}
