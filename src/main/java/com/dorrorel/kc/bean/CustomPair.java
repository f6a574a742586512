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

    /**
     * Pair holds the members and has no no-argument constructor, so a pair is written as its
     * members alone and read back as a new pair.
     */
    private Object writeReplace() {
        return new Members(first, second);
    }

    private static class Members implements Serializable {
        private final Object first;
        private final Object second;

        Members(Object first, Object second) {
            this.first = first;
            this.second = second;
        }

        private Object readResolve() {
            return new CustomPair<Object, Object>(first, second);
        }
    }
}
