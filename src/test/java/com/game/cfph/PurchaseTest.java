/*
 * Walks from a new game into the first level's shop and checks paid items. Unpaid grants nothing;
 * paid grants the pack and then first aid; the unlock dialog sets the rated flag and writes its
 * file. Finally, an unconfirmed order in the save is reported when the shop is left.
 */
package com.game.cfph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.cfph.net.LoginClient;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.res.PlayerState;
import com.game.cfph.screen.MenuDialog;
import com.game.cfph.screen.SceneManager;
import com.game.cfph.screen.ShopBuyScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.umeng.a.d;

import java.io.File;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paid items through the billing and the game's server stand-ins, from the first level's shop. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void unpaidGrantsNothingPaidGrantsTheProduct() throws Exception {
		Host host = Host.start(Host.DEVICE_ID);
		host.waitMs(5000);
		// 800 ms after each tap for the next screen, and 2.5 s more after the last before the shop
		// tap.
		for (int[] xy : new int[][] { { 573, 374 }, { 230, 150 }, { 220, 200 }, { 480, 323 } }) {
			host.tap(xy[0], xy[1]); // new game, first part, first map, go
			host.waitMs(800);
		}
		host.waitMs(2500);
		host.tap(479, 323); // the level's shop
		assertEquals(ShopBuyScreen.class, host.top().getClass());
		// The splash logged in with the game's server stand-in and kept the key in mm.py.
		assertFalse(LoginClient.userKey.isEmpty());
		assertTrue(new File(host.activity.getFilesDir(), "mm.py").exists());
		PlayerState board = GameHelper.board;
		// Balances before any purchase; the later asserts are relative to these.
		int points = board.getCoins(), gold = board.getBombs(), crystals = board.getFirstAid();

		host.tap(215, 338); // small gift pack, unpaid
		host.waitMs(500);
		assertEquals(Purchase.getReason(Purchase.UNPAID), ShadowToast.getTextOfLatestToast());
		assertEquals(points, board.getCoins());
		assertEquals(gold, board.getBombs());
		assertEquals(crystals, board.getFirstAid());

		// From here on every order completes as paid.
		Purchase.setPaidForTest(true);
		host.tap(215, 338); // the same pack, paid: coins and props
		host.waitMs(500);
		// The pack adds 70000 coins and one of each prop; first aid x3 then takes first aid from
		// +1 to +4.
		assertEquals(points + 70000, board.getCoins());
		assertEquals(gold + 1, board.getBombs());
		assertEquals(crystals + 1, board.getFirstAid());
		host.tap(265, 120); // items tab
		host.tap(215, 338); // first aid x3
		host.waitMs(500);
		assertEquals(crystals + 4, board.getFirstAid());
		assertTrue(d.events.toString(), d.events.toString().contains("onEvent:MM_Buy:"));

		// The unlock is asked from tier 5 on (four won levels away): push the dialog BattleScene pushes.
		synchronized (host) {
			GameHelper.pendingAction = 0;
			SceneManager.getInstance().pushScreen(new MenuDialog(GameHelper.labels[0], (byte) 7));
		}
		host.waitMs(200);
		host.tap(500, 330); // OK
		host.waitMs(500);
		assertTrue(SaveStore.rated);
		assertTrue(new File(host.activity.getFilesDir(), "mm.y").exists());

		// A paid order whose charge the server never confirmed, as LoginTask leaves it on a network error.
		SaveStore.addEntry(PurchaseManager.products[3 * 4], "ORDER1", "TRADE1", "0");
		host.tap(590, 375); // the shop's back
		host.waitMs(300);
		assertEquals("您有漏单【3万金币】，请再次点击该商品！", ShadowToast.getTextOfLatestToast());
	}
}
