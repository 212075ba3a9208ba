package com.game.cfph.res;

import com.game.cfph.unit.Unit;

import java.util.Vector;

/**
 * The counters are kept as decimal strings and parsed on every read and add. They are only written
 * through String.valueOf, so parsing succeeds. int sums wrap silently on overflow.
 */
public final class PlayerState {
    public boolean cannonSelected;
    private String coins = "0";
    private String score = "0";
    private String bombs = "0";
    private String firstAid = "0";
    public byte militaryRank = 1;
    public short highestTier = 1;
    public short tier = 1;
    public byte expMultiplier = 1;
    private String maxHp;
    private String hp;
    public short restartTier;
    public Vector cannons;
    public Unit[] slots;
    public boolean twinGunOwned, gatlingOwned;
    public byte cannonIndex;
    public byte gunIndex;

    public Vector guns;

    public FrameSprite selectedCannon;

    public FrameSprite selectedGun;

    /**
     * A new player starts with 1500 coins and a maxHp and hp of 30.
     */
    public PlayerState() {
        coins = String.valueOf(1500);
        maxHp = String.valueOf(30);
        hp = String.valueOf(30);
        restartTier = 30;
    }

    /**
     * Both lists must be filled before selectGun and selectCannon, which index them by gunIndex
     * and cannonIndex. Only gun 10 and cannon 20 start owned.
     */
    public final void initItems() {
        guns = new Vector(1, 1);
        GunTurret gun0 = new GunTurret((byte) 10);
        gun0.setOwned(true);
        GunTurret gun1 = new GunTurret((byte) 11);
        GunTurret gun2 = new GunTurret((byte) 12);
        GunTurret gun3 = new GunTurret((byte) 13);
        guns.add(gun0);
        guns.add(gun1);
        guns.add(gun2);
        guns.add(gun3);
        cannons = new Vector(1, 1);
        CannonTurret cannon0 = new CannonTurret((byte) 20);
        cannon0.setOwned(true);
        CannonTurret cannon1 = new CannonTurret((byte) 21);
        CannonTurret cannon2 = new CannonTurret((byte) 22);
        cannons.add(cannon0);
        cannons.add(cannon1);
        cannons.add(cannon2);
        selectGun();
        selectCannon();
        slots = new Unit[5];
    }

    public final void addFirstAid(int firstAidGain) {
        firstAid = String.valueOf(Integer.parseInt(firstAid) + firstAidGain);
    }

    public final void addBombs(int bombGain) {
        bombs = String.valueOf(Integer.parseInt(bombs) + bombGain);
    }

    public final void addHp(int hpGain) {
        hp = String.valueOf(Integer.parseInt(hp) + hpGain);
    }

    public final void addCoins(int coinGain) {
        coins = String.valueOf(Integer.parseInt(coins) + coinGain);
    }

    public final void addScore(int scoreGain) {
        score = String.valueOf(Integer.parseInt(score) + scoreGain);
    }

    public final boolean canAfford(int cost) {
        return cost <= Integer.parseInt(coins);
    }

    /**
     * The short cast wraps values above 32767 to negative, and getHp does the same.
     */
    public final short getMaxHp() {
        return (short) Integer.parseInt(maxHp);
    }

    public final int getFirstAid() {
        return Integer.parseInt(firstAid);
    }

    public final int getBombs() {
        return Integer.parseInt(bombs);
    }

    public final short getHp() {
        return (short) Integer.parseInt(hp);
    }

    public final int getCoins() {
        return Integer.parseInt(coins);
    }

    public final int getScore() {
        return Integer.parseInt(score);
    }

    /**
     * The previous selection is released before it is replaced. An index outside cannons throws
     * ArrayIndexOutOfBoundsException from Vector.elementAt.
     */
    public final void selectCannon() {
        if (selectedCannon != null) selectedCannon.release();
        selectedCannon = (FrameSprite) cannons.elementAt(cannonIndex);
        selectedCannon.load();
    }

    public final void selectGun() {
        if (selectedGun != null) selectedGun.release();
        selectedGun = (FrameSprite) guns.elementAt(gunIndex);
        selectedGun.load();
    }

    public final void setMaxHp(int maxHpValue) {
        maxHp = String.valueOf(maxHpValue);
    }

    public final void setFirstAid(int firstAidValue) {
        firstAid = String.valueOf(firstAidValue);
    }

    public final void setBombs(int bombValue) {
        bombs = String.valueOf(bombValue);
    }

    public final void setHp(int hpValue) {
        hp = String.valueOf(hpValue);
    }

    public final void setCoins(int coinValue) {
        coins = String.valueOf(coinValue);
    }

    public final void setScore(int scoreValue) {
        score = String.valueOf(scoreValue);
    }

    /**
     * Coins floor at 0 instead of going negative.
     */
    public final void spendCoins(int cost) {
        int remaining = Integer.parseInt(coins) - cost;
        if (remaining < 0)
            coins = "0";
        else
            coins = String.valueOf(remaining);
    }

    /**
     * Returns whether the rank changed. Entering rank 2 from any other rank adds 5 first aid kits.
     * Entering rank 1 adds 3 bombs, which never happens on the first climb because the rank starts at
     * 1. For example, score 30000 at rank 1 becomes rank 2, adds 5 first aid kits and returns true.
     */
    public final boolean updateMilitaryRank() {
        boolean changed;
        byte prevRank = militaryRank;
        if (Integer.parseInt(score) >= 2000000)
            militaryRank = 9;
        else if (Integer.parseInt(score) >= 1300000)
            militaryRank = 8;
        else if (Integer.parseInt(score) >= 900000)
            militaryRank = 7;
        else if (Integer.parseInt(score) >= 600000)
            militaryRank = 6;
        else if (Integer.parseInt(score) >= 350000)
            militaryRank = 5;
        else if (Integer.parseInt(score) >= 180000)
            militaryRank = 4;
        else if (Integer.parseInt(score) >= 80000)
            militaryRank = 3;
        else if (Integer.parseInt(score) >= 25000) {
            if (militaryRank != 2)
                addFirstAid(5);
            militaryRank = 2;
        } else if (Integer.parseInt(score) >= 5000) {
            if (militaryRank != 1)
                addBombs(3);
            militaryRank = 1;
        } else
            militaryRank = 0;
        if (prevRank != militaryRank)
            changed = true;
        else
            changed = false;
        return changed;
    }
}
