package com.dorrorel.kc.interfaces;

import com.dorrorel.kc.bean.AddressSubstance;

/**
 * Callbacks for picking an address and for whether any address is set.
 */
public interface InterfaceAddress {
	
	/**
	 * 重新选择地址回调函数
	 * @param address 地址对象
	 */
	void onAddressChanged(AddressSubstance address);
	
	/**
	 * 设置是否有值回调函数
	 * @param hasValue 是否有内容
	 */
	void onAddressSetChanged(boolean hasValue);
	
}
