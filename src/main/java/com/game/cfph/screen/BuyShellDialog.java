/*
 * Lets the player buy three more shells for one cannon in GameHelper.board.cannons. The
 * constructor reads the cannon's ammo and prices the purchase from its ammoCost, scaled down by
 * board.highestTier. draw shows the wrapped buyshell message with the quantity, price and current
 * ammo as digits. OK spends the price when board.canAfford allows it, adds the shells and
 * recalculates count and price, so the dialog stays open for further purchases. A shortfall pushes
 * a MenuDialog with code 23. Only cancel or back closes it.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class BuyShellDialog extends Screen {
    private int shellCost;
    private int panelWidth;
    private int panelY;
    private int panelHeight;
    private Vector messageLines;
    /**
     * Index into board.cannons, used both when pricing and when buying, so it must stay valid
     * while the dialog is open.
     */
    private int shellIndex;
    private int panelX;
    private int textX;
    private int shellCount;
    private int textY;

    public BuyShellDialog(int shellIndex) {
        this.screenId = 15;
        this.opaque = false;
        this.shellIndex = shellIndex;
        this.bitmaps = new Bitmap[2];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.wordmainbuttom);
        this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.number0);
        this.panelWidth = this.bitmaps[0].getWidth();
        this.panelHeight = this.bitmaps[0].getHeight();
        this.panelX = (480 - this.panelWidth) / 2;
        this.panelY = (320 - this.panelHeight) / 2;
        FrameSprite frameSprite = (FrameSprite) GameHelper.board.cannons.elementAt(this.shellIndex);
        this.shellCount = frameSprite.getAmmo();
        double originalValue = frameSprite.ammoCost;
        // a higher highest tier gets the shells cheaper
        double priceFactor = GameHelper.board.highestTier >= 4 ? 0.5d : 1.0d;
        // highestTier 4 halves the base price, and 5 or above halves it again after truncation.
        // Example: base 100 gives 100 below highestTier 4, 50 at 4 and 25 at 5.
        int cost = (int) (priceFactor * originalValue);
        if (GameHelper.board.highestTier >= 5) {
            cost /= 2;
        }
        this.shellCost = cost;
        addItem(new TargetSprite("back", R.drawable.btn_cancel, R.drawable.btn_cancel_2, (this.panelX + this.panelWidth) - 95, (this.panelY + this.panelHeight) - 28));
        addItem(new TargetSprite("ok", R.drawable.btn_sure, R.drawable.btn_sure_2, this.panelX + 15, (this.panelY + this.panelHeight) - 28));
        this.messageLines = GameHelper.wrapText(GameView.resources.getString(R.string.buyshell), this.panelWidth - 40, "", 16);
        // A single wrapped line is centred at panelY + 28. More lines start 20 px in from the
        // panel's left and top edges.
        if (this.messageLines.size() == 1) {
            this.textX = this.panelX + ((this.panelWidth - GraphicsUtil.measureText((String) this.messageLines.elementAt(0), 16)) / 2);
            this.textY = this.panelY + 28;
            return;
        }
        this.textX = this.panelX + 20;
        this.textY = this.panelY + 20;
    }

    @Override
    public final void destroy() {
        super.destroy();
        this.messageLines = null;
    }

    @Override
    public final void draw(Canvas canvas) {
        // No screen-wide layer is drawn beneath the panel here.
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], this.panelX, this.panelY, 20);
        int size = this.messageLines.size();
        GraphicsUtil.setColor(10377472);
        for (byte b = 0; b < size; b++) {
            GraphicsUtil.drawText(canvas, (String) this.messageLines.elementAt(b), this.textX, this.textY + (b << 4), 20);
        }
        // The fixed 3 matches the quantity added by addAmmo(3) on purchase.
        GraphicsUtil.drawDecimal(canvas, this.bitmaps[1], 3, this.textX + 50, this.textY + 2);
        // The price goes 110 px right of textX on the first row. The ammo count goes on the row 20
        // px lower.
        GraphicsUtil.drawDecimal(canvas, this.bitmaps[1], this.shellCost, this.textX + 110, this.textY + 2);
        GraphicsUtil.drawDecimal(canvas, this.bitmaps[1], this.shellCount, this.textX + 89, this.textY + 16 + 4);
        drawItems(canvas);
    }

    @Override
    public final void onRelease() {
        String itemTag = getItemTag();
        if (itemTag != null) {
            if (itemTag.equals("back")) {
                SceneManager.getInstance().popScreen();
            } else if (itemTag.equals("ok")) {
                if (GameHelper.board.canAfford(this.shellCost)) {
                    GameHelper.board.spendCoins(this.shellCost);
                    FrameSprite frameSprite = (FrameSprite) GameHelper.board.cannons.elementAt(this.shellIndex);
                    frameSprite.addAmmo(3);
                    // Count and price are refreshed after addAmmo, so the next tap charges the
                    // current price; the dialog stays open.
                    this.shellCount = frameSprite.getAmmo();
                    // Same tier formula as the constructor. Example: ammoCost 60 at highestTier 5
                    // gives 30, then 15 after the halving below.
                    this.shellCost = (int) ((GameHelper.board.highestTier >= 4 ? 0.5d : 1.0d) * frameSprite.ammoCost);
                    if (GameHelper.board.highestTier >= 5) {
                        this.shellCost /= 2;
                        return;
                    }
                    return;
                }
                SceneManager.getInstance().pushScreen(new MenuDialog("\u91d1\u5e01\u4e0d\u8db3!\u662f\u5426\u5230\u5546\u5e97\u8d2d\u4e70\uff1f", (byte) 23));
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
