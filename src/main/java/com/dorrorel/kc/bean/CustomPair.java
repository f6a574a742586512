package com.dorrorel.kc.bean;

import android.util.Pair;

import java.io.Serializable;

/**
 * Serializable lets pairs go into extras, but both members must also be serializable.
 */
public class CustomPair<F, S> extends Pair<F, S> implements Serializable {
    public CustomPair(F first, S second) {
        super(first, second);
    }
}
