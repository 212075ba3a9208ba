/*
 * Scrolls a row or column of equal-sized entries inside a clipped rectangle. handleTouchDrag moves
 * scrollX or scrollY while a touch inside the panel drags. On release, snapToPage computes the
 * page under the release point and, for a paged panel, sets direction, remaining and stepSize.
 * updateScroll then uses these one step per call until the offset rests on an item boundary. draw
 * renders the entries, followed by either page dots or a help line.
 */
package com.game.cfph.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.velrono.cfw_mm.R;

import java.util.Vector;

/**
 * width and height are the visible width and height: content scrolls only when totalSize
 * exceeds them.
 */
public class SlidingPanel {
	protected int left;
	protected int top;
	protected int width;
	protected int height;
	/**
	 * handleTouchDrag keeps these between the visible extent minus totalSize and 0, so content
	 * moves left or up as they fall.
	 */
	protected int scrollX;
	protected int scrollY;
	protected boolean vertical;
	/**
	 * Extent of one entry along the scroll axis; totalSize is the sum over all entries.
	 */
	protected int itemSize;
	protected int totalSize;
	private Vector items;
	private boolean scrollable;
	protected HelpLine helpLine;
	protected boolean showPoints;
	protected Bitmap[] pointImages;
	protected byte pointIndex;
	private int pointX;
	private int pointY;
	private byte pointCount;
	protected boolean paged;
	/**
	 * remaining, direction and stepSize hold the snap animation: direction 0 is idle, 1 decreases
	 * the offset and 2 increases it.
	 */
	private int remaining;
	protected byte direction;
	private int stepSize;
	protected byte pageIndex;
	protected String[] labels;

	public SlidingPanel(int boundLeft, int boundTop, int boundWidth,
			int boundHeight, boolean vertical) {
		left = boundLeft;
		top = boundTop;
		width = boundWidth;
		height = boundHeight;
		this.vertical = vertical;
	}

	public void release() {
		// Only the help line's bitmap is recycled here; entry and dot bitmaps are just dropped.
		if (items != null)
			items = null;
		if (helpLine != null) {
			helpLine.release();
			helpLine = null;
		}
		if (pointImages != null)
			pointImages = null;
		if (labels != null)
			labels = null;
	}

	public final void setPointLayout(int px, int py, byte count) {
		pointX = px;
		pointY = py;
		pointCount = count;
	}

	/**
	 * Each bitmap overwrites itemSize, so entries are expected to be the same size; vertical
	 * entries get one extra pixel as a gap. A null or empty array leaves the panel unchanged.
	 */
	public final void setItems(int[] resourceIds) {
		if (resourceIds != null && resourceIds.length > 0) {
			items = new Vector(resourceIds.length, 1);
			totalSize = 0;
			int len = resourceIds.length;
			for (int i = 0; i < len; i++) {
				Bitmap bitmap = GameHelper.loadRawPng(resourceIds[i]);
				if (!vertical)
					itemSize = bitmap.getWidth();
				else
					itemSize = bitmap.getHeight() + 1;
				totalSize += itemSize;
				items.add(bitmap);
			}
			updateScrollable();
			updateHelpLine();
		}
	}

	/**
	 * Each call moves scrollX (scrollY for a vertical panel) by stepSize. The last step adds the
	 * non-positive remainder so the total equals the snap distance. For example, 23 with step 4
	 * moves 4, 4, 4, 4, 4 and then 3.
	 */
	public void updateScroll() {
		if (paged)
			if (direction != 0) {
				int offset = vertical ? scrollY : scrollX;
				remaining -= stepSize;
				if (remaining > 0) {
					if (direction == 1)
						offset -= stepSize;
					else {
						offset += stepSize;
					}
				} else {
					if (direction == 1)
						offset -= stepSize + remaining;
					else
						offset += stepSize + remaining;
					direction = 0;
				}
				if (vertical)
					scrollY = offset;
				else
					scrollX = offset;
			}
	}

	public final void draw(Canvas canvas) {
		// Every entry is drawn; the clip hides those outside the panel, and the full 480x320 clip
		// is restored at the end.
		GraphicsUtil.clipCanvas(canvas, left, top, width, height);
		int count;
		if (items != null)
			count = items.size();
		else
			count = 0;
		if (vertical) {
			for (int i = 0; i < count; i++) {
				GraphicsUtil.drawBitmap(canvas,
						(Bitmap) items.elementAt(i), left, top + scrollY
								+ i * itemSize, 20);
			}
		} else {
			for (int i = 0; i < count; i++) {
				GraphicsUtil.drawBitmap(canvas,
						(Bitmap) items.elementAt(i), left + scrollX + i
								* itemSize, top, 20);
			}
		}
		if (showPoints) {
			drawPoints(canvas);
		} else {
			if (helpLine != null)
				helpLine.draw(canvas);
		}

		GraphicsUtil.clipCanvas(canvas, 0, 0, 480, 320);
	}

	/**
	 * Returns 0 without change when itemSize is 0. If the touch test fails, the previous pageIndex
	 * is returned; a paged panel still snaps a drag released outside it, and its pageIndex
	 * then follows the release point.
	 */
	public byte snapToPage() {
		if (itemSize > 0) {
			if (GameHelper.isReleaseInRect(left, top, width, height) || paged) {
				if (vertical) {
					pageIndex = (byte) ((-scrollY + (GameHelper.releaseY
							- top - GameView.instance.offsetY) - 1) / itemSize);
					byte index = (byte) (-scrollY / itemSize);

					if (paged) {
						remaining = Math.abs(-scrollY - (index + 1) * itemSize);
						if (remaining != 0) {
							if (remaining > itemSize / 2) {
								remaining = itemSize - remaining;
								direction = 2;
							} else {
								direction = 1;
							}
							stepSize = Math.max(1, remaining / 5);
						} else {
							direction = 0;
						}
					}
				} else {
					// For example, scrollX = -250, releaseX 480, left 96, offsetX 0 and itemSize
					// 100 give (250 + 384 - 1) / 100 = 6.
					pageIndex = (byte) ((-scrollX + (GameHelper.releaseX
							- left - GameView.instance.offsetX) - 1) / itemSize);
					// index counts the whole entries scrolled past. The snap target is the
					// boundary after it, or the boundary at index itself when that one is more
					// than half an entry away.
					byte index = (byte) (Math.abs(scrollX) / itemSize);
					if (paged) {
						int targetOffset = Math.abs(scrollX);
						// Snap to the nearest item boundary. With itemSize 100, scrollX -230 is 70
						// short of 300, so it moves back 30 to -200. scrollX -280 moves on 20 to
						// -300. A step of remaining / 5, at least 1, takes about five updates.
						remaining = Math.abs(targetOffset - (index + 1)
								* itemSize);
						if (remaining != 0) {
							if (remaining > itemSize / 2) {
								remaining = itemSize - remaining;
								direction = 2;
							} else {
								direction = 1;
							}
							stepSize = Math.max(1, remaining / 5);
						} else {
							direction = 0;
						}
					}
				}
			}
			return pageIndex;
		}
		return 0;
	}

	protected final void drawPoints(Canvas canvas) {
		for (byte i = 0; i < pointCount; i++) {
			GraphicsUtil.drawBitmap(canvas, pointImages[1], pointX + i * 15,
					pointY, 20);
		}
		// The active dot follows scrollX only: scrollX -250 with itemSize 100 lights dot 2, drawn
		// at pointX + 30, since dots are 15 pixels apart.
		pointIndex = (byte) (Math.abs(scrollX) / itemSize);
		GraphicsUtil.drawBitmap(canvas, pointImages[0],
				pointX + pointIndex * 15, pointY, 20);
	}

	public final void enablePaging() {
		paged = true;
	}

	public final void enablePoints() {
		showPoints = true;
		pointImages = new Bitmap[2];
		pointImages[0] = GameHelper.loadRawPng(R.drawable.point1);
		pointImages[1] = GameHelper.loadRawPng(R.drawable.point2);
	}

	protected final void updateHelpLine() {
		// A help line is built only for a vertical panel without dots whose content exceeds its
		// height; it sits 14 pixels in from the right edge and spans the panel's height.
		if (!showPoints && vertical && totalSize > height)
			helpLine = new HelpLine(vertical, left + width - 14, top, height);
		else if (helpLine != null) {
			helpLine = null;
		}
	}

	/**
	 * Does nothing unless the content overflows and the touch is inside the panel.
	 */
	public final void handleTouchDrag() {
		if (scrollable && GameHelper.isTouchingRect(left, top, width, height)) {
			if (!vertical) {
				int dx = GameHelper.touchX - GameHelper.lastTouchX;
				// Moves of 5 pixels or less are ignored and don't advance lastTouchX, so slow
				// drags add up until they pass the threshold; the content moves twice the finger
				// distance.
				if (Math.abs(dx) > 5) {
					scrollX += dx * 2;
					// Clamps to the range width - totalSize to 0: width 384 with totalSize 600
					// allows -216 to 0.
					if (scrollX >= 0) {
						scrollX = 0;
					} else if (scrollX <= width - totalSize) {
						scrollX = width - totalSize;
					}
					// The range totalSize - width is positive here, because the panel is
					// scrollable only when totalSize exceeds width.
					if (helpLine != null)
						helpLine.setProgress(Math.abs(scrollX), totalSize
								- width);
					GameHelper.lastTouchX = GameHelper.touchX;
				}
			} else {
				int dy = GameHelper.touchY - GameHelper.lastTouchY;
				if (Math.abs(dy) > 5) {
					scrollY += dy * 2;
					if (scrollY >= 0) {
						scrollY = 0;
					} else if (scrollY <= height - totalSize) {
						scrollY = height - totalSize;
					}
					if (helpLine != null)
						helpLine.setProgress(Math.abs(scrollY), totalSize
								- height);
					GameHelper.lastTouchY = GameHelper.touchY;
				}
			}
		}
	}

	/**
	 * A panel scrolls only when its content is longer than the visible extent on its axis.
	 */
	protected final void updateScrollable() {
		if (vertical) {
			if (totalSize > height)
				scrollable = true;
			else
				scrollable = false;
		} else if (totalSize > width)
			scrollable = true;
		else
			scrollable = false;
	}

	public final byte getPageIndex() {
		return pageIndex;
	}
}
