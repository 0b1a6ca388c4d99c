/*
 * Every start goes through one synchronized method, so each new viewing thread is handed exactly
 * the thread it replaces. stopLiveView takes the same class lock.
 */
package com.jalvebex;

/**
 * Runs live view or movie view on one thread at a time. A new start interrupts the running
 * thread, and the new LiveViewRunnable waits for it to stop its mode before starting its own.
 */
public class ConnectionHelper {

    /**
     * Read and written only under the class lock and never set back to null. A stop after the
     * thread has ended interrupts a finished thread, which has no effect.
     */
    private static Thread liveViewThread;

    public static void startLiveView() {
        start(false);
    }

    public static void startMovieView() {
        start(true);
    }

    private static synchronized void start(boolean movieMode) {
        Thread previous = liveViewThread;
        if (previous != null)
            previous.interrupt();
        liveViewThread = new Thread(new LiveViewRunnable(movieMode, previous));
        liveViewThread.start();
    }

    /**
     * Stops live view or movie view. The thread is kept so that the next start waits for it.
     */
    public static synchronized void stopLiveView() {
        if (liveViewThread != null)
            liveViewThread.interrupt();
    }

    /**
     * A downloaded image takes the place of live view on screen, so live view stops first.
     */
    public static void prepareDownload() {
        stopLiveView();
    }
}
