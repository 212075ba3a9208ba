/*
 * Runs tier 5 twice, once while the billing answers unpaid and once after a test switch makes it
 * answer paid. SaveStore.rated and the top screen show which way the gate went each time.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.MainMenuScreen;
import com.game.cfph.screen.MapSelectScreen;
import com.game.cfph.screen.MenuDialog;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: from tier 5 the full-game unlock (product 0) gates the level until it is paid. */
@RunWith(RobolectricTestRunner.class)
public class UnlockGateTest {

	/** Map 1 at rank 5 loads tier 5. Rank 5 is set, not played: it takes four won levels. */
	private static void enterTierFive(Host host) {
		// Precondition: the caller must already be on map select, which is true after "new" plus a
		// character and after "continue".
		assertEquals(MapSelectScreen.class, host.top().getClass());
		GameHelper.board.highestTier = 5;
		host.tap(215, 190); // map 1
		host.waitMs(800);
		host.tap(480, 324); // GO
		host.waitMs(3000);
		// Map 1 loaded tier 5, but a MenuDialog and not the briefing is on top, so the gate
		// stopped the level.
		assertEquals(5, GameHelper.board.tier);
		assertEquals(MenuDialog.class, host.top().getClass());
		assertEquals(0, GameHelper.pendingAction);
	}

	@Test
	public void tierFiveAsksForTheUnlockUntilPaid() {
		Host host = Host.start(Host.DEVICE_ID);
		host.waitMs(4500);
		host.tap(573, 374); // new game
		host.waitMs(1500);
		host.tap(288, 231);
		host.waitMs(1000);
		enterTierFive(host);
		host.tap(504, 328); // OK: the billing stand-in answers unpaid
		host.waitMs(2000);
		// After the unpaid answer the gate dialog is still shown, and the level has not opened.
		assertEquals(MenuDialog.class, host.top().getClass());
		// rated stays false without payment, and the paid pass checks that it turns true.
		assertFalse(SaveStore.rated);
		host.tap(294, 328); // Cancel
		host.waitMs(1500);
		assertEquals(MainMenuScreen.class, host.top().getClass());

		// Every order from here on answers as paid, because the flag is static and stays set.
		mm.purchasesdk.Purchase.setPaidForTest(true);
		// The game now exists, so the same spot that started a new game continues it and leads
		// straight to map select without a character pick.
		host.tap(573, 374); // continue
		host.waitMs(1500);
		enterTierFive(host);
		host.tap(504, 328); // OK: paid this time
		host.waitMs(3000);
		assertTrue(SaveStore.rated);
		// Once paid, the gate lets the level open at its briefing.
		assertEquals(LevelInfoScreen.class, host.top().getClass());
	}
}
