/*
 * Tests that a bunker built under the first infantry earns coins by itself while the player never
 * fires. The test waits for the coin count to rise above 1500.
 */
package com.game.cfph;

import static org.junit.Assert.assertTrue;

import com.game.cfph.enemy.Enemy;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BunkerFireTest {

	@Test
	public void aBuiltBunkerKillsInfantryByItself() throws Exception {
		Host host = ShopPaths.briefing();
		host.tap(400, 368); // "action"
		BattleTest.waitFor(host, BattleScene.class);
		host.tap(400, 200); // dismisses level 1's help; the player fires nothing
		// Each infantry comes ashore at a random x, so the bunker is built under the first one:
		// its box, 150 px wide from 11 px left of the bunker's x, spans the infantry's path.
		Enemy infantry = BattleTest.firstEnemy(host);
		// Building at the enemy's x minus 60 puts its 150 px box from 71 px left of the enemy's x
		// to 79 px right of it, so the enemy's x is inside.
		ShopPaths.builtBunker(host, infantry.getX() - 60);
		// Waits up to 30 s (300 × 100 ms) while the balance stays at 1500, the value this test
		// treats as the starting balance in battle.
		for (int i = 0; i < 300 && GameHelper.board.getCoins() == 1500; i++) {
			host.waitMs(100);
		}
		assertTrue(GameHelper.board.getCoins() > 1500); // a kill pays coins
	}
}
