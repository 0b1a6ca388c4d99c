/*
 * An immutable pair of sequence code and final status, set once in the constructor and read
 * through getters.
 */
package com.jalvebex.event;

/**
 * End of a sequence the box ran: code 64 for a time lapse, 80 for HDR; status 1 when it failed,
 * 4 when it was cancelled, anything else when it completed.
 */
public class IntervalometerFinishedEvent {

    private final int code;
    private final int status;

    public IntervalometerFinishedEvent(int code, int status) {
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }
}
