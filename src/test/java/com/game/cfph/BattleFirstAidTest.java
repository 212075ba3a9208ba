/*
 * Tests the medical kit. One kit is granted and hp is set to 10, then a tap at (780, 285) must use
 * up the kit and raise hp to the maximum.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleFirstAidTest {

	@Test
	public void theMedicalKitSpendsAKitAndRefillsHp() {
		Host host = BattleTest.enterBattle();
		// A new player has no kits (a player buys them in the item shop), and the enemies' first
		// hits take a minute to come, so both are set here.
		GameHelper.board.addFirstAid(1);
		GameHelper.board.setHp(10);
		host.tap(780, 285);
		assertEquals(0, GameHelper.board.getFirstAid());
		// The expected value is read from getMaxHp, so the test does not depend on the maximum's
		// size.
		assertEquals(GameHelper.board.getMaxHp(), GameHelper.board.getHp());
	}
}
