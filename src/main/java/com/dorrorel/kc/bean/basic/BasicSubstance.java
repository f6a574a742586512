package com.dorrorel.kc.bean.basic;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 基础实体接口，所有实体类需实现此接口
 * 
 * @param <T> 目标实体为T类型
 */
public interface  BasicSubstance<T>  extends Serializable, Cloneable{


    /**
     * 解析返回数据
     *
     * @return 当前实例
     *
     * @throws JSONException 解析JSON可能会抛出此异常
     */
    T analyse(Object... params) throws JSONException;
}
