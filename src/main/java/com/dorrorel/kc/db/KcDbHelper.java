/*
 * Owns the app's SQLite database file kc.db through a single lazily created SQLiteOpenHelper.
 * Android calls onCreate when the file does not exist yet, building all nine tables at version 2.
 * It calls onUpgrade when the stored version is older, and there a version 1 database gets one
 * extra statement from CarPortDbController. Callers reach the helper through getInstance.
 */
package com.dorrorel.kc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.db.dao.impl.CarPortDbController;

/**
 * app database helper
 *
 */
public class KcDbHelper extends SQLiteOpenHelper {
    private static final String TAG = KcDbHelper.class.getSimpleName();

    private static final String TEXT_TYPE = "TEXT";
    private static final String INTEGER_TYPE = "INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String PRIMARY_KEY = "primary key";

    /**
     * The holder class is loaded on the first getInstance call, so the helper is built then, once
     * and thread-safely, with the context from KCApplication.getContext().
     */
    private static class DbHelperHolder {
        public static final KcDbHelper INSTANCE = new KcDbHelper(KCApplication.getContext());
    }

    public static KcDbHelper getInstance() {
        return DbHelperHolder.INSTANCE;
    }

    public static final String DATABASE_NAME = "kc.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open,
     * or onDowngrade if the stored version is higher.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Expands to: create table imges(_id INTEGER primary key,title TEXT,url TEXT,height INTEGER).
     */
    public static final String SQL_CREATE_TABLE =
            "create table " + Contract.Example.TABLE_NAME + "(" + Contract.Example._ID
                    + " " + INTEGER_TYPE + " " + PRIMARY_KEY + COMMA_SEP
                    + Contract.Example.COLUMN_TITLE + " " + TEXT_TYPE + COMMA_SEP
                    + Contract.Example.COLUMN_IMG_URL + " " + TEXT_TYPE + COMMA_SEP
                    + Contract.Example.COLUMN_HEIGHT + " " + INTEGER_TYPE
                    + ")";

    /**
     * if exists makes the drop a no-op when the table is absent.
     */
    public static final String SQL_DELETE_TABLE =
            "drop table if exists " + Contract.Example.TABLE_NAME;

    private KcDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        db.execSQL("create table favorite(_id INTEGER primary key,ptype INTEGER,image_url TEXT)");
        db.execSQL("create table provinces(_id INTEGER primary key,name TEXT)");
        db.execSQL("create table cities(_id INTEGER primary key,name TEXT TEXT,foreign_id INTEGER)");
        db.execSQL("create table areas(_id INTEGER primary key,name TEXT ,foreign_id INTEGER)");
        // carport and engine_frame_query use autoincrement, so their row ids are never reused
        // after deletes, unlike the other tables, whose INTEGER primary key may reuse the largest
        // freed id.
        db.execSQL("create table carport(_id INTEGER primary key autoincrement,car_id INTEGER,car_name TEXT,car_price INTEGER,series_id INTEGER,series_name TEXT,series_image TEXT,city_id INTEGER,city_name TEXT,city_abr TEXT,car_num TEXT,engine_num TEXT,frame_num TEXT,total_paid INTEGER,total_mark INTEGER,insurance_date TEXT,insurance_total TEXT,insurance_company TEXT,insurance_tel TEXT,car_chair_num INTEGER,car_country INTEGER,insurance_select_state TEXT,car_people_num INTEGER,car_duty_level INTEGER,car_scratch_level INTEGER,series_club_id TEXT,is_car_with_price INTEGER,city_id_for_query INTEGER,province_id_for_query INTEGER,series_club_name TEXT,illegal_query_time INTEGER,engine_num_len INTEGER,frame_num_len INTEGER,series_image_local TEXT,illegal_status INTEGER,bought_date TEXT)");
        db.execSQL("create table engine_frame_query(_id INTEGER primary key autoincrement,city_id INTEGER,city_name TEXT,city_all_name TEXT,car_num_prefix TEXT,car_code_len INTEGER,car_engine_len INTEGER,car_owner_len INTEGER,proxy_enable INTEGER,province_id INTEGER,province_name TEXT,province_prefix TEXT)");
        db.execSQL("create table community_search_history(_id INTEGER primary key,text TEXT ,time LONG)");
        db.execSQL("create table post_draft(_id INTEGER primary key,title TEXT,content TEXT,image_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 database is migrated; any other old version passes through unchanged.
        if(oldVersion==1){
            try{
                db.execSQL(CarPortDbController.SQL_ALTER_TABLE_ADD_COLUMN_BOUGHT_DATE);
            }catch (Exception e){
                e.printStackTrace();
                Log.w(TAG, "upgrade table warning:"+e.toString());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade; the
        // forwarded oldVersion is above 2, so the version 1 branch never runs and the schema is
        // left as it is.
        onUpgrade(db, oldVersion, newVersion);
    }
}
