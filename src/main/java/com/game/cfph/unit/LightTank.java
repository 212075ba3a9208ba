/*
 * Sets up the cheapest, level-0 tank. explode plays no boom sound for level 0, and resetHealth is
 * called only after the health fields it reads are assigned.
 */
package com.game.cfph.unit;

public final class LightTank extends Unit {

  public LightTank(byte stateType, int x, int y) {
    level = 0;
    
    setState(stateType);
    
    posX = x;
    posY = y;
    
    // Hit damage, indexed by upgradeLevel. range stays 0.
    damageByLevel = new short[] { 200, 350, 550 };
    
    upgradeCosts = new short[] { 1500, 3000 };
    
    cost = 1000;
    repairCostFactor = 1;
    baseHealth = 1000;
    healthPerLevel = 500;
    
    resetHealth();
    
    cooldown = 2000;
    cooldownStep = -500;
    
    hitWidth = 150;
    hitHeight = 150;
  }
}
