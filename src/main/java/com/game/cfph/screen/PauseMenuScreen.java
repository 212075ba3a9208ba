/*
 * Pause overlay for a battle, with five stacked buttons: resume, weapon, shop, option and menu.
 * Construction calls CFPActivity.onReserved, and resume and back each end with
 * CFPActivity.onFirstUse. Weapon, shop and option push ShopScreen, ShopBuyScreen(1) or
 * SettingsScreen(false) on top, leaving the pause menu beneath them. Menu asks for confirmation
 * through a MenuDialog with code 1.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.audio.SoundManager;
import com.velrono.cfw_mm.R;

public final class PauseMenuScreen extends Screen {
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public PauseMenuScreen() {
        this.screenId = 3;
        this.opaque = false;
        this.bitmaps = new Bitmap[1];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.ui_midkuangjia);
        this.panelWidth = this.bitmaps[0].getWidth();
        this.panelHeight = this.bitmaps[0].getHeight();
        this.panelX = (480 - this.panelWidth) / 2;
        this.panelY = (320 - this.panelHeight) / 2;
        // Centres a 112 px column and a 195 px tall block in the panel. Each button sits 39 px
        // below the previous one, starting 3 px above the block. Example: a panelHeight of 255
        // gives blockY = panelY + 30 and puts the last button at panelY + 183.
        int buttonX = this.panelX + ((this.panelWidth - 112) / 2);
        int blockY = this.panelY + ((this.panelHeight - 195) / 2);
        addItem(new TargetSprite("resume", R.drawable.btn_back, R.drawable.btn_back_2, buttonX, blockY - 3));
        addItem(new TargetSprite("weapon", R.drawable.btn_back3, R.drawable.btn_back3_2, buttonX, (blockY - 3) + 39));
        addItem(new TargetSprite("shop", R.drawable.btn_shop, R.drawable.btn_shop_2, buttonX, (blockY - 3) + 78));
        addItem(new TargetSprite("option", R.drawable.btn_set, R.drawable.btn_set_2, buttonX, (blockY - 3) + 117));
        addItem(new TargetSprite("menu", R.drawable.btn_retreat, R.drawable.btn_retreat_2, buttonX, (blockY - 3) + 156));
        CFPActivity.onReserved();
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        GraphicsUtil.drawColoredRect(canvas, 80, 0, 0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 160, 3);
        drawItems(canvas);
    }

    @Override
    public final void onRelease() {
        String itemTag = getItemTag();
        if (itemTag != null) {
            if (itemTag.equals("resume")) {
                // Pop first, then refresh the battle map; onBack runs the same steps in the same
                // order.
                SceneManager.getInstance().popScreen();
                BattleScene.getInstance().refreshMap();
                CFPActivity.onFirstUse();
            } else if (itemTag.equals("weapon")) {
                SceneManager.getInstance().pushScreen(new ShopScreen());
            } else if (itemTag.equals("option")) {
                SceneManager.getInstance().pushScreen(new SettingsScreen(false));
            } else if (itemTag.equals("menu")) {
                MenuDialog menuDialog = new MenuDialog(R.string.backmenu, (byte) 1);
                // The dialog's layout is set up before it is pushed.
                menuDialog.initLayout();
                SceneManager.getInstance().pushScreen(menuDialog);
            } else if (itemTag.equals("shop")) {
                SceneManager.getInstance().pushScreen(new ShopBuyScreen((byte) 1));
            } else if (itemTag.equals("up")) {
                SceneManager.getInstance().popScreen();
                BattleScene.getInstance().nextLevel();
            } else if (itemTag.equals("dwon")) {
                GameHelper.board.tier -= 2;
                SceneManager.getInstance().popScreen();
                BattleScene.getInstance().nextLevel();
            } else if (itemTag.equals("ok")) {
                SceneManager.getInstance().popScreen();
                BattleScene.getInstance().onRoundEnd();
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
        BattleScene.getInstance().refreshMap();
        CFPActivity.onFirstUse();
    }

    @Override
    public final void onTouch() {
        getActiveName();
    }
}
