/*
 * Abstract base for game screens, holding the bitmaps, a table of sprite regions and a list of
 * TargetSprite items. Subclasses supply drawing, per-frame work and the back, touch and release
 * handlers. The item Vector is created on the first add and set back to null once it empties or is
 * cleared, so every method that reads it checks for null first. Touch input runs in two steps:
 * getActiveName resets the items and finds the one under the pointer, then getItemTag asks each
 * item for a hit tag. destroy recycles the bitmaps and releases the items.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GraphicsUtil;

import java.util.Iterator;
import java.util.Vector;

public abstract class Screen {
    /**
     * Each row holds six values that drawSprite passes in order to drawBitmapRegion.
     */
    public short[][] spriteBoxes = null;
    public Bitmap[] bitmaps = null;
    public boolean opaque = true;
    public byte screenId;
    public Vector items;

    /**
     * Draws the region described by row index of spriteBoxes, with the fixed trailing arguments 20
     * and -1.
     */
    public static void drawSprite(Canvas canvas, Bitmap bitmap, short[][] spriteBoxes, int index) {
        GraphicsUtil.drawBitmapRegion(canvas, bitmap, spriteBoxes[index][0], spriteBoxes[index][1],
                spriteBoxes[index][2], spriteBoxes[index][3], spriteBoxes[index][4], spriteBoxes[index][5],
                20, -1);
    }

    /**
     * Bitmaps are recycled first and then the items are released; both steps leave their fields
     * null.
     */
    public void destroy() {
        this.releaseBitmaps();
        this.clearItems();
    }

    public abstract void onBuyResult(int result);

    public abstract void draw(Canvas canvas);

    public final void addItem(TargetSprite sprite) {
        if (this.items == null) {
            // Created lazily with capacity 1 and growth 1; a null list means there are no items.
            this.items = new Vector(1, 1);
        }
        this.items.add(sprite);
    }

    /**
     * Linear search by name that stops at the first match and returns false when there are no
     * items.
     */
    public final boolean hasItem(String name) {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
            } while (!((TargetSprite) iterator.next()).getName().equals(name));
            return true;
        }
        return false;
    }

    public abstract void onFrame();

    /**
     * Items are drawn in insertion order, so later items paint over earlier ones.
     */
    public final void drawItems(Canvas canvas) {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ((TargetSprite) iterator.next()).draw(canvas);
            }
        }
    }

    public final void addDisabledItem(TargetSprite sprite) {
        if (this.items == null) {
            this.items = new Vector(1, 1);
        }
        sprite.disable();
        this.items.add(sprite);
    }

    /**
     * Removes and releases every item with this name, not just the first. For [a, b, a], removing
     * a deletes index 0, then finds b at 0, then deletes a at 1, leaving [b] and returning true.
     */
    public final boolean removeItem(String targetName) {
        boolean removed = false;
        if (this.items != null) {
            int itemCount = this.items.size();
            byte index = 0;
            while (index < itemCount) {
                TargetSprite sprite = (TargetSprite) this.items.elementAt(index);
                if (sprite.getName().equals(targetName)) {
                    sprite.release();
                    this.items.removeElementAt(index);
                    itemCount--;
                    removed = true;
                    // Keeps the rule that an empty list is stored as null, which addItem relies
                    // on.
                    if (this.items.isEmpty()) {
                        this.items = null;
                        break;
                    }
                    // The next entry has moved into this index.
                    continue;
                }
                index = (byte) (index + 1);
            }
        }
        return removed;
    }

    public abstract void onBack();

    public abstract void onTouch();

    public abstract void onRelease();

    public final void clearItems() {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ((TargetSprite) iterator.next()).release();
            }
            this.items.removeAllElements();
            this.items = null;
        }
    }

    /**
     * The first pass resets every item. The second returns the name of the first item whose
     * checkHover is true, so an earlier item wins where items overlap; it returns null if none
     * match.
     */
    public final String getActiveName() {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ((TargetSprite) iterator.next()).resetState();
            }
            iterator = this.items.iterator();
            TargetSprite sprite;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                sprite = (TargetSprite) iterator.next();
            } while (!sprite.checkHover());
            return sprite.getName();
        }
        return null;
    }

    /**
     * Stops at the first non-null tryHit result and casts it to String, so later items are not
     * asked.
     */
    public final String getItemTag() {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();
            Object result;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                result = ((TargetSprite) iterator.next()).tryHit();
            } while (result == null);
            return (String) result;
        }
        return null;
    }

    /**
     * Walks the array from the end, recycling and clearing each non-null slot, then drops the
     * array; a second call finds null and does nothing.
     */
    public final void releaseBitmaps() {
        if (this.bitmaps != null) {
            int index = this.bitmaps.length - 1;
            do {
                if (index < 0) break;
                if (this.bitmaps[index] != null) {
                    this.bitmaps[index].recycle();
                    this.bitmaps[index] = null;
                }
                index--;
            } while (true);
            this.bitmaps = null;
        }
    }
}
