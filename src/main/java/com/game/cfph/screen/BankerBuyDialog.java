/*
 * Shows the info and action dialog for one banker unit. setBanker stores the unit and builds the
 * layout, and draw, onRelease and onBuyResult all read that unit afterwards, so setBanker must run
 * before the dialog is used. The buttons depend on the unit's state. State 1 offers build, which
 * sets pendingAction 6 and pushes a type 7 MenuDialog for the purchase. Other states offer repair
 * when health is not full and upgrade when canUpgrade allows, each through a BuyGoldDialog. A
 * successful purchase spends the cost and moves the unit to state 2, and the static highlight
 * doubles the level label's size for about a second.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.game.cfph.unit.Unit;
import com.velrono.cfw_mm.R;

import java.util.HashMap;
import java.util.Map;

public final class BankerBuyDialog extends MenuDialog {
	
	/**
	 * Static, so one highlight is shared by every instance. It is cleared by initLayout and by
	 * onFrame once 1000 ms have passed.
	 */
	private static boolean highlighted = false;
	private static long highlightStart = 0L;
	private Unit banker;
	
	/**
	 * Call this after setBanker, because setBanker runs initLayout, which resets the flag and
	 * would hide the highlight at once.
	 */
	public static void startHighlight(){
		highlighted = true;
		highlightStart = System.currentTimeMillis();
	}
	
	@Override
	public final void destroy() {
		super.destroy();
		banker = null;
	}
	
	// eventType: 0 = purchase succeeded, 1 = error, anything else = cancelled
	@Override
	public final void onBuyResult(final int eventType) {
		// On success the board is charged getCost, and the unit is set to state 2 so initLayout no
		// longer offers build. It is then upgraded with argument 0 and marked active.
		if (eventType == 0) {
			GameHelper.board.spendCoins(banker.getCost());
			banker.setState((byte) 2);
			banker.upgrade((byte) 0);
			banker.active = true;
		}
		final String[] names = CFPActivity.activityInstance
				.getResources().getStringArray(R.array.buy_name);
		// Indexed by banker.level, so this relies on levels 0 to 2, the same three levels
		// initLayout has small images for.
		final String[] nameTowers = new String[] { "机枪碉堡", "反坦克碉堡", "重炮碉堡" };
		String status = "ok";
		if (eventType == 0) {
			final Map<String, String> args = new HashMap<String, String>();
			// The key is status, still "ok" here. The value joins the buy_name entry at
			// pendingAction with the tower name for the level; for example, pendingAction 6 and
			// level 1 give entry 6, "_" and the second tower name.
			args.put(status, names[GameHelper.pendingAction] + "_" + nameTowers[banker.level]);
			// Built from difficulty and board tier; for example, difficulty 1 and tier 12 give
			// "Lv1_12".
			args.put("level", "Lv" + (int) SaveStore.difficulty + "_" + (int) GameHelper.board.tier);
			com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy", args);
		} else {
			status = (eventType == 1) ? "err"
					: "cancel";
		}
		
		// This second event is sent for every result, keyed by tower name with value ok, err or
		// cancel. One screen is then popped whatever the result was.
		final Map<String, String> args = new HashMap<String, String>();
		args.put(nameTowers[banker.level], status);
		com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy State", args);
		SceneManager.getInstance().popScreen();
	}
	
	@Override
	public final void draw(final Canvas g) {
		super.draw(g);
		GraphicsUtil.drawBitmap(g,bitmaps[1], originX + 16, originY + 16, 20);
		if (!banker.dead) {
			// The 2x scale pivots at (originX + 33, originY + 80), which is 16 px right of and
			// below the label's anchor at (originX + 17, originY + 64). save and restore keep the
			// scale from reaching later drawing.
			if (highlighted) {
				g.save();
				g.scale(2.0f, 2.0f, originX + 16 + 1 + 16, originY + 16 + 38
						+ 10 + 16);
			}
			GraphicsUtil.setColor(16764424);
			// The level is shown one-based, so getUpgradeLevel 0 reads "Lv 1".
			GraphicsUtil.drawText(g, "Lv " + (banker.getUpgradeLevel() + 1), originX + 16 + 1, originY
					+ 16 + 38 + 10 , 20);
			if (highlighted) {
				g.restore();
			}
		}
	}
	
	public final void setBanker(final Unit actor) {
		// screenId and colour are set here because the inherited no-argument constructor neither
		// sets screenId nor runs initLayout.
		screenId = 17;
		opaque = false;
		banker = actor;
		color = 14187008;
		initLayout();
	}
	
	@Override
	public final void onFrame() {
		// Checked on each onFrame. The highlight lasts at least 1000 ms, and longer if onFrame is
		// not called.
		if (highlighted && System.currentTimeMillis() - highlightStart >= 1000L) {
			highlighted = false;
			highlightStart = 0L;
		}
	}
	
	@Override
	public final void onBack() {
		SoundManager.getInstance().playSound(R.raw.beatsound);
		SceneManager.getInstance().popScreen();
	}
	
	@Override
	public final void onTouch() {
		getActiveName();
	}
	
	@Override
	public final void onRelease() {
		final String name = getItemTag();
		if (name != null) {
			if (name.equals("back")) {
				SceneManager.getInstance().popScreen();
			} else if (name.equals("build")) {
				GameHelper.pendingAction = 6;
				SceneManager.getInstance().pushScreen(
						new MenuDialog(GameHelper.labels[GameHelper.pendingAction], (byte) 7));
			} else if (name.equals("repair")) {
				SceneManager.getInstance().pushScreen(new BuyGoldDialog((byte) 2, banker));
			} else if (name.equals("up")) {
				SceneManager.getInstance().pushScreen(new BuyGoldDialog((byte) 1, banker));
			}
		}
	}
	
	@Override
	public final void initLayout() {
		highlighted = false;
		// Index 0 is the frame, whose size centerOnScreen reads, and index 1 is the banker picture
		// drawn in draw. A level outside 0 to 2 leaves index 1 null.
		bitmaps = new Bitmap[2];
		bitmaps[0] = GameHelper.loadRawPng(R.drawable.ui_kuangjia1);
		if (banker.level == 0) {
			bitmaps[1] = GameHelper.loadRawPng(R.drawable.banker0small);
		} else if (banker.level == 1) {
			bitmaps[1] = GameHelper.loadRawPng(R.drawable.banker1small);
		} else if (banker.level == 2) {
			bitmaps[1] = GameHelper.loadRawPng(R.drawable.banker2small);
		}
		centerOnScreen();
		if (banker.getState() == 1) {
			addItem(new TargetSprite("build", R.drawable.btn_put, R.drawable.btn_put_2,
					originX + 45, originY + height - 38));
		} else {
			if (!banker.isFullHealth()) {
				addItem(new TargetSprite("repair", R.drawable.btn_weixiu,
						R.drawable.btn_weixiu_2, originX + 45, originY + height
								- 38));
			}
			if (banker.canUpgrade()) {
				addItem(new TargetSprite("up", R.drawable.btn_upgrade,
						R.drawable.btn_upgrade_2, originX + 140, originY
								+ height - 38));
			}
		}
		addItem(new TargetSprite("back", R.drawable.btn_cancel,
				R.drawable.btn_cancel_2, originX + width - 125, originY
						+ height - 38));
		final String[] bodies = GameView.resources
				.getStringArray(R.array.bankerinfo);
		// The body is the bankerinfo entry for the level, wrapped to the width minus 100. This
		// leaves room for the picture at the left, and textX of originX + 85 starts the text to
		// its right.
		lines = GameHelper.wrapText(bodies[banker.level],
				width - 80 - 20, "", 16);
		textX = originX + 85;
		textY = originY + 20;
	}

}
