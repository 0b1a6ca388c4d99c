package com.jalvebex.app;

import com.jalvebex.controller.JalveBexController;
import com.jalvebex.gui.MainActivityBase;

/**
 * Main activity whose controller is a CameraEventHandler, which builds and attaches its own
 * CommsManager.
 */
public class MainActivity extends MainActivityBase
{
    //Returns an instance of CameraEventHandler as the JalveBexController
    @Override
    public JalveBexController getJalveBexClient()
    {
        return new CameraEventHandler(this);
    }
}
