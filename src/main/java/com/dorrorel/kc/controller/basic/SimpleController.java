package com.dorrorel.kc.controller.basic;

/**
 * Base of controllers that hold one task, one callback and one set of parameters; subclasses
 * supply all of the BasicController methods.
 *
 * @param <T> 使用的Substance
 */
public abstract class SimpleController<T> implements BasicController<T> {
}
