package com.velrono.res;

/**
 * Layout id manager of the application.
 */
public final class LayoutIds {
	/**
	 * The resource id of the layout view of the notification in status bar.
	 */
	public static final int notificationLayoutId = R.layout.noti_layout;
}
