package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class DeviceStatus extends CameraEvent {

    private int count = 0;

    public DeviceStatus(PropertyUtil camera) {
        super(camera);
        // count holds the camera id; a null camera throws here.
        count = camera.getValue();
    }

    public int getCount() {
        return count;
    }
}
