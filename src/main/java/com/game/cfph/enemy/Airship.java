/*
 * Defines a bomber enemy that drifts left on every frame. Once it passes a random x near 850, it
 * drops up to six entities of kind 50, and it is removed if it reaches x 200. hit drives its
 * states: half health moves it to state 2, and a kill moves it to state 3 and sets burning. In
 * state 3, onFrame makes it fall and, at y 350, sets sunk and plays a water splash before removal.
 * The flags and frame counters here are written by onFrame and hit and read by draw, which shows
 * either the burning airship or the splash alone.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;

import com.game.cfph.res.SpriteCache;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;

/**
 * Airship - 轰炸角色 飞过dropX后每隔2秒投放一次, 最多6次. 被击落后下坠
 */
public final class Airship extends Enemy {
    /**
     * hit sets burning on a kill, and onFrame sets sunk once the fall reaches 350. From then on
     * draw shows only the splash.
     */
    private boolean burning, sunk;
    /**
     * burnFrame indexes 8-entry records in airSmokeFrames. sinkFrame counts frames and is divided
     * by 3 to index bombWaterFrames. dropsLeft counts down from 6.
     */
    private byte burnFrame, dropsLeft, sinkFrame;
    private short dropX;
    /**
     * These are world coordinates. draw subtracts the camera offset from them.
     */
    private int burnX, burnY, sinkX, sinkY;

    public Airship(int x, int y) {
        type = TYPE_AIRSHIP;
        setState(STATE_IDLE);
        dropsLeft = 6;
        this.x = x;
        targetX = x;
        // The sprite sits 203 above the spawn y. Because fullSizeY equals targetY, updateScale gives
        // 100 percent scale.
        targetY = y - 203;
        this.y = targetY;
        fullSizeY = (short) this.targetY;
        // At 0.7 per frame, drifting from a drop line of 825 to the removal line at 200 takes
        // about 893 frames.
        speed = 0.7f;
        int hpVal = 0;
        // Stage 35 gives 14000 health, and stage 10 on difficulty 0 gives 4000 + 3 * 800 = 6400. No
        // defense is set, so any positive damage gets through.
        if (GameHelper.board.tier > 30) {
            points = 80;
            hpVal = 12000 + (GameHelper.board.tier - 30) * 400;
        } else if (SaveStore.difficulty == 0) {
            points = 80;
            hpVal = 4000 + (GameHelper.board.tier / 3) * 800;
        } else if (SaveStore.difficulty == 1) {
            points = 120;
            hpVal = 12000 + (GameHelper.board.tier / 3) * 2400;
        } else if (SaveStore.difficulty == 2) {
            points = 200;
            hpVal = 60000 + (GameHelper.board.tier / 3) * 12000;
        }
        initMaxHealth(hpVal);
        // This is compared with targetX, so it is the x where dropping begins, up to 50 left of
        // 850.
        dropX = (short) (850 - GameHelper.randomInt(50));
        score = 60;
    }

    @Override
    public final void onFrame() {
        // Moves on every frame, not every fourth frame like the ground enemies.
        super.onFrame();
        // Only hit sets state 3, so this branch is the normal flight in both the healthy and the
        // damaged state.
        if (getState() != 3) {
            targetX -= speed;
            // Reaching 200 removes the airship even if drops are left.
            if (targetX <= 200) {
                setState(Enemy.STATE_REMOVE);
            } else if ((dropsLeft > 0) && (targetX <= dropX)) {
                // One drop every 2000 ms while dropsLeft lasts, six drops in all.
                if (GameHelper.frameStartTime - lastActionTime >= 2000L) {
                    lastActionTime = GameHelper.frameStartTime;
                    dropsLeft--;
                    // The bomb starts at the horizontal centre and three quarters down the sprite.
                    // The integer division means a height of 90 gives 22 * 3 = 66.
                    BattleScene.getInstance().addEntity((byte) 50, getX() + getWidth() / 2,
                            getY() + getHeight() / 4 * 3);
                }
            }
        } else {
            if (!sunk) {
                advanceAnim(false);
                targetX -= speed;
                // Falls four times faster than it drifts left, 2.8 per frame at speed 0.7.
                targetY += 4 * speed;
                // Only targetY is tested, so the fall always ends at the same height whatever the
                // altitude it started from.
                if (targetY >= 350.0F) {
                    sunk = true;
                    // Places the 128 px splash centred under the airship, aligned to its bottom.
                    sinkX = getX() + (getWidth() - 128) / 2;
                    sinkY = getY() + getHeight() - 128;
                }
            }
        }
        // This runs in every state, so the falling target also moves the drawn position.
        updatePosition();
        if (burning) {
            burnFrame++;
            // The smoke keeps looping until the airship sinks.
            if (burnFrame >= SpriteCache.getInstance().airSmokeFrames.length / 8) {
                burnFrame = 0;
            }
            burnX = (int) x - SpriteCache.getInstance().airSmokeFrames[burnFrame * 8];
            burnY = (int) y + getHeight() - SpriteCache.getInstance().airSmokeFrames[burnFrame * 8 + 1]
                    - SpriteCache.getInstance().airSmokeFrames[burnFrame * 8 + 7];
        }
        if (sunk) {
            sinkFrame++;
            // Each splash frame is shown for 3 frames, and the airship is removed after the last one.
            if (sinkFrame / 3 >= SpriteCache.getInstance().bombWaterFrames.length / 8) {
                setState(Enemy.STATE_REMOVE);
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (sunk) {
            canvas.save();
            // Shrinks the splash to 80 percent about its bottom centre.
            canvas.scale(0.8f, 0.8f, sinkX - Stage.cameraX + 64, sinkY - Stage.cameraY + 128);
            GraphicsUtil.drawBitmapRegion(canvas, SpriteCache.getInstance().bombWater, sinkX - Stage.cameraX, sinkY - Stage.cameraY,
                    SpriteCache.getInstance().bombWaterFrames[(sinkFrame / 3) * 8 + 4],
                    SpriteCache.getInstance().bombWaterFrames[(sinkFrame / 3) * 8 + 5],
                    SpriteCache.getInstance().bombWaterFrames[(sinkFrame / 3) * 8 + 6],
                    SpriteCache.getInstance().bombWaterFrames[(sinkFrame / 3) * 8 + 7],
                    20, -1);
            canvas.restore();
        } else {
            drawSprite(canvas);
            drawHealthBar(canvas);
            if (burning) {
                GraphicsUtil.drawBitmapRegion(canvas, SpriteCache.getInstance().airSmoke, burnX - Stage.cameraX, burnY - Stage.cameraY,
                        SpriteCache.getInstance().airSmokeFrames[burnFrame * 8 + 4],
                        SpriteCache.getInstance().airSmokeFrames[burnFrame * 8 + 5],
                        SpriteCache.getInstance().airSmokeFrames[burnFrame * 8 + 6],
                        SpriteCache.getInstance().airSmokeFrames[burnFrame * 8 + 7],
                        20, -1);
            }
        }

    }

    @Override
    public final boolean hit(byte damageType, int damage) {
        // Every hit before the fall returns true, even when computeDamage returns -1 and no health
        // is lost.
        boolean allow = false;
        // Hits on a falling airship (state 3) return false.
        if (getState() != 3) {
            int effectiveDamage = computeDamage(damage);
            if (effectiveDamage != -1) {
                health -= effectiveDamage;
                if (health <= 0) {
                    health = 0;
                    setState((byte) 3);
                    burning = true;
                } else if ((health <= fullHealth / 2) && (getState() != 2)) {
                    setState((byte) 2);
                }
            }
            allow = true;
        }
        return allow;
    }

    @Override
    public final void setEngaged(boolean val) {}
}
