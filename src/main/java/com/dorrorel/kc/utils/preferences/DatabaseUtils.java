package com.dorrorel.kc.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description : 数据库操作相关
 */
public class DatabaseUtils {
    private static final String TAG_VERSION = "version";
    //存储数据库操作的文件名
    private static final String TAG_UTILS_NAME = "database_utils_preferences_name";
    private static SharedPreferences mPreferences;

    /**
     * 是否创建过表
     *
     * @param context 上下文环境
     * @param tag     TAG
     * @return 是否创建过表
     */
    public static boolean isTableCreated(Context context, String tag) {
        create(context);
        // Any stored value of 2 or more counts as created. A tag that was never stored reads as 0,
        // which means not created.
        int oldVersion = mPreferences.getInt(tag, 0);
        return 2 <= oldVersion;
    }

    /**
     * 标记创建过表
     *
     * @param context 上下文环境
     * @param tag     标签
     */
    public static void setTableCreated(Context context, String tag) {
        create(context);
        // commit() writes synchronously, so the flag is on disk before this returns.
        mPreferences.edit().putInt(tag, 2).commit();
    }

    /**
     * 创建cache
     *
     * @param context 上下文环境
     */
    private static void create(Context context) {
        // The preferences handle is cached in a static field on first use. Later calls reuse it
        // whatever context they pass in.
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(TAG_UTILS_NAME, Context.MODE_PRIVATE);
        }
    }
}
