/*
 * Tests a kill: it aims at the first enemy and fires until its health is zero. It then waits for
 * the enemy to leave the field and requires the coin count to have risen above its value on
 * entering the battle.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.cfph.enemy.Enemy;
import com.game.cfph.storage.GameHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleKillTest {

	@Test
	public void anEnemyShotInTheCrosshairDiesAndPaysCoins() throws Exception {
		Host host = BattleTest.enterBattle();
		int coins = GameHelper.board.getCoins();
		Enemy enemy = BattleTest.firstEnemy(host);
		// At most five rounds of aiming and a 400 ms burst, stopping early once the enemy's health
		// reaches zero.
		for (int i = 0; i < 5 && enemy.getHealth() > 0; i++) {
			BattleTest.aimAt(host, enemy);
			host.hold(750, 350, 400);
		}
		assertEquals(0, enemy.getHealth());
		// Waits up to 3 s (30 × 100 ms) for the enemy to drop out of the scene's list before the
		// coins are read. The loop itself asserts nothing.
		for (int i = 0; i < 30 && Arrays.asList(BattleTest.enemies()).contains(enemy); i++) {
			host.waitMs(100);
		}
		assertTrue("coins " + GameHelper.board.getCoins(), GameHelper.board.getCoins() > coins);
	}
}
