/*
 * Checks save slots from the main menu. A new game writes one slot and opens the map, and a host
 * without a device id is refused. After a restart the menu offers continue, and deleting the
 * newest slot from the archive removes its record and its files, also after a restart. Each test
 * starts its own host, and @After kills the current one.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.cfph.res.SaveData;
import com.game.cfph.screen.ArchiveScreen;
import com.game.cfph.screen.MainMenuScreen;
import com.game.cfph.screen.MapSelectScreen;
import com.game.cfph.screen.MenuDialog;
import com.game.cfph.screen.PartsDialog;
import com.game.cfph.screen.Screen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: new game, continue and the save archive. */
@RunWith(RobolectricTestRunner.class)
public class SaveArchiveTest {
	private Host host;

	@After
	public void end() throws Exception {
		host.kill();
	}

	/**
	 * Returns once the screen is on top and the frame that pushed it has released the host, so the
	 * next tap reaches the new screen.
	 */
	private void until(Class<?> screen) {
		BattleTest.waitFor(host, screen);
		host.waitMs(100);
		synchronized (host) { // the frame that changed the screen ends (it holds the surface)
		}
	}

	/** From the menu: new game, then a character (mofei at 290,230, wts at 510,230). */
	private void newGame(int x) {
		host.tap(560, 374);
		until(PartsDialog.class);
		// 700 ms pass before the character is tapped.
		host.waitMs(700);
		host.tap(x, 230);
		until(MapSelectScreen.class);
	}

	@Test
	public void newGameMakesASlotAndOpensTheMap() {
		host = Host.start(Host.DEVICE_ID);
		host.waitMs(5000);
		newGame(290);
		assertEquals(1, SaveStore.records.size());
		// Hero 0 is the character at 290,230.
		assertEquals(0, ((SaveData) SaveStore.records.get(0)).hero);
		assertTrue(host.activity.getFileStreamPath("mm.r").exists());
	}

	@Test
	public void withoutADeviceIdNewGameIsRefused() {
		host = Host.start(null);
		host.waitMs(5000);
		host.tap(560, 374);
		assertEquals(MainMenuScreen.class, host.top().getClass());
		assertEquals("无法识别设备信息,不能进行游戏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void continueAfterARestartOpensTheMap() throws Exception {
		host = Host.start(Host.DEVICE_ID);
		host.waitMs(5000);
		newGame(510);
		host = host.restart();
		host.waitMs(5000);
		Screen menu = (Screen) host.top();
		// The restart loads the saved slot, so the menu shows continue where new was.
		assertTrue(menu.hasItem("continue"));
		assertFalse(menu.hasItem("new"));
		host.tap(560, 374);
		until(MapSelectScreen.class);
		// The only slot made has id 0.
		assertEquals("0", SaveStore.currentSlot);
	}

	@Test
	public void deleteRemovesTheNewestSlotAndItsFiles() throws Exception {
		host = Host.start(Host.DEVICE_ID);
		host.waitMs(5000);
		newGame(290);
		host.tap(409, 373); // retreat to the menu
		until(MainMenuScreen.class);
		host.tap(457, 374); // archive
		until(ArchiveScreen.class);
		host.tap(341, 365); // new
		until(PartsDialog.class);
		host.waitMs(700);
		host.tap(510, 230);
		until(MapSelectScreen.class);
		host.tap(409, 373);
		until(MainMenuScreen.class);
		host.tap(457, 374);
		until(ArchiveScreen.class);
		assertEquals(2, SaveStore.records.size());
		// A won battle writes the slot's own files (BattleScene); winning one takes minutes.
		String[] files = { "mm.r1", "mm.p1", "mm.w1" };
		// These names carry 1, the second slot's id, which the delete must remove.
		for (String file : files) {
			host.activity.openFileOutput(file, 0).close();
		}
		host.tap(453, 365); // delete the first row, the newest slot
		until(MenuDialog.class);
		host.tap(304, 303); // OK
		until(ArchiveScreen.class);
		assertEquals(1, SaveStore.records.size());
		// The slot that remains is the first game's.
		assertEquals(0, ((SaveData) SaveStore.records.get(0)).id);
		for (String file : files) {
			assertFalse(file, host.activity.getFileStreamPath(file).exists());
		}
		// The count still holds after a restart, so the delete reached the stored records.
		host = host.restart();
		host.waitMs(5000);
		host.tap(457, 374);
		until(ArchiveScreen.class);
		assertEquals(1, SaveStore.records.size());
	}
}
