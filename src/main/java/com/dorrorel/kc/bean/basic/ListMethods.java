/*
 * Declares list-style access by index and by element, plus a bulk addAll over the second type
 * parameter, for implementing classes to back with their own storage.
 */
package com.dorrorel.kc.bean.basic;

public interface ListMethods<T ,Set> {
    T get(int index);

    void add(T t);

    void addAll(Set set);

    void add(int index,T t);

    int size();

    boolean contains(T t);

    boolean remove(T t);

    T remove(int index);

    void clear();
}
