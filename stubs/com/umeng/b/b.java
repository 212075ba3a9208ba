/*
 * Stand-in for the umeng library class com.umeng.b.b (the real library cannot be had). Written from
 * its caller CFPActivity.onCreate, which calls b.a() and then b.a(Context): nothing is done but to
 * record each call in calls, which a test can read.
 */
package com.umeng.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b {
	/** Every call recorded, in order: "a()" and "a(Context)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void a() {
		calls.add("a()");
	}

	public static void a(Context context) {
		calls.add("a(Context)");
	}
}
