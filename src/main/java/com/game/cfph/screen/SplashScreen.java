/*
 * Shows the logo centred at 240, 160 for a timed wait while saved data, sound effects and shared
 * images load, then opens the main menu. loadResources sets the timer and puts the screen in state
 * 2. Each onFrame in state 2 runs each one-time load guarded by its flag. Once delayMillis has
 * passed since startTime, it clears the screen stack, pushes MainMenuScreen, starts the music,
 * logs in if there is no user key and reports missed orders. In state 1, onFrame loads the data
 * and, after the delay, calls loadResources, which moves the screen to state 2. The input
 * callbacks do nothing.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.DateGate;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.net.LoginClient;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

public final class SplashScreen extends Screen {
    /**
     * Together with delayMillis, this drives the wait check: the screen moves on once the current
     * time minus startTime reaches delayMillis.
     */
    private long startTime;
    private int delayMillis;
    private byte state;
    /**
     * These flags keep each load to one run, even though onFrame calls the load code on every
     * frame.
     */
    private boolean gameDataLoaded;
    private boolean soundsLoaded;

    public SplashScreen() {
        super();
        this.screenId = 0;
        GraphicsUtil.setTextSize(16);
        this.loadResources();
    }

    /**
     * The timer restarts on each call, so reaching state 2 from state 1 starts a fresh 3000 ms
     * wait.
     */
    private void loadResources() {
        this.bitmaps = new Bitmap[1];
        this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.logo);
        this.delayMillis = 3000;
        this.startTime = System.currentTimeMillis();
        this.state = 2;
    }

    @Override
    public final void onBuyResult(int result) {
    }

    @Override
    public final void draw(Canvas canvas) {
        // Only the background colour depends on the state. The logo is drawn the same way in both.
        switch (this.state) {
            case 1: {
                canvas.drawColor(0xFF00263A);
                break;
            }
            case 2: {
                canvas.drawColor(0xFFFFFFFF);
                break;
            }
        }
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], 240, 160, 3);
    }

    @Override
    public final void onFrame() {
        if (this.state == 1) {
            if (!this.gameDataLoaded) {
                this.gameDataLoaded = true;
                SaveStore.loadSettings();
                SaveStore.loadProfile();
                SaveStore.loadEntries();
            }
            if (System.currentTimeMillis() - this.startTime >= (long) this.delayMillis) {
                this.loadResources();
            }
        } else if (this.state == 2) {
            // When showFps is set and DateGate.isPastStartDate is true, the app exits before any
            // loading or menu switch.
            if (GameHelper.showFps && DateGate.isPastStartDate()) {
                CFPActivity.exitApp();
                return;
            }
            // Runs in the first state-2 frame even if state 1 skipped it, so settings, profile and
            // entries are loaded before the menu opens.
            if (!this.gameDataLoaded) {
                this.gameDataLoaded = true;
                SaveStore.loadSettings();
                SaveStore.loadProfile();
                SaveStore.loadEntries();
            }
            if (!this.soundsLoaded) {
                this.soundsLoaded = true;
                // Load all sound effects
                SoundManager.getInstance().loadSound(R.raw.beatsound);
                SoundManager.getInstance().loadSound(R.raw.addhp);
                SoundManager.getInstance().loadSound(R.raw.airattackbomsound);
                SoundManager.getInstance().loadSound(R.raw.airattacksound);
                SoundManager.getInstance().loadSound(R.raw.boom);
                SoundManager.getInstance().loadSound(R.raw.bulletfalling);
                SoundManager.getInstance().loadSound(R.raw.call);
                SoundManager.getInstance().loadSound(R.raw.cannon1);
                SoundManager.getInstance().loadSound(R.raw.cannon2);
                SoundManager.getInstance().loadSound(R.raw.cannon3);
                SoundManager.getInstance().loadSound(R.raw.cannon4);
                SoundManager.getInstance().loadSound(R.raw.change);
                SoundManager.getInstance().loadSound(R.raw.changebulletsound);
                SoundManager.getInstance().loadSound(R.raw.gun2);
                SoundManager.getInstance().loadSound(R.raw.gun3);
                SoundManager.getInstance().loadSound(R.raw.gun4);
                SoundManager.getInstance().loadSound(R.raw.gun5);
                SoundManager.getInstance().loadSound(R.raw.lose);
                SoundManager.getInstance().loadSound(R.raw.loseclick);
                SoundManager.getInstance().loadSound(R.raw.playerbehit);
                SoundManager.getInstance().loadSound(R.raw.tankboom);
                // Load shared images
                GameHelper.coinIcon = GameHelper.loadRawPng(R.drawable.ui_huangjin);
                GameHelper.digitImage = GameHelper.loadRawPng(R.drawable.number2);
                GameHelper.largeDigitImage = GameHelper.loadRawPng(R.drawable.number2_1);
                GameHelper.starImage = GameHelper.loadRawPng(R.drawable.star);
            }
            // The loads above run earlier in the same frame, so sounds and shared images are ready
            // before the menu appears, however late the first frame comes.
            if (System.currentTimeMillis() - this.startTime >= (long) this.delayMillis) {
                com.umeng.a.a.a(CFPActivity.activityInstance, "MM_Login");
                SceneManager.getInstance().clearScreens();
                SceneManager.getInstance().pushScreen(new MainMenuScreen());
                // Start background music
                SoundManager.getInstance().playMusic(R.raw.m_bg);
                SoundManager.getInstance().startMusic();
                // The login starts only when userKey is empty. userKey must be non-null here,
                // because length() is called on it.
                if (LoginClient.userKey.length() <= 0) {
                    LoginClient.initialize(CFPActivity.activityInstance, CFPActivity.activityInstance.paymentHandler).simpleLogin();
                }
                PurchaseManager.reportMissedOrders();
            }
        }
    }

    @Override
    public final void onBack() {
    }

    @Override
    public final void onTouch() {
    }

    @Override
    public final void onRelease() {
    }

}
