package com.velrono.sdk;

import android.graphics.Bitmap;

/**
 * This class is the information data model of a notification message.
 */
public final class NotificationItem {
	public String title;
	public String url;
	public Bitmap icon;
	public boolean closable;
	public int y;
	public int x;
	public String imageUrl;
}
