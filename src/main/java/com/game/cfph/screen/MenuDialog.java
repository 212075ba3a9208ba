/*
 * Shows a modal text box centred in a 480 by 320 area, with ok and/or back buttons whose meaning
 * is chosen by the type byte. Every constructor except the no-argument one sets screenId 14,
 * stores the text and calls initLayout. initLayout picks the frame image, centres it, adds the
 * buttons and wraps the text. onRelease and onBack then use type, together with the static
 * GameHelper.pendingAction and lastChoice, to pop, clear or push screens through SceneManager.
 * onBuyResult with the revive string id sets a flag, and the next onFrame acts on it.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.res.TargetSprite;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public class MenuDialog extends Screen
{
    /**
     * These hold the frame's top-left corner and its size, set by centerOnScreen from bitmaps[0].
     * Button and text positions are derived from them.
     */
    protected int originX;
    protected int originY;
    protected int width;
    protected int height;
    /**
     * Wrapped text lines from GameHelper.wrapText, drawn 18 px apart starting at (textX, textY).
     */
    protected Vector lines;
    protected int textX;
    protected int textY;
    public static int sharedIndex;
    public int color;
    public int textSize;
    /**
     * Selects layout and actions. Type 20 gives a single ok button, 7 and 8 use the larger frame,
     * and 2 switches the text colour. onRelease and onBack branch on further values.
     */
    protected byte type;
    private String text;
    private boolean revived;

    /**
     * This constructor neither calls initLayout nor sets screenId. A subclass such as
     * BankerBuyDialog must set bitmaps, lines and positions before draw runs.
     */
    public MenuDialog()
    {
        this.color = 5119235;
        this.textSize = 16;
        this.type = 2;
        this.opaque = false;
    }

    public MenuDialog(String text)
    {
        this.color = 5119235;
        this.textSize = 16;
        this.screenId = 14;
        this.type = 20;
        this.text = text;
        // initLayout runs inside the constructor, so an override of it in a subclass would run
        // before that subclass's own field initialisers.
        this.initLayout();
        this.opaque = false;
    }

    public MenuDialog(String text, byte type)
    {
        this.color = 5119235;
        this.textSize = 16;
        this.screenId = 14;
        this.type = type;
        this.text = text;
        this.initLayout();
        this.opaque = false;
    }

    public MenuDialog(int textId)
    {
        this.color = 5119235;
        this.textSize = 16;
        this.screenId = 14;
        this.type = 20;
        // Reads the text from a string resource; the default type 20 gives the single-button
        // layout.
        this.text = GameView.resources.getString(textId);
        this.initLayout();
        this.opaque = false;
    }

    public MenuDialog(int textId, byte type)
    {
        this.color = 5119235;
        this.textSize = 16;
        this.screenId = 14;
        this.type = type;
        this.text = GameView.resources.getString(textId);
        this.initLayout();
        this.opaque = false;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        this.lines = null;
        this.text = null;
    }

    @Override
    public void onBuyResult(int result)
    {
        // Compared against a string resource id, not a result code. The flag is acted on in the next
        // onFrame.
        if (result == R.string.fuhuo)
        {
            this.revived = true;
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Shades the whole screen before drawing the frame over it.
        GraphicsUtil.drawColoredRect(canvas, 80, 0, 0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        GraphicsUtil.drawBitmap(canvas, this.bitmaps[0], this.originX, this.originY, 20);
        GraphicsUtil.setColor(this.color);
        GraphicsUtil.setTextSize(this.textSize);
        int size = this.lines.size();

        for (int i = 0; i < size; ++i)
        {
            GraphicsUtil.drawText(canvas, (String)this.lines.elementAt(i), this.textX, this.textY + i * 18, 20);
        }

        // Resets the text size to 16 so this dialog's size does not carry over to drawItems or
        // later screens.
        GraphicsUtil.setTextSize(16);
        this.drawItems(canvas);
    }

    @Override
    public void onFrame()
    {
        // The flag is cleared before acting, so the shield, full hp and close happen only once per
        // revive result.
        if (this.revived)
        {
            this.revived = false;
            BattleScene.getInstance().activateShield();
            GameHelper.board.setHp(GameHelper.board.getMaxHp());
            SceneManager.getInstance().popScreen();
        }
    }

    @Override
    public void onBack()
    {
        SoundManager.getInstance().playSound(R.raw.beatsound);
        // This mirrors the back button in onRelease: type 4 leads to LoseScreen, 21 to
        // MainMenuScreen, and 7 depends on pendingAction. Other types only close. The back button
        // itself plays no sound.
        SceneManager.getInstance().popScreen();

        if (this.type == 4)
        {
            SceneManager.getInstance().pushScreen(new LoseScreen());
        }
        else if (this.type == 21)
        {
            SceneManager.getInstance().pushScreen(new MainMenuScreen());
        }
        else if (this.type == 7)
        {
            switch (GameHelper.pendingAction)
            {
                case 0:
                    SceneManager.getInstance().pushScreen(new MainMenuScreen());
                    break;

                case 2:
                    if (GameHelper.lastChoice == 2)
                    {
                        SceneManager.getInstance().pushScreen(new LoseScreen());
                    }
            }
        }
    }

    @Override
    public void onTouch()
    {
        this.getActiveName();
    }

    @Override
    public void onRelease()
    {
        // Stays 0 unless the type 3 branch maps the tier to a unit set.
        int selectIndex = 0;
        String tag = this.getItemTag();

        if (tag != null)
        {
            if (tag.equals("back"))
            {
                SceneManager.getInstance().popScreen();

                if (this.type == 4)
                {
                    SceneManager.getInstance().pushScreen(new LoseScreen());
                }
                else if (this.type == 21)
                {
                    SceneManager.getInstance().pushScreen(new MainMenuScreen());
                }
                else if (this.type == 7)
                {
                    switch (GameHelper.pendingAction)
                    {
                        case 0:
                            // Back on type 7 with pendingAction 0 clears the whole stack; onBack
                            // only pops this dialog.
                            SceneManager.getInstance().clearScreens();
                            SceneManager.getInstance().pushScreen(new MainMenuScreen());
                            break;

                        case 2:
                            if (GameHelper.lastChoice == 2)
                            {
                                SceneManager.getInstance().pushScreen(new LoseScreen());
                            }
                    }
                }
            }
            else if (tag.equals("ok"))
            {
                switch (this.type)
                {
                    case -1:
                        CFPActivity.exitApp();
                        return;

                    case 0:
                        SceneManager.getInstance().clearScreens();
                        SceneManager.getInstance().pushScreen(new LoadingScreen());
                        break;

                    case 1:
                        SceneManager.getInstance().clearScreens();
                        SceneManager.getInstance().pushScreen(new MainMenuScreen());
                        SoundManager.getInstance().playMusic(R.raw.m_bg);
                        SoundManager.getInstance().startMusic();
                        break;

                    case 3:
                        // pick the unit set unlocked by the current level
                        if (GameHelper.board.tier != 7)
                        {
                            // Tier 12 gives 1, 16 gives 2, 20 gives 3 and 27 gives 4, and any
                            // other tier, including 7, keeps 0. For example, tier 20 opens
                            // UnitSelectScreen with index 3.
                            if (GameHelper.board.tier == 12)
                            {
                                selectIndex = 1;
                            }
                            else if (GameHelper.board.tier == 16)
                            {
                                selectIndex = 2;
                            }
                            else if (GameHelper.board.tier == 20)
                            {
                                selectIndex = 3;
                            }
                            else if (GameHelper.board.tier == 27)
                            {
                                selectIndex = 4;
                            }
                        }

                        SceneManager.getInstance().popScreen();
                        SceneManager.getInstance().pushScreen(new UnitSelectScreen((byte)selectIndex));
                        break;

                    // These types ignore ok, so the dialog stays open.
                    case 4:
                    case 6:
                    case 21:
                        break;

                    case 5:
                        SceneManager.getInstance().popScreen();
                        ArchiveScreen.getInstance().deleteSelectedSlot();
                        break;

                    case 7:
                        // Sends message 100 to the payment handler without closing. The result is
                        // expected back through BankerBuyDialog.onBuyResult.
                        CFPActivity.activityInstance.paymentHandler.sendEmptyMessage(100);
                        break;

                    // Pops this dialog and the screen below it before loading.
                    case 8:
                        SceneManager.getInstance().popScreen();
                        SceneManager.getInstance().popScreen();
                        SceneManager.getInstance().pushScreen(new LoadingScreen());
                        break;

                    case 22:
                        SceneManager.getInstance().popScreen();

                        // equipKind 0 applies equipIndex as the gun, and any other value applies
                        // it as the cannon, followed by the matching select call.
                        if (GameHelper.equipKind == 0)
                        {
                            GameHelper.board.gunIndex = GameHelper.equipIndex;
                            GameHelper.board.selectGun();
                        }
                        else
                        {
                            GameHelper.board.cannonIndex = GameHelper.equipIndex;
                            GameHelper.board.selectCannon();
                        }

                        break;

                    case 23:
                        SceneManager.getInstance().popScreen();
                        SceneManager.getInstance().pushScreen(new ShopBuyScreen((byte)1));
                        break;

                    // Any other type, such as 2 or 20, just closes the dialog.
                    default:
                        SceneManager.getInstance().popScreen();
                }
            }
        }
    }

    public void initLayout()
    {
        // Only the frame is loaded; centerOnScreen needs it before it runs, and the buttons are
        // placed from the origin it computes.
        this.bitmaps = new Bitmap[1];

        switch (this.type)
        {
            case 7:
                this.textSize = 18;
                this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.menukuang2);
                this.centerOnScreen();
                this.addItem(new TargetSprite("back", R.drawable.btn_cancel, R.drawable.btn_cancel_2, this.originX + 15, this.originY + this.height - 35));
                this.addItem(new TargetSprite("ok", R.drawable.btn_sure, R.drawable.btn_sure_2, this.originX + this.width - 95, this.originY + this.height - 35));
                break;

            case 8:
                this.textSize = 18;
                this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.menukuang2);
                this.centerOnScreen();
                // Type 8 places its buttons at fixed offsets (20, 178) and (201, 178) rather than
                // from the frame's size.
                this.addItem(new TargetSprite("back", R.drawable.btn_cancel, R.drawable.btn_cancel_2, this.originX + 20, this.originY + 178));
                this.addItem(new TargetSprite("ok", R.drawable.btn_zc, R.drawable.btn_zc_2, this.originX + 201, this.originY + 178));
                break;

            default:
                this.textSize = 16;
                this.bitmaps[0] = GameHelper.loadRawPng(R.drawable.wordmainbuttom);
                this.centerOnScreen();

                if (this.type == 20)
                {
                    // Centres the lone ok button assuming it is 78 px wide; for example, a frame
                    // width of 300 puts it at originX + 111.
                    this.addItem(new TargetSprite("ok", R.drawable.btn_sure, R.drawable.btn_sure_2, this.originX + (this.width - 78) / 2, this.originY + this.height - 30));
                }
                else
                {
                    // Back sits on the right and ok on the left here, the reverse of the type 7
                    // layout.
                    this.addItem(new TargetSprite("back", R.drawable.btn_cancel, R.drawable.btn_cancel_2, this.originX + this.width - 95, this.originY + this.height - 30));
                    this.addItem(new TargetSprite("ok", R.drawable.btn_sure, R.drawable.btn_sure_2, this.originX + 15, this.originY + this.height - 30));
                }
        }

        if (this.type == 2)
        {
            this.color = 14187008;
        }

        // Wrapped to the frame width minus 40, which leaves 20 px on each side to match textX =
        // originX + 20.
        this.lines = GameHelper.wrapText(this.text, this.width - 40, "", this.textSize);

        // a single line is centred horizontally
        if (this.lines.size() == 1)
        {
            // For example, a width of 300 and text 120 px wide give textX = originX + 90. textY is
            // 26, not 20, for a single line.
            int textWidth = GraphicsUtil.measureText((String)this.lines.elementAt(0), this.textSize);
            this.textX = (this.width - textWidth) / 2 + this.originX;
            this.textY = this.originY + 26;
        }
        else
        {
            this.textX = this.originX + 20;
            this.textY = this.originY + 20;
        }
    }

    protected final void centerOnScreen()
    {
        this.width = this.bitmaps[0].getWidth();
        this.height = this.bitmaps[0].getHeight();
        // Centres in a fixed 480 by 320 area, not in GameHelper.screenWidth; for example, a 300 by
        // 200 frame gives origin (90, 60).
        this.originX = (480 - this.width) / 2;
        this.originY = (320 - this.height) / 2;
    }

    static
    {
        sharedIndex = 1;
    }
}
