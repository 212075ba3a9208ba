/*
 * Holds one animated, upgradeable sprite: its stat fields, its level counters kept as text, and a
 * six-int-per-frame table that drawFrame renders from. startAnimation starts a frame run and a
 * three-tick flash together, and each advanceFrame call moves both on until they end on their own.
 * Each level counter is changed through a set, add or increment call and read back by parsing the
 * text, so every getter narrows the parsed int to its own return type. reset calls the five
 * abstract update hooks in a fixed order, so each hook can read what the one before it wrote.
 */
package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.storage.GraphicsUtil;

/**
 * Abstract animated sprite. Stats are kept as decimal strings and parsed again on every read.
 * Subclasses supply the per-level lookups and the update hooks.
 */
public abstract class FrameSprite {
    public int ammoCost;
    public short ammoCostStep;
    public short reloadTime;
    public short damage;
    public short damageStep;
    public long lastFireTime;
    public long lastReloadTime;
    public float fireDelay;
    public float fireDelayStep;

    public int spreadCost;
    protected short spreadCostStep;
    protected Bitmap bitmap;
    public byte type;
    public byte kind;
    protected short powerCostStep;
    public int rateCost;
    private String ammoText;

    private String maxAmmoText;
    public short spread;
    private String baseDamageText;
    private String powerLevelText;
    private String baseFireDelayText;
    private String rateLevelText;
    private String baseAmmoText;
    private String magazineLevelText;
    private String baseReloadText;
    private String reloadLevelText;
    private String spreadLevelText;
    public short spreadStep;
    protected int flashX;
    public int fireSound;
    private boolean owned;
    /**
     * Flat frame table with six ints per frame; its length divided by six is the frame count that
     * advanceFrame wraps at.
     */
    protected int[] frameData;
    /**
     * Index of the current frame. drawFrame reads ints frameCursor * 6 through frameCursor * 6 +
     * 5.
     */
    protected byte frameCursor;
    public int powerCost;
    private String baseSpreadText;
    protected short reloadCostStep;
    public short ammoStep;
    protected short rateCostStep;

    public int flashY;
    public int reloadCost;
    public short reloadStep;
    protected int[] stats;

    protected boolean animating;
    protected boolean flashing;
    /**
     * Counts advanceFrame calls while flashing and clears the flag when it reaches 3.
     */
    protected byte flashTick;
    public boolean reloading;

    /**
     * Counters start at "0" and baseSpreadText at "1". ammoText and maxAmmoText stay null, so
     * getAmmo, addAmmo and getMaxAmmo throw NumberFormatException until their setter
     * has run.
     */
    public FrameSprite() {
        baseDamageText = "0";
        powerLevelText = "0";
        baseFireDelayText = "0";
        rateLevelText = "0";
        baseAmmoText = "0";
        magazineLevelText = "0";
        baseReloadText = "0";
        reloadLevelText = "0";
        baseSpreadText = "1";
        spread = 1;
        spreadLevelText = "0";
        spreadStep = 2;
    }

    // Each frame takes six ints in frameData: x, y, srcX, srcY, srcW, srcH.
    protected final void drawFrame(Canvas canvas) {
        // The frame's x is shifted by the view's horizontal offset, and y is used as is. Anchor 20
        // draws from the top-left corner and alpha -1 uses the shared paint. For example,
        // frameCursor 2 reads frameData[12] to frameData[17].
        GraphicsUtil.drawBitmapRegion(canvas, bitmap, GameView.instance.offsetX + frameData[(frameCursor * 6) + 0], frameData[(frameCursor * 6) + 1], frameData[(frameCursor * 6) + 2], frameData[(frameCursor * 6) + 3], frameData[(frameCursor * 6) + 4], frameData[(frameCursor * 6) + 5], 20, -1);
    }

    public final boolean isOwned() {
        return this.owned;
    }

    public final void setBaseDamage(short baseDamage) {
        this.baseDamageText = String.valueOf(baseDamage);
    }

    public final void setOwned(boolean owned) {
        this.owned = owned;
    }

    public final short getBaseDamage() {
        // The parsed int is cut to 16 bits, so a stored 40000 comes back as -25536.
        return (short) Integer.parseInt(this.baseDamageText);
    }

    public final void setPowerLevel(int powerLevel) {
        this.powerLevelText = String.valueOf(powerLevel);
    }

    public final byte getPowerLevel() {
        // Narrowed to a byte, so a level above 127 wraps; for example, 130 reads as -126.
        return (byte) Integer.parseInt(this.powerLevelText);
    }

    public final void addPowerLevel(int powerDelta) {
        // Parses, adds and writes back in one step. A negative delta lowers the level and nothing
        // clamps it.
        this.powerLevelText = String.valueOf(Integer.parseInt(this.powerLevelText) + powerDelta);
    }

    public final void setBaseFireDelay(int baseFireDelay) {
        this.baseFireDelayText = String.valueOf(baseFireDelay);
    }

    public final float getBaseFireDelay() {
        // The text holds an int, so the float result never has a fractional part.
        return Integer.parseInt(this.baseFireDelayText);
    }

    public final void setRateLevel(int rateLevel) {
        this.rateLevelText = String.valueOf(rateLevel);
    }

    public final void addRateLevel(int rateDelta) {
        this.rateLevelText = String.valueOf(Integer.parseInt(this.rateLevelText) + rateDelta);
    }

    public final byte getRateLevel() {
        return (byte) Integer.parseInt(this.rateLevelText);
    }

    public final void setBaseAmmo(int baseAmmo) {
        this.baseAmmoText = String.valueOf(baseAmmo);
    }

    public final int getBaseAmmo() {
        return Integer.parseInt(this.baseAmmoText);
    }

    public final void setMagazineLevel(int magazineLevel) {
        this.magazineLevelText = String.valueOf(magazineLevel);
    }

    public final void addMagazineLevel(int magazineDelta) {
        this.magazineLevelText = String.valueOf(Integer.parseInt(this.magazineLevelText) + magazineDelta);
    }

    public final byte getMagazineLevel() {
        return (byte) Integer.parseInt(this.magazineLevelText);
    }

    public final void setAmmo(int ammo) {
        this.ammoText = String.valueOf(ammo);
    }

    public final void addAmmo(int ammoDelta) {
        // Throws NumberFormatException while ammoText is still null, so setAmmo must run first.
        this.ammoText = String.valueOf(Integer.parseInt(this.ammoText) + ammoDelta);
    }

    public final int getAmmo() {
        return Integer.parseInt(this.ammoText);
    }

    public final void setMaxAmmo(int maxAmmo) {
        this.maxAmmoText = String.valueOf(maxAmmo);
    }

    public final int getMaxAmmo() {
        return Integer.parseInt(this.maxAmmoText);
    }

    public final void setReloadLevel(int reloadLevel) {
        this.reloadLevelText = String.valueOf(reloadLevel);
    }

    public final void setBaseSpread(int baseSpread) {
        this.baseSpreadText = String.valueOf(baseSpread);
    }

    public final short getBaseReload() {
        return (short) Integer.parseInt(this.baseReloadText);
    }

    public final void setSpreadLevel(int spreadLevel) {
        this.spreadLevelText = String.valueOf(spreadLevel);
    }

    public final void resetBaseReload() {
        // Writes the fixed value 3000, not a value passed in. getBaseReload then returns 3000.
        this.baseReloadText = String.valueOf(3000);
    }

    public final void addSpreadLevel(int spreadDelta) {
        this.spreadLevelText = String.valueOf(Integer.parseInt(this.spreadLevelText) + spreadDelta);
    }

    public final short getBaseSpread() {
        return (short) Integer.parseInt(this.baseSpreadText);
    }

    public final byte getSpreadLevel() {
        return (byte) Integer.parseInt(this.spreadLevelText);
    }

    public final byte getReloadLevel() {
        return (byte) Integer.parseInt(this.reloadLevelText);
    }

    public final void incrementReloadLevel() {
        this.reloadLevelText = String.valueOf(Integer.parseInt(this.reloadLevelText) + 1);
    }

    public final void release() {
        if (this.bitmap != null) {
            // Recycling frees the pixel memory. Nulling the fields afterwards means a second
            // release call skips the recycle.
            this.bitmap.recycle();
            this.bitmap = null;
        }
        // After this, advanceFrame throws if animating is still true, because it reads
        // frameData.length.
        this.frameData = null;
    }

    public final void advanceFrame() {
        if (this.animating) {
            this.frameCursor++;
            // With 18 ints there are three frames, so the cursor runs 0, 1, 2. The step after 2
            // makes it 3, which is greater than 2, so it returns to 0 and the run stops.
            if (this.frameCursor > this.frameData.length / 6 - 1) {
                this.frameCursor = 0;
                this.animating = false;
            }
        }
        if (this.flashing) {
            this.flashTick++;
            // The flash stays on for three advanceFrame calls after startAnimation, whatever the
            // frame count.
            if (this.flashTick >= 3) {
                this.flashTick = 0;
                this.flashing = false;
            }
        }
    }

    public final void resetFrame() {
        this.frameCursor = 0;
    }

    public final void startAnimation() {
        this.animating = true;
        this.flashing = true;
        // Resets the flash counter so that a restart during a flash still gets a full three ticks.
        // frameCursor is not reset here; resetFrame does that.
        this.flashTick = 0;
    }

    public abstract short spreadAt(int i);

    public abstract void load();

    public abstract short fireDelayAt(int i);

    public abstract void updatePower();

    public abstract void updateFireRate();

    public abstract void updateSpread();

    public abstract void updateMagazine();

    public abstract void updateReload();

    public abstract void draw(Canvas canvas);

    public void reset() {
        // The hooks run in the order power, fire rate, spread, magazine, reload.
        updatePower();
        updateFireRate();
        updateSpread();
        updateMagazine();
        updateReload();
    }
}
