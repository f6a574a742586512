/*
 * Adds nothing to SimpleSubstance and inherits its key, name and status/message parsing as they
 * are.
 */
package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

public class WeiboSubstance extends SimpleSubstance {
}
