/*
 * Lists saved player records in a vertical, clipped panel with 66 px rows, newest first, and a
 * marker row at pageIndex. addRecord and removeRecord keep totalSize and the scroll limits in step
 * with the records vector. After a removal that leaves the view past the end, updateScroll slides
 * the list back 6 px per call. snapToPage holds the marker within the record count. loadHeads must
 * run before drawList, because drawList reads the images and labels it fills.
 */
package com.game.cfph.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.res.SaveData;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class PlayerList extends SlidingPanel {
    private Vector records;
    private boolean scrollPending;

    public PlayerList() {
        super(16, 72, 453, 196, true);
    }

    @Override
    public final void release() {
        super.release();
        this.records = null;
    }

    public final void removeRecord(int index) {
        if (this.records != null) {
            // index is a vector position, where 0 is the oldest record; drawList shows that record
            // in the last row.
            this.records.removeElementAt(index);
            if (this.records.isEmpty()) {
                this.records = null;
                this.totalSize = 0;
            } else {
                // Shrinks the content by itemSize + 2 per removed record.
                this.totalSize -= this.itemSize + 2;
                if ((-this.scrollY) + this.height > this.totalSize) {
                    // The view now reaches past the content's end, so updateScroll must move it
                    // back.
                    this.scrollPending = true;
                }
            }
            // Moves the marker up one row on any removal while it is past the first row.
            if (this.pageIndex > 0) {
                this.pageIndex--;
            }
            updateScrollable();
            // Drops the help line once all content fits the panel height.
            if (this.helpLine != null && this.totalSize <= this.height) {
                this.helpLine = null;
            }
        }
        updateHelpLine();
    }

    /**
     * Slots 2 and 3 are the row background and the marker drawn at pageIndex. record.hero indexes
     * this array, so it must be 0 to 3.
     */
    public final void loadHeads(Bitmap head3, Bitmap head4) {
        this.pointImages = new Bitmap[4];
        this.pointImages[0] = GameHelper.loadRawPng(R.drawable.headm);
        this.pointImages[1] = GameHelper.loadRawPng(R.drawable.headf);
        this.pointImages[2] = head3;
        this.pointImages[3] = head4;
        this.labels = GameView.resources.getStringArray(R.array.name);
    }

    public final void drawList(Canvas g) {
        GraphicsUtil.clipCanvas(g, this.left, this.top, this.width, this.height);
        int count = 0;
        if (this.records != null) {
            GraphicsUtil.setColor(7684608);
            // Newest record is drawn in the first row.
            byte last = (byte) (this.records.size() - 1);
            byte i = last;
            while (i >= 0) {
                count++;
                byte index = (byte) count;
                // Row spacing is fixed at 66 px whatever itemSize addRecord was given. For
                // example, with three records the oldest, i = 0, lands at 132 below the scrolled
                // top.
                int posY = (((last - i) * 66) + (this.scrollY + this.top));
                SaveData record = (SaveData) this.records.elementAt(i);
                GraphicsUtil.drawBitmap(g, this.pointImages[2], this.left, posY, 20);
                if (record != null) {
                    // record.hero picks the head image, so values 2 and 3 would draw the row
                    // background or the marker.
                    GraphicsUtil.drawBitmap(g, this.pointImages[record.hero], this.left + 6, posY + 5, 20);
                    GraphicsUtil.drawText(g, record.savedAt, this.left + 2 + 70, posY + 30, 20);
                    // Restart text shows only above tier 30, and the shown number is the tier
                    // minus 30, so tier 33 reads as 3.
                    if (record.restartTier > 30) {
                        GraphicsUtil.drawText(g, this.labels[5], this.left + ((this.width / 3) * 2), posY + 10, 24);
                        GraphicsUtil.drawText(g, new StringBuilder(String.valueOf(this.labels[6])).append(record.restartTier - 30).append(this.labels[7]).toString(), this.left + ((this.width / 3) * 2), posY + 30, 24);
                    }
                    // Mode 0 uses label 2 and mode 1 uses label 3, so the label array must reach
                    // mode + 2.
                    GraphicsUtil.drawText(g, new StringBuilder(String.valueOf(this.labels[0])).append(this.labels[record.mode + 2]).toString(), this.left + 72, posY + 10, 20);
                    GraphicsUtil.drawText(g, new StringBuilder(String.valueOf(this.labels[6])).append(record.highestTier).append(this.labels[8]).toString(), this.left + 160, posY + 10, 20);
                }
                i--;
                // Same as count; index only carries the value through a byte.
                count = index;
            }
            // The marker image goes over the row at pageIndex, counted from the top row.
            GraphicsUtil.drawBitmap(g, this.pointImages[3], this.left, (this.scrollY + this.top) + (this.pageIndex * 66), 20);
            if (this.helpLine != null) {
                this.helpLine.draw(g);
            }
        }
        // Fill the list up to three empty rows.
        if (count < 3) {
            // Runs when there are no records too, so an empty list shows three blank rows.
            while (count < 3) {
                GraphicsUtil.drawBitmap(g, this.pointImages[2], this.left, this.scrollY + this.top + (count * 66), 20);
                count++;
            }
        }
        GraphicsUtil.clipCanvas(g, 0, 0, 480, 320);
    }

    public final void addRecord(SaveData record, int itemHeight) {
        if (this.records == null) {
            this.records = new Vector(1, 1);
        }
        this.records.add(record);
        // Forces vertical scrolling on each add, whatever the constructor set.
        this.vertical = true;
        this.itemSize = itemHeight;
        this.totalSize += this.itemSize;
        updateScrollable();
        updateHelpLine();
    }

    @Override
    public final void updateScroll() {
        super.updateScroll();
        if (this.scrollPending) {
            // Moves the list back down 6 px per call until the top is reached or the content fills
            // the view again.
            this.scrollY += 6;
            if (this.scrollY >= 0) {
                this.scrollY = 0;
                this.scrollPending = false;
            } else if ((-this.scrollY) + this.height <= this.totalSize) {
                this.scrollPending = false;
            }
        }
    }

    @Override
    public final byte snapToPage() {
        super.snapToPage();
        // Keeps the marker on an existing row, so with 2 records a pageIndex of 3 becomes 1.
        if (this.records != null && this.pageIndex > this.records.size() - 1) {
            this.pageIndex = (byte) (this.records.size() - 1);
        }
        return this.pageIndex;
    }
}
