/*
 * Draws one cell of an item grid from up to five bitmaps and three flags. The constructor takes
 * the cell size from the base bitmap and computes the icon and badge offsets once. drawCell then
 * picks what to layer from the focused, enabled and selected flags, which callers set between
 * draws.
 */
package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.storage.GraphicsUtil;

public final class ItemCell {
    private int iconX;
    private int iconY;
    private Bitmap selectedImage;
    private Bitmap shadowImage;
    private Bitmap iconImage;
    private Bitmap baseImage;
    private Bitmap badgeImage;
    private int width;
    private int badgeX;
    private int badgeY;
    private boolean enabled;
    private int height;

    private boolean focused;
    private boolean selected;

    public ItemCell(boolean enabled, Bitmap shadow, Bitmap base, Bitmap icon, Bitmap selection, Bitmap badge) {
        this.shadowImage = shadow;
        this.baseImage = base;
        // The base bitmap sets the cell size, so it must not be null.
        this.width = this.baseImage.getWidth();
        this.height = this.baseImage.getHeight();
        this.selectedImage = selection;
        this.iconImage = icon;
        if (this.iconImage != null) {
            // Centres the icon in the cell. For example, in a 60 px wide cell a 40 px icon gets an
            // x offset of 10.
            this.iconX = (this.width - this.iconImage.getWidth()) / 2;
            this.iconY = (this.height - this.iconImage.getHeight()) / 2;
        }
        this.badgeImage = badge;
        if (this.badgeImage != null) {
            // Places the badge in the bottom-right corner, 2 px in from each edge.
            this.badgeX = (this.width - this.badgeImage.getWidth()) - 2;
            this.badgeY = (this.height - this.badgeImage.getHeight()) - 2;
        }
        this.enabled = enabled;
    }

    public final void drawCell(Canvas g, int x, int y) {
        // A focused cell draws the base, the badge and the icon. An unfocused cell draws the
        // shadow and the icon instead, and adds the base on top only when the cell is disabled.
        if (this.focused) {
            GraphicsUtil.drawBitmap(g, this.baseImage, x, y, 20);
            GraphicsUtil.drawBitmap(g, this.badgeImage, (this.badgeX + x) - 6, (this.badgeY + y) - 6, 20);
            // The icon is always drawn 20 px below its centred position.
            GraphicsUtil.drawBitmap(g, this.iconImage, this.iconX + x, (this.iconY + y) + 20, 20);
        } else {
            GraphicsUtil.drawBitmap(g, this.shadowImage, x - 3, y + 26, 20);
            GraphicsUtil.drawBitmap(g, this.iconImage, this.iconX + x, (this.iconY + y) + 20, 20);
            if (!this.enabled) {
                GraphicsUtil.drawBitmap(g, this.baseImage, x - 1, y, 20);
            }
        }
        if (this.selected) {
            // The selection frame is drawn last, so it appears over either state.
            GraphicsUtil.drawBitmap(g, this.selectedImage, x - 2, y, 20);
        }
    }

    public final boolean isFocused() {
        return this.focused;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }
}
