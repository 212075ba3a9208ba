package com.velrono.sdk;

import android.graphics.Bitmap;

/**
 * This class is the information data model of a notification message.
 */
public final class NotificationItem {
	public String title;
	public String text;
	public Bitmap icon;
	public boolean clickable;
	public int duration;
	public int priority;
	public String imageUrl;
}
