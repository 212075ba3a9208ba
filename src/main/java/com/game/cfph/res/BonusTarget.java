package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.storage.GraphicsUtil;

public final class BonusTarget extends TargetSprite {
    private int bonusValue;
    private Bitmap icon;
    private boolean iconHidden;

    public BonusTarget(String name, Bitmap activeImage, Bitmap normalImage, int x, int y) {
        super(name, activeImage, normalImage, x, y);
    }

    public final void setBonusValue(int bonusValue) {
        this.bonusValue = bonusValue;
        // Values below 1 are raised to 1, so the number shown is always at least 1.
        if (this.bonusValue <= 0) {
            this.bonusValue = 1;
        }

    }

    public final void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (!this.iconHidden) {
            // The number is drawn 50 right and 10 down from the sprite, with icon as the digit
            // source.
            GraphicsUtil.drawDigits(canvas, this.icon, this.bonusValue, this.x + 50, this.y + 10, 16, 8);
        }

    }

    public final void hideIcon() {
        this.iconHidden = true;
    }
}
