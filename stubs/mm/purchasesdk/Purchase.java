/*
 * Stand-in for the billing SDK class mm.purchasesdk.Purchase (the real SDK cannot be had). Written
 * from its callers (com.game.cfph.purchase.PurchaseManager and PurchaseListener). It takes no money:
 * init answers INIT_OK, and every order answers UNPAID, unless a test has called
 * setPaidForTest(true), in which case the order answers ORDER_OK with an OrderId and Paycode but no
 * TradeID: the listener then grants the order itself, where a TradeID would have it ask the game's
 * server to confirm the charge, which the server stand-in (server.GameServer) never does.
 * Answers are posted to the main looper, since the listener shows and dismisses dialogs.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class Purchase {
	/** Init succeeded. */
	public static final int INIT_OK = 100;
	/** Order paid (one of the two codes PurchaseListener.onBillingFinish takes as success). */
	public static final int ORDER_OK = 102;
	/** Order not paid: the answer of every order unless a test set paid. */
	public static final int UNPAID = 401;

	private static Purchase instance;
	private static boolean paidForTest = false;
	private static int orderCount = 0;

	private String appId;
	private String appKey;
	private int connectTimeout;
	private int readTimeout;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) instance = new Purchase();
		return instance;
	}

	/** Test hook: true makes the following orders answer ORDER_OK; false (the default) UNPAID. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case UNPAID:
			return "订购失败：未支付";
		default:
			return "未知结果：" + code;
		}
	}

	public void setTimeout(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, final String paycode, int count, String userData, boolean showUi,
			final OnPurchaseListener listener) {
		if (!paidForTest) {
			post(new Runnable() {
				public void run() {
					listener.onBillingFinish(UNPAID, null);
				}
			});
			return;
		}
		final int n;
		synchronized (Purchase.class) {
			n = ++orderCount;
		}
		final HashMap result = new HashMap();
		result.put("OrderId", "TESTORDER" + System.currentTimeMillis() + "_" + n);
		result.put("Paycode", paycode);
		result.put("LeftDay", "0");
		post(new Runnable() {
			public void run() {
				listener.onBillingFinish(ORDER_OK, result);
			}
		});
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
