/*
 * Draws a scroll indicator image that slides along a vertical or horizontal track; setProgress
 * places it and draw shows it at that offset.
 */
package com.game.cfph.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velrono.cfw_mm.R;

public final class HelpLine {
	final byte lineType = 7;
	private boolean vertical;
	private int startX;
	private int startY;
	private int travel;
	private int offset;
	private Bitmap image;

	public HelpLine(boolean isVertical, int x, int y, int length) {
		image = GameHelper.loadRawPng(R.drawable.help_line);
		vertical = isVertical;
		startX = x;
		startY = y;
		// Travel is the track length minus the image height in either orientation: a length of 144
		// with a 24-pixel image leaves 120.
		travel = length - image.getHeight();
	}

	public final void release() {
		if (image != null) {
			image.recycle();
			image = null;
		}
	}

	/**
	 * Maps progress/total onto travel with integer math: progress 50 of 100 over travel 120 gives
	 * 60. total must be non-zero.
	 */
	public final void setProgress(int progress, int total) {
		offset = travel * progress / total;
	}

	public final void draw(Canvas canvas) {
		if (vertical)
			GraphicsUtil.drawBitmap(canvas, image, startX, startY + offset, 20);
		else
			GraphicsUtil.drawBitmap(canvas, image, startX + offset, startY, 20);
	}
}
