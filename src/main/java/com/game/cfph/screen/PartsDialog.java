/*
 * Shows a two-button hero choice that fades in from an overlay and creates a new save record from
 * the pick. alpha starts at 255 and drops by 15 per frame, so touches are ignored for the first 17
 * frames until the overlay is gone. Releasing a button builds a SaveData with the next record id
 * and makes it the current slot. Its mode is copied into SaveStore and MapSelectScreen opens.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.res.SaveData;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

public final class PartsDialog extends Screen {
	private int alpha;

	public PartsDialog() {
		alpha = 255;
		screenId = 18;
		bitmaps = new Bitmap[1];
		bitmaps[0] = GameHelper.loadRawPng(R.drawable.mene_beijing2);
		addItem(new TargetSprite("mofei", R.drawable.btn_part2, R.drawable.btn_part2_2, 28, 31));
		addItem(new TargetSprite("wts", R.drawable.btn_part1, R.drawable.btn_part1_2, 252, 31));
		// The title is added with addDisabledItem and -1 for its second image.
		addDisabledItem(new TargetSprite("title", R.drawable.parthead, -1, 0, -2));
	}
	
	@Override
	public final void onBuyResult( int result) {
	}
	
	@Override
	public final void draw(Canvas g) {
		GraphicsUtil.drawBitmap(g,bitmaps[0], 240, 160, 3);
		drawItems(g);
		// fade-in overlay
		if (alpha > 0) {
			GraphicsUtil.drawColoredRect(g,alpha, 0, 0, 0, GameHelper.screenWidth, 320);
		}
	}
	
	@Override
	public final void onFrame() {
		// Clamped at 0, the value onTouch and onRelease wait for; for example, 255 reaches 0 after
		// 17 frames.
		alpha -= 15;
		if (alpha <= 0) {
			alpha = 0;
		}
	}
	
	/**
	 * Back is ignored, so the only way on is to choose a hero.
	 */
	@Override
	public final void onBack() {
	}
	
	@Override
	public final void onTouch() {
		if (alpha == 0) {
			getActiveName();
		}
	}
	
	@Override
	public final void onRelease() {
		if (alpha == 0) {
			final String name = getItemTag();
			if (name != null) {
				final SaveData data = new SaveData();
				// The id comes from nextRecordId and is also stored as a string in currentSlot.
				data.id = SaveStore.nextRecordId();
				if (name.equals("mofei")) {
					data.hero = 0;
				} else if (name.equals("wts")) {
					data.hero = 1;
				}
				SaveStore.currentSlot = String
						.valueOf(data.id);
				// Only the "mofei" choice (hero 0) turns firstHero on.
				SaveStore.firstHero = (data.hero == 0);
				// difficulty and mode both take the new record's mode value.
				SaveStore.mode = (SaveStore.difficulty = data.mode);
				SaveStore.addRecord(data);
				SceneManager.getInstance().popScreen();
				SceneManager.getInstance().pushScreen(new MapSelectScreen());
			}
		}
	}
}
