/*
 * Single shared object that carries an account-changed flag, a portrait-changed flag and the
 * portrait bitmap between screens, and gets the login state from LoginInfoUtils. The flags are
 * plain fields with no synchronization, so a reader sees whatever the last setter stored.
 */
package com.dorrorel.kc.controller;

import android.graphics.Bitmap;

import com.dorrorel.kc.utils.LoginInfoUtils;

/**
 * Account实体管理类
 * 
 */
public class AccountController {
    
    public boolean isPortraitChanged() {
        return isPortraitChanged;
    }

    public void setPortraitChanged(boolean isPortraitChanged) {
        this.isPortraitChanged = isPortraitChanged;
    }

    private boolean isPortraitChanged;
    private boolean isAccountChanged;

    private AccountController() {
        super();
    }
    /**
     * Returns the single shared instance; the constructor is private, so this is the way to reach it.
     */
    public static AccountController getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches Holder, and class
     * initialization runs that creation once.
     */
    private static class Holder {
        public static final AccountController INSTANCE = new AccountController();
    }

    public void setAccountChanged(boolean isChanged) {
        this.isAccountChanged = isChanged;
    }
    
    public boolean isAccountChanged() {
        return isAccountChanged;
    }
    
    /**
     * Static, though reached through the instance; it holds the bitmap reference until it is
     * replaced or set to null.
     */
    private static Bitmap mPortraitBitmap;

    public void setPortraitBitmap(Bitmap bitmap) {
        mPortraitBitmap = bitmap;
    }
    
    public Bitmap getPortraitBitmap() {
        return mPortraitBitmap;
    }
    
    public boolean isLogined() {
        return LoginInfoUtils.isLoggedIn();
    }
}
