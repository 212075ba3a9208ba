/*
 * Sets up the level-2 tank. Its hit damage matches the medium tank, but its blast range grows on
 * each upgrade. resetHealth runs only after baseHealth and healthPerLevel are set.
 */
package com.game.cfph.unit;

public final class HeavyTank extends Unit {

  public HeavyTank(byte stateType, int x, int y) {
    level = 2;
    
    setState(stateType);

    posX = x;
    posY = y;

    damageByLevel = new short[] { 3000, 5000, 8000 };

    upgradeCosts = new short[] { 7500, 15000 };
    
    cost = 5000;
    repairCostFactor = 5;
    baseHealth = 1000;
    healthPerLevel = 500;
    
    resetHealth();
    
    // Cooldown by level is 15000, 12500, 7500; the blast size (range) is 50, 75, 125.
    cooldown = 15000;
    cooldownStep = -2500;
    range = 50;
    rangeStep = 25;
    
    hitWidth = 300;
    hitHeight = 350;
  }
}
