/*
 * Keeps the user's favorites in one static set that every caller shares, and answers whether a
 * product is among them. initialize reads the favorites table through FavoriteDbController with no
 * clause and passes the resulting map to the set. It then calls the given callback; the query and
 * the callback run on the calling thread. keep and the add methods feed more entries in later, and
 * clear empties the set and resets the flag.
 */
package com.dorrorel.kc.ui.holder;

import com.dorrorel.kc.bean.FavoriteSetSubstance;
import com.dorrorel.kc.bean.ProductSet;
import com.dorrorel.kc.db.dao.impl.FavoriteDbController;
import com.dorrorel.kc.interfaces.InterfaceQueryFavoriteDb;
import com.dorrorel.kc.utils.Logger;

import java.util.HashMap;

public class FavoriteHolder {

    /**
     * Static and final: clear empties this set, but the same object stays for the life of the
     * process.
     */
    private static final FavoriteSetSubstance mFavoriteSetSubstance = new FavoriteSetSubstance(0);
    private static boolean isInitialized = false;

    private FavoriteHolder() {
    }

    public void initialize(InterfaceQueryFavoriteDb iQueryFavoriteDb) {
        Logger.i("DEBUG", "开始初始化!");
        isInitialized = true;
        FavoriteDbController favoriteDbController = new FavoriteDbController();
        HashMap<Long, FavoriteSetSubstance.FavoriteSubstance> favoriteSubstances = favoriteDbController.queryMapByClause(null, null);
        add(favoriteSubstances);

        // The callback runs only after the set is filled, so a listener can call contains at once.
        iQueryFavoriteDb.queryFavoriteSucceed();

        Logger.i("DEBUG", "初始化完毕!");
    }

    public void setIsInitialized() {
        isInitialized = true;
    }


    public static FavoriteHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void keep(FavoriteSetSubstance favoriteSetSubstance) {
        mFavoriteSetSubstance.addAll(favoriteSetSubstance);
    }

    public void add(FavoriteSetSubstance.FavoriteSubstance favoriteSubstance) {
        mFavoriteSetSubstance.add(favoriteSubstance);
    }

    public boolean contains(ProductSet.Product product) {
        return mFavoriteSetSubstance.contains(product);
    }

    /**
     * This passes the whole map to setFavorites; it does not add a single entry.
     */
    public void add(HashMap<Long, FavoriteSetSubstance.FavoriteSubstance> favoriteSubstances) {
        mFavoriteSetSubstance.setFavorites(favoriteSubstances);
    }

    public void clear() {
        mFavoriteSetSubstance.clear();
        isInitialized = false;
    }

    private static class Holder {
        public static FavoriteHolder INSTANCE = new FavoriteHolder();
    }


}
