/*
 * Stores and reads vehicle records in the carport SQLite table. Each CarPortInfo bean maps to one
 * row through buildContentValues on the way in and getCarPortInfo on the way out. Every public
 * operation opens its own database from getDbHelper and closes it before returning, so no
 * connection is held between calls. Updating or deleting a record through the bean-based methods
 * also prunes the post_draft table via DraftDbController: a draft survives only while some carport
 * row's series_club_id equals the draft's _id as text, and a pruned draft's image file is deleted
 * too. queryClubs gathers the clubs named by stored records into a caller-supplied set.
 */
package com.dorrorel.kc.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.ClubSetSubstance;
import com.dorrorel.kc.bean.DraftSubstance;
import com.dorrorel.kc.db.Contract;
import com.dorrorel.kc.db.dao.basic.SimpleDbController;

import java.io.File;
import java.util.ArrayList;

/**
 * 车位操作类
 */

public class CarPortDbController extends SimpleDbController<CarPortSet.CarPortInfo> {

    public static final String TAG = CarPortDbController.class.getSimpleName();

    /*****
     * 创建车位表
     *****/
    public static final String SQL_CREATE_TABLE_CARPORT = "create table carport("
            + "_id INTEGER primary key autoincrement,"
            + "car_id INTEGER,"
            + "car_name TEXT,"
            + "car_price INTEGER,"
            + "series_id INTEGER,"
            + "series_name TEXT,"
            + "series_image TEXT,"
            + "city_id INTEGER,"
            + "city_name TEXT,"
            + "city_abr TEXT,"
            + "car_num TEXT,"
            + "engine_num TEXT,"
            + "frame_num TEXT,"
            + "total_paid INTEGER,"
            + "total_mark INTEGER,"
            + "insurance_date TEXT,"
            + "insurance_total TEXT,"
            + "insurance_company TEXT,"
            + "insurance_tel TEXT,"
            + "car_chair_num INTEGER,"
            + "car_country INTEGER,"
            + "insurance_select_state TEXT,"
            + "car_people_num INTEGER,"
            + "car_duty_level INTEGER,"
            + "car_scratch_level INTEGER,"
            + "series_club_id TEXT,"
            + "is_car_with_price INTEGER,"
            + "city_id_for_query INTEGER,"
            + "province_id_for_query INTEGER,"
            + "series_club_name TEXT,"
            + "illegal_query_time INTEGER,"
            + "engine_num_len INTEGER,"
            + "frame_num_len INTEGER,"
            + "series_image_local TEXT,"
            + "illegal_status INTEGER,"
            + "bought_date" +   " TEXT)";

    /**
     * Adds bought_date to a carport table that lacks it; the create statement above already has
     * the column, and SQLite rejects adding a column that already exists with a duplicate column
     * error. Contract.BasicColumns.COLUMN_NAME_NULLABLE is appended as-is after the column type.
     */
    public static final String SQL_ALTER_TABLE_ADD_COLUMN_BOUGHT_DATE =
                "alter table carport add column bought_date TEXT "
                        + Contract.BasicColumns.COLUMN_NAME_NULLABLE;

    @Override
    public void insert(CarPortSet.CarPortInfo value) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            // buildContentValues never puts _id, so SQLite's autoincrement assigns the new row's
            // key; the row id returned by insert is discarded and not written back to the bean.
            ContentValues values = buildContentValues(value);
            // The second argument is the nullColumnHack that lets SQLite insert a row from empty
            // values; here values always hold every data column.
            db.insert("carport",
                    Contract.BasicColumns.COLUMN_NAME_NULLABLE, values);
            db.close();
        }
    }

    @Override
    public int update(CarPortSet.CarPortInfo value) {
        // Every data column is overwritten, nulls included, so the bean must carry the full record
        // rather than only the changed fields.
        ContentValues values = buildContentValues(value);
        String whereClause = "_id" + "=?";
        String[] whereArgs = new String[] { String.valueOf(value.getId())};
        // The draft cleanup runs before the row is written, so it compares drafts against the club
        // ids already stored, not against this bean's new series_club_id.
        checkClubsAndDrafts();
        int rowNum = update(values, whereClause, whereArgs);
        return rowNum;
    }

    /**
     * Performs the same row write as update(CarPortInfo) but skips checkClubsAndDrafts, so
     * post_draft rows and draft image files are left untouched.
     */
    public int updateForIllegal(CarPortSet.CarPortInfo value) {
        ContentValues values = buildContentValues(value);
        String whereClause = "_id" + "=?";
        String[] whereArgs = new String[] { String.valueOf(value.getId())};
        int rowNum = update(values, whereClause, whereArgs);
        return rowNum;
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        //更新数据库
        int rowNum = 0;
        // Shared by both bean-based update methods; returns the number of changed rows, or 0 when
        // no writable database is obtained.
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            rowNum = db.update("carport", values, whereClause, whereArgs);
            db.close();
        }
        return rowNum;
    }

    @Override
    public int delete(CarPortSet.CarPortInfo value) {
        String whereClause = "_id" + "=?";
        String[] whereArgs = new String[] { String.valueOf(value.getId())};
        // The row is removed before the draft cleanup, so the deleted record's club no longer
        // keeps a draft alive; for example, if this was the only row with series_club_id "42", the
        // draft with _id 42 and its image are removed.
        int rowNum = delete(whereClause, whereArgs);
        checkClubsAndDrafts();
        return rowNum;
    }

    @Override
    public int delete(String whereClause, String[] whereArgs) {
        //删除数据
        int rowNum = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db != null) {
            rowNum = db.delete("carport", whereClause, whereArgs);
            db.close();
        }
        return rowNum;
    }

    /**
     * 查询数据库是否含有该车位信息，如果有，返回所携带的扩展信息，可以供显示使用，如果没有该车位，返回null;
     * 判断车位是否存在只使用城市简称和车牌，carId未参与查询
     */
    public CarPortSet.CarPortInfo contains(long carId, String cityAbb,
                                                 String carNumber) {
        // Only the first matching row is used; if several rows share the same city abbreviation
        // and plate number, the rest are ignored.
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        CarPortSet.CarPortInfo carPortInfo = null;

        String selection = "city_abr" + " = ? and "
                + "car_num" + " = ?";
        String[] selectionArgs = new String[] {cityAbb, carNumber};

        if(db != null) {
            Cursor cursor = db.query("carport", null, selection,
                    selectionArgs, null, null, null, null);
            if(cursor != null) {
                // On a fresh cursor moveToNext moves to the first row; an empty result leaves
                // carPortInfo null, which is the "not found" answer.
                if(cursor.moveToNext()){
                    carPortInfo = getCarPortInfo(cursor);
                }
                cursor.close();
            }
            db.close();
        }
        return carPortInfo;
    }

    @Override
    public ArrayList<CarPortSet.CarPortInfo> queryByClause(String selection, String[] selectionArgs) {
        // A null selection returns every row; with no orderBy, rows arrive in SQLite's default
        // order, and the list is empty rather than null when nothing matches or no database is
        // obtained.
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        ArrayList<CarPortSet.CarPortInfo> list = new ArrayList<>();

        if(db != null) {
            Cursor cursor = db.query("carport", null, selection,
                    selectionArgs, null, null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()){
                    CarPortSet.CarPortInfo carPortInfo = getCarPortInfo(cursor);
                    list.add(carPortInfo);
                }
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    @SuppressWarnings("ConstantConditions")
    private CarPortSet.CarPortInfo getCarPortInfo(Cursor cursor) {
        long carId = cursor.getLong(
                cursor.getColumnIndex("car_id"));
        String carName = cursor.getString(
                cursor.getColumnIndex("car_name"));
        int carPrice = cursor.getInt(
                cursor.getColumnIndex("car_price"));
        long seriesId = cursor.getLong(
                cursor.getColumnIndex("series_id"));
        String seriesName = cursor.getString(
                cursor.getColumnIndex("series_name"));
        String seriesImage = cursor.getString(
                cursor.getColumnIndex("series_image"));
        int cityId = cursor.getInt(
                cursor.getColumnIndex("city_id"));
        String cityName = cursor.getString(
                cursor.getColumnIndex("city_name"));
        String cityAbr = cursor.getString(
                cursor.getColumnIndex("city_abr"));

        String carNumber = cursor.getString(
                cursor.getColumnIndex("car_num"));
        String engineNumber = cursor.getString(
                cursor.getColumnIndex("engine_num"));
        String frameNumber = cursor.getString(
                cursor.getColumnIndex("frame_num"));
        int totalPaid = cursor.getInt(
                cursor.getColumnIndex("total_paid"));
        int totalMark = cursor.getInt(
                cursor.getColumnIndex("total_mark"));
        String insuranceDate = cursor.getString(
                cursor.getColumnIndex("insurance_date"));
        String insuranceTotalPrice = cursor.getString(
                cursor.getColumnIndex("insurance_total"));
        String insuranceCompay = cursor.getString(
                cursor.getColumnIndex("insurance_company"));
        String insuranceCompanyTel = cursor.getString(
                cursor.getColumnIndex("insurance_tel"));
        // CarPortInfo is an inner class, so a CarPortSet instance is created just to construct it.
        CarPortSet.CarPortInfo carPortInfo = new CarPortSet().new CarPortInfo();
        // _id is copied onto the bean so later update and delete calls can target this exact row.
        carPortInfo.setId(
                cursor.getLong(cursor.getColumnIndex("_id")));
        carPortInfo.setCarId(carId);
        carPortInfo.setCarName(carName);
        carPortInfo.setCarPrice(carPrice);
        carPortInfo.setSeriesId(seriesId);
        carPortInfo.setSeriesName(seriesName);
        carPortInfo.setSeriesImage(seriesImage);
        carPortInfo.setCityId(cityId);
        carPortInfo.setCityName(cityName);
        carPortInfo.setCityAbr(cityAbr);
        carPortInfo.setCarNumber(carNumber);
        carPortInfo.setEngineNumber(engineNumber);
        carPortInfo.setFrameNumber(frameNumber);
        carPortInfo.setTotalPaid(totalPaid);
        carPortInfo.setTotalMark(totalMark);
        carPortInfo.setInsuranceDate(insuranceDate);
        carPortInfo.setInsuranceTotalPrice(insuranceTotalPrice);
        carPortInfo.setInsuranceCompay(insuranceCompay);
        carPortInfo.setInsuranceCompayTel(insuranceCompanyTel);
        carPortInfo.setCarChairNumLevel(
                cursor.getInt(cursor.getColumnIndex("car_chair_num")));
        carPortInfo.setCarCountry(
                cursor.getInt(cursor.getColumnIndex("car_country")));
        carPortInfo.setInsuranceSelectState(
                cursor.getString(cursor.getColumnIndex("insurance_select_state")));
        carPortInfo.setCarPeopleNum(cursor.getInt(cursor
                .getColumnIndex("car_people_num")));
        carPortInfo.setCarDutyLevel(cursor.getInt(cursor
                .getColumnIndex("car_duty_level")));
        carPortInfo.setCarScratchLevel(cursor.getInt(cursor
                .getColumnIndex("car_scratch_level")));
        carPortInfo.setSeriesClubId(cursor.getString(
                cursor.getColumnIndex("series_club_id")));
        carPortInfo.setIsCarWithPrice(cursor.getInt(cursor
                .getColumnIndex("is_car_with_price")));
        carPortInfo.setCityIdForQuery(cursor.getInt(cursor
                .getColumnIndex("city_id_for_query")));
        carPortInfo.setProvinceIdForQuery(cursor.getInt(cursor
                .getColumnIndex("province_id_for_query")));
        carPortInfo.setSeriesClubName(cursor.getString(
                cursor.getColumnIndex("series_club_name")));
        carPortInfo.setIllegalQueryTime(cursor.getLong(
                cursor.getColumnIndex("illegal_query_time")));
        carPortInfo.setEngineNumberLen(cursor.getInt(cursor
                .getColumnIndex("engine_num_len")));
        carPortInfo.setFrameNumberLen(cursor.getInt(cursor
                .getColumnIndex("frame_num_len")));
        carPortInfo.setSeriesImageLocal(cursor.getString(cursor
                .getColumnIndex("series_image_local")));
        carPortInfo.setIllegalStatus(cursor.getInt(cursor
                .getColumnIndex("illegal_status")));
        // bought_date is nullable text, and buildContentValues stores whatever the bean held, so
        // this may be null.
        String boughtDate = cursor.getString(cursor
                .getColumnIndex("bought_date"));
        carPortInfo.setBoughtDate(boughtDate);

        return carPortInfo;
    }

    /**
     * Scans the club id and name of every carport row; rows with a null or empty club id are
     * skipped. A club is added only when ClubSetSubstance.contains reports it absent, so cars
     * sharing a club do not add it twice as far as that check allows.
     */
    public void queryClubs(ClubSetSubstance clubSetSubstance) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        String[] projection = new String[]{"series_club_name",
                "series_club_id"};
        if(db != null) {
            Cursor cursor = db.query("carport", projection, null,
                    null, null, null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()){
                    String clubId = cursor.getString(
                            cursor.getColumnIndex("series_club_id"));
                    String clubName = cursor.getString(
                            cursor.getColumnIndex("series_club_name"));
                    if(TextUtils.isEmpty(clubId)) {
                        continue;
                    }

                    // The stored club id must be a decimal number; any other non-empty text makes
                    // Long.parseLong throw NumberFormatException, which is not caught here.
                    long clubIdLong = Long.parseLong(clubId);
                    ClubSetSubstance.ClubSubstance clubSubstance = new ClubSetSubstance.ClubSubstance();
                    clubSubstance.setId(clubIdLong);
                    clubSubstance.setName(clubName);

                    if(clubSetSubstance == null) {
                        clubSetSubstance = new ClubSetSubstance();
                    }
                    if(!clubSetSubstance.contains(clubSubstance)) {
                        clubSetSubstance.add(clubSubstance);
                    }
                }
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * 更新或删除车位时，需要从预存的草稿中删除不再对应任何车位club的记录
     */
    private void checkClubsAndDrafts() {
        // All draft ids are loaded first, then each is checked with its own query against carport,
        // so the cost grows with the number of drafts.
        DraftDbController draftDbController = new DraftDbController();
        ArrayList<Long> draftIds = draftDbController.queryAllIds();
        for(long draftId : draftIds) {
            /*******
             * 1.判断clubIds中是否含有draftId，如果没有，则从表中删除草稿记录
             * 2.看是否携带有草稿中的图片，如果有，需要一并删除
             *******/
            if(!isClubIdExists(String.valueOf(draftId))) {
                // The draft is read again to obtain its image path before the row is deleted; if
                // no row comes back, nothing is removed for this id.
                DraftSubstance draftSubstance = draftDbController.queryById(draftId);
                if(draftSubstance != null) {
                    String imagePath = draftSubstance.getImagePath();
                    if(!TextUtils.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        // The image file goes before the draft row; the result of File.delete is
                        // ignored, so a file that cannot be deleted stays on disk while its row is
                        // still removed.
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                    draftDbController.delete(draftSubstance);
                }
            }
        }
    }

    /**
     * 判断指定的clubId是否存在于carport信息中，如果存在返回true，否则，返回false
     */
    private boolean isClubIdExists(String clubId) {
        // Compares series_club_id as text with the given string; for example draft id 42 becomes
        // "42", which matches a stored "42" but not "042". Returns false when no readable database
        // is obtained.
        boolean isExists = false;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        // Only the row count matters, so the projection holds just the club id column.
        String[] projection = new String[]{"series_club_id"};
        String selection = "series_club_id" + "=?";
        String[] selectionArgs = new String[]{clubId};
        if(db != null) {
            Cursor cursor = db.query("carport", projection, selection,
                    selectionArgs, null, null, null);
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

    private ContentValues buildContentValues(CarPortSet.CarPortInfo portInfo) {
        // Puts every column except _id, so the same map serves insert, where SQLite assigns a new
        // key, and update, where the where clause keeps the existing one.
        ContentValues value = new ContentValues();
        value.put("car_id", portInfo.getCarId());
        value.put("car_name", portInfo.getCarName());
        value.put("car_price", portInfo.getCarPrice());
        value.put("series_id", portInfo.getSeriesId());
        value.put("series_name", portInfo.getSeriesName());
        value.put("series_image", portInfo.getSeriesImage());
        value.put("city_id", portInfo.getCityId());
        value.put("city_name", portInfo.getCityName());
        value.put("city_abr", portInfo.getCityAbr());
        value.put("car_num", portInfo.getCarNumber());
        value.put("engine_num", portInfo.getEngineNumber());
        value.put("frame_num", portInfo.getFrameNumber());
        value.put("total_paid", portInfo.getTotalPaid());
        value.put("total_mark", portInfo.getTotalMark());
        value.put("insurance_date", portInfo.getInsuranceDate());
        value.put("insurance_total", portInfo.getInsuranceTotalPrice());
        value.put("insurance_company",
                portInfo.getInsuranceCompay());
        value.put("insurance_tel",
                portInfo.getInsuranceCompayTel());
        value.put("car_chair_num",
                portInfo.getCarChairNumLevel());
        value.put("car_country",
                portInfo.getCarCountry());
        value.put("insurance_select_state",
                portInfo.getInsuranceSelectState());
        value.put("car_people_num",
                portInfo.getCarPeopleNum());
        value.put("car_duty_level",
                portInfo.getCarDutyLevel());
        value.put("car_scratch_level",
                portInfo.getCarScratchLevel());
        value.put("series_club_id",
                portInfo.getSeriesClubId());
        value.put("is_car_with_price",
                portInfo.getIsCarWithPrice());
        value.put("city_id_for_query",
                portInfo.getCityIdForQuery());
        value.put("province_id_for_query",
                portInfo.getProvinceIdForQuery());
        value.put("series_club_name",
                portInfo.getSeriesClubName());
        value.put("illegal_query_time",
                portInfo.getIllegalQueryTime());
        value.put("engine_num_len",
                portInfo.getEngineNumberLen());
        value.put("frame_num_len",
                portInfo.getFrameNumberLen());
        value.put("series_image_local",
                portInfo.getSeriesImageLocal());
        value.put("illegal_status",
                portInfo.getIllegalStatus());
        value.put("bought_date",
                portInfo.getBoughtDate());
        return value;
    }
}
