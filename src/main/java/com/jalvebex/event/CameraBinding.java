package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class CameraBinding {

    private PropertyUtil camera;
    private int index;
    private byte flag;

    /**
     * The boolean is stored as byte 1 for true and 0 for false.
     */
    public CameraBinding(PropertyUtil camera, int index, boolean flag) {
        this.camera = camera;
        this.index = index;
        this.flag = (byte) (flag ? 1 : 0);
    }

    public byte getFlag() {
        return flag;
    }

    public PropertyUtil getCamera() {
        return camera;
    }

    public int getIndex() {
        return index;
    }
}
