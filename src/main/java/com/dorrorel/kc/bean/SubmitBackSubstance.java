/*
 * Parses a submit reply entirely through the inherited analyse, only narrowing the return type so
 * callers get a SubmitBackSubstance back.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;

public class SubmitBackSubstance extends SimpleSubstance {
    /**
     * A status value exposed for callers to compare against; nothing in this class reads it.
     */
    public static final int TAG_STATUS_DEPRECATED = 2;

    public SubmitBackSubstance() {
        super();
    }

    @Override
    public SubmitBackSubstance analyse(Object... args) throws JSONException {
        super.analyse(args);
        return this;
    }
}
