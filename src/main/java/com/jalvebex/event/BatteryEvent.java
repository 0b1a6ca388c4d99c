package com.jalvebex.event;

import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.util.PropertyUtil;

public class BatteryEvent extends CameraEvent {

    private int batteryPercent;

    public BatteryEvent(PropertyUtil camera) {
        super(camera);
        // Read once from the native library at construction; a null camera throws.
        batteryPercent = PtpLibrary.INSTANCE.PtpGenericInterface_BatteryPercentage(camera.getValue());
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }
}
