/*
 * Plays a new game to the weapon shop and buys one lot of mortar shells, checking the ammo and the
 * coins. It then checks that an unowned cannon offers "buy" and that "back" returns to the
 * briefing.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.res.FrameSprite;
import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.ShopScreen;
import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellBuyTest {

	@Test
	public void buyingShellsAddsThreeForTheirPrice() {
		Host host = ShopPaths.briefing();
		FrameSprite mortar = (FrameSprite) GameHelper.board.cannons.elementAt(0);
		ShopPaths.shellDialog(host);
		host.tap(304, 305); // "ok", 30 coins
		// The mortar starts with 5 shells, and one purchase adds 3, so 8 is expected.
		assertEquals(5 + 3, mortar.getAmmo());
		// A new player has 1500 coins, so one 30-coin lot leaves 1470.
		assertEquals(1500 - 30, GameHelper.board.getCoins());
		host.tap(494, 305); // "cancel"
		// Cancel closes the dialog, and the shop must be on top again before the next tap, or that
		// tap would land on the closing dialog.
		BattleTest.waitFor(host, ShopScreen.class);
		// A tap at the panel's right edge selects the last cannon, which is not owned: "buy".
		host.tap(625, 160);
		assertEquals(true, ((ShopScreen) host.top()).hasItem("buy"));
		host.tap(575, 368); // "back"
		BattleTest.waitFor(host, LevelInfoScreen.class);
	}
}
