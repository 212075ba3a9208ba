package com.velrono.res;

/**
 * Resource id manager of the notification view in status bar.
 */
public final class NotificationIds {
	/**
	 * The id of the icon image of the notification view.
	 */
	public static final int iconImageId = R.id.icon;
	/**
	 * The id of the title text of the notification view.
	 */
	public static final int titleTextId = R.id.title;
	/**
	 * The id of the content text of the notification view.
	 */
	public static final int contentTextId = R.id.content;
}
