/*
 * Gives empty default bodies for the set-changed and single-address-changed callbacks, so a
 * subclass overrides only what it needs.
 */
package com.dorrorel.kc.interfaces.impl;

import com.dorrorel.kc.bean.AddressSubstance;
import com.dorrorel.kc.interfaces.InterfaceAddress;

/**
 * 地址改变的默认实现类
 *
 */
public abstract class SimpleAddressChangeListener implements InterfaceAddress{

    @Override
    public void onAddressSetChanged(boolean isChanged) {

    }

    @Override
    public void onAddressChanged(AddressSubstance substance) {

    }
}
