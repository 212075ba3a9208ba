/*
 * Holds the tap sequences that shop tests share. briefing must run first: shellDialog starts from
 * the screen it leaves, and builtBunker writes into the board the started game set up. The fixed
 * waits cover animations, and waitFor is used where the screen class can be polled.
 */
package com.game.cfph;

import com.game.cfph.res.SpriteCache;
import com.game.cfph.screen.BuyShellDialog;
import com.game.cfph.screen.LevelInfoScreen;
import com.game.cfph.screen.ShopScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.unit.LightTank;
import com.game.cfph.unit.Unit;

/** The player's ways into the shops, for the shop and bunker tests. */
final class ShopPaths {

	/** Starts a game and goes, as a player, to level 1's briefing: new game, a character, map 1, OK. */
	static Host briefing() {
		Host host = Host.start(Host.DEVICE_ID);
		// The splash runs for this long before the main menu takes taps.
		host.waitMs(5000);
		host.tap(573, 374); // "new"
		host.waitMs(1500);
		host.tap(288, 231); // the first character
		host.waitMs(1500);
		host.tap(215, 190); // map 1
		host.waitMs(1000);
		host.tap(480, 324); // OK
		BattleTest.waitFor(host, LevelInfoScreen.class);
		// Waiting for LevelInfoScreen is not enough here, since taps made while the panel still
		// moves would miss their buttons.
		host.waitMs(1500); // the panel drops in and settles
		return host;
	}

	/** From the briefing: the weapon shop, its cannons' tab, then the mortar's "buy shells". */
	static void shellDialog(Host host) {
		host.tap(298, 324); // "weapon"
		BattleTest.waitFor(host, ShopScreen.class);
		// There is no wait after this tap, because the tab switches within the same ShopScreen.
		host.tap(214, 242); // the cannons' tab
		host.tap(316, 375); // "buy shells"
		BattleTest.waitFor(host, BuyShellDialog.class);
	}

	/**
	 * Slot 0 holds a built machine-gun bunker, set up the way SaveStore.loadWorldState restores
	 * one, at slot 0's y and the given x (slot 0's is 502): building it is a real-money product,
	 * which the billing stand-in does not sell.
	 */
	static Unit builtBunker(Host host, int x) {
		// The unit is built and stored in slots[0] under host's lock, so code that also locks host
		// never sees a half-set-up bunker.
		synchronized (host) {
			LightTank bunker = new LightTank((byte) 2, x, 590);
			bunker.active = true;
			bunker.upgrade((byte) 0);
			bunker.setSprite(SpriteCache.getInstance().banker0, SpriteCache.getInstance().banker0Frames);
			// Whatever slot 0 held before is replaced, and the same unit is returned so the caller
			// can inspect it.
			GameHelper.board.slots[0] = bunker;
			return bunker;
		}
	}
}
