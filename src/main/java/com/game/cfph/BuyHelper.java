/*
 * Applies the reward of a finished purchase and reports the outcome. completeBuy runs when
 * GameView's render loop finds isBuyPending set. It reads GameHelper.pendingAction, and lastChoice
 * for action 2, to add coins, bombs or first aid, restore HP or mark the game rated, and saves the
 * changed state through SaveStore. It then passes a label built from the buy_name string array to
 * a.a. reportBuyError is the failure path: actions 6–9 give result 1 to the current screen, and
 * the others report their label with "err".
 */
package com.game.cfph;

import com.game.cfph.screen.BattleScene;
import com.game.cfph.screen.SceneManager;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;
import com.umeng.a.a;

import java.util.HashMap;
import java.util.Map;

public final class BuyHelper {

	/**
	 * Set to request completeBuy; the render loop clears it and then calls completeBuy on its own
	 * thread while holding the surface holder's lock.
	 */
	public static boolean isBuyPending	= false;

	public static void completeBuy() {

		// The top screen is popped only when levelLoaded is false; the flag is then cleared either
		// way, so it affects a single purchase.
		if (!GameHelper.levelLoaded) {
			SceneManager.getInstance().popScreen();
		}
		GameHelper.levelLoaded	= false;

		switch (GameHelper.pendingAction) {
		case 5:
			GameHelper.board.addCoins(200000);
			GameHelper.board.addBombs(5);
			GameHelper.board.addFirstAid(4);
			SaveStore.savePlayerState(GameHelper.board);
			break;
		case 4:
			GameHelper.board.addCoins(70000);
			GameHelper.board.addBombs(1);
			GameHelper.board.addFirstAid(1);
			SaveStore.savePlayerState(GameHelper.board);
			break;
		case 3:
			GameHelper.board.addCoins(30000);
			SaveStore.savePlayerState(GameHelper.board);
			break;
		case 1:
			// Case 1 falls through into 6–9: it raises the experience multiplier by one, then resumes the current screen
			// with key 0 and saves all three states.
			GameHelper.board.expMultiplier++;
		case 6:
		case 7:
		case 8:
		case 9:
			SceneManager.getInstance().current.onBuyResult(0);
			SaveStore.saveWorldState(GameHelper.board);
			SaveStore.savePlayerState(GameHelper.board);
			SaveStore.saveGameState(GameHelper.board);
			// Returning here skips the reporting below, so actions 1 and 6–9 send no event.
			return;
		case 0:
			SaveStore.rated	= true;
			SaveStore.saveRating();
			break;
		case 2:
			// Action 2 depends on lastChoice: 1 adds five bombs, 0 adds three first aid, and 2
			// activates the battle shield, refills HP to the maximum and removes screen 21.
			switch (GameHelper.lastChoice) {
			case 1:
				GameHelper.board.addBombs(5);
				SaveStore.savePlayerState(GameHelper.board);
				break;
			case 0:
				GameHelper.board.addFirstAid(3);
				SaveStore.savePlayerState(GameHelper.board);
				break;
			case 2:
				BattleScene.getInstance().activateShield();
				GameHelper.board.setHp(GameHelper.board.getMaxHp());
				SaveStore.saveGameState(GameHelper.board);
				SceneManager.getInstance().removeScreen((byte) 21);
			}
			break;
		}

		// The label is buy_name indexed by pendingAction. For action 2 with lastChoice 1 it
		// becomes name[2] + "_" + propName[1].
		final String[] name	= CFPActivity.activityInstance.getResources().getStringArray(R.array.buy_name);
		StringBuilder sb	= new StringBuilder(name[GameHelper.pendingAction]);
		if (GameHelper.pendingAction == 2) {
			final String[] propName	= CFPActivity.activityInstance.getResources().getStringArray(R.array.buy_prop_name);
			sb.append("_");
			sb.append(propName[GameHelper.lastChoice]);
		}
		Map<String, String> map	= new HashMap<String, String>();
		map.put("ok", sb.toString());
		// For example, difficulty 3 and stage 12 give "Lv3_12".
		map.put("level", "Lv" + (int) SaveStore.difficulty + "_" + (int) GameHelper.board.tier);
		// Two events go out: the first carries the label under "ok" together with the level, and
		// the second uses the label itself as the key with the value "ok".
		a.a(CFPActivity.activityInstance, "MM_Buy", map);

		Map<String, String> map2	= new HashMap<String, String>();
		map2.put(sb.toString(), "ok");
		a.a(CFPActivity.activityInstance, "MM_Buy State", map2);
	}

	/**
	 * completeBuy passes 0 to onBuyResult and this method passes 1, and only world state is saved
	 * here. In the reported label, action 2 joins the item name with a space rather than an
	 * underscore.
	 */
	public static void reportBuyError() {
		switch (GameHelper.pendingAction) {
		case 6:
		case 7:
		case 8:
		case 9:
			SceneManager.getInstance().current.onBuyResult(1);
			SaveStore.saveWorldState(GameHelper.board);
			break;
		default:
			final String[] name		= CFPActivity.activityInstance.getResources().getStringArray(R.array.buy_name);
			StringBuilder sb	= new StringBuilder(name[GameHelper.pendingAction]);
			if (GameHelper.pendingAction == 2) {
				final String[] propName	= CFPActivity.activityInstance.getResources().getStringArray(R.array.buy_prop_name);
				sb.append(" ");
				sb.append(propName[GameHelper.lastChoice]);
			}
			Map<String, String> map	= new HashMap<String, String>();
			map.put(sb.toString(), "err");
			a.a(CFPActivity.activityInstance, "MM_Buy State", map);
			break;
		}
	}

}
