/*
 * Shows a dialog for one medal, pushed from AchievementScreen. Four strings from a resource array
 * are wrapped into lines once in the constructor. draw lays them out in a frame centered on the
 * 480 by 320 screen, together with the medal bar, one star per count of that bar and three fixed
 * reward amounts. The medal bar belongs to the caller, so destroy only drops the reference, and
 * the back button or back key pops this screen.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.SegmentBar;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class GloryInfoScreen extends Screen {
   private Vector titleLines;
   private byte titleCount;
   private Vector detailLines;
   private byte detailCount;
   private Vector extraLines;
   private byte extraCount;
   private Vector rewardLines;
   private byte rewardCount;
   private SegmentBar medal;
   private int originX;
   private int originY;

   public GloryInfoScreen(int infoArrayId, SegmentBar medal) {
      this.opaque = false;
      // The array must hold at least four entries, used in order as title, detail, extra and
      // reward text.
      String[] infoTexts = GameView.resources.getStringArray(infoArrayId);
      // The title is wrapped to a narrower width than the other three texts, which share one
      // width.
      this.titleLines = GameHelper.wrapText(infoTexts[0], 215, "", 16);
      // Line counts are kept as bytes so draw loops over fixed counts rather than the vectors.
      this.titleCount = (byte)this.titleLines.size();
      this.detailLines = GameHelper.wrapText(infoTexts[1], 240, "", 16);
      this.detailCount = (byte)this.detailLines.size();
      this.extraLines = GameHelper.wrapText(infoTexts[2], 240, "", 16);
      this.extraCount = (byte)this.extraLines.size();
      this.rewardLines = GameHelper.wrapText(infoTexts[3], 240, "", 16);
      this.rewardCount = (byte)this.rewardLines.size();
      this.medal = medal;
      this.bitmaps = new Bitmap[4];
      this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.achievement_rim);
      this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.star01);
      this.bitmaps[2] = GameHelper.loadRawPng(R.drawable.cancelling);
      this.bitmaps[3] = GameHelper.loadRawPng(R.drawable.rewardword);
      // Centers the rim frame; a rim 400 px wide gives originX = (480 - 400) / 2 = 40.
      this.originX = (480 - this.bitmaps[0].getWidth()) / 2;
      this.originY = (320 - this.bitmaps[0].getHeight()) / 2;
      this.addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 184, 277));
   }

   @Override
   public final void destroy() {
      super.destroy();
      // The medal bar is not released here; it is one of AchievementScreen's slots, which that
      // screen releases in its own destroy.
      this.medal = null;
      this.titleLines = null;
      this.detailLines = null;
      this.extraLines = null;
      this.rewardLines = null;
   }

   @Override
   public final void onBuyResult(int result) {
   }

   @Override
   public final void draw(Canvas canvas) {
      // A full-screen rectangle is drawn first, beneath the frame.
      GraphicsUtil.drawColoredRect(canvas, 80, 0, 0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
      GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], this.originX, this.originY, 20);
      this.medal.draw(canvas);

      // Three reward-word images stacked 50 px apart, one per reward row; the text of those rows
      // starts at originY + 124, 174 and 224.
      for(int row = 0; row < 3; ++row) {
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[3], this.originX + 326 + 30, this.originY + 100 + row * 50 + 24, 20);
      }

      GraphicsUtil.setColor(16316663);

      for(byte line = 0; line < this.titleCount; ++line) {
         GraphicsUtil.drawText(canvas, (String)this.titleLines.elementAt(line), this.originX + 100 + 10, this.originY + 25 + 24 + line * 16, 20);
      }

      GraphicsUtil.setColor(12500670);

      for(byte line = 0; line < this.detailCount; ++line) {
         GraphicsUtil.drawText(canvas, (String)this.detailLines.elementAt(line), this.originX + 70 + 10, this.originY + 100 + 24 + line * 16, 20);
      }

      for(byte line = 0; line < this.extraCount; ++line) {
         GraphicsUtil.drawText(canvas, (String)this.extraLines.elementAt(line), this.originX + 70 + 10, this.originY + 150 + 24 + line * 16, 20);
      }

      for(byte line = 0; line < this.rewardCount; ++line) {
         GraphicsUtil.drawText(canvas, (String)this.rewardLines.elementAt(line), this.originX + 70 + 10, this.originY + 200 + 24 + line * 16, 20);
      }

      // Each count of the medal bar adds one star along the top, 22 px apart, and one mark down
      // the reward rows, 50 px apart; a count of 2 puts stars at originX + 330 and 352 and marks
      // at originY + 131 and 181.
      for(byte star = 0; star < this.medal.getCount(); ++star) {
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[1], this.originX + 322 + 8 + star * 22, this.originY + 39, 20);
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[2], this.originX + 375, this.originY + 131 + star * 50, 20);
      }

      // The reward amounts are fixed and are drawn the same way for every medal.
      GraphicsUtil.drawNumberLarge(canvas, 1000, this.originX + 326 + 20, this.originY + 100 + 20 + 24);
      GraphicsUtil.drawNumberLarge(canvas, 3000, this.originX + 326 + 20, this.originY + 150 + 20 + 24);
      GraphicsUtil.drawNumberLarge(canvas, 7000, this.originX + 326 + 15, this.originY + 200 + 20 + 24);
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
      // Touch only tracks the held button; nothing else on this screen responds to touch.
      this.getActiveName();
   }

   @Override
   public final void onRelease() {
      String tag = this.getItemTag();
      if (tag != null) {
         if (tag.equals("back")) {
            SceneManager.getInstance().popScreen();
         }

      }
   }
}
