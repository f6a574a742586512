/*
 * Stores and reads city and province records, each with a car number prefix and field-length
 * settings, in the engine_frame_query SQLite table, mapping each row to and from an
 * EngineFrameQueryInfo. Writes go through insert or deleteAndInsert, which both turn each item
 * into a row with buildContentValues and insert the rows inside one transaction via insertForEach.
 * Reads go through queryObjectByName for one fuzzy province/city match, or queryByClause for a
 * filter the caller builds. Every public method holds mLock for its whole run, opens its own
 * handle from getDbHelper and closes it before releasing the lock.
 */
package com.dorrorel.kc.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance;
import com.dorrorel.kc.bean.EngineFrameQuerySetSubstance.EngineFrameQueryInfo;
import com.dorrorel.kc.db.Contract;
import com.dorrorel.kc.db.dao.basic.SimpleDbController;
import com.dorrorel.kc.utils.Logger;

import java.util.ArrayList;

public class EngineFrameQueryController extends SimpleDbController<EngineFrameQueryInfo>{
	public static final String TAG = EngineFrameQueryController.class.getSimpleName();
	
	/**
	 * Static, so database work from every instance of this class is serialized on one lock.
	 */
	private static final Object mLock=new Object();
	
	/**
	 * The column names here must match the string literals used by buildContentValues and the
	 * cursor reads below, because both refer to columns only by name.
	 */
	public static final String SQL_CREATE_TABLE_ILLEGAL="create table engine_frame_query("
			+"_id INTEGER primary key autoincrement,"
			+"city_id INTEGER,"
			+"city_name TEXT,"
			+"city_all_name TEXT,"
			+"car_num_prefix TEXT,"
			+"car_code_len INTEGER,"
			+"car_engine_len INTEGER,"
			+"car_owner_len INTEGER,"
			+"proxy_enable INTEGER,"
			+"province_id INTEGER,"
			+"province_name TEXT,"
			+"province_prefix TEXT)";
	
	@Override
	public void insert(ArrayList<EngineFrameQueryInfo> list) {
		synchronized (mLock) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			if (db != null) {
				// All inserts share one transaction; if insertForEach throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back every row
				// written so far.
				db.beginTransaction();
				try {
					insertForEach(list, db);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, "数据库批量插入失败!" + e);
				} finally {
					db.endTransaction();
					// Closed in finally, so the handle is released whether or not the batch
					// committed.
					db.close();
				}
			}
		}
	}


	private void insertForEach(ArrayList<EngineFrameQueryInfo> list,
			SQLiteDatabase db) {
		ContentValues cv;
		// SQLiteDatabase.insert returns -1 rather than throwing when a row violates a constraint,
		// so such a row is skipped without rolling back the batch; an empty list inserts nothing
		// and still commits.
		for(EngineFrameQueryInfo substance : list){
			cv = buildContentValues(substance);
			db.insert("engine_frame_query",
					Contract.EngineFrameQueryCity.COLUMN_NAME_NULLABLE, cv);
		}
	}
	
	/**
	 * 删除旧数据，插入新数据
	 * @param list
	 */
	public void deleteAndInsert(ArrayList<EngineFrameQueryInfo> list) {
		synchronized (mLock) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				try {
					// Because the delete runs in the same transaction as the inserts, an exception
					// thrown while inserting also undoes this delete and leaves the old rows in
					// place.
					db.delete("engine_frame_query", null, null);
					Logger.d(TAG, "删除表中数据");
					Logger.d(TAG, "重新插入数据");
					insertForEach(list, db);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, "数据库批量插入失败!" + e);
				} finally {
					db.endTransaction();
					db.close();
				}
			}
		}
	}
	
	/**
	 * query data according to provinceName and cityName
	 * @param provinceName
	 * @param cityName
	 * @return the first match; car code and engine lengths are -1 when nothing matches
	 */
	public EngineFrameQueryInfo queryObjectByName(String provinceName, String cityName){
		synchronized (mLock) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			EngineFrameQuerySetSubstance substance = new EngineFrameQuerySetSubstance();
			// Built before the query so that a value object is returned even when the database or
			// cursor is unavailable.
			EngineFrameQueryInfo queryCityInfo = substance.new EngineFrameQueryInfo();
			String selection = "province_name like ?"+" and "+"city_name like ?";
			// Both arguments are wrapped in % so LIKE matches substrings: "Shan" becomes "%Shan%",
			// which matches both "Shandong" and "Shanxi", and with no ORDER BY the row kept is
			// whichever SQLite returns first. A null argument is concatenated as the text "null".
			provinceName = "%"+provinceName+"%";
			cityName = "%"+cityName+"%";
			String[] selectionArgs = new String[]{provinceName,cityName};
			if (db != null) {
				Cursor cursor = db.query("engine_frame_query", null,
						selection, selectionArgs, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						queryCityInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						queryCityInfo.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
						queryCityInfo.setCityAllName(cursor.getString(cursor.getColumnIndex("city_all_name")));
						queryCityInfo.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
						queryCityInfo.setCarNumberPrefix(cursor.getString(cursor.getColumnIndex("car_num_prefix")));
						queryCityInfo.setCarCodeLen(cursor.getInt(cursor.getColumnIndex("car_code_len")));
						queryCityInfo.setCarEngineLen(cursor.getInt(cursor.getColumnIndex("car_engine_len")));
						queryCityInfo.setCarOwnerLen(cursor.getInt(cursor.getColumnIndex("car_owner_len")));
						queryCityInfo.setProxyEnable(cursor.getInt(cursor.getColumnIndex("proxy_enable")));
						queryCityInfo.setProvinceId(cursor.getInt(cursor.getColumnIndex("province_id")));
						queryCityInfo.setProvinceName(cursor.getString(cursor.getColumnIndex("province_name")));
						queryCityInfo.setProvincePrefix(cursor.getString(cursor.getColumnIndex("province_prefix")));
					}
					// The -1 markers are set only when a cursor came back with zero rows; if db or
					// cursor is null, the object is returned with whatever values its constructor
					// gave it.
					if(cursor.getCount() == 0){
						queryCityInfo.setCarCodeLen(-1);
						queryCityInfo.setCarEngineLen(-1);
					}
					cursor.close();
				}
				db.close();
			}
			return queryCityInfo;
        }
	}


	@Override
	public ArrayList<EngineFrameQueryInfo> queryByClause(
			String selection, String[] selectArgs) {
		synchronized (mLock) {
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			// Never null: it stays empty when db is null or no rows match.
			ArrayList<EngineFrameQueryInfo> list = new ArrayList<EngineFrameQuerySetSubstance.EngineFrameQueryInfo>();
			if (db != null) {
				// selection and selectArgs go straight to SQLite: a null selection returns every
				// row, and each ? in selection needs one entry in selectArgs.
				Cursor cursor = db.query("engine_frame_query", null, selection,
						selectArgs, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// A new outer EngineFrameQuerySetSubstance is made per row because the
						// inner EngineFrameQueryInfo can only be constructed through an enclosing
						// instance.
						EngineFrameQuerySetSubstance substance = new EngineFrameQuerySetSubstance();
						EngineFrameQueryInfo queryCityInfo = substance.new EngineFrameQueryInfo();
						queryCityInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						queryCityInfo.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
						queryCityInfo.setCityAllName(cursor.getString(cursor.getColumnIndex("city_all_name")));
						queryCityInfo.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
						queryCityInfo.setCarNumberPrefix(cursor.getString(cursor.getColumnIndex("car_num_prefix")));
						queryCityInfo.setCarCodeLen(cursor.getInt(cursor.getColumnIndex("car_code_len")));
						queryCityInfo.setCarEngineLen(cursor.getInt(cursor.getColumnIndex("car_engine_len")));
						queryCityInfo.setCarOwnerLen(cursor.getInt(cursor.getColumnIndex("car_owner_len")));
						queryCityInfo.setProxyEnable(cursor.getInt(cursor.getColumnIndex("proxy_enable")));
						queryCityInfo.setProvinceId(cursor.getInt(cursor.getColumnIndex("province_id")));
						queryCityInfo.setProvinceName(cursor.getString(cursor.getColumnIndex("province_name")));
						queryCityInfo.setProvincePrefix(cursor.getString(cursor.getColumnIndex("province_prefix")));
						list.add(queryCityInfo);
					}
					cursor.close();
				}
				db.close();
			}
			return list;
        }
	}
	
	/**
	 * Copies every column except _id, so SQLite's autoincrement assigns the key on insert.
	 */
	private ContentValues buildContentValues(EngineFrameQueryInfo substance) {
		ContentValues cv = new ContentValues();
		cv.put("city_id", substance.getCityId());
		cv.put("city_all_name", substance.getCityAllName());
		cv.put("city_name", substance.getCityName());
		cv.put("car_num_prefix", substance.getCarNumberPrefix());
		cv.put("car_code_len", substance.getCarCodeLen());
		cv.put("car_engine_len", substance.getCarEngineLen());
		cv.put("car_owner_len", substance.getCarOwnerLen());
		cv.put("proxy_enable", substance.getProxyEnable());
		cv.put("province_id", substance.getProvinceId());
		cv.put("province_name", substance.getProvinceName());
		cv.put("province_prefix", substance.getProvincePrefix());
		return cv;
	}
}
