package com.jalvebex.event;

public class ShotParams {
    public final int initialDelay;
    public final int shotCount;
    public final int shotDelay;

    public final byte flagA;
    public final int bulbDuration;
    public final byte flagB;
    public final int shotDelayRepeated;
    public final int exposure;
    public final int aperture;
    public final byte flagC;

    /**
     * Casting long to int keeps the low 32 bits; for example, initialDelay 4294967297 becomes 1.
     */
    public ShotParams(long initialDelay, int shotCount, long shotDelay) {
        this(shotCount, (int) initialDelay, (int) shotDelay, 0, (byte) 0, (byte) 0, 0, 0, 0, (byte) 0);
    }

    public ShotParams(long initialDelay, int shotCount, long shotDelay, int bulbDuration) {
        this(shotCount, (int) initialDelay, (int) shotDelay, bulbDuration, (byte) 0, (byte) 0, 0, 0, 0, (byte) 0);
    }

    /**
     * Note the argument order: shotCount comes before initialDelay, unlike the shorter constructors.
     */
    public ShotParams(int shotCount, int initialDelay, int shotDelay, int bulbDuration, byte flagA, byte flagB, int shotDelayRepeated, int exposure, int aperture, byte flagC) {
        this.initialDelay = initialDelay;
        this.shotCount = shotCount;
        this.shotDelay = shotDelay;
        this.flagA = flagA;
        this.bulbDuration = bulbDuration;
        this.flagB = flagB;
        // copied from shotDelay; the shotDelayRepeated argument is not used
        this.shotDelayRepeated = shotDelay;
        this.exposure = exposure;
        this.aperture = aperture;
        this.flagC = flagC;
    }
}
