/*
 * Builds and runs the main menu. The constructor loads saved records and global state, takes the
 * last record as current when none is selected yet, and adds a continue or new-game button
 * depending on whether records loaded. Touch and release are first offered to the PromoManager
 * banner and button, and they reach the menu buttons only when neither claims them. On release,
 * the button's tag picks a screen push, a handler message or an exit; new-game and continue open
 * nothing unless the device id is present and non-empty.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.SaveData;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;
import com.velrono.sdk.PromoManager;

/**
 * Main menu screen with its navigation buttons.
 */
public final class MainMenuScreen extends Screen {

    public MainMenuScreen() {
        super();
        this.screenId = 1;
        // Bitmaps and items left from the base constructor are cleared before this screen adds its
        // own.
        this.releaseBitmaps();
        this.clearItems();
        // Records must load before the check below reads SaveStore.records.
        SaveStore.loadRecords();
        SaveStore.loadGlobalState();
        // With no chosen slot, the last record in the list becomes current: its id becomes the
        // slot string and its mode is copied over.
        if (SaveStore.currentSlot == null && SaveStore.records != null) {
            SaveData lastRecord = (SaveData) SaveStore.records.elementAt(SaveStore.records.size() - 1);
            SaveStore.currentSlot = String.valueOf(lastRecord.id);
            // firstHero is set only when the record's hero is exactly 0.
            SaveStore.firstHero = lastRecord.hero == 0;
            SaveStore.mode = lastRecord.mode;
        }

        // The overlay flag starts off here and is switched on only by the continue path in
        // onRelease.
        GameHelper.debugOverlay = false;
        this.bitmaps = new Bitmap[2];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.menu_caidan);
        this.bitmaps[1] = GameHelper.loadRawPng(R.drawable.menu_logo);

        // Only one of continue or new is added, and both use the same position.
        if (SaveStore.recordsLoaded) {
            this.addItem(new TargetSprite("continue", R.drawable.btn_mainback, R.drawable.btn_mainback_2, 360, 274));
        } else {
            this.addItem(new TargetSprite("new", R.drawable.btn_pattern, R.drawable.btn_pattern_2, 360, 274));
        }

        this.addItem(new TargetSprite("rms", R.drawable.btn_archive, R.drawable.btn_archive_2, 244, 274));
        this.addItem(new TargetSprite("help", R.drawable.btn_help, R.drawable.btn_help_2, 130, 274));
        this.addItem(new TargetSprite("glory", R.drawable.btn_honor, R.drawable.btn_honor_2, 14, 274));
        this.addItem(new TargetSprite("more", R.drawable.btn_more, R.drawable.btn_more_2, 428, 8));

        CFPActivity.onFirstUse();
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        GameView.instance.drawBorders();
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 160, 3);
        // The promo button is drawn under the menu buttons and the banner over them, matching the
        // order in which touches are offered.
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[1], 240, 9, 17);
        if (PromoManager.sdkEnabled) {
            PromoManager.drawButton(canvas);
        }
        this.drawItems(canvas);
        if (PromoManager.bannerShown) {
            PromoManager.drawBanner(canvas);
        }
    }

    @Override
    public final void onFrame() {
    }

    @Override
    public final void onBack() {
        SoundManager.getInstance().playSound(R.raw.beatsound);
        // Back opens an exit confirmation dialog rather than leaving at once.
        SceneManager.getInstance().pushScreen(new MenuDialog(R.string.exitgame, (byte) -1));
    }

    @Override
    public final void onTouch() {
        // The promo banner and button get the touch before the menu buttons
        boolean consumed = false;
        int touchX;
        int touchY;
        if (PromoManager.bannerShown) {
            touchX = GameHelper.touchX;
            touchY = GameHelper.touchY;
            GameView view = GameView.instance;
            consumed = PromoManager.isBannerPressed(touchX, touchY, view.offsetX, view.offsetY);
        }
        if (!consumed) {
            if (PromoManager.sdkEnabled) {
                touchX = GameHelper.touchX;
                touchY = GameHelper.touchY;
                GameView view = GameView.instance;
                if (!PromoManager.isButtonPressed(touchX, touchY, view.offsetX, view.offsetY)) {
                    this.getActiveName();
                }
            } else {
                this.getActiveName();
            }
        }
    }

    /**
     * Reads lastTouchX/Y, while onTouch reads touchX/Y.
     */
    @Override
    public final void onRelease() {
        // The promo banner and button get the touch before the menu buttons
        boolean consumed = false;
        int lastX;
        int lastY;
        if (PromoManager.bannerShown) {
            lastX = GameHelper.lastTouchX;
            lastY = GameHelper.lastTouchY;
            GameView view = GameView.instance;
            consumed = PromoManager.onBannerClick(lastX, lastY, view.offsetX, view.offsetY);
        }
        if (!consumed) {
            if (PromoManager.sdkEnabled) {
                lastX = GameHelper.lastTouchX;
                lastY = GameHelper.lastTouchY;
                GameView view = GameView.instance;
                // A click on the promo button ends handling, so no menu button can fire from the
                // same release.
                if (PromoManager.onButtonClick(lastX, lastY, view.offsetX, view.offsetY)) {
                    return;
                }
            }
            String activeName = this.getItemTag();
            if (activeName != null) {
                Log.i("touchButtonUp", activeName);
                if (activeName.equals("new")) {
                    // A null or empty device id sends message 102 to the payment handler and opens
                    // nothing; the same check guards continue.
                    String deviceId = GameHelper.getDeviceId3(CFPActivity.activityInstance);
                    if (deviceId == null || deviceId.equals("")) {
                        CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(102);
                    } else {
                        SceneManager.getInstance().pushScreen(new PartsDialog());
                        // markShown runs only after the dialog has been pushed.
                        markShown();
                    }
                } else if (activeName.equals("continue")) {
                    String deviceId = GameHelper.getDeviceId3(CFPActivity.activityInstance);
                    if (deviceId == null || deviceId.equals("")) {
                        CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(102);
                    } else {
                        GameHelper.debugOverlay = true;
                        SaveData lastSave = SaveStore.findCurrentRecord();
                        if (lastSave != null) {
                            // A positive mode opens the difficulty screen. Zero or below is
                            // copied into difficulty and opens map selection. With no current record
                            // nothing is pushed, but markShown still runs.
                            if (lastSave.mode > 0) {
                                SceneManager.getInstance().pushScreen(new DifficultyScreen(lastSave.mode));
                            } else {
                                SaveStore.difficulty = lastSave.mode;
                                SceneManager.getInstance().pushScreen(new MapSelectScreen());
                            }
                        }
                        markShown();
                    }
                } else if (activeName.equals("rms")) {
                    // The screen stack is cleared before the archive screen is pushed.
                    SceneManager.getInstance().clearScreens();
                    SceneManager.getInstance().pushScreen(new ArchiveScreen());
                    markShown();
                } else if (activeName.equals("help")) {
                    SceneManager.getInstance().pushScreen(new SettingsScreen(true));
                } else if (activeName.equals("glory")) {
                    SceneManager.getInstance().pushScreen(new AchievementScreen());
                } else if (activeName.equals("exit")) {
                    CFPActivity.exitApp();
                } else if (activeName.equals("more")) {
                    SceneManager.getInstance().pushScreen(new AboutScreen());
                } else if (activeName.equals("moregame")) {
                    CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(201);
                }
            }
        }
    }

    /**
     * Sets assetsLoaded on the first call and leaves it true afterwards, so every path that calls
     * this can only turn the flag on.
     */
    private static void markShown() {
        if (!GameHelper.assetsLoaded) {
            GameHelper.assetsLoaded = true;
        }
    }

}
