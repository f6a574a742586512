package com.dorrorel.kc.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字相关工具类
 */
public class NumberUtils {
    /**
     * 描述：获取精确的浮点数
     */
    public static float getRoundFloat(double num, int sacle) {
        // Rounds half up on the exact binary value of the double, then narrows to float, e.g.
        // 2.345 with scale 2 gives about 2.35 only if the double is not stored just below 2.345.
        return new BigDecimal(num).setScale(sacle, BigDecimal.ROUND_HALF_UP)
                .floatValue();

    }

    /**
     * 描述：获取精确的高精度浮点数的字符串表示
     */
    public static String getRoundString(double num, int sacle) {
    	DecimalFormat df = null;
    	// Builds e.g. "##0.00" for scale 2; with scale 0 the pattern has no decimal point.
    	String pattern = sacle > 0 ? "##0." : "##0";
    	for(int i = 0; i < sacle; i++) {
    		pattern += "0";
    	}
    	df = new DecimalFormat(pattern);
    	String result = df.format(num);
    	// The "0" integer digit keeps the leading zero for values below 1, so 0.5 at scale 2 formats
    	// as "0.50" and -0.5 as "-0.50".
    	if(!TextUtils.isEmpty(result) && result.startsWith(".")){
    		result = "0" + result;
    	}
        return result;
    }

}
