/*
 * Shows the achievement screen: a fixed set of ten medal images over a background, plus a paged
 * grid of medal slots held in a CardPanel, with one slot per three bytes of SaveStore.payload. A
 * medal's earned state is read from its three level bytes. That state picks the dark or colored
 * image for the fixed medals and gives each grid slot its top level. Dragging and the per-frame
 * update scroll the grid. A release on a slot while the grid is still opens a GloryInfoScreen for
 * that medal, and destroy releases the grid and every SegmentBar the screen built.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.SegmentBar;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.CardPanel;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

import java.util.Iterator;
import java.util.Vector;

public final class AchievementScreen extends Screen {
   /**
    * The ten medal bars drawn at fixed positions; each uses the dark image when isUnearned is true
    * for its medal.
    */
   private Vector medals;
   /**
    * One SegmentBar per grid slot in payload order, so a slot's position in this vector is its
    * medal number; onRelease relies on that to pick the matching info text.
    */
   private Vector medalSlots;
   private CardPanel grid = null;

   public AchievementScreen() {
      this.medals = null;
      this.medalSlots = null;
      this.grid = null;
      this.bitmaps = new Bitmap[2];
      this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.menu_achbeijing);
      this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.achievement_bg);
      this.medals = new Vector(10, 1);
      // Positions are absolute and the list order is not medal order, but each entry tests and
      // shows the same medal number.
      SegmentBar medal = new SegmentBar(isUnearned(0) ? R.drawable.medal_0_3_black : R.drawable.medal_0_3, 0, 195, 138);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(9) ? R.drawable.medal_9_3_black : R.drawable.medal_9_3, 0, 211, 141);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(8) ? R.drawable.medal_8_3_black : R.drawable.medal_8_3, 0, 229, 144);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(7) ? R.drawable.medal_7_3_black : R.drawable.medal_7_3, 0, 248, 148);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(3) ? R.drawable.medal_3_3_black : R.drawable.medal_3_3, 0, 411, 134);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(1) ? R.drawable.medal_1_3_black : R.drawable.medal_1_3, 0, 409, 176);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(4) ? R.drawable.medal_4_3_black : R.drawable.medal_4_3, 0, 389, 137);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(5) ? R.drawable.medal_5_3_black : R.drawable.medal_5_3, 0, 368, 140);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(2) ? R.drawable.medal_2_3_black : R.drawable.medal_2_3, 0, 357, 184);
      this.medals.add(medal);
      medal = new SegmentBar(isUnearned(6) ? R.drawable.medal_6_3_black : R.drawable.medal_6_3, 0, 354, 142);
      this.medals.add(medal);
      this.grid = new CardPanel();
      // buildMedals must run after the grid exists, since it hands the slots to it through
      // setCards.
      this.buildMedals();
      this.grid.enablePaging();
      this.grid.enablePoints();
      this.grid.setPointLayout(69, 295, (byte)3);
      this.addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 348, 274));
   }

   // True when none of the medal's three levels has been earned.
   private static boolean isUnearned(int medal) {
      // Medal m owns payload bytes 3m to 3m+2, one per level; medal 2 checks bytes 6, 7 and 8.
      for(int level = 0; level < 3; ++level) {
         if (SaveStore.payload[medal * 3 + level] != 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the highest earned level as 1 to 3, or 0 when none is earned, scanning from level 2
    * down so the first nonzero byte wins; for medal 2 with bytes 6 and 7 set and byte 8 clear it
    * returns 2.
    */
   private static byte getTopLevel(int medal) {
      for(int level = 2; level >= 0; --level) {
         if (SaveStore.payload[medal * 3 + level] != 0) {
            return (byte)(level + 1);
         }
      }

      return 0;
   }

   private void buildMedals() {
      // A trailing group of fewer than three bytes is dropped by the integer division.
      int medalCount = SaveStore.payload.length / 3;
      this.medalSlots = new Vector(medalCount, 1);
      int pageIndex = 0;
      int cellX = 0;
      int totalWidth = 0;
      int cellY = 0;

      // Slots fill 4 columns 36 px apart and 2 rows 64 px apart, so every 8 slots start a new page
      // 146 px further right; index 9 lands on page 1, column 1, giving x = 36 + 19 + 146 = 201
      // and y = 167.
      for(byte index = 0; index < medalCount; ++index) {
         if (index != 0) {
            // Every fourth index starts a new row; every eighth also starts a new page and moves
            // back to the top row.
            if (index % 4 == 0) {
               cellY += 64;
               if (index % 8 == 0) {
                  pageIndex++;
                  cellX = 0;
                  totalWidth += 146;
                  cellY = 0;
               } else {
                  cellX = 0;
               }
            } else {
               cellX += 36;
            }
         }

         int imageId;
         if (index == 0) {
            imageId = R.drawable.medal_0;
         } else if (index == 9) {
            imageId = R.drawable.medal_9;
         } else if (index == 8) {
            imageId = R.drawable.medal_8;
         } else if (index == 7) {
            imageId = R.drawable.medal_7;
         } else if (index == 3) {
            imageId = R.drawable.medal_3;
         } else if (index == 1) {
            imageId = R.drawable.medal_1;
         } else if (index == 4) {
            imageId = R.drawable.medal_4;
         } else if (index == 5) {
            imageId = R.drawable.medal_5;
         } else if (index == 2) {
            imageId = R.drawable.medal_2;
         } else if (index == 6) {
            imageId = R.drawable.medal_6;
         } else if (index == 10) {
            imageId = R.drawable.medal_10;
         } else if (index == 11) {
            imageId = R.drawable.medal_11;
         } else if (index == 12) {
            imageId = R.drawable.medal_12;
         } else if (index == 13) {
            imageId = R.drawable.medal_13;
         } else if (index == 14) {
            imageId = R.drawable.medal_14;
         } else if (index == 15) {
            imageId = R.drawable.medal_15;
         } else if (index == 16) {
            imageId = R.drawable.medal_16;
         } else if (index == 17) {
            imageId = R.drawable.medal_17;
         } else if (index == 18) {
            imageId = R.drawable.medal_18;
         } else if (index == 19) {
            imageId = R.drawable.medal_19;
         } else {
            // Indexes above 19 get no image id.
            imageId = -1;
         }

         // The top level from getTopLevel goes to the bar as its second argument.
         SegmentBar slot = new SegmentBar(imageId, getTopLevel(index), cellX + 19 + pageIndex * 146, cellY + 167);
         this.medalSlots.add(slot);
      }

      // The content width is one page per started page: with 20 slots, pages begin at indexes 0, 8
      // and 16, so totalWidth reaches 292 and the width passed is 438.
      this.grid.setCards(totalWidth + 146, this.medalSlots);
   }

   @Override
   public final void destroy() {
      super.destroy();
      if (this.grid != null) {
         this.grid.release();
         this.grid = null;
      }

      // The screen owns every bar it made, so each is released here before the vectors are
      // dropped.
      if (this.medals != null) {
         Iterator medalIterator = this.medals.iterator();

         while(medalIterator.hasNext()) {
            SegmentBar medal = (SegmentBar)medalIterator.next();
            medal.release();
         }

         this.medals = null;
      }

      if (this.medalSlots != null) {
         Iterator slotIterator = this.medalSlots.iterator();

         while(slotIterator.hasNext()) {
            SegmentBar slot = (SegmentBar)slotIterator.next();
            slot.release();
         }

         this.medalSlots = null;
      }

   }

   @Override
   public final void onBuyResult(int result) {
   }

   @Override
   public final void draw(Canvas canvas) {
      GameView.instance.drawBorders();
      GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 160, 3);
      GraphicsUtil.drawBitmap(canvas, this.bitmaps[1], 0, 122, 20);
      Iterator medalIterator = this.medals.iterator();

      while(medalIterator.hasNext()) {
         SegmentBar medal = (SegmentBar)medalIterator.next();
         medal.drawAt(canvas, 0);
      }

      // The buttons are drawn last so they sit above the grid.
      this.grid.drawCards(canvas);
      this.drawItems(canvas);
   }

   @Override
   public final void onFrame() {
      // Each frame moves a released drag one step on toward the nearest page.
      this.grid.updateScroll();
   }

   @Override
   public final void onBack() {
      SoundManager.getInstance().playSound(R.raw.beatsound);
      SceneManager.getInstance().popScreen();
   }

   @Override
   public final void onTouch() {
      // The grid is dragged only while no button is held.
      if (this.getActiveName() == null) {
         this.grid.handleTouchDrag();
      }

   }

   @Override
   public final void onRelease() {
      String tag = this.getItemTag();
      if (tag != null) {
         if (tag.equals("back")) {
            SceneManager.getInstance().popScreen();
         }

      } else {
         // snapToPage is called on every release outside a button, and the page it returns is used
         // below to turn the tapped cell into a medal number.
         byte page = this.grid.snapToPage();
         // A tap counts only when the grid is no longer scrolling and the release lands inside its
         // rectangle shrunk by 4 px.
         if (!this.grid.isScrolling() && GameHelper.isTouchingRect(this.grid.getX(), this.grid.getY(), this.grid.getWidth() - 4, this.grid.getHeight() - 4)) {
            // Each page holds the medals in 4 columns and 2 rows.
            byte row = (byte)((GameHelper.releaseY - this.grid.getY() - GameView.instance.offsetY) / (this.grid.getHeight() / 2));
            // Release coordinates are made grid-relative by removing the grid origin and the view
            // offset before dividing by the cell size.
            byte column = (byte)((GameHelper.releaseX - this.grid.getX() - GameView.instance.offsetX) / (this.grid.getWidth() / 4));
            byte cell = (byte)(row * 4 + column);
            // Row 1, column 2 on page 1 gives cell 6 and medal 6 + 8 = 14.
            byte medalIndex = (byte)(cell + page * 8);
            // Empty cells past the last slot on the final page open nothing.
            if (medalIndex <= this.medalSlots.size() - 1) {
               // Entry n holds the info strings for medal n, matching slot n of medalSlots.
               int[] gloryInfoIds = new int[]{R.array.gloryinfo_0, R.array.gloryinfo_1, R.array.gloryinfo_2, R.array.gloryinfo_3, R.array.gloryinfo_4, R.array.gloryinfo_5, R.array.gloryinfo_6, R.array.gloryinfo_7, R.array.gloryinfo_8, R.array.gloryinfo_9, R.array.gloryinfo_10, R.array.gloryinfo_11, R.array.gloryinfo_12, R.array.gloryinfo_13, R.array.gloryinfo_14, R.array.gloryinfo_15, R.array.gloryinfo_16, R.array.gloryinfo_17, R.array.gloryinfo_18, R.array.gloryinfo_19};
               int infoId = gloryInfoIds[medalIndex];
               SegmentBar slot = (SegmentBar)this.medalSlots.elementAt(medalIndex);
               // The slot bar is passed by reference, so the info screen draws the same bar that
               // this screen later releases.
               GloryInfoScreen infoScreen = new GloryInfoScreen(infoId, slot);
               SceneManager.getInstance().pushScreen(infoScreen);
            }

         }
      }
   }
}
