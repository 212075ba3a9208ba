/*
 * Shows a level's briefing panel that drops in from above the screen, with wrapped description,
 * objective and notice text and four buttons. The constructor loads the string array for the
 * 1-based level and works out each section's y from the lines above it. draw paints those lines
 * and the buttons under one shared vertical shift, scrollY. onFrame steps a small state machine
 * that slides and bounces the panel into place and then settles. When GameHelper.gameState is 1, a
 * separate weapon button and hint bubble form a guided mode that takes all touch input until that
 * button is hit.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.res.TargetSprite;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SpeechBubble;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class LevelInfoScreen extends Screen
{
    /**
     * Vertical step between wrapped text lines: the line height plus a 4 px gap, so 22 px with the
     * 18 px text used here.
     */
    private int lineSpacing;
    /**
     * Section tops are kept in unshifted panel coordinates; scrollY is added only at draw time
     * through the canvas translation.
     */
    private int objectiveY;
    private int noticeY;
    private int descriptionY;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    /**
     * Vertical offset of the whole panel: it starts far negative, onFrame moves it toward 0, and
     * it stays at 0 once state is -1.
     */
    private int scrollY;
    private int lineHeight;
    /**
     * Animation phase: 0 slides down, 1 to 4 are bounce steps, -1 is settled. It starts at 0 as
     * the field default.
     */
    private byte state;
    private Vector objectiveLines;
    private Vector noticeLines;
    private Vector descriptionLines;
    private Bitmap background = null;
    /**
     * Non-null only in guided mode. It is a second copy of the weapon item, drawn above the
     * overlay, and it is the only control that reacts to touch until it is hit.
     */
    private TargetSprite weaponButton;
    private SpeechBubble hintBubble;

    /**
     * level is 1-based and runs from 1 to 30; any other value throws
     * ArrayIndexOutOfBoundsException when its string array id is looked up.
     */
    public LevelInfoScreen(int level)
    {
        screenId = 7;
        opaque = false;

        lineHeight = 18;
        lineSpacing = lineHeight + 4;

        background = GameHelper.loadRawPng(R.drawable.menukuang2);
        width = background.getWidth();
        height = background.getHeight();
        // Centers the panel on a fixed 480 by 320 layout: a 300 by 200 background gives offsetX 90
        // and offsetY 60.
        offsetX = (480 - width) / 2;
        offsetY = (320 - height) / 2;

        // 武器按钮（游戏状态显示小气泡提示）
        addItem(new TargetSprite("weapon", R.drawable.btn_weapon, R.drawable.btn_weapon_2, offsetX + 20, offsetY + 178));
        if (GameHelper.gameState == 1)
        {
            // Uses the same images and position as the weapon item added above, so the guided copy
            // drawn over the overlay lines up with it exactly. The bubble sits 20 px to the right
            // of it and 20 px higher.
            weaponButton = new TargetSprite("weapon", R.drawable.btn_weapon, R.drawable.btn_weapon_2, offsetX + 20, offsetY + 178);
            hintBubble = new SpeechBubble(R.string.winfo0, (byte) 2, offsetX + 40, offsetY + 178 - 20);
        }

        // 部署按钮
        addItem(new TargetSprite("positon", R.drawable.btn_buzhi, R.drawable.btn_buzhi_2, offsetX + (width - 77) / 2, offsetY + 178));
        // 商店按钮
        addItem(new TargetSprite("shop", R.drawable.btn_sshop, R.drawable.btn_sshop_2, offsetX + 201, offsetY + 178));
        // 操作按钮
        addItem(new TargetSprite("action", R.drawable.btn_action, R.drawable.btn_action_2, offsetX + (width - 116) / 2, offsetY + height));

        // Puts the panel's bottom edge 60 px above the top of the screen, because the drawn top is
        // offsetY + scrollY = -height - 60. With offsetY 60 and height 200 this gives -320, which
        // state 0 covers in eight 40 px frames.
        scrollY = -offsetY - height - 60;

        // 处理延迟订单
        CFPActivity.onReserved();
        PurchaseManager.reportMissedOrders();

        // 加载关卡描述
        String[] descriptions;
        int[] levelResIds = new int[] { R.array.levelsinfo_1, R.array.levelsinfo_2,
                R.array.levelsinfo_3, R.array.levelsinfo_4, R.array.levelsinfo_5,
                R.array.levelsinfo_6, R.array.levelsinfo_7, R.array.levelsinfo_8,
                R.array.levelsinfo_9, R.array.levelsinfo_10, R.array.levelsinfo_11,
                R.array.levelsinfo_12, R.array.levelsinfo_13, R.array.levelsinfo_14,
                R.array.levelsinfo_15, R.array.levelsinfo_16, R.array.levelsinfo_17,
                R.array.levelsinfo_18, R.array.levelsinfo_19, R.array.levelsinfo_20,
                R.array.levelsinfo_21, R.array.levelsinfo_22, R.array.levelsinfo_23,
                R.array.levelsinfo_24, R.array.levelsinfo_25, R.array.levelsinfo_26,
                R.array.levelsinfo_27, R.array.levelsinfo_28, R.array.levelsinfo_29,
                R.array.levelsinfo_30 };
        descriptions = GameView.resources.getStringArray(levelResIds[level - 1]);

        String prefixMubiao = GameView.resources.getString(R.string.mubiao);
        String prefixTishi = GameView.resources.getString(R.string.tishi);

        // Each string is sorted by its first three characters, or by its English marker. A line
        // shorter than three characters throws StringIndexOutOfBoundsException. Sections stack in
        // the order description, objective, notice, each starting where the previous section's
        // wrapped lines end.
        for (String line : descriptions)
        {
            // 匹配相应部分
            String prefix = line.substring(0, 3);
            if (prefix.equals(prefixMubiao) || line.startsWith("PROJECT:"))
            {
                // A repeated section replaces the earlier lines. The wrap width leaves 20 px
                // margins on both sides, which matches the offsetX + 20 x used in draw.
                objectiveLines = GameHelper.wrapText(line, width - 40, "", lineHeight);
                if (descriptionLines != null)
                {
                    // The objective starts below the description's wrapped lines: with three
                    // description lines it begins at offsetY + 20 + 3 * 22 = offsetY + 86.
                    objectiveY = descriptionY + descriptionLines.size() * lineSpacing;
                }
                else
                {
                    objectiveY = offsetY + 20;
                }
            }
            else if (line.substring(0, 3).equals(prefixTishi) || line.startsWith("NOTICE:"))
            {
                noticeLines = GameHelper.wrapText(line, width - 40, "", lineHeight);
                if (objectiveLines != null)
                {
                    noticeY = objectiveY + objectiveLines.size() * lineSpacing;
                }
                else
                {
                    // Without an earlier objective, the notice stacks under the description. So
                    // the array needs a description line before a notice that has no objective
                    // ahead of it; otherwise descriptionLines is still null here.
                    noticeY = descriptionY + descriptionLines.size() * lineSpacing;
                }
            }
            else
            {
                descriptionLines = GameHelper.wrapText(line, width - 40, "", lineHeight);
                // The description always starts at the panel's top margin, wherever it sits in the
                // array.
                descriptionY = offsetY + 20;
            }
        }
    }

    @Override
    public final void destroy()
    {
        // Releases the base screen first, then recycles the background bitmap and empties each
        // wrapped-line vector. Nulling the fields makes the null checks here and in draw skip
        // them.
        super.destroy();

        if (background != null)
        {
            background.recycle();
            background = null;
        }
        if (descriptionLines != null)
        {
            descriptionLines.removeAllElements();
            descriptionLines = null;
        }
        if (objectiveLines != null)
        {
            objectiveLines.removeAllElements();
            objectiveLines = null;
        }
        if (noticeLines != null)
        {
            noticeLines.removeAllElements();
            noticeLines = null;
        }
        if (hintBubble != null)
        {
            hintBubble.release();
            hintBubble = null;
        }
    }

    @Override
    public final void onBuyResult(int result) {}

    @Override
    public final void draw(Canvas g)
    {
        GraphicsUtil.drawColoredRect(g, 80, 0, 0, 0, GameHelper.screenWidth, GameHelper.screenHeight);

        g.save();
        // Everything up to the restore moves with scrollY, so panel, text and buttons slide as one
        // unit.
        g.translate(0, scrollY);

        GraphicsUtil.drawBitmap(g, background, offsetX, offsetY, 20);
        GraphicsUtil.setTextSize(lineHeight);

        GraphicsUtil.setColor(0x4E1D03);
        if (descriptionLines != null)
        {
            int count = descriptionLines.size();
            for (byte i = 0; i < count; i = (byte) (i + 1))
            {
                GraphicsUtil.drawText(g, (String) descriptionLines.elementAt(i), offsetX + 20, descriptionY + lineSpacing * i, 20);
            }
        }
        if (objectiveLines != null)
        {
            int count = objectiveLines.size();
            for (byte i = 0; i < count; i = (byte) (i + 1))
            {
                GraphicsUtil.drawText(g, (String) objectiveLines.elementAt(i), offsetX + 20, objectiveY + lineSpacing * i, 20);
            }
        }
        if (noticeLines != null)
        {
            int count = noticeLines.size();
            for (byte i = 0; i < count; i = (byte) (i + 1))
            {
                GraphicsUtil.drawText(g, (String) noticeLines.elementAt(i), offsetX + 20, noticeY + lineSpacing * i, 20);
            }
        }

        // Text size goes back to 16 before the items draw; the 18 px size applies only to the
        // briefing text.
        GraphicsUtil.setTextSize(16);

        // 绘制按钮
        drawItems(g);

        // Restored before the guided overlay, so that fill covers the whole screen rather than the
        // shifted area.
        g.restore();

        // 武器按钮引导显示
        if (weaponButton != null)
        {
            // In guided mode a second full-screen rectangle is drawn over the panel and its
            // buttons. The weapon copy is then drawn again with the same translation, so it sits
            // on top in its usual place.
            GraphicsUtil.drawColoredRect(g, 150, 0, 0, 0, GameHelper.screenWidth, GameHelper.screenHeight);

            g.save();
            g.translate(0, scrollY);
            weaponButton.draw(g);
            g.restore();

            // 提示气泡
            if (state == -1 && hintBubble != null)
            {
                hintBubble.draw(g);
            }
        }
    }

    @Override
    public final void onFrame()
    {
        // Once settled, only the hint bubble animates and scrollY stays at 0.
        if (state == -1)
        {
            if (hintBubble != null)
            {
                hintBubble.update();
            }
            return;
        }
        if (state == 0)
        {
            // Each phase moves scrollY by a fixed step and clamps at its target before moving on:
            // down 40 to 0, up 20 to -60, down 20 to 0, up 5 to -10, then down 10 to 0 and settle.
            scrollY += 40;
            if (scrollY >= 0)
            {
                scrollY = 0;
                state = 1;
            }
        }
        else if (state == 1)
        {
            scrollY -= 20;
            if (scrollY <= -60)
            {
                scrollY = -60;
                state = 2;
            }
        }
        else if (state == 2)
        {
            scrollY += 20;
            if (scrollY >= 0)
            {
                scrollY = 0;
                state = 3;
            }
        }
        else if (state == 3)
        {
            scrollY -= 5;
            if (scrollY <= -10)
            {
                scrollY = -10;
                state = 4;
            }
        }
        else
        {
            scrollY += 10;
            if (scrollY >= 0)
            {
                scrollY = 0;
                state = -1;
            }
        }
    }

    @Override
    public final void onBack()
    {
        // Leaves the same way as the action button, popping this screen and then calling
        // onFirstUse, with a sound added.
        SoundManager.getInstance().playSound(R.raw.beatsound);
        SceneManager.getInstance().popScreen();
        CFPActivity.onFirstUse();
    }

    @Override
    public final void onTouch()
    {
        // Guided mode sends hover only to the weapon copy, so the other buttons do not react.
        if (weaponButton != null)
        {
            weaponButton.checkHover();
            return;
        }
        getActiveName();
    }

    @Override
    public final void onRelease()
    {
        // 引导模式
        if (weaponButton != null)
        {
            // Hitting the weapon copy ends guided mode on this screen and opens the shop.
            // hintBubble is set together with weaponButton in the constructor, so it is present
            // here.
            if (weaponButton.tryHit() != null)
            {
                weaponButton = null;
                hintBubble.release();
                hintBubble = null;
                SceneManager.getInstance().pushScreen(new ShopScreen());
            }
        }
        else
        {
            // Outside guided mode, the released item's tag picks what comes next. Weapon, positon
            // and shop push a screen on top of this one, so it is returned to later, while action
            // pops this screen.
            String tag = getItemTag();
            if (tag != null)
            {
                if (tag.equals("weapon"))
                {
                    SceneManager.getInstance().pushScreen(new ShopScreen());
                }
                else if (tag.equals("positon"))
                {
                    SceneManager.getInstance().pushScreen(new UnitSelectScreen((byte) 0));
                }
                else if (tag.equals("shop"))
                {
                    SceneManager.getInstance().pushScreen(new ShopBuyScreen((byte) 0));
                }
                else if (tag.equals("action"))
                {
                    SceneManager.getInstance().popScreen();
                    CFPActivity.onFirstUse();
                }
            }
        }
    }
}
