package com.game.cfph.effect;

import android.graphics.Canvas;

import com.game.cfph.res.SpriteCache;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GraphicsUtil;

/**
 * A shell sprite that rises from its spawn point, then sinks back to a
 * fixed height.
 *
 * <p>Its draw flag switches once the highest point is reached, and the
 * sprite reports itself finished once it has sunk back.
 */
public final class BobbingSprite extends Sprite {

  private boolean movingUp = true;
  private int offsetY;
  private byte flip = 0;

  public BobbingSprite(int x, int y) {
    type = 5;

    posX = x;
    posX -= 32;
    originX = x;

    posY = y;
    posY -= 64;
    originY = y;

    sheet = SpriteCache.getInstance().shell2Up;
    frames = SpriteCache.getInstance().shellFrames;

    initLayout();
  }

  @Override
  public boolean update() {
    boolean finished = true;

    // Rises 20 per tick for 10 ticks to -200, then sets flip.
    if (movingUp) {
      offsetY -= BOB_STEP;

      if (offsetY <= -200) {
        movingUp = false;
        flip = 1;
      }

      finished = false;
    } else {
      // Sinks 4 steps to -120. The tick that finds -120 reports finished, for 15 ticks in all.
      if (offsetY >= -120) {
        offsetY = -120;
      } else {
        offsetY += BOB_STEP;

        finished = false;
      }
    }

    return finished;
  }

  @Override
  public void draw(Canvas canvas) {
    int offset = frame / frameDivisor * 8;

    GraphicsUtil.drawBitmapTransformed(canvas, sheet,
        drawX - Stage.cameraX + (frames[offset + 0]),
        drawY - Stage.cameraY + offsetY + (frames[offset + 1]),

        frames[offset + 4],
        frames[offset + 5],
        frames[offset + 6],
        frames[offset + 7],

        drawWidth,
        drawHeight,

        flip, 20, -1);
  }

  static final int BOB_STEP = 20;
}
