/*
 * Opened with a stage value, it stacks three buttons centred on a panel over the map-select image
 * and waits for a tap. The first two buttons are 45 px apart, and the third sits 95 px below the
 * first. Any non-null item tag leads to MapSelectScreen. A tag other than the three leaves
 * SaveStore.difficulty unchanged. onBack does nothing, so the back key cannot leave this screen.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Difficulty picker. It sets SaveStore.difficulty to 0, 1 or 2 and then opens map selection.
 */
public final class DifficultyScreen extends Screen {
    private boolean hellEnabled;
    private int panelHeight;
    private int panelWidth;
    private int panelX;
    private int panelY;

    public DifficultyScreen(byte stage) {
        this.screenId = 12;
        this.opaque = false;
        // Only stage 2 enables the hell button. For any other stage it is added through
        // addDisabledItem with btn_hard_3 for both images.
        this.hellEnabled = stage == 2;
        this.bitmaps = new Bitmap[2];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.menukuang);
        this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.mapchoose);
        this.panelWidth = this.bitmaps[0].getWidth();
        this.panelHeight = this.bitmaps[0].getHeight();
        this.panelX = (480 - this.panelWidth) / 2;
        this.panelY = (320 - this.panelHeight) / 2;
        // Centres a 112 px wide column and a 140 px tall button block inside the panel.
        int buttonX = this.panelX + ((this.panelWidth - 112) / 2);
        int buttonY = this.panelY + ((this.panelHeight - 140) / 2);
        addItem(new TargetSprite("noamal", R.drawable.btn_easy, R.drawable.btn_easy_2, buttonX, buttonY));
        addItem(new TargetSprite("hard", R.drawable.btn_normal, R.drawable.btn_normal_2, buttonX, buttonY + 45));
        // Both branches move buttonY down by 95 before adding the hell button.
        if (this.hellEnabled) {
            buttonY += 95;
            addItem(new TargetSprite("hell", R.drawable.btn_hard, R.drawable.btn_hard_2, buttonX, buttonY));
            return;
        }
        buttonY += 95;
        addDisabledItem(new TargetSprite("hell", R.drawable.btn_hard_3, R.drawable.btn_hard_3, buttonX, buttonY));
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        // The map-select image is drawn at (240, 160) behind the panel, covering the 480 by 320
        // layout.
        GraphicsUtil.drawBitmapRegion(canvas, this.bitmaps[1], 240, 160, 0, 0, 480, 320, 3, -1);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], this.panelX, this.panelY, 20);
        drawItems(canvas);
    }

    @Override
    public final void onRelease() {
        String itemTag = getItemTag();
        if (itemTag != null) {
            if (itemTag.equals("noamal")) {
                SaveStore.difficulty = 0;
            } else if (itemTag.equals("hard")) {
                SaveStore.difficulty = 1;
            } else if (itemTag.equals("hell")) {
                SaveStore.difficulty = 2;
            }
            // MapSelectScreen is pushed on top; this screen is not popped first.
            SceneManager.getInstance().pushScreen(new MapSelectScreen());
        }
    }

    @Override
    public final void onFrame() {
    }

    @Override
    public final void onBack() {
    }

    @Override
    public final void onTouch() {
        getActiveName();
    }
}
