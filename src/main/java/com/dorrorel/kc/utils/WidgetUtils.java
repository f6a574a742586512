/*
 * Shows a Toast from a String or a string resource id. A null Context falls back to the
 * application Context, so callers without an Activity can still show a toast. The two-argument
 * overloads pass LENGTH_SHORT to the matching three-argument overload.
 */
package com.dorrorel.kc.utils;

import android.content.Context;
import android.widget.Toast;

import com.dorrorel.kc.KCApplication;

/**
 * 小部件相关工具类
 */
public class WidgetUtils {
    /**
     * 描述：吐司
     *
     * @param context 传入的Context为null，就用Application的全局Context
     */
    public static void toast(Context context, String message, int duration){
        // The fallback uses the application Context, so the toast does not depend on an Activity
        // still being alive.
        if(context == null){
            context = KCApplication.getContext();
        }
        Toast.makeText(context, message, duration).show();
    }

    /**
     * 描述：吐司
     *
     * @param context 传入的Context为null，就用Application的全局Context
     */
    public static void toast(Context context, int resId, int duration){
        // Same fallback as the String overload; the id is resolved against whichever Context is
        // used.
        if(context == null){
            context = KCApplication.getContext();
        }
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * 描述：吐司
     *
     * @param context 传入的Context为null，就用Application的全局Context
     */
    public static void toast(Context context, String message){
        // Uses LENGTH_SHORT as the duration; the null-context fallback happens in the overload it
        // calls.
        toast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 描述：吐司
     *
     * @param context 传入的Context为null，就用Application的全局Context
     */
    public static void toast(Context context, int resId){
        toast(context, resId, Toast.LENGTH_SHORT);
    }
}
