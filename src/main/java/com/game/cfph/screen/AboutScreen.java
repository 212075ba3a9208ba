/*
 * Builds and runs the about page: the constructor loads three bitmaps, fills a version name and
 * code into a string resource, wraps that text into lines and adds a back button. Each draw paints
 * the bitmaps as layers, then the text lines, then the items. The hardware back key plays a sound
 * and then pops the screen, and releasing on the item named "back" pops it without a sound.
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
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class AboutScreen extends Screen {
    /**
     * Wrapped about text, filled once by the constructor and read by index in draw.
     */
    private String[] lines = null;

    public AboutScreen() {
        String aboutText;
        Vector wrapped;
        int lineCount;

        this.screenId = 20;
        this.bitmaps = new Bitmap[3];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.mene_beijing2);
        this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.archivebg);
        this.bitmaps[2] = GameHelper.loadRawPng(R.drawable.about);
        // Placeholder "v1" becomes the version name here, and "v2" becomes the version code on the
        // next line, before the text is wrapped into a Vector of strings.
        aboutText = GameView.resources.getString(R.string.aboutText).replace("v1", CFPActivity.activityInstance.versionName);
        wrapped = GameHelper.wrapText(aboutText.replace("v2", String.valueOf(CFPActivity.activityInstance.versionCode)), 380, "", 16);
        lineCount = wrapped.size();
        this.lines = new String[lineCount];
        byte i = 0;
        // Copies the wrapped Vector into the array so that draw can index it directly.
        while (i < lineCount) {
            this.lines[i] = (String) wrapped.elementAt(i);
            i =(byte)( i + 1);
        }
        // The name "back" is the tag that onRelease compares against.
        this.addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 342, 268));
    }

    @Override
    public final void destroy() {
        super.destroy();
        // super.destroy has already released the bitmaps and items, so this only drops the sprite
        // box table.
        if (this.spriteBoxes != null) {
            this.spriteBoxes = null;
        }
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        GameView.instance.drawBorders();
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 160, 3);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[1], 240, 160, 3);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[2], 240, 0, 17);
        GraphicsUtil.setColor(0xECB443);
        GraphicsUtil.setTextSize(16);
        byte i = 0;
        // The first five lines are centred, the rest start at x = 50.
        while (i < this.lines.length) {
            int textWidth = i < 5 ? (480 - GraphicsUtil.measureText(this.lines[i], 16)) / 2 : 50;
            GraphicsUtil.drawText(canvas, this.lines[i], textWidth, i * 18 + 100, 20);
            i =(byte) (i + 1);
        }
        this.drawItems(canvas);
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
        // Called for its effect only: every item's state is reset, then hover is checked.
        this.getActiveName();
    }

    @Override
    public final void onRelease() {
        // The first item whose hit test returns a non-null tag decides the action.
        String itemName = this.getItemTag();
        if (itemName != null && itemName.equals("back")) {
            SceneManager.getInstance().popScreen();
        }
    }
}
