/*
 * Shows the saved-game slots in a scrolling list and lets the player play, create or delete a
 * save, or return to the main menu. The constructor fills the PlayerList from SaveStore.records.
 * Drag touches feed that list and onFrame advances its scroll. A release that hits no button snaps
 * the list to a page, and that page becomes slotIndex. Because the list holds the records
 * newest-first, play and deleteSelectedSlot both turn slotIndex back into a records index with
 * size - 1 - slotIndex. The static instance gives other code the live screen and is cleared in
 * destroy.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.SaveData;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.PlayerList;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

public final class ArchiveScreen extends Screen {
    /**
     * Set by each constructor and reset to null in destroy, so getInstance returns null once the
     * screen is gone.
     */
    private static ArchiveScreen instance = null;
    /**
     * List position as set by snapToPage or getPageIndex; position 0 maps to the last element of
     * SaveStore.records.
     */
    private byte slotIndex;
    private PlayerList slotList;

    public ArchiveScreen() {
        this.screenId = 8;
        instance = this;
        this.bitmaps = new Bitmap[6];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.archivebg);
        this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.archivebottom);
        this.bitmaps[2] = GameHelper.loadRawPng(R.drawable.archivechoose);
        this.bitmaps[3] = GameHelper.loadRawPng(R.drawable.archivehead);
        this.slotList = new PlayerList();
        // The bottom and choose bitmaps are handed to the list before any record is added.
        this.slotList.loadHeads(this.bitmaps[1], this.bitmaps[2]);
        if (SaveStore.records != null) {
            int size;
            int i = 0;
            while (true) {
                // records.size() is read again on each pass. With 3 records, index 2 gets flag 64
                // and indices 0 and 1 get 66.
                size = SaveStore.records.size();
                if (i >= size) {
                    break;
                }
                SaveData record = (SaveData) SaveStore.records.elementAt(i);
                // the last record is added with a different flag set
                if (i == size - 1) {
                    this.slotList.addRecord(record, 64);
                } else {
                    this.slotList.addRecord(record, 66);
                }
                i++;
            }
        }
        addItem(new TargetSprite("play", R.drawable.btn_archiveaction, R.drawable.btn_archiveaction_2, 14, 265));
        addItem(new TargetSprite("new", R.drawable.btn_new, R.drawable.btn_new_2, 128, 265));
        addItem(new TargetSprite("delete", R.drawable.btn_delete, R.drawable.btn_delete_2, 240, 265));
        addItem(new TargetSprite("back", R.drawable.btn_bfanhui, R.drawable.btn_bfanhui_2, 354, 265));
    }

    public static ArchiveScreen getInstance() {
        return instance;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // slotList is left null here; onFrame checks for null, so it may still be called after
        // destroy.
        this.slotList.release();
        this.slotList = null;
        instance = null;
    }

    @Override
    public final void draw(Canvas canvas) {
        GameView.instance.drawBorders();
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 0, 17);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[3], 240, -7, 17);
        this.slotList.drawList(canvas);
        drawItems(canvas);
    }

    @Override
    public final void onRelease() {
        String itemTag = getItemTag();
        if (itemTag != null) {
            // Any button clears debugOverlay; only a successful play sets it back to true.
            GameHelper.debugOverlay = false;
            String deviceId;
            SaveData saveData;
            if (itemTag.equals("back")) {
                SceneManager.getInstance().popScreen();
                SceneManager.getInstance().pushScreen(new MainMenuScreen());
            } else if (itemTag.equals("new")) {
                // Creating a save needs a non-empty device id; otherwise message 102 goes to the
                // activity's payment handler and the screen stays as it is.
                deviceId = GameHelper.getDeviceId3(CFPActivity.activityInstance);
                if (deviceId == null || deviceId.equals("")) {
                    CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(102);
                } else if (SaveStore.records == null || SaveStore.records.size() < 20) {
                    SceneManager.getInstance().popScreen();
                    SceneManager.getInstance().pushScreen(new PartsDialog());
                } else {
                    SceneManager.getInstance().pushScreen(new MenuDialog(R.string.maxrms));
                }
            } else if (itemTag.equals("play")) {
                deviceId = GameHelper.getDeviceId3(CFPActivity.activityInstance);
                if (deviceId == null || deviceId.equals("")) {
                    CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(102);
                } else if (SaveStore.records != null) {
                    // the list shows the records in reverse order
                    saveData = (SaveData) SaveStore.records.elementAt((byte) ((SaveStore.records.size() - 1) - this.slotIndex));
                    // The record's id, hero flag and mode become the session state that the next
                    // screens read.
                    SaveStore.currentSlot = String.valueOf(saveData.id);
                    SaveStore.firstHero = saveData.hero == 0;
                    SaveStore.mode = saveData.mode;
                    GameHelper.debugOverlay = true;
                    // A mode above 0 goes through difficulty selection first. Otherwise difficulty
                    // takes the stage directly and map selection opens.
                    if (saveData.mode > 0) {
                        SceneManager.getInstance().pushScreen(new DifficultyScreen(saveData.mode));
                    } else {
                        SaveStore.difficulty = saveData.mode;
                        SceneManager.getInstance().pushScreen(new MapSelectScreen());
                    }
                } else {
                    // With no records at all, Play acts like New and opens PartsDialog.
                    SceneManager.getInstance().popScreen();
                    SceneManager.getInstance().pushScreen(new PartsDialog());
                }
            } else if (itemTag.equals("delete")) {
                if (SaveStore.records != null) {
                    // This only pushes a confirmation dialog; the removal itself is in
                    // deleteSelectedSlot.
                    SceneManager.getInstance().pushScreen(new MenuDialog(R.string.delrms, (byte) 5));
                }
            }
        } else {
            // A release off every button ends a drag: the list snaps to a page and that page
            // becomes the selected slot.
            this.slotIndex = this.slotList.snapToPage();
        }
    }

    /**
     * Requires a non-null SaveStore.records. The index is computed before anything is removed, so
     * the list and the store drop the same record; slotIndex is then re-read because the list may
     * now show another page. Example: with 4 records and slotIndex 0, recordIndex is 3.
     */
    public final void deleteSelectedSlot() {
        byte recordIndex = (byte) ((SaveStore.records.size() - 1) - this.slotIndex);
        this.slotList.removeRecord(recordIndex);
        this.slotIndex = this.slotList.getPageIndex();
        SaveStore.deleteRecord(recordIndex);
    }

    @Override
    public final void onFrame() {
        if (this.slotList != null) {
            this.slotList.updateScroll();
        }
    }

    @Override
    public final void onBack() {
        SoundManager.getInstance().playSound(R.raw.beatsound);
        SceneManager.getInstance().popScreen();
        SceneManager.getInstance().pushScreen(new MainMenuScreen());
    }

    @Override
    public final void onTouch() {
        // The list is dragged only when no item is active.
        if (getActiveName() == null) {
            this.slotList.handleTouchDrag();
        }
    }

    @Override
    public final void onBuyResult(int result) {
    }
}
