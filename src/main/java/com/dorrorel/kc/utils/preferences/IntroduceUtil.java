/*
 * Tracks whether the introduction has been seen for the current app version code, using a boolean
 * stored under isFirstCome_ plus that code.
 */
package com.dorrorel.kc.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.bean.Constants;

public class IntroduceUtil {
    private static SharedPreferences mPreferences;

    public static void setIntroduceState(Context context) {
        create(context);
        mPreferences.edit().putBoolean("isFirstCome" + "_" + KCApplication.getVersionCode(), false).commit();
    }

    public static boolean getIntroduceStae(Context context) {
        create(context);
        // Defaults to true, so each new version code reads as a first visit until
        // setIntroduceState runs for it.
        return mPreferences.getBoolean("isFirstCome" + "_" + KCApplication.getVersionCode(), true);
    }


    private static void create(Context context) {
        if (mPreferences == null) {
            // Opened once, from the first context passed, then cached in a static field.
            mPreferences = context.getSharedPreferences(Constants.SHAREDPF_NAME.SHAREDPF_INTRODUCE, Context.MODE_PRIVATE);
        }
    }

}
