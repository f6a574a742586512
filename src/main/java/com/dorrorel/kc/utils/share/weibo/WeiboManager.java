package com.dorrorel.kc.utils.share.weibo;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after an authorization has stored its token: asks Weibo for the uid of the token's account,
 * then for that account's screen name, and keeps both in LocalAccessTokenKeeper with the valid
 * flag set. KcWeibo learns the outcome through its local broadcast, ACTION_AUTH_SUCCESS or
 * ACTION_AUTH_FAILED.
 */
public class WeiboManager {
    private static final String TAG = "WeiboManager";
    private static final String JSON_TAG_UID = "uid";
    private static final String JSON_TAG_SCREEN_NAME = "screen_name";

    private Oauth2AccessToken mAccessToken;

    public void start() {
        mAccessToken = LocalAccessTokenKeeper.readAccessToken(KCApplication.getContext());
        new AccountAPI(mAccessToken).getUid(new UidListener());
    }

    /**
     * The broadcast is delivered on the main thread, whatever thread the SDK answers on.
     */
    private void sendBroadcast(int action) {
        Intent intent = new Intent(KcWeibo.INTENT_FILTER);
        intent.putExtra(KcWeibo.ARGS_ACTION, action);
        LocalBroadcastManager.getInstance(KCApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Fails the authorization for any request that does not give a result.
     */
    private abstract class SimpleRequestListener implements RequestListener {
        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
            // Do nothing
        }

        @Override
        public void onIOException(IOException e) {
            Logger.e(TAG, "request failed: " + e.getMessage());
            sendBroadcast(KcWeibo.ACTION_AUTH_FAILED);
        }

        @Override
        public void onError(WeiboException e) {
            Logger.e(TAG, "request failed: " + e.getMessage());
            sendBroadcast(KcWeibo.ACTION_AUTH_FAILED);
        }
    }

    /**
     * Reads {"uid":...} and asks for the user's profile.
     */
    private class UidListener extends SimpleRequestListener {
        @Override
        public void onComplete(String response) {
            try {
                long uid = new JSONObject(response).getLong(JSON_TAG_UID);
                new UsersAPI(mAccessToken).show(uid, new UserListener(uid));
            } catch (JSONException e) {
                Logger.e(TAG, "uid not read: " + response);
                sendBroadcast(KcWeibo.ACTION_AUTH_FAILED);
            }
        }
    }

    /**
     * Reads the screen name from the profile, then stores the account.
     */
    private class UserListener extends SimpleRequestListener {
        private final long mUid;

        UserListener(long uid) {
            mUid = uid;
        }

        @Override
        public void onComplete(String response) {
            try {
                String name = new JSONObject(response).getString(JSON_TAG_SCREEN_NAME);
                LocalAccessTokenKeeper.setUID(String.valueOf(mUid));
                LocalAccessTokenKeeper.setName(name);
                LocalAccessTokenKeeper.setValid(true);
                sendBroadcast(KcWeibo.ACTION_AUTH_SUCCESS);
            } catch (JSONException e) {
                Logger.e(TAG, "screen name not read: " + response);
                sendBroadcast(KcWeibo.ACTION_AUTH_FAILED);
            }
        }
    }
}
