/*
 * Defines a fast light jeep with no defense that drives to a random point near stopLineY and stops
 * there. While stopped it fires an effect every 1.5 s, and about one shot in ten sets
 * attackPending. It has no damaged row: hit takes it straight to state 2, with an explosion and
 * sound, when health reaches zero. onFrame then plays that animation and removes it. Unlike the
 * tracked enemies, it keeps getHeight from Enemy.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Jeep enemy
 */
public final class Jeep extends Enemy {
    public Jeep(int x, int y) {
        type = TYPE_JEEP;
        setState(STATE_IDLE);
        int hpVal = 0;
        // No defense is set, so the defense is 0. On difficulty 1, stage 9 gives 4500 + 3 * 1500 = 9000
        // health.
        if (GameHelper.board.tier > 30) {
            points = 25;
            // Stage 40 gives 4000 + 10 * 150 = 5500 health.
            hpVal = 4000 + (GameHelper.board.tier - 30) * 150;
        } else if (SaveStore.difficulty == 0) {
            points = 25;
            // On difficulty 0, stage 6 gives 1500 + 2 * 250 = 2000 health.
            hpVal = 1500 + (GameHelper.board.tier / 3) * 250;
        } else if (SaveStore.difficulty == 1) {
            points = 40;
            hpVal = 4500 + (GameHelper.board.tier / 3) * 1500;
        } else if (SaveStore.difficulty == 2) {
            points = 40;
            hpVal = 22500 + (GameHelper.board.tier / 3) * 7500;
        }
        initMaxHealth(hpVal);
        score = 40;
        fullSizeY = 1300;
        targetX = x;
        this.x = x;
        targetY = y;
        this.y = y;
        initEndPoint();
        // At 3.0 it has the highest baseSpeed of these ground enemies.
        baseSpeed = 3.0f;
        computeSpeed();
    }

    @Override
    public final void onFrame() {
        super.onFrame();
        if (tick >= 4) {
            tick = 0;
            // State 2 is the dying state here: the jeep fades, then is removed. There is no
            // half-health row.
            if (getState() == Enemy.STATE_DEAD) {
                if (advanceAnim(true)) {
                    setState(Enemy.STATE_REMOVE);
                }
            } else {
                if (!paused) {
                    nextFrame();
                    targetY += verticalSpeed;
                    targetX += horizontalSpeed;
                    updateSpeed();
                    if (targetY > Stage.stopLineY - GameHelper.randomInt(50)) {
                        setWaiting(true);
                    }
                    updateScale();
                } else if (GameHelper.frameStartTime - lastActionTime >= 1500L) {
                    lastActionTime = GameHelper.frameStartTime;
                    // The shot starts 4 left of centre and 7 above the middle of the reported
                    // height.
                    spawnEffect((byte) 9, getWidth() / 2 - 4,
                            getHeight() / 2 - 7);
                    // attackPending is set when randomInt(100) returns 10 or less.
                    if (GameHelper.randomInt(100) <= 10) {
                        attackPending = true;
                    }
                }
            }
            updatePosition();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        drawSprite(canvas);
        drawHealthBar(canvas);
    }

    @Override
    public final boolean hit(byte damageType, int damage) {
        boolean allow = false;
        // Hits on a dying jeep return false.
        if (getState() != Enemy.STATE_DEAD) {
            int effectiveDamage = computeDamage(damage);
            if (effectiveDamage != -1) {
                health -= effectiveDamage;
                if (health <= 0) {
                    health = 0;
                    setState(Enemy.STATE_DEAD);
                    // The explosion is centred on the sprite, using half of getHeight.
                    spawnEffect((byte) 12, getWidth() / 2,
                            getHeight() / 2);
                    SoundManager.getInstance().playSound(R.raw.tankboom);
                }
            }
            // Every hit before dying returns true, even when computeDamage returns -1.
            allow = true;
        }
        return allow;
    }

    @Override
    public final void setEngaged(boolean val) {
    }
}
