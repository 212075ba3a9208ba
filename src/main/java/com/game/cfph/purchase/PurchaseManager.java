/*
 * Singleton front for the billing SDK. init wires a PurchaseHandler and PurchaseListener to the
 * SDK and shows a progress dialog while the SDK initialises; purchaseProduct either places an SDK
 * order or, when SaveStore already holds an entry for that paycode, resends the charge through
 * LoginClient. The static progress dialog is shared with the listener and handler, which close it
 * as results arrive. Products form a flat table of four strings per item, and reportMissedOrders
 * names each stored paycode's product so the player retries it.
 */
package com.game.cfph.purchase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.game.cfph.net.LoginClient;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseManager {
	private static PurchaseManager instance = null;
	public static boolean handlingMissedOrder = false;
	/**
	 * Paycode being bought; PurchaseListener charges this value after a successful billing, so it
	 * must be set before ordering.
	 */
	public static String currentProductId;
	/**
	 * Nulled on dismiss, so the next showProgress builds a fresh dialog for the caller's context.
	 */
	private static ProgressDialog progressDialog;
	private Context context;
	private Handler handler;
	private PurchaseListener listener;

	public static Purchase purchase;
	// four entries per product: paycode, name, an empty field, price
	public static final String products[] = { "30000778444107",
			"关卡解锁",
			"",
			"4元",
			"30000778444102",
			"经验加倍",
			"",
			"1元",
			"30000778444103",
			"轰炸+5/急救+3/复活",
			"",
			"1元",
			"30000778444108",
			"3万金币",
			"",
			"1元",
			"30000778444109",
			"小礼包",
			"",
			"2元",
			"30000778444110",
			"大礼包",
			"",
			"5元",
			"30000778444101",
			"新建碉堡",
			"",
			"1元",
			"30000778444105",
			"火力全开",
			"",
			"3元",
			"30000778444104",
			"快速升级",
			"",
			"1元",
			"30000778444106",
			"武器解锁",
			"",
			"2元"
	};
	
	/**
	 * One text per product, in the same order as products: entry i describes products[i*4].
	 */
	public static final String productDescriptions[] = {
		"【关卡解锁】\n             解锁完整版游戏将带来更多的武器和关卡 更多样的武器改造方案 当然还有更凶恶的敌人!面对敌人海、陆、空三军的联合突袭!\n\n价格:4.0元",
		"【经验加倍】\n          购买一次经验倍数增加1倍 随着经验的增加军衔也会提升军衔提升后还可获得丰厚的奖励。\n\n价格:1.0元",
		"【轰炸+5/急救+3/复活】\n          轰炸：请求空中支援，可以消灭所有地面单位；复活：在战斗中可以直接满血复活，并且获得10秒无敌状态；急救：可以对伤口快速处理，立即回复生命值。\n\n价格:1.0元",
		"【3万金币】\n          可以获得30000金币，有了这些金币可以购买很多战备物资，好好利用吧来保卫我们的家园。\n\n价格:1.0元",
		"【小礼包】\n          购买后可以获得70000金币、轰炸+1、急救+1，绝对超值！\n\n价格:2.0元",
		"【大礼包】\n          购买后可以获得200000金币、轰炸+5、急救+4，绝对超值！\n\n价格:5.0元",
		"【新建碉堡】\n          新建一座混凝土制军事上的防御建筑物，帮助您一同作战，不同类型碉堡可以防御碉堡前一片区域。(摧毁后不需要重复消费)\n\n价格:1.0元",
		"【火力全开】\n          一键购买可以直接升级武器的全部属性，全部升满只要3元，太超值了吧！\n\n价格:3.0元",
		"【快速升级】\n          购买后可以直接将武器的该属性升级到顶级，无视军衔限制。\n\n价格:1.0元",
		"【武器解锁】\n          购买后可以直接获得该武器！你的英勇无畏是我军最后的希望!拿起你的枪炮将胆敢踏上海滩的敌人全部消灭。\n\n价格:2.0元"
	};

	/**
	 * The constructor, not getInstance, caches itself in instance, so the object getInstance
	 * builds is reused afterwards.
	 */
	private PurchaseManager() {
		instance = this;
	}

	public static PurchaseManager getInstance() {
		return instance != null ? instance : new PurchaseManager();
	}

	public final void init(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		PurchaseHandler messageHandler = new PurchaseHandler(this.context);
		listener = new PurchaseListener(this.context, messageHandler);
		purchase = Purchase.getInstance();
		purchase.setTimeout(10000, 10000);
		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If SDK init throws, the method returns before showProgress, leaving no dialog open
		// waiting for a callback that may not come.
		try {
			purchase.init(context, listener);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Stays up until onInitFinish posts message 10000 and PurchaseHandler dismisses it.
		showProgress(this.context);
	}

	public static void showProgress(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("\u8bf7\u7a0d\u5019.....");
		}
		// These settings are reapplied on each call; with outside touches and Back both blocked,
		// only dismissProgress closes the dialog.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new BackKeyListener());
		// The isShowing check keeps repeated calls from showing the same dialog twice.
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public final void purchaseProduct(int index) {
		// index selects a product row: index 2 reads products[8], the third paycode; an index
		// outside 0 to 9 throws ArrayIndexOutOfBoundsException.
		currentProductId = products[index*4+0];
		if (SaveStore.findEntry(currentProductId) == null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", LoginClient.userKey);
				purchase.order(context, currentProductId, 1, obj.toString(),
						true, listener);
			} catch (JSONException e) {
				// A JSON failure skips the order without telling the player.
				e.printStackTrace();
			}
		} else {
			// an unfinished order for this product is stored; resend it instead of ordering again
			GameHelper.showMessage("正在进行漏单处理...");
			// Marks that the next charge is a resend of a stored order rather than a fresh SDK
			// purchase.
			handlingMissedOrder = true;
			LoginClient.initialize(context, handler).requestCharge(currentProductId);
		}
	}

	public static void saveOrder(String paycode, String orderId,
			String tradeID, String ORDERTYPE) {
		SaveStore.addEntry(paycode, orderId, tradeID, ORDERTYPE);
	}

	public static void reportMissedOrders() {
		String[] keys = SaveStore.getEntryKeys();
		// A null key array shows nothing; an empty one still shows the message with no product
		// names.
		if (keys != null) {
			StringBuffer buffer = new StringBuffer("您有漏单");
			for (byte i = 0; i < keys.length; i++) {
				// Each stored key is compared with every paycode at products[j*4]; matched names
				// are appended in key order and keys with no match add nothing.
				for (byte j = 0; j < products.length / 4; j++) {
					if (keys[i].equals(products[j * 4])) {
						buffer.append("【");
						buffer.append(products[j * 4 + 1]);
						buffer.append("】");
						break;
					}
				}
			}
			String product = buffer.append("，请再次点击该商品！").toString();
			GameHelper.showMessage(product);
		}
	}

}
