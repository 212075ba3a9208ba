/*
 * Draws a touchable on-screen image with three states: 0 draws normalImage, 1 draws activeImage,
 * and any other value draws hitImage. checkHover() tests GameHelper.touchX/touchY against the box
 * and switches between states 0 and 1. tryHit() tests GameHelper.releaseX/releaseY, drops the
 * state back to 0, and returns the name on a hit, playing the beat sound unless disableSound() was
 * called. In state 2, or after disable(), neither method reacts. The box size always comes from
 * normalImage.
 */
package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

public class TargetSprite {
    private static final int BEAT_SOUND = R.raw.beatsound;
    private Bitmap activeImage;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Bitmap normalImage;
    private Bitmap hitImage;
    private byte state;
    private boolean enabled = true;
    private boolean soundEnabled = true;
    private String name;
    /**
     * Shifts the touch box left by this many pixels without moving the drawing; only the
     * six-argument constructor sets it.
     */
    private int offsetX;

    public TargetSprite(String name, Bitmap activeImage, Bitmap normalImage, int x, int y) {
        this.name = name;
        this.activeImage = activeImage;
        this.normalImage = normalImage;
        this.x = x;
        this.y = y;
        this.measureSize();
    }

    public TargetSprite(String name, int normalResId, int activeResId, int x, int y) {
        this.name = name;
        this.normalImage = GameHelper.loadRawPng(normalResId);
        // An activeResId of -1 leaves activeImage null.
        if (activeResId != -1) {
            this.activeImage = GameHelper.loadRawPng(activeResId);
        }
        this.x = x;
        this.y = y;
        this.measureSize();
    }

    public TargetSprite(String name, int normalResId, int activeResId, int x, int y, int offsetX) {
        this.name = name;
        this.normalImage = GameHelper.loadRawPng(normalResId);
        if (activeResId != -1) {
            this.activeImage = GameHelper.loadRawPng(activeResId);
        }
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.measureSize();
    }

    /**
     * Needs normalImage to be set, so every constructor calls it last.
     */
    private void measureSize() {
        this.width = this.normalImage.getWidth();
        this.height = this.normalImage.getHeight();
    }

    /**
     * Only clears references; unlike SegmentBar.release(), it does not recycle the bitmaps.
     * getName() returns an empty string afterwards.
     */
    public final void release() {
        if (this.normalImage != null) {
            this.normalImage = null;
        }

        if (this.activeImage != null) {
            this.activeImage = null;
        }

        if (this.hitImage != null) {
            this.hitImage = null;
        }

        this.name = null;
    }

    public void draw(Canvas canvas) {
        if (this.state == 0) {
            GraphicsUtil.drawBitmap(canvas, this.normalImage, this.x, this.y, 20);
        } else if (this.state == 1) {
            GraphicsUtil.drawBitmap(canvas, this.activeImage, this.x, this.y, 20);
        } else {
            GraphicsUtil.drawBitmap(canvas, this.hitImage, this.x, this.y, 20);
        }

    }

    public final String getName() {
        return this.name == null ? "" : this.name;
    }

    public final void disable() {
        this.enabled = false;
    }

    public final void resetState() {
        // Leaves state 2 untouched; only the hover highlight is cleared.
        if (this.state == 1) {
            this.state = 0;
        }

    }

    public final void disableSound() {
        this.soundEnabled = false;
    }

    public final boolean checkHover() {
        if (this.state != 2 && this.enabled) {
            // The box starts at x - offsetX, so offsetX 10 with x 100 puts its left edge at 90.
            if (GameHelper.isTouchingOffsetRect(this.x - this.offsetX, this.y, this.width, this.height, GameHelper.touchX, GameHelper.touchY)) {
                this.state = 1;
                return true;
            } else {
                this.state = 0;
                return false;
            }
        } else {
            return false;
        }
    }

    public final String tryHit() {
        if (this.state != 2 && this.enabled) {
            // The state goes back to 0 on every release, hit or miss.
            this.state = 0;
            if (GameHelper.isTouchingOffsetRect(this.x - this.offsetX, this.y, this.width, this.height, GameHelper.releaseX, GameHelper.releaseY)) {
                if (this.soundEnabled) {
                    SoundManager.getInstance().playSound(BEAT_SOUND);
                }

                return this.name;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
