package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class DeviceStatus extends CameraEvent {

    private int count = 0;

    public DeviceStatus(PropertyUtil property) {
        super(property);
        // count holds the property value; a null property throws here.
        count = property.getValue();
    }

    public int getCount() {
        return count;
    }
}
