/*
 * Runnable that ShopBuyScreen posts to the UI thread when the gold4 button is tapped without 20000
 * coins. It shows the same long not-enough-coins toast as NotEnoughCoinsToast.
 */
package com.game.cfph.screen;

import android.widget.Toast;

import com.game.cfph.CFPActivity;

final class NotEnoughCoinsToastAlt implements Runnable {

   final ShopBuyScreen owner;


   NotEnoughCoinsToastAlt(ShopBuyScreen shopBuyScreen) {
      this.owner = shopBuyScreen;
   }

   @Override
   public final void run() {
      Toast.makeText(CFPActivity.activityInstance, "金币不足!可购买3万金币!", 1).show();
   }
}
