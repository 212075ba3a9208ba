/*
 * Drop-ship enemy that cannot be damaged. It descends and grows until its middle passes
 * Stage.anchorY, then adds units to BattleScene below itself, one every 1500 ms at the end of each
 * drop animation. Difficulty and board tier set how many kind-1, kind-30 and kind-20 units it
 * drops, and queueUnit can stack extra kinds that drop last-in first-out. When every count is
 * spent and the queue is empty, or the level's params signal an end, it fades out and is removed
 * with health set to 0.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;

import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

import java.util.Vector;

/**
 * Carrier(运输机)敌人
 */
public final class Carrier extends Enemy {
    /**
     * Remaining kind-30 drops: one from tier 5 on, otherwise none.
     */
    private byte officersLeft;
    /**
     * Remaining kind-20 drops: two from tier 7 on, otherwise none.
     */
    private byte sappersLeft;
    /**
     * Stack of Byte unit kinds from queueUnit, dropped from the end. It is set back to null once
     * emptied, and the leave check relies on that.
     */
    private Vector cargo;
    /**
     * Position in the drop cycle, from 0 to 2, reset to 0 after each special drop.
     */
    private byte dropCount;
    /**
     * Remaining kind-1 drops. The leave check treats any value at or below 0 as spent.
     */
    private byte infantryLeft;

    public Carrier(int x, int y) {
        type = TYPE_CARRIER;
        setState(STATE_IDLE);
        initMaxHealth(SaveStore.difficulty == 2 ? 22500 : 15000);
        if (SaveStore.difficulty == 2) {
            infantryLeft = 16;
        } else if (SaveStore.difficulty == 1) {
            infantryLeft = 20;
        } else if (GameHelper.board.tier < 11) {
            infantryLeft = 6;
        } else {
            infantryLeft = 10;
        }
        if (GameHelper.board.tier >= 5) {
            officersLeft = 1;
        }
        if (GameHelper.board.tier >= 7) {
            sappersLeft = 2;
        }
        // Starts small because scale is targetY * 100 / (2 * stopLineY). fullSizeY then falls by 5 each
        // step, so the sprite grows as it descends.
        fullSizeY = (short) (Stage.stopLineY * 2);
        // x and targetX both start at the spawn x. onFrame never adds horizontalSpeed, so the
        // carrier descends straight down.
        targetX = x;
        this.x = x;
        // The anchor starts 25 above the given y. x and y are recomputed from the frame offsets
        // once updatePosition runs.
        targetY = y - 25;
        this.y = targetY;
        initEndPoint();
        baseSpeed = 1.5f;
        // computeSpeed must come after initEndPoint and the baseSpeed assignment, because it reads
        // endX and baseSpeed.
        computeSpeed();
    }

    @Override
    public final void onFrame() {
        super.onFrame();
        // Acts once every 4 ticks and then resets the counter, so each branch below runs at a
        // quarter of the frame rate.
        if (tick >= 4) {
            tick = 0;
            // Leaving: after the last frame it fades by 50 alpha per step, then it is marked for
            // removal and its health is zeroed.
            if (getState() == Enemy.STATE_LEAVING) {
                if (advanceAnim(true)) {
                    setState(Enemy.STATE_REMOVE);
                    health = 0;
                }
            } else if (getState() == 2) {
                if (advanceAnim(false)
                        && (GameHelper.frameStartTime - lastActionTime >= 1500L)) {
                    lastActionTime = GameHelper.frameStartTime;
                    byte unitKind;
                    // Each cycle is two normal drops (1), then one queued cargo item if any, then
                    // one special drop: 30 first, then 20, else a normal drop. For example, stage
                    // 8 on difficulty 0 drops 1,1,30,1,1,20,1,1,20 and then leaves.
                    if ((dropCount < 2) && (infantryLeft > 0)) {
                        unitKind = 1;
                        infantryLeft--;
                        dropCount++;
                    } else if ((dropCount < 3) && (cargo != null)) {
                        if ((cargo == null) || (cargo.isEmpty())) {
                            unitKind = 0;
                        } else {
                            // Pops from the end, so the most recently queued kind drops first:
                            // queueing 5 and then 7 drops 7 and then 5.
                            unitKind = ((Byte) cargo.elementAt(cargo.size() - 1))
                                    .byteValue();
                            cargo.removeElementAt(cargo.size() - 1);
                            if (cargo.isEmpty()) {
                                cargo = null;
                            }
                        }
                        dropCount++;
                    } else {
                        if (officersLeft > 0) {
                            unitKind = 30;
                            officersLeft--;
                        } else if (sappersLeft > 0) {
                            unitKind = 20;
                            sappersLeft--;
                        } else {
                            unitKind = 1;
                            infantryLeft--;
                        }
                        // Any special slot, including the kind-1 fallback, restarts the cycle.
                        dropCount = 0;
                    }
                    // Drops at a random x across the sprite width and three quarters of the way
                    // down the sprite.
                    BattleScene.getInstance().addEntity(unitKind,
                            getX() + GameHelper.randomInt(getWidth()),
                            getY() + getHeight() / 4 * 3);
                    // A level-end signal from levelParams stops the drops at once, even with
                    // counts left. The return skips the second check, which would only set the
                    // same state.
                    if ((BattleScene.getInstance().levelData.levelParams[0] != -1)
                            && (BattleScene.getInstance().levelData.levelParams[1] <= 0)) {
                        setState(Enemy.STATE_LEAVING);
                        return;
                    }
                    if ((infantryLeft <= 0) && (officersLeft <= 0) && (sappersLeft <= 0)
                            && (cargo == null)) {
                        setState(Enemy.STATE_LEAVING);
                    }
                }
            } else {
                // Any other state keeps descending: the anchor moves down by verticalSpeed and
                // fullSizeY shrinks, and updateScale uses both.
                nextFrame();
                targetY += verticalSpeed;
                fullSizeY -= 5;
                // Only state 1 switches to dropping, the first time the sprite's middle passes
                // anchorY.
                if ((targetY + getHeight() / 2 > Stage.anchorY)
                        && (getState() == Enemy.STATE_IDLE)) {
                    setState((byte) 2);
                }
                updateScale();
            }
            // After any branch, recomputes x, y and the health bar from the anchor and the current
            // frame.
            updatePosition();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        drawSprite(canvas);
    }

    /**
     * Always refuses hits, so no damage ever reaches health.
     */
    @Override
    public final boolean hit(byte damageType, int damage) {
        return false;
    }

    /**
     * Engagement is ignored.
     */
    @Override
    public final void setEngaged(boolean val) {
    }

    /**
     * 追加一个待投放的弹药类型
     */
    public final void queueUnit(byte unitKind) {
        // The queue is created lazily and set back to null when emptied, so a null cargo means
        // nothing is queued.
        if (cargo == null) {
            cargo = new Vector(1, 1);
        }
        cargo.add(Byte.valueOf(unitKind));
    }
}
