/*
 * Settings screen with three views sharing one Screen: a toggle panel for music, sound effects and
 * tilt direction, an archive of enemy pages, and a paged help view. setState clears the tapped
 * items and loads that view's bitmaps and buttons. draw and onRelease switch on the same state,
 * and onTouch and onFrame pass drags and scrolling to the page view in the two sub-views. Toggle
 * taps write straight into SaveStore fields, which are persisted only when back is pressed in the
 * menu view.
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
import com.game.cfph.storage.SaveStore;
import com.game.cfph.storage.SlidingPanel;
import com.velrono.cfw_mm.R;

/**
 * Settings menu. State 1 holds the toggles, state 2 the archive pages and state 3 the help pages.
 * The values match menuState, archiveState and helpState.
 */
public final class SettingsScreen extends Screen {
   private final byte menuState = 1;
   private final byte archiveState = 2;
   private final byte helpState = 3;
   /**
    * The current view. setState assigns it after its switch, so code inside the switch still sees
    * the previous view.
    */
   private byte state;
   /**
    * Created only on entry to state 2 or 3 and released in destroy. Each entry builds a new one in
    * place of the old.
    */
   private SlidingPanel pageView;
   private Bitmap background;
   private Bitmap overlay;
   /**
    * Top-left of the centred settings panel, recomputed on each entry to state 1. Toggle drawing
    * and hit tests are offsets from it. For example, a 400 x 200 panel gives offsetX 40 and
    * offsetY 60.
    */
   private int offsetX = 0;
   private int offsetY = 0;
   /**
    * Decides whether the archive and help buttons appear and whether onFirstUse and onReserved are
    * called.
    */
   private boolean fromMainMenu;

   public SettingsScreen(boolean fromMainMenu) {
      this.screenId = 8;
      this.fromMainMenu = fromMainMenu;
      this.setState(this.menuState);
      // onFirstUse runs only when not opened from the main menu. destroy calls onReserved under the same
      // condition.
      if (!this.fromMainMenu) {
         CFPActivity.onFirstUse();
      }
   }

   private void setState(byte newState) {
      // Items are cleared first, so each state shows only its own buttons.
      this.clearItems();
      switch(newState) {
      case 1:
         // State 1 allocates all seven slots but fills only 0 to 4. State 2 writes 5 and 6 into
         // this array, so state 2 is reachable only after state 1, as the constructor and the back
         // handlers ensure.
         this.bitmaps = new Bitmap[7];
         // The menu background in slot 0 is also drawn behind the archive view.
         this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.mene_beijing2);
         this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.setting_content);
         this.bitmaps[2] = GameHelper.loadRawPng(R.drawable.word_help);
         this.bitmaps[3] = GameHelper.loadRawPng(R.drawable.btn_setting);
         this.bitmaps[4] = GameHelper.loadRawPng(R.drawable.btn_setting_2);
         // Only from the main menu are the sub-views reachable: "enemy" opens the archive, "newsolider"
         // the help.
         if (this.fromMainMenu) {
            this.addItem(new TargetSprite("newsolider", R.drawable.btn_newsolider, R.drawable.btn_newsolider_2, 122, 206));
            this.addItem(new TargetSprite("enemy", R.drawable.btn_enemy, R.drawable.btn_enemy_2, 280, 206));
         }

         this.addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 342, 268));
         // Centres the settings panel on a 480x320 screen.
         this.offsetX = (480 - this.bitmaps[1].getWidth()) / 2;
         this.offsetY = (320 - this.bitmaps[1].getHeight()) / 2;
         break;
      case 2:
         // These are reloaded on each entry to the archive. Slot 0, filled in state 1, stays as
         // the shared background.
         this.bitmaps[5] = GameHelper.loadRawPng(R.drawable.archivebg);
         this.bitmaps[6] = GameHelper.loadRawPng(R.drawable.word_enemy);
         this.addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 342, 268));
         // Each entry to state 2 or 3 builds a new page view.
         this.pageView = new SlidingPanel(14, 76, 455, 190, true);
         this.pageView.setItems(new int[]{R.drawable.word_solider, R.drawable.word_off, R.drawable.word_para, R.drawable.word_eng, R.drawable.word_air, R.drawable.word_landing, R.drawable.word_jeep, R.drawable.word_armove, R.drawable.word_am, R.drawable.word_clean, R.drawable.word_main});
         break;
      case 3:
         // Full-screen pager with enablePaging and enablePoints turned on and its point layout at
         // 210,300. It holds the four help pages.
         this.pageView = new SlidingPanel(0, 0, 480, 321, false);
         this.pageView.enablePaging();
         this.pageView.enablePoints();
         this.pageView.setPointLayout(210, 300, (byte)4);
         this.pageView.setItems(new int[]{R.drawable.help_height, R.drawable.help_playing, R.drawable.help_weapon, R.drawable.help_game});
         this.addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 342, 268));
         break;
      default:
         break;
      }

      this.state = newState;
   }

   @Override
   public final void destroy() {
      super.destroy();
      // Each bitmap is recycled and then nulled, so a second pass skips it.
      if (this.background != null) {
         this.background.recycle();
         this.background = null;
      }

      if (this.overlay != null) {
         this.overlay.recycle();
         this.overlay = null;
      }

      if (this.spriteBoxes != null) {
         this.spriteBoxes = null;
      }

      // release() runs only if a sub-view was opened at some point, since only setState creates
      // page views.
      if (this.pageView != null) {
         this.pageView.release();
         this.pageView = null;
      }

      // The onReserved call happens for exactly the screens whose constructor called onFirstUse.
      if (!this.fromMainMenu) {
         CFPActivity.onReserved();
      }
   }

   @Override
   public final void onBuyResult(int result) {
   }

   @Override
   public final void draw(Canvas canvas) {
      GameView.instance.drawBorders();
      switch(this.state) {
      case 1:
         // The background is drawn first, centred on 240,160. The panel then sits at the computed
         // offsets.
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 160, 3);
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[1], this.offsetX, this.offsetY, 20);
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[2], 240, 0, 17);
         // Each setting has an "on" button at x+130 and an "off" button at x+207. The one matching
         // the current value shows bitmaps[4].
         GraphicsUtil.drawBitmap(canvas, !SaveStore.musicOn ? this.bitmaps[3] : this.bitmaps[4], this.offsetX + 130, this.offsetY + 25, 20);
         GraphicsUtil.drawBitmap(canvas, SaveStore.musicOn ? this.bitmaps[3] : this.bitmaps[4], this.offsetX + 207, this.offsetY + 25, 20);
         // The sound-effects row at offset 60 and the tilt row at offset 93 follow the same on/off
         // pattern as music.
         GraphicsUtil.drawBitmap(canvas, !SaveStore.sfxOn ? this.bitmaps[3] : this.bitmaps[4], this.offsetX + 130, this.offsetY + 60, 20);
         GraphicsUtil.drawBitmap(canvas, SaveStore.sfxOn ? this.bitmaps[3] : this.bitmaps[4], this.offsetX + 207, this.offsetY + 60, 20);
         GraphicsUtil.drawBitmap(canvas, !SaveStore.tiltInverted ? this.bitmaps[3] : this.bitmaps[4], this.offsetX + 130, this.offsetY + 93, 20);
         GraphicsUtil.drawBitmap(canvas, SaveStore.tiltInverted ? this.bitmaps[3] : this.bitmaps[4], this.offsetX + 207, this.offsetY + 93, 20);
         break;
      case 2:
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 160, 3);
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[5], 240, 160, 3);
         GraphicsUtil.drawBitmap(canvas, this.bitmaps[6], 240, 0, 17);
         // falls through: the page view is drawn on top of the archive background
      case 3:
         this.pageView.draw(canvas);
         break;
      default:
         break;
      }

      // Buttons are drawn last so they sit above the panel and the page view.
      this.drawItems(canvas);
   }

   @Override
   public final void onFrame() {
      // pageView stays null until state 2 or 3 is first entered, hence the state check here and in
      // onTouch.
      if (this.state != 1) {
         this.pageView.updateScroll();
      }

   }

   @Override
   public final void onBack() {
      // The click sound plays before leaving or switching views, in every state.
      SoundManager.getInstance().playSound(R.raw.beatsound);
      switch(this.state) {
      case 1:
         // Leaving from the menu saves both stores, as the back button does. From a sub-view it
         // returns to the menu instead.
         SaveStore.saveSettings();
         SaveStore.saveProfile();
         SceneManager.getInstance().popScreen();
         break;
      default:
         // From archive or help, back rebuilds the menu view and reloads its bitmaps and buttons.
         this.setState(this.menuState);
      }

   }

   @Override
   public final void onTouch() {
      if (this.getActiveName() == null && this.state != 1) {
         // Drags reach the page view only when no button is under the finger, so pressing back
         // does not scroll the pages.
         this.pageView.handleTouchDrag();
      }
   }

   @Override
   public final void onRelease() {
      // Tag of the button under the release, or null when the release was not on a button.
      String tag = this.getItemTag();
      switch(this.state) {
      case 1:
         if (tag == null) {
            // The hit squares are 36 px, starting 5 px up and left of each button drawn in draw.
            if (GameHelper.isTouchingRect(this.offsetX + 130 - 5, this.offsetY + 25 - 5, 36, 36)) {
               // With offsets 40 and 60, the music-on square starts at 165,80 and is 36 px wide
               // and tall. startMusic is called even when music was already on.
               SaveStore.musicOn = true;
               SoundManager.getInstance().startMusic();
               SoundManager.getInstance().playSound(R.raw.beatsound);
            } else if (GameHelper.isTouchingRect(this.offsetX + 207 - 5, this.offsetY + 25 - 5, 36, 36)) {
               // The music is reset only if it was on, so a repeated "off" tap leaves it alone.
               if (SaveStore.musicOn) {
                  SoundManager.getInstance().resetMusic();
               }

               SaveStore.musicOn = false;
               SoundManager.getInstance().playSound(R.raw.beatsound);
            } else if (GameHelper.isTouchingRect(this.offsetX + 130 - 5, this.offsetY + 60 - 5, 36, 36)) {
               SaveStore.sfxOn = true;
               SoundManager.getInstance().playSound(R.raw.beatsound);
            } else if (GameHelper.isTouchingRect(this.offsetX + 207 - 5, this.offsetY + 60 - 5, 36, 36)) {
               SaveStore.sfxOn = false;
               SoundManager.getInstance().playSound(R.raw.beatsound);
            } else if (GameHelper.isTouchingRect(this.offsetX + 130 - 5, this.offsetY + 93 - 5, 36, 36)) {
               SaveStore.tiltInverted = true;
               SoundManager.getInstance().playSound(R.raw.beatsound);
            } else if (GameHelper.isTouchingRect(this.offsetX + 207 - 5, this.offsetY + 93 - 5, 36, 36)) {
               SaveStore.tiltInverted = false;
               SoundManager.getInstance().playSound(R.raw.beatsound);
            }
         } else if (tag.equals("back")) {
            // Same exit as onBack in state 1: settings and profile are saved before the screen is
            // popped.
            SaveStore.saveSettings();
            SaveStore.saveProfile();
            SceneManager.getInstance().popScreen();
         } else if (tag.equals("enemy")) {
            // The archive and help tags exist only when the screen is opened from the main menu,
            // so these branches never run otherwise.
            this.setState(this.archiveState);
         } else if (tag.equals("newsolider")) {
            this.setState(this.helpState);
         }
         break;
      case 2:
         // In the archive only back is handled here. The pages react only to drags passed through
         // onTouch.
         if (tag != null && tag.equals("back")) {
            this.setState(this.menuState);
         }
         break;
      case 3:
         if (tag == null) {
            // In help, taps off the buttons go to the page view. The archive ignores them.
            this.pageView.snapToPage();
         } else if (tag.equals("back")) {
            this.setState(this.menuState);
         }
         break;
      default:
         break;
      }

   }
}
