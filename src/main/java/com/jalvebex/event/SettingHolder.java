/*
 * Wraps one camera file in a final public field.
 */
package com.jalvebex.event;

import com.jalvebex.bridge.CameraFile;

public class SettingHolder {

    public final CameraFile file;

    public SettingHolder(CameraFile file) {
        this.file = file;
    }
}
