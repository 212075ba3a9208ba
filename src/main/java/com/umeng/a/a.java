/*
 * Static entry points that check their arguments and hand each valid call to a new e, started at
 * once, with the single shared d built in the static initializer. Pause and resume pass a mode
 * code, 0 or 1, and events pass the event id and, where given, the map. The pause, resume and
 * event methods only log invalid input and catch and log any exception, so those calls return
 * normally to the caller.
 */
package com.umeng.a;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.common.a_2;

import java.util.Map;

public final class a {
	
	private static final d a;

	public static void a() {
		// Sets g.a to 30000 and does nothing else.
		g.a = (30000L);
	}
	
	// onPause
	public static void a(Context context) {
		try {
			if (context == null) {
				a_2.b("MobclickAgent", "unexpected null context in onPause");
			} else {
				// Mode 0 marks a pause, against mode 1 in the resume method b.
				new e(a, context, 0).start();
			}
		} catch (Exception ex) {
			a_2.b("MobclickAgent", "Exception occurred in Mobclick.onRause(). ", ex);
		}
	}

	// onEvent
	public static void a(Context context, String eventId) {
		try {
			if (context != null && !TextUtils.isEmpty(eventId)) {
				// The event id must be non-empty; a null or empty id is only logged.
				new e(a, context, eventId).start();
			} else {
				a_2.a("MobclickAgent", "invalid params in onEvent");
			}
		} catch (Exception ex) {
			a_2.b("MobclickAgent", "Exception occurred in Mobclick.onEvent(). ", ex);
		}
	}
	
	// onEvent with key/value map
	public static void a(Context context, String eventId, Map map) {
		try {
			if (context != null && !TextUtils.isEmpty(eventId)) {
				// A null or empty map is rejected rather than sent as a plain event; the
				// two-argument form records an event without a map.
				if (map != null && !map.isEmpty()) {
					new e(a, context, eventId, map).start();
				} else {
					a_2.a("MobclickAgent", "map is null or empty in onEvent");
				}
			} else {
				a_2.a("MobclickAgent", "invalid params in onKVEventEnd");
			}
		} catch (Exception ex) {
			a_2.b("MobclickAgent", "Exception occurred in Mobclick.onEvent(). ", ex);
		}
	}
	
	// onResume
	public static void b(Context context) {
		try {
			if (context == null) {
				a_2.b("MobclickAgent", "unexpected null context in onResume");
			} else {
				// Mode 1 marks a resume.
				new e(a, context, 1).start();
			}
		} catch (Exception ex) {
			a_2.b("MobclickAgent", "Exception occurred in Mobclick.onResume(). ", ex);
		}
	}

	/**
	 * Calls a directly on the shared d on the caller's thread, with no null check or try block
	 * here.
	 */
	public static void c(Context context) {
		a.a(context);
	}
	static {
		// Built once when the class loads, so every call above shares this one instance.
		a = new d();
	}
}
