package com.game.cfph.res;

public final class SaveData {
    public byte hero;
    public byte mode;
    public int id;
    public String savedAt;
    /**
     * Only highestTier gets a nonzero default, so a fresh save starts at highestTier 1.
     */
    public short highestTier = 1;
    public short restartTier;
}
