/*
 * Starts the game with the promo config and taps the menu's promo button and then its banner,
 * checking that each opens a view intent for its own URL.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.game.cfph.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoMenuTest {

	@After
	public void removePromoFiles() throws Exception {
		Promo.removeFiles();
	}

	@Test
	public void fetchedConfigPutsAButtonAndABannerOnTheMenuThatOpenTheirUrls() throws Exception {
		Host host = Promo.start();
		host.waitMs(5000);
		assertEquals(MainMenuScreen.class, host.top().getClass());
		host.tap(212, 210); // the button: 64x40 at field 20,110
		assertOpened("http://promo.example/button");
		host.tap(400, 320); // the banner: 240x40 at field 120,215
		assertOpened("http://promo.example/banner");
	}

	/**
	 * Takes the next started activity from the application's queue, so each call consumes one
	 * intent; with none queued the intent is null and the test errors.
	 */
	static void assertOpened(String url) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
