/*
 * Supplies a base DAO in which every DbInterface method does nothing: inserts do nothing, deletes
 * and updates report 0 rows, and queries return null, so a subclass overrides only what its table
 * supports. Each instance takes the shared KcDbHelper from getInstance() when it is constructed
 * and reaches the database through getDbHelper(). checkTableExists is the one method here that
 * actually runs SQL.
 */
package com.dorrorel.kc.db.dao.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorel.kc.db.KcDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SimpleDbController<T> implements DbInterface<T> {

    /**
     * Column-type and separator fragments that subclasses can use when building CREATE TABLE
     * strings.
     */
    public static final String COMMA_SEP = ",";
    public static final String INTEGER_TYPE = "INTEGER";
    public static final String LONG_TYPE = "LONG";
    public static final String TEXT_TYPE = "TEXT";
    public static final String PRIMARY_KEY = "primary key";

    public KcDbHelper getDbHelper() {
        return mDbHelper;
    }

    private KcDbHelper mDbHelper;

    public SimpleDbController() {
        mDbHelper = KcDbHelper.getInstance();
    }

    
    @Override
    public void insert(T object) {
    	
    }

    @Override
    public long insert(long id,T object) {
    	return 0;
    }

    @Override
    public void insert(ArrayList<T> list) {

    }

    @Override
	public void insert(HashMap<Long, T> map) {
		
	}
    
    @Override
    public int delete(String column_Name, String[] column_Value) {
        return 0;
    }
    
    @Override
	public int delete(T object) {
    	return 0;
	}
    
    @Override
    public void deleteAll(){
    	// A null selection and null args mean no WHERE filter. The table is cleared only once a
    	// subclass overrides delete(String, String[]), since the base version returns 0 without
    	// touching the database.
    	delete(null,null);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return 0;
    }
    
    @Override
    public int update(T object) {
        return 0;
    }

    @Override
    public T queryById(long id) {
        return null;
    }

    @Override
    public ArrayList<T> queryByClause(String column_Name, String[] column_Value) {
        return null;
    }

    @Override
    public ArrayList<T> queryByClause(String column_Name, String[] column_Value, String group_ID, String having,
            String order, String limit) {
        return null;
    }

    @Override
    public ArrayList<T> queryByClause(String[] tables, String column_Name, String[] column_Value, String group_ID,
            String having, String order, String limit) {
        return null;
    }

    @Override
	public HashMap<Long, T> queryMapByClause(String column_Name,
			String[] column_Value) {
		return null;
	}

	@Override
	public HashMap<Long, T> queryMapByClause(String column_Name,
			String[] column_Value, String group_ID, String having, String order,
			String limit) {
		return null;
	}

	public HashMap<Long, T> queryMapByClause(String[] tables,
			String column_Name, String[] column_Value, String group_ID,
			String having, String order, String limit) {
		return null;
	}
    
    /**
     * 表存在且至少有一行数据时返回true
     */
    public boolean checkTableExists(String tableName) {
    	// The result needs two checks: the table must appear in sqlite_master and its row count
    	// must be above zero. For example, an existing empty table gives false.
    	boolean isTableExists = false;
    	SQLiteDatabase database = getDbHelper().getReadableDatabase();
    	 try {
				if(tableName != null){
					String sql_tab = "select count(*) from sqlite_master where type ='table' and name = ?";
					// The name is trimmed for this lookup and passed as a bound argument, so
					// sqlite_master is matched on the exact name.
					Cursor cursor = database.rawQuery(sql_tab, new String[] { tableName.trim() });
					if(cursor.moveToNext()){
						int count = cursor.getInt(0);
						if(count > 0){
							isTableExists = true;
						}
					}
					
					cursor.close();
					// Table names cannot be bound, so the name is quoted as an SQL identifier with
					// embedded double quotes doubled; for example, a"b becomes "a""b".
					String sql_count = "select count(*) from \"" + tableName.replace("\"", "\"\"") + "\"";
					cursor = database.rawQuery(sql_count, null);
					if(cursor.moveToNext()){
						int count = cursor.getInt(0);
						if(isTableExists && count > 0){
							isTableExists = true;
						}else{
							isTableExists = false;
						}
					}
					cursor.close();
					
				}
			} catch (Exception e) {
				// A missing table makes the count query throw. The exception is swallowed and the
				// flag keeps the false value set by the sqlite_master check.
				e.printStackTrace();
			}
			return isTableExists;
	}
    
}
