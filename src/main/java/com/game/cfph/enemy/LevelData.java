/*
 * Turns a level number into a spawn schedule and the sprite data that schedule needs. loadLevel
 * resets the per-level counters and stamps startTime from GameHelper.frameStartTime. It then picks
 * a hard-coded table for levels 1 to 30, or one of seven random layouts above 30, and converts
 * each table row into a Record appended to units. For every row it calls loadUnitAssets, then
 * loads the officer and sapper sheets based on GameHelper.board.tier, and the infantry sheet
 * whenever it is missing. Bitmaps and frame tables are only filled while null and nothing here
 * clears them, so each sheet is decoded at most once per LevelData instance, while counters,
 * banner, levelParams and units are replaced on every loadLevel call.
 */
package com.game.cfph.enemy;

import android.graphics.Bitmap;

import com.game.cfph.storage.GameHelper;
import com.velrono.cfw_mm.R;

import java.util.Vector;

/**
 * Holds both the shared sprite cache and the state of the level in progress; all fields are
 * public, so callers read counters and the units list directly rather than through accessors.
 */
public final class LevelData {
    /**
     * Each unit sheet stays null until loadUnitAssets or the tail of loadLevel decodes it; the
     * matching frames field is assigned in the same branch, so a non-null image implies its frame
     * table is set.
     */
    public Bitmap airshipImage;
    public Bitmap amphibiousImage;
    public Bitmap armoredImage;
    public Bitmap bulldozerImage;
    public Bitmap jeepImage;
    public Bitmap landingImage;
    public Bitmap tankImage;
    public Bitmap shipImage;
    public Bitmap infantryImage;
    public Bitmap officerImage;
    public Bitmap sapperImage;
    /**
     * Reset to null at the start of every loadLevel and loaded only for levels whose table branch
     * picks a goal image. In the shown tables, the levels with levelParams {-1, -1, -1} (2, 3, 7,
     * 20, 28) leave it null.
     */
    public Bitmap banner = null;

    /**
     * Raw Vector of Record objects, rebuilt by loadLevel with one entry per table row in table
     * order, so index i matches levelData[i].
     */
    public Vector units;

    /**
     * Hit, shot, kill, score and reward counters are all zeroed by loadLevel; nothing in this
     * class increments them.
     */
    public int airshipKills;
    public int scoreEarned;
    public int shotsHit;
    public int shotsFired;
    public int kills;
    public int infantryKills;
    public int vehicleKills;
    public int shipKills;
    /**
     * Zeroed by loadLevel together with the counters; it is not derived from startTime here.
     */
    public int elapsedTime;
    public int rewards;

    /**
     * Copied from GameHelper.frameStartTime when a level loads, and used as the base that each
     * Record's startDelay is added to, so the delays share that clock's units.
     */
    public long startTime;
    /**
     * Three shorts chosen with the spawn table; in every shown table the second and third values
     * are equal, e.g. {-2, 120, 120}, and each level whose first value is -2 also loads the
     * ui_time banner.
     */
    public short[] levelParams;

    // Unit frame definitions, 8 values per frame
    public short[][] airshipFrames = null;
    /**
     * Each outer index selects one sequence; its inner array holds length / 8 frames laid end to
     * end, so airshipFrames[2] with 16 values holds 2 frames.
     */
    public short[][] amphibiousFrames = null;
    public short[][] armoredFrames = null;
    public short[][] bulldozerFrames = null;
    public short[][] jeepFrames = null;
    public short[][] landingFrames = null;
    public short[][] tankFrames = null;
    public short[][] shipFrames = null;
    public short[][] infantryFrames = null;
    public short[][] officerFrames = null;
    public short[][] sapperFrames = null;

    /**
     * Sets every unit bitmap to null explicitly, which matches the Java default; the frame fields
     * and banner get their null from their declarations.
     */
    public LevelData() {
        airshipImage = null;
        amphibiousImage = null;
        armoredImage = null;
        bulldozerImage = null;
        jeepImage = null;
        landingImage = null;
        tankImage = null;
        shipImage = null;
        infantryImage = null;
        officerImage = null;
        sapperImage = null;
    }

    /**
     * Lazily loads the sheet and frame table for one unit kind. Kinds 2, 3, 4, 5, 6, 7, 9 and 10
     * each have a branch; any other value, such as 0 or 1, loads nothing. Each branch is guarded
     * by its image being null, so when several rows, or several levels, use the same kind, only
     * the first call decodes the PNG.
     */
    private void loadUnitAssets(byte unitType) {
        // Kind 2 maps to the airship sheet; the image null check is what makes repeat calls a
        // no-op.
        if (unitType == 2 && airshipImage == null) {
            airshipImage = GameHelper.loadRawPng(R.drawable.airship);

            // Three sequences; the first two hold a single frame each, so they never animate
            // beyond one image.
            short[][] f = new short[3][];
            f[0] = new short[] {
                0,  -5, 128, 64, 108, 0,  107, 45
            };
            f[1] = new short[] {
                0,  -5, 128, 64, 0,   0,  107, 46
            };
            // Sixteen values, so this sequence has two frames, the only multi-frame one in the
            // airship table.
            f[2] = new short[] {
                -1, 0,  128, 64, 108, 46, 102, 60,
                -1, -1, 128, 64, 0,   47, 103, 59
            };
            airshipFrames = f;
        }
        else if (unitType == 6 && amphibiousImage == null) {
            // Kind 6 maps to the amphibious sheet, the largest vehicle table here, with six
            // sequences.
            amphibiousImage = GameHelper.loadRawPng(R.drawable.amphibious);

            short[][] f = new short[6][];
            f[0] = new short[] {
                -7, 0, 128, 128, 0,   0,   110, 107,
                -8, 0, 128, 128, 111, 0,   108, 107,
                -8, 0, 128, 128, 228, 375, 107, 107
            };
            f[1] = new short[] {
                -7, 0, 128, 128, 329, 0,   110, 107,
                -8, 0, 128, 128, 220, 0,   108, 107,
                -8, 0, 128, 128, 336, 309, 107, 107
            };
            f[2] = new short[] {
                -10, -19, 128, 128, 229, 286, 106, 88,
                -10, -19, 128, 128, 0,   393, 106, 88,
                -9,  -19, 128, 128, 107, 389, 107, 88,
                -9,  -19, 128, 128, 215, 483, 107, 88,
                -9,  -18, 128, 128, 107, 478, 107, 89
            };
            f[3] = new short[] {
                -10, -19, 128, 128, 0,   304, 106, 88,
                -11, -19, 128, 128, 233, 197, 105, 88,
                -9,  -19, 128, 128, 233, 108, 107, 88,
                -11, -18, 128, 128, 0,   482, 105, 89,
                -10, -19, 128, 128, 0,   215, 106, 88
            };
            // Four frames whose fifth-to-eighth values are wider (119 to 123) than the other
            // amphibious sequences, all within the 128 by 128 pair that repeats in every group.
            f[4] = new short[] {
                -3, -20, 128, 128, 107, 296, 120, 92,
                0,  -19, 128, 128, 109, 108, 123, 93,
                0,  -19, 128, 128, 339, 215, 123, 93,
                -4, -19, 128, 128, 109, 202, 119, 93
            };
            f[5] = new short[] {
                -8,  0, 128, 128, 341, 108, 109, 106,
                -8,  0, 128, 128, 0,   108, 108, 106,
                -11, 0, 128, 128, 336, 417, 106, 107
            };
            amphibiousFrames = f;
        }
        else if (unitType == 5 && armoredImage == null) {
            // Kind 5 maps to the armored sheet: two five-frame sequences and one four-frame
            // sequence.
            armoredImage = GameHelper.loadRawPng(R.drawable.armored);

            short[][] f = new short[3][];
            f[0] = new short[] {
                0, -1, 128, 128, 340, 225, 108, 111,
                0, -1, 128, 128, 0,   321, 108, 111,
                0, -1, 128, 128, 340, 0,   108, 111,
                0, 0,  128, 128, 340, 112, 108, 112,
                0, 0,  128, 128, 231, 113, 108, 112
            };
            f[1] = new short[] {
                0, 0,  128, 128, 231, 0,   108, 112,
                0, 0,  128, 128, 122, 0,   108, 112,
                0, -1, 128, 128, 109, 226, 108, 111,
                0, 0,  128, 128, 122, 113, 108, 112,
                0, -1, 128, 128, 0,   209, 108, 111
            };
            f[2] = new short[] {
                0, -10, 128, 128, 218, 327, 121, 105,
                0, -11, 128, 128, 0,   0,   121, 104,
                0, -12, 128, 128, 0,   105, 121, 103,
                0, -15, 128, 128, 218, 226, 121, 100
            };
            armoredFrames = f;
        }
        else if (unitType == 7 && bulldozerImage == null) {
            // Kind 7 maps to the bulldozer sheet, built with the same 5, 5, 4 frame layout as the
            // armored and tank tables.
            bulldozerImage = GameHelper.loadRawPng(R.drawable.bulldozer);

            short[][] f = new short[3][];
            f[0] = new short[] {
                -1, 0, 128, 128, 381, 294, 125, 97,
                0,  0, 128, 128, 254, 294, 126, 97,
                0,  0, 128, 128, 256, 0,   126, 97,
                0,  0, 128, 128, 254, 196, 126, 97,
                -1, 0, 128, 128, 256, 98,  125, 97
            };
            f[1] = new short[] {
                0,  0, 128, 128, 383, 0,   126, 97,
                -1, 0, 128, 128, 128, 100, 125, 97,
                -1, 0, 128, 128, 381, 196, 125, 97,
                -1, 0, 128, 128, 382, 98,  125, 97,
                -1, 0, 128, 128, 128, 198, 125, 97
            };
            f[2] = new short[] {
                0, 0,  128, 128, 128, 0,   127, 99,
                0, 0,  128, 128, 0,   98,  127, 99,
                0, -2, 128, 128, 0,   0,   127, 97,
                0, -1, 128, 128, 0,   198, 127, 98
            };
            bulldozerFrames = f;
        }
        else if (unitType == 4 && jeepImage == null) {
            // Kind 4 maps to the jeep sheet, with three-frame first and second sequences and a
            // four-frame third.
            jeepImage = GameHelper.loadRawPng(R.drawable.jeep);

            short[][] f = new short[3][];
            f[0] = new short[] {
                -4, 0, 128, 128, 331, 176, 101, 87,
                -4, 0, 128, 128, 114, 88,  101, 87,
                -4, 0, 128, 128, 331, 88,  101, 87
            };
            f[1] = new short[] {
                -4, 0, 128, 128, 114, 176, 101, 87,
                -4, 0, 128, 128, 114, 0,   101, 87,
                -4, 0, 128, 128, 331, 0,   101, 87
            };
            f[2] = new short[] {
                0,  0, 128, 128, 216, 92, 114, 91,
                0,  0, 128, 128, 216, 0,  114, 91,
                -1, 0, 128, 128, 0,   0,  113, 89,
                -1, 0, 128, 128, 0,   90, 113, 89
            };
            jeepFrames = f;
        }
        else if (unitType == 3 && landingImage == null) {
            // Kind 3 maps to the landing sheet, whose sequences hold 2, 3 and 1 frames.
            landingImage = GameHelper.loadRawPng(R.drawable.landing);

            short[][] f = new short[3][];
            f[0] = new short[] {
                0, 0, 128, 128, 0, 0,   101, 108,
                0, 0, 128, 128, 0, 109, 100, 108
            };
            f[1] = new short[] {
                -3, 0,  128, 128, 0,   218, 95,  108,
                -1, -2, 128, 128, 102, 0,   109, 113,
                -2, -2, 128, 128, 101, 114, 98,  125
            };
            // The lone frame here has the same eight values as the last frame of f[1], so this
            // sequence holds on that image.
            f[2] = new short[] {
                -2, -2, 128, 128, 101, 114, 98, 125
            };
            landingFrames = f;
        }
        else if (unitType == 9 && tankImage == null) {
            // Kind 9 maps to the tank sheet.
            tankImage = GameHelper.loadRawPng(R.drawable.tank);

            short[][] f = new short[3][];
            f[0] = new short[] {
                -2, 0, 128, 128, 0,   200, 118, 99,
                -2, 0, 128, 128, 238, 100, 118, 99,
                -2, 0, 128, 128, 238, 0,   118, 99,
                -1, 0, 128, 128, 0,   0,   119, 99,
                -2, 0, 128, 128, 357, 100, 118, 99
            };
            f[1] = new short[] {
                -2, 0, 128, 128, 357, 0,   118, 99,
                -3, 0, 128, 128, 118, 300, 117, 99,
                -2, 0, 128, 128, 0,   100, 118, 99,
                -3, 0, 128, 128, 237, 200, 117, 99,
                -2, 0, 128, 128, 119, 100, 118, 99
            };
            f[2] = new short[] {
                -3, 0, 128, 128, 0,   300, 117, 99,
                -3, 0, 128, 128, 120, 0,   117, 99,
                -3, 0, 128, 128, 355, 200, 117, 99,
                -3, 0, 128, 128, 119, 200, 117, 99
            };
            tankFrames = f;
        }
        else if (unitType == 10 && shipImage == null) {
            // Kind 10 maps to the ship sheet; like the airship, its groups use the 128 by 64 pair
            // instead of 128 by 128.
            shipImage = GameHelper.loadRawPng(R.drawable.ship);
            
            short[][] f = new short[3][];
            f[0] = new short[] {
                0, -6, 128, 64, 0, 225, 128, 43,
                0, -6, 128, 64, 0, 134, 128, 44,
                0, -6, 128, 64, 0, 269, 128, 42
            };
            f[1] = new short[] {
                0, -7, 128, 64, 0, 43,  128, 42,
                0, -7, 128, 64, 0, 312, 128, 43,
                0, -7, 128, 64, 0, 356, 128, 41
            };
            // The second values drift from -2 down to -18 while the eighth shrinks from 47 to 32,
            // so each frame in this sequence is positioned differently.
            f[2] = new short[] {
                0, -2,  128, 64, 0, 86,  128, 47,
                0, -8,  128, 64, 0, 0,   128, 42,
                0, -12, 128, 64, 0, 431, 128, 36,
                0, -4,  128, 64, 0, 179, 128, 45,
                0, -18, 128, 64, 0, 398, 128, 32
            };
            shipFrames = f;
        }
    }

    /**
     * Rebuilds all per-level state for levelNum. It must run after GameHelper.frameStartTime is
     * current and GameHelper.board is set, since it reads both. Calling it again discards the
     * previous units list, but keeps every sheet already loaded.
     */
    public final void loadLevel(int levelNum) {
        // Every counter starts from zero, so results from the previous level never carry into this
        // one.
        shotsFired = 0;
        shotsHit = 0;
        kills = 0;
        infantryKills = 0;
        vehicleKills = 0;
        shipKills = 0;
        airshipKills = 0;
        scoreEarned = 0;
        rewards = 0;
        // Cleared first so that levels without a banner, such as level 2, do not keep the previous
        // level's image.
        banner = null;
        elapsedTime = 0;
        // Taken once here and reused for every Record below, so all rows' delays count from the
        // same moment.
        startTime = GameHelper.frameStartTime;

        // Each row is {unitType, startDelay, batches, period, total, spawnInterval}, copied field
        // by field into a Record in the loop below. For example, level 1's {1, 0, 1, 4000, 5,
        // 1500} gives type 1, no delay, batches 0 after the decrement, period 4000, total 5 and
        // interval 1500.
        int[][] levelData;

        // Zero and negative numbers are treated as level 1; values above 30 fall through to the
        // random layouts at the end.
        if (levelNum <= 0) {
            levelNum = 1;
        }

        // The single-row table: one type 1 row, no start delay, and a banner.
        if (levelNum == 1) {
            levelData = new int[1][];
            levelData[0] = new int[] { 1, 0, 1, 4000, 5, 1500 };
            levelParams = new short[] { 1, 5, 5 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killso);
        }
        else if (levelNum == 2) {
            levelData = new int[1][];
            // Batches 2 becomes 1 after the loop's decrement, with a total of 35 and a spawn
            // interval of 50, against a period of 1000.
            levelData[0] = new int[] { 1, 0, 2, 1000, 35, 50 };
            levelParams = new short[] { -1, -1, -1 };
        }
        else if (levelNum == 3) {
            levelData = new int[2][];
            levelData[0] = new int[] { 1, 0,  2, 3500,  13, 1500 };
            // A start delay of 10 with a spawn interval of 0 and a total of 1 for the kind 2 row,
            // which makes loadUnitAssets load the airship sheet for this level.
            levelData[1] = new int[] { 2, 10, 1, 25000, 1,  0 };
            levelParams = new short[] { -1, -1, -1 };
        }
        else if (levelNum == 4) {
            levelData = new int[3][];
            // A batches value of -1 is left unchanged by the loop, unlike positive counts, which
            // are reduced by one.
            levelData[0] = new int[] { 1, 0,     -1, 30000, 17, 1500 };
            levelData[1] = new int[] { 3, 0,     3,  15000, 1,  0 };
            // The kind 2 row's 30000 start delay equals its period, so its first spawn time is
            // startTime + 30000.
            levelData[2] = new int[] { 2, 30000, -1, 30000, 1,  0 };
            levelParams = new short[] { 3, 3, 3 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killland);
        }
        else if (levelNum == 5) {
            levelData = new int[3][];
            levelData[0] = new int[] { 1, 0,     -1, 30000, 17, 1500 };
            levelData[1] = new int[] { 2, 30000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 15000, -1, 15000, 1,  0 };
            levelParams = new short[] { 30, 5, 5 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killofficer);
        }
        else if (levelNum == 6) {
            levelData = new int[3][];
            levelData[0] = new int[] { 1, 0,     -1, 30000, 17, 1500 };
            levelData[1] = new int[] { 2, 30000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 15000, -1, 15000, 1,  0 };
            // Same spawn table as level 5; only levelParams and the banner differ.
            levelParams = new short[] { -2, 120, 120 };
            banner = GameHelper.loadRawPng(R.drawable.ui_time);
        }
        else if (levelNum == 7) {
            levelData = new int[3][];
            // All three rows use positive batch counts (3, 3, 5), which the loop stores as 2, 2
            // and 4.
            levelData[0] = new int[] { 1, 0,     3, 30000, 21, 1200 };
            levelData[1] = new int[] { 2, 15000, 3, 25000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, 5, 15000, 1,  0 };
            levelParams = new short[] { -1, -1, -1 };
        }
        else if (levelNum == 8) {
            levelData = new int[4][];
            levelData[0] = new int[] { 1, 0,     -1, 35000, 25, 1200 };
            levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 15000, 1,  0 };
            // Kind 4 first appears here, so the jeep sheet is first loaded by this level unless an
            // earlier call already loaded it.
            levelData[3] = new int[] { 4, 16000, -1, 30000, 1,  0 };
            levelParams = new short[] { 4, 3, 3 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 9) {
            levelData = new int[4][];
            levelData[0] = new int[] { 1, 0,     -1, 35000, 25, 1200 };
            levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 30000, 2,  0 };
            levelData[3] = new int[] { 4, 16000, -1, 30000, 1,  0 };
            levelParams = new short[] { 20, 12, 12 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killen);
        }
        else if (levelNum == 10) {
            levelData = new int[4][];
            levelData[0] = new int[] { 1, 0,     -1, 35000, 25, 1200 };
            levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 30000, 2,  0 };
            // This kind 4 row has a total of 2 with an interval of 20000, unlike the single-unit
            // kind 4 rows of levels 8 and 9.
            levelData[3] = new int[] { 4, 16000, -1, 60000, 2,  20000 };
            levelParams = new short[] { -3, 100, 100 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killso);
        }
        else if (levelNum == 11) {
            levelData = new int[5][];
            levelData[0] = new int[] { 1, 0,     -1, 35000, 20, 1500 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 85000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 60000, 2,  20000 };
            // Kind 5 first appears here, loading the armored sheet.
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  15000 };
            levelParams = new short[] { -4, 10, 10 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 12) {
            levelData = new int[5][];
            levelData[0] = new int[] { 1, 0,     -1, 35000, 25, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 70000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 60000, 3,  15000 };
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  15000 };
            levelParams = new short[] { -2, 180, 180 };
            banner = GameHelper.loadRawPng(R.drawable.ui_time);
        }
        else if (levelNum == 13) {
            levelData = new int[6][];
            // From this level on, row 0 typically stores a total of -1. The byte cast keeps it -1,
            // so batchSize and remaining are both -1, and batches 1 becomes 0.
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 85000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  15000 };
            // A kind 6 row with an 80000 start delay; loadUnitAssets loads the amphibious sheet
            // for it.
            levelData[5] = new int[] { 6, 80000, 1,  1000,  1,  0 };
            levelParams = new short[] { 6, 1, 1 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 14) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 85000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  15000 };
            // Same kinds as level 13; only the kind 6 row differs, starting at 37000 with batches
            // 4, stored as 3.
            levelData[5] = new int[] { 6, 37000, 4,  15000, 1,  0 };
            levelParams = new short[] { 6, 4, 4 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 15) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 85000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 60000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  20000 };
            levelData[5] = new int[] { 6, 37000, -1, 45000, 1,  0 };
            levelParams = new short[] { -3, 200, 200 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killso);
        }
        else if (levelNum == 16) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 70000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 1,  0 };
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  15000 };
            levelData[5] = new int[] { 6, 37000, -1, 40000, 1,  0 };
            levelParams = new short[] { -4, 20, 20 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 17) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 25000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 70000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 1,  0 };
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  20000 };
            levelData[5] = new int[] { 6, 37000, -1, 45000, 1,  0 };
            levelParams = new short[] { 2, 10, 10 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killair);
        }
        else if (levelNum == 18) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 70000, 3,  20000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 60000, 2,  20000 };
            levelData[5] = new int[] { 6, 37000, -1, 40000, 1,  0 };
            levelParams = new short[] { -2, 300, 300 };
            banner = GameHelper.loadRawPng(R.drawable.ui_time);
        }
        else if (levelNum == 19) {
            levelData = new int[7][];
            levelData[0] = new int[] { 1,  0,      1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2,  10000,  -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3,  10000,  -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4,  16000,  1,  75000, 2,  20000 };
            levelData[4] = new int[] { 5,  17000,  -1, 60000, 2,  20000 };
            levelData[5] = new int[] { 6,  37000,  -1, 40000, 1,  0 };
            // Period 0 with batches 1 (stored 0) and total 1 for kind 10, so the ship sheet is
            // loaded for this level.
            levelData[6] = new int[] { 10, 100000, 1,  0,     1,  0 };
            levelParams = new short[] { 10, 1, 1 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killship);
        }
        else if (levelNum == 20) {
            levelData = new int[6][];
            // Like level 28, every row has a positive batch count, and levelParams is {-1, -1, -1}
            // with no banner.
            levelData[0] = new int[] { 1, 0,     4, 60000, 46, 1200 };
            levelData[1] = new int[] { 2, 10000, 6, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, 4, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000, 3, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, 3, 60000, 2,  20000 };
            levelData[5] = new int[] { 6, 37000, 3, 40000, 1,  0 };
            levelParams = new short[] { -1, -1, -1 };
        }
        else if (levelNum == 21) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 90000, 3,  20000 };
            levelData[5] = new int[] { 6, 37000, -1, 40000, 1,  0 };
            levelParams = new short[] { -4, 25, 25 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 22) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 85000, 3,  20000 };
            levelData[5] = new int[] { 6, 37000, -1, 40000, 1,  0 };
            levelParams = new short[] { 30, 15, 15 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killofficer);
        }
        else if (levelNum == 23) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1200 };
            levelData[1] = new int[] { 2, 10000, -1, 25000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 90000, 3,  20000 };
            // Kind 7 replaces kind 6 in the last row from here on, so the bulldozer sheet loads
            // instead of the amphibious one.
            levelData[5] = new int[] { 7, 67000, -1, 40000, 1,  0 };
            levelParams = new short[] { 2, 15, 15 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killair);
        }
        else if (levelNum == 24) {
            levelData = new int[6][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1000 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 2,  20000 };
            levelData[4] = new int[] { 5, 17000, -1, 90000, 3,  20000 };
            levelData[5] = new int[] { 7, 67000, -1, 35000, 1,  0 };
            levelParams = new short[] { -2, 360, 360 };
            banner = GameHelper.loadRawPng(R.drawable.ui_time);
        }
        else if (levelNum == 25) {
            levelData = new int[7][];
            levelData[0] = new int[] { 1, 0,      1,  1000,  -1, 1000 };
            levelData[1] = new int[] { 2, 10000,  -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000,  -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000,  -1, 75000, 3,  15000 };
            levelData[4] = new int[] { 5, 17000,  -1, 90000, 3,  20000 };
            levelData[5] = new int[] { 7, 67000,  -1, 60000, 2,  15000 };
            // Kind 9 appears with a 115000 start delay, causing the tank sheet to load.
            levelData[6] = new int[] { 9, 115000, 1,  1000,  1,  0 };
            levelParams = new short[] { 9, 1, 1 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmain);
        }
        else if (levelNum == 26) {
            levelData = new int[7][];
            levelData[0] = new int[] { 1, 0,      1,  1000,  -1, 1000 };
            levelData[1] = new int[] { 2, 10000,  -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000,  -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000,  -1, 75000, 3,  15000 };
            levelData[4] = new int[] { 5, 17000,  -1, 90000, 3,  20000 };
            levelData[5] = new int[] { 7, 67000,  -1, 60000, 2,  15000 };
            levelData[6] = new int[] { 9, 115000, -1, 40000, 1,  0 };
            levelParams = new short[] { 9, 5, 5 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmain);
        }
        else if (levelNum == 27) {
            levelData = new int[7][];
            levelData[0] = new int[] { 1, 0,      1,  1000,  -1, 1000 };
            levelData[1] = new int[] { 2, 10000,  -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000,  -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000,  -1, 75000, 3,  15000 };
            levelData[4] = new int[] { 5, 17000,  -1, 90000, 3,  20000 };
            levelData[5] = new int[] { 7, 67000,  -1, 50000, 2,  15000 };
            levelData[6] = new int[] { 9, 115000, -1, 40000, 1,  0 };
            levelParams = new short[] { -4, 30, 30 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 28) {
            levelData = new int[7][];
            // The largest batch counts in the tables: 11 on the kind 2 row is stored as 10, and
            // the total of 70 on row 0 fits in a byte.
            levelData[0] = new int[] { 1, 0,      5,  75000, 70, 1000 };
            levelData[1] = new int[] { 2, 10000,  11, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000,  6,  55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000,  5,  75000, 3,  15000 };
            levelData[4] = new int[] { 5, 17000,  4,  90000, 3,  20000 };
            levelData[5] = new int[] { 7, 67000,  7,  40000, 2,  10000 };
            levelData[6] = new int[] { 9, 115000, 6,  40000, 1,  0 };
            levelParams = new short[] { -1, -1, -1 };
        }
        else if (levelNum == 29) {
            levelData = new int[7][];
            levelData[0] = new int[] { 1, 0,      1,  1000,  -1, 1000 };
            levelData[1] = new int[] { 2, 10000,  -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000,  -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000,  -1, 75000, 3,  15000 };
            levelData[4] = new int[] { 5, 17000,  -1, 90000, 3,  20000 };
            levelData[5] = new int[] { 7, 67000,  -1, 40000, 2,  10000 };
            levelData[6] = new int[] { 9, 115000, -1, 40000, 1,  0 };
            levelParams = new short[] { -4, 40, 40 };
            banner = GameHelper.loadRawPng(R.drawable.ui_killmech);
        }
        else if (levelNum == 30) {
            levelData = new int[7][];
            levelData[0] = new int[] { 1, 0,     1,  1000,  -1, 1000 };
            levelData[1] = new int[] { 2, 10000, -1, 30000, 1,  0 };
            levelData[2] = new int[] { 3, 10000, -1, 55000, 3,  15000 };
            levelData[3] = new int[] { 4, 16000, -1, 75000, 3,  15000 };
            levelData[4] = new int[] { 5, 17000, -1, 90000, 4,  15000 };
            levelData[5] = new int[] { 7, 37000, -1, 30000, 2,  10000 };
            levelData[6] = new int[] { 9, 85000, -1, 30000, 1,  0 };
            levelParams = new short[] { -2, 480, 480 };
            banner = GameHelper.loadRawPng(R.drawable.ui_time);
        }
        else {
            // Every level above 30 shares the same levelParams and banner; only the spawn table is
            // random.
            levelParams = new short[] { -2, 300, 300 };
            banner = GameHelper.loadRawPng(R.drawable.ui_time);
            // GameHelper.randomInt's result is narrowed to a byte and matched against 0 to 5; any
            // other value takes the final else table.
            byte layout = (byte)GameHelper.randomInt(7);

            if (layout == 0) {
                levelData = new int[5][];
                levelData[0] = new int[] { 1, 0,     -1, 20000, 70, 200 };
                levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
                levelData[2] = new int[] { 3, 10000, -1, 50000, 3,  15000 };
                levelData[3] = new int[] { 5, 20000, -1, 30000, 2,  10000 };
                // An all-zero last row still becomes a Record: kind 0, startTime equal to the
                // level start, batches 0, and batchSize, remaining and spawnInterval all 0;
                // loadUnitAssets(0) matches no branch.
                levelData[4] = new int[] { 0, 0,     0,  0,     0,  0 };
            }
            else if (layout == 1) {
                levelData = new int[6][];
                levelData[0] = new int[] { 1, 0,     -1, 5000,  10, 500 };
                levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
                levelData[2] = new int[] { 4, 10000, -1, 25000, 3,  5000 };
                levelData[3] = new int[] { 5, 20000, -1, 30000, 3,  5000 };
                levelData[4] = new int[] { 6, 35000, -1, 30000, 1,  0 };
                levelData[5] = new int[] { 0, 0,     0,  0,     0,  0 };
            }
            else if (layout == 2) {
                levelData = new int[6][];
                levelData[0] = new int[] { 1, 0,     -1, 5000,  10, 500 };
                levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
                levelData[2] = new int[] { 3, 10000, -1, 50000, 4,  10000 };
                levelData[3] = new int[] { 4, 10000, -1, 25000, 3,  5000 };
                levelData[4] = new int[] { 6, 35000, -1, 30000, 1,  0 };
                levelData[5] = new int[] { 0, 0,     0,  0,     0,  0 };
            }
            else if (layout == 3) {
                levelData = new int[6][];
                levelData[0] = new int[] { 1, 0,     -1, 5000,  10, 500 };
                levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
                levelData[2] = new int[] { 3, 10000, -1, 50000, 4,  10000 };
                levelData[3] = new int[] { 5, 20000, -1, 30000, 3,  5000 };
                levelData[4] = new int[] { 6, 35000, -1, 35000, 2,  10000 };
                levelData[5] = new int[] { 0, 0,     0,  0,     0,  0 };
            }
            else if (layout == 4) {
                levelData = new int[6][];
                levelData[0] = new int[] { 1, 0,     -1, 8000,  10, 800 };
                levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
                levelData[2] = new int[] { 3, 10000, -1, 50000, 4,  10000 };
                levelData[3] = new int[] { 6, 20000, -1, 35000, 2,  5000 };
                levelData[4] = new int[] { 7, 35000, -1, 30000, 1,  0 };
                levelData[5] = new int[] { 0, 0,     0,  0,     0,  0 };
            }
            else if (layout == 5) {
                levelData = new int[6][];
                levelData[0] = new int[] { 1, 0,     -1, 8000,  10, 800 };
                levelData[1] = new int[] { 2, 15000, -1, 30000, 1,  0 };
                levelData[2] = new int[] { 3, 10000, -1, 50000, 4,  10000 };
                levelData[3] = new int[] { 7, 20000, -1, 35000, 2,  5000 };
                levelData[4] = new int[] { 9, 35000, -1, 30000, 1,  0 };
                levelData[5] = new int[] { 0, 0,     0,  0,     0,  0 };
            }
            else {
                levelData = new int[7][];
                // The only table with no kind 1 row; its first row is kind 2, and it loads the
                // kinds 3, 5, 6, 7 and 9 sheets.
                levelData[0] = new int[] { 2, 15000, -1, 30000, 1,  0 };
                levelData[1] = new int[] { 3, 10000, -1, 50000, 6,  5000 };
                levelData[2] = new int[] { 5, 0,     -1, 25000, 5,  3000 };
                levelData[3] = new int[] { 6, 7000,  -1, 30000, 5,  3000 };
                levelData[4] = new int[] { 7, 18000, -1, 30000, 2,  10000 };
                levelData[5] = new int[] { 9, 55000, -1, 25000, 1,  0 };
                levelData[6] = new int[] { 0, 0,     0,  0,     0,  0 };
            }
        }

        // A fresh Vector each call, so Records from the previous level are dropped rather than
        // appended to.
        units = new Vector();

        // The index is a byte, which is enough since the largest table has 7 rows.
        for (byte i = 0; i < levelData.length; i += 1) {
            Record u = new Record();
            // unitType and batches are cast to byte; every value in these tables fits, the largest
            // being 10 and 11.
            u.kind = (byte)levelData[i][0];
            // The absolute start is the level's startTime plus this row's delay, computed in long
            // arithmetic because startTime is a long.
            u.startTime = startTime + levelData[i][1];
            // Level 13's row 0 has batches 1, stored as 0, while -1 stays -1.
            u.batchesLeft = (byte)levelData[i][2];

            // positive values become zero-based, negative ones stay as they are
            if (u.batchesLeft > 0) {
                u.batchesLeft = (byte)(u.batchesLeft - 1);
            }
            
            u.batchPeriod = levelData[i][3];
            // Both batchSize and remaining start from the same total, e.g. 25 for level 8's row 0,
            // and -1 for the rows whose total is -1.
            u.batchSize = (byte)levelData[i][4];
            u.remaining = u.batchSize;
            // The spawn interval is copied as an int, with no narrowing; rows with a total of 1
            // use 0 here.
            u.spawnInterval = levelData[i][5];
            // Called once per row, so a kind listed twice, or already loaded by an earlier level,
            // triggers no second decode.
            loadUnitAssets(u.kind);
            units.add(u);
        }
        
        // Officer and sapper sheets depend on board.tier, not on this level's table. They load
        // the first time tier reaches 5 or 7, then stay loaded for later levels, since
        // loadLevel does not clear images.
        if (GameHelper.board.tier >= 5 && officerImage == null) {
            // Five sequences of four frames each; these groups use the 64 by 64 pair, like the
            // sapper and infantry tables.
            officerImage = GameHelper.loadRawPng(R.drawable.officer);
            
            short[][] f = new short[5][];
            f[0] = new short[] {
                0, -2, 64, 64, 114, 65,  58, 62,
                0, -3, 64, 64, 55,  128, 58, 61,
                0, -2, 64, 64, 55,  65,  58, 62,
                0, -2, 64, 64, 173, 65,  58, 62
            };
            f[1] = new short[] {
                0,  -10, 64, 64, 114, 241, 58, 54,
                -4, -11, 64, 64, 59,  190, 54, 53,
                -3, -10, 64, 64, 0,   190, 58, 54,
                0,  -7,  64, 64, 173, 186, 58, 57
            };
            f[2] = new short[] {
                -4, 0, 64, 64, 168, 0,  54, 64,
                -4, 0, 64, 64, 0,   64, 54, 64,
                -4, 0, 64, 64, 113, 0,  54, 64,
                -4, 0, 64, 64, 58,  0,  54, 64
            };
            f[3] = new short[] {
                0,  -4,  64, 64, 114, 128, 58, 60,
                -1, -1,  64, 64, 0,   0,   57, 63,
                -4, -13, 64, 64, 59,  244, 54, 51,
                -5, -14, 64, 64, 0,   245, 52, 50
            };
            f[4] = new short[] {
                -10, -6,  64, 64, 173, 128, 41, 57,
                -10, -3,  64, 64, 0,   129, 48, 60,
                -4,  -13, 64, 64, 114, 189, 54, 51,
                -2,  -14, 64, 64, 173, 244, 56, 50
            };
            officerFrames = f;
        }

        // Checked independently of the officer test, so a tier of 7 or more loads both sheets in
        // the same call when neither is present yet.
        if (GameHelper.board.tier >= 7 && sapperImage == null) {
            sapperImage = GameHelper.loadRawPng(R.drawable.sapper);

            short[][] f = new short[4][];
            f[0] = new short[] {
                -3, -9, 64, 64, 171, 52,  55, 55,
                -3, -8, 64, 64, 0,   51,  55, 56,
                -3, -9, 64, 64, 115, 56,  55, 55,
                -3, -8, 64, 64, 171, 108, 55, 56
            };
            f[1] = new short[] {
                -3, -9, 64, 64, 59,  0,   55, 55,
                -3, -9, 64, 64, 115, 0,   55, 55,
                -3, -8, 64, 64, 114, 112, 55, 56,
                -3, -9, 64, 64, 110, 169, 55, 55
            };
            f[2] = new short[] {
                -3, -6,  64, 64, 57,  108, 56, 58,
                -3, -13, 64, 64, 171, 0,   59, 51,
                -4, -14, 64, 64, 0,   0,   58, 50,
                -5, -14, 64, 64, 50,  167, 59, 50
            };
            f[3] = new short[] {
                -7, 0,   64, 64, 170, 165, 49, 64,
                -6, 0,   64, 64, 0,   159, 49, 64,
                -1, -13, 64, 64, 56,  56,  58, 51,
                -1, -14, 64, 64, 0,   108, 56, 50
            };
            sapperFrames = f;
        }

        // Loaded whenever it is missing, whatever this level's table lists, so after the first
        // loadLevel it is always available.
        if (infantryImage == null) {
            infantryImage = GameHelper.loadRawPng(R.drawable.sanbing);

            short[][] f = new short[9][];
            // The first sequence is a single frame; the others hold 3 or 4.
            f[0] = new short[] {
                -18, -6, 64, 64, 177, 105, 29, 54
            };
            f[1] = new short[] {
                -4, -4, 64, 64, 387, 124, 54, 60,
                0,  -6, 64, 64, 108, 0,   58, 58,
                -2, -8, 64, 64, 0,   103, 56, 56
            };
            f[2] = new short[] {
                -19, -4,  64, 64, 193, 0,  27, 54,
                -16, -6,  64, 64, 177, 55, 43, 49,
                -7,  -7,  64, 64, 450, 0,  49, 53,
                -23, -17, 64, 64, 167, 0,  25, 42
            };
            f[3] = new short[] {
                -4, -10, 64, 64, 276, 52,  54, 54,
                -4, -6,  64, 64, 221, 52,  54, 58,
                -4, -10, 64, 64, 276, 107, 54, 54,
                -3, -6,  64, 64, 331, 114, 55, 58
            };
            f[4] = new short[] {
                -2, -9, 64, 64, 120, 59,  56, 55,
                -2, -8, 64, 64, 331, 57,  56, 56,
                -2, -9, 64, 64, 57,  110, 56, 55,
                -2, -8, 64, 64, 338, 0,   56, 56
            };
            // Holds the same four frames as f[4], value for value, so both indices play identical
            // animations.
            f[5] = new short[] {
                -2, -9, 64, 64, 120, 59,  56, 55,
                -2, -8, 64, 64, 331, 57,  56, 56,
                -2, -9, 64, 64, 57,  110, 56, 55,
                -2, -8, 64, 64, 338, 0,   56, 56
            };
            f[6] = new short[] {
                -4, -13, 64, 64, 54,  0, 53, 51,
                -4, -13, 64, 64, 0,   0, 53, 51,
                -4, -13, 64, 64, 284, 0, 53, 51
            };
            f[7] = new short[] {
                -4, -6,  64, 64, 395, 0,   54, 58,
                0,  -13, 64, 64, 114, 115, 60, 51,
                0,  -13, 64, 64, 221, 0,   62, 51,
                -1, -14, 64, 64, 0,   52,  63, 50
            };
            // The last infantry sequence, with four frames; together with f[0] to f[7] it fills
            // all nine slots allocated above.
            f[8] = new short[] {
                -7, 0,   64, 64, 388, 59,  49, 64,
                -2, -2,  64, 64, 207, 111, 53, 62,
                -2, -13, 64, 64, 442, 147, 56, 51,
                -2, -14, 64, 64, 64,  59,  55, 50
            };
            infantryFrames = f;
        }
    }
}
