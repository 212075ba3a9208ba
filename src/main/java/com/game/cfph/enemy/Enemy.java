/*
 * Base class for animated enemies that move an anchor point (targetX, targetY) toward a stop line
 * and scale with depth. Each state selects a row of data holding 8 shorts per frame. Offsets 0 and
 * 1 place the top-left corner relative to the anchor, and offsets 4 to 7 go to drawBitmapAlpha,
 * with 6 and 7 also giving the unscaled width and height. A subclass constructor sets type, state
 * and health, then calls initEndPoint and computeSpeed. setSpriteData must run before any scaling,
 * positioning or drawing, since those index data.
 */
package com.game.cfph.enemy;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.effect.TypedSprite;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

public abstract class Enemy
{
    // --- Types ---
    public static final byte TYPE_AIRSHIP = 2, TYPE_CARRIER = 3,
            TYPE_JEEP = 4, TYPE_ARMORED = 5, TYPE_AMPHIBIOUS = 6, TYPE_BULLDOZER = 7;

    // --- State Constants ---
    protected static final byte STATE_IDLE = 1, STATE_DEAD = 2,
            STATE_ASHORE = 3, STATE_DYING = 3, STATE_LEAVING = 3,
            STATE_REMOVE = 100;

    // --- Position ---
    protected float x, y, targetX;
    /**
     * Anchor y. updatePosition derives x and y, the top-left corner, from targetX and targetY.
     */
    public float targetY;
    /**
     * speed is the unscaled sideways speed from computeSpeed. horizontalSpeed and verticalSpeed
     * are speed and baseSpeed scaled by scalePercent.
     */
    protected float speed, baseSpeed, horizontalSpeed, verticalSpeed;
    private int width;
    protected int height;
    private int scalePercent;
    /**
     * A quarter of scalePercent: scale 80 gives 20.
     */
    protected int quarterSize;

    // --- Rendering ---
    protected int alpha = 255;
    private int screenX = 0, screenY = 0;
    /**
     * Row and start index used by the last draw; only drawSprite sets them.
     */
    private byte animIndex = 0, animFrame = 0;
    /**
     * Step counter within the current row. frame / frameSkip gives the displayed frame, so
     * frameSkip 2 holds each frame for two steps.
     */
    private byte frame;
    protected byte frameSkip = 1;
    /**
     * Once setOverlay has been called, the overlay is drawn above the sprite on every drawSprite.
     */
    private boolean hasOverlay;
    private Bitmap overlay;
    protected Bitmap sprite;
    protected short[][] data;
    public boolean engaged;

    // --- Geometry ---
    int hitLeft, hitTop, hitRight, hitBottom;
    /**
     * Depth divisor for updateScale: scalePercent = targetY * 100 / fullSizeY.
     */
    protected short fullSizeY = 900;

    // --- Combat ---
    protected int health, fullHealth;
    /**
     * points is returned by getReward. score is scaled by the board's expMultiplier in getScore.
     */
    protected short points, score;
    /**
     * Result of the last computeDamage call.
     */
    private boolean wasHit;
    protected boolean attackPending;
    protected short defense;
    /**
     * Health bar length in pixels, proportional to health. It stays at 100 until updatePosition
     * first runs.
     */
    private int barWidth = 100;
    /**
     * Full bar length: the sprite width minus 20.
     */
    private int healthBarWidth;

    // --- Types ---
    protected byte type;
    /**
     * Also selects the animation row data[state - 1]. STATE_ASHORE, STATE_DYING and STATE_LEAVING
     * all equal 3, and STATE_REMOVE (100) has no row.
     */
    protected byte state;

    // --- Timing ---
    protected byte tick;
    protected boolean paused;
    /**
     * Set by finish and read by isFinished, separately from state.
     */
    private boolean finished;

    private int healthBarY, healthBarX;
    /**
     * Time of the last timed action, compared against GameHelper.frameStartTime.
     */
    protected long lastActionTime;

    /**
     * Travel target: endX comes from initEndPoint and endY is the stop line.
     */
    private float endY;
    private float endX;

    /**
     * Only counts ticks. Subclasses call it first and act when tick reaches their own threshold.
     */
    public void onFrame() {
        tick++;
    }

    protected final void setState(byte newState) {
        // frame is reset so its index stays inside the new row, which may have fewer frames than
        // the old one.
        state = newState;
        frame = 0;
    }

    public final void spawnEffect(byte effectId, int offsetX, int offsetY) {
        // Places the effect at the sprite's top-left plus the offset. Effect id 14 also plays the
        // cannon1 sound.
        BattleScene.getInstance().effects.add(new TypedSprite(effectId, (int) x + offsetX, (int) y + offsetY));
        if (effectId == 14) {
            SoundManager.getInstance().playSound(R.raw.cannon1);
        }
    }

    protected final void initMaxHealth(int value) {
        health = value;
        fullHealth = value;
        // Starts the lastActionTime clock at spawn, so the first timed attack waits a full interval.
        lastActionTime = GameHelper.frameStartTime;
    }

    public final void setOverlay(Bitmap bitmap) {
        hasOverlay = true;
        overlay = bitmap;
    }

    public final void setSpriteData(Bitmap sprite, short[][] frameData) {
        this.sprite = sprite;
        data = frameData;
        // Scale and position are recomputed at once, so width, height, x and y match the new
        // frames.
        updateScale();
        updatePosition();
    }

    public abstract void draw(Canvas canvas);

    public abstract void setEngaged(boolean engage);

    // 返回值：TRUE=命中有效，FALSE=命中无效
    public abstract boolean hit(byte attackerId, int incomingDamage);

    public final boolean collidesWith(int boxLeft, int boxTop, int boxRight, int boxBottom) {
        // Stores the box in the hit fields, then tests it against the sprite's current position
        // and scaled size.
        hitLeft = boxLeft;
        hitTop = boxTop;
        hitRight = boxRight;
        hitBottom = boxBottom;
        return GameHelper.rectsOverlap((int) x, (int) y, width, height,
                boxLeft, boxTop, boxRight, boxBottom);
    }

    public int getHeight() {
        return height;
    }

    // 伤害未超过防御值时返回-1
    protected final int computeDamage(int incomingDamage) {
        int finalDamage;
        // Damage equal to the defense is blocked. With defense 130, damage 200 gives 70 and damage
        // 130 gives -1.
        if (incomingDamage > defense) {
            wasHit = true;
            finalDamage = incomingDamage - defense;
        } else {
            wasHit = false;
            finalDamage = -1;
        }
        return finalDamage;
    }

    protected final void drawSprite(Canvas canvas) {
        int truncX = (int) x, truncY = (int) y;
        screenX = truncX - Stage.cameraX;
        screenY = truncY - Stage.cameraY;
        // Culled against the strip from (0, 0) to (screenWidth, 320). The overlay below is drawn
        // even when the sprite is culled.
        if (GameHelper.rectsOverlap(screenX, screenY, width, height,
                0, 0, GameHelper.screenWidth, 320)) {
            // The state picks the row and the frame picks the four values passed to
            // drawBitmapAlpha, drawn at the current alpha. For example, frame 3 with frameSkip 1
            // gives index 28.
            animIndex = (byte) (state - 1);
            animFrame = (byte) ((frame / frameSkip) * 8 + 4);

            GraphicsUtil.drawBitmapAlpha(canvas, sprite, screenX, screenY,
                    data[animIndex][animFrame],
                    data[animIndex][animFrame + 1],
                    data[animIndex][animFrame + 2],
                    data[animIndex][animFrame + 3], width, height,
                    20, alpha);
        }
        if (hasOverlay) {
            // The overlay sits a quarter width to the right of and 40 px above the sprite top,
            // using the screen position computed above.
            GraphicsUtil.drawBitmap(canvas, overlay, screenX + width / 4, screenY - 40,
                    20);
        }
    }

    /**
     * Returns true when the last frame is showing. With decreaseAlpha it then fades by 50 per call
     * and returns true only when alpha reaches 0, so from 255 it takes six more calls (205, 155,
     * 105, 55, 5, 0).
     */
    protected final boolean advanceAnim(boolean decreaseAlpha) {
        boolean finished = true;
        if ((frame / frameSkip) < (data[state - 1].length / 8 - 1)) {
            frame++;
            finished = false;
        } else if (decreaseAlpha) {
            alpha -= 50;
            if (alpha <= 0) {
                alpha = 0;
                finished = true;
            } else {
                finished = false;
            }
        }
        return finished;
    }

    public final void finish() {
        finished = true;
    }

    protected final void drawHealthBar(Canvas canvas) {
        // Draws a 2 px green bar at the length and position updatePosition last computed.
        GraphicsUtil.setColor(0x00FF00);
        GraphicsUtil.fillRect(canvas, healthBarX - Stage.cameraX, healthBarY - Stage.cameraY, barWidth, 2);
    }

    public final void setWaiting(boolean val) {
        paused = val;
        // Also restarts the animation row.
        frame = 0;
    }

    public final boolean isFinished() {
        return finished;
    }

    protected final void nextFrame() {
        // Loops the row: with 3 frames and frameSkip 1, frame goes 0, 1, 2 and then back to 0.
        frame++;

        if ((frame / frameSkip) > (data[state - 1].length / 8 - 1)) {
            frame = 0;
        }
    }

    public final int getX() {
        return (int) x;
    }

    public final boolean wasHit() {
        return wasHit;
    }

    public final int getY() {
        return (int) y;
    }

    // 由出生位置推算行进终点
    protected final void initEndPoint() {
        int spawnX = GameView.instance.offsetX + 240;
        // Maps x linearly onto the screen span. With offsetX 0, spawnX is 240, so x 590 gives endX
        // 240 and x 890 gives 240 + 1024 = 1264.
        endX = spawnX + ((1504 - spawnX * 2) * (x - 590)) / 300;
        endY = Stage.stopLineY;
    }

    public final int getWidth() {
        return width;
    }

    protected final void computeSpeed() {

        // Sideways and vertical speed are in the ratio (endX - x) / (endY - anchorY
        // + 20), so x reaches endX after that much vertical travel.
        speed = baseSpeed * ((endX - x) / ((endY - (Stage.anchorY - 20))));
        updateSpeed();
    }

    public final byte getState() {
        return state;
    }

    protected final void updateSpeed() {
        // Called again whenever scalePercent changes, so sideways speed scales with depth like
        // vertical speed.
        horizontalSpeed = speed * scalePercent / 100;
    }

    public final boolean isWaiting() {
        return paused;
    }

    protected final void updateScale() {
        // Scale in percent. targetY 650 with fullSizeY 1300 gives 50, which is half size.
        scalePercent = (int) (targetY * 100 / fullSizeY);
        // Width and height come from offsets 6 and 7 of the current frame, so a 200 px frame at
        // scale 50 is 100 px wide.
        width = data[state - 1][(frame / frameSkip) * 8 + 6] * scalePercent / 100;
        height = data[state - 1][(frame / frameSkip) * 8 + 7] * scalePercent / 100;
        quarterSize = scalePercent * 25 / 100;
        // verticalSpeed is based on baseSpeed, so descent also slows or speeds up with depth.
        verticalSpeed = baseSpeed * scalePercent / 100;
        horizontalSpeed = speed * scalePercent / 100;
    }

    protected final void updatePosition() {
        // STATE_REMOVE has no data row, so positioning is skipped once an enemy is marked for
        // removal.
        if (state != STATE_REMOVE) {
            // The frame offsets are subtracted unscaled.
            x = targetX - data[state - 1][(frame / frameSkip) * 8];
            y = targetY - data[state - 1][(frame / frameSkip) * 8 + 1];
            healthBarWidth = width - 20;
            healthBarX = (int) x + 10;
            healthBarY = (int) y - 5;
            // The bar tracks health: 7500 of 15000 on a 120 px sprite gives a 100 px full bar and
            // a 50 px bar.
            barWidth = health * healthBarWidth / fullHealth;
        }
    }

    public final int getHealth() {
        return health;
    }

    public final short getReward() {
        return points;
    }

    public final short getScore() {
        // The product is truncated to short.
        return (short) (score * GameHelper.board.expMultiplier);
    }

    public final boolean isAttackPending() {
        // Set by a subclass and stays set until clearAttack.
        return attackPending;
    }

    public final void clearAttack() {
        attackPending = false;
    }

    public final byte getType() {
        return type;
    }
}
