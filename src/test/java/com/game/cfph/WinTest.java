/*
 * Plays level 1 to its result screen by aiming at and firing on enemies, then checks the recorded
 * figures. It then continues to level 2 and reloads the saved game state into a spare PlayerState,
 * to check that the next tier was written and not only held in memory.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.cfph.enemy.Enemy;
import com.game.cfph.enemy.LevelData;
import com.game.cfph.res.PlayerState;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.ResultScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: level 1 won by play shows its figures, saves the next tier, and "continue" starts level 2. */
@RunWith(RobolectricTestRunner.class)
public class WinTest {

	@Test
	public void wonLevelShowsItsFiguresAndSavesTheNextTier() throws Exception {
		Host host = BattleTest.enterBattle();
		// There are at most 60 rounds of waiting or firing, each 300 or 400 ms, so a level that
		// never ends fails the assertion below instead of hanging.
		for (int i = 0; i < 60 && !(host.top() instanceof ResultScreen); i++) {
			Enemy[] enemies = BattleTest.enemies();
			// Between waves the field can be empty, so the loop waits for the next enemy instead
			// of firing at nothing.
			if (enemies.length == 0) {
				host.waitMs(300);
				continue;
			}
			BattleTest.aimAt(host, enemies[0]);
			host.hold(750, 350, 400); // fire
		}
		assertEquals(ResultScreen.class, host.top().getClass());
		LevelData figures = BattleScene.getInstance().levelData;
		assertEquals("kills", 5, figures.kills);
		// Each of the 5 kills takes at least one hit, so hits must be at least 5 and shots at
		// least hits.
		assertTrue("shots >= hits >= kills", figures.shotsFired >= figures.shotsHit && figures.shotsHit >= 5);
		assertEquals("score earned is the experience gained", GameHelper.board.getScore(), figures.scoreEarned);
		assertTrue(figures.scoreEarned > 0);
		host.tap(520, 381); // "continue"
		host.waitMs(3000);
		assertEquals(LevelInfoScreen.class, host.top().getClass());
		// "continue" has moved the live board to tier 2 and opened its briefing.
		assertEquals(2, GameHelper.board.tier);
		// what a restart reads back (MapSelectScreen loads the game state the same way)
		PlayerState saved = new PlayerState();
		// GameHelper.board is swapped only for the length of the load, under host's lock, so code
		// that also locks host never sees the empty board.
		synchronized (host) {
			PlayerState live = GameHelper.board;
			GameHelper.board = saved;
			// loadGameState fills whatever GameHelper.board holds at that moment, so the fresh
			// saved object receives the stored values and the live board is left as it was.
			SaveStore.loadGameState();
			GameHelper.board = live;
		}
		assertEquals(2, saved.tier);
		// The saved highestTier is 2, so reaching level 2 raised the unlocked tier as well.
		assertEquals(2, saved.highestTier);
	}
}
