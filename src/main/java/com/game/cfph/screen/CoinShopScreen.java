/*
 * Shows a 3 by 2 grid of coin packs, with columns 160 px wide and rows 140 px tall. Each cell has
 * a buy button, and a rim bitmap marks the selected cell. Tapping a buy button or touching inside
 * a cell updates selectedCell. layoutSelection then turns that cell into the rim's offsetX and
 * offsetY. onBuyResult saves the rating and shows the gain message with the amount it received.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

public final class CoinShopScreen extends Screen {
    private int offsetX;
    private int offsetY;
    /**
     * 0 to 5, row-major: 0 to 2 on the top row and 3 to 5 on the bottom row.
     */
    private byte selectedCell;
    private int panelX;
    private int panelY;

    public CoinShopScreen() {
        this.screenId = 11;
        this.bitmaps = new Bitmap[6];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.ucoinbg);
        this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.ucoinrim);
        this.bitmaps[3] = GameHelper.loadRawPng(R.drawable.btn_buy);
        this.bitmaps[2] = GameHelper.loadRawPng(R.drawable.btn_buy_2);
        this.panelX = (480 - this.bitmaps[0].getWidth()) / 2;
        this.panelY = (320 - this.bitmaps[0].getHeight()) / 2;
        // Buttons are spaced 160 px across and 140 px down, matching the grid cells.
        addItem(new TargetSprite("btn_0", this.bitmaps[2], this.bitmaps[3], 74, 108));
        addItem(new TargetSprite("btn_1", this.bitmaps[2], this.bitmaps[3], 234, 108));
        addItem(new TargetSprite("btn_2", this.bitmaps[2], this.bitmaps[3], 394, 108));
        addItem(new TargetSprite("btn_3", this.bitmaps[2], this.bitmaps[3], 74, 248));
        addItem(new TargetSprite("btn_4", this.bitmaps[2], this.bitmaps[3], 234, 248));
        addItem(new TargetSprite("btn_5", this.bitmaps[2], this.bitmaps[3], 394, 248));
        addItem(new TargetSprite("btn_back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 348, 276));
    }

    /**
     * Example: cell 4 gives column 1 and row 1, so the rim moves to (160, 140).
     */
    private void layoutSelection() {
        int column;
        if (this.selectedCell > 2) {
            column = this.selectedCell - 3;
        } else {
            column = this.selectedCell;
        }
        this.offsetX = column * 160;
        this.offsetY = this.selectedCell > 2 ? 140 : 0;
    }

    @Override
    public final void draw(Canvas canvas) {
        GameView.instance.drawBorders();
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], this.panelX, this.panelY, 20);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[1], this.offsetX, this.offsetY, 20);
        drawItems(canvas);
    }

    @Override
    public final void onRelease() {
        String itemTag = getItemTag();
        if (itemTag != null) {
            if (itemTag.equals("btn_back")) {
                SceneManager.getInstance().popScreen();
            } else {
                if (itemTag.equals("btn_0")) {
                    this.selectedCell = 0;
                } else if (itemTag.equals("btn_1")) {
                    this.selectedCell = 1;
                } else if (itemTag.equals("btn_2")) {
                    this.selectedCell = 2;
                } else if (itemTag.equals("btn_3")) {
                    this.selectedCell = 3;
                } else if (itemTag.equals("btn_4")) {
                    this.selectedCell = 4;
                } else if (itemTag.equals("btn_5")) {
                    this.selectedCell = 5;
                }
                // Any buy-button selection also clears GameHelper.active if it was set.
                if (GameHelper.active) {
                    GameHelper.active = false;
                }
                layoutSelection();
            }
        } else if (GameHelper.isTouchingTouchPoint(0, 0, 478, 318)) {
            // map the touch position to a cell of the 3x2 grid
            byte column = (byte) ((GameHelper.touchX - GameView.instance.offsetX) / 160);
            byte row = (byte) ((GameHelper.touchY - GameView.instance.offsetY) / 140);
            byte cell = (byte) (column % 3 + row * 3);
            // A cell above 5, from a touch below the second row, is ignored without a sound.
            if (cell <= 5) {
                SoundManager.getInstance().playSound(R.raw.beatsound);
                // Touching the cell that is already selected only clears GameHelper.active.
                if (cell != this.selectedCell) {
                    this.selectedCell = cell;
                    layoutSelection();
                } else if (GameHelper.active) {
                    GameHelper.active = false;
                }
            }
        }
    }

    @Override
    public final void onFrame() {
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
    public final void onBuyResult(int result) {
        // The rating is saved before the gain message, which ends with result, is shown.
        SaveStore.saveRating();
        SceneManager.getInstance().pushScreen(new MenuDialog(new StringBuilder(String.valueOf(GameView.resources.getString(R.string.gain))).append(result).toString()));
    }
}
