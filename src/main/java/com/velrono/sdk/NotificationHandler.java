package com.velrono.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

/**
 * This class is used to show the notification items posted by TGService on the
 * notification bar of the Android OS.
 * @see com.velrono.sdk.TGService
 */
final class NotificationHandler extends Handler {
	
	final TGService service;
	
	/**
	 * Construct a NotificationHandler instance with the given TG Service.
	 * @param service The TG Service which started this handler.
	 */
	NotificationHandler(TGService service) {
		super();
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Intent intent = null;
		String packageName = null;
		switch (msg.what) {
		case 0:
			packageName = msg.getData().getString("package");
			Bitmap icon = (Bitmap) msg.getData().getParcelable("icon");
			String title = msg.getData().getString("title");
			String text = msg.getData().getString("text");
			String browserurl = msg.getData().getString("url");
			
			if (service.isPackageInstalled(packageName)) {
				String actName = msg.getData().getString("main");
				intent = new Intent();
				ComponentName cn = new ComponentName(packageName, actName);
				intent.setComponent(cn);
				intent.setAction("android.intent.action.VIEW");
			}
			else {
				Uri uri = Uri.parse(browserurl);
				// 执行动作
				intent = new Intent(Intent.ACTION_VIEW, uri);
				// 打开浏览器
				if (service.isPackageInstalled("com.android.browser")) intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			}
			
			if (service.unityMode) {
				// -----------------------Unity specialized notification bar
				NotificationManager mNotiManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(android.R.drawable.sym_action_email, title, when);
				notification.flags |= Notification.FLAG_ONGOING_EVENT; // on going
				notification.setLatestEventInfo(service, title, text, PendingIntent.getActivity(service, 0, intent, 0));
				mNotiManager.notify(20000, notification);
				// -----------------------Unity specialized notification bar
			}
			else {
				if (icon == null) {
					icon = BitmapFactory.decodeResource(service.getResources(), android.R.drawable.sym_action_chat);
				}
				if (title == null) {
					title = "";
				}
				if (text == null) {
					text = "";
				}
				NotificationManager mNotiManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);	
				long when = System.currentTimeMillis();
				Notification notification = new Notification(android.R.drawable.sym_action_email, title, when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				RemoteViews rv = null;
				rv = new RemoteViews(service.getPackageName(), com.velrono.res.LayoutIds.notificationLayoutId);
				rv.setImageViewBitmap(com.velrono.res.NotificationIds.iconImageId, icon);
				rv.setTextViewText(com.velrono.res.NotificationIds.titleTextId, title);
				rv.setTextViewText(com.velrono.res.NotificationIds.contentTextId, text);
				notification.contentView = rv;
				PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
				notification.contentIntent = pendingIntent;
				mNotiManager.notify(20000, notification);
			}
			break;
		default:
			break;
		}
	}
}
