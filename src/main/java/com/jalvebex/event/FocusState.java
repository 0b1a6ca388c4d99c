/*
 * Reads focus capabilities from the native library once, at construction, into two booleans. Auto
 * focus needs a positive IsFocusAuto result and, for a Canon camera per the sticky camera info
 * event, a focus mode other than 1.
 */
package com.jalvebex.event;

import com.jalvebex.bridge.Brand;
import com.jalvebex.bridge.CameraInfo;
import com.jalvebex.ptp.PtpLibrary;

import org.greenrobot.eventbus.EventBus;

public class FocusState {

    private boolean autoFocus;
    private boolean focusChangeSupported;

    public FocusState() {

        // getStickyEvent returns null when none was posted, which leaves cameraInfo null and skips
        // the brand check.
        CameraInfoEvent event = EventBus.getDefault().getStickyEvent(CameraInfoEvent.class);
        CameraInfo cameraInfo = null;

        if (event != null) {
            cameraInfo = event.getCameraInfo();
        }
        autoFocus = false;

        if (PtpLibrary.INSTANCE.PtpGenericInterface_IsFocusAuto() > 0) {
            autoFocus = true;
            if (cameraInfo != null && cameraInfo.getBrand() == Brand.CANON) {
                // On Canon, focus mode 1 is not treated as auto focus
                int result = PtpLibrary.INSTANCE.PtpGenericInterface_FocusMode();
                if (result == 1) {
                    autoFocus = false;
                }

            }
        }

        focusChangeSupported = PtpLibrary.INSTANCE.PtpGenericInterface_SupportsFocusChange() > 0;
    }

    public boolean getAutoFocus() {
        return autoFocus;
    }

    public boolean getFocusChangeSupported() {
        return focusChangeSupported;
    }
}
