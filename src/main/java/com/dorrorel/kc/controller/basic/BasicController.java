/*
 * Contract every logic controller follows: fluent setters for the result callback and request
 * params, plus the lifecycle calls start, resume, pause and stop that drive its network work.
 */
package com.dorrorel.kc.controller.basic;

import com.dorrorel.kc.bean.basic.SimpleSubstance;
import com.dorrorel.kc.task.basic.BasicTaskInterface;

import net.tsz.afinal.http.AjaxParams;

/**
 * 所有逻辑控制器的接口
 *
 * @param <T> 使用的Substance
 */
public interface BasicController<T> {
    //set
    BasicController setCallBack(BasicTaskInterface<String, Integer, Boolean, T> callBack);

    BasicTaskInterface<String, Integer, Boolean, ? extends SimpleSubstance> getCallBack();

    BasicController setAjaxParams(AjaxParams ajaxParams);

    AjaxParams getAjaxParams();

    //web control
    void start();

    void resume();

    void pause();

    void stop();
}
