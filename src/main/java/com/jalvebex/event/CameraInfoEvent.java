/*
 * Wraps a single camera info object, set by the constructor and read through one getter.
 */
package com.jalvebex.event;

import com.jalvebex.bridge.CameraInfo;

public class CameraInfoEvent {

    private CameraInfo cameraInfo;

    public CameraInfoEvent(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
