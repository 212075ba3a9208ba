/*
 * Runs game startup as numbered steps, one per onFrame call, with step serving both as the switch
 * value and as the count of progress cells that draw shows. Steps 1, 5, 6, 10, 12, 14 and 16 do no
 * work but still advance step. A BattleScene built at step 2 is held in gameScene and filled in
 * order: objects, buttons, images, then the level start. Step 17 replaces this screen with it.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.DateGate;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.SpriteCache;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Loading is spread over frames. Each onFrame does at most one step, and the bar shows one cell
 * per step already taken.
 */
public final class LoadingScreen extends Screen
{
    /**
     * Current step, 0 to 17 while loading; it increments at the end of every frame whether or not
     * that step did work.
     */
    private byte step;
    // 基础坐标
    private int barX;
    /**
     * Created at step 2 and used by steps 9, 11, 13, 15 and 17, so the steps have to run in this
     * order.
     */
    private BattleScene gameScene;

    /**
     * Loads the background, bar frame, bar cell and title bitmaps into slots 0 to 3, and centers
     * the bar on a 480 px width: a 300 px bar gives barX = 90.
     */
    public LoadingScreen()
    {
        screenId = 5;
        bitmaps = new Bitmap[4];
        // 背景
        bitmaps[0] = GameHelper.loadRawPng(R.drawable.passbg);
        // 进度条背景
        bitmaps[1] = GameHelper.loadRawPng(R.drawable.loadingbb);
        // 单元格
        bitmaps[2] = GameHelper.loadRawPng(R.drawable.ui_danyao);
        // 标题
        bitmaps[3] = GameHelper.loadRawPng(R.drawable.loadingtitle);

        // 加载进度条
        barX = (480 - bitmaps[1].getWidth()) / 2;

        CFPActivity.onPayTick();
        if (GameHelper.showFps && DateGate.isPastStartDate())
        {
            CFPActivity.exitApp();
        }
    }

    @Override
    public final void onBuyResult(int result) {}

    @Override
    public final void draw(Canvas g)
    {
        GameView.instance.drawBorders();

        GraphicsUtil.drawBitmap(g, bitmaps[0], 240, 160, 3);
        // 标题文字
        GraphicsUtil.drawBitmap(g, bitmaps[3], 4, 4, 20);
        // 进度条背景
        GraphicsUtil.drawBitmap(g, bitmaps[1], barX, 240, 20);
        // 绘制进度单元格
        for (byte i = 0; i < step; i = (byte) (i + 1))
        {
            // Cells are 10 px apart, starting 5 px inside the bar; at step 17 the last of 17 cells
            // starts at barX + 165.
            GraphicsUtil.drawBitmap(g, bitmaps[2], barX + 5 + i * 10, 246, 20);
        }
    }

    // 执行加载工作
    @Override
    public final void onFrame()
    {
        if (step == 0)
        {
            SceneManager.getInstance().removeScreen((byte) 1);
            SoundManager.getInstance().resetMusic();
        }
        else if (step == 2)
        {
            // 新建游戏场景
            gameScene = new BattleScene();
        }
        else if (step == 3)
        {
            // 加载精灵缓存
            // A fresh cache is built on every load before it is filled through getInstance().
            new SpriteCache();
            SpriteCache.getInstance().load();
        }
        else if (step == 4)
        {
            // 重置数据
            GameHelper.board.initItems();
        }
        else if (step != 5)
        {
            if (step == 7)
            {
                // 加载全局设置
                if (GameHelper.debugOverlay)
                {
                    SaveStore.loadWorldState();
                    SaveStore.loadPlayerState();
                }
            }
            else if (step == 8)
            {
                // 加载数据
                SaveStore.loadWorldState();
                SaveStore.loadRating();
            }
            else if (step == 9)
            {
                // 初始化对象
                gameScene.initObjects();
            }
            else if (step == 11)
            {
                // 初始化组件
                BattleScene scene = gameScene;
                // 添加游戏菜单
                scene.addItem(new TargetSprite("gear", R.drawable.btn_caidan, R.drawable.btn_caidan_2, 10, 10, GameView.instance.offsetX));
                // 开火按钮
                TargetSprite fireButton = new TargetSprite("gun", R.drawable.fire, R.drawable.fire_2, GameHelper.screenWidth - 90, 230, GameView.instance.offsetX);
                fireButton.disableSound();
                scene.addItem(fireButton);
                // 换武器按钮
                TargetSprite swapButton = new TargetSprite("cannon", R.drawable.swapweapon, R.drawable.swapweapon_2, -25, 230, GameView.instance.offsetX);
                swapButton.disableSound();
                scene.addItem(swapButton);
                // 全体攻击
                TargetSprite fireAll = new TargetSprite("talkie", R.drawable.allboom, R.drawable.allboom_2, 0, 120, GameView.instance.offsetX);
                fireAll.disableSound();
                scene.addItem(fireAll);
                // 药箱
                scene.addItem(new TargetSprite("yaoxiang", R.drawable.btn_medicalbuy, R.drawable.btn_medicalbuy_2, GameHelper.screenWidth - 38, 182, GameView.instance.offsetX));
            }
            else if (step == 13)
            {
                // 加载其他图像
                gameScene.loadImages();
            }
            else if (step == 15)
            {
                // 开始关卡
                gameScene.startLevel();
            }
            else if (step != 16)
            {
                if (step == 17)
                {
                    // 登录
                    com.umeng.a.a.a(CFPActivity.activityInstance, "Login");

                    // 开始游戏
                    SceneManager.getInstance().popScreen();
                    // Pops this loading screen before pushing the battle scene, then onEnterLevel
                    // runs on BattleScene.getInstance().
                    SceneManager.getInstance().pushScreen(gameScene);
                    BattleScene.getInstance().onEnterLevel();
                }
            }
        }

        step = (byte) (step + 1);
    }

    /**
     * Back and touch input are ignored while loading.
     */
    @Override
    public final void onBack() {}

    @Override
    public final void onTouch() {}

    @Override
    public final void onRelease() {}
}
