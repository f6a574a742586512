/*
 * Holds no state or behaviour; PreferencesUtils exposes one instance as TIME.
 */
package com.dorrorel.kc.utils.preferences;

public class TimeUtils {
}
