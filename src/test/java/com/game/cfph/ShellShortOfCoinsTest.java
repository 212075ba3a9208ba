/*
 * Buys mortar shells with too few coins, checks that nothing is taken, and follows the refusal
 * dialog's "ok" into the item shop.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.res.FrameSprite;
import com.game.cfph.screen.MenuDialog;
import com.game.cfph.screen.ShopBuyScreen;
import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellShortOfCoinsTest {

	@Test
	public void tooFewCoinsForShellsOffersTheItemShop() {
		Host host = ShopPaths.briefing();
		// A player who has spent all the coins; a new player starts with 1500.
		GameHelper.board.setCoins(10);
		FrameSprite mortar = (FrameSprite) GameHelper.board.cannons.elementAt(0);
		ShopPaths.shellDialog(host);
		host.tap(304, 305); // "ok", 30 coins
		// 10 coins is below the 30-coin price, so a MenuDialog takes the place of the purchase.
		BattleTest.waitFor(host, MenuDialog.class);
		// The ammo stays at 5 and the coins at 10, so the refused order changed neither.
		assertEquals(5, mortar.getAmmo());
		assertEquals(10, GameHelper.board.getCoins());
		host.tap(304, 303); // "ok": to the shop
		BattleTest.waitFor(host, ShopBuyScreen.class);
	}
}
