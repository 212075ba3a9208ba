/*
 * Shows ItemCell objects side by side in a horizontal strip at left 96, top 32 and 144 pixels
 * high, and reuses SlidingPanel's dragging, snapping and paging. Snapping marks the cell under the
 * release point as selected, while selectItem sets focus separately.
 */
package com.game.cfph.storage;

import android.graphics.Canvas;

import com.game.cfph.res.ItemCell;

import java.util.Vector;

public final class ItemPanel extends SlidingPanel {
	private Vector listItems;

	public ItemPanel(int width) {
		super(96, 32, width, 144, true);
	}

	@Override
	public final void release() {
		super.release();
		listItems = null;
	}

	public final void drawCells(Canvas canvas) {
		GraphicsUtil.clipCanvas(canvas, left, top, width, height);
		int size = listItems != null ? listItems.size() : 0;
		for (int i = 0; i < size; i++) {
			ItemCell cell = (ItemCell) listItems.elementAt(i);
			cell.drawCell(canvas, left + scrollX + i * itemSize, top);
		}
		// Restores the full 480x320 clip for whatever is drawn next.
		GraphicsUtil.clipCanvas(canvas, 0, 0, 480, 320);
	}

	/**
	 * Every call switches the panel to horizontal and sets itemSize to the given width, so cells
	 * sit in equal-width slots; totalSize grows by that width and scrollability is checked again.
	 */
	public final void addItem(ItemCell cell, int width) {
		if (listItems == null) {
			listItems = new Vector(1, 1);
		}
		listItems.add(cell);
		vertical = false;
		itemSize = width;
		totalSize += itemSize;
		updateScrollable();
	}

	public final boolean isItemSelected(byte index) {
		return ((ItemCell) listItems.elementAt(index)).isFocused();
	}

	/**
	 * Focus is exclusive: every cell is cleared before the one at index is set.
	 */
	public final void selectItem(byte index) {
		for (ItemCell cell : (Vector<ItemCell>) listItems)
			cell.setFocused(false);
		((ItemCell) listItems.elementAt(index)).setFocused(true);
	}

	@Override
	public final byte snapToPage() {
		// Until addItem has run, itemSize is 0 and listItems may be null, so return before
		// touching either.
		if (itemSize <= 0)
			return 0;
		super.snapToPage();
		byte index = pageIndex;
		if (index < listItems.size()) {
			for (ItemCell cell : (Vector<ItemCell>) listItems)
				cell.setSelected(false);
			((ItemCell) listItems.elementAt(index)).setSelected(true);
		}
		return pageIndex;
	}

	public final boolean isItemActive(byte index) {
		return ((ItemCell) listItems.elementAt(index)).isEnabled();
	}
}
