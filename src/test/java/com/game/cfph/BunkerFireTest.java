package com.game.cfph;

import static org.junit.Assert.assertTrue;

import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BunkerFireTest {

	@Test
	public void aBuiltBunkerKillsInfantryByItself() {
		Host host = ShopPaths.briefing();
		ShopPaths.builtBunker(host);
		host.tap(400, 368); // "action"
		BattleTest.waitFor(host, BattleScene.class);
		host.tap(400, 200); // dismisses level 1's help; the player fires nothing
		// Each enemy enters at a random x: the first kill came after 5 to 22 s in five runs.
		for (int i = 0; i < 600 && GameHelper.board.getCoins() == 1500; i++) {
			host.waitMs(100);
		}
		assertTrue(GameHelper.board.getCoins() > 1500); // a kill pays coins
	}
}
