/*
 * Draws a centred loading message with a spinning ring image when visible. setVisible turns it on
 * or off and sets the angle back to zero. Each spin call while visible adds four degrees, and draw
 * rotates the canvas about the image centre for that frame only.
 */
package com.game.cfph.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.velrono.cfw_mm.R;

public final class SpinnerOverlay {
    private Bitmap image;
    private int width;
    private int height;
    private int x;
    private int y;
    private String text;
    private short angle;
    private boolean visible;

    public SpinnerOverlay() {
        this.image = GameHelper.loadRawPng(R.drawable.quan);
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        // Centred within GameHelper.screenWidth horizontally and within a 320 px height
        // vertically.
        this.x = (GameHelper.screenWidth - this.width) / 2;
        this.y = (320 - this.height) / 2;
        this.text = GameView.resources.getString(R.string.zhuangdan);
    }

    public final void release() {
        if (this.image != null) {
            this.image.recycle();
            this.image = null;
        }
        this.text = null;
    }

    public final void draw(Canvas canvas) {
        if (this.visible) {
            GraphicsUtil.setColor(0);
            // Anchor 3 sets both centring bits, placing the text centre at half the screen width
            // and at y 106.
            GraphicsUtil.drawText(canvas, this.text, GameHelper.screenWidth / 2, 106, 3);
            canvas.save();
            // Rotates about the image's centre point. The save and restore pair keeps the rotation
            // from affecting later draws.
            canvas.rotate((float) this.angle, (float) ((this.width / 2) + this.x), (float) ((this.height / 2) + this.y));
            GraphicsUtil.drawBitmap(canvas, this.image, this.x, this.y, 20);
            canvas.restore();
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        // Both showing and hiding start the next spin from 0 degrees.
        this.angle = 0;
    }

    public final void spin() {
        if (this.visible) {
            // Four degrees per call, so one full turn takes 90 calls.
            this.angle += 4;
        }
    }
}
