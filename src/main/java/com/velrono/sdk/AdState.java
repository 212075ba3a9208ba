package com.velrono.sdk;

import android.graphics.Bitmap;

/**
 * 广告展示状态
 */
final class AdState {
	AdState(TGService service) {
		this.service = service;
		// Starts at kind 1 with an empty icon name and no icon.
		this.kind = 1;
		this.iconPath = "";
		this.icon = null;
	}

	final TGService service;
	// 通知类型
	byte kind;

	// 推广应用包名
	String packageName;
	// 浏览器链接
	String url;
	// 通知标题
	String title;
	// 通知时间
	String time;
	// 通知内容
	String content;
	// 推广应用的Activity
	String activityName;
	// 延时（毫秒）
	int delay;
	// 通知图标
	Bitmap icon;
	// 图标文件名
	String iconPath;
}
