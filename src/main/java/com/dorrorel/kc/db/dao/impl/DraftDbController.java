/*
 * Stores post drafts in the post_draft table, keyed by an id the caller supplies rather than one
 * SQLite generates. insert acts as an upsert: it asks isExists and then updates or inserts, each
 * step opening and closing its own database. CarPortDbController calls queryAllIds, queryById and
 * delete when pruning drafts whose id no longer matches any car's club id.
 */
package com.dorrorel.kc.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorel.kc.bean.DraftSubstance;
import com.dorrorel.kc.db.Contract;
import com.dorrorel.kc.db.dao.basic.SimpleDbController;

import java.util.ArrayList;

/**
 * 草稿数据库操作类
 */

public class DraftDbController extends SimpleDbController<DraftSubstance> {

    /**
     * _id is written explicitly by buildContentValues, so saving a draft with an id already
     * present overwrites that draft through insert instead of adding a second one.
     */
    public static final String SQL_CREATE_TABLE_DRAFT = "create table "
            + "post_draft" + "("
            + "_id" + " INTEGER primary key,"
            + "title" + " TEXT,"
            + "content" + " TEXT,"
            + "image_path" + " TEXT)";

    @Override
    public void insert(DraftSubstance value) {
        // The existence check and the write use two separate opens of the database, not one
        // transaction.
        boolean isExists = isExists(value.getId());
        if(isExists) {
            update(value);
        } else {
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            if(db != null) {
                // Contract.Draft.COLUMN_NAME_NULLABLE is the nullColumnHack; the values here
                // always contain at least _id.
                db.insert("post_draft",
                        Contract.Draft.COLUMN_NAME_NULLABLE,
                        buildContentValues(value));
                db.close();
            }
        }
    }

    @Override
    public int update(DraftSubstance value) {
        int rowNum = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            String selecction = "_id" + "=?";
            // Rows are matched on getIdStr, while queryById and isExists format the id with
            // String.valueOf; the match depends on both producing the same text.
            String[] selectionArgs = new String[]{value.getIdStr()};
            rowNum = db.update("post_draft", buildContentValues(value),
                    selecction, selectionArgs);
            db.close();
        }
        return rowNum;
    }

    @Override
    public int delete(DraftSubstance value) {
        int rowNum = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            String selection = "_id" + "=?";
            String[] selectionArgs = new String[] {value.getIdStr()};
            // _id is the primary key, so this returns 1 when the draft existed and 0 otherwise;
            // any image file named by the draft is not touched here.
            rowNum = db.delete("post_draft", selection, selectionArgs);
            db.close();
        }
        return rowNum;
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            // A null where clause removes every draft row; image files on disk are not removed.
            db.delete("post_draft", null, null);
            db.close();
        }
    }

    @Override
    public DraftSubstance queryById(long id) {
        // Returns null when no row has this id or no database is obtained; _id being the primary
        // key means at most one row can match.
        DraftSubstance substance = null;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        if(db != null) {
            String selection = "_id" + "=?";
            String[] selectionArgs = new String[] {String.valueOf(id)};
            Cursor cursor = db.query("post_draft", null, selection, selectionArgs, null, null, null);
            if(cursor != null && cursor.moveToNext()) {
                substance = new DraftSubstance();
                substance.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                substance.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                substance.setContent(cursor.getString(cursor.getColumnIndex("content")));
                substance.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return substance;
    }

    @Override
    public ArrayList<DraftSubstance> queryByClause(String selection, String[] selectionArgs) {
        ArrayList<DraftSubstance> drafts = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        if(db != null) {
            // A null selection returns all drafts; with no orderBy they arrive in SQLite's default
            // order.
            Cursor cursor = db.query("post_draft", null, selection, selectionArgs, null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()){
                    DraftSubstance substance = new DraftSubstance();
                    substance.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    substance.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    substance.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    substance.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));

                    drafts.add(substance);
                }
                cursor.close();
            }
            db.close();
        }
        return drafts;
    }

    /**
     * 获取所有draft草稿的id
     */
    public ArrayList<Long> queryAllIds() {
        // Reads only the _id column; the list is empty, never null, when there are no drafts or no
        // database is obtained.
        ArrayList<Long> draftIds = new ArrayList<>();
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        if(db != null) {
            String[] projection = new String[]{"_id"};
            Cursor cursor = db.query("post_draft", projection,
                    null, null, null,
                    null, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    draftIds.add(id);
                }
                cursor.close();
            }
            db.close();
        }
        return draftIds;
    }

    /**
     * 判断指定的id是否已经存在
     */
    public boolean isExists(long id) {
        // Counts rows with this id; false is also the answer when no readable database is
        // obtained.
        boolean isExists = false;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        String[] projection = new String[]{"_id"};
        String selection = "_id" + "=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        if(db != null) {
            Cursor cursor = db.query("post_draft", projection,
                    selection, selectionArgs,
                    null, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    isExists = true;
                } else {
                    isExists = false;
                }
                cursor.close();
            }
            db.close();
        }
        return isExists;
    }

    private ContentValues buildContentValues(DraftSubstance draftSubstance) {
        ContentValues values = new ContentValues();
        // _id is included so insert keeps the caller's id and update rewrites it with the same
        // value.
        values.put("_id", draftSubstance.getId());
        values.put("title", draftSubstance.getTitle());
        values.put("content", draftSubstance.getContent());
        values.put("image_path", draftSubstance.getImagePath());
        return values;
    }
}
