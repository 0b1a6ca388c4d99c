/*
 * Contract for a connection manager: it creates poll tasks for a connection mode, initializes and
 * disconnects, and names base task types.
 */
package com.jalvebex.controller;

import java.util.TimerTask;

public interface CommsManager {
    abstract PollTask createPollTask(int connectionMode);

    abstract void initialize();

    abstract void disconnect();

    public abstract class PollTask extends TimerTask {}
    public abstract class CommandThreadTask implements Runnable {}
    public abstract class ConnectionRunnable implements Runnable {}
}
