/*
 * Bundles a property, an int index and a flag, each read through a getter; the constructor stores
 * the boolean flag as a byte.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class CameraBinding {

    private PropertyUtil property;
    private int index;
    private byte flag;

    public CameraBinding(PropertyUtil property, int index, boolean flag) {
        this.property = property;
        this.index = index;
        // true is stored as 1 and false as 0.
        this.flag = (byte) (flag ? 1 : 0);
    }

    public byte getFlag() {
        return flag;
    }

    public PropertyUtil getProperty() {
        return property;
    }

    public int getIndex() {
        return index;
    }
}
