/*
 * Stand-in for the umeng analytics internal com.umeng.a.d, the shared instance com.umeng.a.a hands
 * its calls to (the real library cannot be had). Written from its callers (com.umeng.a.a and the
 * e stand-in): nothing is sent anywhere; each call is kept in events, which a test can read.
 */
package com.umeng.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class d {
	/**
	 * Every call recorded, in order: "c" (a.c), "onPause", "onResume", "onEvent:ID" and
	 * "onEvent:ID:MAP" (the map's toString()).
	 */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public d() {
	}

	public void a(Context context) {
		events.add("c");
	}
}
