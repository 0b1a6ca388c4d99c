package com.jalvebex.util;

public class Stopwatch {

    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    /** Goes on from the time already counted, so that repeated holds add up. */
    public void start() {
        startTime = System.currentTimeMillis() - getElapsedMillis();
        running = true;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void reset() {
        stop();
        startTime = 0;
        stopTime = 0;
    }

    //elaspsed time in milliseconds
    public long getElapsedMillis() {
        // While running, measures up to now; after stop, the fixed span between start and stop.
        // After reset, returns 0.
        return (running) ? (System.currentTimeMillis() - startTime) : (stopTime - startTime);
    }
}
