/*
 * Builds a gun tower whose stats grow in a straight line with its upgrade levels. The constructor
 * picks one 15-entry table by type, copies it into base and step fields, and ends with reset().
 * reset() runs the five update methods, which turn the current power, rate, spread, magazine and
 * reload levels into damage, fireDelay, spread, ammo, reloadTime and the cost of the next upgrade.
 * load() fills bitmap and frameData, and draw() reads frameData[1] to place a muzzle effect while
 * flashing. The firstHero flag changes ammo and reload time.
 */
package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Gun tower for type 10 to 13. Each stat is a base plus a level times a step, with both taken
 * from stats.
 */
public final class GunTurret extends FrameSprite {
    /**
     * Level-0 cost of each upgrade. Each update method adds the level times the matching step, so
     * changing one of these shifts every later cost too.
     */
    private int basePowerCost;
    private int baseAmmoCost;
    private int baseRateCost;
    private int baseReloadCost;
    private int baseSpreadCost;

    public GunTurret(byte type) {
        // kind is 0 for guns, where CannonTurret sets 1.
        this.kind = 0;
        this.type = type;
        this.frameCursor = 0;
        int[] values;
        // type must be 10 to 13, because stats is read below for every mode.
        switch(this.type) {
            case 10:
                values = new int[15];
                values[0] = 75;
                values[1] = 20;
                values[2] = 300;
                values[3] = 200;
                values[4] = 40;
                values[5] = 15;
                values[6] = 300;
                values[7] = 200;
                values[8] = 166;
                values[9] = 11;
                values[10] = 200;
                values[11] = 150;
                values[12] = 2000;
                values[13] = 3000;
                values[14] = 1500;
                this.stats = values;
                this.fireSound = R.raw.gun2;
                break;
            case 11:
                values = new int[15];
                values[0] = 160;
                values[1] = 30;
                values[2] = 1500;
                values[3] = 700;
                values[4] = 70;
                values[5] = 30;
                values[6] = 1200;
                values[7] = 600;
                values[8] = 142;
                values[9] = 8;
                values[10] = 800;
                values[11] = 350;
                values[12] = 8000;
                values[13] = 10000;
                values[14] = 5000;
                this.stats = values;
                this.fireSound = R.raw.gun3;
                break;
            case 12:
                values = new int[15];
                values[0] = 290;
                values[1] = 35;
                values[2] = 5000;
                values[3] = 1500;
                values[4] = 90;
                values[5] = 35;
                values[6] = 4000;
                values[7] = 1200;
                values[8] = 125;
                values[9] = 14;
                values[10] = 2500;
                values[11] = 750;
                values[12] = 25000;
                values[13] = 25000;
                values[14] = 15000;
                this.stats = values;
                this.fireSound = R.raw.gun4;
                break;
            case 13:
                // Mode 13 alone sets a base spread, both here and in load().
                this.setBaseSpread(2);
                values = new int[15];
                values[0] = 350;
                values[1] = 100;
                values[2] = 15000;
                values[3] = 6000;
                values[4] = 220;
                values[5] = 60;
                values[6] = 8000;
                values[7] = 5000;
                values[8] = 125;
                values[9] = 14;
                values[10] = 6500;
                values[11] = 3000;
                values[12] = 80000;
                values[13] = 80000;
                values[14] = 19999;
                this.stats = values;
                this.fireSound = R.raw.gun5;
                break;
        }

        // Table pairs, as base and step: [0],[1] damage per power level; [2],[3] powerCost per power
        // level; [4],[5] ammo and max ammo per magazine level; [6],[7] ammoCost per magazine level;
        // [8],[9] fireDelay per rate level, decreasing; [10],[11] rateCost per rate level; [13],[14]
        // spreadCost per spread level. [12] is the reloadCost step per reload level.
        this.setBaseDamage((short)this.stats[0]);
        this.damageStep = (short)this.stats[1];
        this.basePowerCost = this.stats[2];
        this.powerCostStep = (short)this.stats[3];
        this.setBaseAmmo((short)this.stats[4]);
        this.ammoStep = (short)this.stats[5];
        this.baseAmmoCost = this.stats[6];
        this.ammoCostStep = (short)this.stats[7];
        this.setBaseFireDelay(this.stats[8]);
        this.fireDelayStep = this.stats[9];
        this.baseRateCost = this.stats[10];
        this.rateCostStep = (short)this.stats[11];
        // Restores the base reload that updateReload reads through getBaseReload(); it has to come
        // before reset().
        this.resetBaseReload();
        // reloadStep and baseReloadCost are the same for every mode, unlike the table values.
        this.reloadStep = 2000;
        this.baseReloadCost = 3000;
        // For example, mode 13 pays 3000 + 80000*level for the next reload upgrade.
        this.reloadCostStep = (short)this.stats[12];
        this.baseSpreadCost = this.stats[13];
        this.spreadCostStep = (short)this.stats[14];
        // Last, because every update reads the base and step fields set above; through
        // updateMagazine it also fills current and max ammo.
        this.reset();
    }

    /**
     * flashY must already hold the effect's top edge, and draw() sets it before each call. The
     * transform byte goes straight to drawBitmapTransformed, and draw() passes 0 or 16.
     */
    private void drawPart(Canvas canvas, Bitmap bitmap, int x, byte transform) {
        // Draws a 27x50 cell of the effect strip at height flashY. flashTick steps 27 pixels
        // across, so flashTick 2 reads from x 54.
        GraphicsUtil.drawBitmapTransformed(canvas, bitmap, x, this.flashY, this.flashTick * 27, 0, 27, 50, 27, 50, transform, 20, -1);
    }

    @Override
    public final short fireDelayAt(int step) {
        // Guns compute fireDelay and spread directly in updateFireRate() and updateSpread(), so this
        // returns 0.
        return 0;
    }

    /**
     * Loads the sprite sheet and frame table for types 10 to 13 only; any other type leaves bitmap
     * and frameData unchanged. Type 13 gets an 18-entry table and the others get 24.
     */
    @Override
    public final void load() {
        int[] frames;
        switch(this.type) {
            case 10:
                this.bitmap = GameHelper.loadRawPng(R.drawable.gun1);
                frames = new int[24];
                frames[0] = 192;
                frames[1] = 214;
                frames[4] = 95;
                frames[5] = 106;
                frames[6] = 193;
                frames[7] = 216;
                frames[8] = 96;
                frames[10] = 94;
                frames[11] = 104;
                frames[12] = 194;
                frames[13] = 217;
                frames[15] = 107;
                frames[16] = 93;
                frames[17] = 103;
                frames[18] = 193;
                frames[19] = 214;
                frames[20] = 96;
                frames[21] = 105;
                frames[22] = 94;
                frames[23] = 106;
                this.frameData = frames;
                break;
            case 11:
                this.bitmap = GameHelper.loadRawPng(R.drawable.gun2);
                frames = new int[24];
                frames[0] = 178;
                frames[1] = 210;
                frames[3] = 328;
                frames[4] = 141;
                frames[5] = 110;
                frames[6] = 178;
                frames[7] = 210;
                frames[9] = 109;
                frames[10] = 139;
                frames[11] = 110;
                frames[12] = 177;
                frames[13] = 213;
                frames[15] = 220;
                frames[16] = 144;
                frames[17] = 107;
                frames[18] = 179;
                frames[19] = 212;
                frames[22] = 139;
                frames[23] = 108;
                this.frameData = frames;
                break;
            case 12:
                this.bitmap = GameHelper.loadRawPng(R.drawable.gun3);
                frames = new int[24];
                frames[0] = 165;
                frames[1] = 214;
                frames[2] = 317;
                frames[4] = 159;
                frames[5] = 106;
                frames[6] = 165;
                frames[7] = 214;
                frames[8] = 157;
                frames[10] = 159;
                frames[11] = 106;
                frames[12] = 167;
                frames[13] = 215;
                frames[15] = 107;
                frames[16] = 156;
                frames[17] = 105;
                frames[18] = 167;
                frames[19] = 214;
                frames[22] = 156;
                frames[23] = 106;
                this.frameData = frames;
                break;
            case 13:
                this.bitmap = GameHelper.loadRawPng(R.drawable.gun4);
                frames = new int[18];
                frames[0] = 124;
                frames[1] = 207;
                frames[4] = 232;
                frames[5] = 113;
                frames[6] = 122;
                frames[7] = 211;
                frames[8] = 233;
                frames[10] = 236;
                frames[11] = 109;
                frames[12] = 114;
                frames[13] = 210;
                frames[14] = 233;
                frames[15] = 110;
                frames[16] = 252;
                frames[17] = 110;
                this.frameData = frames;
                this.setBaseSpread(2);
        }

    }

    @Override
    public final void draw(Canvas canvas) {
        // Without flashing only the frame is drawn; while flashing, each branch recomputes flashX
        // and flashY on every call.
        if (this.flashing) {
            // For type 11 this is 210 - 40 = 170; the default branch replaces it with an offset of
            // 30.
            this.flashY = this.frameData[1] - 40;

            // Types 11 and 12 draw one centred effect and return; type 13 goes straight to the
            // twin effect; type 14 draws the centred one and then the twin as well; any other
            // type, including 10, takes the default.
            switch(this.type) {
                case 11:
                    // Centres the 27-wide cell. For example, screenWidth 480 gives (480-26)/2 =
                    // 227.
                    this.flashX = (GameHelper.screenWidth - 26) / 2;
                    this.drawPart(canvas, SpriteCache.getInstance().gunEffect1, this.flashX, (byte)0);
                    this.drawFrame(canvas);
                    return;
                case 12:
                    this.flashX = (GameHelper.screenWidth - 26) / 2;
                    this.drawPart(canvas, SpriteCache.getInstance().gunEffect1, this.flashX, (byte)0);
                    this.drawFrame(canvas);
                    return;
                case 13:
                    break;
                case 14:
                    this.flashX = (GameHelper.screenWidth - 26) / 2;
                    this.drawPart(canvas, SpriteCache.getInstance().gunEffect1, this.flashX, (byte)0);
                    break;
                default:
                    // Type 10 gives 214 - 30 = 184.
                    this.flashY = this.frameData[1] - 30;
                    this.flashX = (GameHelper.screenWidth - 26) / 2;
                    this.drawPart(canvas, SpriteCache.getInstance().gunEffect1, this.flashX, (byte)0);
                    this.drawFrame(canvas);
                    return;
            }

            // Twin muzzle effect: left one mirrored, right one as is
            this.flashX = GameHelper.screenWidth / 2 - 37;
            this.drawPart(canvas, SpriteCache.getInstance().xGunEffect, this.flashX, (byte)16);
            this.flashX = GameHelper.screenWidth / 2 + 10;
            this.drawPart(canvas, SpriteCache.getInstance().xGunEffect, this.flashX, (byte)0);
        }

        // The frame is drawn after the effect, so it covers the effect where they overlap.
        this.drawFrame(canvas);
    }

    /**
     * updateSpread() computes spread from getBaseSpread() and spreadStep, not from this method.
     */
    @Override
    public final short spreadAt(int step) {
        return 0;
    }

    @Override
    public final void reset() {
        // Each update reads only its own level and fields, so the order does not change the
        // result. Because updateMagazine refills ammo, calling reset() after an upgrade also
        // refills the tower.
        this.updatePower();
        this.updateFireRate();
        this.updateSpread();
        this.updateMagazine();
        this.updateReload();
    }

    @Override
    public final void updatePower() {
        this.damage = (short)(this.getBaseDamage() + this.damageStep * this.getPowerLevel());
        // Mode 10 at power level 2 gives damage 75+20*2 = 115 and powerCost 300+2*200 = 700.
        this.powerCost = this.basePowerCost + this.getPowerLevel() * this.powerCostStep;
    }

    @Override
    public final void updateFireRate() {
        // Unlike CannonTurret.fireDelayAt, no firstHero adjustment is applied here.
        int baseDelay = (int) this.getBaseFireDelay();
        int rateLevel = this.getRateLevel();
        // Mode 10 at rate level 3 gives 166 - 3*11 = 133.
        this.fireDelay = (short)(int)(baseDelay - rateLevel * this.fireDelayStep);
        // Mode 10 at rate level 3 gives 200 + 3*150 = 650.
        this.rateCost = this.baseRateCost + this.getRateLevel() * this.rateCostStep;
    }

    @Override
    public final void updateSpread() {
        this.spread = (short)(this.getBaseSpread() + this.getSpreadLevel() * this.spreadStep);
        // Mode 10 at spread level 1 gives 3000 + 1500 = 4500.
        this.spreadCost = this.baseSpreadCost + this.getSpreadLevel() * this.spreadCostStep;
    }

    @Override
    public final void updateMagazine() {
        // Mode 10 at magazine level 2 gives 40 + 2*15 = 70. With firstHero off, addAmmo adds
        // (int)(70*0.2) = 14 to the ammo, while max ammo stays 70.
        int value = this.getBaseAmmo() + this.getMagazineLevel() * this.ammoStep;
        // Current and max ammo get the same value before any bonus, so max ammo never includes the
        // 20%.
        this.setAmmo(value);
        this.setMaxAmmo(value);
        // In this class, the 20% adjustments apply with firstHero off. CannonTurret applies them
        // with firstHero on.
        if (!SaveStore.firstHero) {
            this.addAmmo((int)((double)value * 0.2D));
        }

        // Mode 10 at magazine level 2 gives 300 + 2*200 = 700.
        this.ammoCost = this.baseAmmoCost + this.getMagazineLevel() * this.ammoCostStep;
    }

    @Override
    public final void updateReload() {
        // At reload level 1 the value is 3000 - 2000 = 1000, or 800 after the 20% cut with
        // firstHero off.
        byte reloadLevel = this.getReloadLevel();
        // Drops by 2000 per reload level. For example, 3000 at level 0 is cut by 20% to 2400 with
        // firstHero off.
        short value = (short)(this.getBaseReload() - reloadLevel * this.reloadStep);
        this.reloadTime = SaveStore.firstHero ? value : (short)(int)((double)value - (double)value * 0.2D);
        // Mode 10 at reload level 1 gives 3000 + 2000 = 5000.
        this.reloadCost = this.baseReloadCost + this.getReloadLevel() * this.reloadCostStep;
    }
}
