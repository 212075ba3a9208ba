/*
 * Shows the battle stage with the board's slots while the player picks one to deal with. The
 * constructor loads the rank icon for board.militaryRank, adds a back button, highlights the slot
 * at the given position and moves the camera to it. onFrame updates the background and animates
 * the slots. draw paints them shifted by GameView's offsetX. Dragging outside the buttons scrolls
 * the stage. Releasing on a slot moves the highlight to it and pushes a BankerBuyDialog for it.
 * The back button and the device back key both pop this screen and clear the highlight.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.res.Stage;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

public final class UnitSelectScreen extends Screen {
    /**
     * This index into board.slots stays at its default 0 when the slot at the constructor's
     * position is null.
     */
    private byte selected;

    public UnitSelectScreen(byte position) {
        super();
        this.screenId = 11;
        this.bitmaps = new Bitmap[1];
        int[] rankIcons = new int[]{
                R.drawable.ui_junxian1,
                R.drawable.ui_junxian2,
                R.drawable.ui_junxian3,
                R.drawable.ui_junxian4,
                R.drawable.ui_junxian5,
                R.drawable.ui_junxian6,
                R.drawable.ui_junxian7,
                R.drawable.ui_junxian8,
                R.drawable.ui_junxian9,
                R.drawable.ui_junxian10
        };
        // board.militaryRank indexes a ten-entry table, so it must be 0 to 9.
        this.bitmaps[0] = GameHelper.loadRawPng(rankIcons[GameHelper.board.militaryRank]);
        // The x position is set from the right edge of the screen, 130 from it, and offsetX is
        // passed so the button lines up with the shifted drawing in draw.
        this.addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, GameHelper.screenWidth - 130, 257, GameView.instance.offsetX));
        if (GameHelper.board.slots[position] != null) {
            this.selected = position;
            GameHelper.board.slots[position].setSelected(true);
            // Puts the slot near the view centre. For example, posX 600 with screenWidth 800 gives
            // cameraX 600 - 400 + 40 = 240, and cameraY is posY - 140.
            Stage.cameraX = GameHelper.board.slots[position].posX - GameHelper.screenWidth / 2 + 40;
            Stage.cameraY = GameHelper.board.slots[position].posY - 160 + 20;
        }
        CFPActivity.onFirstUse();
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        // This translate is undone by the opposite translate at the end of draw. The two must stay
        // paired, or every later screen would be drawn shifted by offsetX.
        canvas.translate(-GameView.instance.offsetX, 0.0f);
        BattleScene.getInstance().background.drawScene(canvas);
        byte i = 0;
        while (i < GameHelper.board.slots.length) {
            if (GameHelper.board.slots[i] != null) {
                // The selected slot gets -1 and the others get 150, which is the only difference
                // between highlighted and plain slots here.
                GameHelper.board.slots[i].draw(canvas, true, GameHelper.board.slots[i].selected ? -1 : 150);
            }
            ++i;
        }
        // The coin count is drawn at 70 right of the screen centre. For example, screenWidth 800
        // gives x 470.
        GraphicsUtil.drawCoins(canvas, GameHelper.board.getCoins(), GameHelper.screenWidth / 2 + 70);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], GameHelper.screenWidth - 50, 15, 20);
        this.drawItems(canvas);
        canvas.translate((float) GameView.instance.offsetX, 0.0f);
    }

    @Override
    public final void onFrame() {
        BattleScene.getInstance().background.update();
        byte i = 0;
        while (i < GameHelper.board.slots.length) {
            if (GameHelper.board.slots[i] != null) {
                GameHelper.board.slots[i].animate();
            }
            ++i;
        }
    }

    @Override
    public final void onBack() {
        // The screen is popped first, then the sound plays.
        SceneManager.getInstance().popScreen();
        SoundManager.getInstance().playSound(R.raw.beatsound);
        // Same deselect and order report as the "back" button. Both paths also pop this screen,
        // back to the one beneath.
        if (GameHelper.board.slots != null && GameHelper.board.slots[this.selected] != null) {
            GameHelper.board.slots[this.selected].setSelected(false);
            CFPActivity.onReserved();
            PurchaseManager.reportMissedOrders();
        }
    }

    @Override
    public final void onTouch() {
        String activeName = this.getActiveName();
        if (activeName == null) {
            // Dragging outside the buttons scrolls the stage
            int dx = GameHelper.touchX - GameHelper.lastTouchX;
            int dy = GameHelper.touchY - GameHelper.lastTouchY;
            Stage.scroll(-dx * 2, -dy * 2);
            GameHelper.lastTouchX = GameHelper.touchX;
            GameHelper.lastTouchY = GameHelper.touchY;
        }
    }

    @Override
    public final void onRelease() {
        String itemTag = this.getItemTag();
        if (itemTag != null) {
            if (itemTag.equals("back")) {
                SceneManager.getInstance().popScreen();
                if (GameHelper.board.slots != null && GameHelper.board.slots[this.selected] != null) {
                    GameHelper.board.slots[this.selected].setSelected(false);
                    CFPActivity.onReserved();
                    PurchaseManager.reportMissedOrders();
                }
            }
        } else if (GameHelper.board.slots != null && GameHelper.board.slots[this.selected] != null) {
            int i = 0;
            while (i < GameHelper.board.slots.length) {
                // Every slot that reports a touch is handled. For one with a new index, the old
                // highlight is cleared before the new one is set, so only one slot stays selected.
                if (GameHelper.board.slots[i] != null && GameHelper.board.slots[i].isTouched()) {
                    SoundManager.getInstance().playSound(R.raw.beatsound);
                    if (this.selected != i) {
                        GameHelper.board.slots[this.selected].setSelected(false);
                        this.selected = (byte) i;
                        GameHelper.board.slots[this.selected].setSelected(true);
                    }
                    // The dialog is given the tapped slot, and it opens above this screen, which
                    // stays on the stack.
                    BankerBuyDialog dialog = new BankerBuyDialog();
                    dialog.setBanker(GameHelper.board.slots[i]);
                    SceneManager.getInstance().pushScreen(dialog);
                }
                ++i;
                i = (byte) i;
            }
        }
    }
}
