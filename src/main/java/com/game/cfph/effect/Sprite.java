package com.game.cfph.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Abstract base class for all animated visual effects rendered on the
 * battlefield (projectiles, explosions, craters, etc.).
 */
public abstract class Sprite {

  public byte type;

  /** Number of animation ticks before the next frame advances. */
  protected byte frameDivisor = 1;

  /** Reference screen height used to compute depth-based scaling. */
  int referenceHeight = 820;

  Bitmap sheet;
  short[] frames;
  byte frame;

  protected int posX;
  protected int posY;
  protected int originX;
  protected int originY;

  protected int width;
  protected int height;

  protected int scale;

  public int drawY;
  public int drawWidth;
  public int drawHeight;
  public int drawX;

  /**
   * Advances this sprite's animation by one tick.
   *
   * @return {@code true} when the animation has finished.
   */
  public abstract boolean update();

  /** Renders this sprite to the given canvas. */
  public abstract void draw(Canvas canvas);

  /** Computes the depth scale from the vertical position, then the draw layout. */
  public final void initLayout() {
    // For example, posY 410 gives scale 50. frames must be set before this call.
    scale = posY * 100 / referenceHeight;

    updateLayout();
  }

  /** Recomputes scaled draw dimensions and position from the current frame. */
  public final void updateLayout() {
    // Each frame shows for frameDivisor ticks, and frames are groups of 8 shorts.
    int offset = frame / frameDivisor * 8;

    width = frames[offset + 6];
    height = frames[offset + 7];

    drawWidth = width * scale / 100;
    drawHeight = height * scale / 100;

    // Only type 6, not -6, is tripled.
    if (type == 6) {
      drawWidth *= 3;
      drawHeight *= 3;
    }

    // Centres the scaled image horizontally and keeps its bottom edge fixed.
    drawX = posX - frames[offset + 0]
        + (width - drawWidth) / 2;

    drawY = posY - frames[offset + 1]
        + (height - drawHeight);
  }

  static final byte TYPE_CANON_GRAND = 10;
}
