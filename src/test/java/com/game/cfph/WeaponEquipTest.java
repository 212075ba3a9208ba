/*
 * Marks the heavy machine gun as owned, equips it in the shop, and enters battle. It then checks
 * that holding fire uses up only the heavy gun's ammo, which shows the battle uses
 * GameHelper.board.selectedGun.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.game.cfph.res.FrameSprite;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.ShopScreen;
import com.game.cfph.storage.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeaponEquipTest {

	@Test
	public void theEquippedGunIsTheOneTheBattleFires() {
		Host host = ShopPaths.briefing();
		// The heavy machine gun is owned from level 10 on, or bought with real money; here it is
		// marked owned the way SaveStore.loadWorldState restores it.
		FrameSprite light = (FrameSprite) GameHelper.board.guns.elementAt(0);
		FrameSprite heavy = (FrameSprite) GameHelper.board.guns.elementAt(1);
		// Without ownership the shop would show the cell as not owned, and equip could not be
		// offered.
		heavy.setOwned(true);
		host.tap(298, 324); // "weapon"
		BattleTest.waitFor(host, ShopScreen.class);
		host.tap(406, 170); // the heavy machine gun's cell
		host.tap(397, 375); // "zbei" (equip)
		// assertSame is used because equipping must store the very object from the board's guns
		// list, not an equal copy.
		assertSame(heavy, GameHelper.board.selectedGun);
		host.tap(575, 368); // "back"
		BattleTest.waitFor(host, LevelInfoScreen.class);
		host.tap(400, 368); // "action"
		BattleTest.waitFor(host, BattleScene.class);
		// Level 1 opens with a help overlay, and taps before it is dismissed would not reach the
		// fire button.
		host.tap(400, 200); // dismisses level 1's help
		// The ammo is read only now, after entering battle, so any refill on entry does not count
		// as firing.
		int lightAmmo = light.getAmmo();
		int heavyAmmo = heavy.getAmmo();
		host.hold(750, 350, 1000); // FIRE
		assertEquals(lightAmmo, light.getAmmo());
		// The light gun's count being unchanged while the heavy gun's drops shows which gun the
		// one-second hold fired.
		assertEquals(true, heavy.getAmmo() < heavyAmmo);
	}
}
