package com.game.cfph.res;

import com.game.cfph.unit.Unit;

import java.util.Vector;

/**
 * The counters are kept as decimal strings and parsed on every read and add. They are only written
 * through String.valueOf, so parsing succeeds. int sums wrap silently on overflow.
 */
public final class PlayerState {
    public boolean dirty;
    private String points = "0";
    private String score = "0";
    private String gold = "0";
    private String crystals = "0";
    public byte level = 1;
    public short rank = 1;
    public short tier = 1;
    public byte grade = 1;
    private String capacity;
    private String limit;
    public short cooldown;
    public Vector gears;
    public Unit[] slots;
    public boolean autoFire, bonusActive;
    public byte gearIndex;
    public byte skillIndex;

    public Vector skills;

    public FrameSprite selectedGear;

    public FrameSprite selectedSkill;

    /**
     * A new player starts with 1500 points and a capacity and limit of 30.
     */
    public PlayerState() {
        points = String.valueOf(1500);
        capacity = String.valueOf(30);
        limit = String.valueOf(30);
        cooldown = 30;
    }

    /**
     * Both lists must be filled before selectSkill and selectGear, which index them by skillIndex
     * and gearIndex. Only skill 10 and turret 20 start unlocked.
     */
    public final void initItems() {
        skills = new Vector(1, 1);
        GunTurret skill0 = new GunTurret((byte) 10);
        skill0.setOwned(true);
        GunTurret skill1 = new GunTurret((byte) 11);
        GunTurret skill2 = new GunTurret((byte) 12);
        GunTurret skill3 = new GunTurret((byte) 13);
        skills.add(skill0);
        skills.add(skill1);
        skills.add(skill2);
        skills.add(skill3);
        gears = new Vector(1, 1);
        CannonTurret turret0 = new CannonTurret((byte) 20);
        turret0.setOwned(true);
        CannonTurret turret1 = new CannonTurret((byte) 21);
        CannonTurret turret2 = new CannonTurret((byte) 22);
        gears.add(turret0);
        gears.add(turret1);
        gears.add(turret2);
        selectSkill();
        selectGear();
        slots = new Unit[5];
    }

    public final void addCrystals(int crystalGain) {
        crystals = String.valueOf(Integer.parseInt(crystals) + crystalGain);
    }

    public final void addGold(int goldGain) {
        gold = String.valueOf(Integer.parseInt(gold) + goldGain);
    }

    public final void addLimit(int limitGain) {
        limit = String.valueOf(Integer.parseInt(limit) + limitGain);
    }

    public final void addPoints(int pointGain) {
        points = String.valueOf(Integer.parseInt(points) + pointGain);
    }

    public final void addScore(int scoreGain) {
        score = String.valueOf(Integer.parseInt(score) + scoreGain);
    }

    public final boolean canAfford(int cost) {
        return cost <= Integer.parseInt(points);
    }

    /**
     * The short cast wraps values above 32767 to negative, and getLimit does the same.
     */
    public final short getCapacity() {
        return (short) Integer.parseInt(capacity);
    }

    public final int getCrystals() {
        return Integer.parseInt(crystals);
    }

    public final int getGold() {
        return Integer.parseInt(gold);
    }

    public final short getLimit() {
        return (short) Integer.parseInt(limit);
    }

    public final int getPoints() {
        return Integer.parseInt(points);
    }

    public final int getScore() {
        return Integer.parseInt(score);
    }

    /**
     * The previous selection is released before it is replaced. An index outside gears throws
     * ArrayIndexOutOfBoundsException from Vector.elementAt.
     */
    public final void selectGear() {
        if (selectedGear != null) selectedGear.release();
        selectedGear = (FrameSprite) gears.elementAt(gearIndex);
        selectedGear.load();
    }

    public final void selectSkill() {
        if (selectedSkill != null) selectedSkill.release();
        selectedSkill = (FrameSprite) skills.elementAt(skillIndex);
        selectedSkill.load();
    }

    public final void setCapacity(int capacityValue) {
        capacity = String.valueOf(capacityValue);
    }

    public final void setCrystals(int crystalValue) {
        crystals = String.valueOf(crystalValue);
    }

    public final void setGold(int goldValue) {
        gold = String.valueOf(goldValue);
    }

    public final void setLimit(int limitValue) {
        limit = String.valueOf(limitValue);
    }

    public final void setPoints(int pointValue) {
        points = String.valueOf(pointValue);
    }

    public final void setScore(int scoreValue) {
        score = String.valueOf(scoreValue);
    }

    /**
     * Points floor at 0 instead of going negative.
     */
    public final void spendPoints(int cost) {
        int remaining = Integer.parseInt(points) - cost;
        if (remaining < 0)
            points = "0";
        else
            points = String.valueOf(remaining);
    }

    /**
     * Returns whether the level changed. Entering level 2 from any other level adds 5 crystals.
     * Entering level 1 adds 3 gold, which never happens on the first climb because level starts at
     * 1. For example, score 30000 at level 1 becomes level 2, adds 5 crystals and returns true.
     */
    public final boolean updateLevel() {
        boolean changed;
        byte prevLevel = level;
        if (Integer.parseInt(score) >= 2000000)
            level = 9;
        else if (Integer.parseInt(score) >= 1300000)
            level = 8;
        else if (Integer.parseInt(score) >= 900000)
            level = 7;
        else if (Integer.parseInt(score) >= 600000)
            level = 6;
        else if (Integer.parseInt(score) >= 350000)
            level = 5;
        else if (Integer.parseInt(score) >= 180000)
            level = 4;
        else if (Integer.parseInt(score) >= 80000)
            level = 3;
        else if (Integer.parseInt(score) >= 25000) {
            if (level != 2)
                addCrystals(5);
            level = 2;
        } else if (Integer.parseInt(score) >= 5000) {
            if (level != 1)
                addGold(3);
            level = 1;
        } else
            level = 0;
        if (prevLevel != level)
            changed = true;
        else
            changed = false;
        return changed;
    }
}
