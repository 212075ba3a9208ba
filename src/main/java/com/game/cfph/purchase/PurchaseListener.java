/*
 * Receives the billing SDK's callbacks and routes their results into the game. Init completion is
 * forwarded as message 10000 to PurchaseHandler, which toasts it and closes the progress dialog. A
 * billing result with code 102 or 104 and a TradeID saves the order through PurchaseManager and
 * then asks LoginClient to charge PurchaseManager.currentProductId; without a TradeID only
 * BuyHelper.isBuyPending is raised, and other codes show the SDK's reason text. Billing, query and
 * unsubscribe results each close the shared progress dialog directly.
 */
package com.game.cfph.purchase;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.game.cfph.BuyHelper;
import com.game.cfph.CFPActivity;
import com.game.cfph.net.LoginClient;
import com.game.cfph.storage.GameHelper;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public final class PurchaseListener implements OnPurchaseListener {
	private final String logTag = "--------IAPListener";
	private PurchaseHandler messageHandler;
	private Context context;

	public PurchaseListener(Context context, PurchaseHandler purchaseHandler) {
		this.context = context;
		messageHandler = purchaseHandler;
	}

	@Override
	public final void onInitFinish(int code) {
		// obtainMessage binds the message to messageHandler, so sendToTarget delivers it on that
		// handler's looper, where code 10000 triggers the toast and dismissProgress.
		Message message = messageHandler.obtainMessage(10000);
		message.obj = "\u521d\u59cb\u5316\u7ed3\u679c\uff1a"
				+ Purchase.getReason(code);
		message.sendToTarget();
	}

	@Override
	public final void onBillingFinish(int code, HashMap resultMap) {
		Log.d(logTag, "billing finish, status code = " + code);

		String msg = "\u8ba2\u8d2d\u7ed3\u679c\uff1a\u8ba2\u8d2d\u6210\u529f";
		String orderId = null;
		String paycode = null;
		String leftday = null;
		String tradeID = null;
		String ORDERTYPE = null;

		messageHandler.obtainMessage(10001);
		// Only these two codes take the order-recording path; with a null resultMap nothing is
		// saved or charged and isBuyPending is not touched, but the dialog below is still
		// dismissed.
		if (code == 102 || code == 104) {
			if (resultMap != null) {
				leftday = (String) (resultMap.get("LeftDay"));
				if (leftday != null && leftday.trim().length() != 0) {
					msg += ",\u5269\u4f59\u65f6\u95f4 \uff1a " + leftday;
				}
				orderId = (String) (resultMap.get("OrderId"));
				if (orderId != null && orderId.trim().length() != 0) {
					msg += ",OrderID \uff1a " + orderId;
				}

				paycode = (String) (resultMap.get("Paycode"));
				if (paycode != null && paycode.trim().length() != 0) {
					msg += ",Paycode:" + paycode;
				}

				tradeID = (String) (resultMap.get("TradeID"));
				if (tradeID != null && tradeID.trim().length() != 0) {
					msg += ",tradeID:" + tradeID;
				} else {
					// A blank TradeID is reset to null so the check below treats blank and absent
					// alike: a TradeID of "  " goes to the pending branch instead of saving an
					// order.
					tradeID = null;
				}

				ORDERTYPE = (String) (resultMap.get("OrderType"));
				if (tradeID != null && tradeID.trim().length() != 0) {
					msg += ",ORDERTYPE:" + ORDERTYPE;
				}

				// The order is stored before the charge request, so an entry for the paycode
				// remains in SaveStore for purchaseProduct to find; the charge uses
				// currentProductId, which purchaseProduct sets before ordering, not the Paycode
				// from resultMap.
				if (tradeID != null) {
					PurchaseManager.getInstance();
					PurchaseManager.saveOrder(paycode, orderId, tradeID,
							ORDERTYPE);
					LoginClient
							.initialize(CFPActivity.activityInstance,
									CFPActivity.activityInstance.paymentHandler)
							.requestCharge(PurchaseManager.currentProductId);
				} else {
					// No usable TradeID: nothing is saved or charged and only this flag records
					// the outcome.
					BuyHelper.isBuyPending = true;
				}
			}
		} else {
			// Any other code: the SDK's reason text for that code is shown to the player through
			// GameHelper.
			msg = "\u8ba2\u8d2d\u7ed3\u679c\uff1a" + Purchase.getReason(code);
			GameHelper.showMessage(Purchase.getReason(code));
		}
		// Runs on every path, so the shared progress dialog closes whatever the billing outcome.
		PurchaseManager.dismissProgress();
	}

	@Override
	public final void onQueryFinish(int code, HashMap resultMap) {
		String msg = "\u67e5\u8be2\u6210\u529f,\u8be5\u5546\u54c1\u5df2\u8d2d\u4e70";
		String orderId = null;
		String paycode = null;
		String leftday = null;

		messageHandler.obtainMessage(10002);
		// Only code 101 reads resultMap; on either path the assembled text is only printed to
		// standard output.
		if (code != 101) {
			msg = "\u67e5\u8be2\u7ed3\u679c\uff1a" + Purchase.getReason(code);
		} else {
			leftday = (String) (resultMap.get("LeftDay"));
			if (leftday != null && leftday.trim().length() != 0) {
				msg += ",\u5269\u4f59\u65f6\u95f4 \uff1a " + leftday;
			}
			orderId = (String) (resultMap.get("OrderId"));
			if (orderId != null && orderId.trim().length() != 0) {
				msg += ",OrderID \uff1a " + orderId;
			}

			paycode = (String) (resultMap.get("Paycode"));
			if (paycode != null && paycode.trim().length() != 0) {
				msg += ",Paycode:" + paycode;
			}
		}
		System.out.println(msg);
		PurchaseManager.dismissProgress();
	}

	/**
	 * The apply and download hooks only print their names and change no state.
	 */
	@Override
	public final void onBeforeApply() {
		System.out.println("onBeforeApply");
	}

	@Override
	public final void onAfterApply() {
		System.out.println("onAfterApply");
	}

	@Override
	public final void onBeforeDownload() {
		System.out.println("onBeforeDownload");
	}

	@Override
	public final void onAfterDownload() {
		System.out.println("onAfterDownload");
	}

	@Override
	public final void onUnsubscribeFinish(int code) {
		// The reason text is only printed; the call below still closes the progress dialog.
		String msg = "\u9000\u8ba2\u7ed3\u679c\uff1a" + Purchase.getReason(code);
		System.out.println(msg);
		PurchaseManager.dismissProgress();
	}

}
