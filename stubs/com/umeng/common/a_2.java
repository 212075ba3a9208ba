/*
 * Stand-in for the umeng analytics log helper com.umeng.common.a_2 (the real library cannot be
 * had). Written from its caller com.umeng.a.a: each line goes to android.util.Log and is kept in
 * lines, which a test can read.
 */
package com.umeng.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class a_2 {
	/** Every line given, as "tag: message" (a thrown exception is appended). */
	public static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	public static void a(String tag, String message) {
		Log.w(tag, message);
		lines.add(tag + ": " + message);
	}

	public static void b(String tag, String message) {
		Log.e(tag, message);
		lines.add(tag + ": " + message);
	}

	public static void b(String tag, String message, Throwable ex) {
		Log.e(tag, message, ex);
		lines.add(tag + ": " + message + ex);
	}
}
