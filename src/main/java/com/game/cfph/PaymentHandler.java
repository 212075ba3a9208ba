/*
 * Handles numbered messages on the main thread. 104 and 105 show and dismiss the progress dialog.
 * 100 starts buying GameHelper.pendingAction, logging in through LoginClient first when userKey is
 * empty, and 101 then completes a purchase that login deferred. 102 shows a fixed long toast, and
 * 103 shows the bundle's "text" as a short toast.
 */
package com.game.cfph;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.net.LoginClient;
import com.game.cfph.storage.GameHelper;

final class PaymentHandler extends Handler {

	final CFPActivity activity;

	PaymentHandler(CFPActivity activityInstance) {
		activity = activityInstance;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 105) {
			PurchaseManager.dismissProgress();
		} else if (msg.what == 104) {
			PurchaseManager.showProgress(activity);
		} else if (msg.what == 101) {
			// pendingPayment is set only when 100 defers a purchase, so a 101 without a deferred
			// purchase does nothing.
			if (activity.pendingPayment) {
				activity.pendingPayment = false;
				System.out.println("结果：登陆后打开支付界面");
				PurchaseManager.dismissProgress();
				PurchaseManager.getInstance().purchaseProduct(
						GameHelper.pendingAction);
			}
		} else if (msg.what == 100) {
			System.out.println("结果：开始");
			if (LoginClient.userKey.length() > 0) {
				System.out.println("结果：打开支付界面");
				// 已有userkey
				PurchaseManager.getInstance().purchaseProduct(
						GameHelper.pendingAction);
			} else {
				System.out.println("结果：没有userkey");
				// 没有userkey，先登陆再支付
				this.activity.pendingPayment = true;
				PurchaseManager.showProgress(CFPActivity.activityInstance);
				LoginClient client = LoginClient.initialize(
						CFPActivity.activityInstance,
						CFPActivity.activityInstance.paymentHandler);
				client.simpleLogin();
			}
		} else if (msg.what == 102) {
			Toast.makeText(activity, "无法识别设备信息,不能进行游戏", 1).show();
		} else if (msg.what == 103) {
			String text = msg.getData().getString("text");
			Toast.makeText(this.activity, text, 0).show();
		}
	}

}
