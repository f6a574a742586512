/*
 * Exposes one shared TimeUtils and a PositionUtils singleton created on the first POSITION call.
 */
package com.dorrorel.kc.utils.preferences;

public class PreferencesUtils {

    public static final TimeUtils TIME = new TimeUtils();
    private static PositionUtils POSITION_UTILS;

    public static final PositionUtils POSITION() {
        if (POSITION_UTILS == null) {
            POSITION_UTILS = new PositionUtils();
        }
        return POSITION_UTILS;
    }

}
