/*
 * Wraps android.util.Log.i so that debug builds log informational messages and release builds log
 * nothing.
 */
package com.seldanix.grouponclone.utils;

import android.util.Log;

import com.seldanix.grouponclone.BuildConfig;

/**
 * Debug log: silent in a release build, and a null message is logged as "null" instead of
 * throwing.
 */
public class LogUtilsClass {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
