/*
 * Builds the JSON bodies for the login and charge requests and hands each one to a LoginTask
 * running on a new thread. LoginTask reads the static fields (handler, userKey, accessToken) and
 * the instance fields (currentAction, requestTime, request) to decide how to treat the reply.
 * initialize must run first so that context and handler are set. requestCharge sends the
 * accessToken that a completed simpleLogin stored.
 */
package com.game.cfph.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.game.cfph.CFPActivity;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.json.JSONObject;

public final class LoginClient
{
	private static LoginClient instance = null;
	private static Context context = null;
	/**
	 * The request paths below are appended to this base to form each URL.
	 */
	private static String baseUrl = "http://server.example:11101/";
	static String paymentUrl = "http://server.example:11103/";
	private static String quickLoginPath = "quick_login";
	private static String autoLoginPath = "auto_login";
	private static String snsLoginPath = "sns_login";
	private static String snsBindPath = "sns_bind";
	static String simpleLoginPath = "simple_login";
	static String mmChargePath = "mm_charge";
	static String mmUpdateChargedPath = "mm_update_charged";
	public static String lastMessage = "";
	static Handler handler = null;
	public static byte typeOne = 1;
	public static byte typeTwo = 2;
	public static String userKey = "";
	public static String accessToken = "";
	HttpEntityEnclosingRequestBase request;
	String currentAction = "";
	public byte status = 0;
	String requestTime = "";
	private final String paramKey = "p";

	public static LoginClient initialize(Context activity, Handler callback)
	{
		context = activity;
		handler = callback;
		// The client is created once; later calls replace the context and handler but return the
		// same instance.
		if (instance == null)
		{
			instance = new LoginClient();
		}
		return instance;
	}

	private static String getDeviceId(Context context)
	{
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// A null device id becomes an empty string.
		if (deviceId == null || (deviceId != null && deviceId.length() < 0))
		{
			deviceId = "";
		}
		return deviceId;
	}

	final void sendRequest(String action, String url, JSONObject json)
	{
		// The task reads this field when its reply arrives, not a copy, so the value it sees is
		// the one set by the latest sendRequest call.
		currentAction = action;
		new Thread(new LoginTask(this, json, url)).start();
	}

	public final void simpleLogin()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("appKey", context.getPackageName());
			// Joins versionName and versionCode with a dot, so "1.2" and 5 give "1.2.5".
			json.put("appVersion", new StringBuilder(String.valueOf(CFPActivity.activityInstance.versionName)).append(".")
					.append(CFPActivity.activityInstance.versionCode).toString());
			json.put("appLanguage", "zh");
			json.put("appChannel", "mm");
			json.put("deviceType", "android");
			json.put("deviceId", getDeviceId(context));
			json.put("deviceName", Build.DEVICE);
			json.put("deviceIP", "10.0.0.1");
			// deviceMAC carries the same telephony device id as deviceId.
			json.put("deviceMAC", getDeviceId(context));
			json.put("deviceBrand", Build.BRAND);
			json.put("deviceModel", Build.MODEL);
			json.put("deviceManufacturer", Build.MANUFACTURER);
			json.put("deviceCPUABI", Build.CPU_ABI);
			// Sends the size as width x height, for example "800x480".
			json.put("deviceResolution", new StringBuilder(String.valueOf(GameHelper.screenWidth))
					.append("x").append(GameHelper.screenHeight).toString());
			json.put("deviceOSVersion", "1.0");
			json.put("deviceTimeZone", "+8");
			json.put("deviceSimId", "89860000000000000000000");
			json.put("deviceSimCountry", "cn");
			json.put("deviceSimOperator", "46001");
			json.put("deviceSimChannel", "cdma");
			sendRequest(simpleLoginPath, new StringBuilder(String.valueOf(baseUrl)).append(simpleLoginPath).toString(), json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void requestCharge(String productId)
	{
		// The progress indicator shown here is dismissed by LoginTask, either on reply or on
		// failure.
		PurchaseManager.showProgress(context);
		JSONObject json = new JSONObject();
		try
		{
			// Fields 1 to 3 of the stored entry supply the order id, trade id and order type;
			// field 0 is not sent.
			String[] entry = SaveStore.findEntry(productId);
			json.put("accessToken", accessToken);
			json.put("appId", "APP_ID_PLACEHOLDER");
			json.put("orderId", entry[1]);
			json.put("tradeId", entry[2]);
			json.put("orderType", entry[3]);
			// Kept on the client so that LoginTask can compare it with the "rs" value the server
			// echoes back.
			requestTime = String.valueOf(System.currentTimeMillis());
			json.put("rq", requestTime);
			sendRequest(mmChargePath, new StringBuilder(String.valueOf(paymentUrl)).append(mmChargePath).toString(), json);
		}
		catch (Exception e)
		{
		}
	}
}
