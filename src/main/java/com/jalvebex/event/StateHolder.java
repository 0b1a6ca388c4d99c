/*
 * Wraps a start or stop action, defined by the nested enum, set at construction.
 */
package com.jalvebex.event;

public class StateHolder {
    private StartStopAction state;

    public StateHolder(StartStopAction state) {
        this.state = state;
    }

    public StartStopAction getState() {
        return state;
    }

    public enum StartStopAction {
        START,
        STOP
    }
}
