/*
 * Public fields for batch counts, intervals and start times; no methods.
 */
package com.game.cfph.enemy;

/**
 * 记录
 */
public final class Record {

    public byte remaining;

    public byte batchSize, kind, batchesLeft;

    public int spawnInterval, batchPeriod;

    public long startTime, batchStart;
}
