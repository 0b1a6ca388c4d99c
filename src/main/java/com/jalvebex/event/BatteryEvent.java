package com.jalvebex.event;

import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.util.PropertyUtil;

public class BatteryEvent extends CameraEvent {

    private int batteryPercent;

    public BatteryEvent(PropertyUtil property) {
        super(property);
        // Read once from the native library at construction; a null property throws.
        batteryPercent = PtpLibrary.INSTANCE.PtpGenericInterface_BatteryPercentage(property.getValue());
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }
}
