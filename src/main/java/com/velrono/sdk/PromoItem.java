package com.velrono.sdk;

import android.graphics.Bitmap;

/**
 * This class is the information data model of a promotion image.
 */
public final class PromoItem {
	public Bitmap icon;
	public int x;
	public int y;
	public Bitmap pressedIcon;
	public String url;
	public String title;
	public String text;
	public String iconUrl;
	public String pressedIconUrl;
}
