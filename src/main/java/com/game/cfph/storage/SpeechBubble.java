/*
 * Draws an arrow that bounces back and forth beside a bubble image filled with wrapped text. The
 * owner calls update once per frame to move the arrow and to learn when a timed display has run
 * out. setState chooses which parts are drawn, and draw renders them.
 */
package com.game.cfph.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class SpeechBubble {
	// state 1 draws only the arrow, 2 only the bubble, 3 both with the
	// bubble hidden after 2.5 seconds
	private byte state;
	private long stateStartTime;
	private Bitmap arrowImage;
	private Bitmap bootstrapImage;
	private byte style;
	private int baseX;
	private int baseY;
	private int width;
	private int height;
	private int textX;
	private int textY;
	private int lineX;
	private int lineY;
	private byte arrowDir;
	private int bounceX;
	private int bounceY;
	private boolean movingBack;
	private Vector lines;
	private boolean timed;
	private int durationMs;
	private long startTime;

	/**
	 * Style 1 puts the bubble 50 pixels right of the arrow and raises it by (height - 30) / 2.
	 * Style 2 raises the arrow 37 pixels, its drawn height, and places the bubble above it. Text
	 * is wrapped to the bubble width less 28, matching lineX's 14-pixel inset.
	 */
	public SpeechBubble(int textResId, byte arrowStyle, int x, int y) {
		stateStartTime = -1L;
		arrowImage = GameHelper.loadRawPng(R.drawable.arrow);
		bootstrapImage = GameHelper.loadRawPng(R.drawable.pic_bootstrap);
		style = arrowStyle;
		baseX = x;
		baseY = y;
		width = bootstrapImage.getWidth();
		height = bootstrapImage.getHeight();
		if (style == 1) {
			textX = baseX + 50;
			textY = baseY - (height - 30) / 2;
			arrowDir = 2;
		} else if (style == 2) {
			baseY -= 37;
			textX = baseX - (width - 30) / 2;
			textY = baseY - height;
			arrowDir = 0;
		}
		lineX = textX + 14;
		lineY = textY + 12;
		lines = GameHelper.wrapText(GameView.resources.getString(textResId),
				width - 28, "", 16);
	}

	public final void setState(byte state) {
		this.state = state;
		// Only state 3 starts the 2.5-second clock, so entering state 3 again restarts it.
		if (this.state == 3)
			stateStartTime = System.currentTimeMillis();
	}

	public final void show(int durationMs) {
		timed = true;
		this.durationMs = durationMs;
		startTime = System.currentTimeMillis();
	}

	public final void draw(Canvas canvas) {
		if (state != 2) {
			GraphicsUtil.drawBitmapTransformed(canvas, arrowImage, baseX
					+ bounceX, baseY + bounceY, 0, 0, 29, 37, 29, 37,
					arrowDir, 20, -1);
		}
		if (state != 1
				&& (state != 3 || System.currentTimeMillis()
						- stateStartTime < 2500L)) {
			GraphicsUtil.drawBitmap(canvas, bootstrapImage, textX, textY, 20);
			GraphicsUtil.setColor(7576178);
			for (int i = 0; i < lines.size(); i++)
				GraphicsUtil.drawText(canvas, (String) lines.elementAt(i), lineX,
						lineY + i * 16, 20);
		}
	}

	/**
	 * True in state 3 even after the bubble has hidden; isVisibleNow also checks the time.
	 */
	public final boolean isFinished() {
		return state == 3;
	}

	public final void release() {
		lines = null;
		if (arrowImage != null) {
			arrowImage.recycle();
			arrowImage = null;
		}
		if (bootstrapImage != null) {
			bootstrapImage.recycle();
			bootstrapImage = null;
		}
	}

	/**
	 * The arrow moves 2 pixels per call, between 0 and -20 on x for style 1 and between 0 and 20
	 * on y for style 2. The method returns true once, on the first call at least durationMs after
	 * show: show(3000) gives false until 3 seconds pass, then true, then false again.
	 */
	public final boolean update() {
		if (style == 1) {
			if (movingBack) {
				bounceX += 2;
				if (bounceX >= 0)
					movingBack = false;
			} else {
				bounceX -= 2;
				if (bounceX <= -20)
					movingBack = true;
			}
		} else if (style == 2)
			if (movingBack) {
				bounceY -= 2;
				if (bounceY <= 0)
					movingBack = false;
			} else {
				bounceY += 2;
				if (bounceY >= 20)
					movingBack = true;
			}
		boolean flag = true;
		if (timed && System.currentTimeMillis() - startTime >= durationMs)
			timed = false;
		else
			flag = false;
		return flag;
	}

	public final boolean isVisibleNow() {
		boolean result = false;
		if (state == 3) {
			if (System.currentTimeMillis() - stateStartTime < 2500L)
				result = true;
		}
		return result;
	}
}
