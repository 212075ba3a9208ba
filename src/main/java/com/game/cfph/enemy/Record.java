package com.game.cfph.enemy;

/**
 * 记录
 */
public final class Record {

    /**
     * Holds fields only, with no logic and Java's zero defaults.
     */
    public byte flag;

    public byte mode, kind, level;

    public int score, count;

    public long startTime, endTime;
}
