/*
 * Moves one sprite from its start point to a screen position chosen by kind, in two phases driven
 * by update. Kinds 4 and 5 grow while they wait, then shrink as they glide, and are done once
 * shrunk back. All other kinds blink while they wait, then ease toward their target and are done
 * when they reach it. Targets are screen coordinates that get Stage.cameraX and cameraY added each
 * step, so the sprite homes on the same screen spot while the camera moves; draw subtracts the
 * camera again.
 */
package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;

public final class Projectile {
    private short velocityY;
    private short velocityX;
    private Bitmap image;
    private byte frame;
    private int x;
    private int y;
    public byte kind;
    /**
     * 0 while waiting in place, 1 while moving.
     */
    private byte state = 0;
    /**
     * Kinds 4 and 5 add this to the 104x108 image size; -80 gives the smallest size, 24x28.
     */
    private int lift;
    private int targetX;
    private int targetY;

    public Projectile(byte kind, Bitmap image, int startX, int startY) {
        this.kind = kind;
        this.image = image;
        x = startX;
        y = startY;
        switch (this.kind) {
            case 0:
                targetX = GameHelper.screenWidth - 30;
                targetY = 90;
                break;
            case 1:
                targetX = 40;
                targetY = 80;
                break;
            case 4:
                lift = -80;
                targetX = 200;
                targetY = 245;
                break;
            case 5:
                lift = -80;
                targetX = 0;
                targetY = 120;
                break;
            default:
                targetX = 110;
                targetY = 245;
        }
    }

    public final void draw(Canvas g) {
        if (kind != 4 && kind != 5) {
            // Blinks in steps of four frames: frames 0-3 are drawn, 4-7 hidden, 8-11 drawn, and so
            // on.
            if (frame / 4 % 2 == 0) {
                GraphicsUtil.drawBitmap(g, image,
                        x - Stage.cameraX, y - Stage.cameraY, 20);
            }
        } else {
            GraphicsUtil.drawBitmapTransformed(g, image,
                    x - (lift + 104) / 2 - Stage.cameraX,
                    y - (lift + 108) / 2 - Stage.cameraY,
                    0, 0, 104, 108, lift + 104, lift + 108, 0, 20, -1);
        }
    }

    public final void releaseImage() {
        image = null;
    }

    public final boolean update() {
        if (kind != 4 && kind != 5) {
            if (state == 0) {
                frame++;
                if (frame > 20) {
                    frame = 0;
                    state = 1;
                }
            } else {
                // Each step covers a third of the remaining distance. For example, target 300, x 0
                // and camera 0 give x 100, then 166, then 210.
                velocityX = (short) ((targetX + Stage.cameraX - x) / 3);
                velocityY = (short) ((targetY + Stage.cameraY - y) / 3);
                x += velocityX;
                y += velocityY;
                if (GameHelper.rectsOverlap(x, y, 20, 20,
                        targetX + Stage.cameraX - 20, targetY + Stage.cameraY - 20, 40, 40)) {
                    return true;
                }
            }
        } else if (state == 0) {
            frame++;
            // lift rises by 5 from -80 and stops at 0 after 16 frames, so the image is full size
            // before frame passes 25.
            if (lift != 0) lift += 5;
            if (frame > 25) {
                frame = 0;
                state = 1;
            }
        } else {
            // lift drops by 5 per step, so after 16 steps it is back at -80 and the flight ends,
            // whether or not the target has been reached.
            lift -= 5;
            velocityX = (short) ((targetX + Stage.cameraX - x - lift) / 5);
            velocityY = (short) ((targetY + Stage.cameraY - y - lift) / 5);
            x += velocityX;
            y += velocityY;
            if (lift <= -80) {
                return true;
            }
        }
        return false;
    }
}
