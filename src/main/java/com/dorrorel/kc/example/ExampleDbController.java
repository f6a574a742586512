/*
 * Maps ImageSubstance objects to rows of the "imges" SQLite table and back, implementing the
 * insert, delete, update and query operations of SimpleDbController. Each operation takes a
 * database from getDbHelper(), does its work and closes it before returning, so no connection is
 * kept between calls. The single-object delete and update build an "_id=?" clause from the
 * object's id and pass it to the clause-based overloads. buildContentValues writes the columns
 * _id, title, url and height, and queryByClause reads the same four columns back.
 */
package com.dorrorel.kc.example;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorel.kc.db.Contract;
import com.dorrorel.kc.db.dao.basic.SimpleDbController;

import java.util.ArrayList;

public class ExampleDbController extends SimpleDbController<ImageSubstance> {

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 if the insert fails; it also
	 * stays -1 when no database is obtained.
	 */
	@Override
	public long insert(long id, ImageSubstance value) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		ContentValues contentValues = buildContentValues(value);
		long newRowId = -1;
		if (db!=null) {
			newRowId = db.insert("imges", Contract.Example.COLUMN_NAME_NULLABLE, contentValues);
			db.close();
		}
		return newRowId;
	}

	@Override
	public void insert(ArrayList<ImageSubstance> values) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		if (db!=null) {
			// Rows are inserted one at a time on the same open database, which is closed only
			// after the whole list is written.
			for (ImageSubstance imageSubstance : values) {
				ContentValues contentValues = buildContentValues(imageSubstance);
				db.insert("imges", Contract.Example.COLUMN_NAME_NULLABLE, contentValues);
			}
			db.close();
		}
	}

	/**
	 * Returns the number of rows removed, or 0 when no database is obtained; a null whereClause
	 * makes SQLiteDatabase delete every row.
	 */
	@Override
	public int delete(String whereClause, String[] whereArgs) {
		int rowNum = 0;
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		if (db!=null) {
			rowNum = db.delete("imges", whereClause, whereArgs);
			db.close();
		}
		return rowNum;
	}

	@Override
	public int delete(ImageSubstance value) {
		String whereClause = "_id=?";
		// An id of 42 becomes whereArgs {"42"}, which is bound to the "?" in "_id=?".
		String[] whereArgs = new String[] {String.valueOf(value.getId())};
		return delete(whereClause, whereArgs);
	}

	@Override
	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		int rowNum = 0;
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		if (db!=null) {
			rowNum = db.update("imges", values, whereClause, whereArgs);
			db.close();
		}
		return rowNum;
	}

	@Override
	public int update(ImageSubstance value) {
		// All four columns are rewritten, including _id, which is set to the value it is matched
		// on.
		ContentValues contentValues = buildContentValues(value);
		String whereClause = "_id=?";
		String[] whereArgs = new String[] {String.valueOf(value.getId())};
		return update(contentValues, whereClause, whereArgs);
	}

	/**
	 * columns must be null or include _id, title, url and height, because each row reads those
	 * four columns by name.
	 */
	@Override
	public ArrayList<ImageSubstance> queryByClause(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		ArrayList<ImageSubstance> imageSubstances = new ArrayList<ImageSubstance>();
		if (db!=null) {
			Cursor cursor = db.query("imges", columns, selection, 
					selectionArgs, groupBy, having, orderBy, limit);
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String imageUrl = cursor.getString(cursor.getColumnIndex("url"));
					int height = cursor.getInt(cursor.getColumnIndex("height"));
					ImageSubstance imageSubstance = new ImageSubstance();
					imageSubstance.setId(id);
					imageSubstance.setTitle(title);
					// The url and height columns fill the large-image fields; the small image URL
					// and height are not stored in this table.
					imageSubstance.setLargeImageUrl(imageUrl);
					imageSubstance.setLargeHeight(height);
					imageSubstances.add(imageSubstance);
				}
				cursor.close();
			}
			db.close();
		}
		return imageSubstances;
	}
	
	/**
	 * 创建ContentValues
	 * @param data 数据对象
	 * @return ContentValues
	 */
	private ContentValues buildContentValues(
			ImageSubstance data) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", data.getId());
		contentValues.put("title", data.getTitle());
		contentValues.put("url", data.getLargeImageUrl());
		contentValues.put("height", data.getLargeHeight());
		return contentValues;
	}
	
}
