/*
 * Runs a three-tab shop screen whose tab is held in mode: 0 for paid coin packs, 1 for bombs and
 * first aid, 2 for weapons. setupButtons rebuilds the slot buttons whenever the tab changes.
 * onRelease then acts on the tapped button's tag. The two coin-priced buttons spend in-game coins
 * at once. Every other slot stores selectedIndex and GameHelper.pendingAction and sends message
 * 100 to the activity's paymentHandler. The outcome arrives later through onBuyResult, which reads
 * those same two values back to grant a weapon and to build the logged event data, so they must
 * not change between the tap and the result.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.res.BonusTarget;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

import java.util.HashMap;
import java.util.Map;

public final class ShopBuyScreen extends Screen {
   /**
    * Set when a tap switches tabs and cleared by the next onRelease, so that release only rebuilds
    * the buttons.
    */
   private boolean refreshPending;
   /**
    * weaponIndex, goldIndex and ammoIndex hold each tab's starting selection; setupButtons copies
    * one of them into selectedIndex.
    */
   private byte weaponIndex;
   private byte goldIndex;
   private byte ammoIndex;
   /**
    * The slot chosen by the last tap. In mode 2 onBuyResult uses it to choose the weapon to grant
    * and to index its weapons array.
    */
   private byte selectedIndex;
   /**
    * owned0 and owned1 make draw stamp the bought image over the first and second slot.
    */
   private boolean owned0;
   private boolean owned1;
   /**
    * draw adds a third-slot stamp only when this is 1.
    */
   private byte ownedState;
   /**
    * Entries 2 and 3 are the two images given to the coin-priced gold3 and gold4 buttons.
    */
   private Bitmap[] coinIcons = null;
   /**
    * Current tab, 0 to 2. draw also uses it to pick images, e.g. bitmaps[mode * 2 + 11] for the
    * header.
    */
   private byte mode;
   /**
    * bgWidth and bgHeight size the background, and bgX and bgY centre it on a 480x320 layout.
    */
   private int bgWidth;
   private int bgHeight;
   private int bgX;
   private int bgY;


   /**
    * All images load before setupButtons runs, because mode 1 reads bitmaps[1] and bitmaps[23]
    * when it builds the coin buttons.
    */
   public ShopBuyScreen(byte mode) {
      super.screenId = 11;
      this.mode = mode;
      this.coinIcons = new Bitmap[5];
      this.coinIcons[0] = GameHelper.loadRawPng(R.drawable.btnup_ucoin);
      this.coinIcons[1] = GameHelper.loadRawPng(R.drawable.btnup_ucoin_2);
      this.coinIcons[2] = GameHelper.loadRawPng(R.drawable.btn_coin);
      this.coinIcons[3] = GameHelper.loadRawPng(R.drawable.btn_coin_2);
      super.bitmaps = new Bitmap[24];
      super.bitmaps[0] = GameHelper.loadRawPng(R.drawable.shopbg);
      super.bitmaps[1] = GameHelper.loadRawPng(R.drawable.yellow_shop);
      super.bitmaps[2] = GameHelper.loadRawPng(R.drawable.choose1);
      super.bitmaps[3] = GameHelper.loadRawPng(R.drawable.bnt_gift);
      super.bitmaps[4] = GameHelper.loadRawPng(R.drawable.bnt_gift_2);
      super.bitmaps[5] = GameHelper.loadRawPng(R.drawable.bnt_tool);
      super.bitmaps[6] = GameHelper.loadRawPng(R.drawable.bnt_tool_2);
      super.bitmaps[7] = GameHelper.loadRawPng(R.drawable.bnt_weapon);
      super.bitmaps[8] = GameHelper.loadRawPng(R.drawable.bnt_weapon_2);
      super.bitmaps[9] = GameHelper.loadRawPng(R.drawable.btn_exp);
      super.bitmaps[10] = GameHelper.loadRawPng(R.drawable.btn_exp_2);
      super.bitmaps[11] = GameHelper.loadRawPng(R.drawable.gifthead);
      super.bitmaps[12] = GameHelper.loadRawPng(R.drawable.pic_gift);
      super.bitmaps[13] = GameHelper.loadRawPng(R.drawable.stagehead);
      super.bitmaps[14] = GameHelper.loadRawPng(R.drawable.pic_stage);
      super.bitmaps[15] = GameHelper.loadRawPng(R.drawable.gunhead);
      super.bitmaps[16] = GameHelper.loadRawPng(R.drawable.pic_gun);
      super.bitmaps[17] = GameHelper.loadRawPng(R.drawable.exphead);
      super.bitmaps[18] = GameHelper.loadRawPng(R.drawable.pic_exp);
      super.bitmaps[20] = GameHelper.loadRawPng(R.drawable.continue1);
      super.bitmaps[21] = GameHelper.loadRawPng(R.drawable.bought);
      super.bitmaps[22] = GameHelper.loadRawPng(R.drawable.smartx);
      super.bitmaps[23] = GameHelper.loadRawPng(R.drawable.rednum);
      this.bgWidth = super.bitmaps[0].getWidth();
      this.bgHeight = super.bitmaps[0].getHeight();
      // For example, a 460x300 background gives bgX = 10 and bgY = 10; a background larger than
      // 480x320 gives negative offsets.
      this.bgX = (480 - this.bgWidth) / 2;
      this.bgY = (320 - this.bgHeight) / 2;
      // The back button is added once here. setupButtons removes only the yy and gold names, so
      // this button survives tab switches.
      this.addItem(new TargetSprite("btn_back", R.drawable.btn_sfanhui, R.drawable.btn_sfanhui_2, 390, 277));
      this.setupButtons();
      CFPActivity.onFirstUse();
      PurchaseManager.reportMissedOrders();
   }

   /**
    * Draws the 14x14 cell at x 154 of bitmaps[22], then the price digits starting 14 px to the
    * right of x. A price of 100 or more moves that cell 10 px right. For example, price 5 at (234,
    * 128) puts the cell at x 234 and the digits at x 248.
    */
   private void drawPrice(Canvas g, int price, int x, int y) {
      if(price >= 100) {
         GraphicsUtil.drawBitmapRegion(g, super.bitmaps[22], x + 10, y, 154, 0, 14, 14, 20, -1);
      } else {
         GraphicsUtil.drawBitmapRegion(g, super.bitmaps[22], x, y, 154, 0, 14, 14, 20, -1);
      }

      GraphicsUtil.drawDigits(g, super.bitmaps[22], price, x + 14, y, 14, 10);
   }

   /**
    * Runs on construction and twice per tab switch, once in onTouch and again in the following
    * onRelease. Removing every slot button first keeps the second run from adding duplicates, and
    * the owned flags are reset so stamps from the previous tab disappear.
    */
   private void setupButtons() {
      this.removeItem("yy0");
      this.removeItem("yy1");
      this.removeItem("yy2");
      this.removeItem("gold0");
      this.removeItem("gold1");
      this.removeItem("gold2");
      this.removeItem("gold3");
      this.removeItem("gold4");
      this.owned0 = false;
      this.owned1 = false;
      this.ownedState = 0;
      TargetSprite item;
      switch(this.mode) {
      case 0:
         this.selectedIndex = this.goldIndex;
         // Mode 0 places its slots at x 17, 172 and 326 on row y 240, the same three positions
         // used by the other tabs.
         item = new TargetSprite("gold0", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 17, 240);
         this.addItem(item);
         item = new TargetSprite("gold1", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 172, 240);
         this.addItem(item);
         // The third slot is offered only while limitedItemCount is below 10. onBuyResult drops it once
         // the count reaches 10.
         if(GameHelper.board.expMultiplier < 10) {
            item = new TargetSprite("gold2", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 326, 240);
            this.addItem(item);
         }
         break;
      case 1:
         this.selectedIndex = this.weaponIndex;
         // Mode 1 adds the same three slots, then two buttons on row y 276 that cost 20000 coins
         // each: gold3 for bombs and gold4 for first aid.
         item = new TargetSprite("gold2", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 326, 240);
         this.addItem(item);
         item = new TargetSprite("gold1", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 172, 240);
         this.addItem(item);
         item = new TargetSprite("gold0", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 17, 240);
         this.addItem(item);
         BonusTarget gold3Button = new BonusTarget("gold3", this.coinIcons[2], this.coinIcons[3], 172, 276);
         gold3Button.setCost(20000);
         // The digit image is picked only here, bitmaps[1] when 20000 is affordable and
         // bitmaps[23] otherwise. Spending coins in onRelease does not refresh it until
         // setupButtons runs again.
         if(GameHelper.board.canAfford(20000)) {
            gold3Button.setDigitImage(super.bitmaps[1]);
         } else {
            gold3Button.setDigitImage(super.bitmaps[23]);
         }

         this.addItem(gold3Button);
         BonusTarget gold4Button = new BonusTarget("gold4", this.coinIcons[2], this.coinIcons[3], 17, 276);
         gold4Button.setCost(20000);
         if(GameHelper.board.canAfford(20000)) {
            gold4Button.setDigitImage(super.bitmaps[1]);
         } else {
            gold4Button.setDigitImage(super.bitmaps[23]);
         }

         this.addItem(gold4Button);
         break;
      case 2:
         this.selectedIndex = this.ammoIndex;
         // Weapons already owned get a bought stamp instead of a buy button, so they cannot be
         // bought twice from this tab.
         if(GameHelper.board.gatlingOwned) {
            this.owned0 = true;
         } else {
            item = new TargetSprite("gold0", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 17, 240);
            this.addItem(item);
         }

         if(GameHelper.board.twinGunOwned) {
            this.owned1 = true;
         } else {
            item = new TargetSprite("gold1", R.drawable.btn_shop_buy_2, R.drawable.btn_shop_buy, 172, 240);
            this.addItem(item);
         }

         // draw stamps the third slot only when ownedState is 1, so 2 adds no third stamp.
         this.ownedState = 2;
      }

   }

   @Override
   public final void destroy() {
      // The superclass cleanup runs first, then the coin icons are released.
      super.destroy();
      this.coinIcons = null;
      CFPActivity.onReserved();
   }

   /**
    * result 0 is treated as "ok", result 1 as "err", and any other value as "cancel". buyName is indexed
    * by GameHelper.pendingAction, which onRelease sets, so it must be a valid index into buy_name.
    */
   @Override
   public final void onBuyResult(int result) {
      // Stays "ok" for result 0; the branches below replace it only for other results.
      String state = "ok";
      String[] buyName = CFPActivity.activityInstance.getResources().getStringArray(R.array.buy_name);
      String[] weapons = new String[]{"加特林机枪", "双联机枪"};
      // kv first gathers the success details for the "MM_Buy" event and is then replaced by a
      // fresh map for the state event.
      Map<String, String> kv = new HashMap();
      if(result == 0) {
         if(this.mode == 0) {
            if(GameHelper.board.expMultiplier >= 10) {
               this.removeItem("gold2");
            }

            kv.put(state, buyName[GameHelper.pendingAction]);
         } else if(this.mode == 2) {
            // Slot 0 grants the gun at guns index 2 and slot 1 the gun at index 3. Each branch
            // removes the buy button, sets the stamp, pushes MenuDialog 22 above this screen and
            // equips the new gun through equipKind 0 and equipIndex.
            if(this.selectedIndex == 0) {
               ((FrameSprite)GameHelper.board.guns.elementAt(2)).setOwned(true);
               GameHelper.board.gatlingOwned = true;
               this.removeItem("gold0");
               this.owned0 = true;
               SceneManager.getInstance().pushScreen(new MenuDialog(R.string.buyweaponinfo, (byte)22));
               GameHelper.equipKind = 0;
               GameHelper.equipIndex = 2;
            } else if(this.selectedIndex == 1) {
               ((FrameSprite)GameHelper.board.guns.elementAt(3)).setOwned(true);
               GameHelper.board.twinGunOwned = true;
               this.removeItem("gold1");
               this.owned1 = true;
               SceneManager.getInstance().pushScreen(new MenuDialog(R.string.buyweaponinfo, (byte)22));
               GameHelper.equipKind = 0;
               GameHelper.equipIndex = 3;
            }

            // selectedIndex is 0 or 1 in mode 2, because only gold0 and gold1 can be added there
            // and unmatched tags fall back to 0 in onRelease. For slot 1 the value is
            // buyName[pendingAction] + "_" + "双联机枪".
            kv.put(state, buyName[GameHelper.pendingAction] + "_" + weapons[this.selectedIndex]);
            // For example, difficulty 3 and stage 7 give the label "Lv3_7".
            kv.put("level", "Lv" + (int)SaveStore.difficulty + "_" + (int)GameHelper.board.tier);
            // Passes the event name "MM_Buy" with kv, which holds the ok and level entries.
            com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy", kv);
         }
      } else if(result == 1) {
         state = "err";
      } else {
         state = "cancel";
      }

      // The fresh map carries a single product-to-state pair. For example, a cancelled mode 0 slot
      // 0 buy logs {buyName[4]: "cancel"}.
      kv = new HashMap();
      kv.put(buyName[GameHelper.pendingAction], state);
      com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Buy State", kv);
   }

   @Override
   public final void draw(Canvas g) {
      // Borders and the centred background are drawn first so that every later element paints over
      // them.
      GameView.instance.drawBorders();
      GraphicsUtil.drawBitmap(g, super.bitmaps[0], this.bgX, this.bgY, 20);
      GraphicsUtil.drawNumberLarge(g, GameHelper.board.getCoins(), 290, 30);
      // Mode 1 shows the bomb and first-aid counts and a fixed 30000 figure. Mode 0 shows fixed
      // prices 1, 1, 5 and 4, the amounts 70000 and 200000, and the current expMultiplier.
      if(this.mode == 1) {
         GraphicsUtil.drawNumberLarge(g, GameHelper.board.getBombs(), 260, 210);
         GraphicsUtil.drawNumberLarge(g, GameHelper.board.getFirstAid(), 100, 210);
         GraphicsUtil.drawDigits(g, super.bitmaps[22], 30000, 360, 210, 14, 10);
      } else if(this.mode == 0) {
         this.drawPrice(g, 1, 78, 128);
         this.drawPrice(g, 1, 78, 178);
         this.drawPrice(g, 5, 234, 128);
         this.drawPrice(g, 4, 234, 178);
         GraphicsUtil.drawDigits(g, super.bitmaps[22], 70000, 50, 218, 14, 10);
         GraphicsUtil.drawDigits(g, super.bitmaps[22], 200000, 205, 218, 14, 10);
         GraphicsUtil.drawNumberLarge(g, (int)GameHelper.board.expMultiplier, 431, 214);
      }

      if(this.owned0) {
         GraphicsUtil.drawBitmap(g, super.bitmaps[21], 26, 227, 20);
      }

      if(this.owned1) {
         GraphicsUtil.drawBitmap(g, super.bitmaps[21], 180, 227, 20);
      }

      if(this.ownedState != 0) {
         if(this.ownedState == 1) {
            GraphicsUtil.drawBitmap(g, super.bitmaps[21], 360, 225, 20);
         }
      }

      // The header uses bitmaps 11, 13 or 15 for modes 0 to 2. The body uses 12 or 14, but mode 2
      // uses bitmaps[16], drawn lower at y 128.
      GraphicsUtil.drawBitmap(g, super.bitmaps[this.mode * 2 + 11], 0, 75, 20);
      if(this.mode == 2) {
         GraphicsUtil.drawBitmap(g, super.bitmaps[16], 0, 128, 20);
      } else {
         GraphicsUtil.drawBitmap(g, super.bitmaps[this.mode * 2 + 12], 0, 108, 20);
      }

      // Draws the inactive tab images 3, 5 and 7 at x 15, 75 and 135. The active tab's image (4, 6
      // or 8) then covers its slot; in mode 1, for example, bitmaps[6] is drawn at x 75.
      byte i = 0;

      for(byte idx = 3; i < 3; idx += 2) {
         GraphicsUtil.drawBitmap(g, super.bitmaps[idx], i * 60 + 15, 11, 20);
         ++i;
      }

      GraphicsUtil.drawBitmap(g, super.bitmaps[this.mode * 2 + 4], this.mode * 60 + 15, 11, 20);
      // Buttons are drawn last so they sit above the background and headers.
      this.drawItems(g);
   }

   /**
    * The screen changes only in response to input and purchase results, so there is no per-frame
    * work.
    */
   @Override
   public final void onFrame() {}

   @Override
   public final void onBack() {
      // Same exit as the btn_back tag in onRelease, plus a click sound.
      SoundManager.getInstance().playSound(R.raw.beatsound);
      SceneManager.getInstance().popScreen();
      PurchaseManager.reportMissedOrders();
   }

   @Override
   public final void onTouch() {
      if(GameHelper.isTouchingTouchPoint(15, 11, 176, 57)) {
         // tab bar: each tab is 60 px wide, starting at x = 15
         byte activeIdx = (byte)((GameHelper.touchX - GameView.instance.offsetX - 15) / 60);
         // Tapping the tab that is already open does nothing, so the buttons are not rebuilt.
         if(activeIdx <= 2 && activeIdx != this.mode) {
            SoundManager.getInstance().playSound(R.raw.beatsound);
            // The next onRelease then only rebuilds the buttons and skips tag handling, so the
            // switching tap cannot also trigger a buy.
            this.refreshPending = true;
            this.mode = activeIdx;
            this.setupButtons();
         }
      } else {
         this.getActiveName();
      }

   }

   @Override
   public final void onRelease() {
      if(this.refreshPending) {
         this.refreshPending = false;
         this.setupButtons();
      } else {
         // getItemTag returns null when the release hit no button, and then nothing happens.
         String itemName = this.getItemTag();
         if(itemName != null) {
            int index;
            if(itemName.equals("btn_BuyUGold")) {
               SceneManager.getInstance().pushScreen(new CoinShopScreen());
            } else if(itemName.equals("btn_back")) {
               SceneManager.getInstance().popScreen();
               PurchaseManager.reportMissedOrders();
            } else if(itemName.equals("gold3")) {
               if(GameHelper.board.canAfford(20000)) {
                  GameHelper.board.spendCoins(20000);
                  GameHelper.board.addBombs(3);
               } else {
                  CFPActivity.activityInstance.runOnUiThread(new NotEnoughCoinsToast(this));
               }

               // selectedIndex is set whether or not the buy succeeded.
               this.selectedIndex = 1;
            } else if(itemName.equals("gold4")) {
               // Same as gold3, but 20000 coins give 2 first aid.
               if(GameHelper.board.canAfford(20000)) {
                  GameHelper.board.spendCoins(20000);
                  GameHelper.board.addFirstAid(2);
               } else {
                  CFPActivity.activityInstance.runOnUiThread(new NotEnoughCoinsToastAlt(this));
               }

               this.selectedIndex = 2;
            } else {
               if(itemName.equals("gold0")) {
                  index = 0;
               } else if(itemName.equals("gold1")) {
                  index = 1;
               } else if(itemName.equals("gold2")) {
                  index = 2;
               } else {
                  // Any other tag falls back to slot 0.
                  index = 0;
               }

               this.selectedIndex = (byte)index;
               System.out.println("_index = " + index);
               // In mode 0, slots 0, 1 and 2 map to pendingAction 4, 5 and 1. onBuyResult later
               // uses that value to index buy_name, so each value must exist in that array.
               if(this.mode == 0) {
                  if(index == 0) {
                     GameHelper.pendingAction = 4;
                  } else if(index == 1) {
                     GameHelper.pendingAction = 5;
                  } else {
                     GameHelper.pendingAction = 1;
                  }

                  GameHelper.levelLoaded = true;
                  CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(100);
               } else if(this.mode == 1) {
                  // In mode 1, slots 0 and 1 share pendingAction 2 and differ only in lastChoice;
                  // slot 2 uses action 3.
                  if(index == 0) {
                     GameHelper.lastChoice = 0;
                     GameHelper.pendingAction = 2;
                  } else if(index == 1) {
                     GameHelper.lastChoice = 1;
                     GameHelper.pendingAction = 2;
                  } else {
                     GameHelper.pendingAction = 3;
                  }

                  GameHelper.levelLoaded = true;
                  CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(100);
               } else if(this.mode == 2) {
                  // Both weapons use action 9. selectedIndex is what tells onBuyResult which weapon to
                  // grant.
                  GameHelper.pendingAction = 9;
                  GameHelper.levelLoaded = true;
                  CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(100);
               }
            }
         }

      }
   }
}
