/*
 * Tests repairing a bunker. It builds one, damages it by 400, and repairs it through the unit
 * screen's dialogs. The repair must restore full health and cost one coin per missing point.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.cfph.screen.BankerBuyDialog;
import com.game.cfph.screen.BuyGoldDialog;
import com.game.cfph.screen.UnitSelectScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.unit.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BunkerRepairTest {

	@Test
	public void repairingABunkerRestoresItsHealthForCoins() {
		Host host = ShopPaths.briefing();
		Unit bunker = ShopPaths.builtBunker(host, 502);
		// 400 points of damage make the repair cost 400 coins under the one-coin-per-point rule.
		bunker.takeDamage(400); // as an enemy's hits in battle do
		host.tap(399, 324); // "positon"
		BattleTest.waitFor(host, UnitSelectScreen.class);
		host.tap(410, 240); // the bunker in slot 0
		BattleTest.waitFor(host, BankerBuyDialog.class);
		host.tap(305, 307); // "repair"
		BattleTest.waitFor(host, BuyGoldDialog.class);
		host.tap(304, 303); // "ok", one coin per missing point
		BattleTest.waitFor(host, UnitSelectScreen.class);
		assertTrue(bunker.isFullHealth());
		// 1500 - 400 = 1100: the balance before the repair less one coin for each of the 400
		// points.
		assertEquals(1500 - 400, GameHelper.board.getCoins());
	}
}
