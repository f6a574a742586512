package com.dorrorel.kc.utils.share.weibo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dorrorel.kc.R;
import com.dorrorel.kc.utils.ComponentUtils;

/**
 * Attaches the headless KcWeibo fragment to a screen and builds the share dialog.
 */
public class WeiboUtils {

    /**
     * Finds the KcWeibo fragment in the activity's fragment manager, or adds a new one, so a
     * recreated activity keeps its existing instance.
     */
    public static KcWeibo initWeibo(FragmentActivity activity) {
        return initWeibo(activity.getSupportFragmentManager());
    }

    /**
     * Same as {@link #initWeibo(FragmentActivity)}, in the fragment's child fragment manager.
     */
    public static KcWeibo initWeibo(Fragment fragment) {
        return initWeibo(fragment.getChildFragmentManager());
    }

    private static KcWeibo initWeibo(FragmentManager fm) {
        KcWeibo weibo = (KcWeibo) fm.findFragmentByTag(KcWeibo.TAG);
        if (weibo == null) {
            weibo = new KcWeibo();
            fm.beginTransaction().add(weibo, KcWeibo.TAG).commit();
        }
        return weibo;
    }

    /**
     * Removes the KcWeibo fragment. Called from onDestroy, so the state may already be saved; a
     * manager that is already destroyed has taken the fragment with it.
     */
    public static void unRegisterWeibo(FragmentManager fm, KcWeibo weibo) {
        if (weibo != null && !fm.isDestroyed()) {
            fm.beginTransaction().remove(weibo).commitAllowingStateLoss();
        }
    }

    /**
     * Builds, without showing it, the dialog that lets the user pick Weibo, a Weixin friend or
     * the Weixin timeline. The callback builds the message for each choice itself, so the link is
     * not read here.
     */
    public static AlertDialog getShareTable(Context context, String link, final ShareCallBack callBack) {
        return ComponentUtils.getListDialog(context,
                context.getString(R.string.text_share_title),
                context.getResources().getStringArray(R.array.text_share_table),
                context.getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                callBack.share2Weibo();
                                break;
                            case 1:
                                callBack.share2Weixin();
                                break;
                            case 2:
                                callBack.share2WeixinTimeLine();
                                break;
                        }
                    }
                }, null, null);
    }
}
