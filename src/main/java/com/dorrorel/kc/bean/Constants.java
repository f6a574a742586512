/*
 * Collects app-wide constants in nested holder classes: intent and bundle keys, type codes,
 * SharedPreferences file names, request codes, time units and delays, and a cache path resolver.
 * Most members are plain static values that callers read directly. PATH is the only holder with
 * logic: it picks a cache directory from the external storage state at call time. Several fields
 * are static but not final, so any code can reassign them, and every later reader then sees the
 * new value. Holders declared without static are inner classes, which limits the fields they may
 * hold.
 */
package com.dorrorel.kc.bean;

import android.os.Environment;

import com.dorrorel.kc.KCApplication;

import java.io.File;

/**
 * 全局常量类
 */
public class Constants {
    /* 数据选取条数*/
    public static int LOAD_DATA_LIMIT_1 = 1;
    /**
     * Like LOAD_DATA_LIMIT_1 above, these limits are static but not final, so they are not
     * compile-time constants: they cannot serve as switch case labels, and a reassignment anywhere
     * changes the value for all later readers.
     */
    public static int LOAD_DATA_LIMIT_5 = 5;
    public static int LOAD_DATA_LIMIT_10 = 10;
    public static int LOAD_DATA_LIMIT_20 = 20;
    public static int LOAD_DATA_LIMIT_30 = 30;

    /* 全局重要的时间常量 */
    public static abstract class TIME {
        /**
         * These are millisecond multipliers; for example, 5 * MINUTE is 300000 ms.
         */
        public static final long MILLISECOND = 1;
        public static final long SECOND = 1000;
        public static final long MINUTE = 1000 * 60;
        /**
         * The products are computed in int and only then widened to long; 3,600,000 fits, but a
         * product above 2,147,483,647 built the same way would wrap before widening unless one
         * operand is a long such as 1000L.
         */
        public static final long HOUR = 1000 * 60 * 60;

        /**
         * This holds the same 1000 as SECOND, but as an int rather than a long.
         */
        public static final int TIME_UNIT_SECOND = 1000;
        /**
         * This is counted in seconds, not milliseconds: multiplied by TIME_UNIT_SECOND it gives 15
         * * 1000 = 15000 ms.
         */
        public static final int TIME_OUT_SECONDS = 15;
    }

    /* SharedPreferences storing name*/
    public static class SHAREDPF_NAME {
        /**
         * These preference file names are non-final; a changed value makes the app open a
         * different file, so data stored under the old name is not read.
         */
        public static String SHAREDPF_LOGIN_DATA = "loginInfoData";
        public static String SHAREDPF_USER_DATA = "userInfoData";
        public static String SHAREDPF_INTRODUCE = "introduce";

        // 违章提醒的时间
        public static String SHAREDPF_NEW_BREAK_RULE_TIME_DATA = "break_rule_time";
    }


    /* 帖子相关的 Key */
    public static abstract class POST_KEY_TYPE {
        public static String KEY_POST_ID = "postId";
        public static String KEY_POST_CURRENT_PAGE = "postPage";
        public static String KEY_POST_TYPE = "postType";
        /**
         * The default page is held as the String "1", not an int, so a caller needing a number
         * must parse it.
         */
        public static String KEY_POST_CURRENT_PAGE_DEFUALT = "1";
        public static String KEY_POST_LINK = "postLink";

        public static final String TYPE_COLLECT_ADD = "add";
        public static final String TYPE_COLLECT_DELETE = "delete";

        public static final String TYPE_COLLECT_POST_VIEW = "view_threads";
    }

    /* 登录相关的 Key */
    public abstract class LOGIN_KEY_TYPE {
        // 登录页面来源
        public static final int TYPE_LOGIN_TO_MINE = 1;
        public static final int TYPE_LOGIN_TO_DETAIL = 2;

        /**
         * All fields here stay compile-time constants because LOGIN_KEY_TYPE is a non-static inner
         * class, which before Java 16 may hold only static fields of that kind; a non-final static
         * field added here would not compile.
         */
        public static final String KEY_LOGIN_TYPE = "login_type";
    }

    /* 验证码的 Key */
    public static abstract class REGISTER_KEY_TYPE {
        public static final String REGISTER_TYPE_VERI = "verify";
        public static final String REGISTER_TYPE_REG = "reg";
    }

    /* 注册返回信息的code */
    public static abstract class REGISTER_RESPONSE_CODE {
        public static final String TAG_SUCCEED = "succeed";
        /**
         * It ends with '=', so it is the name part of a name=value cookie pair rather than a bare
         * cookie name.
         */
        public static final String TAG_COOKIE = "iphonecookie=";
    }

    /* 城市数据的 Key */
    public static abstract class CITY_KEY_TYPE {
        public static String CITY_KEY_CITY_ID = "cityId";
        public static String CITY_KEY_CITY_NAME = "cityName";
        public static String CITY_KEY_PROVINCE_ID = "provinceId";
        public static String CITY_KEY_PROVINCE_NAME = "provinceName";
    }

    /* 我的页面所用常量 */
    public static abstract class MINE_KEY_TYPE {
        /**
         * The three tab values 0, 1 and 2 are final and distinct, so they can serve as switch case
         * labels.
         */
        public static final int CURRENT_TAB_COLLECTION = 0;
        public static final int CURRENT_TAB_PUBLISH = 1;
        public static final int CURRENT_TAB_REPLY = 2;
        public static final String MINE_POST_TYPE_PUBLISH = "post";
        public static final String MINE_POST_TYPE_REPLY = "reply";
        public static final String MINE_USER_INFO = "user_info";
        public static String MINE_TYPE_KEY = "mine_type";
        public static String MINE_USER_ID_KEY = "mine_uid";
        public static String MINE_USER_FROM_KEY = "mine_from";
        /**
         * MINE_USER_FROM_TYPE_DETAIL, MINE_TYPE_SELF and MINE_TYPE_OTHER are non-final, unlike the
         * tab values above, so they cannot serve as case labels and can be reassigned.
         */
        public static int MINE_USER_FROM_TYPE_DETAIL = 1;
        public static int MINE_TYPE_SELF = 0;
        public static int MINE_TYPE_OTHER = 1;
    }

    /* 商品常量 */
    public static class PRODUCT_KEY_AND_TYPE {

        public static final int PRODUCT_TYPE_NORMAL = 0;
        public static final int PRODUCT_TYPE_FREE = 1;

        public static final String KEY_PRODUCT_ID = "pc_id";
        public static final String KEY_PRODUCT_TITLE = "pc_title";
        public static final String KEY_PRODUCT_TYPE = "pc_type";


        public static final String KEY_PRODUCT_FAVORITE_CHANGED = "pc_favorited_change";
        public static final String KEY_SUBMIT_BACK = "submit_back";
        public static final String KEY_PRODUCT_FAVORITE_NUM = "pc_favorite_num";

        /**
         * The status values start at 1, so 0, the default of an unset int, matches neither.
         */
        public static final int STATUS_SUCCESS = 1;
        public static final int STATUS_TO_SUBMIT = 2;

        public static final String PRODUCT_COMMENT_LOAD_ALL = "total";
        public static final String PRODUCT_COMMENT_LOAD_PAGE = "notTotal";

    }

    /* 车库中状态常量 */
    public static class CARPORT_KEY_AND_TYPE {
        public static final String KEY_CARPORT_ACTION = "carport_action";
        public static final String KEY_CARPORT_INFO = "carport_info";
        public static final String KEY_CARPORT_ITEM_POSITION = "carport_info_position";
        public static final String KEY_CARPORT_SAVE_UPDATE = "carport_info_save";
        public static final String KEY_CARPORT_SERIES_ID = "carport_series_id";
        public static final String KEY_CARPORT_SERIES_CLUB_ID = "carport_series_club_id";
        public static final String KEY_CARPORT_SERIES_CLUB_NAME = "carport_series_club_name";
        public static final String KEY_CARPORT_SERIES_NAME = "carport_series_name";
        public static final String KEY_CARPORT_SERIES_IMAGE_URL = "carport_series_image_url";
        public static final String KEY_CARPORT_CAR_GUIDE_PRICE = "carport_car_guide_price";
        public static final String KEY_CARPORT_CAR_ENGINE = "carport_car_engine";
        public static final String KEY_CARPORT_CAR_NAME = "carport_car_name";
        public static final String KEY_CARPORT_CAR_MADEIN_CHINA = "carport_car_made_in_china";
        public static final String KEY_CARPORT_CAR_ID = "carport_car_id";
        public static final String KEY_CARPORT_CAR_CHAIR_NUM = "carport_car_chair_num";
        public static final String KEY_INSURANCE_TEL = "insurance_tel";
        public static final String KEY_INSURANCE_NAME = "insurance_name";

        public static final String KEY_PENDING_INTENT = "pending_intent";

        /**
         * This holds the same text, "carport_info", as KEY_CARPORT_INFO, but the two are separate
         * fields, so changing one leaves the other as it was.
         */
        public static final String TYPE_CARPORT_ACTION_INFO = "carport_info";
        public static final String TYPE_CARPORT_ACTION_ADD = "carport_add";
    }

    /**
     * CAR, like LOGIN_KEY_TYPE and COMMUNITY, is a non-static inner class, so its fields must stay
     * compile-time constants.
     */
    public abstract class CAR {
        public static final String KEY_CAR_BRAND = "car_brand";
    }

    /* Webview 使用参数类 */
    public static class WEBVIEW_KEY_AND_TYPE {
        public static final String WEBVIEW_KEY_URL = "url";
        public static final String WEBVIEW_KEY_TITLE = "title";
        public static final String WEBVIEW_KEY_TYPE = "type";

        /**
         * There are four distinct WebView type values, 0 to 3, so a new type should take 4.
         */
        public static final int WEBVIEW_TYPE_BUY = 0;
        public static final int WEBVIEW_TYPE_POST_DETAIL_LINK = 1;
        public static final int WEBVIEW_TYPE_FORGET_PASSWORD = 2;
        public static final int WEBVIEW_TYPE_LOGIN_BY_QQ = 3;

        public static final String A_XCAR_FORGET = "http://a.example/bbs/forgotPassWord.php?type=sms&isAppRequest=1";

    }

    /* 微信信息 */
    public static class SOCIAL_SHARE {
        public static String WX_APP_ID = "YOUR_WX_APP_ID";
    }

    /* 地址所用参数 */
    public static abstract class ADDRESS_KEY_AND_TYPE {
        /**
         * This is not the same key as ADDRESS_KEYS.KEY_ADDRESS below: both share a simple name but
         * hold "address" and "key_address", so the qualifying class decides which string is used.
         */
        public static final String KEY_ADDRESS = "address";
        public static final String KEY_ADDRESS_CHANGED = "address_changed";
        public static final String KEY_ADDRESS_SET = "address_set";

        /**
         * The address screen modes are 1 and 2; neither is 0, the default of an unset int.
         */
        public static final int TYPE_ADDRESS_SELECTOR = 1;
        public static final int TYPE_ADDRESS_MANAGER = 2;
    }

    public static abstract class ADDRESS_KEYS {
        public static final String KEY_ADDRESS = "key_address";
    }

    /* 位置存储的 key */
    public static abstract class POSITION {
        public static final String NAME = "position_store";
        public static final String KEY_PRODUCT = "product_position";
    }

    /* 产品更新以及显示的时间key */
    public static abstract class PRODUCT_TIME {
        public static final String NAME_PREFERENCE = "product_time_of_new";
        public static final String KEY_PRODUCT_TYPE_TIME = "product_type_time";
        public static final String TAG_PRODUCT_TYPE_ID = "type_id";
        public static final String TAG_ACTION = "action";
        /**
         * It ends in an underscore, and NAME_PREFERENCE above begins with this same text followed
         * by "new".
         */
        public static final String TAG_TIME = "product_time_of_";
    }

    /* 社区常量 */
    public abstract class COMMUNITY {
        public static final String TAG_CLUB = "forum";
        public static final String TAG_TYPE = "type";
    }

    public static abstract class CACHE {
        /**
         * These are bare directory names with no separators; appended to getCachePath(), whose
         * result ends in a separator, they give a full directory path such as <cache>/products.
         */
        public static final String PRODUCT_DIR = "products";
        public static final String ILLEGAL_DIR = "illegals";
    }

    /* 全局死数据 */
    public static final int REQUEST_FAILED_DELAY = 15 * 1000;   // 延迟15s

    /**
     * CACHE_DIR is built once, when PATH is first initialized, and keeps the package name returned
     * at that moment. The choice between external and internal storage is made again on every
     * getCachePath() call, so a storage change between calls can switch the result.
     */
    public static class PATH {
        /* 缓存目录 */
        private static final String CACHE_DIR = File.separator + "Android"
                + File.separator + "data" + File.separator + KCApplication.getPackageNameStr()
                + File.separator + "cache" + File.separator;

        /**
         * External storage is chosen only when its state equals MEDIA_MOUNTED; any other state,
         * including MEDIA_MOUNTED_READ_ONLY, falls back to the app cache directory. Both branches
         * end with a separator, so a name can be appended directly.
         */
        public static String getCachePath() {
            return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) ? getSDCardPath() : getAppCachePath();
        }

        /**
         * This joins the external storage root with CACHE_DIR, giving for example
         * <root>/Android/data/<package>/cache/; CACHE_DIR already starts with a separator, so none
         * is added here.
         */
        private static String getSDCardPath() {
            return Environment.getExternalStorageDirectory().toString()
                    + CACHE_DIR;
        }

        /**
         * The trailing separator makes this branch end the same way as getSDCardPath().
         */
        private static String getAppCachePath() {
            return KCApplication.getCacheDirStr() + File.separator;
        }
    }

    // 社区下拉时距离主界面的值
    public static final float PULL_TO_REFRESH_DISTANCE = 0.35F;

    public static abstract class CODE {
        /**
         * The request codes take every value from 1000 to 1035 exactly once, though not in
         * declaration order (1000 to 1005 follow 1015). A new code should take 1036 or above so
         * that no two flows share a value.
         */
        public static final int REQUEST_CODE_CARINFO_TO_INSURANCE = 1006;

        public static final int REQUEST_CODE_CARINFO_TO_CHOOSE_CITY = 1007;

        public static final int REQUEST_CODE_CHOOSEDCAR_TO_CARLIST = 1008;

        public static final int REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_COMMENT = 1009;

        public static final int REQUEST_CODE_FROM_PRODUCT_DETAIL_COMMENT_TO_LOGIN_BY_COMMENT = 1010;

        public static final int REQUEST_CODE_SUBMIT_TO_ADD_ADDRESS = 1011;

        public static final int REQUEST_CODE_CARPORT_TO_ADD_CAR = 1012;

        public static final int REQUEST_CODE_CARPORT_TO_INSURANCE = 1016;

        public static final int REQUEST_CODE_ADDRESS_SELECTOR_TO_MANAGER = 1013;

        public static final int REQUEST_CODE_MINE_FAVORITE_TO_PRODUCTDETAIL = 1014;

        public static final int REQUEST_CODE_PRODUCTS_TO_LOGIN_BY_FAVORITE = 1015;

        public static final int REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_FAVORITE = 1000;

        public static final int REQUEST_CODE_PRODUCTLIST_TO_PRODUCTDETAIL = 1001;

        public static final int REQUEST_CODE_FROM_PRODUCT_DETAIL_TO_LOGIN_BY_ROB = 1002;

        public static final int REQUEST_CODE_MAIN_TO_LOGIN = 1003;

        public static final int REQUEST_CODE_DETAIL_TO_SUBMIT = 1004;

        public static final int REQUEST_CODE_CARPORT_TO_CARLIBRARY = 1005;

        public static final int REQUEST_CODE_INSURANCE_OVERVIEW_TO_INSURANCE = 1017;

        public static final int REQUEST_CODE_INSURANCE_OVERVIEW_TO_INSURANCE_CALCULATE = 1018;

        public static final int REQUEST_CODE_COMMUNICATION_TO_ADD_CAR = 1019;

        // 帖子详情 到 登录  收藏
        public static final int REQUEST_CODE_POST_DETAIL_TO_LOGIN_BY_COLLECT = 1020;

        // 帖子详情 到 登录  投票
        public static final int REQUEST_CODE_POST_DETAIL_TO_LOGIN_BY_TOUPIAO = 1021;

        // 我的评论 到 车型详情页面
        public static final int REQUEST_CODE_MINE_COMMENT_TO_PRODUCTDETAIL = 1022;

        // 图片裁剪
        public static final int REQUEST_CODE_TO_IMAGE_CROP = 1023;

        // 帖子详情 到 活动申请
        public static final int REQUEST_CODE_FROM_POST_DETAIL_TO_EVENT_APPLY = 1024;

        public static final int REQUEST_CODE_FROM_POST_DETAIL_TO_LOGIN_EVENT_APPLY = 1025;

        public static final int REQUEST_CODE_COMMUNITY_TO_PUBLISH = 1026;

        public static final int REQUEST_CODE_CARPORT_TO_ILLEGAL = 1027;

        // 编辑个人信息 到 选择城市
        public static final int REQUEST_CODE_MODIFY_INFO_TO_CHOOSE_CITY = 1028;

        // 我的编辑个人信息
        public static final int REQUEST_CODE_MINE_TO_MODIFY_INFO = 1029;

        // 编辑个人信息的 用户名  修改昵称
        public static final int REQUEST_CODE_MODIFY_INFO_TO_MODIFY_NAME = 1030;

        // 登录到注册界面
        public static final int REQUEST_CODE_FROM_LOGIN_TO_REGISTER = 1031;

        // 从登录界面到QQ登录页面
        public static final int REQUEST_CODE_FROM_LOGIN_WEBVIEW_QQ = 1032;

        // 补充车辆信息
        public static final int REQUEST_CODE_TO_COMPLETE_CAR_INFO = 1033;
        // 关注车型到预约界面
        public static final int REQUEST_CODE_CARPORT_TO_RESERVE = 1034;
        // 预约到选择城市
        public static final int REQUEST_CODE_RESERVE_TO_CHOOSE_CITY = 1035;


    }

    /**
     * This is a second holder of preference file names beside SHAREDPF_NAME; its fields are also
     * non-final, and SHAREDPF_CAR_CITY_DATA is qualified with the package, unlike the other names.
     */
    public static class SHAREDPREFERENCES_NAME {
        /**
         * 保存微博信息的SHAREDPF名字
         */
        public static String SHAREDPF_WEIBO_SINA = "sinaWeiboData";

        /**
         * 保存城市数据的SHAREDPF名字
         */
        public static String SHAREDPF_CAR_CITY_DATA = "com.dorrorel.kc.city_data";
    }
}
