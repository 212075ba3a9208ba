/*
 * Sets up the level-1 tank with a 10000 cooldown, which upgrades cut to 8500 and then 5500, since
 * each step adds upgradeLevel times -1500.
 */
package com.game.cfph.unit;

public final class MediumTank extends Unit {
  
  public MediumTank(byte stateType, int x, int y) {
    level = 1;
    
    setState(stateType);
    
    posX = x;
    posY = y;
    
    // Indexed by upgradeLevel 0 to 2. range stays 0.
    damageByLevel = new short[] { 3000, 5000, 8000 };
    
    upgradeCosts = new short[] { 4500, 9000 };
    
    cost = 3000;
    repairCostFactor = 3;
    baseHealth = 1000;
    healthPerLevel = 500;
    
    resetHealth();
    
    cooldown = 10000;
    cooldownStep = -1500;
    
    hitWidth = 200;
    hitHeight = 200;
  }
}
