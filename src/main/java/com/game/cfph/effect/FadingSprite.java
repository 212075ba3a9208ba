/*
 * Fades a crater graphic out in place. The constructor anchors it by a fixed offset and computes
 * the depth-scaled layout once. Each tick, update lowers the alpha, and draw passes that alpha to
 * GraphicsUtil.
 */
package com.game.cfph.effect;

import android.graphics.Canvas;

import com.game.cfph.res.SpriteCache;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GraphicsUtil;

/**
 * A crater effect that gradually fades out during playback.
 *
 * <p>The alpha decreases each tick, and the sprite reports itself finished
 * once fully transparent.
 */
public final class FadingSprite extends Sprite {

  private int alpha = 255;

  public FadingSprite(int x, int y) {
    type = 11;

    posX = x;
    posX -= 58;
    originX = posX;

    posY = y;
    posY -= 10;
    originY = posY;

    sheet = SpriteCache.getInstance().crater1;
    frames = SpriteCache.getInstance().craterFrames;

    initLayout();
  }

  @Override
  public boolean update() {
    boolean finished = false;

    // Starting at 255 and losing 2 per tick, alpha reaches -1 on the 128th update, which clamps it
    // to 0 and ends the effect.
    alpha -= 2;

    if (alpha <= 0) {
      alpha = 0;

      finished = true;
    }

    return finished;
  }

  @Override
  public void draw(Canvas canvas) {
    int offset = frame / frameDivisor * 8;

    GraphicsUtil.drawBitmapTransformed(canvas, sheet,
        drawX - Stage.cameraX + (frames[offset + 0]),
        drawY - Stage.cameraY + (frames[offset + 1]),

        frames[offset + 4],
        frames[offset + 5],
        frames[offset + 6],
        frames[offset + 7],

        drawWidth,
        drawHeight,

        0, 20, alpha);
  }
}
