/*
 * Builds the stage-map picker. The constructor puts a fresh PlayerState into GameHelper.board,
 * loads saved state into it, and adds map buttons based on difficulty, mode and board.highestTier,
 * then adds exit and title. draw paints the background row and the first mapCount marker rows from
 * one sheet, with the items on top. onTouch records which map is under the finger. onRelease turns
 * the released item's tag into selectedMap, sets board.tier and pushes either a MenuDialog with
 * that map's stage info or a LoadingScreen, then clears selectedMap.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.PlayerState;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Stage map selection screen.
 */
public final class MapSelectScreen extends Screen {
    /**
     * Number of spriteBoxes rows drawn. Row 0 is always drawn, then rows 1 to mapCount - 1, so
     * mapCount must not exceed 13.
     */
    private byte mapCount;
    /**
     * Holds 0 to 4 for map1 to map5, 5 for "mapmore" and -1 for none. selectMap sets it, and
     * onRelease reads it. onTouch resets it on entry and onRelease resets it on exit, so no choice
     * carries over between gestures.
     */
    private byte selectedMap;

    public MapSelectScreen() {
        super();
        this.selectedMap = -1;
        this.screenId = 18;
        this.bitmaps = new Bitmap[1];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.mapchoose);
        // Every row has six values and all rows share bitmaps[0]. Row 0 is 480 by 320. Rows 1 to
        // 12 end in one of two pairs, 14, 10 or 2, 44, so draw paints only small marker pieces for
        // them.
        this.spriteBoxes = new short[][]{
                {0, 0, 0, 0, 480, 320},
                {38, 157, 484, 0, 14, 10},
                {44, 100, 481, 0, 2, 44},
                {44, 117, 481, 0, 2, 44},
                {102, 241, 484, 0, 14, 10},
                {108, 201, 481, 0, 2, 44},
                {224, 158, 484, 0, 14, 10},
                {230, 117, 481, 0, 2, 44},
                {230, 90, 481, 0, 2, 44},
                {354, 221, 484, 0, 14, 10},
                {360, 180, 481, 0, 2, 44},
                {454, 164, 484, 0, 14, 10},
                {460, 123, 481, 0, 2, 44}
        };
        // The board is replaced before the three SaveStore loads, and the branches below read
        // board.highestTier after those loads, so moving this line or the loads would change which
        // maps are offered.
        GameHelper.board = new PlayerState();
        SaveStore.loadGameState();
        SaveStore.loadPlayerState();
        SaveStore.loadGlobalState();
        // While difficulty is below mode, all five maps and "mapmore" are offered with their images in
        // normal order.
        if (SaveStore.difficulty < SaveStore.mode) {
            this.addItem(new TargetSprite("map1", R.drawable.btnsea_1, R.drawable.btnsea_1_2, 20, 80));
            this.addItem(new TargetSprite("map2", R.drawable.btnsea_2, R.drawable.btnsea_2_2, 71, 165));
            this.addItem(new TargetSprite("map3", R.drawable.btnsea_3, R.drawable.btnsea_3_2, 160, 70));
            this.addItem(new TargetSprite("map4", R.drawable.btnsea_4, R.drawable.btnsea_4_2, 282, 142));
            this.addItem(new TargetSprite("map5", R.drawable.btnsea_5, R.drawable.btnsea_5_2, 346, 70));
            this.addItem(new TargetSprite("mapmore", R.drawable.btn_6, R.drawable.btn_6_2, 185, 225));
            // 13 makes draw paint every marker row, 1 to 12.
            this.mapCount = 13;
        } else {
            // Otherwise maps unlock by highestTier in steps of six. While it is still inside a map's
            // own range, that map's two images are passed swapped. For example, highestTier 10 gives map1
            // in normal order, map2 swapped, and mapCount 6.
            if (GameHelper.board.highestTier <= 6)
                this.addItem(new TargetSprite("map1", R.drawable.btnsea_1_2, R.drawable.btnsea_1, 20, 80));
            else
                this.addItem(new TargetSprite("map1", R.drawable.btnsea_1, R.drawable.btnsea_1_2, 20, 80));
            // Each unlocked map raises mapCount: 4, 6, 9, 11, then 13. For example, highestTier 20
            // passes the 6, 12 and 18 checks, so map1 to map4 are added, map4 with swapped images,
            // and mapCount ends at 11.
            this.mapCount = 4;
            if (GameHelper.board.highestTier > 6) {
                this.mapCount = 6;
                if (GameHelper.board.highestTier <= 12)
                    this.addItem(new TargetSprite("map2", R.drawable.btnsea_2_2, R.drawable.btnsea_2, 71, 165));
                else
                    this.addItem(new TargetSprite("map2", R.drawable.btnsea_2, R.drawable.btnsea_2_2, 71, 165));
            }
            if (GameHelper.board.highestTier > 12) {
                this.mapCount = 9;
                if (GameHelper.board.highestTier <= 18)
                    this.addItem(new TargetSprite("map3", R.drawable.btnsea_3_2, R.drawable.btnsea_3, 160, 65));
                else
                    this.addItem(new TargetSprite("map3", R.drawable.btnsea_3, R.drawable.btnsea_3_2, 160, 65));
            }
            if (GameHelper.board.highestTier > 18) {
                this.mapCount = 11;
                if (GameHelper.board.highestTier <= 24)
                    this.addItem(new TargetSprite("map4", R.drawable.btnsea_4_2, R.drawable.btnsea_4, 282, 142));
                else
                    this.addItem(new TargetSprite("map4", R.drawable.btnsea_4, R.drawable.btnsea_4_2, 282, 142));
            }
            if (GameHelper.board.highestTier > 24) {
                this.mapCount = 13;
                if (GameHelper.board.highestTier <= 30)
                    this.addItem(new TargetSprite("map5", R.drawable.btnsea_5_2, R.drawable.btnsea_5, 346, 70));
                else
                    this.addItem(new TargetSprite("map5", R.drawable.btnsea_5, R.drawable.btnsea_5_2, 346, 70));
            }
            // In this branch "mapmore" appears only when difficulty is positive.
            if (SaveStore.difficulty > 0) {
                this.addItem(new TargetSprite("mapmore", R.drawable.btn_6, R.drawable.btn_6_2, 185, 225));
            }
        }
        // Exit and the title are added in every case, after all the map buttons.
        this.addItem(new TargetSprite("exit", R.drawable.btn_retreat, R.drawable.btn_retreat_2, 193, 275));
        this.addDisabledItem(new TargetSprite("title", R.drawable.ui_guanka, -1, 0, 0));
    }

    /**
     * Maps a button tag to the selectedMap index. Any other tag, such as "exit", gives -1, so the
     * rest of onRelease does nothing for it.
     */
    private void selectMap(String stationName) {
        if (stationName.equals("map1")) {
            this.selectedMap = 0;
        } else if (stationName.equals("map2")) {
            this.selectedMap = 1;
        } else if (stationName.equals("map3")) {
            this.selectedMap = 2;
        } else if (stationName.equals("map4")) {
            this.selectedMap = 3;
        } else if (stationName.equals("map5")) {
            this.selectedMap = 4;
        } else if (stationName.equals("mapmore")) {
            this.selectedMap = 5;
        } else {
            this.selectedMap = -1;
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        // draw reads spriteBoxes, so it must not run on this screen after destroy.
        if (this.spriteBoxes != null) {
            this.spriteBoxes = null;
        }
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        // The order sets the layering: borders, the background from row 0, the unlocked markers,
        // and the buttons last.
        GameView.instance.drawBorders();
        this.drawSprite(canvas, this.bitmaps[0], this.spriteBoxes, 0);
        // Starts at 1 because row 0 is already drawn above. If mapCount were 1 or less, only the
        // background would show.
        byte i = 1;
        while (i < this.mapCount) {
            this.drawSprite(canvas, this.bitmaps[0], this.spriteBoxes, i);
            ++i;
        }
        this.drawItems(canvas);
    }

    @Override
    public final void onFrame() {
    }

    @Override
    public final void onBack() {
        SoundManager.getInstance().playSound(R.raw.beatsound);
        // Back does not pop. It pushes a new MainMenuScreen on top.
        SceneManager.getInstance().pushScreen(new MainMenuScreen());
    }

    @Override
    public final void onTouch() {
        // Cleared first, so a touch on no item, or on a non-map item, leaves -1.
        this.selectedMap = -1;
        String activeName = this.getActiveName();
        if (activeName != null) {
            this.selectMap(activeName);
        }
    }

    @Override
    public final void onRelease() {
        // A null tag means the release was not on an item, and nothing happens.
        String itemTag = this.getItemTag();
        if (itemTag != null) {
            if (itemTag.equals("exit")) {
                SceneManager.getInstance().pushScreen(new MainMenuScreen());
            } else {
                this.selectMap(itemTag);
            }
            if (this.selectedMap != -1) {
                if (this.selectedMap < 5) {
                    // Each map holds six stages; resume at the reached stage when its map is chosen
                    int mapIndex = (GameHelper.board.highestTier - 1) / 6;
                    // Example: highestTier 14 gives mapIndex (14 - 1) / 6 = 2. Choosing map3 then resumes
                    // at tier 14, while choosing map2 starts at 1 * 6 + 1 = 7. highestTier 0 also gives
                    // mapIndex 0, because Java division truncates.
                    if (SaveStore.difficulty >= SaveStore.mode && this.selectedMap == mapIndex) {
                        // This resume applies only when difficulty is at least mode. Otherwise
                        // every map, including the current one, starts at its first stage.
                        GameHelper.board.tier = GameHelper.board.highestTier;
                    } else {
                        // For example, map5 (index 4) gives tier 4 * 6 + 1 = 25.
                        GameHelper.board.tier = (short) (this.selectedMap * 6 + 1);
                    }
                    // stagesinfo is indexed by selectedMap 0 to 4, so that string array needs at
                    // least five entries.
                    SceneManager.getInstance().pushScreen(new MenuDialog(CFPActivity.activityInstance.getResources().getStringArray(R.array.stagesinfo)[this.selectedMap], (byte) 8));
                } else {
                    // "mapmore" takes its tier from restartTier and goes to loading with the stack
                    // cleared.
                    GameHelper.board.tier = GameHelper.board.restartTier;
                    SceneManager.getInstance().clearScreens();
                    SceneManager.getInstance().pushScreen(new LoadingScreen());
                }
            }
            // Reset here so that a later release not preceded by a map touch cannot reuse this
            // choice.
            this.selectedMap = -1;
        }
    }

}
