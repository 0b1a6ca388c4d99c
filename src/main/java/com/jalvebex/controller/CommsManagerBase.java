/*
 * Shared connection management for concrete managers, which supply initialize, disconnect and poll
 * tasks. Polling runs on one Timer: restartPolling stops everything and schedules a task at once,
 * and reschedulePoll adds the next task after the poll interval while that timer exists. The base
 * also owns the connection and command threads, the connection status, license and serial number
 * checks, and the search for the device address.
 */
package com.jalvebex.controller;

import android.content.Context;
import android.util.Log;

import com.jalvebex.ConnectionState;
import com.jalvebex.WifiHelper;
import com.jalvebex.bridge.JalveBexInfo;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.util.LicenseManager;
import com.jalvebex.util.PingUtil;
import com.jalvebex.util.Preferences;

import java.nio.ByteBuffer;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public abstract class CommsManagerBase implements CommsManager {

    private Thread connectionThread;
    private Thread commandThread;

    private final int connectionMode;

    protected ConnectionState status;

    protected EventBus eventBus;

    private final WifiHelper wifiHelper;
    private final LicenseManager licenseChecker;

    private Timer pollTimer;

    private Context context;

    public CommsManagerBase(Context context) {
        WifiHelper.init(context);
        this.context = context;
        wifiHelper = WifiHelper.getInstance();
        licenseChecker = new LicenseManager(context);
        eventBus = EventBus.getDefault();
        connectionMode = Preferences.getConnectionMode(context);
        status = ConnectionState.DISCONNECTED;
        // initialize is called last, after the fields above are set; as a call from a constructor
        // it runs before any subclass field initializers.
        initialize();
    }

    /**
     * Synchronized so two restarts cannot interleave. stopPolling also calls disconnect through
     * stopThreads, so each restart drops the connection before the first poll runs with no delay.
     */
    public synchronized void restartPolling() {
        stopPolling();
        this.pollTimer = new Timer();
        this.pollTimer.schedule(createPollTask(connectionMode), 0);
    }


    public void stopPolling() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
        }
        this.pollTimer = null;

        try {
            // An interrupt while joining the connection thread is only printed; the timer is
            // already cancelled by then.
            this.stopThreads();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public ConnectionState getStatus() {
        return status;
    }

    public void markConnecting() {
        Log.d("CommsManagerBase", "Reset Connection Status to CONNECTING");
        status = ConnectionState.CONNECTING;
    }

    public void startConnectionThread(ConnectionRunnable runnable) {
        connectionThread = new Thread(runnable);
        connectionThread.start();
    }

    /**
     * Calls disconnect first, then interrupts the connection thread and waits for it; the command
     * thread is not touched.
     */
    public void stopThreads() throws InterruptedException {
        disconnect();

        if (connectionThread != null && connectionThread.isAlive()) {
            connectionThread.interrupt();
            connectionThread.join();
        }
    }

    public void startCommandThread(CommandThreadTask commandTask) {
        // Only one command thread is started per instance, since nothing in the class clears this
        // field.
        if (this.commandThread == null) {
            this.commandThread = new Thread(commandTask);
            this.commandThread.start();
        }
    }

    public void reschedulePoll() {
        // Read once: stopPolling may drop or cancel the timer meanwhile from another thread.
        Timer timer = this.pollTimer;
        if (timer != null) {
            PollTask pollTask = createPollTask(this.connectionMode);
            // A null task from the subclass means no further poll is scheduled.
            if (pollTask == null) {
                return;
            }
            // The next poll runs after getPollIntervalMs, which defaults to 5000 ms. A timer
            // cancelled meanwhile ends the chain.
            try {
                timer.schedule(pollTask, this.getPollIntervalMs());
            } catch (IllegalStateException e) {
            }
        }
    }

    // Returns -1 if no serial number could be read, 1 if the license matches it, else 0.
    public int verifyRegistration() {
        // Room for at most 32 serial number bytes; they are copied out from the buffer's current
        // position.
        ByteBuffer serialNumberBytes = ByteBuffer.allocate(32);
        int serialNumberLength = JalveBexInfo.readSerialNumber(serialNumberBytes, 32);
        if (serialNumberLength <= 0) {
            return -1;
        }

        byte[] serialNumberArray = new byte[serialNumberLength];
        serialNumberBytes.get(serialNumberArray, 0, serialNumberLength);

        boolean success = licenseChecker.verifyLicense(serialNumberArray);

        Log.d("CommsManagerBase", String.format("Verify Registration = %b", success));

        return success ? 1 : 0;
    }


    /**
     * With no stored license the status becomes UNREGISTERED and a sticky holder announces it, so
     * later subscribers see it too.
     */
    public boolean checkLicense() {
        if (!this.licenseChecker.hasLicenses()) {
            Log.d("CommsManagerBase", "No license found");
            status = ConnectionState.UNREGISTERED;
            eventBus.postSticky(new ConnectionHolder(ConnectionState.UNREGISTERED));
            return false;
        }

        return true;
    }

    // Tries a multicast ping first, then the known default addresses of the device network. A
    // box address given in the setting jalvebex.boxAddress is used instead of the search; an empty
    // one means that no box is found.
    public String findDeviceAddress() {
        String configuredAddress = System.getProperty("jalvebex.boxAddress");
        if (configuredAddress != null)
            return configuredAddress.isEmpty() ? null : configuredAddress;
        try {
            // Pings a multicast address and reads the responder from the output, taking the text
            // between the last 'from ' and the first colon: '64 bytes from HOST: icmp_seq=1' gives
            // HOST.
            String output = PingUtil.pingOutput("239.8.26.83");

            if (output != null) {
                String ip = output.substring(output.lastIndexOf("from ") + 5, output.indexOf(":"));
                return ip;
            }

            // A return of 0 from ping counts as a reply.
            int pingCheck = PingUtil.ping("203.0.113.1");
            if (pingCheck == 0) {
                return "203.0.113.1";
            }

            // With no reply, the prefix of the phone's own WiFi address decides which of the two
            // default addresses is returned; any other prefix gives null.
            String netAddress = PingUtil.getWifiAddress(context);
            if (netAddress.startsWith("203.0.113.")) {
                return "203.0.113.1";
            } else if (netAddress.startsWith("192.168.83.")) {
                return "192.168.83.1";
            }
        } catch (Exception e) {
            // Any failure in the search falls through to null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Delay in ms between polls, used by reschedulePoll.
     */
    public int getPollIntervalMs() {
        return 5000;
    }

    public int getConnectTimeout() {
        return 11;
    }

}
