/*
 * Buys the three-bomb bundle with coins in the briefing's shop, then tries a real-money coin pack
 * and checks that, left unpaid, it adds no coins.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.screen.ShopBuyScreen;
import com.game.cfph.storage.GameHelper;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemShopCoinTest {

	@Test
	public void bombsAreBoughtWithCoinsAndACoinPackIsNotSoldUnpaid() {
		Host host = ShopPaths.briefing();
		// Coins a player earns in battle; a new player has 1500 and bombs cost 20000.
		GameHelper.board.addCoins(20000);
		host.tap(479, 324); // "shop"
		BattleTest.waitFor(host, ShopBuyScreen.class);
		host.tap(264, 118); // the tools' tab
		host.tap(397, 373); // three bombs for 20000 coins
		assertEquals(3, GameHelper.board.getBombs());
		assertEquals(1500, GameHelper.board.getCoins());
		host.tap(525, 338); // 30000 coins, a real-money product
		String unpaid = Purchase.getReason(Purchase.UNPAID);
		// Up to 120 polls of 100 ms, about 12 s; if the toast never appears, the assert below
		// reports it.
		for (int i = 0; i < 120 && !unpaid.equals(ShadowToast.getTextOfLatestToast()); i++) {
			host.waitMs(100); // a first order logs in to the game server first
		}
		assertEquals(unpaid, ShadowToast.getTextOfLatestToast());
		assertEquals(1500, GameHelper.board.getCoins());
	}
}
