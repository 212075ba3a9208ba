/*
 * Plays a one-cycle effect whose type picks the sheet, frame table and anchor offset in the
 * constructor. Each update steps the frame until the table's last record, recomputing the
 * depth-scaled layout after every step, and then reports completion. Draw renders most types at
 * that layout, while the grand cannon skips it and draws full size inside a canvas scaled to 0.4.
 */
package com.game.cfph.effect;

import android.graphics.Canvas;

import com.game.cfph.res.SpriteCache;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;

/**
 * A single-shot visual effect that appears at a position and plays through
 * one cycle of animation frames.
 *
 * <p>Supports flash, smoke, dust, bomb explosion, water splash, and grand
 * cannon drop effects. Each variant loads the correct sprite sheet and
 * applies a position offset so the effect is centred on the spawn point.
 */
public final class TypedSprite extends Sprite {

  public TypedSprite(byte effectType, int x, int y) {
    type = effectType;

    posX = x;
    originX = x;

    posY = y;
    originY = y;

    switch (effectType) {
      case 4:
        posX -= 12;
        posY -= 23;

        // The frame is picked before initLayout at the end of the constructor, so the layout is
        // computed from the chosen frame record.
        frame = (byte) GameHelper.randomInt(4);

        sheet = SpriteCache.getInstance().gunEffect;
        frames = SpriteCache.getInstance().flashFrames;
        break;

      case 0:
        posX -= 29;
        posY -= 60;

        sheet = SpriteCache.getInstance().gunEffect;
        frames = SpriteCache.getInstance().gunEffectFrames;
        break;

      case 1:
        posX -= 19;
        posY -= 50;

        sheet = SpriteCache.getInstance().gunEffect;
        frames = SpriteCache.getInstance().smokeFrames;
        break;

      case 9:
        posX -= 5;
        posY -= 8;

        sheet = SpriteCache.getInstance().gunEffect;
        frames = SpriteCache.getInstance().dustFrames;
        break;

      // Both -6 and 6 use the bomb sheet, but updateLayout triples the drawn size only for type 6.
      case -6:
      case 6:
        posX -= 51;
        posY -= 102;

        sheet = SpriteCache.getInstance().bomb;
        frames = SpriteCache.getInstance().bombFrames;
        break;

      case 14:
        posX -= 28;
        posY -= 32;

        sheet = SpriteCache.getInstance().gunBomb;
        frames = SpriteCache.getInstance().gunBombFrames;
        break;

      case 3:
        posX -= 62;
        posY -= 64;

        // With divisor 3, each frame record is held for three ticks, because update and draw index
        // by frame / frameDivisor.
        frameDivisor = 3;

        sheet = SpriteCache.getInstance().bombWater;
        frames = SpriteCache.getInstance().bombWaterFrames;
        break;

      case TYPE_CANON_GRAND:
        posX -= 123;

        // The drop offset grows in three bands as posY nears Stage.stopLineY; 226 matches
        // CANON_GRAND_HEIGHT.
        if (posY < Stage.stopLineY - 300) {
          posY -= 170;
        } else if (posY < Stage.stopLineY - 200) {
          posY -= 190;
        } else {
          posY -= 226;
        }

        sheet = SpriteCache.getInstance().canonGrand;
        frames = SpriteCache.getInstance().canonGrandFrames;
        break;

      case 12:
        posX -= 60;
        posY -= 64;

        sheet = SpriteCache.getInstance().cannonBomb;
        frames = SpriteCache.getInstance().cannonBombFrames;
        break;
    }

    initLayout();
  }

  @Override
  public boolean update() {
    boolean finished = false;
    // Frame tables hold 8 shorts per frame, so a 40-entry table has records 0 to 4.
    int lastFrame = frames.length / 8 - 1;

    // Type 4 shows a single random frame and finishes at once
    if (type != 4 && (frame / frameDivisor) < lastFrame) {
      // Example with frameDivisor 3 and lastFrame 4: frame climbs to 12, where 12 / 3 = 4 stops
      // the climb, and the next update reports finished.
      frame++;

      updateLayout();
    } else {
      finished = true;
    }

    return finished;
  }

  @Override
  public void draw(Canvas canvas) {
    int offset = frame / frameDivisor * 8;

    if (type == TYPE_CANON_GRAND) {
      int canvasX = posX - Stage.cameraX;
      int canvasY = posY - Stage.cameraY;

      canvas.save();
      // Scaling about this pivot, 128 right of and 226 below the drawing origin, keeps that point
      // fixed while the image shrinks.
      canvas.scale(CANON_SCALE, CANON_SCALE,
          canvasX + CANON_GRAND_HALF_WIDTH,
          canvasY + CANON_GRAND_HEIGHT);

      // Drawn at the frame's own width and height rather than drawWidth and drawHeight, so the
      // depth scale from initLayout does not apply here.
      GraphicsUtil.drawBitmapTransformed(canvas, sheet,
          canvasX - (frames[offset + 0]),
          canvasY - (frames[offset + 1]),

          frames[offset + 4],
          frames[offset + 5],
          frames[offset + 6],
          frames[offset + 7],

          frames[offset + 6],
          frames[offset + 7],

          0, 20, -1);

      canvas.restore();
    } else {
      // drawX and drawY already subtract the frame's anchor offsets, so only the camera is removed
      // here.
      GraphicsUtil.drawBitmapTransformed(canvas, sheet,
          drawX - Stage.cameraX,
          drawY - Stage.cameraY,

          frames[offset + 4],
          frames[offset + 5],
          frames[offset + 6],
          frames[offset + 7],

          drawWidth,
          drawHeight,

          0, 20, -1);
    }
  }

  static final float CANON_SCALE          = 0.4f;

  static final int CANON_GRAND_HEIGHT      = 226;
  static final int CANON_GRAND_HALF_WIDTH  = 128;
}
