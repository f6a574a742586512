/*
 * Persists a three-level province, city and area hierarchy into the provinces, cities and areas
 * tables and reads it back one level at a time. insert walks the nested maps inside one
 * transaction, writing each city's areas before the city and each province's cities before the
 * province; foreign_id on a child row holds its parent's _id. queryAllProvinces, queryCities and
 * queryAreas each rebuild one level, the latter two filtered by that foreign_id, and the queryById
 * overloads refill a given object from its table by _id. The bulk insert and every read hold the
 * static mLock, and each of them opens and closes its own database handle.
 */
package com.dorrorel.kc.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.AreaSetSubstance;
import com.dorrorel.kc.bean.AreaSubstance;
import com.dorrorel.kc.bean.CitySetSubstance;
import com.dorrorel.kc.bean.CitySubstance;
import com.dorrorel.kc.bean.ProvinceSetSubstance;
import com.dorrorel.kc.bean.ProvinceSubstance;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.db.Contract;
import com.dorrorel.kc.db.dao.basic.SimpleDbController;
import com.dorrorel.kc.utils.Logger;
import com.dorrorel.kc.utils.preferences.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

public class AreaDbController extends SimpleDbController<ProvinceSetSubstance>{
    /**
     * Static lock, so the read methods and the insert path of every instance are serialized
     * against each other.
     */
    private static final Object mLock = new Object();
    /**
     * The provinces table has no foreign_id column, which matches buildContentValues leaving that
     * column out when the parent id is 0.
     */
    public static final String SQL_CREATE_TABLE_PROVINCE = 
    		"create table provinces(_id INTEGER primary key,name TEXT)";

    public static final String SQL_CREATE_TABLE_CITY =
    		"create table cities(_id INTEGER primary key,name TEXT TEXT,foreign_id INTEGER)";

    
    public static final String SQL_CREATE_TABLE_AREA =
    		"create table areas(_id INTEGER primary key,name TEXT ,foreign_id INTEGER)";
    
    /**
     * The drop statements use if exists, so they succeed whether or not the tables were ever
     * created.
     */
    public static final String SQL_DROP_TABLE_PROVINCE = "drop table if exists provinces";
    public static final String SQL_DROP_TABLE_CITY = "drop table if exists cities";
    public static final String SQL_DROP_TABLE_AREA = "drop table if exists areas";
    

    @Override
    public void insert(ProvinceSetSubstance object) {
        synchronized (mLock) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        LinkedHashMap<String, ProvinceSubstance> provinceMap = object.getProvinceMap();
		Set<Entry<String, ProvinceSubstance>> provinceEntry = provinceMap.entrySet();
		Iterator<Entry<String, ProvinceSubstance>> entryIterator = provinceEntry
				.iterator();
		if(db != null)
        {
        	// All rows go in one transaction. endTransaction in the finally block commits only if
        	// setTransactionSuccessful was reached, so an exception partway through rolls back
        	// every row inserted so far.
        	db.beginTransaction();
        	try {
            	while(entryIterator.hasNext()){
    				Entry<String, ProvinceSubstance> provinceSubstance = entryIterator.next();
    				ProvinceSubstance value = provinceSubstance.getValue();
    				insertProvince(value, db);
    			}
    			db.setTransactionSuccessful();
    			// The provinces table is flagged as created only after the whole walk has
    			// succeeded; an exception skips this line.
    			DatabaseUtils.setTableCreated(KCApplication.getContext(),
						"provinces");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("Database","table " + "provinces" + "创建时插入数据失败!" +e.toString());
			}finally {
	            db.endTransaction();
			}
        	db.close();
        }
        }
		// The base class insert does nothing, so this call adds no work.
		super.insert(object);
    }
    
    /**
     * Writes the province's cities, and through insertCity their areas, before the province row
     * itself. The caller owns db and its transaction, and a null province is skipped.
     */
    public void insertProvince(ProvinceSubstance provinceSub, SQLiteDatabase db){
    	if(provinceSub !=null){
    		CitySetSubstance citySetSubstance = provinceSub.getCitySetSubstance();
    		if(citySetSubstance != null){
    			LinkedHashMap<String,CitySubstance> cityMap = citySetSubstance.getCityMap();
				Set<Entry<String, CitySubstance>> cityEntry = cityMap.entrySet();
				for(Entry<String , CitySubstance> citySubstance:cityEntry){
					CitySubstance value = citySubstance.getValue();
					insertCity(value, db, provinceSub.getId());
				}
    		}
    		// Passing 0 as the foreign id keeps foreign_id out of the province row.
    		ContentValues values = buildContentValues(provinceSub.getId(),provinceSub.getName(),0);
			// SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so a rejected
			// row such as a duplicate _id does not abort the transaction.
			db.insert("provinces", Contract.Areas.COLUMN_NAME_NULLABLE,values);

    	}
    }
    
	/**
	 * id is the parent province's _id and is stored as foreign_id on the city row. The city's
	 * areas are inserted first, using the city's own _id as their foreign id.
	 */
	public void insertCity(CitySubstance citySubstance, SQLiteDatabase db,long id) {
		if (citySubstance != null) {
			AreaSetSubstance areaSetSubstance = citySubstance.getAreaSet();
			if (areaSetSubstance != null) {
				ArrayList<AreaSubstance> areas = areaSetSubstance.getAreas();
				// The loop condition treats a null area list as empty.
				for (int i = 0; areas != null && i < areas.size(); i++) {
					AreaSubstance areaSubstance = areas.get(i);
					insertArea(areaSubstance, db, citySubstance.getId());
				}
			}
			ContentValues values = buildContentValues(citySubstance.getId(),citySubstance.getName(), id);
			db.insert("cities", Contract.Areas.COLUMN_NAME_NULLABLE,values);
		}
	}

	public void insertArea(AreaSubstance areaSubstance, SQLiteDatabase db,long id) {
		if (areaSubstance != null) {
			ContentValues values = buildContentValues(areaSubstance.getId(),areaSubstance.getName(), id);
			db.insert("areas",
					Contract.Areas.COLUMN_NAME_NULLABLE, values);
		}
	}
    
    /**
     * Provinces are keyed by name in cursor order, and a repeated name replaces the earlier value
     * but keeps the earlier position in the LinkedHashMap. If the database or cursor is null, the
     * argument is returned as given, which may be null.
     */
    public ProvinceSetSubstance queryAllProvinces(ProvinceSetSubstance provinceSetSubstance){
    	synchronized (mLock) {
			SQLiteDatabase database = getDbHelper().getReadableDatabase();
			String[] columnNames = {"_id",
					"name" };
			String selection = null;
			String[] selectionArgs = null;
			if (database != null) {
				Cursor cursor = database.query(
						"provinces", columnNames,
						selection, selectionArgs, null, null, null);
				if (cursor != null) {
					LinkedHashMap<String, ProvinceSubstance> provinceMap = new LinkedHashMap<String, ProvinceSubstance>();
					while (cursor.moveToNext()) {
						long id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						String provinceName = cursor
								.getString(cursor
										.getColumnIndex("name"));
						ProvinceSubstance provinceSubstance = new ProvinceSubstance();
						provinceSubstance.setId(id);
						provinceSubstance.setName(provinceName);
						provinceMap.put(provinceName, provinceSubstance);
					}
					if (provinceSetSubstance == null) {
						provinceSetSubstance = new ProvinceSetSubstance();
					}
					provinceSetSubstance.setProvinceMap(provinceMap);
					cursor.close();
				}
				database.close();
			}
			return provinceSetSubstance;
		}
    }

	/**
	 * Unlike queryAllProvinces, a null argument is replaced first, so the result is never null. A
	 * province with no cities yields an empty map.
	 */
	public CitySetSubstance queryCities(CitySetSubstance citySetSubstance,
			long provinceId) {
		synchronized (mLock) {
			if (citySetSubstance == null) {
				citySetSubstance = new CitySetSubstance();
			}
			String[] columnNames = { "_id",
					"name" };
			String selection = "foreign_id = ?";
			// A city inserted with parent id 0 has no foreign_id, so it matches no provinceId
			// here.
			String[] selectionArgs = { String.valueOf(provinceId) };
			SQLiteDatabase database = getDbHelper().getReadableDatabase();
			if (database != null) {
				Cursor cursor = database.query("cities",
						columnNames, selection, selectionArgs, null, null,
						null, null);
				if (cursor != null) {
					LinkedHashMap<String, CitySubstance> cityMap = new LinkedHashMap<String, CitySubstance>();
					while (cursor.moveToNext()) {
						long id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						String cityName = cursor
								.getString(cursor
										.getColumnIndex("name"));
						CitySubstance citySubstance = new CitySubstance();
						citySubstance.setId(id);
						citySubstance.setName(cityName);
						cityMap.put(cityName, citySubstance);
					}
					citySetSubstance.setCityMap(cityMap);
					cursor.close();
				}
				database.close();
			}
			return citySetSubstance;
		}
	}

	public AreaSetSubstance queryAreas(AreaSetSubstance areaSetSubstance,
			long cityId) {
		synchronized (mLock) {
			if (areaSetSubstance == null) {
				areaSetSubstance = new AreaSetSubstance();
			}
			String[] columnNames = { "_id",
					"name" };
			String selection = "foreign_id = ?";
			String[] selectionArgs = { String.valueOf(cityId) };
			SQLiteDatabase database = getDbHelper().getReadableDatabase();
			if (database != null) {
				Cursor cursor = database.query("areas",
						columnNames, selection, selectionArgs, null, null,
						null, null);
				if (cursor != null) {
					// Areas are kept in a list, so duplicate names survive here, unlike the
					// name-keyed maps used for provinces and cities.
					ArrayList<AreaSubstance> areas = new ArrayList<AreaSubstance>();
					while (cursor.moveToNext()) {
						long id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						String areaName = cursor
								.getString(cursor
										.getColumnIndex("name"));

						AreaSubstance areaSubstance = new AreaSubstance();
						areaSubstance.setId(id);
						areaSubstance.setName(areaName);
						areas.add(areaSubstance);
					}
					areaSetSubstance.setAreas(areas);
					cursor.close();
				}
				database.close();
			}
			return areaSetSubstance;
		}
	}
	
	/**
	 * The cast back is sound because the private queryById returns the same object that was passed
	 * in.
	 */
	public ProvinceSubstance queryById(ProvinceSubstance provinceSubstance) {
		return (ProvinceSubstance) queryById(provinceSubstance,
				"provinces");
	}
	
	public CitySubstance queryById(CitySubstance citySubstance) {
		return (CitySubstance) queryById(citySubstance,
				"cities");
	}
	
	public AreaSubstance queryById(AreaSubstance areaSubstance) {
		return (AreaSubstance) queryById(areaSubstance,
				"areas");
	}

    /**
     * Looks up a row by the object's getIdStr() and copies _id and name into that same object.
     * Because _id is the primary key, at most one row matches; with no match the object comes back
     * unchanged. A null argument returns null before any database access.
     */
    private SimpleSubstance queryById(SimpleSubstance simpleSubstance,String tableName) {
        synchronized (mLock) {
            if (simpleSubstance == null) {
                return null;
            }
            SQLiteDatabase database = getDbHelper().getReadableDatabase();
            String id = simpleSubstance.getIdStr();
            String selection = "_id=?";
            String[] selectionArgs = { id };
            if (database != null) {
                // Null columns selects every column of the table, but only _id and name are read.
                Cursor cursor = database.query(tableName, null, selection,
                        selectionArgs, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int _id = cursor.getInt(cursor
                                .getColumnIndex("_id"));
                        String name = cursor
                                .getString(cursor
                                        .getColumnIndex("name"));
                        simpleSubstance.setId(_id);
                        simpleSubstance.setName(name);
                    }
                    cursor.close();
                }
                database.close();
            }
            return simpleSubstance;
        }
    }
    
    /**
     * foreign_id is put only for a nonzero parent id. For example, buildContentValues(5, name, 0)
     * yields just _id and name, which is what the provinces table needs.
     */
    private ContentValues buildContentValues(long _id,String value,long foreignId) {
    	ContentValues values = new ContentValues();
    	values.put("_id", _id);
    	values.put("name", value);
    	if(foreignId!=0){
    		values.put("foreign_id", foreignId);
    	}
		return values;
	}
}
