package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.cfph.enemy.Enemy;
import com.game.cfph.enemy.LevelData;
import com.game.cfph.res.PlayerState;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.ResultScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: level 1 won by play shows its figures, saves the next tier, and "continue" starts level 2. */
@RunWith(RobolectricTestRunner.class)
public class WinTest {

	/** Tilts the crosshair onto the first enemy on the field, as a player does, and holds fire. */
	static boolean aimAndFire(Host host) throws Exception {
		Field field = BattleScene.class.getDeclaredField("entities");
		field.setAccessible(true);
		float cameraX;
		float cameraY;
		synchronized (host) { // the render thread's frame lock
			Map<?, ?> entities = (Map<?, ?>) field.get(BattleScene.getInstance());
			if (entities == null || entities.isEmpty()) {
				return false;
			}
			Enemy e = (Enemy) entities.values().iterator().next();
			cameraX = e.getX() + e.getWidth() / 2 - GameHelper.scrollOffsetX / 2;
			cameraY = e.getY() + e.getHeight() / 2 - 160;
		}
		host.tilt(10 - cameraY * 10 / (Stage.mapHeight - 320),
				(cameraX - (Stage.mapWidth - GameHelper.scrollOffsetX) / 2) * 10 / (Stage.mapWidth / 2));
		host.waitMs(300);
		host.hold(750, 350, 400); // fire
		return true;
	}

	static void startLevelOne(Host host) {
		host.waitMs(4500);
		host.tap(573, 374); // new game
		host.waitMs(1500);
		host.tap(288, 231);
		host.waitMs(1000);
		host.tap(215, 190); // map 1
		host.waitMs(800);
		host.tap(480, 324); // GO
		host.waitMs(3000);
		host.tap(400, 368); // "action"
		host.waitMs(800);
		host.tap(400, 240); // closes the help overlay
	}

	@Test
	public void wonLevelShowsItsFiguresAndSavesTheNextTier() throws Exception {
		Host host = Host.start(Host.DEVICE_ID);
		startLevelOne(host);
		for (int i = 0; i < 60 && !(host.top() instanceof ResultScreen); i++) {
			if (!aimAndFire(host)) {
				host.waitMs(300);
			}
		}
		assertEquals(ResultScreen.class, host.top().getClass());
		LevelData figures = BattleScene.getInstance().levelData;
		assertEquals("kills", 5, figures.hits);
		assertTrue("shots >= hits >= kills", figures.score >= figures.wave && figures.wave >= 5);
		assertEquals("score earned is the experience gained", GameHelper.board.getScore(), figures.tick);
		assertTrue(figures.tick > 0);
		host.tap(520, 381); // "continue"
		host.waitMs(3000);
		assertEquals(LevelInfoScreen.class, host.top().getClass());
		assertEquals(2, GameHelper.board.tier);
		// what a restart reads back (MapSelectScreen loads the game state the same way)
		PlayerState saved = new PlayerState();
		synchronized (host) {
			PlayerState live = GameHelper.board;
			GameHelper.board = saved;
			SaveStore.loadGameState();
			GameHelper.board = live;
		}
		assertEquals(2, saved.tier);
		assertEquals(2, saved.rank);
	}
}
