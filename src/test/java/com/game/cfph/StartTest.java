/*
 * Starts the app, waits out the splash, and checks that the main menu is on top with each of its
 * buttons.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.cfph.screen.MainMenuScreen;
import com.game.cfph.screen.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToTheMainMenuWithItsButtons() {
		Host host = Host.start(Host.DEVICE_ID);
		host.waitMs(5000);
		assertEquals(MainMenuScreen.class, host.top().getClass());
		Screen menu = (Screen) host.top();
		// Each name is passed as the assertion message, so a failure reports which button is
		// missing.
		for (String name : new String[] { "new", "rms", "help", "glory", "more" }) {
			assertTrue(name, menu.hasItem(name));
		}
	}
}
