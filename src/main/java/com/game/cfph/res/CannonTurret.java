package com.game.cfph.res;

import android.graphics.Canvas;

import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Cannon tower for flipMode 20, 21 or 22. Base stats come from frameIndices, and per-level values
 * come from phaseData.
 */
public final class CannonTurret extends FrameSprite {
    private int[] phaseData;

    public CannonTurret(byte flipMode) {
        this.layer = 1;
        this.flipMode = flipMode;
        this.setNameValue(5);

        int[] values;
        // flipMode must be 20, 21 or 22, because frameIndices is read below for every mode.
        switch(this.flipMode) {
            case 20:
                this.zOrder = 30;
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
                this.frameIndices = values;
                // phaseData is three rows of three: [0..2] is indexed by the mp value, [3..5] by
                // exp, and [6..8] by rage.
                this.phaseData = new int[]{3000, 6000, 18000, 2000, 4000, 12000, 6000, 12000, 36000};
                this.frameCount = R.raw.cannon1;
                break;
            case 21:
                this.zOrder = 50;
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
                // values[9] stays 0 for this mode, so offsetAt() does not grow with the step.
                values[10] = -2;
                values[11] = -2;
                this.frameIndices = values;
                // updateMotion copies these -2 entries into originX at rage 0 to 2.
                this.phaseData = new int[]{8000, 16000, 48000, 6000, 12000, 36000, -2, -2, -2};
                this.frameCount = R.raw.cannon2;
                break;
            case 22:
                this.zOrder = 90;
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
                this.frameIndices = values;
                this.phaseData = new int[]{10000, 20000, 60000, 10000, 20000, 60000, 15000, 30000, 99999};
                this.frameCount = R.raw.cannon3;
        }

        // delay, hitHeight and originX set here are overwritten by reset() from phaseData. originX
        // keeps the table value only while rage is 3 or more.
        this.setHpValue((short)this.frameIndices[0]);
        this.speedY = (short)this.frameIndices[1];
        this.delay = this.frameIndices[2];
        this.hitWidth = (short)this.frameIndices[3];
        this.setLevelValue(this.frameIndices[4]);
        this.alpha = this.frameIndices[5];
        this.hitHeight = this.frameIndices[6];
        this.offsetX = (short)this.frameIndices[7];
        this.setDefenseValue((short)this.frameIndices[8]);
        this.maxFrame = (short)this.frameIndices[9];
        this.originX = this.frameIndices[10];
        this.originY = (short)this.frameIndices[11];
        // Must run after every field above is set, because it reads speedY, alpha, maxFrame and
        // phaseData.
        this.reset();
        // Position of the muzzle effect, taken from the shared sprite rectangles
        this.animId = (GameHelper.scrollOffsetX - SpriteCache.getInstance().pjPaoFrames[2]) / 2 - SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 0];
        // Each flashTick owns 8 ints in rects: entries 0 and 1 are the offsets used here, and
        // entries 4 to 7 are the source region used by draw().
        this.tickCount = SpriteCache.getInstance().pjPaoFrames[3] / 2 + SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 1];
    }

    @Override
    public final short frameAt(int step) {
        // Falls by alpha per step from the level value. For mode 20 at step 2: 2000 - 2*400 =
        // 1200, cut by 20% under autoPlay to 960.
        short value = (short)(int)(this.getLevelValue() - step * this.alpha);
        return SaveStore.autoPlay ? (short)(int)(value - value * 0.2D) : value;
    }

    /**
     * Loads this mode's bitmap and frame table. draw() measures the flash position from
     * frameData[1].
     */
    @Override
    public final void update() {
        int[] frames;
        switch(this.flipMode) {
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
            GraphicsUtil.drawBitmapRegion(canvas, SpriteCache.getInstance().pjPao, this.animId, this.frameData[1] - this.tickCount,
                    SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 4], SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 5],
                    SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 6], SpriteCache.getInstance().pjPaoFrames[this.flashTick * 8 + 7], 20, -1);
        }

        this.drawFrame(canvas);
    }

    @Override
    public final short offsetAt(int step) {
        // Grows by maxFrame per step, plus 20% under autoPlay. For mode 20 at step 3 this adds 60
        // to getMaxCount().
        short value = (short)(this.getMaxCount() + this.maxFrame * step);
        return SaveStore.autoPlay ? (short)(int)(value + value * 0.2D) : value;
    }

    @Override
    public final void reset() {
        // Recomputes values from the current mp, exp and rage levels, so call it again after any
        // of them changes.
        this.updateAnim();
        this.updateState();
        this.updateMotion();
    }

    @Override
    public final void updateAnim() {
        this.speedX = (short)(this.getHpValue() + this.speedY * this.getMpValue());
        // mp must stay within 0 to 2 to read the first row of phaseData.
        this.delay = this.phaseData[this.getMpValue()];
    }

    @Override
    public final void updateState() {
        this.scale = this.frameAt(this.getExpValue());
        // exp must stay within 0 to 2, which maps to indices 3 to 5.
        this.hitHeight = this.phaseData[this.getExpValue() + 3];
    }

    @Override
    public final void updateMotion() {
        this.minFrame = this.offsetAt(this.getRageValue());
        // Above rage 2, originX keeps its last value.
        if (this.getRageValue() < 3) {
            this.originX = this.phaseData[this.getRageValue() + 6];
        }

    }

    /**
     * Cannons have no hit or fx upgrades, and reset() never calls these.
     */
    @Override
    public final void updateHit() {
    }

    @Override
    public final void updateFx() {
    }
}
