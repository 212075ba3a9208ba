/*
 * Confirms spending gold on a unit in mode 0, 1 or 2, each tied to its own message and to getCost,
 * getUpgradeCost or getRepairCost. The constructor wraps the message to the panel width and picks
 * the text origin. draw shows the wrapped lines with the cost as digits. On OK the cost is read
 * again from the unit, checked with board.canAfford and taken with spendCoins before the unit is
 * changed. A shortfall pushes a MenuDialog with code 23 and leaves this dialog open. A successful
 * action closes this dialog and also removes screen 17, except when an upgraded unit can still
 * upgrade.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.unit.Unit;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class BuyGoldDialog extends Screen {
    /**
     * 0, 1 or 2; selects the message, the cost shown and the action taken on OK.
     */
    private byte mode;
    private int textY;
    private int goldCost;
    private Unit banker;
    private Vector messageLines;
    private int panelHeight;
    private int panelWidth;
    private int panelX;
    private int panelY;
    private int textX;

    public BuyGoldDialog(byte mode, Unit banker) {
        this.screenId = 16;
        this.opaque = false;
        this.mode = mode;
        this.banker = banker;
        this.bitmaps = new Bitmap[2];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.wordmainbuttom);
        this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.number1);
        this.panelWidth = this.bitmaps[0].getWidth();
        this.panelHeight = this.bitmaps[0].getHeight();
        // Centres the panel on the 480 by 320 layout; for example, a 300 px wide panel starts at x
        // 90.
        this.panelX = (480 - this.panelWidth) / 2;
        this.panelY = (320 - this.panelHeight) / 2;
        // Both buttons sit 30 px above the panel's bottom edge, with OK 15 px in from the left and
        // cancel 95 px in from the right.
        addItem(new TargetSprite("back", R.drawable.btn_cancel, R.drawable.btn_cancel_2, (this.panelX + this.panelWidth) - 95, (this.panelY + this.panelHeight) - 30));
        addItem(new TargetSprite("ok", R.drawable.btn_sure, R.drawable.btn_sure_2, this.panelX + 15, (this.panelY + this.panelHeight) - 30));
        int resId = 0;
        if (this.mode == 0) {
            resId = R.string.buildgold;
            this.goldCost = this.banker.getCost();
        } else if (this.mode == 1) {
            resId = R.string.upgold;
            this.goldCost = this.banker.getUpgradeCost();
        } else if (this.mode == 2) {
            resId = R.string.servicegold;
            this.goldCost = this.banker.getRepairCost();
        }
        // Wraps to panelWidth - 40, leaving 20 px on each side at font size 16.
        this.messageLines = GameHelper.wrapText(GameView.resources.getString(resId), this.panelWidth - 40, "", 16);
        // A single line is centred on the panel at panelY + 32. Several lines instead start 20 px
        // in from the panel's left and top edges.
        if (this.messageLines.size() == 1) {
            this.textX = this.panelX + ((this.panelWidth - GraphicsUtil.measureText((String) this.messageLines.elementAt(0), 16)) / 2);
            this.textY = (this.panelY + 20) + 12;
            return;
        }
        this.textX = this.panelX + 20;
        this.textY = (this.panelY + 10) + 10;
    }

    @Override
    public final void destroy() {
        super.destroy();
        this.messageLines = null;
    }

    @Override
    public final void draw(Canvas canvas) {
        int i = 0;
        GraphicsUtil.drawColoredRect(canvas, 80, 0, 0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], this.panelX, this.panelY, 20);
        int size = this.messageLines.size();
        GraphicsUtil.setColor(10377472);
        while (i < size) {
            // Each line is drawn 16 px below the previous one (i << 4 is i * 16).
            GraphicsUtil.drawText(canvas, (String) this.messageLines.elementAt(i), this.textX, this.textY + (i << 4), 20);
            i++;
        }
        // The cost digits go 60 px right of textX on the first row, drawn with the number1 bitmap.
        GraphicsUtil.drawDecimal(canvas, this.bitmaps[1], this.goldCost, this.textX + 60, this.textY + 2);
        drawItems(canvas);
    }

    @Override
    public final void onRelease() {
        boolean keepOpen = false;
        String itemTag = getItemTag();
        if (itemTag != null) {
            if (itemTag.equals("back")) {
                SceneManager.getInstance().popScreen();
            } else if (itemTag.equals("ok")) {
                if (this.mode == 0) {
                    // The price is fetched from the unit again at this point rather than taken
                    // from goldCost.
                    if (GameHelper.board.canAfford(this.banker.getCost())) {
                        GameHelper.board.spendCoins(this.banker.getCost());
                        // After paying, the unit gets state 2 and upgrade(0). This dialog is then
                        // popped and screen 17 removed.
                        this.banker.setState((byte) 2);
                        this.banker.upgrade((byte) 0);
                        SceneManager.getInstance().popScreen();
                        SceneManager.getInstance().removeScreen((byte) 17);
                    } else {
                        SceneManager.getInstance().pushScreen(new MenuDialog("\u91d1\u5e01\u4e0d\u8db3!\u662f\u5426\u5230\u5546\u5e97\u8d2d\u4e70\uff1f", (byte) 23));
                    }
                } else if (this.mode == 1) {
                    if (GameHelper.board.canAfford(this.banker.getUpgradeCost())) {
                        GameHelper.board.spendCoins(this.banker.getUpgradeCost());
                        this.banker.levelUp();
                        BankerBuyDialog.startHighlight();
                        // keepOpen is true when the unit can still upgrade, so screen 17 stays for
                        // another upgrade; otherwise it is removed. This dialog is popped either
                        // way.
                        if (this.banker == null || this.banker.canUpgrade()) {
                            keepOpen = true;
                        }
                        if (!keepOpen) {
                            SceneManager.getInstance().removeScreen((byte) 17);
                        }
                        SceneManager.getInstance().popScreen();
                    } else {
                        SceneManager.getInstance().pushScreen(new MenuDialog("\u91d1\u5e01\u4e0d\u8db3!\u662f\u5426\u5230\u5546\u5e97\u8d2d\u4e70\uff1f", (byte) 23));
                    }
                } else if (this.mode == 2) {
                    // A unit at full health gets the noservice message and nothing is charged.
                    if (this.banker.isFullHealth()) {
                        SceneManager.getInstance().pushScreen(new MenuDialog(R.string.noservice));
                    } else if (GameHelper.board.canAfford(this.banker.getRepairCost())) {
                        GameHelper.board.spendCoins(this.banker.getRepairCost());
                        this.banker.syncHealth();
                        SceneManager.getInstance().popScreen();
                        SceneManager.getInstance().removeScreen((byte) 17);
                    } else {
                        SceneManager.getInstance().pushScreen(new MenuDialog("\u91d1\u5e01\u4e0d\u8db3!\u662f\u5426\u5230\u5546\u5e97\u8d2d\u4e70\uff1f", (byte) 23));
                    }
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
    }
}
