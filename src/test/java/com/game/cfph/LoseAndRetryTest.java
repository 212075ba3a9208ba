/*
 * Plays the losing path of a battle. With one HP left the player dies, tries the revive offer
 * unpaid, declines it, and passes the loss and result screens. "start" must then reopen the
 * level's briefing at tier 1 with full HP.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;

import com.game.cfph.screen.BattleScene;
import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.LoseScreen;
import com.game.cfph.screen.MenuDialog;
import com.game.cfph.screen.ResultScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 8: HP 0 -> revive offer (unpaid) -> Cancel -> LoseScreen -> tap -> ResultScreen(0) ->
 * "start" retries the level from the last save. A retry can only follow a loss, so both are here.
 */
@RunWith(RobolectricTestRunner.class)
public class LoseAndRetryTest {

	@Test
	public void lostLevelOffersReviveThenResultThenRetry() {
		Host host = BattleTest.enterBattle();
		// One HP left: losing all 30 by play takes minutes of standing still.
		GameHelper.board.setHp(1);
		// Up to 180 one-second waits while the battle scene is on top; the loop ends as soon as
		// another screen is pushed, which the next assert requires to be the revive offer.
		for (int i = 0; i < 180 && host.top() == BattleScene.getInstance(); i++) {
			host.waitMs(1000);
		}
		assertEquals("revive offer", MenuDialog.class, host.top().getClass());
		// The dialog's pending action is 2, the product the OK tap then orders.
		assertEquals(2, GameHelper.pendingAction);
		host.tap(504, 328); // OK: product 2, which the billing stand-in leaves unpaid
		host.waitMs(2000);
		assertEquals(MenuDialog.class, host.top().getClass());
		// An unpaid revive leaves the offer up and the HP still at 0.
		assertEquals(0, GameHelper.board.getHp());
		host.tap(294, 328); // Cancel
		host.waitMs(1000);
		assertEquals(LoseScreen.class, host.top().getClass());
		host.tap(400, 240);
		host.waitMs(1500);
		assertEquals(ResultScreen.class, host.top().getClass());
		host.tap(574, 381); // "start"
		host.waitMs(3000);
		assertEquals(LevelInfoScreen.class, host.top().getClass());
		assertEquals(1, GameHelper.board.tier);
		assertEquals(GameHelper.board.getMaxHp(), GameHelper.board.getHp());
	}
}
