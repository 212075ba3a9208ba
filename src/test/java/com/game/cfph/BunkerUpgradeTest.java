/*
 * Tests upgrading a bunker. It builds one and upgrades it through the unit screen's dialogs. The
 * upgrade must raise its level to 1 and spend the whole 1500-coin balance.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.screen.BankerBuyDialog;
import com.game.cfph.screen.BuyGoldDialog;
import com.game.cfph.screen.UnitSelectScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.unit.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BunkerUpgradeTest {

	@Test
	public void upgradingABunkerSpendsCoinsAndRaisesItsLevel() {
		Host host = ShopPaths.briefing();
		Unit bunker = ShopPaths.builtBunker(host, 502);
		host.tap(399, 324); // "positon"
		BattleTest.waitFor(host, UnitSelectScreen.class);
		host.tap(410, 240); // the bunker in slot 0
		BattleTest.waitFor(host, BankerBuyDialog.class);
		host.tap(399, 310); // "up"
		BattleTest.waitFor(host, BuyGoldDialog.class);
		host.tap(304, 303); // "ok", 1500 coins
		assertEquals(1, bunker.getUpgradeLevel());
		// The 1500-coin price taken from a 1500 balance leaves exactly 0.
		assertEquals(0, GameHelper.board.getCoins());
	}
}
