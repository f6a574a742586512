package com.dorrorel.kc.bean;

/**
 * 接口地址. The masks are filled with String.format; every argument is formatted with %s, in the
 * order the callers pass them.
 */
public class ApiBean {

    /**
     * 精品应用推荐 (no arguments). The answer is a JSON array of {picUrl, appName, appUrl}.
     */
    public static final String GET_MORE_APP_URL = "http://mi.carportal.example/interface/kc/GetMoreApps.php";

    /**
     * City of a position: latitude, longitude.
     */
    public static final String GET_CITY_INFO_URL = "http://api.example/interface/kc/GetCityInfo.php?lat=%1$s&lng=%2$s";

    /**
     * Wap page of a post: post id. The post screen appends "&p=..." to it.
     */
    public static final String POST_DETAIL_URL_MASK = "http://wap.forum.example/bbs/viewthread.php?tid=%1$s";

    /**
     * 收藏或取消收藏帖子 (no arguments; the parameters uid, action, ftid_name and ftid_value are
     * added by the task).
     */
    public static final String SET_COLLECTION_URL = "http://www.autoforum.example/bbs/kc/favorite_api.php";

    /**
     * 帖子详情信息: post id, forum id, user id.
     */
    public static final String GET_POST_DETAIL_INFO_URL = "http://www.autoforum.example/bbs/kc/viewthread_api.php?tid=%1$s&fid=%2$s&uid=%3$s";

    /**
     * 活动报名: number of people, post id, forum id, message, phone.
     */
    public static final String EVENT_APPLY_URL = "http://www.autoforum.example/bbs/kc/signup_api.php?num=%1$s&tid=%2$s&fid=%3$s&message=%4$s&phone=%5$s";

    /**
     * 我收藏的帖子: user id, offset, limit, action ("view_threads").
     */
    public static final String GET_MY_COLLECTION_URL = "http://www.autoforum.example/bbs/kc/favorite_api.php?uid=%1$s&offset=%2$s&limit=%3$s&action=%4$s";
}
