/*
 * Tests both ways out of the unit select screen. The on-screen "back" tap and the Back key must
 * each return to the level briefing.
 */
package com.game.cfph;

import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.UnitSelectScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BunkerBackTest {

	@Test
	public void backAndTheBackKeyReturnToTheBriefing() {
		Host host = ShopPaths.briefing();
		host.tap(399, 324); // "positon"
		BattleTest.waitFor(host, UnitSelectScreen.class);
		host.tap(725, 357); // "back"
		BattleTest.waitFor(host, LevelInfoScreen.class);
		// Reopens the unit screen so the Back key is tried from the same state as the button.
		host.tap(399, 324);
		BattleTest.waitFor(host, UnitSelectScreen.class);
		host.back();
		BattleTest.waitFor(host, LevelInfoScreen.class);
	}
}
