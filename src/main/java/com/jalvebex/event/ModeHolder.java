/*
 * Wraps one object info reference in a final field set at construction.
 */
package com.jalvebex.event;

import com.jalvebex.ptp.ObjectInfo.ObjectInfoByReference;

public class ModeHolder {
    public final ObjectInfoByReference objectInfo;

    public ModeHolder(ObjectInfoByReference objectInfo) {
        this.objectInfo = objectInfo;
    }
}
