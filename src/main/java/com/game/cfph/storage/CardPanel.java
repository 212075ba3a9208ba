/*
 * Shows a row of cards in a clipped window that scrolls one full panel width per page. setCards
 * sets the page size and content width before drawCards can run. drawCards clips the canvas to the
 * panel, draws each card shifted by the inherited horizontal scroll, then draws the inherited page
 * points and restores the clip.
 */
package com.game.cfph.storage;

import android.graphics.Canvas;

import com.game.cfph.res.SegmentBar;

import java.util.Vector;

public final class CardPanel extends SlidingPanel {
    private Vector cards;

    public CardPanel() {
        super(19, 167, 146, 140, false);
        this.cards = null;
    }

    @Override
    public final void release() {
        super.release();
        this.cards = null;
    }

    /**
     * One page per card. The page width equals the panel width. totalWidth is the
     * content width in pixels.
     */
    public final void setCards(int totalWidth, Vector cards) {
        this.itemSize = this.width;
        this.totalSize = totalWidth;
        this.cards = cards;
        // Must run after itemSize and totalSize are set, because the scroll state is derived from
        // them.
        updateScrollable();
    }

    public final void drawCards(Canvas canvas) {
        GraphicsUtil.clipCanvas(canvas, this.left, this.top, this.width, this.height);
        // Throws if setCards has not supplied a vector, since cards starts as null.
        int count = this.cards.size();
        for (byte i = 0; i < count; i++) {
            ((SegmentBar) this.cards.elementAt(i)).drawAt(canvas, this.scrollX);
        }
        drawPoints(canvas);
        // The full-screen call restores the canvas saved by the clip at the top of this method.
        GraphicsUtil.clipCanvas(canvas, 0, 0, 480, 320);
    }

    public final int getX() {
        return this.left;
    }

    public final int getY() {
        return this.top;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final boolean isScrolling() {
        // The panel is between pages when the scroll offset is not a whole number of widths. With
        // width 146, a scrollX of -146 gives false and a scrollX of -150 gives true.
        return (-this.scrollX) % this.width != 0;
    }
}
