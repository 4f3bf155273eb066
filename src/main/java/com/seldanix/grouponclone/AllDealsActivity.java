/*
 * Shows a paged list of deals for one city, and lets the user open a deal, search, change city,
 * refresh or reach the account screen from the action bar. On create it fetches the city list with
 * the utility LoadingTask and fills the static name and id lists. It then picks the current city
 * from the city-select intent, from the stored preference, or else the first listed city, and
 * calls loadDeals_fn. Each deal page is fetched by the nested LoadingTask: sendServerRequest
 * stores the city and requests the page on the worker thread, deserializeArray appends the parsed
 * deals to dealListCollection, and loadFeaturedDealList_fn installs a fresh ScrollAdapter over
 * that list. ScrollAdapter asks for more pages by raising dealsStartKeyInt until page times page
 * size reaches the server's total count, while CHANGE_CITY_FLAG makes onResume clear the list and
 * restart from page one.
 */
package com.seldanix.grouponclone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldanix.grouponclone.adapter.AllDealsAdapter;
import com.seldanix.grouponclone.adapter.EndlessAdapter;
import com.seldanix.grouponclone.useraccount.UserAccountActivity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LoadingTask.LoadingTaskFinishedListener;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AllDealsActivity extends ActionBarActivity {
    public static Activity allDealActivityObject;
    ListView featuredDealListView;
    SharedPreferences sharedPreferenceObject, citypreference;
    ArrayList<HashMap<String, String>> dealListCollection;
    HashMap<String, String> cityCollectionHashMap, dealDetailHashMap;
    JSONObject JSONBundleObject;
    SharedPreferences.Editor editorObject, cityeditorObject;
    String cityResultStr,
            serverRequestPathStr;
    public static String currentCityNameStr, currentCityIdStr; //current city name and id
    public static ArrayList<String> cityNameArrayList; // citi names array
    public static ArrayList<String> cityIdArrayList; //city id array
    /**
     * presentCountInt holds the server's total deal count for the current city; it is set to 0
     * when a request finds no network, which stops further paging.
     */
    int presentCountInt, urlCountInt;
    public static String[] citynameStrArray;
    public static String[] cityIdStrArray; //city id array
    TextView noDealsTextView, cityNameTextView;
    /**
     * serverResponse is written by sendServerRequest on the worker thread and handed back from
     * doInBackground; if the request throws before it is assigned, it still holds whatever the
     * previous request left there.
     */
    String serverResponse, searchStr = "";
    ScrollAdapter scrollAdapterObject;
    int dealsPerPageCountInt = 10; //contains numbers of deals per page
    /**
     * dealsStartKeyInt is the 1-based page number sent as "page"; loadDeals_fn resets it to 1 and
     * appendCachedData raises it by one per extra page.
     */
    int dealsStartKeyInt = 1;
    MenuItem searchItem, accountMenuItem;
    ActionBar actionBarObject;
    Intent fromCitySelectIntent;
    /**
     * listener for list item click
     */
    public AdapterView.OnItemClickListener listlistener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent,
                                        final View v, final int position,
                                        final long Id) {

                    // The row position indexes dealListCollection directly, so the wrapped
                    // adapter's rows must stay in the same order as this collection.
                    showDealDetail(dealListCollection.get(position).get("dealid"));

                }
            };
    /**
     * Both names are null, so both getSharedPreferences calls ask for the same preference name,
     * and values committed through cityeditorObject are the ones read back through
     * sharedPreferenceObject.
     */
    private static final String groupclone = null;
    private static final String cityclone = null;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alldeals);
        actionBarObject = getSupportActionBar();
        // Setting the icon in actionbar
        actionBarObject.setIcon(getResources().getDrawable(R.drawable.icon_actionbarlogo));
        actionBarObject.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlegray)));
        dealListCollection = new ArrayList<HashMap<String, String>>();
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection clears ViewConfiguration's private permanent-menu-key flag, so the action
            // bar shows its overflow menu even on devices with a hardware menu key.
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            // getDeclaredField throws NoSuchFieldException rather than returning null, so a
            // missing field ends in the catch below and the menu is left as the platform decides.
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // used for storing entered details
        sharedPreferenceObject = getSharedPreferences(groupclone, MODE_PRIVATE);
        citypreference = getSharedPreferences(cityclone, MODE_PRIVATE);

        editorObject = sharedPreferenceObject.edit();
        cityeditorObject = citypreference.edit();
        featuredDealListView = (ListView) findViewById(
                R.id.listview_alldeals_dealslist);
        noDealsTextView = (TextView) findViewById(
                R.id.textview_alldeals_nodeals);
        featuredDealListView.setOnItemClickListener(listlistener);
        fromCitySelectIntent = getIntent();


        // Offline, no request is made and nothing is loaded; checkInternetAvailable is called
        // instead.
        if (CommonUtilsClass.isNetConnected(this)) {
            DialogClass.showProgressDialog(this);
            try {
                // get city details from server, then pick the current city
                // from preference, intent or the first city in the list
                JSONBundleObject = new JSONObject();
                JSONBundleObject.put("action", "cities");
                // The JSON object's text is appended as-is after "?params=", giving for example
                // ...?params={"action":"cities"}.
                serverRequestPathStr = GroupCloneApplication.DealRequestFile + "?params="
                        + JSONBundleObject;
                LogUtilsClass.i("Cities Request path", serverRequestPathStr);
            } catch (JSONException e) {
                CommonUtilsClass.catchException(this, e);
                return;
            }
            // The request runs on the task's worker thread; the cities are parsed and the deals
            // loaded here on the UI thread once it finishes.
            new com.seldanix.grouponclone.utils.LoadingTask(new LoadingTaskFinishedListener() {
                @Override
                public void onTaskFinished(String result) {
                    try {
                        cityResultStr = result;
                        // A null result from the utility task closes the screen after a toast, so
                        // no deals are requested without a city list.
                        if (cityResultStr == null) {
                            DialogClass.hideProgressDialog();
                            DialogClass.showToast(AllDealsActivity.this,getResources().getString(R.string.erroroccurmsg));
                            finish();
                            return;
                        }
                        LogUtilsClass.i("Cities Result String",cityResultStr);
                        DialogClass.hideProgressDialog();
                        // The returned map is ignored; only the static name and id lists filled as
                        // a side effect are used below.
                        listCollectionHashMap(cityResultStr);
                        if (isFinishing()) {
                            return; // listCollectionHashMap could not parse the list and closed the screen
                        }
                        // to check from which class the all deal activity is opened
                        String menuPreference = sharedPreferenceObject.getString("clickfrom", "nill").toString();
                        LogUtilsClass.i("pagefrom" , menuPreference + "  groupclone");
                        // A city chosen in CitySelectActivity wins. Otherwise the stored city is used only
                        // when "clickfrom" is "menuhome" and the stored name is non-empty and not the
                        // literal key name. sendServerRequest stores "ownpage", so this branch needs
                        // "menuhome" to have been stored after the last deal load.
                        if (!fromCitySelectIntent.hasExtra("fromCitySelect") && menuPreference.equalsIgnoreCase("menuhome") && (!sharedPreferenceObject.getString("currentcityname", "nil").toString().equalsIgnoreCase(null))&&
                                sharedPreferenceObject.getString("currentcityname", "nil").toString().length()>0&&
                                (!sharedPreferenceObject.getString("currentcityname", "nil").toString().equalsIgnoreCase("currentcityname"))&&(!(sharedPreferenceObject.getString("currentcityname", "nil").toString().equalsIgnoreCase("")))) {
                            LogUtilsClass.i("within wherefrom if first ","AlldealsActivity");
                            currentCityNameStr = sharedPreferenceObject.getString("currentcityname", "nill").toString();  //shared pref has current city name
                            currentCityIdStr = sharedPreferenceObject.getString("currentcityid", "nill").toString();    //shared pref has current city id
                            actionBarObject.setTitle(currentCityNameStr);
                        }
                        else if(fromCitySelectIntent.hasExtra("fromCitySelect") ){
                            // getStringExtra returns null for an absent extra, so both city extras
                            // must be present; otherwise toString throws, the Exception catch
                            // below runs and no deals are loaded.
                            currentCityNameStr = getIntent().getStringExtra("currentCityNameStr")
                                    .toString();
                            currentCityIdStr = getIntent().getStringExtra("currentCityIdStr").toString();
                        }
                        else {
                            // An empty city list throws here and lands in the catch below, which
                            // closes the screen without loading deals.
                            currentCityNameStr = cityNameArrayList.get(0);
                            currentCityIdStr = cityIdArrayList.get(0);
                        }
                    } catch (JSONException e) {
                        CommonUtilsClass.catchException(AllDealsActivity.this, e);
                        return;
                    } catch (Exception e) {
                        CommonUtilsClass.catchException(AllDealsActivity.this, e);
                        return;
                    }
                    // Reached only when none of the branches above threw, so currentCityNameStr
                    // and currentCityIdStr are set before the first page is requested.
                    loadDeals_fn(); // to load deals based on city
                }
            }, this).execute(serverRequestPathStr);
        } else {
            CommonUtilsClass.checkInternetAvailable(this);
        }

    }
    /**
     * To load more deals and deals city-wise
     */
    public void loadDeals_fn() {
        // Starts a fresh listing: title set to the city, page reset to 1 and the list emptied
        // before the nested LoadingTask fetches page one; the progress dialog is hidden later by
        // deserializeArray or onPostExecute.
        actionBarObject.setTitle(currentCityNameStr);
        DialogClass.showProgressDialog(this);
        dealsStartKeyInt = 1;
        dealListCollection.clear();
        new LoadingTask(). execute();

    }
    /**
     * Setting city name and city id in separate array
     *
     * @param ResultString : String
     */
    public HashMap<String, String> listCollectionHashMap(String ResultString) throws JSONException {
        try {
            // Expects a top-level array of objects, each with string "name" and "id"; a missing
            // key throws, ends the loop, and leaves the lists filled only up to that city.
            JSONArray ja = new JSONArray(ResultString);
            // Arrays and lists are rebuilt on each call, sized to the number of cities, so indices
            // match between names and ids.
            citynameStrArray = new String[ja.length()];
            cityIdStrArray = new String[ja.length()];
            cityNameArrayList = new ArrayList<String>();
            cityIdArrayList = new ArrayList<String>();
            for (int i = 0; i < ja.length(); i++) {
                cityCollectionHashMap = new HashMap<String, String>();
                cityNameArrayList.add(i, ja.getJSONObject(i).getString("name"));
                cityIdArrayList.add(i, ja.getJSONObject(i).getString("id"));
                citynameStrArray[i] = ja.getJSONObject(i).getString("name");
                cityIdStrArray[i] = ja.getJSONObject(i).getString("id");
                cityCollectionHashMap.put("id", ja.getJSONObject(i).getString("id"));
                cityCollectionHashMap.put("name", ja.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            CommonUtilsClass.catchException(this, e);
        }
        // Returns the map built for the last city in the array, or the field's earlier value when
        // the array is empty.
        return cityCollectionHashMap;

    }
    /**
     * AsyncTask to run server request in background
     */
    public class LoadingTask extends
            AsyncTask<String, Void, String> {
        /**
         * Unqualified LoadingTask inside this class means this nested task, not the utils task
         * used in onCreate; this one ignores its parameters and reads the page and city fields
         * when it runs.
         */
        @Override
        protected String doInBackground(final String... params) {
            // Runs on the worker thread; sendServerRequest fills serverResponse as a side effect
            // before it is returned.
            sendServerRequest();
            return serverResponse;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String result) {
            try {

                // This task's own response, so a later task's cannot be parsed in its place. A
                // null response hides the progress dialog and skips parsing, but the list is
                // still rebuilt.
                if (result != null) {
                    LogUtilsClass.i("deal response",result);
                    deserializeArray(result);
                } else {
                    DialogClass.hideProgressDialog();
                }
            }catch (JSONException e) {
                CommonUtilsClass.catchException(AllDealsActivity.this, e);
            } catch (Exception e) {
                CommonUtilsClass.catchException(AllDealsActivity.this, e);
            }
            // The list is rebuilt after every page attempt, including failed or empty ones, so the
            // view always reflects the current dealListCollection.
            loadFeaturedDealList_fn();
        }
    }

    /**
     * To invoke when click on list item
     *
     * @param dealid : String
     */
    public void showDealDetail(String dealid) {
        // The deal id string from the clicked row is passed under "dealid" for the detail screen
        // to read.
        Intent dealDetailIntent = new Intent(getBaseContext(), DealDetailsActivity.class);
        dealDetailIntent.putExtra("dealid", dealid);
        startActivity(dealDetailIntent);
    }

    /**
     * To call server API for getting data from server
     */
    private void sendServerRequest() {
        // The current city and "clickfrom" are committed before every page request, so the city of
        // the latest load is what onCreate reads back on the next launch.
        if(CommonUtilsClass.isNetConnected(this)){
            cityeditorObject.putString("currentcityname", currentCityNameStr);
            cityeditorObject.putString("currentcityid", currentCityIdStr);
            cityeditorObject.putString("clickfrom", "ownpage");
            cityeditorObject.commit();
            LogUtilsClass.i("storedcity" , currentCityNameStr + " groupclone");
            try {
                JSONBundleObject = new JSONObject();
                JSONBundleObject.put("action", "alldeals");
                JSONBundleObject.put("city", currentCityIdStr);
                // page is the 1-based dealsStartKeyInt and limit is the fixed page size of 10.
                JSONBundleObject.put("page", dealsStartKeyInt);
                JSONBundleObject.put("limit", dealsPerPageCountInt);
                serverRequestPathStr = GroupCloneApplication.DealRequestFile + "?params="
                        + JSONBundleObject;
                // The path is passed through removeWhiteSpace before it is fetched.
                serverRequestPathStr = CommonUtilsClass.removeWhiteSpace(serverRequestPathStr);
                LogUtilsClass.i("alldeals Request path", serverRequestPathStr+"server");
                serverResponse = CommonUtilsClass.getServerResponse(serverRequestPathStr);
            } catch (JSONException e) {
                CommonUtilsClass.catchException(this, e);
            } catch (NullPointerException e) {
                CommonUtilsClass.catchException(this, e);
            } catch (Exception e) {
                CommonUtilsClass.catchException(this, e);
            }
        }else{
            // Without a network the total is zeroed, so cacheInBackground reports no more pages,
            // and the screen is closed.
            DialogClass.hideProgressDialog();
            presentCountInt = 0;
            finish();
        }



    }

    public ArrayList<HashMap<String, String>> deserializeArray(
            String ResultString) throws JSONException {
        try {
            JSONObject jsonobject = new JSONObject(ResultString);
            // "count" is read before the "moredeals" check, so a response without it throws into
            // the catch and the list keeps only its earlier entries.
            JSONArray jsonInnerarry = jsonobject.getJSONArray("count");
            if (jsonobject.has("moredeals")) {
                noDealsTextView.setVisibility(View.INVISIBLE);
                JSONArray jsonarry = jsonobject.getJSONArray("moredeals");
                // contains the present count of deals based on city
                presentCountInt =  Integer.parseInt(jsonInnerarry.getJSONObject(0).getString("totalCount") ) ;
                // parsong response to array and store
                LogUtilsClass.i("asdas" , jsonarry.length() + " mycount");
                for (int i = 0; i < jsonarry.length(); i++) {
                    JSONObject jsonobj = jsonarry.getJSONObject(i);
                    dealDetailHashMap = new HashMap<String, String>();
                    dealDetailHashMap.put("dealname",
                            jsonobj.getString("name").toString());
                    dealDetailHashMap.put("dealimage",
                            jsonobj.getString("imageurl").toString());
                    dealDetailHashMap.put("dealprice",
                            jsonobj.getString("price").toString());
                    dealDetailHashMap.put("dealspecialprice",
                            jsonobj.getString("specialprice").toString());
                    dealDetailHashMap.put("dealid",
                            jsonobj.getString("id").toString());
                    dealDetailHashMap.put("dealpurchasequantity", jsonobj
                            .getString("purchasedquantity").toString());
                    // Deals are appended, so pages accumulate; only loadDeals_fn and onResume
                    // empty the collection.
                    dealListCollection.add(dealDetailHashMap);
                }
                DialogClass.hideProgressDialog();
                urlCountInt++;
            } else {
                // Without "moredeals" no deals are added and the no-deals message is shown;
                // presentCountInt keeps its previous value.
                DialogClass.hideProgressDialog();
                noDealsTextView.setText(getResources().getString(R.string.nodeal));
                noDealsTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CommonUtilsClass.catchException(this, e);
        }
        return dealListCollection;
    }

    /**
     * Wraps an AllDealsAdapter over the shared dealListCollection, so each new instance shows
     * every deal fetched so far; pages are added by LoadingTask, not by this adapter.
     */
    class ScrollAdapter extends EndlessAdapter {
        private RotateAnimation rotate = null;
        private final LayoutInflater inflater;

        public ScrollAdapter(Context con) {
            super(new AllDealsAdapter(AllDealsActivity.this,
                    dealListCollection));
            inflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Relative to self on both axes, the 0.5 values pivot the throbber
            // around its own centre. It spins once per second, forever.
            rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setRepeatCount(Animation.INFINITE);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // Inflated with no parent; the row and its throbber are forced visible and the
            // throbber starts spinning as the loading row at the list's end.
            View row = inflater.inflate(R.layout.endless_rowitem_image, null);
            row.setVisibility(View.VISIBLE);
            View child = row.findViewById(R.id.throbber);
            child.setVisibility(View.VISIBLE);
            child.startAnimation(rotate);
            return (row);
        }

        @Override
        protected boolean cacheInBackground() {
            // With 10 per page and a total of 25, page 1 gives 10 < 25 and page 2 gives 20 < 25,
            // so both report more; at page 3, 30 is not below 25 and paging stops.
            if (((dealsStartKeyInt * dealsPerPageCountInt) < presentCountInt)
                    && (presentCountInt != 0)) {
                // A fixed two-second pause runs before answering, keeping the loading row on
                // screen at least that long.
                SystemClock.sleep(2000);
                // More is reported only while the wrapped adapter holds no more rows than the
                // server total.
                return getWrappedAdapter().getCount() <= presentCountInt;
            } else {
                return false; //  to stop scrolling when have less deals
            }
        }
        @Override
        protected void appendCachedData() {
            // The same page test is repeated so the page number cannot pass the total; the next
            // page appears only when its task's onPostExecute replaces the adapter, since the
            // notify here runs before that fetch returns.
            if ((dealsStartKeyInt * dealsPerPageCountInt) < presentCountInt) {
                dealsStartKeyInt++;
                new LoadingTask(). execute();
                scrollAdapterObject.notifyDataSetChanged();
            }

        }
    }

    /**
     * to load featured deal in listview while on post execute
     */
    public void loadFeaturedDealList_fn() {
        // The first visible row is saved so the new adapter scrolls back to it instead of jumping
        // to the top after each page.
        int firstPosition = featuredDealListView.getFirstVisiblePosition();
        scrollAdapterObject = new ScrollAdapter(getBaseContext());
        featuredDealListView.setAdapter(scrollAdapterObject);
        featuredDealListView.setSelection(firstPosition);
    }

    /** to reload deals when the city change flag is set */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the menu here refreshes the account item's title after returning from a login
        // or logout screen.
        ActivityCompat.invalidateOptionsMenu(this);
        // The flag is cleared before reloading, so one city change triggers exactly one reload.
        // Before the first load has listed its deals there is no adapter yet, and that load
        // already brings fresh deals, so nothing more is loaded.
        if (GroupCloneApplication.CHANGE_CITY_FLAG) {
            GroupCloneApplication.CHANGE_CITY_FLAG = false;
            if (scrollAdapterObject != null) {
                dealListCollection.clear();
                scrollAdapterObject.notifyDataSetChanged();
                loadDeals_fn();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Method for inflating optionss menu from layout and set having search call back
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.deallistmenu,
                menu);
        accountMenuItem = menu.findItem(R.id.menu_item_myaccount);
        // The account item reads "my account" when checkLogin finds a stored uid and "sign in"
        // otherwise.
        if (checkLogin()) {
            accountMenuItem.setTitle(getResources().getString(R.string.myaccount));
        } else {
            accountMenuItem.setTitle(getResources().getString(R.string.signin));
        }
        searchItem = menu.findItem(R.id.action_search); //initial searched item
        SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);
        searchView.setQueryHint("Search your deals..."); //for hint in search edit way
        //for call back while closing(colapsing) search edit text

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(
                            final MenuItem item) {
                        // Both handlers return true so the search view can expand and collapse
                        // without being blocked.
                        return true; // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(final MenuItem item) {
                        return true; // Return true to expand action view
                    }
                });

        //onqueryTextListener for search call back when text Submits
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                // Typing alone does nothing; only a submitted query opens the search screen.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String searchStrArg) {
                Intent searchDealIntent = new Intent(
                        AllDealsActivity.this, SearchDealActivity.class);
                // The search screen gets a source tag, the query and the current city id, and is
                // started with request code 2.
                searchDealIntent.putExtra("from", "alldeals");
                searchDealIntent.putExtra("searchstring", searchStrArg);
                searchDealIntent.putExtra("currentcity", currentCityIdStr);
                startActivityForResult(searchDealIntent, 2);
                return true;
            }

        };

        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // To collapse the search view on older versions
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    /**
     * Callback action for action bar menu
     *
     * @param item : MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            //for redirect to category page
            case R.id.menu_item_category:
                // The category screen opens only when online, and then returns true at once;
                // offline it shows a toast and falls through to the superclass call.
                if (CommonUtilsClass.isNetConnected(getBaseContext())) {
                    Intent category = new Intent(
                            getBaseContext(), CategoryListActivity.class);
                    startActivityForResult(category, 0);
                    return flag;
                }else{
                    DialogClass.hideProgressDialog();
                    DialogClass.showToast(this, getResources().getString(R.string.noInternetConnectivity));
                }
                break;
            //for redirect to myaccount page
            case R.id.menu_item_myaccount:
                // Both branches open the account screen the same way; only the logged-in case adds
                // the fade transition.
                if (checkLogin()) {
                    Intent myIntent = new Intent(
                            getBaseContext(), UserAccountActivity.class);
                    myIntent.putExtra("sampleData", "nothing");
                    startActivityForResult(myIntent, 0);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                } else {
                    Intent myaccount = new Intent(
                            getBaseContext(), UserAccountActivity.class);
                    myaccount.putExtra("sampleData", "nothing");
                    startActivityForResult(myaccount, 0);
                }
                break;
            //for redirect to cityselectpage
            case R.id.menu_item_changecity:
                // The city screen is started without a result; a reload on return happens only if
                // CHANGE_CITY_FLAG is set when onResume runs.
                Intent choosecity = new Intent(this, CitySelectActivity.class);
                startActivity(choosecity);
                break;
            case R.id.menu_item_refresh:
                // Refresh sets the flag and calls onResume directly to reuse its reload path.
                GroupCloneApplication.CHANGE_CITY_FLAG = true;
                onResume();
                break;
            default:

                break;
        }
        // Every case except the online category case reaches here, so the returned value is the
        // superclass's answer.
        flag = super.onOptionsItemSelected(item);
        return flag;
    }

    private boolean checkLogin() {
        // Logged in means the stored "uid" exists, is non-empty and is not "nil" in any letter
        // case; a missing key yields "nil" and counts as logged out.
        return !sharedPreferenceObject.getString("uid", "nil").toString()
                .equalsIgnoreCase("nil")
                && (sharedPreferenceObject.getString("uid",
                "nil").toString().length() > 0)
                && !sharedPreferenceObject.getString("uid", "nil")
                .toString().equalsIgnoreCase("nil")
                && !sharedPreferenceObject.getString("uid", "nil")
                .toString().equalsIgnoreCase("");
    }

}
