/*
 * Tests the way from the main menu into level 1 with fixed waits instead of screen polling. It
 * checks the screen reached at each stage, then checks that the level's first spawn record counts
 * down only after the help overlay is closed and the game clock has passed 1500 ms.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.cfph.enemy.Record;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.MapSelectScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: map select -> briefing -> loading -> LevelInfoScreen -> "action" -> a running battle. */
@RunWith(RobolectricTestRunner.class)
public class BattleEntryTest {

	@Test
	public void mapOneLoadsLevelOneAndItsSpawnsKeepTheTable() {
		// Host.start is called directly with fixed waits, unlike BattleTest.enterBattle, so slower
		// loading can make these taps miss their screens.
		Host host = Host.start(Host.DEVICE_ID);
		host.waitMs(4500);
		host.tap(573, 374); // new game
		host.waitMs(1500);
		host.tap(288, 231); // first option
		host.waitMs(1000);
		assertEquals(MapSelectScreen.class, host.top().getClass());
		host.tap(215, 190); // map 1
		host.waitMs(800);
		host.tap(480, 324); // GO on the map's briefing
		host.waitMs(3000);
		assertEquals(LevelInfoScreen.class, host.top().getClass());
		BattleScene battle = BattleScene.getInstance();
		// level 1's table: 5 infantry, one every 1500 ms of game clock from the start
		Record infantry = (Record) battle.levelData.units.elementAt(0);
		assertEquals(5, infantry.remaining);
		host.tap(400, 368); // "action"
		host.waitMs(800);
		host.tap(400, 240); // closes the help overlay; the game clock starts
		assertSame(battle, host.top());
		// Checked at once after the help closes: the clock has only just started, so the first
		// 1500 ms spawn cannot have come yet.
		assertEquals("none before the table's 1500 ms", 5, infantry.remaining);
		// 3000 ms is twice the 1500 ms spacing, enough for at least one spawn.
		host.waitMs(3000);
		assertTrue("spawns arrive", infantry.remaining < 5);
	}
}
