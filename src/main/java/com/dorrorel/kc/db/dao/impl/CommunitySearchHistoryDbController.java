/*
 * Keeps community search history in the community_search_history table, each row holding a search
 * text and the time in milliseconds it was last written. Reads return texts newest first, update
 * refreshes a row's timestamp or swaps its text, and deleteAll clears the table; each call opens
 * and closes its own database.
 */
package com.dorrorel.kc.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorel.kc.db.Contract;
import com.dorrorel.kc.db.dao.basic.SimpleDbController;

import java.util.ArrayList;

/**
 * 社区搜索历史操作管理类
 */

public class CommunitySearchHistoryDbController extends SimpleDbController<String> {

    /**
     * _id INTEGER primary key aliases SQLite's rowid and is assigned automatically because
     * buildContentValues never sets it; text has no unique constraint, so inserting the same text
     * twice stores two rows.
     */
    public static final String SQL_CREATE_TABLE_HISTORY_COMMUNITY = "create table "
            + "community_search_history" + "("
            + "_id" + " INTEGER primary key,"
            + "text" + " TEXT ,"
            + "time" + " LONG)";

    @Override
    public void insert(String value) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            // Any exception is printed and swallowed; setTransactionSuccessful is then skipped, so
            // endTransaction rolls the insert back.
            db.beginTransaction();
            try {
                ContentValues values = buildContentValues(value);
                db.insert("community_search_history",
                        Contract.CommunityHistory.COLUMN_NAME_NULLABLE, values);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public ArrayList<String> queryByClause(String selection, String[] selectionArgs) {
        ArrayList<String> history = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        if(db != null) {
            String[] projection = new String[] {
                    "text"
            };
            // Newest first: with times 1000 and 2000, the text stamped 2000 is returned first.
            String orderBy = "time" + " DESC";
            Cursor cursor = db.query("community_search_history", projection, selection, selectionArgs, null, null, orderBy);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    String text = cursor.getString(cursor.getColumnIndex("text"));
                    history.add(text);
                }
                cursor.close();
            }
            db.close();
        }
        return history;
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            try {
                db.beginTransaction();
                db.delete("community_search_history", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    private ContentValues buildContentValues(String text) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("text", text);
        // The timestamp is taken when the values are built, so every insert or update marks the
        // row as just used.
        contentValues.put("time", System.currentTimeMillis());
        return contentValues;
    }

    /**
     * 更新指定字段的时间，返回受影响的行数
     */
    @Override
    public int update(String value) {
        // Refreshes the time of every row whose text equals value and returns how many matched, 0
        // when the text was never stored.
        int rowNum = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            String selection = "text" + "=?";
            String[] selectionArgs = new String[]{value};
            rowNum = db.update("community_search_history", buildContentValues(value),
                    selection, selectionArgs);
            db.close();
        }
        return rowNum;
    }

    /**
     * 用新字段替换原字段，并更新时间，返回受影响的行数
     */
    public int update(String oldStr, String newStr) {
        // Rows whose text equals oldStr receive newStr and a fresh time; a row that already held
        // newStr is left as well, so that text then appears twice.
        int rowNum = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            String selection = "text" + "=?";
            String[] selectionArgs = new String[]{oldStr};
            rowNum = db.update("community_search_history", buildContentValues(newStr),
                    selection, selectionArgs);
            db.close();
        }
        return rowNum;
    }
}
