/*
 * Stand-in for the billing SDK's listener interface mm.purchasesdk.OnPurchaseListener (the real SDK
 * cannot be had). Written from its one implementer, com.game.cfph.purchase.PurchaseListener.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap resultMap);

	void onQueryFinish(int code, HashMap resultMap);

	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();

	void onUnsubscribeFinish(int code);
}
