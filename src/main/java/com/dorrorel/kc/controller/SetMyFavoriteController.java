/*
 * Sends a product's favorite state to the server with the login cookie, and can also mirror the
 * result into the local favorites database. Callers configure the shared instance through
 * setCallBack or setLocalCallBack, setAjaxParams and setTag, then call start; whichever of the two
 * callback setters ran last wins. The tag is the product id, which names the task and is passed to
 * it.
 */
package com.dorrorel.kc.controller;

import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.bean.ProductSet;
import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.db.dao.impl.FavoriteDbController;
import com.dorrorel.kc.task.SetMyFavoriteTask;
import com.dorrorel.kc.task.basic.BasicTaskInterface;
import com.dorrorel.kc.task.basic.SimpleTaskListener;
import com.dorrorel.kc.utils.LoginInfoUtils;

import net.tsz.afinal.http.AjaxParams;

public class SetMyFavoriteController {
    private final FavoriteDbController mDbController = new FavoriteDbController();
    private BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> mCallback;
    private SetMyFavoriteTask mTask;
    private AjaxParams mAjaxParams;
    private String mPId;

    private SetMyFavoriteController() {
    }

    private static class Holder {
        public static final SetMyFavoriteController INSTANCE = new SetMyFavoriteController();
    }

    public static SetMyFavoriteController getInstance() {
        return Holder.INSTANCE;
    }

    public SetMyFavoriteController setCallBack(BasicTaskInterface<String, Integer, Boolean, SimpleSubstance> callBack) {
        mCallback = callBack;
        return this;
    }

    /**
     * Replaces any callback set earlier with one that records this product locally when the task
     * completes.
     */
    public SetMyFavoriteController setLocalCallBack(ProductSet.Product product) {
        LocalCallBack localCallBack = new LocalCallBack();
        localCallBack.setProduct(product);
        mCallback = localCallBack;
        return this;
    }

    public SetMyFavoriteController setAjaxParams(AjaxParams params) {
        mAjaxParams = params;
        return this;
    }

    public SetMyFavoriteController setTag(String tag){
        mPId = tag;
        return this;
    }

    public String getTag(){
        return mPId;
    }

    public AjaxParams getmAjaxParams() {
        return mAjaxParams;
    }

    public void setmAjaxParams(AjaxParams mAjaxParams) {
        this.mAjaxParams = mAjaxParams;
    }

    /**
     * Each call builds a new task whose name is SetMyFavoriteTask.TAG followed by the tag, so tag
     * "42" gives TAG + "42". The request carries the params and cookie current at this moment.
     */
    public void start() {
        mTask = new SetMyFavoriteTask("http://mi.carportal.example/interface/kc/SetMyFavoriteInfo.php",
                SetMyFavoriteTask.TAG + getTag(), mCallback);
        mTask.addCookie(LoginInfoUtils.getCookie());
        mTask.setPId(getTag());
        mTask.start(mAjaxParams);
    }

    public void stop() {
        if (mTask != null && mTask.isInProgress()) {
            mTask.stop();
        }
    }

    /**
     * Writes the favorite to the local database from the product given to setProduct, which must
     * be set before the task completes. The substance returned by the server is not read.
     */
    private class LocalCallBack extends SimpleTaskListener<SimpleSubstance>{
        private ProductSet.Product mProduct;
        public void setProduct(ProductSet.Product product){
            mProduct = product;
        }
        @Override
        public void onTaskCompleted(String taskName, SimpleSubstance substance) {
            FavoriteSetSubstance.FavoriteSubstance localSubstance = new FavoriteSetSubstance.FavoriteSubstance();
            localSubstance.setId(mProduct.getId());
            localSubstance.setpType(mProduct.getType());
            localSubstance.setImageUrl(mProduct.getImageUrl());

            // The product's own flag decides the direction: a favorite is inserted and anything
            // else is deleted, using the id, type and image URL.
            if (mProduct.isFavorite()) {
                mDbController.insert(localSubstance);
            } else {
                mDbController.delete(localSubstance);
            }
        }
    }
}
