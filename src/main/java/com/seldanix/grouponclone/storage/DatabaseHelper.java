package com.seldanix.grouponclone.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldanix.grouponclone.utils.LogUtilsClass;

import java.util.ArrayList;
import java.util.List;

/*
*  DatabaseHelper used to create,add,delete and communicate with the databases.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The database file is "categoryDB" at version 1; onCreate runs only when the file is first
     * created.
     */
    public DatabaseHelper(Context context) {
        super(context, "categoryDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        // All data columns are TEXT and _id has no declared type. quantity is stored as text and
        // parsed back to an int in getCategoryList.
        query = "CREATE TABLE category(_id,key TEXT, parentid TEXT, ownid TEXT, position TEXT, quantity TEXT, isopen TEXT)";
        db.execSQL(query);
    }

    /**
     * There are no upgrade steps, so the schema stays as first created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * insertCategory - to add category details to database.
     *
     * @param categoryKeyArg  argument to collect category keyName
     * @param parentIdArg     argument to collect getParentId
     * @param positonArg      argument to collect category position
     * @param quantityArg     argument to collect category count
     * @param isopneArg       argument to collect category isopen state
     * @param categoryIdArray argument to collect category id of a particular category
     */
    public void insertCategory(ArrayList<String> categoryKeyArg, ArrayList<String> parentIdArg, ArrayList<String> positonArg, ArrayList<String> quantityArg, ArrayList<String> isopneArg, ArrayList<String> categoryIdArray) {

        // All six lists are read at the same index, so each must be at least as long as
        // categoryKeyArg.
        SQLiteDatabase db = this.getWritableDatabase();
        // One ContentValues is reused. Every key is rewritten on each pass, so no value carries
        // over between rows.
        ContentValues values = new ContentValues();
        for (int i = 0; i < categoryKeyArg.size(); i++) {
            values.put("key", categoryKeyArg.get(i).toString());
            values.put("parentid", parentIdArg.get(i).toString());
            values.put("ownid", categoryIdArray.get(i).toString());
            values.put("position", positonArg.get(i).toString());
            values.put("quantity", quantityArg.get(i).toString());
            values.put("isopen", isopneArg.get(i).toString());
            // Each row is inserted on its own with no transaction, so rows written before an error
            // remain.
            db.insert("category", null, values);
        }
        db.close();
    }

    /**
     * Returns the key names of all stored categories.
     */
    public List<String> getAllCategoryKeyName() {
        List<String> catlist = new ArrayList<>();
        String selectQuery = "SELECT * FROM  category";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                catlist.add(cursor.getString(cursor.getColumnIndex("key")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return catlist;
    }


    public ArrayList<Entity> getCategoryList(String parentId) {
        ArrayList<Entity> categoryKeyList = new ArrayList<Entity>();
        String selectQuery = "SELECT * FROM category where parentid=?";

        SQLiteDatabase db = getWritableDatabase();
        // Only rows whose parentid equals the argument are returned.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(parentId)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Entity category = new Entity();
                category.setcategoryKey(cursor.getString(cursor.getColumnIndex("key")));
                category.setParentIdCls(cursor.getString(cursor.getColumnIndex("ownid")));
                // quantity must hold an integer string; anything else throws
                // NumberFormatException.
                category.setHasChild(Integer.parseInt(cursor.getString(cursor.getColumnIndex("quantity"))));
                // Adding category to list
                categoryKeyList.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return category list
        return categoryKeyList;
    }


    public int getTableCount() {
        SQLiteDatabase db = this.getWritableDatabase(); // helper is object extends SQLiteOpenHelper
        Cursor c = db.rawQuery("select * from category", null);
        // Counts by querying every row; returns 0 for an empty table.
        int rowCount = c.getCount();
        LogUtilsClass.i("rowcount", rowCount + "   groupclone");
        c.close();
        db.close();
        return rowCount;

    }


    public void deleteCategoryTableItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row, but the table itself remains.
        int deletedRows = db.delete("category", null, null);
        LogUtilsClass.i("databasedelete", deletedRows + "   groupclone");
        db.close();

    }

}
