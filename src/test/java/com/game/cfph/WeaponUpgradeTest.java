/*
 * Buys one power level for the light machine gun with coins, checking the price taken and the
 * damage it gives.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.res.PlayerState;
import com.game.cfph.screen.ShopScreen;
import com.game.cfph.screen.UpgradeScreen;
import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeaponUpgradeTest {

	@Test
	public void powerBoughtWithCoinsCostsItsPriceAndArmsTheBattleGun() {
		Host host = ShopPaths.briefing();
		host.tap(298, 324); // "weapon"
		BattleTest.waitFor(host, ShopScreen.class);
		host.tap(478, 375); // the light machine gun's "upgrade"
		BattleTest.waitFor(host, UpgradeScreen.class);
		PlayerState board = GameHelper.board;
		// A new game's light machine gun starts at damage 75, before any power level.
		assertEquals(75, board.selectedGun.damage);
		host.tap(420, 240); // power, 300 coins
		// This gives the purchase time to be applied before coins and damage are read.
		host.waitMs(300);
		// 1500 starting coins less the 300-coin power price gives 1200.
		assertEquals(1200, board.getCoins());
		// The damage BattleScene deals with each hit of the gun: 75 + 20 per level.
		assertEquals(95, board.selectedGun.damage);
	}
}
