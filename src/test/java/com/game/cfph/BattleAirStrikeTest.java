/*
 * Tests the air strike. The test enters level 1 and grants one bomb. A tap at (50, 250) must then
 * spend it, and within three seconds every enemy that was ashore before the tap must reach zero
 * health.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.enemy.Enemy;
import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleAirStrikeTest {

	@Test
	public void theTalkieSpendsABombAndClearsTheGroundEnemies() throws Exception {
		Host host = BattleTest.enterBattle();
		// A new player has no bombs; a player buys them in the item shop.
		GameHelper.board.addBombs(1);
		BattleTest.firstEnemy(host);
		host.waitMs(2000);
		// The list is taken before the tap, so enemies that land during the strike's three seconds
		// are not required to die.
		Enemy[] ashore = BattleTest.enemies();
		host.tap(50, 250);
		assertEquals(0, GameHelper.board.getBombs());
		host.waitMs(3000);
		for (Enemy enemy : ashore) {
			assertEquals(0, enemy.getHealth());
		}
	}
}
