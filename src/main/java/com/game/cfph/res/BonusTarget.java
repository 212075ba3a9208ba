/*
 * A clickable target that also shows a price: draw() paints the inherited sprite image and then,
 * until hideCost() is called, the cost as digits beside it. draw() uses cost and digitImage as
 * last set.
 */
package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.storage.GraphicsUtil;

public final class BonusTarget extends TargetSprite {
    private int cost;
    private Bitmap digitImage;
    private boolean costHidden;

    public BonusTarget(String name, Bitmap activeImage, Bitmap normalImage, int x, int y) {
        super(name, activeImage, normalImage, x, y);
    }

    public final void setCost(int cost) {
        this.cost = cost;
        // Zero or negative costs become 1, so a set cost is at least 1.
        if (this.cost <= 0) {
            this.cost = 1;
        }

    }

    public final void setDigitImage(Bitmap digitImage) {
        this.digitImage = digitImage;
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (!this.costHidden) {
            // The number is drawn 50 right and 10 down from the sprite, with digitImage as the digit
            // source.
            GraphicsUtil.drawDigits(canvas, this.digitImage, this.cost, this.x + 50, this.y + 10, 16, 8);
        }

    }

    public final void hideCost() {
        this.costHidden = true;
    }
}
