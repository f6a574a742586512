package com.dorrorel.kc.db.dao.basic;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access contract for one stored type T. The query methods take a column clause, its bound
 * values and optional group, having, order and limit parts, and return either a list or a map
 * keyed by row id.
 */
public interface DbInterface<T> {
    /**
     * Sort direction keywords for the order argument of the query methods, written in lowercase to
     * be appended after a column name.
     */
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";

    /**
     * 插入数据
     * 
     * @param object
     */
    public void insert(T object);

    /**
     * 输入多个数据,key在HashMap中标记数据ID号
     * 
     * @param map
     */
    public void insert(HashMap<Long,T> map);

    /**
     * 对于没有数据可以提供唯一键的表,可以使用ArrayList插入多个数据
     * 
     * @param list
     */
    public void insert(ArrayList<T> list);

    /**
     * 插入数据（INT型主键）
     * @param id
     * @param object
     * 
     * @return
     */
    public long insert(long id,T object);
    
    /**
     * 通过ID获取数据
     * 
     * @param id
     * @return
     */
    public T queryById(long id);

    /**
     * 数据库查询数据
     * @param column_Name
     * @param column_Value
     * @param group_ID
     * @param having
     * @param order
     * @param limit
     * @return
     */
    public HashMap<Long,T> queryMapByClause(String column_Name, String[] column_Value, String group_ID, String having,
            String order, String limit);

    /**
     * 数据库查询数据
     * @param column_Name
     * @param column_Value
     * @param group_ID
     * @param having
     * @param order
     * @param limit
     * @return
     */
    public ArrayList<T> queryByClause(String column_Name, String[] column_Value, String group_ID, String having,
            String order, String limit);

    /**
     * 数据库查询数据
     * @param tables
     * @param column_Name
     * @param column_Value
     * @param group_ID
     * @param having
     * @param order
     * @param limit
     * @return
     */
    public ArrayList<T> queryByClause(String[] tables, String column_Name, String[] column_Value, String group_ID,
            String having, String order, String limit);

    /**
     * 数据库查询数据
     * @param column_Name
     * @param column_Value
     * @return
     */
    public HashMap<Long,T> queryMapByClause(String column_Name, String[] column_Value);

    /**
     * 数据库查询数据
     * @param column_Name
     * @param column_Value
     * @return
     */
    public ArrayList<T> queryByClause(String column_Name, String[] column_Value);

    /**
     * 更新单条数据
     * @param object
     * @return
     */
    public int update(T object);

    /**
     * 更新数据库
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int update(ContentValues values, String whereClause, String[] whereArgs);

    /**
     * 按照条件删除数据库数据
     * @param column_Name
     * @param column_Value
     * @return
     */
    public int delete(String column_Name, String[] column_Value);

    /**
     * 删除对应的数据
     * @param object
     * @return
     */
    public int delete(T object);

    /**
     * 删除数据库表中所有数据
     */
    public void deleteAll();
}
