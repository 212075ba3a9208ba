package com.game.cfph.res;

import android.graphics.Canvas;

import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Cannon tower for type 20, 21 or 22. Base stats come from stats, and per-level values
 * come from upgradeCosts.
 */
public final class CannonTurret extends FrameSprite {
    private int[] upgradeCosts;

    public CannonTurret(byte type) {
        this.kind = 1;
        this.type = type;
        this.setAmmo(5);

        int[] values;
        // type must be 20, 21 or 22, because stats is read below for every mode.
        switch(this.type) {
            case 20:
                this.ammoCost = 30;
                values = new int[12];
                values[0] = 2000;
                values[1] = 500;
                values[2] = 3000;
                values[3] = -1;
                values[4] = 2000;
                values[5] = 400;
                values[6] = 2000;
                values[7] = -1;
                values[8] = 80;
                values[9] = 20;
                values[10] = 6000;
                values[11] = -1;
                this.stats = values;
                // upgradeCosts is three rows of three: [0..2] is indexed by the power level, [3..5]
                // by the rate level, and [6..8] by the spread level.
                this.upgradeCosts = new int[]{3000, 6000, 18000, 2000, 4000, 12000, 6000, 12000, 36000};
                this.fireSound = R.raw.cannon1;
                break;
            case 21:
                this.ammoCost = 50;
                values = new int[12];
                values[0] = 7500;
                values[1] = 7500;
                values[2] = 8000;
                values[3] = -1;
                values[4] = 3500;
                values[5] = 750;
                values[6] = 6000;
                values[7] = -1;
                values[8] = 10;
                // values[9] stays 0 for this mode, so spreadAt() does not grow with the step.
                values[10] = -2;
                values[11] = -2;
                this.stats = values;
                // updateSpread copies these -2 entries into spreadCost at spread level 0 to 2.
                this.upgradeCosts = new int[]{8000, 16000, 48000, 6000, 12000, 36000, -2, -2, -2};
                this.fireSound = R.raw.cannon2;
                break;
            case 22:
                this.ammoCost = 90;
                values = new int[12];
                values[0] = 7500;
                values[1] = 7500;
                values[2] = 10000;
                values[3] = -1;
                values[4] = 6000;
                values[5] = 1200;
                values[6] = 10000;
                values[7] = -1;
                values[8] = 120;
                values[9] = 20;
                values[10] = 15000;
                values[11] = -1;
                this.stats = values;
                this.upgradeCosts = new int[]{10000, 20000, 60000, 10000, 20000, 60000, 15000, 30000, 99999};
                this.fireSound = R.raw.cannon3;
        }

        // powerCost, rateCost and spreadCost set here are overwritten by reset() from upgradeCosts.
        // spreadCost keeps the table value only while the spread level is 3 or more.
        this.setBaseDamage((short)this.stats[0]);
        this.damageStep = (short)this.stats[1];
        this.powerCost = this.stats[2];
        this.powerCostStep = (short)this.stats[3];
        this.setBaseFireDelay(this.stats[4]);
        this.fireDelayStep = this.stats[5];
        this.rateCost = this.stats[6];
        this.rateCostStep = (short)this.stats[7];
        this.setBaseSpread((short)this.stats[8]);
        this.spreadStep = (short)this.stats[9];
        this.spreadCost = this.stats[10];
        this.spreadCostStep = (short)this.stats[11];
        // Must run after every field above is set, because it reads damageStep, fireDelayStep,
        // spreadStep and upgradeCosts.
        this.reset();
        // Position of the muzzle effect, taken from the shared sprite rectangles
        this.flashX = (GameHelper.screenWidth - SpriteCache.getInstance().pjPaoFrames[2]) / 2 - SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 0];
        // Each flashTick owns 8 ints in rects: entries 0 and 1 are the offsets used here, and
        // entries 4 to 7 are the source region used by draw().
        this.flashY = SpriteCache.getInstance().pjPaoFrames[3] / 2 + SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 1];
    }

    @Override
    public final short fireDelayAt(int step) {
        // Falls by fireDelayStep per step from the base fire delay. For mode 20 at step 2:
        // 2000 - 2*400 = 1200, cut by 20% under firstHero to 960.
        short value = (short)(int)(this.getBaseFireDelay() - step * this.fireDelayStep);
        return SaveStore.firstHero ? (short)(int)(value - value * 0.2D) : value;
    }

    /**
     * Loads this mode's bitmap and frame table. draw() measures the flash position from
     * frameData[1].
     */
    @Override
    public final void load() {
        int[] frames;
        switch(this.type) {
            case 20:
                this.bitmap = GameHelper.loadRawPng(R.drawable.cannon0);
                frames = new int[12];
                frames[0] = 202;
                frames[1] = 224;
                frames[4] = 89;
                frames[5] = 96;
                frames[6] = 205;
                frames[7] = 217;
                frames[8] = 90;
                frames[10] = 87;
                frames[11] = 103;
                this.frameData = frames;
                break;
            case 21:
                this.bitmap = GameHelper.loadRawPng(R.drawable.cannon1);
                frames = new int[24];
                frames[0] = 145;
                frames[1] = 197;
                frames[4] = 190;
                frames[5] = 123;
                frames[6] = 145;
                frames[7] = 215;
                frames[9] = 124;
                frames[10] = 190;
                frames[11] = 105;
                frames[12] = 145;
                frames[13] = 211;
                frames[14] = 191;
                frames[15] = 117;
                frames[16] = 190;
                frames[17] = 109;
                frames[18] = 145;
                frames[19] = 204;
                frames[20] = 191;
                frames[22] = 190;
                frames[23] = 116;
                this.frameData = frames;
                break;
            case 22:
                this.bitmap = GameHelper.loadRawPng(R.drawable.cannon2);
                frames = new int[24];
                frames[0] = 141;
                frames[1] = 166;
                frames[4] = 198;
                frames[5] = 154;
                frames[6] = 141;
                frames[7] = 177;
                frames[9] = 155;
                frames[10] = 198;
                frames[11] = 143;
                frames[12] = 141;
                frames[13] = 175;
                frames[14] = 199;
                frames[15] = 151;
                frames[16] = 198;
                frames[17] = 145;
                frames[18] = 141;
                frames[19] = 170;
                frames[20] = 199;
                frames[22] = 198;
                frames[23] = 150;
                this.frameData = frames;
        }

    }

    @Override
    public final void draw(Canvas canvas) {
        // The flash is drawn before the frame so the cannon covers it.
        if (this.flashing) {
            GraphicsUtil.drawBitmapRegion(canvas, SpriteCache.getInstance().pjPao, this.flashX, this.frameData[1] - this.flashY,
                    SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 4], SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 5],
                    SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 6], SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 7], 20, -1);
        }

        this.drawFrame(canvas);
    }

    @Override
    public final short spreadAt(int step) {
        // Grows by spreadStep per step, plus 20% under firstHero. For mode 20 at step 3 this adds 60
        // to getBaseSpread().
        short value = (short)(this.getBaseSpread() + this.spreadStep * step);
        return SaveStore.firstHero ? (short)(int)(value + value * 0.2D) : value;
    }

    @Override
    public final void reset() {
        // Recomputes values from the current power, rate and spread levels; call it again after any
        // of them changes.
        this.updatePower();
        this.updateFireRate();
        this.updateSpread();
    }

    @Override
    public final void updatePower() {
        this.damage = (short)(this.getBaseDamage() + this.damageStep * this.getPowerLevel());
        // The power level must stay within 0 to 2 to read the first row of upgradeCosts.
        this.powerCost = this.upgradeCosts[this.getPowerLevel()];
    }

    @Override
    public final void updateFireRate() {
        this.fireDelay = this.fireDelayAt(this.getRateLevel());
        // The rate level must stay within 0 to 2, which maps to indices 3 to 5.
        this.rateCost = this.upgradeCosts[this.getRateLevel() + 3];
    }

    @Override
    public final void updateSpread() {
        this.spread = this.spreadAt(this.getSpreadLevel());
        // Above spread level 2, spreadCost keeps its last value.
        if (this.getSpreadLevel() < 3) {
            this.spreadCost = this.upgradeCosts[this.getSpreadLevel() + 6];
        }

    }

    /**
     * Cannons have no magazine or reload upgrades, and reset() never calls these.
     */
    @Override
    public final void updateMagazine() {
    }

    @Override
    public final void updateReload() {
    }
}
