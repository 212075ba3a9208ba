/*
 * Holds a tank's combat stats and drawing state. Subclass constructors fill the stats and call
 * resetHealth, and setSprite must supply the bitmap and frame table before any draw, touch or aim
 * check. Each tick, animate advances wreck frames and the selection flicker, while draw renders
 * the unit and records its screen position, which explode later reads to place the blast.
 */
package com.game.cfph.unit;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.GameView;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.effect.TypedSprite;
import com.game.cfph.res.SpriteCache;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

public abstract class Unit {
  
  public long    lastShotTime;
  
  public int     posX;
  public int     posY;
  
  public boolean active;
  public boolean dead;
  
  public int     hitWidth;
  public int     hitHeight;
  
  public byte    level;
  
  // ANI
  
  // 2 = normal, 3 = destroyed, 4 = destroyed by a heavy hit
  protected byte state;
  protected byte frame      = 1;
  private byte   animTick;
  private byte   flickerFrame;
  
  // PRECOMPUTED DRAW
  
  private int    screenX;
  private int    screenY;
  
  private int    barX;
  private int    barY;
  private int    barWidth;
  private int    barMaxWidth;
  
  // SPRITE
  
  protected Bitmap  image;
  protected short[][] frameData;
  
  public boolean selected;
  
  // UPGRADE PART
  
  protected byte        upgradeLevel;
  protected byte        repairCostFactor;
  
  protected short   health;   
  protected short   maxHealth;
  protected short   baseHealth;
  protected short   healthPerLevel;
  
  protected short[]   damageByLevel;
  
  protected short   cooldown;
  protected short   cooldownStep;
  
  protected short   cost;
  protected short[]   upgradeCosts;
  
  protected short   range;
  protected short   rangeStep;
  
  // -------------------------------------------------------------------------
  
  public final boolean isFullHealth() {
    return health == maxHealth;
  }
  
  public final void syncHealth() {
    clampHealth(maxHealth);
  }
  
  public final boolean aimAtTarget(int x, int y, int w, int h) {
    boolean result = false;
    
    if (state == 2) {
      // The hit box is hitWidth wide, centred on the frame's field 2, and extends hitHeight upward
      // from posY.
      int targetX = posX + (frameData[state - 1][frame * 8 + 2] - hitWidth) / 2;

      if (GameHelper.rectsOverlap(targetX, posY - hitHeight, hitWidth, hitHeight, x, y, w, h)) {
        result = true;

        // The target's centre picks the facing frame by thirds: with targetX 100 and hitWidth 300,
        // a centre below 200 gives 0, above 300 gives 2, and otherwise 1.
        if (w / 2 + x < hitWidth / 3 + targetX) {
          frame = 0;
        }
        else if (w / 2 + x > targetX + hitWidth / 3 * 2) {
          frame = 2;
        }
        else {
          frame = 1;
        }
      }
    }
    
    return result;
  }
  
  public final void clampHealth(short amount) {
    // Amounts strictly between 0 and maxHealth change nothing, and inactive units are ignored.
    if (active) {
      if (amount >= maxHealth) {
        health = maxHealth;
        dead = false;
        
        setState((byte) 2);
        
        barWidth = health * barMaxWidth / maxHealth;
      }
      else if (amount <= 0) {
        health = 0;
        dead = true;
        
        setState((byte) 3);
        
        barWidth = 0;
      }
    }
  }
  
  public final boolean isTouched() {
    // Uses the first record of row 0 as the touch box, shifted by the camera and, horizontally, by
    // GameView's offsetX.
    return GameHelper.isReleaseInRect(
        posX - frameData[0][0] - Stage.cameraX - GameView.instance.offsetX,
        posY - frameData[0][1] - Stage.cameraY,
        frameData[0][6],
        frameData[0][7]);
  }
  
  public final byte getState() {
    return state;
  }
  
  public final byte getUpgradeLevel() {
    return upgradeLevel;
  }
  
  // damageByLevel holds the hit damage by upgradeLevel, and range the blast size that getRange gives.
  public final short getDamage() {
    return damageByLevel[upgradeLevel];
  }
  
  public final short getCost() {
    return cost;
  }
  
  public final short getUpgradeCost() {
    return upgradeCosts[upgradeLevel];
  }
  
  public final short getRange() {
    return range;
  }
  
  // Health grows with the upgrade level, plus 30% when board.militaryRank is 7 or
  // more, else 20% when it is 3 or more
  
  protected final void resetHealth() {
    // Example: baseHealth 1000 at level 0 gives 1300 with militaryRank 7 and 1200 with rank 3.
    short newHealth = (short)(baseHealth + upgradeLevel * healthPerLevel);
    
    if (GameHelper.board.militaryRank >= 7) {
      newHealth = (short)(newHealth + (newHealth * 0.3));
    } 
    else if (GameHelper.board.militaryRank >= 3) {
      newHealth = (short)(newHealth + (newHealth * 0.2));
    }
    
    health = newHealth;
    maxHealth = newHealth;
  }

  /**
   * Levels stop at 2, which keeps upgradeCosts (2 entries) and damageByLevel (3 entries) in bounds.
   */
  public final boolean canUpgrade() {
    return upgradeLevel < 2;
  }
  
  public final void levelUp() {
    upgrade((byte)(upgradeLevel + 1));
  }
  
  public final void upgrade(byte level) {
    upgradeLevel = level;
    
    // Each step adds upgradeLevel times the step to the current value, so levelUp from 0 to 1 to 2
    // gives the heavy tank cooldowns of 12500 then 7500; skipping a level gives other totals.
    cooldown += upgradeLevel * cooldownStep;
    // Unlike resetHealth, this adds no militaryRank bonus, and syncHealth then refills health to
    // the new maximum and returns the unit to state 2.
    maxHealth = (short)(baseHealth + upgradeLevel * healthPerLevel);
    range += upgradeLevel * rangeStep;
    
    syncHealth();
  }
  
  public final short getRepairCost() {
    // Scales with missing health; repairCostFactor 3 with 200 missing gives 600.
    return (short)((maxHealth - health) * repairCostFactor);
  }
  
  public final boolean isReloaded() {
    // Only a unit in state 2 can fire, and only once cooldown has passed since lastShotTime,
    // measured on GameHelper.frameStartTime's clock.
    return state == 2 && GameHelper.frameStartTime - lastShotTime >= cooldown;
  }
  
  public final short getHealth() {
    return health;
  }
  
  public final void takeDamage(int amount) {
    health -= amount;

    if (health <= 0) {
      health = 0;
      dead = true;
      
      // A killing hit of 1000 or more selects the heavy-hit wreck animation.
      if (amount >= 1000) {
        setState((byte) 4);
      }
      else {
        setState((byte) 3);
      }
      
      barWidth = 0;
    }
    else {
      barWidth = health * barMaxWidth / maxHealth;
    }
  }

  public final void setState(byte state) {
    this.state = state;
    
    frame = 0;
  }
  
  public final void setSelected(boolean value) {
    selected = value;
  }

  public final void setSprite(Bitmap bitmap, short[][] data) {
    this.image = bitmap;
    this.frameData = data;
    
    // Bar fields are set from posX and posY here, so setSprite must run after those are assigned.
    barWidth    = 80;
    barMaxWidth = 80;
    
    // The bar anchor reuses the first two fields of row 1's second record, the same record draw
    // uses for an enabled unit that is not selected.
    barX = posX - frameData[1][8];
    barY = posY - frameData[1][9];
  }
  
  public final void animate() {
    // ANI - BROKEN and BLOWN
    if (state == 3 || state == 4) {
      
      if (frame < frameData[state - 1].length / 8 - 1) {
        frame++;
      }
    }

    if (selected) {
      // flickerFrame toggles between 0 and 1 to pick the arrow image, and animTick cycles 0 to 10
      // to bob the arrow vertically.
      flickerFrame++;
      if (flickerFrame > 1) flickerFrame = 0;

      animTick++;
      if (animTick > 10) animTick = 0;
    }
  }
  
  public final void draw(Canvas context, boolean enabled, int alpha) {
    if (enabled) {
      if (selected) {
        drawFrame(context, (byte) 0, 0, alpha);
        
        GraphicsUtil.drawBitmap(context, SpriteCache.getInstance().bankerArrows[flickerFrame], screenX + 45, screenY + animTick - 50, 20);
      }
      else {
        drawFrame(context, (byte) 1, 8, alpha);
      }
    }
    else {
      // A disabled unit draws its current state row and frame; an enabled one shows a fixed pose
      // from row 0 or row 1.
      drawFrame(context, (byte) (state - 1), (byte) (frame * 8), alpha);
    }
    
    if (state == 2) {
      GraphicsUtil.setColor(0x00ff00);
      GraphicsUtil.fillRect(context, barX + 15 - Stage.cameraX, barY - 10 - Stage.cameraY, barWidth, 2);
    }
  }
  
  private void drawFrame(Canvas context, byte type, int index, int alpha) {
    byte i = type;

    // screenX and screenY are kept for the arrow position and for explode, so they reflect the
    // last draw.
    screenX = posX - frameData[i][index + 0] - Stage.cameraX;
    screenY = posY - frameData[i][index + 1] - Stage.cameraY;

    GraphicsUtil.drawBitmapRegion(context, image, screenX, screenY,
        frameData[i][index + 4], frameData[i][index + 5],
        frameData[i][index + 6], frameData[i][index + 7], 20, alpha);
  }
  
  public final void explode() {
    if (level != 0) {
      SoundManager.getInstance().playSound(R.raw.tankboom);
    }
    
    // Adding the camera back turns the last drawn screen position into world coordinates, centred
    // horizontally on the current frame's width.
    BattleScene.getInstance().effects.add(new TypedSprite(
        (byte) 14, screenX + Stage.cameraX + frameData[state - 1][frame * 8 + 6] / 2,
        screenY - 10 + Stage.cameraY));
  }
  
}
