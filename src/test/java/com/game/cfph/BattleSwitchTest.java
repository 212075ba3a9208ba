/*
 * Tests the weapon swap. A tap at (40, 355) selects the cannon, and a 300 ms burst must then spend
 * exactly one shell and no gun ammo. A second tap on the same spot must go back to the gun.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleSwitchTest {

	@Test
	public void swapTurnsFireIntoCannonShotsThatSpendShells() {
		Host host = BattleTest.enterBattle();
		int ammo = GameHelper.board.selectedGun.getAmmo();
		int shells = GameHelper.board.selectedCannon.getAmmo();
		// The same button both selects the cannon and, in the second tap, switches back to the
		// gun.
		host.tap(40, 355);
		assertTrue("cannon chosen", GameHelper.board.cannonSelected);
		host.hold(750, 350, 300);
		assertEquals(shells - 1, GameHelper.board.selectedCannon.getAmmo());
		// Gun ammo read before the swap must be unchanged, proving the fire went only to the
		// cannon.
		assertEquals("the gun is not fired", ammo, GameHelper.board.selectedGun.getAmmo());
		host.tap(40, 355);
		assertFalse("gun chosen again", GameHelper.board.cannonSelected);
	}
}
