/*
 * Checks the main menu's side screens: help pages, music across a pause and a restart, the
 * achievement grid, the about text and the quit dialog. Each test gets its own host, which waits 5
 * s for the menu, and @After kills it. Values that are drawn but can't be read off the screen come
 * from private fields through reflection, and help pages are compared by sampling pixels of
 * screenshots.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.screen.AboutScreen;
import com.game.cfph.screen.AchievementScreen;
import com.game.cfph.screen.GloryInfoScreen;
import com.game.cfph.screen.SettingsScreen;
import com.game.cfph.screen.MainMenuScreen;
import com.game.cfph.screen.MenuDialog;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: options and help, achievements, about, and leaving the game. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	/**
	 * Reassigned by restart, so end() kills whichever host runs last.
	 */
	private Host host;

	@Before
	public void begin() {
		host = Host.start(Host.DEVICE_ID);
		host.waitMs(5000);
	}

	@After
	public void end() throws Exception {
		host.kill();
	}

	private void until(Class<?> screen) {
		BattleTest.waitFor(host, screen);
		host.waitMs(100); // the frame that changed the screen ends
	}

	/** A field the player sees drawn but the test can't read off the screen. */
	private static Object seen(Object owner, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, so an inherited field is not
		// found and throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Saves a screenshot under the given name and returns the colour at each x on row 150, in the
	 * given order; the 300 ms wait comes first.
	 */
	private int[] pixels(String shot, int... xs) throws Exception {
		host.waitMs(300);
		Bitmap frame = BitmapFactory.decodeFile(host.shot(shot).getPath());
		int[] colours = new int[xs.length];
		for (int i = 0; i < xs.length; i++) {
			colours[i] = frame.getPixel(xs[i], 150);
		}
		return colours;
	}

	@Test
	public void helpPagesTurnByDraggingAndSettle() throws Exception {
		host.tap(343, 374); // help
		until(SettingsScreen.class);
		host.tap(337, 304); // the help pages
		int first = pixels("help-1", 400)[0];
		// A right-to-left drag turns to the next page. Its three samples must all match and differ
		// from the first page's centre, so the page has settled rather than stopped mid-slide.
		host.drag(600, 240, 300, 240);
		int[] second = pixels("help-2", 170, 400, 630);
		assertNotEquals(first, second[1]);
		assertEquals(second[0], second[1]);
		assertEquals(second[2], second[1]);
		// The opposite drag turns back, so the centre must again show the first page's colour.
		host.drag(300, 240, 600, 240);
		assertEquals(first, pixels("help-3", 400)[0]);
	}

	@Test
	public void pauseStopsTheMusicAndMusicOffHoldsAfterARestart() throws Exception {
		MediaPlayer music = (MediaPlayer) seen(SoundManager.getInstance(), "musicPlayer");
		assertTrue(music.isPlaying());
		host.controller.pause(); // the app leaves the screen for a while, and comes back
		assertFalse(music.isPlaying());
		host.waitMs(3000);
		host.controller.resume();
		assertTrue(music.isPlaying());
		host.tap(343, 374);
		until(SettingsScreen.class);
		host.tap(470, 198); // music off
		assertFalse(music.isPlaying());
		host.tap(557, 368); // back saves the settings
		until(MainMenuScreen.class);
		// restart gives a new host. The music flag must come from the settings the back tap saved,
		// and the player is looked up again through SoundManager.
		host = host.restart();
		host.waitMs(5000);
		assertFalse(SaveStore.musicOn);
		assertFalse(((MediaPlayer) seen(SoundManager.getInstance(), "musicPlayer")).isPlaying());
	}

	@Test
	public void achievementsPageThroughAndAMedalOpensItsInfo() throws Exception {
		host.tap(227, 374); // glory
		until(AchievementScreen.class);
		host.drag(250, 300, 100, 300); // to the second page, let go left of the grid
		host.waitMs(300);
		host.tap(197, 279); // its first medal, 8
		until(GloryInfoScreen.class);
		// The medal's title is the first entry of the gloryinfo_8 string array, compared with the
		// screen's first title line.
		String title = host.activity.getResources().getStringArray(R.array.gloryinfo_8)[0];
		assertEquals(title, ((Vector<?>) seen(host.top(), "titleLines")).get(0));
		host.back();
		until(AchievementScreen.class);
		host.back();
		until(MainMenuScreen.class);
	}

	@Test
	public void aboutShowsThePackagesVersion() throws Exception {
		host.tap(610, 106); // more
		until(AboutScreen.class);
		PackageInfo info = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0);
		String text = String.join("\n", (String[]) seen(host.top(), "lines"));
		// Each value must follow a full-width colon and end a line. Since join adds no newline
		// after the last line, the value can't be on the last line.
		assertTrue(text, text.contains("：" + info.versionName + "\n"));
		assertTrue(text, text.contains("：" + info.versionCode + "\n"));
	}

	@Test
	public void backAsksAndOnlyOkLeaves() {
		host.back();
		until(MenuDialog.class);
		host.tap(494, 303); // cancel
		until(MainMenuScreen.class);
		// Cancel must leave the activity running; only OK below makes isFinishing true.
		assertFalse(host.activity.isFinishing());
		host.back();
		until(MenuDialog.class);
		host.tap(304, 303); // OK
		host.waitMs(300);
		assertTrue(host.activity.isFinishing());
	}
}
