/*
 * Stand-in for the umeng analytics internal com.umeng.a.e, the thread com.umeng.a.a starts for a
 * pause, resume or event (the real library cannot be had). Written from its caller com.umeng.a.a:
 * when run, it records the call in d.events and sends nothing.
 */
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public final class e extends Thread {
	private final d owner;
	private final String entry;

	/** kind 0 is a pause, 1 a resume. */
	public e(d owner, Context context, int kind) {
		this.owner = owner;
		this.entry = kind == 0 ? "onPause" : "onResume";
	}

	public e(d owner, Context context, String eventId) {
		this.owner = owner;
		this.entry = "onEvent:" + eventId;
	}

	public e(d owner, Context context, String eventId, Map map) {
		this.owner = owner;
		this.entry = "onEvent:" + eventId + ":" + map;
	}

	public void run() {
		d.events.add(entry);
	}
}
