/*
 * Upgrade shop for one weapon model, with a layout chosen by shopModel.kind: five stat rows for
 * kind 0 and three for any other kind. Each row has a coin button that spends board coins at once
 * and a buy item that opens a MenuDialog; the dialog's result is settled later in onBuyResult
 * through pendingAction and selectedItem. Every purchase raises a stat, clamps it at the row cap,
 * removes that row's controls at the cap, and recomputes costs and digit colours. While gameState
 * is 1, only the weili coin button works, until its first purchase.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.BonusTarget;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.game.cfph.storage.SpeechBubble;
import com.velrono.cfw_mm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class UpgradeScreen.
 */
public final class UpgradeScreen extends Screen {

	/** The images. */
	private Bitmap[] images = null;

	/** The shesu upgrade. */
	private BonusTarget shesuUpgrade = null;

	/** The danrong upgrade. */
	private BonusTarget danrongUpgrade = null;

	/** The weili upgrade. */
	private BonusTarget weiliUpgrade = null;

	/** The zhuangdan upgrade. */
	private BonusTarget zhuangdanUpgrade = null;

	/** The sanshe upgrade. */
	private BonusTarget sansheUpgrade = null;
	/**
	 * Used only when shopModel.kind is not 0. Each upgrade button stays null while its stat is
	 * already at its cap and is nulled again once the cap is reached, so every helper below checks
	 * for null.
	 */
	private BonusTarget banjingUpgrade = null;

	/** The hint box. */
	private SpeechBubble hintBox;

	/** The shop model. */
	private FrameSprite shopModel = null;

	/** The selected item. */
	private byte selectedItem = 0;

	/**
	 * Instantiates a new upgrade screen.
	 * 
	 * @param model
	 *            the model
	 */
	public UpgradeScreen(FrameSprite model) {
		// Builds one of two layouts. Kind 0 has five rows capped at 6, 6, 6, 1 and 2. Any other
		// kind has three rows, each capped at 3. A row gets a coin button and a buy item only
		// while its stat is below its cap.
		shopModel = model;
		screenId = 10;
		// Rows are laid out from baseY. The buttons sit 6 px above the matching row that draw()
		// paints, e.g. 30 + 40 - 6 = 64 against a row drawn at 70.
		baseY = 30;
		// Slots 0 and 1 are the two button icons chosen by refreshButton. Slots 2 and 3 are the
		// coin button art, 6 and 7 the unlock art, and 8 to 10 the header. destroy() recycles
		// every slot, so all eleven must be filled.
		images = new Bitmap[11];
		images[0] = GameHelper.loadRawPng(R.drawable.yellow_shop);
		images[1] = GameHelper.loadRawPng(R.drawable.rednum);
		images[2] = GameHelper.loadRawPng(R.drawable.btnup_coin);
		images[3] = GameHelper.loadRawPng(R.drawable.btnup_coin_2);

		images[4] = GameHelper.loadRawPng(R.drawable.btnup_ucoin);
		images[5] = GameHelper.loadRawPng(R.drawable.btnup_ucoin_2);
		images[6] = GameHelper.loadRawPng(R.drawable.btnup_unlock);
		images[7] = GameHelper.loadRawPng(R.drawable.btnup_unlock_2);

		images[8] = GameHelper.loadRawPng(R.drawable.ui_exp);
		images[9] = GameHelper.loadRawPng(R.drawable.ui_gold);
		images[10] = GameHelper.loadRawPng(R.drawable.ui_ub);

		// The back and 3gold items exist in both layouts. The row items are added per stat below.
		final TargetSprite backButton = new TargetSprite("back",
				R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 360, 268);
		addItem(backButton);

		TargetSprite tsBuy3Gold = new TargetSprite("3gold", R.drawable.gold3,
				R.drawable.gold3_2, 160, 268);
		addItem(tsBuy3Gold);
		// kind is read once here. draw, onTouch, onRelease and onBuyResult branch on it again, so
		// the layout never changes while the screen is open.
		if (shopModel.kind == 0) {
			// Only slots 7 to 11 are row icons here. Slots 0 to 5 are loaded after the branch, for
			// both kinds.
			bitmaps = new Bitmap[12];
			bitmaps[7] = GameHelper.loadRawPng(R.drawable.ui_shesu);
			bitmaps[8] = GameHelper.loadRawPng(R.drawable.ui_danrong);
			bitmaps[9] = GameHelper.loadRawPng(R.drawable.ui_weili);
			bitmaps[10] = GameHelper.loadRawPng(R.drawable.ui_zhuangdan);
			bitmaps[11] = GameHelper.loadRawPng(R.drawable.ui_sanshe);
			// buyable stays -1 unless some row is still below its cap, and it decides whether the
			// hlqk item is added.
			int buyable = -1;
			if (shopModel.getRateLevel() < 6) {
				int offsetYTemp = baseY + (40) - 6;
				// The coin button sits at x 200 and the buy item at x 330, on the same y.
				shesuUpgrade = new BonusTarget("gup_shesu", images[2],
						images[3], 200, offsetYTemp);
				TargetSprite buyShesu = new TargetSprite("gbuy_shesu",
						R.drawable.btn_kssj_2, R.drawable.btn_kssj, 330,
						offsetYTemp);
				addItem(buyShesu);
				buyable = 1;
			}
			if (shopModel.getMagazineLevel() < 6) {
				// Button rows step by 40: 64, 104, 144, 184 and 224 for the five kind 0 rows.
				int offsetYTemp = baseY + (80) - 6;

				danrongUpgrade = new BonusTarget("gup_danrong", images[2],
						images[3], 200, offsetYTemp);
				TargetSprite buyDanrong = new TargetSprite("gbuy_danrong",
						R.drawable.btn_kssj_2, R.drawable.btn_kssj, 330,
						offsetYTemp);
				addItem(buyDanrong);
				buyable = 1;
			}
			if (shopModel.getPowerLevel() < 6) {
				int offsetYTemp = baseY + (120) - 6;

				weiliUpgrade = new BonusTarget("gup_weili", images[2],
						images[3], 200, offsetYTemp);
				TargetSprite buyWeili = new TargetSprite("gbuy_weili",
						R.drawable.btn_kssj_2, R.drawable.btn_kssj, 330,
						offsetYTemp);
				addItem(buyWeili);
				buyable = 1;
			}
			// This row is capped at 1, not 6. It is offered only while the count is 0 or below.
			if (shopModel.getReloadLevel() <= 0) {
				int offsetYTemp = baseY + (160) - 6;

				zhuangdanUpgrade = new BonusTarget("gup_zhuangdan", images[2],
						images[3], 200, offsetYTemp);
				TargetSprite buyZhuangdan = new TargetSprite("gbuy_zhuangdan",
						R.drawable.btn_kssj_2, R.drawable.btn_kssj, 330,
						offsetYTemp);
				addItem(buyZhuangdan);
				buyable = 1;
			}
			if (shopModel.getSpreadLevel() < 2) {
				int offsetYTemp = baseY + (200) - 6;

				// Below board level 4 the button shows unlock art, and tapping it opens the
				// liansheup dialog instead of spending gold.
				if (GameHelper.board.militaryRank >= 4) {
					sansheUpgrade = new BonusTarget("gup_sanshe", images[2],
							images[3], 200, offsetYTemp);
				} else {

					sansheUpgrade = new BonusTarget("gup_sanshe", images[6],
							images[7], 200, offsetYTemp);
					// hideCost keeps the unlock button from showing a price, since tapping it
					// spends nothing.
					sansheUpgrade.hideCost();
				}
				addItem(new TargetSprite("gbuy_sanshe", R.drawable.btn_kssj_2,
						R.drawable.btn_kssj, 330, offsetYTemp));
				buyable = 1;
			}
			// Runs after every button is created so each gets its cost and digit image. Null buttons are
			// skipped.
			refreshButtons();
			// The one-tap "hlqk" item is added only if at least one row is still buyable.
			if (buyable != -1) {
				addItem(new TargetSprite("hlqk", R.drawable.btn_hlqk,
						R.drawable.btn_hlqk_2, 340, 10));
			}
		} else {
			// Slots 7 to 9 hold the cannon row icons. Slots 0 to 5 are loaded after the branch,
			// and slot 6 stays empty in both layouts.
			bitmaps = new Bitmap[10];
			bitmaps[7] = GameHelper.loadRawPng(R.drawable.ui_shesu);
			bitmaps[8] = GameHelper.loadRawPng(R.drawable.ui_banjing);
			bitmaps[9] = GameHelper.loadRawPng(R.drawable.ui_weili);
			int buyable = -1;
			// Cannon rows are 60 px apart, e.g. 30 + 60 - 6 = 84. Each is capped at 3.
			if (shopModel.getRateLevel() < 3) {
				int offsetYTemp = baseY + (60) - 6;
				// With the value above 0 and board level under 6, the button shows unlock art.
				// onRelease opens the cannonup dialog only when the value is exactly 1.
				if (shopModel.getRateLevel() > 0 && GameHelper.board.militaryRank < 6) {
					// 解锁
					shesuUpgrade = new BonusTarget("gup_shesu", images[6],
							images[7], 200, offsetYTemp);
					shesuUpgrade.hideCost();
				} else {
					shesuUpgrade = new BonusTarget("gup_shesu", images[2],
							images[3], 200, offsetYTemp);
				}
				// Cannon buy items use the cbuy_ prefix, which onRelease maps to the same
				// selectedItem numbers 0 to 2.
				TargetSprite buyShesu = new TargetSprite("cbuy_shesu",
						R.drawable.btn_kssj_2, R.drawable.btn_kssj, 330,
						offsetYTemp);
				addItem(buyShesu);
				buyable = 1;
			}
			// This row also needs spreadCost above 0. spreadCost is the gold this row charges.
			if (shopModel.spreadCost > 0 && shopModel.getSpreadLevel() < 3) {
				// Cannon button rows sit at 84, 144 and 204. The unlock-art rule here is the same
				// as for the rate row.
				int offsetYTemp = baseY + (120) - 6;

				if (shopModel.getSpreadLevel() > 0 && GameHelper.board.militaryRank < 6) {
					// 解锁
					banjingUpgrade = new BonusTarget("gup_banjing", images[6],
							images[7], 200, offsetYTemp);
					banjingUpgrade.hideCost();
				} else {
					banjingUpgrade = new BonusTarget("gup_banjing", images[2],
							images[3], 200, offsetYTemp);
				}

				TargetSprite buyBanjing = new TargetSprite("cbuy_banjing",
						R.drawable.btn_kssj_2, R.drawable.btn_kssj, 330,
						offsetYTemp);

				addItem(buyBanjing);
				buyable = 1;
			}
			if (shopModel.getPowerLevel() < 3) {
				int offsetYTemp = baseY + (180) - 6;

				if (shopModel.getPowerLevel() > 0 && GameHelper.board.militaryRank < 6) {
					// 解锁
					weiliUpgrade = new BonusTarget("gup_weili", images[6],
							images[7], 200, offsetYTemp);
					weiliUpgrade.hideCost();
				} else {
					weiliUpgrade = new BonusTarget("gup_weili", images[2],
							images[3], 200, offsetYTemp);
				}
				TargetSprite buyWeili = new TargetSprite("cbuy_weili",
						R.drawable.btn_kssj_2, R.drawable.btn_kssj, 330,
						offsetYTemp);
				addItem(buyWeili);
				buyable = 1;
			}
			// Only the three cannon buttons get costs. The other button fields stay null for this
			// kind.
			refreshCannonButtons();
			if (buyable != -1) {
				addItem(new TargetSprite("hlqk", R.drawable.btn_hlqk,
						R.drawable.btn_hlqk_2, 340, 10));
			}
		}
		// Slots 0, 1, 3, 4 and 5 are used by draw and drawCostRow: frame, arrow, max marker and
		// the two digit images.
		bitmaps[0] = GameHelper.loadRawPng(R.drawable.ui_kuangjia6);
		bitmaps[1] = GameHelper.loadRawPng(R.drawable.ui_jiantou);
		bitmaps[2] = GameHelper.loadRawPng(R.drawable.ui_huangjin);
		bitmaps[3] = GameHelper.loadRawPng(R.drawable.max);
		bitmaps[4] = GameHelper.loadRawPng(R.drawable.number0);
		bitmaps[5] = GameHelper.loadRawPng(R.drawable.number1);
		// In game state 1 a hint bubble is shown from the start, 30 + 120 - 6 - 20 = 124.
		if (GameHelper.gameState == 1) {
			// The bubble's y is 124, which in kind 0 is 20 px above the weili buttons at 144.
			hintBox = new SpeechBubble(R.string.winfo2, (byte) 2, 240, baseY
					+ (120) - 6 - 20);
		}
	}

	/**
	 * Top of the row layout, fixed at 30 in the constructor. Rows, buttons and the hint bubble all
	 * take their y from it.
	 */
	private int baseY;

	/**
	 * Draws one row: its icon and current stat value, then either the max marker or an arrow with
	 * the next cost.
	 */
	private void drawCostRow(Canvas c, Bitmap prevIcon, int stepUpgradeValue,
			int unlockCost, int level, int maxLevel, int rowY) {
		// The icon is drawn 4 px above rowY at x 15, and the current value 2 px below at x 90.
		GraphicsUtil.drawBitmap(c, prevIcon, 15, rowY - 4, 20);
		GraphicsUtil.drawDecimal(c, this.bitmaps[4], stepUpgradeValue, 90,
				rowY + 2);
		// At or over the cap, the max marker at x 250 replaces the arrow and cost.
		if (level >= maxLevel) {
			GraphicsUtil.drawBitmap(c, bitmaps[3], 250, rowY - 4, 20);
		} else {
			// Arrow at x 130 and next value at x 155, drawn with the second digit image.
			GraphicsUtil.drawBitmap(c, bitmaps[1], 130, rowY, 20);
			GraphicsUtil.drawDecimal(c, this.bitmaps[5], unlockCost, 155,
					rowY + 2);
		}
	}

	/**
	 * Null buttons are skipped, because rows at their cap have no button.
	 */
	private static void drawButton(Canvas c, BonusTarget btn) {
		if (btn != null) {
			btn.draw(c);
		}
	}

	/**
	 * Same null rule as drawButton, for hover tracking during a touch.
	 */
	private static void checkButtonHover(BonusTarget btn) {
		if (btn != null) {
			btn.checkHover();
		}
	}

	/**
	 * Sets the button's cost. The digit image is images[0] when board.canAfford(val) is true, else
	 * images[1].
	 */
	private void refreshButton(BonusTarget btn, int val) {
		if (btn != null) {
			btn.setCost(val);
			// canAfford only picks the colour here. onRelease checks affordability again at tap
			// time.
			if (GameHelper.board.canAfford(val)) {
				btn.setDigitImage(images[0]);
			} else {
				btn.setDigitImage(images[1]);
			}
		}
	}

	/**
	 * Adds one to the count, and any positive count is clamped to 1. Reaching 1 removes the buy
	 * item and the button.
	 */
	private void buyZhuangdan(boolean save) {
		shopModel.incrementReloadLevel();
		if (shopModel.getReloadLevel() > 0) {
			shopModel.setReloadLevel(1);
			removeItem("gbuy_zhuangdan");
			if (zhuangdanUpgrade != null) {
				zhuangdanUpgrade.release();
				zhuangdanUpgrade = null;
			}
		}
		// updateReload is called only after the count is final, clamp included.
		shopModel.updateReload();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		// Refreshing after every purchase recolours all cost digits against the new coin balance.
		refreshButtons();
	}

	/**
	 * Returns true only when this purchase ended game state 1. onRelease then stops, so no other
	 * button is handled in the same tap.
	 */
	private boolean buyWeili(int val, boolean save) {
		// val is 1 from a coin tap and 6 from a paid purchase. Any result of 6 or more is set back
		// to exactly 6.
		shopModel.addPowerLevel(val);
		if (shopModel.getPowerLevel() >= 6) {
			shopModel.setPowerLevel(6);
			removeItem("gbuy_weili");
			// The button is released and nulled, so draw, onTouch and onRelease skip the row from
			// then on.
			if (weiliUpgrade != null) {
				weiliUpgrade.release();
				weiliUpgrade = null;
			}
		}
		shopModel.updatePower();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		refreshButtons();
		// Game state 1 ends on the first weili purchase. Its bubble replaces the opening hint and
		// shows for 3000 ms.
		if (GameHelper.gameState == 1) {
			// Clearing gameState also lifts the overlay in draw and the weili-only rule in onTouch
			// and onRelease.
			GameHelper.gameState = 0;
			if (hintBox != null) {
				// The opening hint, if still present, is released before its replacement is
				// created.
				hintBox.release();
			}
			hintBox = new SpeechBubble(R.string.winfo3, (byte) 2, 95, 125);
			// onFrame releases this bubble once its update() returns true.
			hintBox.show(3000);
			return true;
		}
		return false;
	}

	/**
	 * Shared pattern: add, clamp to the cap, drop the buy item and button at the cap, refresh the
	 * model, save only if asked, and recompute the icons.
	 */
	private void buyShesu(int val, boolean save) {
		// Example: rate level 5 plus 1 gives 6, which clamps, removes gbuy_shesu and releases the
		// button.
		shopModel.addRateLevel(val);
		if (shopModel.getRateLevel() >= 6) {
			shopModel.setRateLevel(6);
			removeItem("gbuy_shesu");
			if (shesuUpgrade != null) {
				shesuUpgrade.release();
				shesuUpgrade = null;
			}
		}
		shopModel.updateFireRate();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		refreshButtons();
	}

	private void buyDanrong(int val, boolean save) {
		// Same pattern as buyShesu, for the magazine row, capped at 6.
		shopModel.addMagazineLevel(val);
		if (shopModel.getMagazineLevel() >= 6) {
			shopModel.setMagazineLevel(6);
			removeItem("gbuy_danrong");
			if (danrongUpgrade != null) {
				danrongUpgrade.release();
				danrongUpgrade = null;
			}
		}
		shopModel.updateMagazine();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		refreshButtons();
	}

	private void buySanshe(int val, boolean save) {
		// Capped at 2. A paid purchase passes 2 and so reaches the cap from any level of 0 or
		// more.
		shopModel.addSpreadLevel(val);
		if (shopModel.getSpreadLevel() >= 2) {
			shopModel.setSpreadLevel(2);
			removeItem("gbuy_sanshe");
			if (sansheUpgrade != null) {
				sansheUpgrade.release();
				sansheUpgrade = null;
			}
		}
		shopModel.updateSpread();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		refreshButtons();
	}

	private void buyCannonShesu(int val, boolean save) {
		// Cannon rows cap at 3 and remove the cbuy_ items. A paid purchase passes 3 and reaches
		// the cap from 0.
		shopModel.addRateLevel(val);
		if (shopModel.getRateLevel() >= 3) {
			shopModel.setRateLevel(3);
			removeItem("cbuy_shesu");
			if (shesuUpgrade != null) {
				shesuUpgrade.release();
				shesuUpgrade = null;
			}
		}
		shopModel.updateFireRate();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		refreshCannonButtons();
	}

	private void buyCannonBanjing(int val, boolean save) {
		// Raises the same spread level that sanshe uses on kind 0, but capped at 3 here.
		shopModel.addSpreadLevel(val);
		if (shopModel.getSpreadLevel() >= 3) {
			shopModel.setSpreadLevel(3);
			if (banjingUpgrade != null) {
				banjingUpgrade.release();
				banjingUpgrade = null;
			}
			removeItem("cbuy_banjing");
		}
		shopModel.updateSpread();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		refreshCannonButtons();
	}

	private void buyCannonWeili(int val, boolean save) {
		// Cannon power is capped at 3. Unlike buyWeili, this never ends game state 1.
		shopModel.addPowerLevel(val);
		if (shopModel.getPowerLevel() >= 3) {
			shopModel.setPowerLevel(3);
			removeItem("cbuy_weili");
			if (weiliUpgrade != null) {
				weiliUpgrade.release();
				weiliUpgrade = null;
			}
		}
		shopModel.updatePower();
		if (save) {
			SaveStore.saveWorldState(GameHelper.board);
		}
		refreshCannonButtons();
	}

	/**
	 * Cost fields per row: shesu uses rateCost, danrong ammoCost, weili powerCost, zhuangdan reloadCost and
	 * sanshe spreadCost. onRelease spends the same fields.
	 */
	private void refreshButtons() {
		refreshButton(shesuUpgrade, shopModel.rateCost);
		refreshButton(danrongUpgrade, shopModel.ammoCost);
		refreshButton(weiliUpgrade, shopModel.powerCost);
		refreshButton(zhuangdanUpgrade, shopModel.reloadCost);
		refreshButton(sansheUpgrade, shopModel.spreadCost);
	}

	/**
	 * banjing reads spreadCost, the same field as sanshe on kind 0.
	 */
	private void refreshCannonButtons() {
		refreshButton(shesuUpgrade, shopModel.rateCost);
		refreshButton(banjingUpgrade, shopModel.spreadCost);
		refreshButton(weiliUpgrade, shopModel.powerCost);
	}

	/**
	 * Toast needs the UI thread, so it is posted through runOnUiThread.
	 */
	private void showNoCoinToast() {
		CFPActivity.activityInstance.runOnUiThread(new ShowToastTask(this));
	}

	/**
	 * Removes "hlqk" once every stat is at its cap. The conditions are the same caps the
	 * constructor uses.
	 */
	private void removeHlqkIfMaxed() {
		// The reload row counts as maxed at any positive count, matching its cap of 1.
		if (shopModel.kind == 0) {
			if (shopModel.getPowerLevel() >= 6 && shopModel.getRateLevel() >= 6
					&& shopModel.getMagazineLevel() >= 6
					&& shopModel.getReloadLevel() > 0
					&& shopModel.getSpreadLevel() >= 2) {
				removeItem("hlqk");
			}
		} else if (shopModel.getRateLevel() >= 3
				&& shopModel.getSpreadLevel() >= 3
				&& shopModel.getPowerLevel() >= 3) {
			removeItem("hlqk");
		}
	}

	/**
	 * Destroy.
	 * 
	 * @see com.game.cfph.screen.Screen#destroy()
	 */
	@Override
	public final void destroy() {
		// The base class is torn down first. Then this class frees its own images, buttons and
		// bubble.
		super.destroy();
		if (images != null) {
			// No null check, which relies on the constructor filling all eleven slots.
			for (Bitmap b : images) {
				b.recycle();
			}
			images = null;
		}
		// Buttons already nulled when their row reached its cap are skipped.
		if (shesuUpgrade != null) {
			shesuUpgrade.release();
			shesuUpgrade = null;
		}
		if (danrongUpgrade != null) {
			danrongUpgrade.release();
			danrongUpgrade = null;
		}
		if (weiliUpgrade != null) {
			weiliUpgrade.release();
			weiliUpgrade = null;
		}
		if (zhuangdanUpgrade != null) {
			zhuangdanUpgrade.release();
			zhuangdanUpgrade = null;
		}
		if (sansheUpgrade != null) {
			sansheUpgrade.release();
			sansheUpgrade = null;
		}
		if (banjingUpgrade != null) {
			banjingUpgrade.release();
			banjingUpgrade = null;
		}
		// The hint bubble may still be live if the screen closes before it expires.
		if (hintBox != null) {
			hintBox.release();
			hintBox = null;
		}
	}

	/**
	 * On buy result.
	 * 
	 * @param result
	 *            the result
	 * @see com.game.cfph.screen.Screen#onBuyResult(int)
	 */
	@Override
	public final void onBuyResult(int result) {
		// Result 0 with pendingAction 7 buys every row of the kind at its cap, saving after each
		// step.
		if (result == 0 && GameHelper.pendingAction == 7) {
			// 全部升级
			if (shopModel.kind == 0) {
				// buyWeili's return value is ignored here, so the remaining rows are still raised
				// even when it ends game state 1.
				buyWeili(6, true);
				buyShesu(6, true);
				buyDanrong(6, true);
				buyZhuangdan(true);
				buySanshe(2, true);
			} else {
				buyCannonShesu(3, true);
				buyCannonBanjing(3, true);
				buyCannonWeili(3, true);
			}
			// hlqk is removed directly, since every row of the kind is now at its cap.
			removeItem("hlqk");
		} else if (result == 0) {
			// Otherwise a result of 0 buys out the row recorded in selectedItem, passing the full
			// cap so one purchase maxes it.
			if (shopModel.kind == 0) {
				// 升级

				switch (selectedItem) {
				case 0:
					buyShesu(6, true);
					break;
				case 1:
					buyDanrong(6, true);
					break;
				case 2:
					buyWeili(6, true);
					break;
				case 3:
					buyZhuangdan(true);
					break;
				case 4:
					buySanshe(2, true);
					break;
				}
			} else {
				// The cases follow the selectedItem values set in onRelease: cbuy_banjing is 1 and
				// cbuy_weili is 2.
				switch (selectedItem) {
				case 0:
					buyCannonShesu(3, true);
					break;
				case 2:
					buyCannonWeili(3, true);
					break;
				case 1:
					buyCannonBanjing(3, true);
					break;
				}
			}
			// 检测火力全开是否可见
			removeHlqkIfMaxed();
		}
		// R.array.buy_name must have an entry at every pendingAction used here (3, 7 and 8).
		StringBuffer sb = new StringBuffer();
		sb.append(CFPActivity.activityInstance.getResources().getStringArray(
				R.array.buy_name)[GameHelper.pendingAction]);
		// The label is the buy name, an underscore, the kind word and the weapon number. For
		// example, kind 0 with type 12 gives number 3.
		sb.append("_");
		if (shopModel.kind == 0) {
			sb.append("机枪");
			// The weapon number is type - 10 + 1 on kind 0 (e.g. 10 gives 1) and type -
			// 20 + 1 otherwise (e.g. 20 gives 1).
			sb.append(shopModel.type - 10 + 1);
		} else {
			sb.append("火炮");
			sb.append(shopModel.type - 20 + 1);
		}
		String result_str;

		// Result 0 is "ok", 1 is "err", anything else is "cancel". Only "ok" also logs MM_Buy with
		// level and stage.
		if (result == 0) {
			result_str = "ok";
			Map<String, String> map = new HashMap<String, String>();
			map.put(result_str, sb.toString());
			// The level value is Lv, the difficulty, an underscore and the tier, e.g. Lv1_9.
			map.put("level",
					"Lv" + (int) SaveStore.difficulty + "_" + (int) GameHelper.board.tier);
			com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy", map);
		} else if (result == 1) {
			result_str = "err";
		} else {
			result_str = "cancel";
		}
		// MM_Buy State is logged for every result.
		Map<String, String> map = new HashMap<String, String>();
		// Here the label is the key and the outcome is the value, the reverse of the ok map above.
		map.put(sb.toString(), result_str);
		com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy State", map);
	}

	/**
	 * Draw.
	 * 
	 * @param c
	 *            the c
	 * @see com.game.cfph.screen.Screen#draw(android.graphics.Canvas)
	 */
	@Override
	public final void draw(final Canvas c) {
		// Borders and the frame background are drawn first, and every row draws over them.
		GameView.instance.drawBorders();
		GraphicsUtil.drawBitmap(c, bitmaps[0], 240, 160, 3);
		// The icons at 30,25 and 190,28 sit before the board's score and coin totals.
		GraphicsUtil.drawBitmap(c, images[8], 30, 25, 20);
		GraphicsUtil.drawBitmap(c, images[9], 190, 28, 20);
		GraphicsUtil.drawNumberLarge(c, GameHelper.board.getScore(), 55, 30);
		GraphicsUtil.drawNumberLarge(c, GameHelper.board.getCoins(), 212, 30);
		int rowY;
		if (shopModel.kind == 0) {
			// Kind 0 rows sit at y 70, 110, 150, 190 and 230, each 6 px below its buttons.
			rowY = baseY + (40);

			// Next shesu cost is getBaseFireDelay - (rate level + 1) * fireDelayStep. For example, 100 - (2 + 1)
			// * 10 = 70.
			drawCostRow(c, bitmaps[7], (int) shopModel.fireDelay,
					(int) (shopModel.getBaseFireDelay() - (shopModel
							.getRateLevel() + 1) * shopModel.fireDelayStep),
					shopModel.getRateLevel(), 6, rowY);
			// rowY advances by 40 per row, matching the 40 px button spacing.
			rowY += (40);

			// Next danrong cost is getBaseAmmo + (magazine level + 1) * ammoStep. For example, 50 + (1 +
			// 1) * 20 = 90.
			drawCostRow(c, bitmaps[8], shopModel.getAmmo(),
					shopModel.getBaseAmmo() + (shopModel
							.getMagazineLevel() + 1) * shopModel.ammoStep,
					shopModel.getMagazineLevel(), 6, rowY);
			rowY += (40);

			// The weili next value is base damage plus (level + 1) * damageStep, e.g. 10 + (2 + 1)
			// * 5 = 25.
			drawCostRow(c, bitmaps[9], shopModel.damage,
					shopModel.getBaseDamage() + (shopModel.getPowerLevel() + 1)
							* shopModel.damageStep, shopModel.getPowerLevel(), 6,
					rowY);

			rowY += (40);

			// maxLevel 1 matches the count cap, so any positive count shows max.
			drawCostRow(c, bitmaps[10], shopModel.reloadTime,
					shopModel.getBaseReload()
							- (shopModel.getReloadLevel() + 1)
							* shopModel.reloadStep, shopModel.getReloadLevel(), 1,
					rowY);

			rowY += (40);

			// The spread row shows max at level 2, matching buySanshe's cap.
			drawCostRow(c, bitmaps[11], shopModel.spread,
					shopModel.getBaseSpread() + (shopModel.getSpreadLevel() + 1)
							* shopModel.spreadStep, shopModel.getSpreadLevel(), 2,
					rowY);

			// Buttons are drawn after the rows, and null ones are skipped.
			drawButton(c, shesuUpgrade);
			drawButton(c, danrongUpgrade);
			drawButton(c, weiliUpgrade);
			drawButton(c, zhuangdanUpgrade);
			drawButton(c, sansheUpgrade);
		} else {
			// Cannon rows sit at y 90, 150 and 210. Their next values come from fireDelayAt and
			// spreadAt on the model.
			rowY = baseY + (60);
			drawCostRow(c, bitmaps[7], (int) shopModel.fireDelay,
					shopModel.fireDelayAt(shopModel.getRateLevel() + 1),
					shopModel.getRateLevel(), 3, rowY);
			rowY += (60);

			drawCostRow(c, bitmaps[8], shopModel.spread,
					shopModel.spreadAt(shopModel.getSpreadLevel() + 1),
					shopModel.getSpreadLevel(), 3, rowY);
			rowY += (60);

			// Cannon power uses the same base-plus-step formula as kind 0.
			drawCostRow(c, bitmaps[9], shopModel.damage,
					shopModel.getBaseDamage() + (shopModel.getPowerLevel() + 1)
							* shopModel.damageStep, shopModel.getPowerLevel(), 3,
					rowY);
			drawButton(c, shesuUpgrade);
			drawButton(c, banjingUpgrade);
			drawButton(c, weiliUpgrade);
		}

		// drawItems paints the tagged items (back, 3gold, buy items, hlqk) above the rows.
		drawItems(c);
		// In game state 1, a rect is drawn over the items and weiliUpgrade is drawn again, so only
		// that button shows above it.
		if (GameHelper.gameState == 1) {
			GraphicsUtil.drawColoredRect(c, 150, 0, 0, 0,
					GameHelper.screenWidth, GameHelper.screenHeight);
			drawButton(c, weiliUpgrade);
		}
		// The hint bubble is drawn last, above the overlay.
		if (hintBox != null) {
			hintBox.draw(c);
		}
	}

	/**
	 * On frame.
	 * 
	 * @see com.game.cfph.screen.Screen#onFrame()
	 */
	@Override
	public final void onFrame() {
		// Once update() returns true, the bubble is released and dropped.
		if (hintBox != null) {
			if (hintBox.update()) {
				hintBox.release();
				hintBox = null;
			}
		}
	}

	/**
	 * On back.
	 * 
	 * @see com.game.cfph.screen.Screen#onBack()
	 */
	@Override
	public final void onBack() {
		// Back pops the screen with a click sound in every game state, whereas the back item is
		// ignored while gameState is 1.
		SoundManager.getInstance().playSound(R.raw.beatsound);
		SceneManager.getInstance().popScreen();
	}

	/**
	 * On touch.
	 * 
	 * @see com.game.cfph.screen.Screen#onTouch()
	 */
	@Override
	public final void onTouch() {
		// In game state 1 only weiliUpgrade is checked, matching onRelease, which handles only
		// that button then.
		if (shopModel.kind == 0) {
			// weili is checked first, so the return below can stop before the other rows are
			// checked.
			checkButtonHover(weiliUpgrade);
			if (GameHelper.gameState == 1) {
				return;
			}
			checkButtonHover(shesuUpgrade);
			checkButtonHover(danrongUpgrade);
			checkButtonHover(zhuangdanUpgrade);
			checkButtonHover(sansheUpgrade);
		} else {
			checkButtonHover(shesuUpgrade);
			checkButtonHover(banjingUpgrade);
			checkButtonHover(weiliUpgrade);
		}
		// Reached in every case except kind 0 during game state 1. The returned name is not used.
		getActiveName();
	}

	/**
	 * On release.
	 * 
	 * @see com.game.cfph.screen.Screen#onRelease()
	 */
	@Override
	public final void onRelease() {
		String tag;
		// In game state 1 the tagged items are ignored, so only the upgrade buttons below can
		// react.
		if (GameHelper.gameState != 1) {
			tag = getItemTag();
		} else {
			tag = null;
		}
		if (tag != null) {
			if (tag.equals("back")) {
				// The back item pops the screen without the click sound that onBack plays.
				SceneManager.getInstance().popScreen();
			} else if (tag.equals("money")) {
				// 商店
				SceneManager.getInstance()
						.pushScreen(new CoinShopScreen());
			} else if (tag.equals("hlqk")) {
				// 一键升级
				GameHelper.pendingAction = 7;
				// The dialog title is GameHelper.labels at pendingAction 7, and the answer comes
				// back through onBuyResult.
				SceneManager.getInstance().pushScreen(
						new MenuDialog(
								GameHelper.labels[GameHelper.pendingAction],
								(byte) 7));
			} else if (tag.equals("3gold")) {
				GameHelper.pendingAction = 3;
				// Message 100 goes to the activity's payment handler, and the result arrives later
				// through onBuyResult.
				GameHelper.levelLoaded = true;
				// pendingAction 3 is also the buy_name index that onBuyResult uses for its analytics
				// label.
				CFPActivity.activityInstance.paymentHandler
						.sendEmptyMessage(100);
			} else {
				// gbuy_ and cbuy_ tags share the numbers 0 to 2, because onBuyResult reads them
				// together with shopModel.kind.
				if (tag.equals("gbuy_shesu")) {
					selectedItem = 0;
				} else if (tag.equals("gbuy_danrong")) {
					selectedItem = 1;
				} else if (tag.equals("gbuy_weili")) {
					selectedItem = 2;
				} else if (tag.equals("gbuy_zhuangdan")) {
					selectedItem = 3;
				} else if (tag.equals("gbuy_sanshe")) {
					selectedItem = 4;
				} else if (tag.equals("cbuy_shesu")) {
					selectedItem = 0;
				} else if (tag.equals("cbuy_banjing")) {
					selectedItem = 1;
				} else if (tag.equals("cbuy_weili")) {
					selectedItem = 2;
				}
				// pendingAction 8 with selectedItem tells onBuyResult which row to buy on a result of 0.
				GameHelper.pendingAction = 8;
				// Every row's buy item opens the same dialog. Only selectedItem tells the rows
				// apart when the result arrives.
				SceneManager.getInstance().pushScreen(
						new MenuDialog(
								GameHelper.labels[GameHelper.pendingAction],
								(byte) 7));
			}
		} else {

			// Coin purchases: each non-null button is tested in turn, so a release is checked
			// against every row.
			if (shopModel.kind == 0) {
				if (weiliUpgrade != null) {
					// 威力升级
					if (weiliUpgrade.tryHit() != null) {
						if (GameHelper.board.canAfford(shopModel.powerCost)) {
							// Coins are spent before the level rises, and only after canAfford has
							// passed for the same cost field.
							GameHelper.board.spendCoins(shopModel.powerCost);
							// Coin purchases pass save = false, so these methods do not call
							// saveWorldState.
							if (buyWeili(1, false)) {
								return;
							}
						} else {
							// The toast is posted to the UI thread. Nothing is spent or saved.
							showNoCoinToast();
						}
					}
				}
				// While game state 1 lasts, only the weili button is active.
				if (GameHelper.gameState == 1) {
					return;
				}
				if (shesuUpgrade != null) {
					// 射速升级
					if (shesuUpgrade.tryHit() != null) {
						if (GameHelper.board.canAfford(shopModel.rateCost)) {
							GameHelper.board.spendCoins(shopModel.rateCost);

							// Passing 1 raises the rate by a single level, e.g. 3 to 4, with no
							// save.
							buyShesu(1, false);
						} else {
							showNoCoinToast();
						}
					}
				}
				if (danrongUpgrade != null) {
					// 弹容升级
					if (danrongUpgrade.tryHit() != null) {
						if (GameHelper.board.canAfford(shopModel.ammoCost)) {
							GameHelper.board.spendCoins(shopModel.ammoCost);

							buyDanrong(1, false);
						} else {
							showNoCoinToast();
						}
					}
				}
				if (zhuangdanUpgrade != null) {
					// 装弹升级
					if (zhuangdanUpgrade.tryHit() != null) {
						if (GameHelper.board.canAfford(shopModel.reloadCost)) {
							GameHelper.board.spendCoins(shopModel.reloadCost);

							buyZhuangdan(false);
						} else {
							showNoCoinToast();
						}
					}
				}
				if (sansheUpgrade != null) {
					// 连射升级
					if (sansheUpgrade.tryHit() != null) {
						// Below level 4 no gold is spent. The liansheup dialog is pushed instead.
						if (GameHelper.board.militaryRank >= 4) {
							if (GameHelper.board.canAfford(shopModel.spreadCost)) {
								GameHelper.board.spendCoins(shopModel.spreadCost);
								// Passing 1 moves sanshe from 0 to 1 or from 1 to 2, the cap.
								buySanshe(1, false);
							} else {
								showNoCoinToast();
							}
						} else {
							// The rank test here matches the one the constructor used to pick the
							// unlock art.
							SceneManager.getInstance().pushScreen(
									new MenuDialog(R.string.liansheup));
						}
					}
				}
			} else {
				if (shesuUpgrade != null) {
					// 射速升级
					if (shesuUpgrade.tryHit() != null) {
						// At value 1 below level 6 the cannonup dialog opens instead of a coin
						// purchase.
						if (GameHelper.board.militaryRank < 6
								&& shopModel.getRateLevel() == 1) {
							SceneManager.getInstance().pushScreen(
									new MenuDialog(R.string.cannonup));
						} else if (GameHelper.board.canAfford(shopModel.rateCost)) {
							GameHelper.board.spendCoins(shopModel.rateCost);
							buyCannonShesu(1, false);
						} else {
							showNoCoinToast();
						}
					}
				}
				if (banjingUpgrade != null) {
					// 半径升级
					if (banjingUpgrade.tryHit() != null) {
						// Same dialog rule for the spread row: at value 1 under rank 6, no coins
						// are spent.
						if (GameHelper.board.militaryRank < 6
								&& shopModel.getSpreadLevel() == 1) {
							SceneManager.getInstance().pushScreen(
									new MenuDialog(R.string.cannonup));
						} else if (GameHelper.board.canAfford(shopModel.spreadCost)) {
							GameHelper.board.spendCoins(shopModel.spreadCost);

							buyCannonBanjing(1, false);
						} else {
							showNoCoinToast();
						}
					}
				}
				if (weiliUpgrade != null) {
					// 威力升级
					if (weiliUpgrade.tryHit() != null) {
						if (GameHelper.board.militaryRank < 6
								&& shopModel.getPowerLevel() == 1) {
							SceneManager.getInstance().pushScreen(
									new MenuDialog(R.string.cannonup));
						} else if (GameHelper.board.canAfford(shopModel.powerCost)) {
							GameHelper.board.spendCoins(shopModel.powerCost);
							buyCannonWeili(1, false);
						} else {
							showNoCoinToast();
						}
					}
				}
			}
			// Runs after any coin purchase in case it was the last row.
			removeHlqkIfMaxed();
		}
	}
}
