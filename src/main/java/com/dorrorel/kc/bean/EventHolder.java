/*
 * Mutable holder pairing a tag and progress stage with a payload.
 */
package com.dorrorel.kc.bean;

public class EventHolder {
    public enum Progress {
        START, DURING, SUCCESS, FAILED;
    }

    public String tag;
    public Progress progress;
    public Object data;
}
