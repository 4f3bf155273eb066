/*
 * Builds and shows the category list. onCreate clears the stored category table and calls
 * populateList, which sends the categories request through CategoryAsynTask when getTableCount
 * reports no rows. The task's onPostExecute walks the returned tree with recursivellyParse, which
 * saves nodes through DatabaseHelper. It then reads back the entries under the root id and calls
 * populateList again, which now turns each entry into a top-level Entity for CategoryListAdapter.
 * A tap sends the entry's key and parent id, with the current city id, to CategoryDetailActivity.
 */
package com.seldanix.grouponclone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.seldanix.grouponclone.adapter.CategoryListAdapter;
import com.seldanix.grouponclone.storage.DatabaseHelper;
import com.seldanix.grouponclone.storage.Entity;
import com.seldanix.grouponclone.utils.CommonUtilsClass;
import com.seldanix.grouponclone.utils.DialogClass;
import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener{
	/**
	 * The first six lists are a staging buffer that recursivellyParse fills, saves and clears.
	 */
	ArrayList<String> categoryKey, categoryParentId, nodePosition,
	childQuantity, childIsOpen, categoryKeyDB, parentIdDB,categoryOwnId;
	ArrayList<Entity> categoryNamesArrayList;
	/**
	 * Static and recreated in onCreate; holds one Entity per list row, read by position in
	 * onItemClick.
	 */
	static ArrayList<Entity> categoryAdapterItemList;
	Button backButton;
	ListView categoryListView;
	JSONObject JSONBundleObject;
	CategoryListAdapter categoryListAdapterObject;
	String serverRequestPath;
	DatabaseHelper databaseObject;
	/**
	 * Exposes the latest created instance through a static field.
	 */
	public static Activity activityObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_category);
			setTitle(getResources().getString(R.string.Category));
			categoryKey = new ArrayList<String>();
			categoryParentId = new ArrayList<String>();
			categoryOwnId = new ArrayList<String>();
			nodePosition = new ArrayList<String>();
			childQuantity = new ArrayList<String>();
			childIsOpen = new ArrayList<String>();
			categoryKeyDB = new ArrayList<String>();
			parentIdDB = new ArrayList<String>();
			categoryListView = (ListView) findViewById(R.id.categorylist);
			categoryListView.setDividerHeight(1);
			categoryListView.setOnItemClickListener(this);
			activityObject = this;
			categoryAdapterItemList = new ArrayList<Entity>();
			categoryNamesArrayList = new ArrayList<Entity>();
			databaseObject = new DatabaseHelper(getBaseContext());
			// Every creation discards the stored categories, so the tree is fetched again.
			databaseObject.deleteCategoryTableItems();
			populateList();
		} catch (Exception error) {
			CommonUtilsClass.catchException(this, error);
		}
	}

	protected void onResume() {
		super.onResume();
		// Invalidating makes onPrepareOptionsMenu run again when the screen returns.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	/**
	 * Builds a closed entry; the only call, in populateList, passes level 0.
	 */
	public static Entity getEntity(int levelId, int numChildrenTot,String categoryKey, String parentId) {
		Entity entity = new Entity();
		entity.isOpened = false;
		entity.HasChild = numChildrenTot;
		entity.level = levelId;
		entity.categoryKeyCls = categoryKey;
		entity.parentIdCls = parentId;
		return entity;
	}

	public void populateList() {
		try {
			int categoryRowCount = databaseObject.getTableCount();
			if (categoryRowCount > 0) {
				// Empty when first called from onCreate; onPostExecute fills it before calling
				// again.
				for (int i = 0; i < categoryNamesArrayList.size(); i++) {
					LogUtilsClass.i("categoryAdapterItemList",String.valueOf(categoryNamesArrayList.size()));
					categoryAdapterItemList.add(getEntity(0,categoryNamesArrayList.get(i).getHasChild(), categoryNamesArrayList.get(i).getcategoryKey(),categoryNamesArrayList.get(i).getParentIdCls()));
				}
				setApadter();
			} else {
				sendCategoryRequest_fn();
			}

		} catch (Exception error) {
			CommonUtilsClass.catchException(this, error);
		}
	}

	private void setApadter() {
		categoryListAdapterObject = new CategoryListAdapter(CategoryListActivity.this,R.layout.adapter_categorylist,categoryAdapterItemList);
		categoryListView.setAdapter(categoryListAdapterObject);
	}

	private void sendCategoryRequest_fn() {
		// Hidden again in onPostExecute or in the offline runnable of doInBackground.
		DialogClass.showProgressDialog(CategoryListActivity.this);
		try {
			JSONBundleObject = new JSONObject();
			JSONBundleObject.put("action", "categories");
			serverRequestPath = GroupCloneApplication.DealRequestFile+ "?params=" + JSONBundleObject;
			LogUtilsClass.i("serverpath", serverRequestPath);
			CategoryAsynTask categoryAsynTaskObject = new CategoryAsynTask();
			categoryAsynTaskObject.execute(serverRequestPath);
		} catch (JSONException error) {
			CommonUtilsClass.catchException(this, error);
		} catch (Exception error) {
			CommonUtilsClass.catchException(this, error);
		}
	}

	/**
	 * Depth-first: each node adds its fields to the staging lists, recurses into the "value"
	 * children, then saves and clears the lists.
	 */
	private void recursivellyParse(JSONObject categoryReponseJsonObj)throws JSONException {
		try {
			categoryKey.add(categoryReponseJsonObj.getString("key"));
			LogUtilsClass.i("categoryname",categoryReponseJsonObj.getString("key"));
			categoryParentId.add(categoryReponseJsonObj.getString("parentId"));
			nodePosition.add(categoryReponseJsonObj.getString("position"));
			childQuantity.add(categoryReponseJsonObj.getString("quantity"));
			childIsOpen.add(categoryReponseJsonObj.getString("isOpen"));
			categoryOwnId.add(categoryReponseJsonObj.getString("id"));

			// A non-numeric "quantity" throws NumberFormatException, which the generic catch
			// handles.
			if (Integer.parseInt(categoryReponseJsonObj.getString("quantity")) != 0) {
				JSONArray categorychildrenJSONArray = categoryReponseJsonObj.getJSONArray("value");
				for (int i = 0; i < categorychildrenJSONArray.length(); i++) {
					recursivellyParse(categorychildrenJSONArray.getJSONObject(i));
				}
			}
			// Trace for parent P with leaf children C1 and C2: P is added, C1 saves [P, C1] and
			// clears, C2 saves [C2] and clears, then P's own call saves the emptied lists.
			databaseObject.insertCategory(categoryKey, categoryParentId,nodePosition, childQuantity, childIsOpen,categoryOwnId);
			categoryParentId.clear();
			categoryKey.clear();
			nodePosition.clear();
			childQuantity.clear();
			childIsOpen.clear();
			categoryOwnId.clear();
		} catch (JSONException error) {
			CommonUtilsClass.catchException(CategoryListActivity.this, error);
		} catch (Exception error) {
			CommonUtilsClass.catchException(CategoryListActivity.this, error);
		}
	}

	private class CategoryAsynTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... serverRequestPathArray) {
			// Stays null when offline or when the fetch throws.
			String ClientProcessResponse =null;
			if (CommonUtilsClass.isNetConnected(CategoryListActivity.this)) {
				try {
					ClientProcessResponse = CommonUtilsClass.getServerResponse(serverRequestPathArray[0]);
				} catch (Exception error) {
					CommonUtilsClass.catchException(CategoryListActivity.this,error);
				}
			} else {
				// This runs on the worker thread, so the dialog, toast and finish go to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogClass.hideProgressDialog();
						DialogClass.showToast(CategoryListActivity.this,CategoryListActivity.this.getResources().getString(R.string.noInternetConnectivity));
						finish();
					}
				});
			}
			return ClientProcessResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogClass.hideProgressDialog();
			try {
				JSONObject jsonobject = new JSONObject(result);
				JSONArray jsonarr = jsonobject.getJSONArray("value");
				for (int i = 0; i < jsonarr.length(); i++) {
					recursivellyParse(jsonarr.getJSONObject(i));
				}
				
				// The root object's "id" selects which stored entries are read back.
				categoryNamesArrayList = databaseObject.getCategoryList(jsonobject.getString("id"));
				for (int i = 0; i < categoryNamesArrayList.size(); i++) {
					LogUtilsClass.i("table list",categoryNamesArrayList.get(i).getcategoryKey());
				}
				// An empty tree stores no rows, and populateList would then send the request again
				// without end, so the empty list is shown instead.
				if (categoryNamesArrayList.isEmpty()) {
					setApadter();
				} else {
					populateList();
				}
			} catch (JSONException error) {
				CommonUtilsClass.catchException(CategoryListActivity.this,error);
			} catch (Exception error) {
				CommonUtilsClass.catchException(CategoryListActivity.this,error);
			}
		}
	}

	/**
	 * Plain holder for a category id and name.
	 */
	class DataEntity {
		int categoryIdInt;
		String categoryNameStr;

		public void setId(int categoryIdInt) {
			this.categoryIdInt = categoryIdInt;
		}

		public void setName(String categoryNameStr) {
			this.categoryNameStr = categoryNameStr;
		}

		public int getId() {
			return categoryIdInt;
		}

		public String getName() {
			return categoryNameStr;
		}
	}
	
	public void startIntent_fn(String categoryIdStr,String categoryNameStr) {
		Intent data = new Intent(CategoryListActivity.this, CategoryDetailActivity.class);
		// The name goes into both "catname" and "categoryName"; CategoryDetailActivity reads
		// "categoryName" for its title, plus "categoryid" and "cityid" for its request.
		data.putExtra("catname", categoryNameStr);
		data.putExtra("categoryid", categoryIdStr);
		// The city comes from the static AllDealsActivity.currentCityIdStr at tap time.
		data.putExtra("cityid", AllDealsActivity.currentCityIdStr);
		data.putExtra("categoryName", categoryNameStr);
		startActivityForResult(data, 0);
	}

	public void onItemClick(AdapterView<?> list, View item, int position,long rowid) {
		String categoryNameStr = categoryAdapterItemList.get(position).getcategoryKey();
		// The id sent on is the entry's parentIdCls, the parent id stored by getEntity.
		String categoryIdStr = categoryAdapterItemList.get(position).getParentIdCls();
		startIntent_fn(categoryIdStr,categoryNameStr);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Refreshed whenever the menu is invalidated, as onResume does.
		CommonUtilsClass.hideMenuOption(menu,false, true, false, true,false,false,false,false, false);
		return super.onPrepareOptionsMenu(menu);
	}
}
