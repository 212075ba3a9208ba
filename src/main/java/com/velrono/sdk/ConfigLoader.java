/*
 * Runs in the background and, only when a network is available, fetches and decodes a remote
 * config. It fills PromoManager's shared state in a fixed order: button interval and list, banner
 * interval, pause and list, popup, then download info, which shows or clears a pending notice.
 * After that it may fetch a second, separately decoded file for the notice list and merge it. Any
 * exception ends the run, and its stack trace is printed only in debugMode.
 */
package com.velrono.sdk;

import static com.velrono.sdk.PromoManager.*;

import android.util.Log;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 依次读取的JSON字段：
 * 
 * button_time, game_button
 * 
 * gap_time, free_time, ad_bar, ad_pop
 * 
 * download
 * 
 * 通知文件中读取 notification
 * 
 */
final class ConfigLoader implements Runnable {

	private final TaskListener listener;

	ConfigLoader(TaskListener listener) {
		this.listener = listener;
	}

	public final void run() {
		// 是否有网络连接
		boolean hasNet = hasNetwork(context);
		if (debugMode) {
			Log.i("UWinGame", "网络状态：" + hasNet);
		}
		try {
			if (hasNet) {
				if (debugMode) {
					Log.i("UWinGame", "准备读游戏文件");
				}
				// 读取游戏文件内容
				final String encoded = fetchFigure("counter.db");
				if (debugMode) {
					Log.i("UWinGame", "密码：" + encoded);
				}
				// The main config and the notice file use different decoders, decodeAltA here and
				// decodeAltB below.
				final String decrypted = Base64Codec.decodeAltA(encoded);
				if (debugMode) {
					Log.i("UWinGame", "解密：" + decrypted);
				}
				// 获取原始JSON数据
				final String origin = stripWhitespace(decrypted);

				// 处理原始JSON数据
				final JSONObject json = new JSONObject(origin);
				// ---<1>--- 取得游戏按钮
				// 按钮间隔时间
				buttonFrameInterval = getFloatMillis(json, "button_time");
				// 获得按钮列表
				String rawText = getStringOrNull(json, "game_button");
				parseConfig(rawText, (byte) 1);
				// 按钮列表不为空时SDK可用
				if (buttonList != null && buttonList.size() > 0) {
					// Only ever set to true here, so a later run with an empty list leaves an
					// earlier true in place.
					sdkEnabled = true;
				}

				// ---<2>--- 取得Banner图片列表
				// Banner间隔时间
				bannerInterval = getFloatMillis(json, "gap_time");
				// Banner暂停时间
				bannerPause = getFloatMillis(json, "free_time");
				// 获得Banner列表
				rawText = getStringOrNull(json, "ad_bar");
				parseConfig(rawText, (byte) 2);
				if (bannerList != null && bannerList.size() > 0) {
					bannerCount = bannerList.size();
					bannerShown = true;
				} else {
					// An empty or missing banner list zeroes the count but leaves bannerShown as
					// it was.
					bannerCount = 0;
				}

				// ---<3>---获取广告弹框内容
				rawText = getStringOrNull(json, "ad_pop");
				// The popup is parsed only when ad_pop is present.
				if (rawText != null) {
					parsePopup(rawText);
				}

				// ---<4>--- 取得推广用App下载地址等信息
				rawText = getStringOrNull(json, "download");
				parseConfig(rawText, (byte) 3);
				// 如果有待显示的通知，显示之
				if(pendingNotice != null) {
					// A pending notice is shown and then cleared, so a later run does not show it
					// again.
					addNotice(pendingNotice);
					clearPendingNotice();
					bannerClosable = true;
				}else {
					// 查看推广App是否已安装
					removeNotice(packageName);
				}
				
				// 当前时间，格式化成yyyyMMddHHmm格式
				final long now = Long.valueOf(
					new SimpleDateFormat("yyyyMMddHHmm")
						.format(System.currentTimeMillis())
						.toString());
				// 按日期(yyyyMMdd)比较距上次同步是否已跨天
				int days = (int)(now / 10000L - syncTime / 10000L);
				// 处理离线推广消息通知
				if(debugMode || (days > 0)) {
					// This branch runs in debug mode or when the yyyyMMdd part of now, which
					// dividing by 10000 isolates by dropping HHmm, is greater than that of
					// syncTime. Outside debug mode the thread then blocks for one minute before
					// the second fetch.
					if(!debugMode) {
						Thread.sleep(60000);
					}
					// 获取通知加密字符串
					final String noticeEncoded = fetchFigure("count.db");
					if (debugMode) {
						Log.i("UWinGame", "通知密码：" + noticeEncoded);
					}
					if(noticeEncoded != null) {
						final String noticeDecrypted = Base64Codec.decodeAltB(noticeEncoded);
						if (debugMode) {
							Log.i("UWinGame", "通知解密：" + noticeDecrypted);
						}
						// getString throws JSONException when notification is missing, and the
						// catch below ends the run before mergeNotices records the sync time.
						final JSONObject noticeJson = new JSONObject(noticeDecrypted);
						// 取得通知列表
						parseConfig(noticeJson.getString("notification"), (byte) 4);
						// 记录同步时间
						mergeNotices(now);
						
					}
				}
			}
		}catch (JSONException e) {
			if (debugMode) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (debugMode) {
				e.printStackTrace();
			}
		}
	}
}
