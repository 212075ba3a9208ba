/*
 * Performs one HTTP POST for LoginClient on a background thread and applies the reply to game
 * state. The JSON payload is Base64 encoded, rearranged with encodeSwapped, and sent as the form
 * field "p". A reply typed "success" may carry a "data" field encoded the same way, which is
 * unpacked and handled according to the owner's currentAction. A login reply stores the user key
 * and token; a confirmed charge chains an update request through the same owner.
 */
package com.game.cfph.net;

import android.util.Log;

import com.game.cfph.BuyHelper;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class LoginTask implements Runnable {
	private final JSONObject payload;
	private final String url;
	final LoginClient owner;

	LoginTask(LoginClient loginClient, JSONObject jsonPayload, String serverUrl) {
		this.owner = loginClient;
		this.payload = jsonPayload;
		this.url = serverUrl;
	}

	public final void run() {
		try {
			// getBytes uses the platform default charset.
			String encodedPayload = Base64Codec.encode(this.payload.toString().getBytes());
			encodedPayload = Base64Codec.encodeSwapped(encodedPayload);
			// The request is stored on the shared owner, not kept local to this task.
			this.owner.request = new HttpPost(this.url);
			List<NameValuePair> nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("p", encodedPayload));
			this.owner.request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			// Connect and read timeouts are each 10000 ms, that is 10 seconds.
			client.getParams().setParameter("http.connection.timeout", Integer.valueOf(10000));
			client.getParams().setParameter("http.socket.timeout", Integer.valueOf(10000));
			HttpResponse response = client.execute(this.owner.request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				HttpEntity entity = response.getEntity();
				String responseContent = EntityUtils.toString(entity, "UTF-8");
				// The progress indicator closes as soon as a 200 body arrives, before it is
				// parsed.
				PurchaseManager.dismissProgress();
				Log.e("responseContent", responseContent);
				Log.e("result", responseContent);
				JSONObject responseJson = new JSONObject(responseContent);
				String type = responseJson.getString("type");
				String data;
				String requestId;
				if (type.equals("success")) {
					if (!responseJson.isNull("data")) {
						// Reverses the request encoding: decodeSwapped restores standard Base64
						// with padding, and decode turns it into bytes.
						byte[] responseData = Base64Codec.decode(Base64Codec.decodeSwapped(responseJson.getString("data")));
						data = new String(responseData);
						responseJson = new JSONObject(data);
						if (this.owner.currentAction.equals(LoginClient.simpleLoginPath)) {
							try {
								Log.e("userKey", LoginClient.userKey);
								LoginClient.userKey = responseJson.getString("userKey");
								LoginClient.accessToken = responseJson.getString("accessToken");
								SaveStore.saveEntries();
								// Posts message 101 to the handler given to initialize; that
								// handler then runs on its own thread.
								LoginClient.handler.sendEmptyMessage(101);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (this.owner.currentAction.equals(LoginClient.mmChargePath)) {
							try {
								requestId = responseJson.getString("rs");
								Log.e("rs", requestId);
								Log.e("responseJson", responseJson.toString());
								// A charge counts as confirmed only when "rs" equals this client's
								// latest requestTime; otherwise no entry is removed and no update
								// is sent.
								if (requestId.equals(this.owner.requestTime)) {
									SaveStore.removeEntry(PurchaseManager.currentProductId);
									BuyHelper.isBuyPending = true;
									String transactionId = responseJson.getString("transactionId");
									try {
										JSONObject json = new JSONObject();
										json.put("accessToken", LoginClient.accessToken);
										json.put("transactionId", transactionId);
										JSONObject item = new JSONObject();
										item.put("userKey", String.valueOf(LoginClient.userKey));
										// products holds four values per action. For pendingAction
										// 2, the item comes from index 9 and the price from index
										// 11.
										item.put("item", PurchaseManager.products[(GameHelper.pendingAction * 4 + 1)]);
										item.put("price", PurchaseManager.products[(GameHelper.pendingAction * 4 + 3)]);
										json.put("chargedInfo", item.toString());
										// sendRequest changes currentAction to the update path, so
										// that reply matches neither branch above.
										this.owner.sendRequest(LoginClient.mmUpdateChargedPath, new StringBuilder(
												String.valueOf(LoginClient.paymentUrl)).append(LoginClient.mmUpdateChargedPath)
												.toString(), json);
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
								// This runs whether or not "rs" matched.
								if (PurchaseManager.handlingMissedOrder) {
									PurchaseManager.handlingMissedOrder = false;
									GameHelper.showMessage("您已完成漏单处理!");
									PurchaseManager.reportMissedOrders();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (this.owner.currentAction.equals(LoginClient.mmChargePath)) {
					SaveStore.removeEntry(PurchaseManager.currentProductId);
					BuyHelper.reportBuyError();
				}
			} else {
				// A non-200 status is thrown so that it reaches the shared catch below.
				throw new Exception(new StringBuilder("request failed.responseCode=").append(status).toString());
			}
		} catch (Exception e) {
			// The message is shown only for login and charge failures, but missed orders are
			// reported and progress is dismissed on every failure.
			if (this.owner.currentAction.equals(LoginClient.simpleLoginPath) || this.owner.currentAction.equals(LoginClient.mmChargePath)) {
				GameHelper.showMessage("网络异常，请重试！");
			}
			PurchaseManager.reportMissedOrders();
			PurchaseManager.dismissProgress();
		}
	}
}
