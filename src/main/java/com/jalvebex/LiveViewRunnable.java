/*
 * Runs one live view session on its own thread, in standard or movie mode. run waits for an
 * optional earlier thread, clears the current item, starts the camera mode and then loops: each
 * pass fetches a frame, posts a copy on the event bus and sleeps, until the thread is interrupted.
 * On leaving the loop the mode is stopped and a sticky event reports it off. A failed start or
 * stop posts an error entry instead.
 */
package com.jalvebex;

import com.jalvebex.bridge.LiveViewControl;
import com.jalvebex.bridge.MovieMode;
import com.jalvebex.event.DecodedBitmap;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.event.ItemHolder;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.gui.fragments.MessageHelper;
import com.jalvebex.ptp.PtpLibrary;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.greenrobot.eventbus.EventBus;

class LiveViewRunnable implements Runnable {

    ByteBuffer frameBuffer;
    IntBuffer lengthBuffer;

    /**
     * Static, so the standard live view focus call in run happens once per loaded class, not once
     * per session.
     */
    static boolean firstRun = true;

    private final EventBus eventBus = EventBus.getDefault();

    private boolean movieMode;
    private Thread precedingThread;

    public LiveViewRunnable(boolean movieMode, Thread precedingThread) {
        this.movieMode = movieMode;
        this.precedingThread = precedingThread;
        // One 1,500,000-byte buffer is reused for every frame, and its capacity is passed to each
        // fetch as the largest frame size.
        frameBuffer = ByteBuffer.allocate(1500000);
    }

    // Fetches one frame and returns the delay in ms before the next fetch.
    private int readFrame() {
        ((Buffer) frameBuffer).clear();
        // The length buffer goes in holding the capacity, and on success its first value is read
        // back as the frame length.
        lengthBuffer = IntBuffer.wrap(new int[] { frameBuffer.capacity() });
        int result = LiveViewControl.getLiveViewImage(frameBuffer, lengthBuffer);
        if (result == PtpLibrary.PTP_Response_OK) {
            int imageLength = lengthBuffer.get();

            // The copy is one byte longer than the frame; the extra byte stays zero.
            byte[] imageByteBuffer = new byte[imageLength + 1];
            frameBuffer.get();
            ((Buffer) frameBuffer).rewind();

            // After the rewind, bytes 0 to imageLength-1 of the shared buffer are copied out, so
            // the posted event does not depend on the buffer that the next fetch overwrites.
            frameBuffer.get(imageByteBuffer, 0, imageLength);

            ((Buffer) frameBuffer).rewind();
            ByteBuffer imageDataBuffer =  ByteBuffer.wrap(imageByteBuffer);

            eventBus.post(new DecodedBitmap(imageDataBuffer, imageLength));

            // A frame was read, so the loop waits 10 ms; any other response backs off to 100 ms.
            return 10;
        }
        else {
            return 100;
        }
    }

    private void stopLiveView() {
        int result = LiveViewControl.disableLiveView();
        if (result != PtpLibrary.PTP_Response_OK) {
            this.eventBus.post(new SettingEntry(CRApplication.describeWithCode("Could not stop live view.", result), null, MessageHelper.Severity.ERROR, true));
        } else {
            // Sticky, so subscribers that register later still see live view as off.
            this.eventBus.postSticky(new LiveViewEvent(false, false));
        }
    }

    private void liveViewLoop() {

        // Thread.interrupted clears the flag it reads, and an interrupt during sleep also breaks
        // out, so either way the stop step below runs once.
        while (!Thread.interrupted()) {
            long sleepTime = readFrame();

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        this.stopLiveView();
    }

    private void stopMovieLiveView() {
        int result = MovieMode.stopMovieMode();
        if (result != PtpLibrary.PTP_Response_OK) {
            this.eventBus.post(new SettingEntry(CRApplication.describeWithCode("Could not stop movie live view.", result), null, MessageHelper.Severity.ERROR, true));
        } else {
            this.eventBus.postSticky(new MovieEvent(false, false, false));
        }
    }

    private void movieLiveViewLoop() {

        while (!Thread.interrupted()) {
            long sleepTime = readFrame();

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        this.stopMovieLiveView();
    }

    @Override
    public void run() {
        // Waits for the preceding thread to finish first. If this thread is interrupted while
        // waiting, it was stopped before it started, so it starts nothing.
        if (precedingThread != null) {
            try {
                precedingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // Posts a null item as a plain and as a sticky event before any mode is started.
        eventBus.post(new ItemHolder(null));
        eventBus.postSticky(new ItemEvent(null));
        if (firstRun) {
            PtpLibrary.INSTANCE.PtpGenericInterface_SetStandardLiveViewFocus();
            firstRun = false;
        }
        if (movieMode) {
            int result = MovieMode.startMovieMode();
            if (result != PtpLibrary.PTP_Response_OK) {
                this.eventBus.post(new SettingEntry(CRApplication.describeWithCode("Could not start movie mode.", result), null, MessageHelper.Severity.ERROR, true));
                // Returning here skips the loop and so also the stop step, since the mode never
                // started.
                return;
            }

            this.eventBus.postSticky(new MovieEvent(true, false, false));

            this.movieLiveViewLoop();
        } else {
            int result = LiveViewControl.enableLiveView();
            if (result != PtpLibrary.PTP_Response_OK) {
                this.eventBus.post(new SettingEntry(CRApplication.describeWithCode("Could not start live view.", result), null, MessageHelper.Severity.ERROR, true));
                return;
            }

            this.eventBus.postSticky(new LiveViewEvent(true, false));

            this.liveViewLoop();
        }
    }
}
