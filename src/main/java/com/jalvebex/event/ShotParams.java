package com.jalvebex.event;

public class ShotParams {
    public final int frames;
    public final int iso;
    public final int shutter;

    public final byte flagA;
    public final int mode;
    public final byte flagB;
    public final int shutterCopy;
    public final int exposure;
    public final int aperture;
    public final byte flagC;

    /**
     * Casting long to int keeps the low 32 bits; for example, frames 4294967297 becomes 1.
     */
    public ShotParams(long frames, int iso, long shutter) {
        this(iso, (int) frames, (int) shutter, 0, (byte) 0, (byte) 0, 0, 0, 0, (byte) 0);
    }

    public ShotParams(long frames, int iso, long shutter, int mode) {
        this(iso, (int) frames, (int) shutter, mode, (byte) 0, (byte) 0, 0, 0, 0, (byte) 0);
    }

    /**
     * Note the argument order: iso comes before frames, unlike the shorter constructors.
     */
    public ShotParams(int iso, int frames, int shutter, int mode, byte flagA, byte flagB, int shutterCopy, int exposure, int aperture, byte flagC) {
        this.frames = frames;
        this.iso = iso;
        this.shutter = shutter;
        this.flagA = flagA;
        this.mode = mode;
        this.flagB = flagB;
        // copied from shutter; the shutterCopy argument is not used
        this.shutterCopy = shutter;
        this.exposure = exposure;
        this.aperture = aperture;
        this.flagC = flagC;
    }
}
