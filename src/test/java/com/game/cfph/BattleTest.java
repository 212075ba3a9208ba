/*
 * Tests gun firing and reloading, and holds the shared helpers the other battle tests use. waitFor
 * polls the top screen, and enterBattle chains taps and waits from the splash into a running level
 * 1. enemies reads the scene's private entity fields by reflection, firstEnemy polls it, and aimAt
 * turns pixel offsets into accelerometer tilts.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.cfph.enemy.Enemy;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The battle's gun, and the steps into a battle the other battle tests share. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {

	/** Waits until a screen of the given class is on top. */
	static void waitFor(Host host, Class<?> screen) {
		// Polls up to 150 times at 100 ms, about 15 s. The final assert reports the actual top
		// screen, and because it compares exact classes it fails on a subclass that isInstance
		// accepted.
		for (int i = 0; i < 150 && !screen.isInstance(host.top()); i++) {
			host.waitMs(100);
		}
		assertEquals(screen, host.top().getClass());
	}

	/**
	 * Walks from the splash into level 1 as a player does: "new", part 1, map 1, go, fight, a tap
	 * away from the help, and a tilt down to the beach.
	 */
	static Host enterBattle() {
		Host host = Host.start(Host.DEVICE_ID);
		waitFor(host, com.game.cfph.screen.MainMenuScreen.class);
		host.tap(520, 354);
		waitFor(host, com.game.cfph.screen.PartsDialog.class);
		host.waitMs(1000);
		host.tap(500, 250);
		waitFor(host, com.game.cfph.screen.MapSelectScreen.class);
		host.tap(220, 190);
		host.waitMs(300);
		host.tap(480, 323);
		waitFor(host, com.game.cfph.screen.LevelInfoScreen.class);
		host.waitMs(500);
		host.tap(400, 368);
		waitFor(host, BattleScene.class);
		host.tap(400, 240);
		// x 6.5 tilts the view down to the beach; aimAt later adjusts from the game's tilt values.
		host.tilt(6.5F, 0);
		return host;
	}

	/** The enemies on the field, in the scene's order. */
	static Enemy[] enemies() throws Exception {
		BattleScene scene = BattleScene.getInstance();
		Field ids = BattleScene.class.getDeclaredField("entityIds");
		Field map = BattleScene.class.getDeclaredField("entities");
		ids.setAccessible(true);
		map.setAccessible(true);
		int[] list = (int[]) ids.get(scene);
		// A null id array, before any entity exists, gives an empty result instead of an
		// exception.
		Enemy[] out = new Enemy[list == null ? 0 : list.length];
		for (int i = 0; i < out.length; i++) {
			// entities maps each id to its object, so the order follows entityIds.
			out[i] = (Enemy) ((HashMap) map.get(scene)).get(list[i]);
		}
		return out;
	}

	/** Waits for the first enemy to come ashore. */
	static Enemy firstEnemy(Host host) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, for any enemy to appear.
		for (int i = 0; i < 100 && enemies().length == 0; i++) {
			host.waitMs(100);
		}
		assertTrue("an enemy came", enemies().length > 0);
		// Each enemies() call reads the scene again, so the enemy returned is from this final
		// read.
		return enemies()[0];
	}

	/**
	 * Tilts the phone until the crosshair (the screen's centre) is on the enemy, as a player aims
	 * by eye. Each tilt is sent twice, the second time from a little off, because the phone
	 * passes on only changes of 0.1 or more.
	 */
	static void aimAt(Host host, Enemy e) {
		for (int i = 0; i < 8; i++) {
			// The offset is from the enemy's centre to the crosshair: the camera position plus
			// half the screen width horizontally, and the camera position plus 160 vertically.
			int dx = e.getX() + e.getWidth() / 2 - (Stage.cameraX + GameHelper.screenWidth / 2);
			int dy = e.getY() + e.getHeight() / 2 - (Stage.cameraY + 160);
			// Stops once both offsets are within 3 px. After eight tries it returns without
			// asserting, and callers check the result by firing.
			if (Math.abs(dx) <= 3 && Math.abs(dy) <= 3) {
				return;
			}
			// The pixel offsets are turned into tilt by 75.2 px per unit sideways and 70.4
			// vertically, then added to the current tilt. For example, dx = 150 adds about 2.0.
			float side = GameHelper.tiltY + dx / 75.2F;
			float down = GameHelper.tiltX + dy / 70.4F;
			// The first send is 0.5 off on both axes, so the second differs by at least the 0.1
			// the phone passes on. The vertical aim goes on the sensor's x axis and is subtracted
			// from 10.
			host.tilt(9.5F - down, side + 0.5F);
			host.tilt(10 - down, side);
			host.waitMs(500);
		}
	}

	@Test
	public void holdingFireSpendsAmmoAndAnEmptyGunReloads() {
		Host host = enterBattle();
		FrameSprite gun = GameHelper.board.selectedGun;
		int full = gun.getAmmo();
		// A 1000 ms hold should spend some but not all of a full magazine, which the next assert
		// checks.
		host.hold(750, 350, 1000);
		int left = gun.getAmmo();
		assertTrue(left + " of " + full, left < full && left > 0);
		host.waitMs(500);
		assertEquals("no shots after release", left, gun.getAmmo());
		// Firing on until the gun is empty starts the reload, which fills it to its maximum.
		for (int i = 0; i < 30 && !gun.reloading; i++) {
			host.hold(750, 350, 500);
		}
		assertTrue("reloading", gun.reloading);
		// Allows up to 5 s for the reload to finish.
		for (int i = 0; i < 50 && gun.reloading; i++) {
			host.waitMs(100);
		}
		assertEquals(gun.getMaxAmmo(), gun.getAmmo());
	}
}
