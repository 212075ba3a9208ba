package com.velrono.sdk;

import android.graphics.Bitmap;

/**
 * 广告展示状态
 */
final class AdState {
	AdState(TGService service) {
		this.service = service;
		// Starts at status 1 with an empty message and no image.
		this.status = 1;
		this.message = "";
		this.image = null;
	}

	final TGService service;
	// 广告状态
	byte status;

	// 广告URL
	String url;
	// 广告标题
	String caption;
	// 广告副标题
	String subtitle;
	// 广告链接按钮显示文本
	String label;
	// 广告链接图片路径
	String path;
	// 广告链接
	String linkUrl;
	// 广告优先级
	int priority;
	// 广告图片
	Bitmap image;
	// 广告展示信息
	String message;
}
