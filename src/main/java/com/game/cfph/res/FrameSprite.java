package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.storage.GraphicsUtil;

/**
 * Abstract animated sprite. Stats are kept as decimal strings and parsed again on every read.
 * Subclasses supply the frame lookups and the update hooks.
 */
public abstract class FrameSprite {
    public int zOrder;
    public short anchorX;
    public short anchorY;
    public short speedX;
    public short speedY;
    public long startTime;
    public long endTime;
    public float scale;
    public float alpha;

    public int originX;
    protected short originY;
    protected Bitmap bitmap;
    public byte flipMode;
    public byte layer;
    protected short hitWidth;
    public int hitHeight;
    private String nameText;

    private String speedValueText;
    public short minFrame;
    private String hpText;
    private String mpText;
    private String levelText;
    private String expText;
    private String goldText;
    private String attackText;
    private String defenseText;
    private String speedText;
    private String rageText;
    public short maxFrame;
    protected int animId;
    public int frameCount;
    private boolean hidden;
    protected int[] frameData;
    protected byte frameCursor;
    public int delay;
    private String countText;
    protected short startFrame;
    public short offsetY;
    protected short offsetX;

    public int tickCount;
    public int stateZ;
    public short stateY;
    protected int[] frameIndices;

    protected boolean animating;
    protected boolean flashing;
    protected byte flashTick;
    public boolean looping;

    /**
     * Counters start at "0" and countText at "1". nameText and speedValueText stay null, so
     * getNameValue, addNameValue and getSpeedValue throw NumberFormatException until their setter
     * has run.
     */
    public FrameSprite() {
        hpText = "0";
        mpText = "0";
        levelText = "0";
        expText = "0";
        goldText = "0";
        attackText = "0";
        defenseText = "0";
        speedText = "0";
        countText = "1";
        minFrame = 1;
        rageText = "0";
        maxFrame = 2;
    }

    // Each frame takes six ints in frameData: x, y, srcX, srcY, srcW, srcH.
    protected final void drawFrame(Canvas canvas) {
        // The cursor selects six consecutive ints; for example, frameCursor 2 reads
        // frameData[12..17]. Only x is shifted by the view's offsetX. Anchor 20 draws at top-left,
        // and alpha -1 uses the shared paint.
        GraphicsUtil.drawBitmapRegion(canvas, bitmap, GameView.instance.offsetX + frameData[(frameCursor * 6) + 0], frameData[(frameCursor * 6) + 1], frameData[(frameCursor * 6) + 2], frameData[(frameCursor * 6) + 3], frameData[(frameCursor * 6) + 4], frameData[(frameCursor * 6) + 5], 20, -1);
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setHpValue(short hpValue) {
        this.hpText = String.valueOf(hpValue);
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final short getHpValue() {
        // The parsed int is narrowed to short, so values outside -32768..32767 wrap.
        return (short) Integer.parseInt(this.hpText);
    }

    public final void setMpValue(int mpValue) {
        this.mpText = String.valueOf(mpValue);
    }

    public final byte getMpValue() {
        // The value is narrowed to byte, so 200 reads back as -56.
        return (byte) Integer.parseInt(this.mpText);
    }

    public final void addMpValue(int mpDelta) {
        this.mpText = String.valueOf(Integer.parseInt(this.mpText) + mpDelta);
    }

    public final void setLevelValue(int level) {
        this.levelText = String.valueOf(level);
    }

    public final float getLevelValue() {
        // The int is widened to float, so callers get whole numbers only.
        return Integer.parseInt(this.levelText);
    }

    public final void setExpValue(int exp) {
        this.expText = String.valueOf(exp);
    }

    public final void addExpValue(int expDelta) {
        this.expText = String.valueOf(Integer.parseInt(this.expText) + expDelta);
    }

    public final byte getExpValue() {
        return (byte) Integer.parseInt(this.expText);
    }

    public final void setGoldValue(int goldValue) {
        this.goldText = String.valueOf(goldValue);
    }

    public final int getGoldValue() {
        return Integer.parseInt(this.goldText);
    }

    public final void setAttackValue(int attackValue) {
        this.attackText = String.valueOf(attackValue);
    }

    public final void addAttackValue(int attackDelta) {
        this.attackText = String.valueOf(Integer.parseInt(this.attackText) + attackDelta);
    }

    public final byte getAttackValue() {
        return (byte) Integer.parseInt(this.attackText);
    }

    public final void setNameValue(int nameValue) {
        this.nameText = String.valueOf(nameValue);
    }

    public final void addNameValue(int nameDelta) {
        this.nameText = String.valueOf(Integer.parseInt(this.nameText) + nameDelta);
    }

    public final int getNameValue() {
        return Integer.parseInt(this.nameText);
    }

    public final void setSpeedValue(int speedValue) {
        this.speedValueText = String.valueOf(speedValue);
    }

    public final int getSpeedValue() {
        return Integer.parseInt(this.speedValueText);
    }

    public final void setCountValue(int countValue) {
        this.speedText = String.valueOf(countValue);
    }

    public final void setDefenseValue(int defenseValue) {
        this.countText = String.valueOf(defenseValue);
    }

    public final short getDefenseValue() {
        return (short) Integer.parseInt(this.defenseText);
    }

    public final void setRageValue(int rageValue) {
        this.rageText = String.valueOf(rageValue);
    }

    public final void resetDefense() {
        this.defenseText = String.valueOf(3000);
    }

    public final void addRageValue(int rageDelta) {
        this.rageText = String.valueOf(Integer.parseInt(this.rageText) + rageDelta);
    }

    public final short getMaxCount() {
        return (short) Integer.parseInt(this.countText);
    }

    public final byte getRageValue() {
        return (byte) Integer.parseInt(this.rageText);
    }

    public final byte getCountValue() {
        return (byte) Integer.parseInt(this.speedText);
    }

    public final void incrementCount() {
        this.speedText = String.valueOf(Integer.parseInt(this.speedText) + 1);
    }

    /**
     * Recycles the bitmap and drops the frame table. After this, drawFrame must not run, and
     * advanceFrame must not run while animating.
     */
    public final void release() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        this.frameData = null;
    }

    /**
     * Runs once per tick. The animation plays once: after the last frame the cursor returns to 0
     * and animating stops. For example, 24 ints make 4 frames, shown as cursor 0 to 3. The flash
     * ends after 3 ticks.
     */
    public final void advanceFrame() {
        if (this.animating) {
            this.frameCursor++;
            if (this.frameCursor > this.frameData.length / 6 - 1) {
                this.frameCursor = 0;
                this.animating = false;
            }
        }
        if (this.flashing) {
            this.flashTick++;
            if (this.flashTick >= 3) {
                this.flashTick = 0;
                this.flashing = false;
            }
        }
    }

    public final void resetFrame() {
        this.frameCursor = 0;
    }

    /**
     * Does not move the cursor. Call resetFrame first to be sure playback starts at frame 0.
     */
    public final void startAnimation() {
        this.animating = true;
        this.flashing = true;
        this.flashTick = 0;
    }

    public abstract short offsetAt(int i);

    public abstract void update();

    public abstract short frameAt(int i);

    public abstract void updateAnim();

    public abstract void updateState();

    public abstract void updateMotion();

    public abstract void updateHit();

    public abstract void updateFx();

    public abstract void draw(Canvas canvas);

    /**
     * Runs the five update hooks in this fixed order.
     */
    public void reset() {
        updateAnim();
        updateState();
        updateMotion();
        updateHit();
        updateFx();
    }
}
