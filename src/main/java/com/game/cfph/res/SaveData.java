package com.game.cfph.res;

public final class SaveData {
    public byte lives;
    public byte stage;
    public int score;
    public String playerName;
    /**
     * Only speed gets a nonzero default, so a fresh save starts at speed 1.
     */
    public short speed = 1;
    public short timer;
}
