/*
 * Runs a shop screen with three tabs (guns, cannons and rank) on a shared frame of four fixed
 * buttons. rebuildTab tears down the current tab's panel bitmaps and cell list, then rebuilds them
 * from the ownership flags and indexes on GameHelper.board. Touches either drag the cell list or
 * hit a named button. Button releases switch tabs, open upgrade, shell-buying or purchase dialogs,
 * or equip the selected item. onBuyResult receives the purchase outcome, marks the bought item as
 * owned, rebuilds the tab and reports the result as events. draw paints whichever tab is active
 * and, while the guided upgrade step is pending, a full-screen layer with a single button on top.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.ItemCell;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.ItemPanel;
import com.game.cfph.storage.SaveStore;
import com.game.cfph.storage.SpeechBubble;
import com.velrono.cfw_mm.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

// 商店界面：枪械、炮弹、军衔三个标签
public final class ShopScreen extends Screen {
	/**
	 * Current tab: 0 guns, 1 cannons, 2 rank. Every switch goes through rebuildTab.
	 */
	private byte tab;
	/**
	 * Set only while GameHelper.gameState is 1 on the gun tab. It is kept out of the items list,
	 * so onRelease tests it first and ignores all other buttons until it is hit.
	 */
	private TargetSprite pendingButton;
	private SpeechBubble popupInfo;
	private Bitmap[] panelBitmaps;
	/**
	 * Wrapped description lines for the gun or cannon tab, or the rankinfo strings for the rank
	 * tab.
	 */
	private Vector lines;
	/**
	 * Index of the cell whose info is shown. rebuildTab resets it to 0 to match the cell it marks
	 * with setSelected.
	 */
	private byte selectedIndex;
	/**
	 * Scrollable list of cells. It stays null on the rank tab, which is why onTouch and onRelease
	 * check the tab or null before using it.
	 */
	private ItemPanel itemList;
	/**
	 * X position for drawing nextThreshold so the number sits centred in a 104-pixel box.
	 */
	private int thresholdX;
	/**
	 * Experience needed for the next rank, or -1 once militaryRank is 9.
	 */
	private int nextThreshold;

	public ShopScreen() {
		// Bitmaps 2, 3, 4, 5 and 7 are shared by every cell built in rebuildTab. Only the icon is
		// loaded per cell.
		screenId = 9;
		tab = 0;
		bitmaps = new Bitmap[8];
		bitmaps[0] = GameHelper.loadRawPng(R.drawable.ui_kuangjia6);
		bitmaps[1] = GameHelper.loadRawPng(R.drawable.ui_exp);
		bitmaps[2] = GameHelper.loadRawPng(R.drawable.choose);
		bitmaps[3] = GameHelper.loadRawPng(R.drawable.noactive);
		bitmaps[4] = GameHelper.loadRawPng(R.drawable.rimclicked);
		bitmaps[5] = GameHelper.loadRawPng(R.drawable.gou);
		bitmaps[6] = GameHelper.loadRawPng(R.drawable.ui_gold);
		bitmaps[7] = GameHelper.loadRawPng(R.drawable.rankrim1);
		// These four buttons are added first. removeExtraButtons keeps exactly the first four
		// entries when switching tabs.
		addItem(new TargetSprite("gun", R.drawable.btn_guns, R.drawable.btn_guns_2, 20, 64));
		addItem(new TargetSprite("artillery", R.drawable.btn_artillery, R.drawable.btn_artillery_2, 19, 132));
		addItem(new TargetSprite("rank", R.drawable.btn_rank, R.drawable.btn_rank_2, 20, 200));
		addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 360, 268));
		// Builds tab 0 (guns) as the first view.
		rebuildTab();
		// Paired with CFPActivity.onReserved in destroy.
		CFPActivity.onFirstUse();
		PurchaseManager.reportMissedOrders();
	}

	// 显示枪械说明
	private void showGunInfo(byte index) {
		// Gets the description for this gun from the guninfo string array, indexed by cell
		// position.
		String info = GameView.resources.getStringArray(R.array.guninfo)[index];
		// An inactive item shows only "buy". An active one drops "buy" and offers "gunup", plus
		// "zbei" when the cell is not already the selected one. The hasItem checks stop repeated
		// calls from adding duplicates.
		if (!itemList.isItemActive(index)) {
			removeItem("zbei");
			removeItem("gunup");
			removeItem("buy");
			addItem(new TargetSprite("buy", R.drawable.btn_shop_buy, R.drawable.btn_shop_buy_2, 158, 277));
		} else {
			removeItem("buy");
			if (!itemList.isItemSelected(selectedIndex)) {
				if (!hasItem("zbei")) {
					addItem(new TargetSprite("zbei", R.drawable.btn_zhuangbei, R.drawable.btn_zhuangbei_2, 198, 277));
				}
			} else {
				removeItem("zbei");
			}

			if (!hasItem("gunup")) {
				addItem(new TargetSprite("gunup", R.drawable.btn_upgrade, R.drawable.btn_upgrade_2, 279, 277));
			}
		}

		// Wraps the text to the info panel's width less 40 pixels. draw renders one line every 18
		// pixels.
		lines = GameHelper.wrapText(info, panelBitmaps[1].getWidth() - 40, "", 16);
	}

	// 显示炮弹说明
	private void showCannonInfo(byte index) {
		String info = GameView.resources.getStringArray(R.array.cannoninfo)[index];
		// Same button rules as showGunInfo, with the shell-buying button "btn_goumai" also shown
		// for active cannons.
		if (!itemList.isItemActive(index)) {
			removeItem("zbei");
			removeItem("btn_goumai");
			removeItem("cannonup");
			removeItem("buy");
			addItem(new TargetSprite("buy", R.drawable.btn_shop_buy, R.drawable.btn_shop_buy_2, 158, 277));
		} else {
			removeItem("buy");
			if (!itemList.isItemSelected(selectedIndex)) {
				if (!hasItem("zbei")) {
					addItem(new TargetSprite("zbei", R.drawable.btn_zhuangbei, R.drawable.btn_zhuangbei_2, 198, 277));
				}
			} else {
				removeItem("zbei");
			}
			if (!hasItem("btn_goumai")) {
				addItem(new TargetSprite("btn_goumai", R.drawable.btn_goumai, R.drawable.btn_goumai_2, 117, 277));
			}
			if (!hasItem("cannonup")) {
				addItem(new TargetSprite("cannonup", R.drawable.btn_upgrade, R.drawable.btn_upgrade_2, 279, 277));
			}
		}
		lines = GameHelper.wrapText(info, panelBitmaps[1].getWidth() - 40, "", 16);
	}
	/**
	 * Recycles every non-null panel bitmap and then nulls the array, so a second call does
	 * nothing. Both rebuildTab and destroy rely on this.
	 */
	private void releasePanelBitmaps() {
		if (panelBitmaps != null) {
			Bitmap[] panel;
			int count = (panel = panelBitmaps).length;

			for (int idx = 0; idx < count; ++idx) {
				Bitmap bitmap;
				if ((bitmap = panel[idx]) != null) {
					bitmap.recycle();
				}
			}

			panelBitmaps = null;
		}
	}

	private void rebuildTab() {
		// Frees the old tab's panel and cells before any new ones are loaded.
		releasePanelBitmaps();
		selectedIndex = 0;
		if (itemList != null) {
			itemList.release();
			itemList = null;
		}

		// Cell width comes from the "choose" frame, narrowed by 10 pixels for guns and 2 pixels
		// for cannons.
		int cellWidth = bitmaps[2].getWidth();
		Bitmap frame;
		int markerPos;
		switch (tab) {
		// 创建枪械选择界面
		case 0:
			panelBitmaps = new Bitmap[2];
			panelBitmaps[1] = GameHelper.loadRawPng(R.drawable.ui_kuangjia2);
			cellWidth -= 10;
			itemList = new ItemPanel(350);
			// Gun 1 becomes owned once mode is above 0 or tier reaches 10.
			if (SaveStore.mode > 0 || GameHelper.board.tier >= 10) {
				((FrameSprite) GameHelper.board.guns.elementAt(1)).setOwned(true);
			}
			// Once militaryRank reaches 9, gun 3 is owned, and twinGunOwned is set so it stays owned even
			// if the rank check is not met later.
			if (GameHelper.board.militaryRank >= 9 || GameHelper.board.twinGunOwned) {
				((FrameSprite) GameHelper.board.guns.elementAt(3)).setOwned(true);
				GameHelper.board.twinGunOwned = true;
			}
			int[] gunIcons = new int[]{R.drawable.upgunb1, R.drawable.upgunb2, R.drawable.upgunb3,
					R.drawable.upgunb4};

			// Builds one cell per gun. The cell matching board.gunIndex is marked focused, and
			// cell 0 is marked selected.
			for (byte gun = 0; gun < 4; ++gun) {
				boolean hidden = ((FrameSprite) GameHelper.board.guns.elementAt(gun)).isOwned();
				// The owned flag marks the item as owned: buying sets it in onBuyResult, and owned cells
				// get the "choose" frame while the others get "noactive".
				frame = hidden ? bitmaps[2] : bitmaps[3];
				ItemCell cell = new ItemCell(hidden, bitmaps[7], frame,
						GameHelper.loadRawPng(gunIcons[gun]), bitmaps[4], bitmaps[5]);
				if (GameHelper.board.gunIndex == gun) {
					cell.setFocused(true);
				}

				if (gun == 0) {
					cell.setSelected(true);
				}

				itemList.addItem(cell, cellWidth);
			}

			// gameState 为 1 时用遮罩突出升级按钮并显示提示
			if (GameHelper.gameState == 1) {
				pendingButton = new TargetSprite("gunup", R.drawable.btn_upgrade, R.drawable.btn_upgrade_2, 279, 277);
				popupInfo = new SpeechBubble(R.string.winfo1, (byte) 2, 299, 257);
				if (!GameHelper.board.canAfford(300)) {
					GameHelper.board.addCoins(300);
				}
			} else {
				addItem(new TargetSprite("gunup", R.drawable.btn_upgrade, R.drawable.btn_upgrade_2, 279, 277));
			}
			showGunInfo(selectedIndex);
			break;
		// 创建炮弹选择界面
		case 1:
			panelBitmaps = new Bitmap[2];
			panelBitmaps[1] = GameHelper.loadRawPng(R.drawable.ui_kuangjia2);
			cellWidth -= 2;
			itemList = new ItemPanel(370);
			// Cannon 1 unlocks at tier 14 and cannon 2 at tier 26, or either one when mode is
			// above 0.
			if (SaveStore.mode > 0 || GameHelper.board.tier >= 14) {
				((FrameSprite) GameHelper.board.cannons.elementAt(1)).setOwned(true);
			}

			if (SaveStore.mode > 0 || GameHelper.board.tier >= 26) {
				((FrameSprite) GameHelper.board.cannons.elementAt(2)).setOwned(true);
			}

			int[] cannonIcons = new int[]{R.drawable.upcannon0, R.drawable.upcannon1, R.drawable.upcannon2};

			for (byte cannon = 0; cannon < 3; ++cannon) {
				boolean hidden = ((FrameSprite) GameHelper.board.cannons.elementAt(cannon))
						.isOwned();
				frame = hidden ? bitmaps[2] : bitmaps[3];
				ItemCell cell = new ItemCell(hidden, bitmaps[7], frame,
						GameHelper.loadRawPng(cannonIcons[cannon]), bitmaps[4], bitmaps[5]);
				if (GameHelper.board.cannonIndex == cannon) {
					cell.setFocused(true);
				}

				if (cannon == 0) {
					cell.setSelected(true);
				}
				itemList.addItem(cell, cellWidth);
			}

			// Added before showCannonInfo runs. That method removes these buttons if cannon 0 is
			// inactive, and its hasItem checks keep them from being added twice.
			addItem(new TargetSprite("btn_goumai", R.drawable.btn_goumai, R.drawable.btn_goumai_2, 117, 277));
			addItem(new TargetSprite("cannonup", R.drawable.btn_upgrade, R.drawable.btn_upgrade_2, 279, 277));
			showCannonInfo(selectedIndex);
			break;
		// 创建军衔信息界面
		case 2:
			// Slot 0 stays null. Slot 2 may stay null too, which is why releasePanelBitmaps skips
			// null entries.
			panelBitmaps = new Bitmap[5];
			panelBitmaps[1] = GameHelper.loadRawPng(R.drawable.rankrim);
			if (nextThreshold != -1) {
				panelBitmaps[2] = GameHelper.loadRawPng(R.drawable.wordnedd);
			}

			int rank = GameHelper.board.militaryRank;
			// The insignia image is chosen by militaryRank, which must be 0 to 9 to fit this
			// ten-entry array.
			panelBitmaps[3] = GameHelper.loadRawPng(
					(new int[] { R.drawable.ui_bjunxian1, R.drawable.ui_bjunxian2,
							R.drawable.ui_bjunxian3, R.drawable.ui_bjunxian4, R.drawable.ui_bjunxian5,
							R.drawable.ui_bjunxian6, R.drawable.ui_bjunxian7, R.drawable.ui_bjunxian8,
							R.drawable.ui_bjunxian9, R.drawable.ui_bjunxian10 })[rank]);
			panelBitmaps[4] = GameHelper.loadRawPng(R.drawable.star);
			// Offers the experience-doubling purchase only while expMultiplier is below 10.
			if (GameHelper.board.expMultiplier < 10) {
				addItem(new TargetSprite("two", R.drawable.double1_2, R.drawable.double1, 100, 214));
			}

			String[] rankInfo = GameView.resources.getStringArray(R.array.rankinfo);
			lines = new Vector(rankInfo.length, 1);
			for (String line : rankInfo) {
				lines.add(line);
			}

			int[] rankThresholds = new int[] { 0,
					5000, 25000, 80000, 180000, 350000, 600000, 900000, 1300000, 2000000 };
			// Example: militaryRank 2 gives rankThresholds[3], which is 80000. Rank 9 has no next
			// step, so the value is -1.
			nextThreshold = GameHelper.board.militaryRank < 9
					? rankThresholds[GameHelper.board.militaryRank + 1]
					: -1;
			// Each digit is 16 pixels wide. For 5000 this gives (104 - 4*16)/2 + 106 = 126.
			thresholdX = (104 - String.valueOf(nextThreshold).length() * 16) / 2
					+ 106;
			// 用当前军衔替换首行中的 "tmd" 占位符
			String first = (String) lines.elementAt(0);
			// The first rankinfo string must contain "tmd". Otherwise indexOf returns -1 and
			// substring(0, -1) throws.
			markerPos = first.indexOf("tmd");
			String replaced = (new StringBuffer()).append(first.substring(0, markerPos))
					.append(GameHelper.board.militaryRank).append(first.substring(markerPos + 3)).toString();
			// Removing and re-inserting at index 0 keeps the rank line first for draw.
			lines.removeElementAt(0);
			lines.add(0, replaced);
		}

	}

	private void removeExtraButtons() {
		// Removes element 4 until only four remain, dropping every tab-specific button such as
		// "buy", "zbei" or "two".
		for (int size = items.size(); 4 < size; --size) {
			items.removeElementAt(4);
		}

	}

	@Override
	public final void destroy() {
		super.destroy();
		// Runs after super.destroy. It also frees tab state that the base class does not track.
		releasePanelBitmaps();
		lines = null;
		if (itemList != null) {
			itemList.release();
			itemList = null;
		}

		if (pendingButton != null) {
			pendingButton.release();
			pendingButton = null;
		}

		if (popupInfo != null) {
			popupInfo.release();
			popupInfo = null;
		}
		// Closes the onFirstUse call made in the constructor.
		CFPActivity.onReserved();
	}

	@Override
	public final void onBuyResult(int type) {
		String[] buyNames = CFPActivity.activityInstance.getResources().getStringArray(R.array.buy_name);
		String[][] itemNames = new String[][] { { "轻机枪", "重机枪", "加特林机枪", "双联机枪" },
				{ "迫击炮", "反坦克炮", "高射炮" }, { "经验加倍" } };
		String buyname;
		if (type == 0) {
			Map eventParams = new HashMap();
			// 枪械购买
			if (tab == 0) {
				// The event value is the buy label, an underscore, and the gun's Chinese name for
				// selectedIndex.
				eventParams.put("ok", (new StringBuilder(String.valueOf(buyNames[GameHelper.pendingAction])))
						.append("_").append(itemNames[0][selectedIndex]).toString());
				((FrameSprite) GameHelper.board.guns.elementAt(selectedIndex)).setOwned(true);
				// Guns 2 and 3 also get their own flags on board, besides the owned flag.
				if (selectedIndex == 2) {
					GameHelper.board.gatlingOwned = true;
				} else if (selectedIndex == 3) {
					GameHelper.board.twinGunOwned = true;
				}
				SceneManager.getInstance().pushScreen(new MenuDialog(R.string.buyweaponinfo, (byte) 22));
				// GameHelper.equipKind carries the tab (0 for guns, 1 for cannons) and
				// equipIndex carries the bought item index.
				GameHelper.equipKind = 0;
				// Set before rebuildTab, because rebuildTab resets selectedIndex to 0.
				GameHelper.equipIndex = selectedIndex;
				// Rebuilds the cells so the bought gun shows the "choose" frame and active
				// buttons.
				rebuildTab();
				// 炮弹购买
			} else if (tab == 1) {
				eventParams.put("ok", (new StringBuilder(String.valueOf(buyNames[GameHelper.pendingAction])))
						.append("_").append(itemNames[1][selectedIndex]).toString());
				((FrameSprite) GameHelper.board.cannons.elementAt(selectedIndex)).setOwned(true);
				SceneManager.getInstance().pushScreen(new MenuDialog(R.string.buyweaponinfo, (byte) 22));
				GameHelper.equipKind = 1;
				GameHelper.equipIndex = selectedIndex;
				rebuildTab();
			} else {
				eventParams.put("ok", buyNames[GameHelper.pendingAction]);
				// Once the multiplier reaches 10, the "two" button is removed, matching the check
				// in rebuildTab.
				if (GameHelper.board.expMultiplier >= 10) {
					removeItem("two");
				}
			}
			// Example: difficulty 2 and tier 15 give "Lv2_15".
			eventParams.put("level", (new StringBuilder("Lv")).append((int) SaveStore.difficulty).append("_")
					.append((int) GameHelper.board.tier).toString());
			// Reports "MM_Buy" only on success. "MM_Buy State" below is sent for every outcome.
			com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy", eventParams);
			buyname = "ok";
		} else {
			if (type == 1) {
				buyname = "err";
			} else {
				buyname = "cancel";
			}
		}
		Map stateParams = new HashMap();
		stateParams.put(buyNames[GameHelper.pendingAction], buyname);
		com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy State", stateParams);
	}

	@Override
	public final void draw(Canvas canvas) {
		GameView.instance.drawBorders();
		GraphicsUtil.drawBitmap(canvas, bitmaps[0], 240, 160, 3);
		GraphicsUtil.drawBitmap(canvas, bitmaps[1], 140, 24, 20);
		GraphicsUtil.drawBitmap(canvas, bitmaps[6], 298, 27, 20);
		GraphicsUtil.drawNumberLarge(canvas, GameHelper.board.getCoins(), 320, 30);
		GraphicsUtil.drawNumberLarge(canvas, GameHelper.board.getScore(), 162, 30);
		if (itemList != null) {
			itemList.drawCells(canvas);
		}
		GraphicsUtil.setColor(13402628);
		int count;
		byte row;
		// The rank tab draws the rank panel, the insignia, the threshold (unless -1), its text
		// lines and stars. The other tabs draw only the wrapped description.
		if (tab == 2) {
			GraphicsUtil.setTextSize(20);
			GraphicsUtil.drawText(canvas, (new StringBuilder("当前经验倍数：")).append((int) GameHelper.board.expMultiplier).toString(), 20,
					278, 20);
			GraphicsUtil.setTextSize(16);
			GraphicsUtil.drawBitmap(canvas, panelBitmaps[1], 240, 65, 20);
			GraphicsUtil.drawBitmap(canvas, bitmaps[2], 106, 32, 20);
			GraphicsUtil.drawBitmap(canvas, panelBitmaps[3], 106, 64, 20);
			if (nextThreshold != -1) {
				GraphicsUtil.drawBitmap(canvas, panelBitmaps[2], 106, 177, 20);
				GraphicsUtil.drawNumberLarge(canvas, nextThreshold, thresholdX, 205);
			}

			GraphicsUtil.drawText(canvas, (String) lines.elementAt(0), 260,
					76, 20);
			GraphicsUtil.setColor(10066329);
			count = lines.size();

			for (row = 1; row < count; ++row) {
				GraphicsUtil.drawText(canvas, (String) lines.elementAt(row), 260,
						(row - 1) * 18 + 94, 20);
			}

			// Draws one star per rank, next to the text rows. For rank 3, stars sit at y 98, 116
			// and 134.
			for (row = 1; row < GameHelper.board.militaryRank + 1; row = (byte) (row + 1)) {
				GraphicsUtil.drawBitmap(canvas, panelBitmaps[4], 229, (row - 1) * 18 + 98,
						20);
			}
		} else {
			GraphicsUtil.drawBitmap(canvas, panelBitmaps[1], 92, 172, 20);
			count = lines.size();

			for (row = 0; row < count; ++row) {
				GraphicsUtil.drawText(canvas, (String) lines.elementAt(row), 115,
						row * 18 + 185, 20);
			}
		}
		drawItems(canvas);
		// Drawn last so the full-screen rectangle covers everything except the pending button and
		// its bubble.
		if (pendingButton != null) {
			GraphicsUtil.drawColoredRect(canvas, 150, 0, 0, 0, GameHelper.screenWidth,
					GameHelper.screenHeight);
			pendingButton.draw(canvas);
			popupInfo.draw(canvas);
		}

	}

	@Override
	public final void onFrame() {
		// The bubble animates only during the guided state that created it.
		if (GameHelper.gameState == 1 && popupInfo != null) {
			popupInfo.update();
		}

	}

	@Override
	public final void onBack() {
	    SoundManager.getInstance().playSound(R.raw.beatsound);
		SceneManager.getInstance().popScreen();
		PurchaseManager.reportMissedOrders();
	}

	@Override
	public final void onTouch() {
		if (pendingButton != null) {
			pendingButton.checkHover();
		} else if (getActiveName() == null && tab != 2) {
			itemList.handleTouchDrag();
		}
	}

	@Override
	public final void onRelease() {
		if (pendingButton != null) {
			// Once hit, the guided step ends for good: both overlay objects are released and the
			// upgrade screen opens for the gun at selectedIndex.
			if (pendingButton.tryHit() != null) {
				pendingButton.release();
				pendingButton = null;
				popupInfo.release();
				popupInfo = null;
				SceneManager.getInstance()
						.pushScreen(new UpgradeScreen((FrameSprite) GameHelper.board.guns.elementAt(selectedIndex)));
			}
		} else {
			String name = getItemTag();
			byte page;
			if (name != null) {
				if (name.equals("gun")) {
					// Pressing the current tab does nothing. Switching first strips the old tab's
					// buttons, so rebuildTab starts from the four fixed ones.
					if (tab != 0) {
						removeExtraButtons();
						tab = 0;
						rebuildTab();
					}
				} else if (name.equals("artillery")) {
					if (tab != 1) {
						removeExtraButtons();
						tab = 1;
						rebuildTab();
					}
				} else if (name.equals("rank")) {
					if (tab != 2) {
						removeExtraButtons();
						tab = 2;
						rebuildTab();
					}
				} else if (name.equals("gunup")) {
					SceneManager.getInstance()
							.pushScreen(new UpgradeScreen((FrameSprite) GameHelper.board.guns.elementAt(selectedIndex)));
				} else if (name.equals("cannonup")) {
					SceneManager.getInstance()
							.pushScreen(new UpgradeScreen((FrameSprite) GameHelper.board.cannons.elementAt(selectedIndex)));
				} else if (name.equals("btn_goumai")) {
					SceneManager.getInstance()
							.pushScreen(new BuyShellDialog(selectedIndex));
				} else if (name.equals("zbei")) {
					// Moves the selection mark to this cell, stores the index on board and lets
					// board apply it. "zbei" is then removed, since the cell is now selected.
					itemList.selectItem(selectedIndex);
					if (tab == 0) {
						GameHelper.board.gunIndex = selectedIndex;
						GameHelper.board.selectGun();
					} else {
						GameHelper.board.cannonIndex = selectedIndex;
						GameHelper.board.selectCannon();
					}
					removeItem("zbei");
				} else if (name.equals("back")) {
					SceneManager.getInstance().popScreen();
					PurchaseManager.reportMissedOrders();
				} else if (name.equals("two")) {
					// pendingAction picks both the dialog label here and the buy_name entry used
					// in onBuyResult: 1 for the multiplier, 9 for an item.
					GameHelper.pendingAction = 1;
					SceneManager.getInstance()
							.pushScreen(new MenuDialog(GameHelper.labels[GameHelper.pendingAction], (byte) 7));
				} else if (name.equals("buy")) {
					GameHelper.pendingAction = 9;
					SceneManager.getInstance()
							.pushScreen(new MenuDialog(GameHelper.labels[GameHelper.pendingAction], (byte) 7));
				}
			} else if (itemList != null && (page = itemList.snapToPage()) != -1) {
				selectedIndex = page;
				if (tab == 0) {
					showGunInfo(selectedIndex);
				} else {
					showCannonInfo(selectedIndex);
				}
			}

		}
	}
}
