/*
 * Test launcher activity whose getJalveBexClient builds a LicensedController. That controller is a
 * CameraEventHandler attached to a CommsManager whose checkLicense always answers true and whose
 * verifyRegistration always answers 1. This lets startup go on past those checks to the box
 * connection.
 */
package com.jalvebex;

import android.content.Context;

import com.jalvebex.app.CameraEventHandler;
import com.jalvebex.app.CommsManager;
import com.jalvebex.app.MainActivity;
import com.jalvebex.controller.JalveBexController;

/**
 * The launcher activity with a controller whose licence checks answer yes, for the tests of what
 * lies behind those checks. The app's own checks are unchanged.
 */
public class LicensedMainActivity extends MainActivity {

    @Override
    public JalveBexController getJalveBexClient() {
        return new LicensedController(this);
    }

    static class LicensedController extends CameraEventHandler {
        LicensedController(Context context) {
            super(context);
            // attach pairs this controller with the overriding CommsManager. The other
            // CommsManager behaviour is inherited unchanged.
            attach(this, new CommsManager(context) {
                @Override
                public boolean checkLicense() {
                    return true;
                }

                @Override
                public int verifyRegistration() {
                    return 1;
                }
            });
        }
    }
}
