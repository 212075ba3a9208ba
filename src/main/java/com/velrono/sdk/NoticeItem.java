/*
 * Package-private record of one notice's fields with no behaviour: nothing here checks, fills or
 * copies a field, so its users give each one meaning.
 */
package com.velrono.sdk;

import android.graphics.Bitmap;

/**
 * This class is the information data model of a promotion notice, as PromoManager stores it in ydx.db
 * (kind 0 is the game's own pending notice, kind 1 a notice from the notice file).
 */
final class NoticeItem {
	byte kind;
	String packageName;
	String activityName;
	String title;
	String content;
	String url;
	String time;
	int delay;
	String iconPath;
	Bitmap icon;
}
