/*
 * Wraps android.util.Log behind one static threshold, LOG_LEVEL, which each method compares with
 * its own level constant before logging. A message is written only when LOG_LEVEL is strictly
 * greater than that constant. The static block sets the threshold to WARN (2), so only e (ERROR =
 * 1) passes and v, d, i and w are dropped.
 */
package com.dorrorel.kc.utils;

import android.util.Log;

public class Logger {
	private static final int VERBOSE = 5;
	private static final int DEBUG = 4;
	private static final int INFO = 3;
	private static final int WARN = 2;
	private static final int ERROR = 1;

	/**
	 * The initial 6 would let every level through, but the static block below replaces it before
	 * any method can run.
	 */
	public static int LOG_LEVEL = 6;
	

	static {
		LOG_LEVEL = WARN;
	}

	public static void v(String tag, String msg) {
		if (LOG_LEVEL > VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_LEVEL > DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_LEVEL > INFO) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		// With LOG_LEVEL at WARN this compares 2 > 2, so warnings are suppressed unless LOG_LEVEL
		// is raised to 3 or more.
		if (LOG_LEVEL > WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_LEVEL > ERROR) {
			Log.e(tag, msg);
		}
	}
}
