/*
 * Static drawing helpers that all share one Paint, so a colour, text size, alignment or style set
 * through one call carries over to later calls. Bitmaps are placed with anchor bit flags; the
 * value 20 means top-left and takes a direct draw path. Digit strips are drawn by cutting square
 * cells from a horizontal strip at (character - '0') * cellWidth, so they assume decimal digit
 * text. clipCanvas saves and restores the canvas in pairs, with the full 480 by 320 rectangle
 * meaning restore.
 */
package com.game.cfph.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.game.cfph.GameView;

public final class GraphicsUtil {
    /**
     * Replaced with a configured paint by initPaint. Until then, draws use a default Paint.
     */
    private static Paint paint = new Paint();

    public static int measureText(String text, int fontSize) {
        // Uses its own Paint, so measuring does not change the shared paint's text size.
        Paint p = new Paint();
        p.setTextSize(fontSize);
        return (int) p.measureText(text);
    }

    // Anchor bits: 1 horizontal center, 2 vertical center, 8 right, 32 bottom.
    private static Rect makeRect(int x, int y, int width, int height, int anchor) {
        // Starts as a top-left box and then moves it by the anchor. For example, x 100, width 40
        // and bit 8 give left 60 and right 100, while bit 1 gives 80 to 120.
        Rect rect = new Rect(x, y, x + width, y + height);
        if ((anchor & 32) != 0) {
            rect.top = y - height;
            rect.bottom = y;
        } else if ((anchor & 2) != 0) {
            rect.top = y - (height / 2);
            rect.bottom = (height / 2) + y;
        }
        if ((anchor & 8) != 0) {
            rect.left = x - width;
            rect.right = x;
        } else if ((anchor & 1) != 0) {
            rect.left = x - (width / 2);
            rect.right = (width / 2) + x;
        }
        return rect;
    }

    public static void initPaint() {
        paint = new Paint();
        paint.setColor(-65536);
        paint.setAntiAlias(true);
        paint.setTextSize(16.0f);
    }

    public static void setColor(int rgb) {
        // Splits a 0xRRGGBB value into its channels. Color.rgb sets alpha to full, so any alpha in
        // the input is dropped.
        paint.setColor(Color.rgb((16711680 & rgb) >> 16, (65280 & rgb) >> 8, rgb & 255));
    }

    public static void drawCoins(Canvas g, int value, int x) {
        drawBitmap(g, GameHelper.coinIcon, x - 22, 13, 20);
        drawNumber(g, value, x, 15);
    }

    public static void drawNumber(Canvas g, int value, int x, int y) {
        drawDigitString(g, GameHelper.digitImage, String.valueOf(value), x, y, GameHelper.digitImage.getWidth() / 10);
    }

    // A full-screen rectangle restores the previous clip instead of setting a new one.
    public static void clipCanvas(Canvas canvas, int left, int top, int w, int h) {
        if (left == 0 && top == 0 && w == 480 && h == 320) {
            // Pops the save made by an earlier clipCanvas call with a smaller rectangle, so calls
            // must come in pairs.
            canvas.restore();
            return;
        }
        canvas.save();
        canvas.clipRect(left, top, left + w, top + h);
    }

    public static void drawColoredRect(Canvas g, int alpha, int rgb, int x, int y, int w, int h) {
        int prevColor = paint.getColor();
        paint.setARGB(alpha, (16711680 & rgb) >> 16, (65280 & rgb) >> 8, rgb & 255);
        // Subtracts the view offset from x, so callers pass screen-space coordinates.
        fillRect(g, x - GameView.instance.offsetX, y, w, h);
        // Puts the earlier RGB back at full alpha. A translucent colour set earlier therefore
        // comes back opaque.
        setColor(prevColor);
    }

    public static void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int anchor) {
        if (bitmap != null) {
            // Anchor 20 skips the rectangle mapping and draws at natural size from the top-left
            // corner.
            if (anchor == 20) {
                canvas.drawBitmap(bitmap, (float) x, (float) y, paint);
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), makeRect(x, y, width, height, anchor), paint);
        }
    }

    // Digits are drawn right to left; cell 10 of the strip separates groups of three.
    public static void drawDigits(Canvas canvas, Bitmap bitmap, int value, int baseX, int y, int digitSize, int spacing) {
        String str = String.valueOf(value);
        byte len = (byte) str.length();
        byte group = 0;
        // Starts at the rightmost cell, counting one separator per full group of three. For 12345,
        // len 5 gives (1 - 1 + 5) = 5 cells of spacing: five digits and one separator fill
        // positions 0 to 5.
        int posX = baseX + (((len - 1) / 3 - 1 + len) * spacing);
        byte i = (byte) (len - 1);
        while (i >= 0) {
            drawBitmapRegion(canvas, bitmap, posX, y, (str.charAt(i) - 48) * digitSize, 0, digitSize, digitSize, 20, -1);
            posX -= spacing;
            group++;
            // No separator is placed before the leading digit. For 123, i is 0 when group reaches
            // 3, so none is drawn.
            if (group == 3 && i != 0) {
                drawBitmapRegion(canvas, bitmap, posX, y, digitSize * 10, 0, digitSize, digitSize, 20, -1);
                posX -= spacing;
                group = 0;
            }
            i--;
        }
    }

    public static void drawBitmapRegion(Canvas canvas, Bitmap bitmap, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, int alpha) {
        drawBitmapAlpha(canvas, bitmap, x, y, srcX, srcY, srcW, srcH, srcW, srcH, anchor, alpha);
    }

    public static void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int srcX, int srcY, int srcW, int srcH, int destW, int destH, int anchor, int alpha) {
        Paint blend = paint;
        // Only alpha from 0 to 240 gets its own paint. -1, or anything above 240, draws through
        // the shared paint's opacity.
        if (alpha >= 0 && alpha <= 240) {
            blend = new Paint();
            blend.setAlpha(alpha);
        }
        if (anchor == 20) {
            // The destination box is sized by destW and destH, so a source region can be drawn
            // scaled.
            canvas.drawBitmap(bitmap, new Rect(srcX, srcY, srcX + srcW, srcY + srcH), new Rect(x, y, x + destW, y + destH), blend);
        } else {
            canvas.drawBitmap(bitmap, new Rect(srcX, srcY, srcX + srcW, srcY + srcH), makeRect(x, y, destW, destH, anchor), blend);
        }
    }

    // Flip bits: 1 mirror and rotate 180, 2 rotate 90, 4 rotate 180, 8 rotate 270, 16 mirror.
    public static void drawBitmapTransformed(Canvas canvas, Bitmap bitmap, int x, int y, int srcX, int srcY, int srcW, int srcH, int destW, int destH, int flip, int anchor, int alpha) {
        // With no flip bits, the anchor argument is ignored and the image is drawn top-left.
        if (flip == 0) {
            drawBitmapAlpha(canvas, bitmap, x, y, srcX, srcY, srcW, srcH, destW, destH, 20, alpha);
            return;
        }
        canvas.save();
        int drawX = x;
        int drawY = y;
        // Only the first set bit in this chain is applied. Each branch rotates the canvas about
        // the origin, then maps x and y into the rotated space using the fixed 480 by 320 screen
        // size.
        if ((1 & flip) != 0) {
            canvas.rotate(180.0f);
            canvas.translate(-480.0f, -320.0f);
            drawX = 480 - drawX;
            drawY = 320 - drawY;
            canvas.scale(-1.0f, 1.0f, (float) drawX, (float) drawY);
            drawY -= srcH;
        } else if ((2 & flip) != 0) {
            canvas.rotate(90.0f);
            canvas.translate(0.0f, -480.0f);
            drawX = 480 - drawX;
            int swap = drawY;
            drawY = drawX - srcH;
            drawX = swap;
        } else if ((4 & flip) != 0) {
            canvas.rotate(180.0f);
            canvas.translate(-480.0f, -320.0f);
            drawX = 480 - drawX;
            drawY = 320 - drawY;
            drawX -= srcW;
            // 36 includes the bottom bit (32), so makeRect places the image above drawY.
            anchor = 36;
        } else if ((8 & flip) != 0) {
            canvas.rotate(270.0f);
            canvas.translate(-320.0f, 0.0f);
            drawY = 320 - drawY;
            drawY -= srcW;
            int swap2 = drawX;
            drawX = drawY;
            drawY = swap2;
        } else if ((16 & flip) != 0) {
            canvas.scale(-1.0f, 1.0f, (float) drawX, (float) drawY);
            drawX -= srcW;
        }
        drawBitmapAlpha(canvas, bitmap, drawX, drawY, srcX, srcY, srcW, srcH, destW, destH, anchor, alpha);
        canvas.restore();
    }

    private static void drawDigitString(Canvas canvas, Bitmap bitmap, String text, int x, int y, int digitSize) {
        int length = text.length();
        int posX = x;
        for (int i = 0; i < length; i++) {
            drawBitmapRegion(canvas, bitmap, posX, y, (text.charAt(i) - 48) * digitSize, 0, digitSize, digitSize, 20, -1);
            posX += digitSize;
        }
    }

    public static void drawText(Canvas canvas, String str, int x, int y, int anchor) {
        if ((16 & anchor) != 0) {
            // Bit 16 means a top anchor. canvas.drawText takes a baseline y, so the text size is
            // added to move the top to y.
            y = (int) (((float) y) + paint.getTextSize());
        } else if ((2 & anchor) != 0) {
            y = (int) (((float) y) + (paint.getTextSize() / 2.0f));
        }
        // With none of bits 16, 8 or 1 set, the alignment from the previous drawText call stays in
        // effect.
        if ((16 & anchor) != 0) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((8 & anchor) != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else if ((1 & anchor) != 0) {
            paint.setTextAlign(Paint.Align.CENTER);
        }
        canvas.drawText(str, (float) x, (float) y, paint);
    }

    public static void setTextSize(int textSize) {
        paint.setTextSize((float) textSize);
    }

    public static void drawNumberLarge(Canvas g, int value, int x, int y) {
        drawDigitString(g, GameHelper.largeDigitImage, String.valueOf(value), x, y, GameHelper.largeDigitImage.getWidth() / 10);
    }

    public static void fillRect(Canvas canvas, int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect((float) x, (float) y, (float) (x + w), (float) (y + h), paint);
        // Leaves the shared paint in STROKE style after every fill.
        paint.setStyle(Paint.Style.STROKE);
    }

    // The strip has eleven cells; the last one is the decimal point.
    public static void drawDecimal(Canvas g, Bitmap bitmap, int value, int x, int y) {
        String str = String.valueOf(value);
        // One cell width is a eleventh of the strip.
        int digitSize = bitmap.getWidth() / 11;
        int posX = x;
        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            int index;
            if (String.valueOf(str.charAt(i)).equals(".")) {
                index = 10;
            } else {
                index = str.charAt(i) - 48;
            }
            drawBitmapRegion(g, bitmap, posX, y, index * digitSize, 0, digitSize, digitSize, 20, -1);
            // Each glyph advances 6 px less than its cell width, so neighbouring cells overlap.
            posX += digitSize - 6;
        }
    }

    // Right-aligned at x, padded with leading zeros up to paddedLen digits.
    public static void drawPaddedNumber(Canvas g, int value, int paddedLen, int x, int y) {
        String str = String.valueOf(value);
        int digitSize = GameHelper.digitImage.getWidth() / 10;
        // Starts paddedLen cells left of x. With cell 10, paddedLen 4, x 100 and value 7, zeros go
        // at 60, 70 and 80, and the 7 goes at 90. A value longer than paddedLen runs to the right
        // past x.
        int posX = x - (digitSize * paddedLen);
        int strLen = str.length();
        int padding = paddedLen - strLen;
        if (padding > 0) {
            for (byte i = 0; i < padding; i++) {
                // Source x of 0 is the first cell of the strip, the '0' glyph.
                drawBitmapRegion(g, GameHelper.digitImage, posX, y, 0, 0, digitSize, digitSize, 20, -1);
                posX += digitSize;
            }
        }
        for (int j = 0; j < strLen; j++) {
            drawBitmapRegion(g, GameHelper.digitImage, posX, y, (str.charAt(j) - 48) * digitSize, 0, digitSize, digitSize, 20, -1);
            posX += digitSize;
        }
    }
}
