/*
 * Runs the connection lifecycle for the JalveBex and turns native results into bus events. A poll
 * task, built for one connection mode, finds the device address, connects on a fixed port, checks
 * registration and starts a camera session; it records each outcome in the shared status field and
 * posts it as a ConnectionHolder. When the session opens, it starts an event reader that maps
 * blocking PTP events to bus events, and an OOB reader that parses raw out-of-band buffers into
 * intervalometer events. On hardware version 9 and up, a dialog may first offer to cancel FTP or
 * printer sharing. Connection failures reschedule the poll.
 */
package com.jalvebex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.jalvebex.CRApplication;
import com.jalvebex.ConnectionState;
import com.jalvebex.bridge.Brand;
import com.jalvebex.bridge.CameraCommands;
import com.jalvebex.bridge.CameraFile;
import com.jalvebex.bridge.JalveBexInfo;
import com.jalvebex.bridge.NativeComms;
import com.jalvebex.controller.CommsManagerBase;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.IntervalometerFinishedEvent;
import com.jalvebex.event.IntervalometerProgressEvent;
import com.jalvebex.event.ModeHolder;
import com.jalvebex.event.NoopEvent;
import com.jalvebex.event.SettingHolder;
import com.jalvebex.ptp.ObjectInfo;
import com.jalvebex.ptp.PropertyDesc;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.util.ProgressTask;
import com.jalvebex.util.PropertyUtil;
import com.sun.jna.ptr.PointerByReference;

/**
 * Connects to the JalveBex, starts the event and OOB reader threads, and turns their native
 * results into bus events.
 */
public class CommsManager extends CommsManagerBase
{
    /**
     * Kept for the UI work in the poll task, which casts it to Activity to run the sharing dialog.
     * MainActivity builds the handler with itself, so in that path this is the activity.
     */
    private Context context;

    public CommsManager(Context ctx)
    {
        super(ctx);
        context = ctx;
    }

    /**
     * Builds the loop that drains out-of-band messages. It has to be started through
     * startCommandThread after a session opens, and it runs until its thread is interrupted.
     */
    public CommandThreadTask createOobReader()
    {
        return new CommandThreadTask()
        {
            @Override
            public void run()
            {
                while (!Thread.interrupted())
                {
                    // A fresh reference is used for each read, so no pointer from an earlier
                    // message is reused.
                    PointerByReference outBuffer = new PointerByReference();
                    int size = NativeComms.blockForOob(outBuffer);
                    // A failed or empty read goes straight to the next iteration. That skips both
                    // DoneWithOobBuffer and the yield at the end of the loop.
                    if  (size <= 0)
                    {
                        Log.e("CommsManagerBase", "Invalid OOB read");
                        continue;
                    }

                    // The reference holds a pointer to the buffer. The first size bytes at that
                    // buffer are copied into a Java array.
                    byte[] outBytes = outBuffer.getPointer().getPointer(0).getByteArray(0, size);
                    // At least five bytes are needed for the four size bytes plus the type byte.
                    if (outBytes == null || outBytes.length < 5)
                        continue;

                    //The first four bytes of the buffer hold the payload size as a little endian integer
                    int payloadSize = (((outBytes[3]) << 24)
                            | ((outBytes[2] & 0xff) << 16)
                            | ((outBytes[1] & 0xff) << 8)
                            | (outBytes[0] & 0xff));

                    //The message type is the fifth byte xor 0xf0
                    byte maskCode = (byte)(outBytes[4] ^ 0xf0);

                    // Type 12 is a finished message. Byte 10 is read, so the array must hold more
                    // than ten bytes. For example, a fifth byte of 0xFC gives 0xFC ^ 0xF0 = 0x0C,
                    // which is 12.
                    if (maskCode == 12 && payloadSize > 10 && outBytes.length > 10)
                    {
                        //This is the little endian conversion of a physical integer
                        int variationSize = (((outBytes[8]) << 24)
                                | ((outBytes[7] & 0xff) << 16)
                                | ((outBytes[6] & 0xff) << 8)
                                | (outBytes[5] & 0xff));

                        // Bytes 5 to 8 hold a second little endian length. For example, the bytes
                        // 06 00 00 00 give 6, which passes this check.
                        if (variationSize >= 6)
                        {
                            int res = 0;
                            //Retrieve the status flags
                            byte status = outBytes[10];
                            // Bit 1 takes priority over bit 4. A status of 0x05 gives res 1, and a
                            // status of 0x0C gives res 4.
                            if ((status & 1) > 0)
                            {
                                res = 1;
                            }
                            else if ((status & 4) > 0)
                            {
                                res = 4;
                            }

                            //The code is the status without its lowest bit, less four when the result is 4
                            int code = (status & 0xfe) - (res == 4 ? 4 : 0);

                            // Tracing the code: status 0x05 gives code 0x04 - 0 = 4, and status
                            // 0x0C gives code 0x0C - 4 = 8. The finished event is posted, not
                            // sticky, so only subscribers registered at that moment see it.
                            IntervalometerFinishedEvent evt = new IntervalometerFinishedEvent(code, res);
                            eventBus.post(evt);

                            //On Nikon cameras update these properties in turn, each only if the one before succeeded
                            if (code == PtpLibrary.DELAY_TYPE_HDR && PtpLibrary.INSTANCE.PtpGenericInterface_IsNikon() > 0)
                            {
                                // The three updates are nested, so a zero or negative result from
                                // any of them stops the rest. The last property code is the ISO
                                // code that PropertyUtil returns for Nikon.
                                if (PtpLibrary.INSTANCE.PtpNikonInterface_UpdateProperty(53504) > 0)
                                {
                                    if (PtpLibrary.INSTANCE.PtpNikonInterface_UpdateProperty(20487) > 0)
                                    {
                                        PtpLibrary.INSTANCE.PtpNikonInterface_UpdateProperty(PropertyUtil.getIsoCode(Brand.NIKON));
                                    }
                                }
                            }
                        }
                    }
                    else if (maskCode == 7 && payloadSize > 9 && outBytes.length > 21)
                    {
                        //This is the little endian conversion of a physical integer
                        int variationSize = (((outBytes[8]) << 24)
                                | ((outBytes[7] & 0xff) << 16)
                                | ((outBytes[6] & 0xff) << 8)
                                | (outBytes[5] & 0xff)) - 4;

                        // Type 7 is a progress message. Four is taken from the length in bytes 5
                        // to 8 before the check, so the raw field must be at least 17. The array
                        // must reach byte 21 for the three integers below.
                        if (variationSize >= 13)
                        {
                            // Byte 9 is passed through unchanged as the progress event's code.
                            byte code = outBytes[9];

                            //This is the little endian conversion of a physical integer
                            int shotsTaken = (((outBytes[13]) << 24)
                                    | ((outBytes[12] & 0xff) << 16)
                                    | ((outBytes[11] & 0xff) << 8)
                                    | (outBytes[10] & 0xff));

                            // Each integer is four bytes, little endian, in a row: shots taken
                            // from byte 10, total shots from byte 14, and the interval from byte
                            // 18.
                            int totalShots = (((outBytes[17]) << 24)
                                    | ((outBytes[16] & 0xff) << 16)
                                    | ((outBytes[15] & 0xff) << 8)
                                    | (outBytes[14] & 0xff));

                            int shotInterval = (((outBytes[21]) << 24)
                                    | ((outBytes[20] & 0xff) << 16)
                                    | ((outBytes[19] & 0xff) << 8)
                                    | (outBytes[18] & 0xff));

                            IntervalometerProgressEvent evt = new IntervalometerProgressEvent(code, shotsTaken, totalShots, shotInterval);

                            // Progress is posted sticky, so a screen that subscribes later still
                            // gets the latest count.
                            eventBus.postSticky(evt);
                        }
                    }

                    //Hand the OOB buffer back to the native layer for the next loop
                    PtpLibrary.INSTANCE.PtpJniInterface_DoneWithOobBuffer();

                    // The loop gives up the CPU only after a message has been handled.
                    Thread.yield();
                }
            }
        };
    }

    /**
     * Builds the loop that reads PTP events. It posts the current camera state once, then blocks
     * for each event until interrupted, until a communication error, or until the session ends.
     * Whichever way the loop ends, it leaves status as DISCONNECTED.
     */
    public ConnectionRunnable createEventReader()
    {
        return new ConnectionRunnable()
        {
            // These are reassigned on every iteration, so each event fills new structures that no
            // earlier posted event still refers to.
            ObjectInfo.ObjectInfoByReference objectInfoByReference;
            PropertyDesc.PropertyDescByReference propertyDescByReference;

            @Override
            public void run()
            {
                PropertyUtil.postCameraState();

                while (!Thread.interrupted())
                {
                    objectInfoByReference = new ObjectInfo.ObjectInfoByReference();
                    propertyDescByReference = new PropertyDesc.PropertyDescByReference();

                    // The native call fills whichever of the two references applies to the
                    // returned event code.
                    int evt = NativeComms.blockForEvent(propertyDescByReference, objectInfoByReference);

                    if (evt == PtpLibrary.PTP_Event_CancelTransaction || evt == PtpLibrary.PTP_Event_Undefined)
                    {
                        //Nothing to do for these events
                    }
                    else if (evt == PtpLibrary.PTP_Event_ObjectAdded)
                    {
                        // A new object is wrapped as a CameraFile and posted inside a
                        // SettingHolder.
                        CameraFile obj = new CameraFile(objectInfoByReference);
                        SettingHolder s = new SettingHolder(obj);
                        eventBus.post(s);
                    }
                    else if (evt == PtpLibrary.PTP_Event_ObjectRemoved)
                    {
                        // For a removed object, the raw object info goes into a ModeHolder without
                        // building a CameraFile.
                        ModeHolder mh = new ModeHolder(objectInfoByReference);
                        eventBus.post(mh);
                    }
                    else if (evt == PtpLibrary.PTP_Event_StoreAdded || evt == PtpLibrary.PTP_Event_StoreRemoved)
                    {
                        //Nothing to do for these events
                    }
                    else if (evt == PtpLibrary.PTP_Event_DevicePropChanged)
                    {
                        // The changed property description is turned into a property, then into an
                        // event, and posted with the flag set to true.
                        PropertyUtil.postEvent(PropertyUtil.createEvent(PropertyUtil.createPropertyFromDevice(propertyDescByReference)), true);
                    }
                    else if (evt == PtpLibrary.PTP_Event_ObjectInfoChanged || evt == PtpLibrary.PTP_Event_RequestObjectTransfer
                            || evt == PtpLibrary.PTP_Event_StoreFull || evt == PtpLibrary.PTP_Event_DeviceReset
                            || evt == PtpLibrary.PTP_Event_StorageInfoChanged || evt == PtpLibrary.PTP_Event_CaptureComplete
                            || evt == PtpLibrary.PTP_Event_UnreportedStatus)
                    {
                        //Nothing to do for these events
                    }
                    else if (evt == PtpLibrary.PTP_Event_CommunicationError)
                    {
                        // A communication error drops the connection and restarts polling. If the
                        // restart throws, another poll is scheduled instead.
                        disconnect();
                        try
                        {
                            restartPolling();
                        }
                        catch (Exception e)
                        {
                            reschedulePoll();
                        }
                        // Leaving the loop here means the reader thread ends. Any new reader comes
                        // from the restarted or rescheduled poll.
                        break;
                    }
                    else if (evt == PtpLibrary.PTP_Event_EndOfSession)
                    {
                        // The end of the session ends the loop without restarting polling.
                        break;
                    }

                    Thread.yield();
                }

                // Set after every exit, whether by break or by interrupt. No ConnectionHolder is
                // posted here.
                status = ConnectionState.DISCONNECTED;
            }
        };
    }

    @Override
    public void initialize()
    {
        CameraCommands.syncInitialize();
    }

    /**
     * Only the native event loop is stopped. The status field is left for the event reader to set
     * when its loop exits.
     */
    @Override
    public void disconnect()
    {
        //Stop the native event check loop
        NativeComms.stopEventCheckLoop();
    }

    /**
     * The connection mode is final because the anonymous task captures it. It is narrowed to a
     * byte when the session starts.
     */
    @Override
    public PollTask createPollTask(final int connectionMode)
    {
        return new PollTask()
        {
            @Override
            public void run()
            {
                // Every attempt starts as CONNECTING, even when it returns early below.
                status = ConnectionState.CONNECTING;

                // While the application is not active, the task only reschedules itself and posts
                // nothing.
                if (!CRApplication.isActive())
                {
                    reschedulePoll();
                    return;
                }

                // A failed license check ends this attempt without rescheduling, so polling stops
                // until something else starts it.
                if (!checkLicense())
                    return;

                //Dispatch connecting event
                eventBus.postSticky(new ConnectionHolder(status));

                //Look up the JalveBex's address
                String address = findDeviceAddress();

                // A null address ends the attempt in the SELECT_WIFI branch, and no poll is
                // rescheduled there.
                if (address != null)
                {
                    // The port is 8326 unless getPort is overridden.
                    int port = getPort();

                    //A true result means the connection failed
                    if (NativeComms.connectToServer(address, port, getConnectTimeout()))
                    {
                        status = ConnectionState.JALVEBEX_DISCONNECTED;
                        reschedulePoll();
                        return;
                    }

                    //Verify that the JalveBex's registration is valid
                    int registration = verifyRegistration();
                    // Registration has three outcomes. A negative result is treated as a lost link
                    // and is retried. Zero means invalid registration, which is posted once, not
                    // sticky, and not retried. Any positive result continues.
                    if (registration < 0)
                    {
                        status = ConnectionState.JALVEBEX_DISCONNECTED;
                        reschedulePoll();
                        return;
                    }
                    else if (registration == 0)
                    {
                        status = ConnectionState.INVALID_REGISTRATION;
                        eventBus.post(new ConnectionHolder(status));
                        return;
                    }

                    //Start the camera session
                    int code = NativeComms.startSession((byte)connectionMode);

                    //On success, start both EVENT and OOB reader threads
                    if (code == PtpLibrary.PTP_Response_OK)
                    {
                        // Status becomes CONNECTED before any sharing check, so it stays CONNECTED
                        // even if the user later keeps sharing and the readers are never started.
                        status = ConnectionState.CONNECTED;

                        //Only hardware version 9 and up goes through these checks
                        if (JalveBexInfo.getHardwareVersion() >= 9)
                        {
                            //Nikon cameras that need it are put into application mode with USB interrupt reads toggled around the change
                            if (PtpLibrary.INSTANCE.PtpGenericInterface_IsNikon() > 0
                                    && PtpLibrary.INSTANCE.PtpNikonInterface_RequiresUsbInterruptForApplicationMode() > 0)
                            {
                                // Each step runs only if the one before it succeeded. A failure is
                                // logged, and the connection goes on without application mode.
                                if (PtpLibrary.INSTANCE.Comms_ToggleUsbInterruptRead((byte)1) == 0)
                                {
                                    Log.e("CommsManagerBase", "Failed to toggle on USB Interrupt Read");
                                }
                                else if (PtpLibrary.INSTANCE.PtpGenericInterface_SetPropertyValue(PtpLibrary.NIKON_Property_ApplicationMode, 1, (byte)1) != PtpLibrary.PTP_Response_OK)
                                {
                                    Log.e("CommsManagerBase", "Failed to set Application Mode");
                                }
                                else if (PtpLibrary.INSTANCE.Comms_ToggleUsbInterruptRead((byte)0) == 0)
                                {
                                    Log.e("CommsManagerBase", "Failed to toggle off USB Interrupt Read");
                                }
                            }

                            // FTP is checked before the printer, so when both are set, only the
                            // FTP message is shown. An empty message means neither is set.
                            String msg = "";
                            if (PtpLibrary.INSTANCE.Comms_IsFtpHardwareSharingEnabled() > 0)
                            {
                                msg = "The JalveBex is currently configured to automatically send images to an FTP server. Do you want to cancel this sharing?";
                            }
                            else if (PtpLibrary.INSTANCE.Comms_GetPrinter() > 0)
                            {
                                msg = "The JalveBex is currently configured to automatically send images to printer. Do you want to cancel this sharing?";
                            }

                            if (msg.length() > 0)
                            {
                                // A final copy lets the dialog's anonymous classes capture the
                                // message.
                                final String sharingMessage = msg;

                                // The dialog is built inside a Runnable and posted to the UI
                                // thread, because the poll task runs off it.
                                Runnable r = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AlertDialog.Builder bldr = new AlertDialog.Builder(context);
                                        bldr.setTitle("JalveBex Sharing Detected");
                                        bldr.setMessage(sharingMessage);
                                        bldr.setPositiveButton("Cancel Sharing", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // The cancellation runs as a background task. The
                                                // readers and the CONNECTED event are sent only from
                                                // onPostExecute.
                                                class SharingCanceller extends ProgressTask<Void, Void, Integer>
                                                {
                                                    @Override
                                                    protected Integer doInBackground(Void... params)
                                                    {
                                                        int res = PtpLibrary.INSTANCE.Comms_DisableFtpSharing();
                                                        int disablePrint = PtpLibrary.INSTANCE.Comms_SetPrinter((byte)0);
                                                        // The two results are combined with a bitwise AND.
                                                        // For example, 1 & 1 gives 1, but 1 & 2 gives 0, so
                                                        // both results must share a set bit for this to
                                                        // count as success.
                                                        return res & disablePrint;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Integer i)
                                                    {
                                                        // On failure, the reader threads are not started,
                                                        // and a NoopEvent is posted instead of a
                                                        // ConnectionHolder.
                                                        if (i > 0)
                                                        {
                                                            //Start both EVENT and OOB reader threads
                                                            startConnectionThread(createEventReader());
                                                            startCommandThread(createOobReader());

                                                            // The sticky CONNECTED event is posted only after
                                                            // both readers have started.
                                                            eventBus.postSticky(new ConnectionHolder(status));
                                                        }
                                                        else
                                                        {
                                                            eventBus.post(new NoopEvent());
                                                        }
                                                    }
                                                }

                                                SharingCanceller canceller = new SharingCanceller();
                                                canceller.setTitle("Cancelling Sharing...");
                                                canceller.execute();
                                            }
                                        });

                                        bldr.setNegativeButton("Keep Sharing", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Keeping sharing leaves the reader threads
                                                // unstarted and posts only a NoopEvent.
                                                eventBus.post(new NoopEvent());
                                            }
                                        });
                                        // The dialog is cancelable by default. Dismissing it
                                        // without choosing a button posts no event and starts no
                                        // reader.
                                        bldr.show();
                                    }
                                };

                                ((Activity)context).runOnUiThread(r);
                            }
                            else
                            {
                                //Start both EVENT and OOB reader threads
                                startConnectionThread(createEventReader());
                                // The command thread is started after the connection thread, on
                                // hardware version 9 and up with no sharing set.
                                startCommandThread(createOobReader());

                                // Sticky, so subscribers that register later still learn the link
                                // is CONNECTED.
                                eventBus.postSticky(new ConnectionHolder(status));
                            }
                        }
                        else
                        {
                            //Start both EVENT and OOB reader threads
                            startConnectionThread(createEventReader());
                            // Hardware below version 9 skips the Nikon mode change and the sharing
                            // checks, and starts the readers straight away.
                            startCommandThread(createOobReader());

                            eventBus.postSticky(new ConnectionHolder(status));
                        }
                    }
                    else if (code != PtpLibrary.ERROR_CAMERA_NOT_SUPPORTED)
                    {
                        // Any session result other than OK or unsupported camera counts as the
                        // camera not being attached, so polling continues until it appears.
                        status = ConnectionState.CAMERA_DISCONNECTED;
                        Log.w("CommsManagerBase", "Connected to JalveBex but camera is not connected!");

                        //Dispatch event notifying of camera disconnection
                        eventBus.postSticky(new ConnectionHolder(status));

                        //Schedule polling again
                        reschedulePoll();
                    }
                    else
                    {
                        // An unsupported camera is final. No poll is rescheduled.
                        status = ConnectionState.CAMERA_UNSUPPORTED;
                        Log.e("CommsManagerBase", "Connected to JalveBex but camera is not supported!");
                        eventBus.postSticky(new ConnectionHolder(status));
                    }
                }
                else
                {
                    //Update status and dispatch event only if the status is not already this value, avoids unnecessary updates
                    if (status != ConnectionState.SELECT_WIFI)
                    {
                        // The sticky event lets the UI ask the user to choose a Wi-Fi network.
                        status = ConnectionState.SELECT_WIFI;
                        eventBus.postSticky(new ConnectionHolder(status));
                    }
                }
            }
        };
    }

    /**
     * The fixed port that the poll task uses to reach the JalveBex server.
     */
    public int getPort()
    {
        return 8326;
    }
}
