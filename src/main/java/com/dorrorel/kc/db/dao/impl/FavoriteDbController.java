/*
 * Persists favorites (id, ptype, image URL) in the favorite SQLite table and reads them back as a
 * HashMap keyed by id. The single, list and map insert paths all end in db.insert, using rows
 * built by buildContentValues. The list and map forms, and deleteAndInsert, write inside one
 * transaction through insertForEach. All reads go through the seven-argument queryMapByClause, and
 * both deletes go through delete(selection, args). Each method that touches the database opens a
 * handle from getDbHelper and closes it before returning.
 */
package com.dorrorel.kc.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorel.kc.bean.FavoriteSetSubstance.FavoriteSubstance;
import com.dorrorel.kc.db.Contract;
import com.dorrorel.kc.db.dao.basic.SimpleDbController;
import com.dorrorel.kc.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Favorites keyed by their own _id. These methods share one lock, so concurrent callers do not
 * close each other's database handle.
 */
public class FavoriteDbController extends SimpleDbController<
         FavoriteSubstance>{
    public static final String TAG=FavoriteDbController.class.getSimpleName();
    private static final Object LOCK=new Object();
	
	/**
	 * The key has no autoincrement and buildContentValues always writes it, so inserting an id
	 * that already exists breaks the primary key and db.insert returns -1 for that row.
	 */
	public static final String SQL_CREATE_FAVORITE_TABLE="create table "
										+"favorite("
										+"_id INTEGER primary key,"
										+"ptype INTEGER,"
										+"image_url TEXT)";
	@Override
	public void insert(FavoriteSubstance value) {
		synchronized (LOCK) {
		SQLiteDatabase db=getDbHelper().getWritableDatabase();
		ContentValues cv=buildContentValues(value);
		if (db!=null) {
			db.insert("favorite", 
					Contract.Favorite.COLUMN_NAME_NULLABLE, cv);
			db.close();
		}
		}
	}

	@Override
	public void insert(ArrayList<FavoriteSubstance> list) {
		synchronized (LOCK) {
		SQLiteDatabase db=getDbHelper().getWritableDatabase();
        if (db!=null) {
        	// An exception skips setTransactionSuccessful, so endTransaction discards every row of
        	// the list inserted so far.
        	db.beginTransaction();
        	try {
        		insertForEach(list, db);
        		db.setTransactionSuccessful();
        	} catch (Exception e) {
        		e.printStackTrace();
				Logger.i(TAG, "数据库批量插入失败!"+e);
        	}
        	finally{
        		db.endTransaction();
        		db.close();
        	}
        }
		}
	}
	
	private void insertForEach(ArrayList<FavoriteSubstance> list, SQLiteDatabase db){
		ContentValues cv;
		for(FavoriteSubstance substance : list){
			cv = buildContentValues(substance);
			db.insert("favorite",
					Contract.Favorite.COLUMN_NAME_NULLABLE, cv);
		}
	}
	

	@Override
	public void insert(HashMap<Long, FavoriteSubstance> maps) {
		// Takes no lock itself, because insert(list) acquires it. Null values are dropped and the
		// map keys are ignored, since each row's key comes from the value's getId.
		Set<Entry<Long, FavoriteSubstance>> entrys = maps.entrySet();
		Iterator<Entry<Long, FavoriteSubstance>> iterator = entrys.iterator();
		ArrayList<FavoriteSubstance> list = new ArrayList<FavoriteSubstance>();
		while (iterator.hasNext()) {
			Entry<Long, FavoriteSubstance> entry = iterator.next();
			FavoriteSubstance value = entry.getValue();
			if (value!=null) {
				list.add(value);
			}
		}
		insert(list);
	}
	
	/**
	 * 删除旧数据，插入新数据
	 * @param maps
	 */
	public void deleteAndInsert(HashMap<Long, FavoriteSubstance> maps) {
		synchronized (LOCK) {
		SQLiteDatabase db=getDbHelper().getWritableDatabase();
        if (db!=null) {
        	db.beginTransaction();
        	try {
        		// Clearing the table inside the transaction ties it to the inserts: a thrown
        		// exception rolls back this delete too, so the previous favorites survive.
        		db.delete("favorite", null, null);
        		Set<Entry<Long, FavoriteSubstance>> entrys = maps.entrySet();
        		Iterator<Entry<Long, FavoriteSubstance>> iterator = entrys.iterator();
        		ArrayList<FavoriteSubstance> list = new ArrayList<FavoriteSubstance>();
        		while (iterator.hasNext()) {
        			Entry<Long, FavoriteSubstance> entry = iterator.next();
        			FavoriteSubstance value = entry.getValue();
        			if (value!=null) {
						list.add(value);
					}
        		}
        		insertForEach(list, db);
        		db.setTransactionSuccessful();
        	} catch (Exception e) {
        		e.printStackTrace();
				Logger.i(TAG, "数据库批量插入失败!"+e);
        	}
        	finally{
        		db.endTransaction();
        		db.close();
        	}
        }
		}
	}

	@Override
	public int delete(String selection, String[] selectArgs) {
		// Stays 0 when db is null, which callers see as no rows deleted.
		int rowNum=0;
		synchronized (LOCK) {
		SQLiteDatabase db=getDbHelper().getWritableDatabase();
		if (db!=null) {
			// Returns the number of rows removed; a null selection removes every row.
			rowNum=db.delete("favorite",selection,selectArgs);
			db.close();
		}
		}
		return rowNum;
	}

	@Override
	public int delete(FavoriteSubstance value) {
		// Matches on the id alone, so the value's other fields do not affect which row is deleted.
		String selection="_id=?";
		String[] selectArgs=new String[]{
				String.valueOf(value.getId())
		};
		return delete(selection, selectArgs);
	}

	@Override
	public FavoriteSubstance queryById(long id) {
		String selection="_id=?";
		String[] selectArgs=new String[]{
				String.valueOf(id)
		};
		HashMap<Long, FavoriteSubstance> maps=queryMapByClause(null, selection, 
				selectArgs, null, null,null, null);
		// get(id) autoboxes the long to a Long, matching the keys stored by queryMapByClause, and
		// yields null when no row has this id.
		return maps!=null ? maps.get(id):null;
	}


	@Override
	public HashMap<Long, FavoriteSubstance> queryMapByClause(String selection,
			String[] selectArgs) {
		return queryMapByClause(null, selection, selectArgs, null, null,null, null);
	}

	@Override
	public HashMap<Long, FavoriteSubstance> queryMapByClause(String selection,
			String[] selectArgs, String groupBy, String having, String orderBy,
			String limit) {
		return queryMapByClause(null, selection, selectArgs, groupBy, having, 
				orderBy, limit);
	}

	/**
	 * Each row is read by the names _id, ptype and image_url, so a colums projection must include
	 * all three, or getColumnIndex returns -1 for the missing one.
	 */
	@Override
	public HashMap<Long, FavoriteSubstance> queryMapByClause(String[] colums,
			String selection, String[] selectArgs, String groupBy,
			String having, String orderBy, String limit) {
		synchronized (LOCK) {
		SQLiteDatabase db=getDbHelper().getReadableDatabase();
		HashMap<Long, FavoriteSubstance> maps=new HashMap<Long, FavoriteSubstance>();
		if (db!=null) {
			Cursor cursor=db.query("favorite",colums,selection,
					selectArgs,groupBy,having,orderBy,limit);
			if (cursor!=null) {
				while(cursor.moveToNext()){
					long id=cursor.getLong(cursor.getColumnIndex(
							"_id"));
					int pType=cursor.getInt(cursor.getColumnIndex(
							"ptype"));
					String imageUrl=cursor.getString(cursor.getColumnIndex(
							"image_url"));
					
					FavoriteSubstance substance=new FavoriteSubstance();
					substance.setId(id);
					substance.setpType(pType);
					substance.setImageUrl(imageUrl);
					
					// _id is the table's primary key, so each row gets its own map entry.
					maps.put(id, substance);
				}
				cursor.close();
			}
			db.close();
		}
		return maps;
		}
	}

	private ContentValues buildContentValues(FavoriteSubstance value){
		ContentValues cv=new ContentValues();
		// Every column is written from value, so the stored row mirrors it; a null image URL is
		// stored as NULL.
		cv.put("_id",value.getId());
		cv.put("ptype",value.getpType());
		cv.put("image_url", value.getImageUrl());
		return cv;
	}

}
