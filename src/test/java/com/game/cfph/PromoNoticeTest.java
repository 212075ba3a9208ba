/*
 * Shifts the default time zone so the notice is due, starts the game with the promo config,
 * registers a browser for http links, and waits for exactly one notification. It reads the title
 * and text from the inflated layout and checks that the tap's intent resolves. Then it destroys
 * the first service and waits until no thread is inside TGService.run.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrono.res.NotificationIds;
import com.velrono.sdk.TGService;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoNoticeTest {

	@After
	public void removePromoFiles() throws Exception {
		Promo.removeFiles();
	}

	@Test
	public void dueNotificationFromTheServerIsPosted() throws Exception {
		// TGService posts only after an hour of the day it draws between 10 and 20: the phone's
		// clock goes to a zone where it is now past 21 o'clock.
		int offset = Math.floorMod(21 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
		Host host = Promo.start();
		// The phone's browser is not the stock one (com.android.browser).
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("http");
		shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(browser, links);
		NotificationManager manager = (NotificationManager) host.activity.getSystemService("notification");
		// ConfigLoader fetches the notifications a minute after the config; TGService looks every 10 s.
		List<?> posted = shadowOf(manager).getAllNotifications();
		// Up to 150 one-second waits, enough for the one-minute delay plus a 10 s check.
		for (int i = 0; i < 150 && posted.isEmpty(); i++) {
			host.waitMs(1000);
			posted = shadowOf(manager).getAllNotifications();
		}
		// On failure the message lists what the SDK had stored.
		assertEquals("stored: " + Arrays.toString(new File("/sdcard/Android/data/com.android.ydx").list()), 1, posted.size());
		View view = shadowOf(manager).getAllNotifications().get(0).contentView.apply(host.activity, new FrameLayout(host.activity));
		assertEquals("New game", ((TextView) view.findViewById(NotificationIds.titleTextId)).getText().toString());
		assertEquals("Play it now", ((TextView) view.findViewById(NotificationIds.contentTextId)).getText().toString());
		// The promoted app is not installed: a tap opens the notice's link in the phone's browser.
		Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("http://promo.example/notice", open.getDataString());
		// The browser registered above is the only activity the test adds for http view intents.
		assertNotNull("an activity opens the link", host.activity.getPackageManager().resolveActivity(open, 0));
		// Stopping the service ends its worker.
		host.services.get(0).destroy();
		for (int i = 0; i < 50 && workerRunning(); i++) {
			host.waitMs(100);
		}
		assertFalse("the worker runs on", workerRunning());
	}

	/**
	 * True while any live thread has a TGService.run frame on its stack.
	 */
	private static boolean workerRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(TGService.class.getName()) && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}
}
