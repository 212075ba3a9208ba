/*
 * Builds the end-of-level result panel for a loss (type 0), a level win (1) or a difficulty clear
 * (any other value), choosing background, frame and buttons by type. On a win with
 * GameHelper.messageQueue set, it builds a medal panel and the first glory text. draw reads the
 * level statistics live from BattleScene.getInstance().levelData. messageQueue holds Byte pairs of
 * group and rank, which showGlory turns into wrapped text and which onRelease reads again when a
 * medal page is tapped. Each button tag pops or clears the screen stack and moves on.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.MedalPanel;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class ResultScreen extends Screen
{
    // 面板宽度
    private int panelWidth;
    // 面板高度
    private int panelHeight;
    // 面板位置
    private int panelX;
    private int panelY;
    /**
     * Set only on a win with a non-null messageQueue; gloryLines is filled at the same time, and
     * draw relies on that.
     */
    private MedalPanel achievementList;
    private String safeguardText;
    // 结果类型：0-通关失败 1-关卡胜利 2-难度通关
    private byte resultType;
    /**
     * Truncated percentage of shotsHit over shotsFired, or 0 when nothing was fired.
     */
    private byte accuracyPercent;
    private Vector gloryLines;

    /**
     * Bitmap slots: 0 is the background drawn centered, 1 the frame drawn at the origin over the
     * numbers, 2 the result panel, 3 the digit strip, and 4 the achievement panel, which is loaded
     * only when medals are shown.
     */
    public ResultScreen(byte type)
    {
        screenId = 6;
        resultType = type;
        // 事件数据
        Map events = new HashMap();

        bitmaps = new Bitmap[5];

        // 结算框架
        bitmaps[2] = GameHelper.loadRawPng(R.drawable.ui_bankuangjia);
        panelWidth = bitmaps[2].getWidth();
        panelHeight = bitmaps[2].getHeight();
        // 面板位置
        panelX = 250;
        // Panel x is fixed at 250; y centers the panel on 320 px and moves it 6 px down, so a 280
        // px panel sits at y 26.
        panelY = (320 - panelHeight) / 2 + 6;

        // Buttons sit 15 px above the panel's bottom edge, which is 26 + 280 - 15 = 291 in that
        // example.
        int buttonY = panelY + panelHeight - 15;
        if (resultType == 0)
        {
            // 通关失败
            events.put("lost", "Lv" + SaveStore.difficulty + "_" + GameHelper.board.tier);
            SoundManager.getInstance().playMusic(R.raw.lose);

            bitmaps[0] = GameHelper.loadRawPng(R.drawable.losebg);
            bitmaps[1] = GameHelper.loadRawPng(R.drawable.ui_losekuangjia);

            // 撤退
            addItem(new TargetSprite("retreat", R.drawable.btn_loseretreat, R.drawable.btn_loseretreat_2, 229, buttonY));
            // 再来一次
            addItem(new TargetSprite("start", R.drawable.btn_banback3, R.drawable.btn_banback3, 358, buttonY));
        }
        else
        {
            // 胜利
            events.put("win", "Lv" + SaveStore.difficulty + "_" + GameHelper.board.tier);
            if (GameHelper.messageQueue != null)
            {
                bitmaps[4] = GameHelper.loadRawPng(R.drawable.menu_achrank);
                achievementList = new MedalPanel();
                achievementList.buildMedals();
                // The first pair in messageQueue gives the group and rank for the glory text shown
                // first.
                showGlory(((Byte) GameHelper.messageQueue.elementAt(0)).byteValue(), ((Byte) GameHelper.messageQueue.elementAt(1)).byteValue());
            }

            SoundManager.getInstance().playMusic(R.raw.win);

            // Type 1 continues to the next level; any other win type gets the difficulty-cleared
            // art and the pcontinue button.
            if (resultType == 1)
            {
                bitmaps[0] = GameHelper.loadRawPng(R.drawable.winbg);
                bitmaps[1] = GameHelper.loadRawPng(R.drawable.bankuangjia);
                // 下一关
                addItem(new TargetSprite("wcontinue", R.drawable.btn_back, R.drawable.btn_back_2, panelX + (panelWidth - 112) / 2, buttonY));
            }
            else
            {
                bitmaps[0] = GameHelper.loadRawPng(R.drawable.passbg);
                bitmaps[1] = GameHelper.loadRawPng(R.drawable.tongguan);
                // 下一难度
                addItem(new TargetSprite("pcontinue", R.drawable.btn_back, R.drawable.btn_back_2, panelX + (panelWidth - 112) / 2, buttonY));
            }
        }

        // The safeguard message shows only on a win while militaryRank is 0 or below.
        if (resultType != 0 && GameHelper.board.militaryRank <= 0)
        {
            safeguardText = GameView.resources.getString(R.string.safeguard);
        }
        bitmaps[3] = GameHelper.loadRawPng(R.drawable.number1);

        // 计算通关率
        if (BattleScene.getInstance().levelData.shotsFired <= 0)
        {
            accuracyPercent = 0;
        }
        else
        {
            // Integer percent, truncated: 7 hits of 9 targets gives 77. The byte holds at most
            // 127, so shotsHit (shots that hit) is expected not to exceed shotsFired (shots). The guard above avoids
            // dividing by zero.
            accuracyPercent = (byte) (BattleScene.getInstance().levelData.shotsHit * 100 / BattleScene.getInstance().levelData.shotsFired);
        }

        SoundManager.getInstance().startMusic();

        // 得分区间
        if (SaveStore.difficulty == 0 && resultType != 0)
        {
            Map stats = new HashMap();
            String scoreBucket;
            // Rounds shotsFired down into a bucket: to hundreds below 10000, ten-thousands below
            // 100000, hundred-thousands below 1000000, and 1000000 from there on. So 2345 gives
            // 2300+, 45678 gives 40000+ and 250000 gives 200000+.
            int bucket = BattleScene.getInstance().levelData.shotsFired < 10000 ? (BattleScene.getInstance().levelData.shotsFired / 100) * 100 :
                    (BattleScene.getInstance().levelData.shotsFired < 100000 ? (BattleScene.getInstance().levelData.shotsFired / 10000) * 10000 :
                    (BattleScene.getInstance().levelData.shotsFired < 1000000 ? (BattleScene.getInstance().levelData.shotsFired / 100000) * 100000 :
                    1000000));
            scoreBucket = bucket + "+";
            stats.put("win", scoreBucket);
        }
    }

    // 显示荣耀信息
    private void showGlory(int groupIndex, int rankIndex)
    {
        // 荣耀信息
        int[] infoRes = new int[] { R.array.gloryinfo_0, R.array.gloryinfo_1,
                R.array.gloryinfo_2, R.array.gloryinfo_3, R.array.gloryinfo_4,
                R.array.gloryinfo_5, R.array.gloryinfo_6, R.array.gloryinfo_7,
                R.array.gloryinfo_8, R.array.gloryinfo_9, R.array.gloryinfo_10,
                R.array.gloryinfo_11, R.array.gloryinfo_12, R.array.gloryinfo_13,
                R.array.gloryinfo_14, R.array.gloryinfo_15, R.array.gloryinfo_16,
                R.array.gloryinfo_17, R.array.gloryinfo_18, R.array.gloryinfo_19 };

        // groupIndex selects one of 20 glory string arrays (0 to 19) and rankIndex an entry within
        // it. Ranks 1, 2 and 3 append 1000, 3000 or 7000 after the rankgain text; any other rank
        // appends no number.
        StringBuilder message = new StringBuilder();
        message.append(GameView.resources.getString(R.string.rankgain));
        if (rankIndex == 1)
        {
            message.append(1000);
        }
        else if (rankIndex == 2)
        {
            message.append(3000);
        }
        else if (rankIndex == 3)
        {
            message.append(7000);
        }

        message.append(GameView.resources.getString(R.string.ugold)).append(GameView.resources.getStringArray(infoRes[groupIndex])[rankIndex]);
        gloryLines = GameHelper.wrapText(message.toString(), 164, "", 16);
    }

    @Override
    public final void destroy()
    {
        super.destroy();
        if (achievementList != null)
        {
            // Releases the medal panel and drops both texts, so draw skips those parts afterwards.
            achievementList.release();
            achievementList = null;
        }
        gloryLines = null;
        safeguardText = null;
    }

    @Override
    public final void onBuyResult(int result) {}

    @Override
    public final void draw(Canvas g)
    {
        GameView.instance.drawBorders();
        // Stat numbers are placed as offsets from panelX and panelY, so moving the panel moves all
        // of them together.
        GraphicsUtil.drawBitmap(g, bitmaps[0], 240, 160, 3);
        GraphicsUtil.drawBitmap(g, bitmaps[2], panelX, panelY, 20);
        // 射击次数
        GraphicsUtil.drawDecimal(g, bitmaps[3], BattleScene.getInstance().levelData.shotsFired, panelX + 55, panelY + 70);
        // 击中统计
        GraphicsUtil.drawDecimal(g, bitmaps[3], BattleScene.getInstance().levelData.kills, panelX + 150, panelY + 70);
        // 连击统计
        GraphicsUtil.drawDecimal(g, bitmaps[3], BattleScene.getInstance().levelData.vehicleKills, panelX + 120, panelY + 100);
        // 失误统计
        GraphicsUtil.drawDecimal(g, bitmaps[3], BattleScene.getInstance().levelData.rewards, panelX + 120, panelY + 125);
        // 通关率
        GraphicsUtil.drawDecimal(g, bitmaps[3], accuracyPercent, panelX + 110, panelY + 158);
        // 金币统计
        GraphicsUtil.drawDecimal(g, bitmaps[3], BattleScene.getInstance().levelData.elapsedTime, panelX + 60, panelY + 188);
        // 得分统计
        GraphicsUtil.drawDecimal(g, bitmaps[3], BattleScene.getInstance().levelData.scoreEarned, panelX + 60, panelY + 218);
        // The frame image is drawn after the numbers, over them, at the screen origin.
        GraphicsUtil.drawBitmap(g, bitmaps[1], 0, 0, 20);

        if (safeguardText != null)
        {
            GraphicsUtil.setTextSize(18);
            GraphicsUtil.setColor(0xFFCE08);
            // A 250 by 22 strip sits behind the text; its x follows GameView.instance.offsetX
            // while the text stays at x 20.
            GraphicsUtil.drawColoredRect(g, 80, 0, GameView.instance.offsetX, 266, 250, 22);
            GraphicsUtil.drawText(g, safeguardText, 20, 266, 20);
            GraphicsUtil.setTextSize(16);
        }

        if (achievementList != null)
        {
            // 奖励面板
            GraphicsUtil.drawBitmap(g, bitmaps[4], 15, 60, 20);
            achievementList.drawMedals(g);
            GraphicsUtil.setColor(0xFFCE08);
            // gloryLines is non-null here because showGlory runs whenever achievementList is
            // created.
            for (byte i = 0; i < gloryLines.size(); i = (byte) (i + 1))
            {
                GraphicsUtil.drawText(g, (String) gloryLines.elementAt(i), 42, i * 16 + 170, 20);
            }
        }
        drawItems(g);
    }

    @Override
    public final void onFrame()
    {

    }

    @Override
    public final void onBack() {}

    @Override
    public final void onTouch()
    {
        // Drags go to the medal panel only when no button is under the touch.
        if (getActiveName() == null && achievementList != null)
        {
            achievementList.handleTouchDrag();
        }
    }

    @Override
    public final void onRelease()
    {
        String tag = getItemTag();
        if (tag != null)
        {
            if (tag.equals("wcontinue"))
            {
                // Pops this screen before the BattleScene call, as the start tag below also does.
                SceneManager.getInstance().popScreen();
                BattleScene.getInstance().nextLevel();
            }
            else if (tag.equals("pcontinue"))
            {
                // Moves to the next difficulty only when difficulty has reached the current mode and
                // mode is below 2; otherwise the level restarts. The stack is cleared first so the
                // difficulty screen is the only one left.
                if (SaveStore.difficulty >= SaveStore.mode && SaveStore.mode < 2)
                {
                    SceneManager.getInstance().clearScreens();
                    SaveStore.mode = (byte) (SaveStore.mode + 1);
                    SaveStore.updateCurrentRecord();
                    SceneManager.getInstance().pushScreen(new DifficultyScreen(SaveStore.mode));
                    SoundManager.getInstance().playMusic(R.raw.m_bg);
                    SoundManager.getInstance().startMusic();
                }
                else
                {
                    SceneManager.getInstance().popScreen();
                    BattleScene.getInstance().restartLevel();
                }
            }
            else if (tag.equals("start"))
            {
                SceneManager.getInstance().popScreen();
                BattleScene.getInstance().reloadGame();
            }
            else if (tag.equals("retreat"))
            {
                // Retreat empties the whole stack so the map screen is the only one left, then
                // resets music and starts the background track.
                SceneManager.getInstance().clearScreens();
                SoundManager.getInstance().resetMusic();
                SceneManager.getInstance().pushScreen(new MapSelectScreen());
                SoundManager.getInstance().playMusic(R.raw.m_bg);
                SoundManager.getInstance().startMusic();
            }
            else
            {
                tag.equals("wb");
            }
        }
        else if (achievementList != null)
        {
            // 查看成就
            byte hitIndex = achievementList.snapToPage();
            if (hitIndex >= 0 && hitIndex <= GameHelper.messageQueue.size() / 2 - 1)
            {
                showGlory(((Byte) GameHelper.messageQueue.elementAt(hitIndex * 2)).byteValue(),
                        ((Byte) GameHelper.messageQueue.elementAt(hitIndex * 2 + 1)).byteValue());
            }
        }
    }
}
