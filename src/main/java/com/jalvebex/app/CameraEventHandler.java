/*
 * Reacts to connection changes by announcing the sharing preferences. Once a connection reaches
 * CONNECTED on hardware version 6 or later, it posts the sharing flag. When sharing is on, it then
 * posts either the watermark text or an empty placeholder event.
 */
package com.jalvebex.app;

import android.content.Context;

import com.jalvebex.ConnectionState;
import com.jalvebex.bridge.JalveBexInfo;
import com.jalvebex.controller.JalveBexController;
import com.jalvebex.event.BooleanValue;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.NamedBytes;
import com.jalvebex.event.PlaceholderEvent;
import com.jalvebex.util.Preferences;

import org.greenrobot.eventbus.EventBus;

//Description: Subscriber to App-layer related events
public class CameraEventHandler extends JalveBexController
{
    public CameraEventHandler(Context ctx)
    {
        super(ctx);
        CommsManager manager = new CommsManager(ctx);
        // The CommsManager built from the same context is registered with this controller through
        // attach, which links its poll and reader threads to this handler.
        JalveBexController.attach(this, manager);
    }

    @Override
    public void onEvent(ConnectionHolder holder)
    {
        // The base handling runs first, before the sharing preferences are read.
        super.onEvent(holder);
        Context ctx = getContext();
        if (holder.getConnection() == ConnectionState.CONNECTED && JalveBexInfo.getHardwareVersion() >= 6)
        {
            //Dispatch the current sharing state
            EventBus.getDefault().post(new BooleanValue(Preferences.isSharingEnabled(ctx)));

            if (Preferences.isSharingEnabled(ctx))
            {
                //Upon every successful connection post sharing update
                if (Preferences.isWatermarkEnabled(ctx))
                {
                    // The text is read twice. Its length is narrowed to a byte and sent along with
                    // a zero byte.
                    EventBus.getDefault().post(new NamedBytes(Preferences.getWatermarkText(ctx), (byte)Preferences.getWatermarkText(ctx).length(), (byte)0));
                }
                else
                {
                    EventBus.getDefault().post(new PlaceholderEvent());
                }
            }
        }
    }
}
