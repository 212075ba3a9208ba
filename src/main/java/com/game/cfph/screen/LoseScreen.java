package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

/**
 * Loss overlay. fadeLevel is the strength of the red wash; it grows by 2 on each onFrame and is
 * capped at 100.
 */
public final class LoseScreen extends Screen {
    private int fadeLevel;

    public LoseScreen() {
        this.screenId = 21;
        this.opaque = false;
        this.fadeLevel = 0;
        this.bitmaps = new Bitmap[1];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.ui_youlose);
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        GraphicsUtil.drawColoredRect(canvas, this.fadeLevel, 16711680, 0, 0, GameHelper.screenWidth, 320);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 106, 3);
    }

    @Override
    public final void onRelease() {
        // input is ignored until the red fade has started
        if (this.fadeLevel >= 10) {
            SceneManager.getInstance().popScreen();
            BattleScene.getInstance().onRoundEnd();
        }
    }

    @Override
    public final void onFrame() {
        // The 10 threshold is reached after 5 calls and the cap after 50.
        this.fadeLevel += 2;
        if (this.fadeLevel >= 100) {
            this.fadeLevel = 100;
        }
    }

    @Override
    public final void onBack() {
        // Back is ignored below 10, the same as onRelease.
        if (this.fadeLevel >= 10) {
            SoundManager.getInstance().playSound(R.raw.beatsound);
            SceneManager.getInstance().popScreen();
            BattleScene.getInstance().onRoundEnd();
        }
    }

    @Override
    public final void onTouch() {
    }
}
