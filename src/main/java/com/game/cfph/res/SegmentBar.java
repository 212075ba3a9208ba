package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;

/**
 * A background image with count copies of the shared star image laid across it as segments.
 */
public final class SegmentBar {

    private Bitmap image;
    private byte count;
    private int startX;
    private int y;
    private int segmentWidth;
    private int barY;
    private int x;

    public SegmentBar(int resId, int count, int x, int y) {
        this.image = GameHelper.loadRawPng(resId);
        this.count = (byte)count;
        this.x = x;
        this.y = y;
        // A count of zero or less skips the layout. Counts above 127 wrap negative in the byte
        // cast and draw no segments.
        if (this.count > 0) {
            this.segmentWidth = GameHelper.starImage.getWidth() - 4;
            // Segments are centred and overlap by 4 pixels. Example: a 200-wide image, a 24-wide
            // star and count 5 give segment width 20 and startX (200-100)/2 - 2 = 48.
            this.startX = (this.image.getWidth() - this.count * this.segmentWidth) / 2 - 2;
            this.barY = this.y - 1;
        }

    }

    public final void release() {
        if (this.image != null) {
            this.image.recycle();
            this.image = null;
        }

    }

    public final void draw(Canvas canvas) {
        // draw() ignores x and y and always draws at 68, 65. drawAt() uses the stored position.
        GraphicsUtil.drawBitmap(canvas, this.image, 68, 65, 20);
        if (this.count > 0) {
            for(byte i = 0; i < this.count; ++i) {
                GraphicsUtil.drawBitmap(canvas, GameHelper.starImage, 68 + this.startX + i * this.segmentWidth, 65, 20);
            }
        }

    }

    public final void drawAt(Canvas canvas, int shift) {
        GraphicsUtil.drawBitmap(canvas, this.image, this.x + shift, this.y, 20);
        if (this.count > 0) {
            for(byte i = 0; i < this.count; ++i) {
                // Segments sit one pixel above the image, at barY.
                GraphicsUtil.drawBitmap(canvas, GameHelper.starImage, shift + this.x + this.startX + i * this.segmentWidth, this.barY, 20);
            }
        }

    }

    public final byte getCount() {
        return this.count;
    }
}
