package com.dorrorel.kc.utils;

import android.text.TextUtils;

import com.dorrorel.kc.bean.basic.AbsSubstance;

/**
 * Text checks for values parsed from server JSON.
 */
public class KCTextUtils {

    /**
     * True for null, "" and "null" (AbsSubstance.TAG_INVALID_NAME, what getString may give for a
     * JSON null).
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || AbsSubstance.TAG_INVALID_NAME.equals(str);
    }
}
